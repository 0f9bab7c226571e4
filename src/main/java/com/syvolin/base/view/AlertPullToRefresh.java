package com.syvolin.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling view (the layout's child) with a pull-down header and a pull-up footer. A
 * pull down while the view is at its top asks the header listener to refresh; a pull up while it
 * is at its bottom asks the footer listener to load more (when footer loading is on). The header or
 * footer line shows its text until the owner calls onHeaderRefreshComplete or
 * onFooterRefreshComplete; one refresh runs at a time.
 */
public class AlertPullToRefresh extends LinearLayout {
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AlertPullToRefresh view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(AlertPullToRefresh view);
    }

    /**
     * Told when the header line is about to show, to set its text (setmHeaderTextId).
     */
    public interface OnHeaderUpdateTextListener {
        void onHeaderUpdateText();
    }

    private final TextView headerView;
    private final TextView footerView;
    private final int touchSlop;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;
    private boolean footerLoad = true;
    private boolean headerLoad = true;
    private boolean permitNoChildView = true;
    private OnHeaderUpdateTextListener headerUpdateTextListener;
    private boolean refreshing;
    private float downY;

    public AlertPullToRefresh(Context context) {
        this(context, null);
    }

    public AlertPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        headerView = line(context);
        footerView = line(context);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView line(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setPadding(0, 24, 0, 24);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header stays first; the footer goes after the layout's own child.
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setmHeaderTextId(int resId) {
        headerView.setText(resId);
    }

    public void setmFooterTextId(int resId) {
        footerView.setText(resId);
    }

    public void setIsFooterLoad(boolean footerLoad) {
        this.footerLoad = footerLoad;
    }

    public void setIsHeaderLoad(boolean headerLoad) {
        this.headerLoad = headerLoad;
    }

    /**
     * Whether a pull refreshes while the list shows no child view (an empty list).
     */
    public void setPermitToRefreshNoChildView(boolean permit) {
        this.permitNoChildView = permit;
    }

    public void setonHeaderUpdateTextListener(OnHeaderUpdateTextListener listener) {
        headerUpdateTextListener = listener;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    public void onHeaderRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    public void onFooterRefreshComplete() {
        refreshing = false;
        footerView.setVisibility(GONE);
    }

    /**
     * Starts the header refresh, as a pull down does.
     */
    public void startHeaderRefresh() {
        if (refreshing || !headerLoad || headerListener == null) {
            return;
        }
        refreshing = true;
        if (headerUpdateTextListener != null) {
            headerUpdateTextListener.onHeaderUpdateText();
        }
        headerView.setVisibility(VISIBLE);
        headerListener.onHeaderRefresh(this);
    }

    /**
     * Starts the footer load, as a pull up does.
     */
    private void footerRefreshing() {
        if (refreshing || !footerLoad || footerListener == null) {
            return;
        }
        refreshing = true;
        footerView.setVisibility(VISIBLE);
        footerListener.onFooterRefresh(this);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    private boolean atTop(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            return list.getChildCount() == 0 ? permitNoChildView : (list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return view == null || !view.canScrollVertically(-1);
    }

    private boolean atBottom(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
            return list.getChildCount() == 0 ? permitNoChildView : (list.getLastVisiblePosition() == count - 1
                    && list.getChildAt(list.getChildCount() - 1).getBottom()
                    <= list.getHeight() - list.getPaddingBottom());
        }
        return view == null || !view.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                View content = content();
                return (dy > touchSlop && atTop(content)) || (dy < -touchSlop && atBottom(content));
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            if (dy > touchSlop) {
                startHeaderRefresh();
            } else if (dy < -touchSlop) {
                footerRefreshing();
            }
        }
        return true;
    }
}
