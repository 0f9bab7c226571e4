package com.syvolin.yiplayer.ui;

/**
 * TEMP shared placeholder for TimingPlayFragment (another part's), so the multi-camera view compiles.
 * Deleted when the real one comes in.
 */
public class TimingPlayFragment extends com.syvolin.base.ui.BaseDialogFragment {
    @Override
    public int getLayoutId() {
        return android.R.layout.simple_list_item_1;
    }
}
