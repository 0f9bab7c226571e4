// Stand-in for the showcase tips of me.toptas.fancyshowcase (FancyShowCaseView), which no registry
// serves: a small working replacement. A tip is a dimmed full-screen overlay over the activity's
// content holding the tip's own layout; a tap on it closes it. The focus circle is kept (focusX,
// focusY, focusRadius) but not cut out of the dim.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FancyShowCaseView extends FrameLayout {

    public interface OnViewInflateListener {
        void onViewInflated(View view);
    }

    interface DismissListener {
        void onDismissed(FancyShowCaseView view);
    }

    private final Activity activity;
    int focusX;
    int focusY;
    int focusRadius;
    DismissListener dismissListener;

    FancyShowCaseView(Activity activity, int focusX, int focusY, int focusRadius, int layout,
                      OnViewInflateListener inflateListener) {
        super(activity);
        this.activity = activity;
        this.focusX = focusX;
        this.focusY = focusY;
        this.focusRadius = focusRadius;
        setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        setClickable(true);
        if (layout != 0) {
            View content = LayoutInflater.from(activity).inflate(layout, this, false);
            addView(content);
            if (inflateListener != null) {
                inflateListener.onViewInflated(content);
            }
        }
        setOnClickListener(v -> hide());
    }

    /** Puts the tip over the activity's content. */
    public void show() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Takes the tip away and tells its queue. */
    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }

    public static class Builder {
        private final Activity activity;
        private int focusX;
        private int focusY;
        private int focusRadius;
        private int layout;
        private OnViewInflateListener inflateListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusCircleAtPosition(int x, int y, int radius) {
            focusX = x;
            focusY = y;
            focusRadius = radius;
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            layout = layoutResource;
            inflateListener = listener;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(activity, focusX, focusY, focusRadius, layout, inflateListener);
        }
    }
}
