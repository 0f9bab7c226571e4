package com.dorvania.yicamera.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes over root, from the visible part of the window: a
 * keyboard is taken to be up when it hides more than a quarter of root's height.
 */
public class KeyboardListener {

    public interface Callback {
        void onKeyboardChanged(boolean keyboardActive, int keyboardHeight);
    }

    private final View root;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean keyboardActive;

    public KeyboardListener(View root, Callback callback) {
        this.root = root;
        layoutListener = () -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = root.getRootView().getHeight();
            int keyboardHeight = height - visible.bottom;
            boolean active = keyboardHeight > height / 4;
            if (active != keyboardActive) {
                keyboardActive = active;
                callback.onKeyboardChanged(active, active ? keyboardHeight : 0);
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void unregister() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
