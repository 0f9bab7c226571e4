package com.syvolin.yiplayer.ui;

/**
 * TEMP shared placeholder for DoorbellTalkFragment (another part's), so the player's component compiles.
 * Deleted when the real one comes in.
 */
public class DoorbellTalkFragment extends com.syvolin.base.ui.BaseFragment {
}
