/*
 * The constructor builds all the children: a horizontal row with the field (plus the eye for
 * password types) and the error line below it. The attributes are read by raw name from the
 * Android namespace, not through styled attributes. A text watcher links the error line to edits.
 * Callers reach the field through getEdittext and show errors with showError.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An input field with an error line under it. The layout's android:hint and android:inputType
 * go to the field; a password field gets an eye that shows or hides the password. An error shows
 * until the text changes.
 */
public class EdittextLayout extends LinearLayout {
    /**
     * Namespace used to read android:hint and android:inputType by their raw names.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** Told when the eye of a password field is tapped. */
    public interface PasswordEyeClickListener {
        void onPasswordEyeClick();
    }

    private final EditText edittext;
    private final TextView errorView;
    private PasswordEyeClickListener eyeListener;

    public EdittextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        edittext = new EditText(context);
        edittext.setSingleLine();
        // Zero width with weight 1 gives the field all the room in the row that the eye does not
        // take.
        row.addView(edittext, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row);
        errorView = new TextView(context);
        errorView.setTextColor(0xFFD03030);
        errorView.setVisibility(GONE);
        addView(errorView);
        // Without attributes the constructor stops here, so that field gets no hint, no eye and no
        // watcher to hide an error on edits.
        if (attrs == null) {
            return;
        }
        // Only a resource reference is read; a literal hint string yields 0 and is skipped.
        int hint = attrs.getAttributeResourceValue(ANDROID, "hint", 0);
        if (hint != 0) {
            edittext.setHint(hint);
        }
        int inputType = attrs.getAttributeIntValue(ANDROID, "inputType", InputType.TYPE_CLASS_TEXT);
        edittext.setInputType(inputType);
        // Only the variation bits are compared, so textPassword (0x81, masked to 0x80) gets the
        // eye while textVisiblePassword (0x91, masked to 0x90) does not.
        if ((inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            TextView eye = new TextView(context);
            eye.setText("\u25C9");
            eye.setOnClickListener(this::toggleEye);
            row.addView(eye);
        }
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including text set in code, hides an error that is showing.
                errorView.setVisibility(GONE);
            }
        });
    }

    private void toggleEye(View eye) {
        // hidden is true while the field masks its text. After the switch, the eye's selected
        // state matches the text being shown, and the listener is called only after that.
        boolean hidden = edittext.getTransformationMethod() instanceof PasswordTransformationMethod;
        edittext.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        eye.setSelected(hidden);
        if (eyeListener != null) {
            eyeListener.onPasswordEyeClick();
        }
    }

    public EditText getEdittext() {
        return edittext;
    }

    public void showError(String error) {
        errorView.setText(error);
        errorView.setVisibility(VISIBLE);
    }

    public void setOnPasswordEyeClickListener(PasswordEyeClickListener listener) {
        eyeListener = listener;
    }

    /** The same listener under the name the sign-in screens implement. */
    public interface PasswordEyeListener extends PasswordEyeClickListener {
    }
}
