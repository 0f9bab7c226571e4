package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's bottom tab bar: one tab per item, an icon above its title, side by side. Selecting
 * a tab (a tap, or selectTab by the tab's id) checks it and tells the listener with the item and
 * its position.
 */
public class TabLayout extends LinearLayout {
    public interface OnTabChangedListener {
        void onTabChanged(TabLayout tabLayout, TabItem tabItem, int position);
    }

    /** One tab: its title, icon and type (what the tab opens); tabId names it in selectTab. */
    public static class TabItem {
        public final int tabId = View.generateViewId();
        public final String title;
        public final int iconRes;
        public final int type;

        public TabItem(Context context, String title, int iconRes, int type) {
            this.title = title;
            this.iconRes = iconRes;
            this.type = type;
        }
    }

    private final List<TabItem> items = new ArrayList<>();
    private OnTabChangedListener listener;
    private TabItem current;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        this.listener = listener;
    }

    public void setTabItemSource(List<TabItem> source) {
        items.clear();
        current = null;
        items.addAll(source);
        removeAllViews();
        for (TabItem item : items) {
            RadioButton tab = new RadioButton(getContext());
            tab.setButtonDrawable(null);
            tab.setId(item.tabId);
            tab.setText(item.title);
            tab.setGravity(Gravity.CENTER);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
            tab.setOnClickListener(v -> selectTab(item.tabId));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** The id of the tab at index, or -1 when there is none. */
    public int getTabIdAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index).tabId : -1;
    }

    public void selectTab(int tabId) {
        for (int i = 0; i < items.size(); i++) {
            boolean selected = items.get(i).tabId == tabId;
            ((RadioButton) getChildAt(i)).setChecked(selected);
            if (selected) {
                current = items.get(i);
                if (listener != null) listener.onTabChanged(this, current, i);
            }
        }
    }

    /** The tab of type tabType, or null when there is none. */
    public RadioButton getTabButton(int tabType) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == tabType) return (RadioButton) getChildAt(i);
        }
        return null;
    }

    /** The tab selected last, or null before any is. */
    public TabItem getCurrentTabItem() {
        return current;
    }
}
