/*
 * Asks which cloud recordings of a device to delete and reports the answer as an int to an
 * OnDeleteChoiceListener: 0 for the whole day, 1 for a segment. The device name, whether the
 * whole-day choice is offered, and the listener are passed in through newInstance, kept in fields,
 * and used when the view is built. The dialog has no title, a transparent window background, and a
 * fixed width of 306 dp.
 */
package com.dorvania.yicamera.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DisplayUtil;

public class CloudVideoDeleteFragment extends DialogFragment implements View.OnClickListener {

    private String deviceName;
    private boolean showAllDayOption;

    public interface OnDeleteChoiceListener {
        /**
         * type is 0 when the whole-day row is tapped and 1 when the segment row is tapped.
         */
        void onDeleteChoice(int type);
    }

    private OnDeleteChoiceListener listener;

    /**
     * The values are set directly as fields on the new instance rather than passed through
     * arguments.
     */
    public static CloudVideoDeleteFragment newInstance(String deviceName, boolean showAllDayOption,
                                                       OnDeleteChoiceListener listener) {
        CloudVideoDeleteFragment fragment = new CloudVideoDeleteFragment();
        fragment.deviceName = deviceName;
        fragment.showAllDayOption = showAllDayOption;
        fragment.listener = listener;
        return fragment;
    }

    private TextView allDayView;
    private TextView segmentView;
    private TextView cancelView;
    private TextView messageView;


    @Override
    public void onClick(View v) {
        // Each choice notifies the listener before dismissing; cancel only dismisses.
        switch (v.getId()) {
            case R.id.tvAllDayVideo:
                if (listener != null) {
                    listener.onDeleteChoice(0);
                }
                dismiss();
                break;
            case R.id.tvSegmentVideo:
                if (listener != null) {
                    listener.onDeleteChoice(1);
                }
                dismiss();
                // falls through
            case R.id.tvCancel:
                dismiss();
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the window background so that only the inflated layout draws one.
        if(getDialog() != null){
            Window window = getDialog().getWindow();
            if(window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        View view = inflater.inflate(R.layout.cl_dialog_cloud_video_delete, container);
        messageView = (TextView) view.findViewById(R.id.tvMessage);
        // The device name fills the placeholder in the confirm message.
        messageView.setText(getString(R.string.cloud_deleteVideoConfirm, deviceName));
        allDayView = (TextView) view.findViewById(R.id.tvAllDayVideo);
        segmentView = (TextView) view.findViewById(R.id.tvSegmentVideo);
        cancelView = (TextView) view.findViewById(R.id.tvCancel);
        // When showAllDayOption is false, the whole-day row is GONE and cannot be tapped, so the
        // listener can only receive 1.
        if (showAllDayOption) {
            allDayView.setVisibility(View.VISIBLE);
            final String allDay = String.format(getString(R.string.cloud_deleteAllVideo), deviceName);
            allDayView.setText(allDay);
        } else {
            allDayView.setVisibility(View.GONE);
        }
        allDayView.setOnClickListener(this);
        segmentView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Width is 306 dp converted to pixels and height wraps the content. This is set in
            // onStart, once the dialog window exists.
            dialog.getWindow().setLayout(DisplayUtil.dpToPx(306.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager.beginTransaction(), tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int backStackId = super.show(transaction, tag);
        // Commits the show at once so the dialog is attached when show returns.
        getFragmentManager().executePendingTransactions();
        return backStackId;
    }
}
