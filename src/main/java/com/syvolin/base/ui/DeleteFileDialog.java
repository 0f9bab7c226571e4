/*
 * Confirmation dialog for deleting files, with a toggle that the confirm button reports as
 * shouldSilentDeleting. Confirm and cancel each notify the optional ConfirmListener and then
 * dismiss. The toggle only flips its icon. Content and notice text are bound once the views are
 * inflated. Each time the dialog starts, its window is centred and sized to 70% of the screen
 * width.
 */
package com.syvolin.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.syvolin.base.R;

public class DeleteFileDialog extends DialogFragment implements View.OnClickListener{

    private ConfirmListener listener;
    private TextView confirmView;
    private TextView contentView;
    private TextView cancelView;
    private ImageView selectView;
    /**
     * Starts false and is flipped by iv_select. Its value at confirm time is what onConfirm
     * receives.
     */
    private boolean selected;
    private TextView noticeView;
    private String content;
    private String noticeText;

    private void initViews(View view) {
        confirmView = view.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
        contentView = view.findViewById(R.id.tv_content);

        cancelView = view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        selectView = view.findViewById(R.id.iv_select);
        selectView.setOnClickListener(this);
        noticeView = view.findViewById(R.id.tv_notice);
        bindTexts();
    }

    /**
     * A null or empty field leaves the layout's own text in place.
     */
    private void bindTexts() {
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        if (!TextUtils.isEmpty(noticeText)) {
            noticeView.setText(noticeText);
        }
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm(boolean shouldSilentDeleting);

        void cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the confirm and cancel branches dismiss even when no listener is set. The toggle
        // branch never dismisses.
        if (id == R.id.tv_confirm) {
            if (listener != null) {
                listener.onConfirm(selected);
            }
            dismiss();
        } else if (id == R.id.tv_cancel) {
            if (listener != null) {
                listener.cancel();
            }
            dismiss();
        } else if (id == R.id.iv_select) {
            selected = !selected;
            // The icon is swapped so that it always matches the new value of selected.
            selectView.setImageResource(selected ? R.drawable.alarm_select : R.drawable.alarm_unselect);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.YiDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_delete_file, container);
    }
    /**
     * The dialog window exists only after the dialog is created, so sizing happens here and is
     * applied again on each start.
     */
    @Override
    public void onStart() {
        super.onStart();
        // A touch outside closes the dialog without going through onClick, so listener.cancel is
        // not called in that case.
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: a 1080-pixel-wide display gives 1080 × 0.7 = 756 pixels. The int cast truncates
        // any fraction.
        params.width = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.7f);
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

}
