/*
 * A configurable message dialog: callers set text, title, button labels, custom views and
 * listeners through chaining setters, then call show, and onCreateView reads those fields once to
 * build the layout. Built-in button taps go through one shared click listener that may dismiss and
 * then calls the primary listener; taps on custom views go only to the secondary listener. A null
 * primary listener collapses the dialog to a single right button, and with neither listener set
 * the dialog is made cancellable. show(FragmentManager) uses one fixed tag, and every show path
 * executes its transaction at once.
 */
package com.syvolin.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvolin.base.R;
import com.syvolin.base.prefs.DisplayUtils;
import com.syvolin.base.view.AutofitScrollView;

/**
 * 一个比较简单的MessageDialog
 */
public class SimpleDialogFragment extends DialogFragment {

    /**
     * Receives built-in left and right taps; when null the left button is hidden and a tap only
     * dismisses.
     */
    private DialogButtonListener listener;

    private CharSequence message;

    private View contentView;

    protected String leftText;

    protected String rightText;

    /**
     * Color resource ids read through getResources().getColor, not color values; 0 keeps the
     * layout's color.
     */
    private int leftTextColor;

    private int rightTextColor;

    private boolean buttonsHidden = false;

    /**
     * Only the built-in buttons read this; clicks on custom views never dismiss.
     */
    private boolean dismissOnClick = true;

    /**
     * 1 centres, 2 right-aligns and any other value left-aligns the message, and only when a title
     * is set.
     */
    private int gravity = 0;

    private View rightCustomView = null;

    private View leftCustomView = null;

    protected String title;

    /**
     * Gets clicks on leftCustomView and rightCustomView; a non-null value also stops the dialog
     * from being forced cancellable.
     */
    private DialogButtonListener secondaryListener;


    public static SimpleDialogFragment newInstance() {
        return newInstance(null);
    }

