/*
 * Shows a small untitled dialog with feedback, close-feedback and cancel views; each click is
 * reported to an optional listener before the dialog dismisses. A static holder keeps one shared
 * instance: getInstanceWithListener either creates it, non-cancelable, or returns the existing
 * one, and onDestroy clears the holder so the next call builds a fresh dialog. Every show overload
 * funnels through the FragmentTransaction overload with a fixed tag, which runs pending
 * transactions immediately.
 */
package com.dorvania.yicamera.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.listener.ShakeDialogListener;
import com.syvolin.log.AntsLog;

public class ShakeDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Shared instance handed out by getInstanceWithListener. It is cleared in onDestroy only while
     * it still points at the object being destroyed.
     */
    private static ShakeDialogFragment instance;
    private TextView closeFeedbackView, feedbackView, cancelView;

    private ShakeDialogListener listener;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvFeedback:
                AntsLog.d("ShakeDialogFragment", "tvFeedback");
                if(listener != null){
                    listener.onFeedbackClicked(this);
                }
                break;
            case R.id.tvCancel:
                AntsLog.d("ShakeDialogFragment", "tvCancel");
                if(listener != null){
                    listener.onDismissed(this);
                }
                break;
            case R.id.tvCloseFeedback:
                AntsLog.d("ShakeDialogFragment", "tvCloseFeedback");
                if(listener != null){
                    listener.onDisableUploadClicked(this);
                }
                break;

        }
        // Runs after the listener call for every click. With a null listener, the dialog simply
        // closes.
        dismiss();
    }

    public ShakeDialogFragment setListener(ShakeDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public ShakeDialogFragment setCancelableOption(boolean cancelable){
        setCancelable(cancelable);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // A transparent window background means only the inflated layout's own background shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_shake_dialog, container);
        feedbackView = (TextView) layout.findViewById(R.id.tvFeedback);
        closeFeedbackView = (TextView) layout.findViewById(R.id.tvCloseFeedback);
        cancelView = (TextView) layout.findViewById(R.id.tvCancel);
        feedbackView.setOnClickListener(this);
        closeFeedbackView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onStart() {
        // Sized in onStart, once the dialog window exists.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Width is 75% of the screen width, so a 1080 px screen gives 810 px; the height wraps
            // the content.
            int dialogWidth = (int) (displayMetrics.widthPixels * 0.75);
            dialog.getWindow().setLayout(dialogWidth, height);
        }
    }

    public void show(FragmentManager manager) {
        show(manager, "ShakeDialogFragment");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        show(ft, "ShakeDialogFragment");
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int result = super.show(transaction, tag);
        // Executes the commit immediately, so the dialog has been added by the time show returns.
        getFragmentManager().executePendingTransactions();
        return result;
    }

    /**
     * Returns the existing shared dialog without changing its listener, or creates a new one with
     * no listener.
     */
    public static ShakeDialogFragment getInstance() {
        return getInstanceWithListener(null);
    }

    public static ShakeDialogFragment getInstanceWithListener(ShakeDialogListener listener) {
        // One shared instance. The non-cancelable option is set only on first creation. A later
        // call with a non-null listener replaces the listener on the existing instance.
        if (instance == null) {
            instance = new ShakeDialogFragment();
            instance.setListener(listener).setCancelableOption(false);
        } else if (listener != null) {
            instance.setListener(listener);
        }
        return instance;
    }
}
