/*
 * Shows a title-less upgrade progress dialog with a bar and a "progress/max" counter. The max and
 * an optional title come in through the arguments and are applied when the view is built. After
 * that, callers drive setProgress, which updates both the bar and the counter. The touch-outside
 * rule is kept in a field so it can be set before the dialog exists and applied later in onStart.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.R;

public class CameraUpgradeProgressFragment extends DialogFragment {
    private ProgressBar progressBar;
    private int max;
    /**
     * Defaults to true and is applied to the dialog whenever one exists.
     */
    private boolean cancelOnTouchOutside = true;
    private TextView progressText;
    private TextView titleView;

    public static CameraUpgradeProgressFragment newInstance(int max) {
        CameraUpgradeProgressFragment dialog = new CameraUpgradeProgressFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("max", max);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static CameraUpgradeProgressFragment newInstanceWithTitle(int max, String title) {
        CameraUpgradeProgressFragment dialog = new CameraUpgradeProgressFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("max", max);
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setCancelableOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
    }

    /**
     * Before onCreateView the view fields are null, so the call has no effect. With max 100,
     * setProgress(30) sets the bar to 30 and shows "30/100".
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (progressText != null) {
            progressText.setText(progress + "/" + max);
        }
    }

    /**
     * Must be called after the view exists, because titleView is only assigned in onCreateView.
     */
    public void setTitleResId(int resId) {
        titleView.setText(resId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.widget_upgrade_progress, null);
        titleView = rootView.findViewById(R.id.title);
        // newInstanceWithTitle's title was stored and never shown.
        String title = getArguments().getString("title");
        if (title != null) {
            titleView.setText(title);
        }
        progressBar = rootView.findViewById(com.syvolin.cloud.R.id.progressBar);
        // max stays 0 until this line, so the counter only shows the right total once the view has
        // been created.
        max = getArguments().getInt("max");
        progressBar.setMax(max);
        progressText = rootView.findViewById(R.id.tvProgress);
        progressText.setText("0/" + max);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the stored setting, because setCancelableOnTouchOutside may have run before
        // the dialog was created.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
    }

}
