package com.syvolin.yiplayer.ui;

/**
 * TEMP shared placeholder for SdcardFragment (another part's), so the player's component compiles.
 * Deleted when the real one comes in.
 */
public class SdcardFragment extends com.syvolin.base.ui.BaseFragment {
}
