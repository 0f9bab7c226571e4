package com.syvolin.yiplayer.ui;

/**
 * TEMP shared placeholder for DoorbellTalkActivity (another part's), so the player's component compiles.
 * Deleted when the real one comes in.
 */
public class DoorbellTalkActivity extends com.syvolin.base.ui.BaseActivity {
}
