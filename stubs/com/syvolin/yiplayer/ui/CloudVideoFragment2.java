package com.syvolin.yiplayer.ui;

/**
 * TEMP shared placeholder for CloudVideoFragment2 (another part's), so the player's component compiles.
 * Deleted when the real one comes in.
 */
public class CloudVideoFragment2 extends com.syvolin.base.ui.BaseFragment {
}
