package com.dorvania.yicamera.fragment;

import android.os.Bundle;

import com.dorvania.yicamera.R;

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

    /** The panel opens on its presets, as a tap on its own Presets tab opens them. */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        panel().getView().findViewById(R.id.bookmarkTab).performClick();
    }

    /** The camera's device info again: the panel shows the presets (and the cruise) it holds. */
    public void refreshPresets() {
        onDeviceInfoReceived();
    }
}
