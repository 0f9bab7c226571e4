package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.view.View;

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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View presets = view.findViewById(R.id.bookmarkTab);
        if (presets != null) presets.performClick();
    }
}
