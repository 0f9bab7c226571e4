package com.syvolin.yiplayer.ui;

/**
 * TEMP shared placeholder for PlaybackIntroductionFragment (another part's), so the multi-camera view compiles.
 * Deleted when the real one comes in.
 */
public class PlaybackIntroductionFragment extends com.syvolin.base.ui.BaseDialogFragment {
    @Override
    public int getLayoutId() {
        return android.R.layout.simple_list_item_1;
    }
}
