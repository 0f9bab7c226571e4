package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.dorvania.yicamera.R;
import com.syvolin.devicefunction.directionctrl.PTZControlFragment;

/**
 * The player's control tab: the camera's pan-tilt control panel (the device functions'
 * PTZControlFragment, with its presets and cruise), which a view-only (shared) user sees without
 * the direction control.
 */
public class DirectionCtrlFragment extends Fragment {

    public static DirectionCtrlFragment newInstance(String uid, boolean viewOnly) {
        DirectionCtrlFragment fragment = new DirectionCtrlFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putBoolean("viewOnly", viewOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panel = new FrameLayout(inflater.getContext());
        panel.setId(R.id.ptzPanelContainer);
        return panel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.ptzPanelContainer) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.ptzPanelContainer, PTZControlFragment.Companion.createInstance(
                            getArguments().getString("uid"), !getArguments().getBoolean("viewOnly")))
                    .commitNow();
        }
    }

    /** The panel's views are made with this tab's, before this call: it takes the device info the camera holds. */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        onDeviceInfoReceived();
    }

    /** Hands the camera's device info to the panel, once the camera has one and the panel its views. */
    public void onDeviceInfoReceived() {
        PTZControlFragment panel = panel();
        if (panel != null && panel.getView() != null && panel.getAntsCamera().getCameraInfo().deviceInfo != null) {
            panel.onDeviceInfoReceived(panel.getAntsCamera().getCameraInfo().deviceInfo);
        }
    }

    /** The pan-tilt panel this tab shows (null before this tab is added; without views until onViewStateRestored). */
    protected PTZControlFragment panel() {
        return isAdded() ? (PTZControlFragment) getChildFragmentManager().findFragmentById(R.id.ptzPanelContainer) : null;
    }

    /** The direction control answers touches, or not (while the camera can't turn). */
    public void setControlEnabled(boolean enabled) {
        PTZControlFragment panel = panel();
        View controller = panel == null || panel.getView() == null ? null : panel.getView().findViewById(R.id.controllerPanel);
        if (controller != null) setEnabled(controller, enabled);
    }

    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
