package com.syvolin.yiplayer.ui;

/**
 * TEMP shared placeholder for MutiPlayerActivity (another part's), so the player's component compiles.
 * Deleted when the real one comes in.
 */
public class MutiPlayerActivity extends com.syvolin.base.ui.BaseActivity {
}
