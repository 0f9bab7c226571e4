package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * The player's preset tab: the camera's pan-tilt panel (as the control tab) opened on its
 * presets.
 */
public class PresetManageFragment extends DirectionCtrlFragment {

    public static PresetManageFragment newInstance(String uid) {
        PresetManageFragment fragment = new PresetManageFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshPresets();
    }

    /** Shows the presets, read again from the camera. */
    public void refreshPresets() {
        if (panel() != null) panel().showPresetPanel();
    }
}
