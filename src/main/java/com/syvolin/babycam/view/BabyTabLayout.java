/*
 * Keeps a horizontally scrolling strip of tabs with at most one selected tab, and tells registered
 * listeners of selection changes, calling the most recently added listener first.
 * setupWithViewPager links the strip to a pager in both directions: a page change selects the
 * matching tab, and a selected tab sets the pager's current item. An observer on the pager's
 * adapter rebuilds all tabs from its page titles whenever its data changes. A tab's position is
 * its index in tabs, and it returns to -1 once the tab is removed.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The baby tabs of BabyServiceActivity: a row of tabs, each a view of its own (setCustomView),
 * that follows a ViewPager as a material TabLayout does. setupWithViewPager makes one tab a page
 * and rebuilds them when the adapter's data changes; selecting a tab shows its page and turning
 * the page selects its tab. The first tab added to an empty row is selected.
 */
public class BabyTabLayout extends HorizontalScrollView {

    /**
     * onTabReselected fires instead of the other two callbacks when the tab that is already
     * selected is selected again.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(@NonNull Tab tab);
    }

    /**
     * One tab: its view, an optional custom view inflated into it, an icon and a tag.
     */
    public final class Tab {
        /**
         * The FrameLayout placed in the strip; a click on it selects this tab.
         */
        private final FrameLayout view;
        private View customView;
        private Object tag;
        /**
         * Index in tabs, set by addTab; it is -1 before the tab is added and again after
         * removeAllTabs.
         */
        private int position = -1;
        /**
         * Views the tab makes itself when there is no custom view or it lacks the matching id;
         * they are kept so later calls update them instead of stacking new ones.
         */
        private ImageView ownIcon;
        private TextView ownText;

        private Tab() {
            view = new FrameLayout(getContext());
            view.setOnClickListener(v -> selectTab(this));
        }

        public Tab setCustomView(int layoutId) {
            // Clears the earlier custom view and any own icon or text, so a later setIcon or
            // setText looks in the new layout.
            view.removeAllViews();
            customView = LayoutInflater.from(getContext()).inflate(layoutId, view, false);
            view.addView(customView);
            return this;
        }

        @Nullable
        public View getCustomView() {
            return customView;
        }

        /**
         * Shown in the custom view's android.R.id.icon, or on its own without a custom view.
         */
        public Tab setIcon(int drawableId) {
            ImageView icon = customView == null ? null : customView.findViewById(android.R.id.icon);
            if (icon == null) {
                // The parent check catches an icon that setCustomView's removeAllViews has
                // dropped; a new one is then added instead of updating one that is off screen.
                if (ownIcon == null || ownIcon.getParent() != view) {
                    ownIcon = new ImageView(getContext());
                    view.addView(ownIcon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }
                icon = ownIcon;
            }
            icon.setImageResource(drawableId);
            return this;
        }

        /**
         * Shown in the custom view's android.R.id.text1, or on its own without a custom view.
         */
        public Tab setText(CharSequence text) {
            TextView label = customView == null ? null : customView.findViewById(android.R.id.text1);
            if (label == null) {
                if (ownText == null || ownText.getParent() != view) {
                    ownText = new TextView(getContext());
                    view.addView(ownText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }
                label = ownText;
            }
            label.setText(text);
            return this;
        }

        @Nullable
        public Object getTag() {
            return tag;
        }

        public Tab setTag(@Nullable Object tag) {
            this.tag = tag;
            return this;
        }

        public int getPosition() {
            return position;
        }

        public boolean isSelected() {
            return selectedTab == this;
        }

        public View getView() {
            return view;
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    /**
     * Null when no tab is selected, for example right after removeAllTabs.
     */
    private Tab selectedTab;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Both are held so setupWithViewPager can detach them from the previous pager before it links
     * another.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabSelectedListener pagerTabListener;
    /**
     * Any adapter change rebuilds every tab, so tabs added by hand after setupWithViewPager are
     * replaced.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromPagerAdapter();
        }

        @Override
        public void onInvalidated() {
            populateFromPagerAdapter();
        }
    };

    public BabyTabLayout(Context context) {
        this(context, null);
    }

    public BabyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The strip wraps its content, so tabs wider than this view scroll rather than shrink.
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        // A listener added twice is kept once, so it is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        // Only the first tab of an empty row is selected here; later tabs need selectTab.
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        // Position is set from the size before the tab is appended, so it equals the tab's index.
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (setSelected) {
            selectTab(tab);
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    @Nullable
    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selectedTab == null ? -1 : selectedTab.position;
    }

    public void removeAllTabs() {
        // Listeners are not told that the selection was cleared.
        strip.removeAllViews();
        for (Tab tab : tabs) {
            tab.position = -1;
        }
        tabs.clear();
        selectedTab = null;
    }

    /**
     * Selects tab (null: none) and tells the listeners: reselected when it already was, else the
     * old one unselected and the new one selected.
     */
    public void selectTab(@Nullable Tab tab) {
        Tab current = selectedTab;
        if (current != null && current == tab) {
            // All three callbacks go from the last listener added to the first.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onTabReselected(tab);
            }
            return;
        }
        if (current != null) {
            current.view.setSelected(false);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onTabUnselected(current);
            }
        }
        // selectedTab still points at the old tab while onTabUnselected runs and at the new tab
        // during onTabSelected; passing null only clears it.
        selectedTab = tab;
        if (tab != null) {
            tab.view.setSelected(true);
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onTabSelected(tab);
            }
        }
    }

    /**
     * One tab a page of viewPager's adapter, kept in step with it and with the page shown.
     */
    public void setupWithViewPager(@Nullable ViewPager pager) {
        // Everything tied to the previous pager is detached first, so calling this again, or with
        // null, leaves no old observer or listener behind.
        if (pagerAdapter != null) {
            pagerAdapter.unregisterDataSetObserver(adapterObserver);
        }
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = null;
        if (pagerTabListener != null) {
            listeners.remove(pagerTabListener);
            pagerTabListener = null;
        }
        viewPager = pager;
        pagerAdapter = pager == null ? null : pager.getAdapter();
        if (pager == null) {
            removeAllTabs();
            return;
        }
        pager.addOnPageChangeListener(pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skips events from a pager that is no longer linked, and positions whose tab is
                // already selected. A tab click that sets the page therefore does not select the
                // tab a second time.
                if (viewPager == pager && position != getSelectedTabPosition()) {
                    selectTab(getTabAt(position));
                }
            }
        });
        addOnTabSelectedListener(pagerTabListener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // Only onTabSelected moves the pager, so reselecting a tab leaves the current page
                // as it is.
                if (viewPager != null) {
                    viewPager.setCurrentItem(tab.position);
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(@NonNull Tab tab) {
            }
        });
        if (pagerAdapter != null) {
            pagerAdapter.registerDataSetObserver(adapterObserver);
        }
        // Builds the tabs once now; the registered observer rebuilds them on later adapter
        // changes.
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        // Each rebuild starts from an empty row with no selection. The tabs are added unselected,
        // and the pager's current page picks the selection below.
        removeAllTabs();
        if (pagerAdapter == null) {
            return;
        }
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each tab shows the adapter's page title as its own text, since no custom view is
            // set.
            addTab(newTab().setText(pagerAdapter.getPageTitle(i)), false);
        }
        if (viewPager != null && count > 0) {
            int current = viewPager.getCurrentItem();
            // With 3 pages and current item 1, tab 1 is selected. A current item at or past count
            // selects nothing, and all tabs stay unselected.
            if (current != getSelectedTabPosition() && current < count) {
                selectTab(getTabAt(current));
            }
        }
    }
}
