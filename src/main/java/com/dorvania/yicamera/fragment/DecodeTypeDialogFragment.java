/*
 * Lets the user pick a video encoding: newInstance stores the listener and the starting type, and
 * onCreateView wires the two rows and two buttons. Tapping a row only changes currentType and its
 * highlight. Only the right button reports a change, and only when the choice differs from the
 * starting type. Any other button closes without a report.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dorvania.yicamera.R;

/**
 * Picks the camera's video encoding: 1 H.264, 2 H.265. Confirming a type other than the one it
 * opened with tells the listener; cancelling tells nothing.
 */
public class DecodeTypeDialogFragment extends DialogFragment implements View.OnClickListener {
    public interface OnDecodeTypeListener {
        void onDecodeTypeSelected(int decodeType);
    }

    private OnDecodeTypeListener listener;
    /**
     * The type the dialog opened with, kept apart from currentType so that confirming can tell
     * whether the user changed anything.
     */
    private int initialType;
    private int currentType;
    private View h264View;
    private View h265View;

    /**
     * encodeType should be 1 or 2. With any other value neither row is highlighted until the user
     * taps one.
     */
    public static DecodeTypeDialogFragment newInstance(int encodeType, OnDecodeTypeListener listener, boolean cancelable) {
        DecodeTypeDialogFragment fragment = new DecodeTypeDialogFragment();
        fragment.listener = listener;
        fragment.initialType = encodeType;
        fragment.currentType = encodeType;
        fragment.setCancelable(cancelable);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the layout supplies its own heading and buttons.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_fragment_decode_type, container, false);
        h264View = root.findViewById(R.id.llDecodeH264);
        h265View = root.findViewById(R.id.llDecodeH265);
        h264View.setOnClickListener(this);
        h265View.setOnClickListener(this);
        root.findViewById(R.id.btnAntsDialogLeft).setOnClickListener(this);
        root.findViewById(R.id.btnAntsDialogRight).setOnClickListener(this);
        updateViews();
        return root;
    }

    public void show(FragmentManager manager) {
        show(manager, "DecodeTypeDialogFragment");
    }

    private void updateViews() {
        // Exactly one row is highlighted for type 1 or 2, so the user sees which type will be
        // confirmed.
        h264View.setSelected(currentType == 1);
        h265View.setSelected(currentType == 2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llDecodeH264) {
            currentType = 1;
            updateViews();
        } else if (id == R.id.llDecodeH265) {
            currentType = 2;
            updateViews();
        } else if (id == R.id.btnAntsDialogRight) {
            // For example, opened with 1, tapping the H.265 row sets 2, and confirming reports 2.
            // Opened with 2 and confirmed as 2, nothing is reported. A null listener only closes
            // the dialog.
            if (currentType != initialType && listener != null) {
                listener.onDecodeTypeSelected(currentType);
            }
            dismiss();
        } else {
            // Reached by the left button, which closes the dialog and keeps the camera's current
            // type.
            dismiss();
        }
    }
}
