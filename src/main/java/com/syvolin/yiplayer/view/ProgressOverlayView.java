/*
 * The constructor searches the layout once for the first TextView and keeps it. The setters write
 * only to that view. When no TextView exists, both setters do nothing. Showing and hiding switch
 * the whole layout between VISIBLE and GONE.
 */
package com.syvolin.yiplayer.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The player's loading panel: shows and hides the given layout and writes the progress text in
 * the first TextView inside it.
 */
public class ProgressOverlayView {
    private final ViewGroup layout;
    private final TextView messageText;

    public ProgressOverlayView(Context context, ViewGroup layout) {
        this.layout = layout;
        this.messageText = findText(layout);
    }

    /**
     * Depth-first in child order: a TextView nested in the first child group wins over a TextView
     * that is a later direct child.
     */
    private static TextView findText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView text = findText((ViewGroup) child);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    public void show() {
        layout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the panel also gives up its space in the parent.
        layout.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        // Null when the layout held no TextView at construction.
        if (messageText != null) {
            messageText.setText(message);
        }
    }

    public void setProgressText(String text) {
        setMessage(text);
    }
}