    /**
     * setRetainInstance(true) keeps this instance, with its listeners, views and texts, across
     * activity recreation; nothing goes into arguments, so those fields exist only on this object.
     */
    public static SimpleDialogFragment newInstance(DialogButtonListener listener) {
        SimpleDialogFragment fragment = new SimpleDialogFragment();
        fragment.setListener(listener);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Named setCancelable2 so it can return this for chaining, because the framework's
     * setCancelable returns void.
     */
    public SimpleDialogFragment setCancelable2(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public SimpleDialogFragment setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public SimpleDialogFragment setContentView(View view) {
        this.contentView = view;
        return this;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the window's title bar, so tvAntsDialogTitle in the layout is the
        // only title.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_simple_dialog, container);
        TextView contentTextView = (TextView) layout.findViewById(R.id.tvAntsDialogContent);
        // LinkMovementMethod makes ClickableSpans in the message respond to taps.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Only a Spannable message takes this path: it is copied, stripped of every span, and each
        // URLSpan range gets a ToastUrlSpan, so tapping a link shows its URL in a toast and other
        // styling such as bold or color is dropped. Any other CharSequence is set as it is.
        if (message instanceof Spannable) {
            int end = message.length();
            Spannable spans = (Spannable) message;
            URLSpan[] urlSpans = spans.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(this.message);
            spannableBuilder.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                ToastUrlSpan toastUrlSpan = new ToastUrlSpan(urlSpan.getURL(), this.getActivity());
                // Start and end come from the original message because the builder's own spans
                // were just cleared.
                spannableBuilder.setSpan(toastUrlSpan, spans.getSpanStart(urlSpan), spans.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contentTextView.setText(spannableBuilder);
        } else {
            contentTextView.setText(message);
        }
        Button btnLeft = (Button) layout.findViewById(R.id.btnAntsDialogLeft);
        // Null labels become the default cancel and confirm strings and are stored back into the
        // fields, so a later rebuild of the layout keeps them.
        if (leftText == null) {
            leftText = getString(R.string.system_cancel);
        }
        if (leftTextColor != 0) {
            btnLeft.setTextColor(getResources().getColor(leftTextColor));
        }
        btnLeft.setText(leftText);
        btnLeft.setOnClickListener(buttonClickListener);
        Button btnRight = (Button) layout.findViewById(R.id.btnAntsDialogRight);
        if (rightText == null) {
            rightText = getString(R.string.system_confirm);
        }
        if (rightTextColor != 0) {
            btnRight.setTextColor(getResources().getColor(rightTextColor));
        }
        btnRight.setText(rightText);
        btnRight.setOnClickListener(buttonClickListener);
        AutofitScrollView scrollView = (AutofitScrollView) layout.findViewById(R.id.svAntsDialogContent);
        // A custom view replaces the scroll view's children and may grow to the screen's longer
        // side; a plain message is limited to half of it. The view is first detached from any
        // earlier parent, because addView throws when a view already has one, as when this
        // retained instance builds its layout again.
        if (contentView != null) {
            scrollView.setMaxHeight(DisplayUtils.getScreenMaxSide(getContext()));
            scrollView.removeAllViews();
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            scrollView.addView(contentView);
        } else {
            scrollView.setMaxHeight(DisplayUtils.getScreenMaxSide(getContext()) / 2);
        }
        // The right button stays visible with the btn_simple_dialog_bottom background; with no
        // listener its tap only dismisses.
        if (buttonsHidden || listener == null) {
            layout.findViewById(R.id.lineAntsDialog).setVisibility(View.GONE);
            btnLeft.setVisibility(View.GONE);
            btnRight.setBackgroundResource(R.drawable.btn_simple_dialog_bottom);
        }

        // Overrides an earlier setCancelable2(false): a dialog with no listener at all is made
        // cancellable.
        if (listener == null && secondaryListener == null) {
            setCancelable2(true);
        }

        if (title != null) {
            TextView tvTitle = (TextView) layout.findViewById(R.id.tvAntsDialogTitle);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            // A title also switches the message to 16sp and the black70 color.
            contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (gravity == 1) {
                contentTextView.setGravity(Gravity.CENTER);
            } else if (gravity == 2) {
                contentTextView.setGravity(Gravity.RIGHT);
            } else {
                contentTextView.setGravity(Gravity.LEFT);
            }
            contentTextView.setTextColor(getResources().getColor(R.color.black70));
        }
        // Either custom view hides the divider, the vertical line and both built-in buttons,
        // whatever buttonsHidden says.
        if (rightCustomView != null || leftCustomView != null) {
            layout.findViewById(R.id.lineAntsDialog).setVisibility(View.GONE);
            layout.findViewById(R.id.ivVerticalLine).setVisibility(View.GONE);
            btnLeft.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
        }
        // Custom views get click handlers only when secondaryListener is set, and these skip
        // dismissOnClick, so the dialog stays open unless the listener dismisses it.
        if (secondaryListener != null) {
            if (rightCustomView != null) {
                rightCustomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        secondaryListener.onDialogRightBtnClick(SimpleDialogFragment.this);
                    }
                });
            }
            if (leftCustomView != null) {
                leftCustomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        secondaryListener.onDialogLeftBtnClick(SimpleDialogFragment.this);
                    }
                });
            }
        }
        return layout;
    }

    public SimpleDialogFragment setListener(DialogButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public SimpleDialogFragment setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
        return this;
    }

    public SimpleDialogFragment setLeftText(String leftText) {
        this.leftText = leftText;
        return this;
    }

    public SimpleDialogFragment setMessage(CharSequence message) {
        this.message = message;
        return this;
    }


    /**
     * Every dialog shown this way shares the tag SimpleDialogFragment.
     */
    public void show(FragmentManager supportFragmentManager) {
        show(supportFragmentManager, "SimpleDialogFragment");
    }


    public SimpleDialogFragment setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public SimpleDialogFragment setButtonsHidden(boolean buttonsHidden) {
        this.buttonsHidden = buttonsHidden;
        return this;
    }

    public SimpleDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public SimpleDialogFragment setLeftCustomView(View view) {
        this.leftCustomView = view;
        return this;
    }

    public SimpleDialogFragment setRightCustomView(View view) {
        this.rightCustomView = view;
        return this;
    }

    public SimpleDialogFragment setSecondaryListener(DialogButtonListener listener) {
        this.secondaryListener = listener;
        return this;
    }

    public SimpleDialogFragment hideButtons() {
        this.buttonsHidden = true;
        return this;
    }

    /**
     * Routed through show(FragmentTransaction) so this entry point also runs the transaction at
     * once.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager.beginTransaction(), tag);
    }


    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // executePendingTransactions makes the commit take effect before show returns, so the
        // dialog is added by then; the returned value is the one super.show gave.
        int show = super.show(transaction, tag);
        getFragmentManager().executePendingTransactions();
        return show;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissal happens before the listener call; buttons are told apart by view id, and
            // any other view does nothing after the dismiss.
            if (dismissOnClick) {
                dismiss();
            }
            if (listener == null) {
                return;
            }
            if (v.getId() == R.id.btnAntsDialogLeft) {
                listener.onDialogLeftBtnClick(SimpleDialogFragment.this);
            } else if (v.getId() == R.id.btnAntsDialogRight) {
                listener.onDialogRightBtnClick(SimpleDialogFragment.this);
            }
        }
    };

    /**
     * Link span that shows its URL as a short toast when tapped, using the activity obtained in
     * onCreateView as its context.
     */
    private static class ToastUrlSpan extends ClickableSpan {
        private String url;

        private Context context;

        ToastUrlSpan(String url, Context context) {
            this.url = url;
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            // The string concatenation turns a null URL into the text "null".
            Toast.makeText(this.context, "" + this.url, Toast.LENGTH_SHORT).show();
        }
    }
}
