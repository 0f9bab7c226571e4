/*
 * Shows a dialog built either from a caller-supplied View or from a layout id, with up to two
 * buttons tied to a listener by their view ids. Callers configure it through chained setters
 * before calling show. The instance is retained, so these fields survive configuration changes.
 * onDestroyView detaches the retained custom view so it can be reattached when the view is
 * rebuilt. show runs pending transactions before it returns, so the dialog is already created by
 * then.
 */
package com.syvolin.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvolin.base.R;

public class CustomViewDialogFragment extends DialogFragment {

    private int layoutId;
    private View customView;
    private int leftButtonId;
    private int rightButtonId;
    private DialogButtonListener listener;
    /**
     * When true, every click on a wired button dismisses the dialog before the listener is told.
     */
    private boolean cancelOnClick = true;

    public static CustomViewDialogFragment create() {
        return createWithListener(null);
    }

    /**
     * setRetainInstance keeps this same object across configuration changes, so the custom view,
     * ids and listener set here are not lost.
     */
    public static CustomViewDialogFragment createWithListener(DialogButtonListener listener) {
        CustomViewDialogFragment fragment = new CustomViewDialogFragment();
        fragment.setListener(listener);
        fragment.setRetainInstance(true);
        return fragment;
    }

    public CustomViewDialogFragment setCustomView(View customView) {
        this.customView = customView;
        return this;
    }

    public CustomViewDialogFragment setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public CustomViewDialogFragment setListener(DialogButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public CustomViewDialogFragment setCancelOnClick(boolean v) {
        cancelOnClick = v;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme; only the title is removed.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A supplied view takes precedence, and layoutId is used only when no view was set.
        if (customView != null) {
            return customView;
        }
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onDestroyView() {
        // Detach the retained custom view so it can be attached again when the view is recreated.
        if (customView != null && customView.getParent() instanceof ViewGroup) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        super.onDestroyView();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal comes first, so a listener runs while the dialog is already being
            // dismissed.
            if (cancelOnClick) {
                dismiss();
            }
            if (listener == null) {
                return;
            }
            // Dispatch checks leftButtonId/rightButtonId. A button with any other id only
            // dismisses the dialog.
            if (v.getId() == leftButtonId) {
                listener.onLeftClick(CustomViewDialogFragment.this);
            } else if (v.getId() == rightButtonId) {
                listener.onRightClick(CustomViewDialogFragment.this);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Ids not found in the content are skipped, so a dialog may wire two buttons, one, or
        // none.
        View left = view.findViewById(leftButtonId);
        if (left != null) {
            left.setOnClickListener(clickListener);
        }
        View right = view.findViewById(rightButtonId);
        if (right != null) {
            right.setOnClickListener(clickListener);
        }
    }

    public CustomViewDialogFragment setLeftButtonId(int leftButtonId) {
        this.leftButtonId = leftButtonId;
        return this;
    }

    public CustomViewDialogFragment setRightButtonId(int rightButtonId) {
        this.rightButtonId = rightButtonId;
        return this;
    }

    /**
     * Uses the class name as a fixed tag.
     */
    public void show(FragmentManager manager) {
        show(manager, "CustomViewDialogFragment");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager.beginTransaction(), tag);
    }

    @Override
    public int show(final FragmentTransaction transaction, final String tag) {
        // Executing the pending transactions right away adds the fragment and creates its dialog
        // before show returns, so callers can reach the dialog immediately.
        int id = super.show(transaction, tag);
        getFragmentManager().executePendingTransactions();
        return id;
    }

    public interface DialogButtonListener {
        void onLeftClick(DialogFragment dialogFragment);

        void onRightClick(DialogFragment dialogFragment);
    }

}
