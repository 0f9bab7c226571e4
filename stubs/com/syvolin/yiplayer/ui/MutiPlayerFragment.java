package com.syvolin.yiplayer.ui;

/**
 * TEMP shared placeholder for MutiPlayerFragment (another part's), so the player's component compiles.
 * Deleted when the real one comes in.
 */
public class MutiPlayerFragment extends com.syvolin.base.ui.BaseFragment {
}
