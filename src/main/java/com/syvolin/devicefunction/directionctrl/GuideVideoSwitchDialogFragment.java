/*
 * A message dialog telling the user that a panorama needs the camera's video switched on.
 * newInstance wraps the given GuideListener in the base dialog's button listener, and onCreate
 * sets the message text.
 */
package com.syvolin.devicefunction.directionctrl;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.devicefunction.R;

/**
 * Tells that a panorama needs the camera's video switched on and offers its settings.
 */
public class GuideVideoSwitchDialogFragment extends SimpleDialogFragment {
    public interface GuideListener {
        void onConfirm();

        void onCancel();
    }

    public static GuideVideoSwitchDialogFragment newInstance(GuideListener listener) {
        GuideVideoSwitchDialogFragment guide = new GuideVideoSwitchDialogFragment();
        // The right button maps to onConfirm and the left one to onCancel.
        guide.setListener(new DialogButtonListener() {
            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                listener.onConfirm();
            }

            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                listener.onCancel();
            }
        });
        return guide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message is set in onCreate because getString needs the fragment attached to a
        // context.
        setMessage(getString(R.string.ptz_video_switch_guide));
    }
}
