package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A vertical layout round a list (its children from the layout file) that refreshes when pulled
 * down from the list's top: a spinner shows at its head and the OnHeaderRefreshListener is told;
 * the owner ends it with onHeaderRefreshComplete (or onRefreshComplete) when the new data is in.
 */
public class RecyclerViewPullToRefresh extends LinearLayout {
    /**
     * Told once per pull (or startRefresh) while no refresh is already running.
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(RecyclerViewPullToRefresh recyclerViewPullToRefresh);
    }

    private final ProgressBar header;
    private OnHeaderRefreshListener onHeaderRefreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean headerLoad = true;
    private boolean footerLoad = true;
    private boolean refreshing;
    private float downY;
    private final int pullDistance;

    public RecyclerViewPullToRefresh(Context context) {
        this(context, null);
    }

    public RecyclerViewPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new ProgressBar(context);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.onHeaderRefreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    /**
     * Whether a pull may start a refresh now (e.g. only while the page above is at its top).
     */
    public void setIsHeaderLoad(boolean headerLoad) {
        this.headerLoad = headerLoad;
    }

    /**
     * Whether pulling up at the list's end loads more; no list here loads more.
     */
    public void setIsFooterLoad(boolean footerLoad) {
        this.footerLoad = footerLoad;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the spinner and tells the listener, as a pull does.
     */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        header.setVisibility(VISIBLE);
        if (onHeaderRefreshListener != null) {
            onHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    public void onHeaderRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    public void onRefreshComplete() {
        onHeaderRefreshComplete();
    }

    /**
     * The list under the header: the first child from the layout file.
     */
    private View content() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullRefreshEnabled || !headerLoad || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                View content = content();
                // Only a downward drag while the list cannot scroll further up is a pull.
                return event.getY() - downY > pullDistance && (content == null || !content.canScrollVertically(-1));
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing && pullRefreshEnabled && headerLoad
                && event.getY() - downY > pullDistance) {
            startRefresh();
        }
        return true;
    }
}
