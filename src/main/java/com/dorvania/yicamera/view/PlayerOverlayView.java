/*
 * Not a View itself: the constructor builds a vertical layout with a spinner and a text line, adds
 * it to the given parent and hides it. Each new instance therefore adds another layout to its
 * parent.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The player's loading overlay: a spinner with a line of text (the connecting progress or the
 * buffering hint), centred over the player's control layout, which it is added to.
 */
public class PlayerOverlayView {
    private final LinearLayout layout;
    private final TextView text;

    public PlayerOverlayView(Context context, ViewGroup parent) {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        text = new TextView(context);
        layout.addView(text);
        // The params are RelativeLayout ones, so the centring rule takes effect only when the
        // parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(layout, params);
        hide();
    }

    public void show() {
        layout.setVisibility(android.view.View.VISIBLE);
    }

    public void hide() {
        layout.setVisibility(android.view.View.GONE);
    }

    /**
     * The text is set before the layout becomes visible, so it appears with the new message.
     */
    public void showLoading(String message) {
        setMessage(message);
        show();
    }

    public void setMessage(String message) {
        text.setText(message);
    }

    /**
     * setMessage and setProgressText both write the same text line, so whichever is called last
     * wins.
     */
    public void setProgressText(String progress) {
        text.setText(progress);
    }
}
