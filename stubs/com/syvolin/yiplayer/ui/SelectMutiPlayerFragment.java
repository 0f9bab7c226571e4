package com.syvolin.yiplayer.ui;

/**
 * TEMP shared placeholder for SelectMutiPlayerFragment (another part's), so the player's component compiles.
 * Deleted when the real one comes in.
 */
public class SelectMutiPlayerFragment extends com.syvolin.base.ui.BaseFragment {
}
