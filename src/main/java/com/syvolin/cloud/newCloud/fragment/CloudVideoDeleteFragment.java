/*
 * A confirmation dialog for deleting cloud recordings, with an all-day option, a segment option
 * and a cancel button. The factory methods set the video name, whether the all-day option shows,
 * cancelability and a listener. The name and the flag survive recreation through the
 * saved-instance bundle, but the listener does not. Picking an option reports mode 0 (all day) or
 * 1 (segment) and closes the dialog. Showing it runs the fragment transaction at once.
 */
package com.syvolin.cloud.newCloud.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvolin.base.prefs.DisplayUtils;
import com.syvolin.cloud.R;

/**云端删除回看
 */

public class CloudVideoDeleteFragment extends DialogFragment implements View.OnClickListener {
    private String videoName;
    private OnDeleteModeListener listener;
    private TextView messageText;
    private TextView allDayText;
    private TextView segmentText;
    private TextView cancelText;
    /**
     * When false the all-day option is hidden, so mode 0 cannot be picked.
     */
    private boolean allDayVisible;

    /**
     * No listener and cancelable, so every button only closes the dialog.
     */
    public static CloudVideoDeleteFragment newInstance(String videoName, boolean allDayVisible) {
        return newInstanceWithListener(videoName, allDayVisible, null, true);
    }

    /**
     * A null listener is allowed; the option buttons then only dismiss.
     */
    public static CloudVideoDeleteFragment newInstanceWithListener(String videoName, boolean allDayVisible, OnDeleteModeListener l, boolean cancelable) {
        CloudVideoDeleteFragment fragment = new CloudVideoDeleteFragment();
        fragment.setListener(l);
        fragment.setVideoName(videoName);
        fragment.setCancelable(cancelable);
        fragment.setAllDayVisible(allDayVisible);
        return fragment;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setListener(OnDeleteModeListener listener) {
        this.listener = listener;
    }

    public void setAllDayVisible(boolean allDayVisible) {
        this.allDayVisible = allDayVisible;
    }

    @Override
    public void onClick(View view) {
        // The mode is reported before dismiss is called.
        if (view.getId() == R.id.tvAllDayVideo) {
            if (listener != null) {
                listener.onDeleteModeSelected(0);
            }
            dismiss();
        } else if (view.getId() == R.id.tvSegmentVideo) {
            if (listener != null) {
                listener.onDeleteModeSelected(1);
            }
            dismiss();
        } else if (view.getId() == R.id.tvCancel) {
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title bar is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Restores the two values written in onSaveInstanceState. The listener is not among them,
        // so a recreated dialog reports nothing until setListener is called again.
        if (savedInstanceState != null) {
            videoName = savedInstanceState.getString("videoName");
            allDayVisible = savedInstanceState.getBoolean("allDayVisible");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoName", videoName);
        outState.putBoolean("allDayVisible", allDayVisible);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background lets only the inflated layout's own background show.
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        View popView = inflater.inflate(R.layout.cl_dialog_cloud_video_delete, container);

        messageText = popView.findViewById(R.id.tvMessage);
        // videoName is the format argument for both the message and, when shown, the all-day
        // label.
        messageText.setText(getString(R.string.cloud_deleteVideoConfirm, videoName));
        allDayText = popView.findViewById(R.id.tvAllDayVideo);
        segmentText = popView.findViewById(R.id.tvSegmentVideo);
        cancelText = popView.findViewById(R.id.tvCancel);
        if (allDayVisible) {
            allDayText.setVisibility(View.VISIBLE);
            String allDayStr = String.format(getString(R.string.cloud_deleteAllVideo), videoName);
            allDayText.setText(allDayStr);
        } else {
            // The all-day view still gets a click listener below, but while GONE it receives no
            // clicks.
            allDayText.setVisibility(View.GONE);
        }
        allDayText.setOnClickListener(this);
        segmentText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        return popView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Width is fixed at 306 dp converted to pixels; height follows the content.
            dialog.getWindow().setLayout(DisplayUtils.dpToPxInt(306f, getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show(FragmentManager fragmentManager) {
        // Uses a fixed tag, so code that finds this dialog by tag must use the same string.
        show(fragmentManager, "TalkModeDialogFragment");
    }

    @Override
    public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        show(transaction, tag);
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        int id = super.show(transaction, tag);
        FragmentManager manager = getFragmentManager();
        // Running pending transactions right after super.show commits means the dialog is already
        // added when show returns, rather than on a later main-thread pass.
        manager.executePendingTransactions();
        return id;
    }

    public interface OnDeleteModeListener {
        /**
         * mode is 0 for the all-day option and 1 for the segment option.
         */
        void onDeleteModeSelected(int mode);
    }

}
