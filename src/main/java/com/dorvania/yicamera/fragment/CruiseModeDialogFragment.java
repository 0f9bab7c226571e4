/*
 * Lets the user pick a camera cruise mode, 0 for preset points or 1 for full view, in a
 * full-screen dialog with a tappable mask layer. Tapping a row changes cruiseMode, and
 * updateModeSelection marks the matching icon. OK hands the choice to the parent
 * PTZControlFragment, except when preset points is chosen with at most one saved point; then a
 * message is shown instead. The cancelable flag decides whether the cancel text and the mask close
 * the dialog. Views are wired in onActivityCreated, using the rootView stored in onCreateView.
 */
package com.dorvania.yicamera.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dorvania.yicamera.R;
import com.syvolin.devicefunction.directionctrl.PTZControlFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;

public class CruiseModeDialogFragment extends DialogFragment implements View.OnClickListener {
    private ImageView presetRightIcon;
    private ImageView fullviewRightIcon;
    /**
     * Holds 0 or 1 once updateModeSelection has run; any other value passed in is changed to 1.
     */
    private byte cruiseMode;
    /**
     * Number of saved preset points. Preset mode is only handed to the parent when this is above
     * 1.
     */
    private int pointCount;
    private View rootView;
    /**
     * Only gates the cancel text and the mask tap. It is not passed to DialogFragment's own
     * setCancelable.
     */
    private boolean cancelable = true;

    /**
     * Same as newInstanceWithOptions with cancelable set to true.
     */
    public static CruiseModeDialogFragment newInstance(byte cruiseMode, int pointCount){
        return newInstanceWithOptions(true,cruiseMode,pointCount);
    }

    public static CruiseModeDialogFragment newInstanceWithOptions(boolean cancelable,byte cruiseMode, int pointCount){
        CruiseModeDialogFragment fragment = new CruiseModeDialogFragment();
        fragment.cancelable = cancelable;
        fragment.cruiseMode = cruiseMode;
        fragment.pointCount = pointCount;

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Assumes getDialog() exists here, as it does when the fragment is shown as a dialog.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        rootView = inflater.inflate(R.layout.dialog_fragment_cruise_mode, container);
        return rootView;
    }

    /**
     * Shows the dialog with no tag.
     */
    public void show(FragmentManager manager) {
        super.show(manager.beginTransaction(), null);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The given tag is ignored and the fixed class name is used instead.
        super.show(manager.beginTransaction(),"CruiseModeDialogFragment");
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView was set in onCreateView, which runs before this callback, so the lookups here
        // find the inflated views.
        rootView.findViewById(R.id.mask_layer).setOnClickListener(this);

        RelativeLayout presetPointCruiseRl = rootView.findViewById(R.id.preset_point_cruise_rl);
        RelativeLayout fullviewCruiseRl = rootView.findViewById(R.id.fullview_cruise_rl);
        presetRightIcon = rootView.findViewById(R.id.preset_point_cruise_right_iv);
        fullviewRightIcon = rootView.findViewById(R.id.fullview_cruise_right_iv);
        TextView cancelTv = rootView.findViewById(R.id.tv_cancel);
        TextView okTv = rootView.findViewById(R.id.tv_ok);

        presetPointCruiseRl.setOnClickListener(this);
        fullviewCruiseRl.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        okTv.setOnClickListener(this);

        updateModeSelection();
    }

    /**
     * Marks exactly one of the two icons. For example, an incoming mode of 5 is changed to 1 and
     * selects the full-view icon.
     */
    private void updateModeSelection() {
        if (cruiseMode == 1) {
            presetRightIcon.setSelected(false);
            fullviewRightIcon.setSelected(true);
        } else if (cruiseMode == 0) {
            presetRightIcon.setSelected(true);
            fullviewRightIcon.setSelected(false);
        } else {
            cruiseMode = 1;
            presetRightIcon.setSelected(false);
            fullviewRightIcon.setSelected(true);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.preset_point_cruise_rl:
                cruiseMode = 0;
                updateModeSelection();
                break;
            case R.id.fullview_cruise_rl:
                cruiseMode = 1;
                updateModeSelection();
                break;
            case R.id.tv_cancel:
                if(cancelable) {
                    dismiss();
                }
                break;
            case R.id.tv_ok:
                // With pointCount 1 and preset mode chosen, a one-button message is shown in a
                // child dialog. Its OK closes this dialog as well and the mode is not applied.
                // Otherwise the parent must be a PTZControlFragment, so this dialog has to be
                // shown from that fragment's child fragment manager. The parent's setCruiseMode is
                // then called with true before dismissing.
                if (pointCount <= 1 && cruiseMode == 0) {
                    final SimpleDialogFragment fragment = SimpleDialogFragment.newInstance();
                    fragment.setMessage(getText(R.string.camera_autoCruise_setPosition));
                    fragment.hideButtons();
                    fragment.setRightText(getString(R.string.ok));
                    fragment.setListener(new DialogButtonListener() {
                        @Override
                        public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                            CruiseModeDialogFragment.this.dismiss();
                        }

                        @Override
                        public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                        }
                    });
                    fragment.setCancelable(true);
                    fragment.show(getChildFragmentManager());
                } else {
                    ((PTZControlFragment)getParentFragment()).setCruiseMode(cruiseMode, true);
                    dismiss();
                }
                break;
            case R.id.mask_layer:
                if(cancelable) {
                    dismiss();
                }
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Stretches the window to the whole screen once it exists, so the layout and its mask
            // layer fill the display.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
