/*
 * Builds a spinner with a white caption, centred over the parent it is given, and keeps it
 * attached there. It starts as GONE, and show and hide only flip its visibility.
 */
package com.syvolin.cloud.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text, centred over the player area it is built for. It adds itself to
 * that parent hidden; show and hide switch it.
 */
public class LoadingView {
    private final LinearLayout layout;
    private final TextView textView;

    public LoadingView(Context context, ViewGroup parent) {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        layout.addView(textView);
        layout.setVisibility(View.GONE);
        // The centring layout params are chosen by parent type. A RelativeLayout parent gets
        // CENTER_IN_PARENT, and any other parent gets FrameLayout params with centre gravity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (parent instanceof android.widget.RelativeLayout) {
            android.widget.RelativeLayout.LayoutParams relative = new android.widget.RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relative.addRule(android.widget.RelativeLayout.CENTER_IN_PARENT);
            parent.addView(layout, relative);
        } else {
            parent.addView(layout, params);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void show() {
        layout.setVisibility(View.VISIBLE);
        // Raised above its siblings so views added to the parent later do not cover it.
        layout.bringToFront();
    }

    public void hide() {
        layout.setVisibility(View.GONE);
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE, set from outside, would count as hidden.
     */
    public boolean isShowing() {
        return layout.getVisibility() == View.VISIBLE;
    }
}
