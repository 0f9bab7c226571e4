package com.syvolin.yiplayer.ui;

/**
 * TEMP shared placeholder for PlaybackFragment (another part's), so the player's component compiles.
 * Deleted when the real one comes in.
 */
public class PlaybackFragment extends com.syvolin.base.ui.BaseFragment {
}
