package com.dorvania.yicamera.activity.login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.view.EdittextLayout;

/** Filling the screens' EdittextLayout fields and reading their error lines, for the tests. */
public final class Forms {
    private Forms() {
    }

    public static void type(Activity screen, int field, String text) {
        ((EdittextLayout) screen.findViewById(field)).getEdittext().setText(text);
    }

    /** The error line shown under the field, null when none shows. */
    public static String errorOf(Activity screen, int field) {
        TextView error = (TextView) ((EdittextLayout) screen.findViewById(field)).getChildAt(1);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }
}
