/*
 * Runs a list of alert messages for one day at a time, inside a pull-to-refresh view with three
 * filter headers: product, activity type and date. The click, calendar, scroll and refresh
 * listeners set shared filter and paging fields (productUid, activityTypes, startTime/endTime,
 * pageNum) and then call the abstract loadData. onSuccessUpdateView takes a loaded page, replaces
 * or appends the rows, and sets noMoreData from the page size. The product and activity headers
 * share one popup list, and productMode decides which rows filterItems holds and how a picked row
 * is applied. Selection and edit mode are reported to the host through MessageActionListener.
 */
package com.dorvania.yicamera.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.BaseDeviceAdapter;
import com.dorvania.yicamera.adapter.MessageAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.config.RegionFlags;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.util.AntsUtil;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.util.TimeUtil;
import com.syvolin.base.prefs.TimeUtils;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.view.AlertPullToRefresh;
import com.syvolin.base.view.ViewPopupWindow;
import com.syvolin.base.view.calendar.CalendarDay;
import com.syvolin.base.view.calendar.MaterialCalendarView;
import com.syvolin.base.view.calendar.OnDateChangedListener;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * T is the message type shown. The abstract methods supply loading, selection and empty-state
 * rendering, while this class owns filter state, paging and the popups.
 */
public abstract class BaseMessageFragment<T> extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BaseDeviceAdapter.OnItemClickListener, BaseDeviceAdapter.OnItemPressListener {
    private static final String TAG = "BaseMessageFragment";
    /**
     * Rows currently displayed. Adapter positions are one ahead of this list, and position 0 is
     * never mapped; see onItemPress and onItemClick(View, int).
     */
    public List<T> items = new ArrayList();
    /**
     * Label/value pairs behind the shared popup list. The value is a product uid in product mode,
     * or an activity code written as a decimal string otherwise.
     */
    protected List<Pair<String, String>> filterItems = new ArrayList();
    private TextView typeText;
    private Drawable pullDrawable;
    protected boolean isHeaderRefreshSuccess;
    /**
     * Tells which set filterItems holds: true for products, false for activities. A tap on a
     * header rebuilds the rows only when this flips.
     */
    private boolean productMode;
    /**
     * Row position of the current product choice, used by FilterAdapter for the highlight; refresh
     * resets it to 0, the "all" row.
     */
    protected int productIndex;
    private TextView dynamicText;
    /**
     * Row position of the current activity choice. It is a position and not a code, because the
     * activity rows shift with the device flags.
     */
    protected int activityIndex;
    protected RecyclerView recyclerView;
    private TextView timeText;
    private View horizontalLine;
    private Drawable pushDrawable;
    private ListView typeList;
    private ViewPopupWindow typePopup;
    private ViewPopupWindow calendarPopup;
    protected TextView understandText;
    private MaterialCalendarView calendarView;
    public View emptyView;
    protected TextView noMessageText;
    protected LinearLayout emptyContainer;
    protected AlertPullToRefresh pullRefresh;
    /**
     * Cleared together with items when page 0 arrives; its size is the second count passed to
     * onCountChanged.
     */
    protected List<T> loadedItems = new ArrayList();
    protected List<T> selectedMessages = new ArrayList();
    /**
     * Zero means the next successful result replaces items instead of appending to them.
     */
    protected int pageNum = 0;
    /**
     * Bounds in millis of the single day being loaded: 00:00:00 and 23:59:59 of the chosen date.
     */
    protected long startTime;
    protected long endTime;
    /**
     * The empty string means all products, matching the value of the first product filter row.
     */
    protected String productUid;
    /**
     * Activity codes for the current filter. onCreate starts it as [-1], the value of the "all
     * activities" row.
     */
    protected List<Integer> activityTypes;
    protected BaseMessageFragment<T>.FilterAdapter filterAdapter;
    private TextView noCameraText;
    protected MessageAdapter deviceAdapter;
    protected boolean isFooterRefreshSuccess;
    /**
     * When false, the next tap on a filter header opens nothing and only sets this back to true.
     */
    protected boolean showPopup = true;
    protected View noNetworkView;
    protected Map<String, String> productNames;
    protected List<DeviceInfo> devices;
    /**
     * One-shot flag set by filter changes and day switches; onSuccessUpdateView scrolls to the top
     * and clears it.
     */
    private boolean scrollToTop;
    /**
     * Set by updateFooterState when the last page had fewer than 20 rows. It stops scroll paging
     * and makes a footer pull switch days.
     */
    private boolean noMoreData;

    protected MessageActionListener actionListener;

    public BaseMessageFragment() {
        this.isHeaderRefreshSuccess = true;
        this.productUid = "";
        this.activityTypes = new ArrayList();
        this.isFooterRefreshSuccess = true;
        this.productNames = new HashMap();
        // Takes a snapshot of the device list at construction; refresh takes a new one.
        this.devices = DeviceManager.getInstance().getDeviceListCopy();
    }

    protected abstract void loadData(boolean reload);

    protected abstract void resetFilters();

    protected abstract List<String> getCalendarDates();

    protected abstract void reloadAfterRefresh();

    /**
     * Marks each date from getCalendarDates on the calendar popup by turning each string into a
     * CalendarDay through TimeUtil.parseDate. It logs the dates in the form "[a,b,]", with a
     * trailing comma. A null list leaves the calendar marks as they were.
     */
    private void setupCalendarDays() {
        List calendarDates = this.getCalendarDates();
        java.lang.StringBuilder buffer = new java.lang.StringBuilder();
        buffer.append("[");
        if (calendarDates != null && calendarDates.size() >= 0) {
            CalendarDay[] days = new CalendarDay[calendarDates.size()];

            for (int i = 0; i < calendarDates.size(); ++i) {
                buffer.append((String) calendarDates.get(i) + ",");
                days[i] = TimeUtils.toCalendarDay(TimeUtil.parseDate((String) calendarDates.get(i)).getTime());
            }

            calendarView.setAlertCalendar(days);
        }

        buffer.append("]");
        AntsLog.d(TAG, "initAlertDataCalendar days:" + buffer.toString());
    }

    /**
     * Wraps a popup layout in a full-screen focusable window. Any touch on the popup's root view
     * dismisses it, and returning false leaves that touch unconsumed. On dismissal all three
     * header arrows return to the pull drawable, whichever popup was open.
     */
    private ViewPopupWindow getPopWindowByView(final View view) {
        final ViewPopupWindow window = new ViewPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.popAlertAnimation);
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                window.dismiss();
                return false;
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                typeText.setCompoundDrawables(null, null, pullDrawable, null);
                dynamicText.setCompoundDrawables(null, null, pullDrawable, null);
                timeText.setCompoundDrawables(null, null, pullDrawable, null);
            }
        });
        return window;
    }

    /**
     * Treats a page with fewer than 20 rows as the last page of the day. For example, 12 rows sets
     * noMoreData and 20 rows clears it. A null page counts as 0, so it also ends the day.
     */
    private void updateFooterState(int count) {
        if(count < 20) {
            this.noMoreData = true;
            this.pullRefresh.setIsFooterLoad(true);
        } else {
            this.noMoreData = false;
            this.pullRefresh.setIsFooterLoad(false);
        }

    }

    /**
     * Rebuilds filterItems as an "all products" row with an empty uid, then one row per
     * productNames entry with the name as label and the uid as value, in HashMap key order.
     * Callers must notify filterAdapter themselves when the list is visible.
     */
    private void buildProductFilter() {
        this.filterItems.clear();
        Pair allPair = new Pair(this.getString(R.string.alert_type_allProducts), "");
        this.filterItems.add(allPair);
        Iterator iterator = this.productNames.keySet().iterator();

        while(iterator.hasNext()) {
            String uid = (String)iterator.next();
            Pair productPair = new Pair(this.productNames.get(uid), uid);
            this.filterItems.add(productPair);
        }

    }

    /**
     * Rebuilds filterItems for activities: the "all activities" row with value "-1" comes first,
     * then one row for each flag set in the status from buildCoveState, in the order checked
     * below. Row positions therefore depend on which flags are set.
     */
    private void buildActivityFilter() {
        this.filterItems.clear();
        Pair pair = new Pair(this.getString(R.string.alert_type_allActivities), Integer.toString(-1));
        Pair pair1 = new Pair(this.getString(R.string.alert_type_motion), Integer.toString(2));
        Pair pair2 = new Pair(this.getString(R.string.alert_type_human), Integer.toString(4));
        Pair pair3 = new Pair(this.getString(R.string.alert_type_babyCrying), Integer.toString(6));
        Pair pair4 = new Pair(this.getString(R.string.alert_type_gesture), Integer.toString(8));
        Pair pair5 = new Pair(this.getString(R.string.alert_type_trackMotion), Integer.toString(10));
        Pair pair6 = new Pair(this.getString(R.string.alert_type_sound), Integer.toString(12));
        Pair pair7 = new Pair(this.getString(R.string.alert_type_yiPhoto), Integer.toString(13));
        Pair pair8 = new Pair(this.getString(R.string.alert_type_yiShoot), Integer.toString(16));
        Pair pair11 = new Pair(this.getString(R.string.alert_pir), Integer.toString(22));
        Pair pair9 = new Pair(this.getString(R.string.hub_alert), Integer.toString(17));
        Pair pair10 = new Pair(this.getString(R.string.alert_type_face), Integer.toString(24));

        this.filterItems.add(pair);
        DeviceManager.CoveStatus coveStatus = DeviceManager.getInstance().buildCoveState();
        if(coveStatus.hasMotion) {
            this.filterItems.add(pair1);
        }

        if(coveStatus.hasGesture) {
            this.filterItems.add(pair4);
        }

        if(coveStatus.hasHuman) {
            this.filterItems.add(pair2);
        }

        if(coveStatus.hasFace) {
            this.filterItems.add(pair10);
        }

        if(coveStatus.hasSound) {
            this.filterItems.add(pair6);
        }

        if(coveStatus.hasBabyCrying) {
            this.filterItems.add(pair3);
        }

        if(coveStatus.hasTrackMotion) {
            this.filterItems.add(pair5);
        }

        if(coveStatus.hasYiPhoto) {
            this.filterItems.add(pair7);
        }

        if(coveStatus.hasYiShoot) {
            this.filterItems.add(pair8);
        }

    }

    /**
     * Resets the screen to today with no product or activity filter. Labels and indexes are reset
     * before resetFilters runs. It then shows the no-camera state when productNames is empty;
     * otherwise it re-enables the filters and starts a header refresh.
     */
    public void refresh() {
        // The day window is built by appending a time-of-day suffix to today's date string: 235959
        // for the end and 000000 for the start.
        this.endTime = TimeUtil.parseMillis(TimeUtil.getTodayString() + "235959");
        this.startTime = TimeUtil.parseMillis(TimeUtil.getTodayString() + "000000");
        // Today becomes both the selected date and the latest date that can be picked on the
        // calendar.
        this.calendarView.setSelectedDate(TimeUtils.toCalendarDay(this.endTime));
        this.calendarView.setMaximumDate(TimeUtils.toCalendarDay(this.endTime));
        this.productUid = "";
        this.productIndex = 0;
        this.typeText.setText(R.string.alert_type_allProducts);
        this.activityIndex = 0;
        this.dynamicText.setText(R.string.alert_type_allActivities);
        this.devices = DeviceManager.getInstance().getDeviceListCopy();
        this.resetFilters();
        // With no products there is nothing to load, so both lists are cleared and pull-to-refresh
        // and all three filters are disabled.
        if(this.productNames.size() == 0) {
            this.items.clear();
            this.loadedItems.clear();
            this.emptyView.setVisibility(View.GONE);
            this.noCameraText.setVisibility(View.VISIBLE);
            this.pullRefresh.setIsHeaderLoad(false);
            this.pullRefresh.setIsFooterLoad(false);
            this.typeText.setEnabled(false);
            this.dynamicText.setEnabled(false);
            this.timeText.setEnabled(false);
            this.recyclerView.invalidate();
            this.recyclerView.requestLayout();
            this.updateViewState();
        } else {
            this.pageNum = 0;
            this.noCameraText.setVisibility(View.GONE);
            this.pullRefresh.setIsHeaderLoad(true);
            this.pullRefresh.setIsFooterLoad(true);
            this.typeText.setEnabled(true);
            this.dynamicText.setEnabled(true);
            this.timeText.setEnabled(true);
            // A fresh scroll listener is installed so paging works again after
            // setEditing(true) removed it.
            this.recyclerView.setOnScrollListener(new ScrollLoadListener());
            this.pullRefresh.startHeaderRefresh();
            // productMode is forced to true and the product rows rebuilt, so a later tap on the
            // product header finds matching rows and skips the rebuild.
            this.productMode = true;
            this.buildProductFilter();
        }

    }

    /**
     * Binds the header, list and popup views and wires their listeners. onCreateView calls it for
     * each created view, and the rest of the class reads these fields without null checks.
     */
    protected void initViews(View rootView) {
        this.pushDrawable = this.getResources().getDrawable(R.drawable.alert_push_next);
        this.pullDrawable = this.getResources().getDrawable(R.drawable.alert_pull_next);
        // Bounds are set by hand because setCompoundDrawables draws a drawable with its existing
        // bounds rather than its intrinsic size.
        this.pushDrawable.setBounds(0, 0, this.pushDrawable.getIntrinsicWidth(), this.pushDrawable.getIntrinsicHeight());
        this.pullDrawable.setBounds(0, 0, this.pushDrawable.getIntrinsicWidth(), this.pushDrawable.getIntrinsicHeight());
        this.emptyView = LayoutInflater.from(this.getActivity()).inflate(R.layout.alert_no_message, null);
        // The height is the screen height minus 220dp. For example, on a 1920 px tall screen where
        // 220dp converts to 660 px, the height is 1260 px.
        int emptyHeight = DisplayUtil.screenHeight - DisplayUtil.dpToPx(220.0F);
        this.emptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emptyHeight));
        // The empty view is wrapped in a container with RecyclerView layout params so it can be
        // shown as a row of the list.
        this.emptyContainer = new LinearLayout(this.getActivity());
        this.emptyContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.emptyContainer.addView(this.emptyView);
        this.noMessageText = (TextView) this.emptyView.findViewById(R.id.alertNoMessageText);
        this.understandText = (TextView) this.emptyView.findViewById(R.id.understandFeatureText);
        this.understandText.setOnClickListener(this);
        this.typeText = (TextView) rootView.findViewById(com.yitechnology.kamihome.R.id.cameraTypeText);
        this.dynamicText = (TextView) rootView.findViewById(com.yitechnology.kamihome.R.id.cameraDynamic);
        this.timeText = (TextView) rootView.findViewById(com.yitechnology.kamihome.R.id.cameraCurrentTime);
        this.noCameraText = (TextView) rootView.findViewById(com.yitechnology.kamihome.R.id.alertNoCamera);
        this.horizontalLine = rootView.findViewById(com.yitechnology.kamihome.R.id.horizontalLineView);
        this.noNetworkView = rootView.findViewById(R.id.noNetworkRelative);
        this.recyclerView = (RecyclerView) rootView.findViewById(com.yitechnology.kamihome.R.id.cameraAlertList);
        this.pullRefresh = (AlertPullToRefresh) rootView.findViewById(com.yitechnology.kamihome.R.id.alertPullToRefresh);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.mActivity);
        this.recyclerView.setLayoutManager(layoutManager);
        // A zero change duration stops item change animations, so rows updated in place redraw at
        // once.
        this.recyclerView.getItemAnimator().setChangeDuration(0L);
        this.pullRefresh.setOnHeaderRefreshListener(new HeaderRefreshListener());
        this.pullRefresh.setOnFooterRefreshListener(new FooterRefreshListener());
        this.pullRefresh.setonHeaderUpdateTextListener(new HeaderTextListener());
        final View typePopupView = LayoutInflater.from(this.getActivity()).inflate(R.layout.alert_message_popupwindow, null);
        View calendarPopupView = LayoutInflater.from(this.getActivity()).inflate(R.layout.cl_imageindex_calendar_popupwindow, null);
        LinearLayout typeContent = (LinearLayout) typePopupView.findViewById(R.id.content_ll);
        RelativeLayout.LayoutParams typeContentParams = (RelativeLayout.LayoutParams) typeContent.getLayoutParams();
        // Both popup contents get a bottom margin equal to the navigation bar height, which keeps
        // their lower edge above that bar.
        typeContentParams.setMargins(0, 0, 0, DisplayUtil.navigationBarHeight);
        typeContent.setLayoutParams(typeContentParams);
        final View calendarContent = calendarPopupView.findViewById(R.id.content_ll);
        RelativeLayout.LayoutParams calendarContentParams = (RelativeLayout.LayoutParams) calendarContent.getLayoutParams();
        calendarContentParams.setMargins(0, 0, 0, DisplayUtil.navigationBarHeight);
        calendarContent.setLayoutParams(calendarContentParams);
        this.calendarView = (MaterialCalendarView) calendarPopupView.findViewById(R.id.calendarView);
        this.typeList = (ListView) typePopupView.findViewById(R.id.cameraTypeList);
        this.typePopup = this.getPopWindowByView(typePopupView);
        this.calendarPopup = this.getPopWindowByView(calendarPopupView);
        this.filterAdapter = new BaseMessageFragment.FilterAdapter(this.getActivity());
        this.typeList.setAdapter(this.filterAdapter);
        this.calendarView.setShowOtherDates(true);
        this.noNetworkView.setVisibility(View.GONE);
        // Until a day is picked or loaded, the date header shows today's date.
        this.timeText.setText(TimeUtils.formatDate(System.currentTimeMillis()));
        this.typeText.setOnClickListener(this);
        this.dynamicText.setOnClickListener(this);
        this.timeText.setOnClickListener(this);
        this.typeList.setOnItemClickListener(this);
        this.calendarView.setOnDateChangedListener(new CalendarDateChangedListener());
        rootView.findViewById(R.id.noNetworkDeleteImage).setOnClickListener(this);
    }

    /**
     * Picks a filter row by position as if it had been tapped, using whichever set filterItems
     * holds now. onItemClick reads only the list and the position, so a null child for an
     * off-screen row is never used.
     */
    public void clickFilterItem(int position) {
        ListView list = this.typeList;
        this.onItemClick(list, list.getChildAt(position), position, this.filterAdapter.getItemId(position));
    }

    public void refreshData(boolean refreshing) {
        this.setRefreshing(refreshing);
        this.updateViewState();
    }

    /**
     * Applies a loaded page: page 0 replaces both lists, and later pages are appended through
     * appendItems. It then sets the date header and calendar selection to endTime, which a footer
     * day switch may have moved, and updates paging and the empty state. Both refresh listeners
     * read calendarView.getSelectedDate, so this sync lets repeated footer pulls keep stepping one
     * day at a time.
     */
    protected void onSuccessUpdateView(List<T> items) {
        AntsLog.d(TAG, "onSuccessUpdateView pageNum:" + this.pageNum);
        int count = items == null ? 0 : items.size();
        if (this.pageNum == 0) {
            this.items.clear();
            this.loadedItems.clear();
        }
        this.appendItems(items);
        if(this.scrollToTop) {
            this.scrollToTop = false;
            this.recyclerView.scrollToPosition(0);
        }

        this.timeText.setText(TimeUtils.formatDate(this.endTime));
        this.calendarView.setSelectedDate(TimeUtils.toCalendarDay(this.endTime));
        this.updateFooterState(count);
        this.updateEmptyState();
    }

    public void setActionListener(MessageActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Edit mode removes the long-press listener and the paging scroll listener and disables pull
     * refresh and the filters, so the list stays still while items are selected. Leaving edit mode
     * stops any refresh indicator and reattaches both listeners. On entry,
     * onEmptyStateChanged(false) is sent only while nothing is loaded.
     */
    public void setEditing(boolean editing) {
        if (editing) {
            BaseDeviceAdapter adapter = this.deviceAdapter;
            if (adapter != null) {
                adapter.setOnItemPressListener(null);
            }
            this.recyclerView.setOnScrollListener(null);
            if (this.loadedItems.isEmpty() && this.actionListener != null) {
                this.actionListener.onEmptyStateChanged(false);
            }
        } else {
            this.setRefreshing(false);
            this.recyclerView.setOnScrollListener(new ScrollLoadListener());
            BaseDeviceAdapter adapter = this.deviceAdapter;
            if (adapter != null) {
                adapter.setOnItemPressListener(this);
            }
        }
        this.pullRefresh.setIsHeaderLoad(!editing);
        this.pullRefresh.setIsFooterLoad(!editing);
        this.typeText.setEnabled(!editing);
        this.dynamicText.setEnabled(!editing);
        this.timeText.setEnabled(!editing);
        this.updateViewState();
    }

    protected abstract void setRefreshing(boolean refreshing);

    protected abstract void appendItems(List<T> newItems);

    /**
     * Shows the empty view only when items is empty, after showEmptyView has filled it. It then
     * calls onListUpdated and forces a relayout, so the host and the list refresh after every
     * page.
     */
    protected void updateEmptyState() {
        if(this.items.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.showEmptyView();
            this.emptyView.setVisibility(View.VISIBLE);
        }

        if(this.actionListener != null) {
            this.actionListener.onListUpdated();
        }
        this.recyclerView.invalidate();
        this.recyclerView.requestLayout();
    }

    protected abstract void showEmptyView();

    @Override
    public void onItemPress(View view, int position) {
        if(position > 0) {
            if(this.actionListener != null) {
                this.actionListener.onItemSelecting();
            }
            this.toggleItemSelection(this.items.get(position - 1));
        }
    }

    /**
     * The product and activity headers share typePopup and differ only in which filter set they
     * load, while the date header uses calendarPopup. Each branch first closes the other popup, so
     * only one is open at a time.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case com.yitechnology.kamihome.R.id.cameraTypeText: {
                if(this.actionListener != null) {
                    this.actionListener.onPopupOpening();
                }

                // Rebuilding only on a mode change keeps the current rows and highlight when the
                // same header is tapped twice.
                if(!this.productMode) {
                    this.productMode = true;
                    this.buildProductFilter();
                    this.filterAdapter.notifyDataSetChanged();
                }

                if(this.calendarPopup.isShowing()) {
                    this.calendarPopup.dismiss();
                }

                // A false showPopup uses up this tap: nothing opens and the flag goes back to
                // true.
                if(this.showPopup) {
                    this.typeText.setCompoundDrawables(null, null, this.pushDrawable, null);
                    this.typePopup.showAsDropDown(this.horizontalLine);
                } else {
                    this.showPopup = true;
                }

                return;
            }
            case com.yitechnology.kamihome.R.id.cameraDynamic: {
                if(this.actionListener != null) {
                    this.actionListener.onPopupOpening();
                }

                if(this.productMode) {
                    this.productMode = false;
                    this.buildActivityFilter();
                    this.filterAdapter.notifyDataSetChanged();
                }

                if(this.calendarPopup.isShowing()) {
                    this.calendarPopup.dismiss();
                }

                if(this.showPopup) {
                    this.dynamicText.setCompoundDrawables(null, null, this.pushDrawable, null);
                    this.typePopup.showAsDropDown(this.horizontalLine);
                } else {
                    this.showPopup = true;
                }

                return;
            }
            case com.yitechnology.kamihome.R.id.cameraCurrentTime: {
                if(this.actionListener != null) {
                    this.actionListener.onPopupOpening();
                }

                // Calendar marks are refreshed from getCalendarDates each time the date header is
                // tapped, before the popup shows.
                this.setupCalendarDays();
                if(this.typePopup.isShowing()) {
                    this.typePopup.dismiss();
                }

                if(this.showPopup) {
                    this.timeText.setCompoundDrawables(null, null, this.pushDrawable, null);
                    this.calendarPopup.showAsDropDown(this.horizontalLine);
                } else {
                    this.showPopup = true;
                }

                StatisticHelper.trackClickEvent(this.getActivity(), StatisticHelper.ClickEvent.ALERT_CLICK_CALENDAR);
                return;
            }
            case R.id.noNetworkDeleteImage: {
                this.noNetworkView.setVisibility(View.GONE);
                return;
            }
            case R.id.understandFeatureText: {
                this.onUnderstandFeatureClick();
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Saved devices replace the constructor's snapshot only when that snapshot is empty.
     * activityTypes then gets -1, the "all activities" value, as its starting filter.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null && savedInstanceState.containsKey("devices") && this.devices.size() == 0) {
            ArrayList savedDevices = (ArrayList) savedInstanceState.getSerializable("devices");
            this.devices = savedDevices;
        }

        this.activityTypes.add(Integer.valueOf(-1));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message, null);
        this.initViews(rootView);
        return rootView;
    }

    protected void onUnderstandFeatureClick() {
    }

    /**
     * Handles taps from typeList only. It applies the tapped row to the filter of the current
     * mode, then reloads from page 0 with scrollToTop set.
     */
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        ListView listView = (ListView)adapterView;
        if(listView == this.typeList) {
            this.scrollToTop = true;
            this.typePopup.dismiss();
            String label = this.filterItems.get(position).first;
            String value = this.filterItems.get(position).second;
            if(this.productMode) {
                this.productIndex = position;
                // Picking the "all products" row sets productUid to the empty string.
                this.productUid = value;
                this.typeText.setText(label);
                this.typeText.setCompoundDrawables(null, null, this.pullDrawable, null);
            } else {
                this.activityIndex = position;
                this.activityTypes.clear();
                // An activity row maps to its own code plus companion codes. For example, "2"
                // gives [2, 1], "24" gives [24, 23], "17" gives [17, 17, 18, 19, 20], and "-1"
                // stays [-1]. Integer.valueOf throws NumberFormatException if a value is not a
                // decimal string.
                this.activityTypes.add(Integer.valueOf(value));
                if(Integer.valueOf(value).intValue() == 2) {
                    this.activityTypes.add(Integer.valueOf(1));
                } else if(Integer.valueOf(value).intValue() == 4) {
                    this.activityTypes.add(Integer.valueOf(3));
                } else if(Integer.valueOf(value).intValue() == 6) {
                    this.activityTypes.add(Integer.valueOf(5));
                } else if(Integer.valueOf(value).intValue() == 8) {
                    this.activityTypes.add(Integer.valueOf(7));
                } else if(Integer.valueOf(value).intValue() == 10) {
                    this.activityTypes.add(Integer.valueOf(9));
                } else if(Integer.valueOf(value).intValue() == 12) {
                    this.activityTypes.add(Integer.valueOf(11));
                } else if(Integer.valueOf(value).intValue() == 13) {
                    this.activityTypes.add(Integer.valueOf(14));
                } else if(Integer.valueOf(value).intValue() == 16) {
                    this.activityTypes.add(Integer.valueOf(15));
                } else if(Integer.valueOf(value).intValue() == 22) {
                    this.activityTypes.add(Integer.valueOf(22));
                } else if(Integer.valueOf(value).intValue() == 17) {
                    this.activityTypes.add(Integer.valueOf(17));
                    this.activityTypes.add(Integer.valueOf(18));
                    this.activityTypes.add(Integer.valueOf(19));
                    this.activityTypes.add(Integer.valueOf(20));
                } else if(Integer.valueOf(value).intValue() == 24) {
                    this.activityTypes.add(Integer.valueOf(23));
                }

                this.dynamicText.setText(label);
                this.dynamicText.setCompoundDrawables(null, null, this.pullDrawable, null);
            }

            this.pageNum = 0;
            this.loadData(true);
        }

    }

    /**
     * onEmptyStateChanged(false) fires only while loadedItems is still empty, before toggleSelected runs.
     */
    protected void toggleItemSelection(T item) {
        if(this.loadedItems.isEmpty() && this.actionListener != null) {
            this.actionListener.onEmptyStateChanged(false);
        }

        this.toggleSelected(item);
        if(this.actionListener != null) {
            // The counts are read after toggleSelected, so they include this item.
            this.actionListener.onCountChanged(this.selectedMessages.size(), this.loadedItems.size());
        }

    }

    protected abstract void onItemClicked(T item, int position);

    protected abstract void onDataReset();

    protected abstract void updateViewState();

    protected abstract void selectAll(boolean isSelectAll);

    /**
     * Returns a new list of the productNames keys in map order; changing that list does not change
     * productNames.
     */
    protected List<String> getProductUids() {
        ArrayList uids = new ArrayList();
        Iterator iterator = this.productNames.keySet().iterator();

        while(iterator.hasNext()) {
            String uid = (String)iterator.next();
            uids.add(uid);
        }

        return uids;
    }

    protected abstract void toggleSelected(T item);

    /**
     * A uid missing from productNames is shown as the system_number string followed by the uid
     * formatted by AntsUtil.formatUid.
     */
    protected String getProductName(String uid) {
        return this.productNames.containsKey(uid)?this.productNames.get(uid):this.getString(R.string.system_number) + AntsUtil.formatUid(uid, false);
    }

    /**
     * Uses the same offset as onItemPress: position n opens items[n-1] and passes n-1 as its
     * index, and position 0 is ignored.
     */
    public void onItemClick(View view, int position) {
        if(position > 0) {
            this.onItemClicked(this.items.get(position - 1), position - 1);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Callbacks to the host for edit-mode and list changes. onCountChanged gets the selected count
     * first and the loaded count second, as toggleItemSelection passes them.
     */
    public interface MessageActionListener {

        void onEmptyStateChanged(boolean empty);
        void onCountChanged(int total, int loaded);
        void onPopupOpening();
        void onListUpdated();
        void onDataCleared();
        void onItemSelecting();
    }

    /**
     * View holder stored in each row's tag, so getView finds the text view without searching the
     * row again.
     */
    private final class ItemHolder {
        public TextView nameText;

        private ItemHolder() {
        }
    }

    /**
     * Shows filterItems in the popup list, reading the fragment's fields directly. It displays
     * whichever set productMode selects once notifyDataSetChanged is called.
     */
    private final class FilterAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedIndex = 0;

        public FilterAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return filterItems.size();
        }

        public Object getItem(int position) {
            return filterItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int index, View view, ViewGroup parent) {
            String value = filterItems.get(index).first;
            ItemHolder holder;
            if (view == null) {
                holder = new ItemHolder();
                view = inflater.inflate(R.layout.alert_dynamic_item, null);
                holder.nameText = (TextView) view.findViewById(R.id.itemNickname);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            // The highlight index is read again for each row, so a mode switch or a new choice
            // appears on the next redraw.
            if(productMode) {
                this.selectedIndex = productIndex;
            } else {
                this.selectedIndex = activityIndex;
            }

            holder.nameText.setText(value);
            if(this.selectedIndex == index) {
                holder.nameText.setTextColor(getResources().getColor(R.color.alert_filter_selected_bg));
            } else {
                holder.nameText.setTextColor(getResources().getColor(R.color.black80));
            }

            return view;
        }
    }

    /**
     * When a date is picked, it sets the day window to that date, resets paging, closes the popup
     * and reloads. It then reports how many days back the date is and restores the date header's
     * arrow.
     */
    private final class CalendarDateChangedListener implements OnDateChangedListener {
        public void onDateChanged(MaterialCalendarView widget, CalendarDay date) {
            if(date != null) {
                timeText.setText(date.toDisplayString(RegionFlags.euEnabled));
                endTime = TimeUtil.parseMillis(date.toDateString() + "235959");
                startTime = TimeUtil.parseMillis(date.toDateString() + "000000");
                long endMilSeconds = TimeUtil.parseMillis(TimeUtil.getTodayString() + "235959");
                pageNum = 0;
                scrollToTop = true;
                calendarPopup.dismiss();
                loadData(true);
                // Counts whole days between today's end and the picked day's end, truncated. For
                // example, 3 days back gives 3, and 10 days back is capped, since any value above
                // 7 is reported as 8.
                int days = (int)((endMilSeconds - endTime) / 86400000L);
                if(days > 7) {
                    days = 8;
                }

                StatisticHelper.trackAlertCalendarDays(getActivity(), days);
                timeText.setCompoundDrawables(null, null, pullDrawable, null);
            }

        }
    }

    /**
     * Chooses the pull hint by whether the loaded day starts at today's midnight: today gets
     * refreshDown02, and any other day gets refreshDown01.
     */
    private final class HeaderTextListener implements AlertPullToRefresh.OnHeaderUpdateTextListener {
        @Override
        public void onHeaderUpdateText() {
            if(startTime == TimeUtil.parseMillis(TimeUtil.getTodayString() + "000000")) {
                pullRefresh.setmHeaderTextId(R.string.alert_hint_refreshDown02);
            } else {
                pullRefresh.setmHeaderTextId(R.string.alert_hint_refreshDown01);
            }

        }
    }

    /**
     * After a 100 ms delay, loads the next page of the current day. If the last page was short, it
     * first moves the window to getAdjacentDay(false, ...) of the calendar selection and reloads
     * from page 0.
     */
    private final class FooterRefreshListener implements AlertPullToRefresh.OnFooterRefreshListener {
        @Override
        public void onFooterRefresh(AlertPullToRefresh refreshView) {
            pullRefresh.postDelayed(new Runnable() {
                public void run() {
                    // Past the last page: move on to the previous day
                    if(noMoreData) {
                        pageNum = 0;
                        scrollToTop = true;
                        // Both bounds come from the calendar selection rather than from endTime.
                        // They move one day per successful load, because onSuccessUpdateView sets
                        // the selection to endTime.
                        endTime = TimeUtil.parseMillis(TimeUtil.getAdjacentDay(false, calendarView.getSelectedDate()) + "235959");
                        startTime = TimeUtil.parseMillis(TimeUtil.getAdjacentDay(false, calendarView.getSelectedDate()) + "000000");
                    }

                    loadData(true);
                }
            }, 100L);
        }
    }

    /**
     * After 100 ms, moves the window to getAdjacentDay(true, ...) of the calendar selection,
     * resets the page and filters, and leaves the reload to reloadAfterRefresh. Unlike the footer
     * listener, it does not set scrollToTop.
     */
    private final class HeaderRefreshListener implements AlertPullToRefresh.OnHeaderRefreshListener {
        @Override
        public void onHeaderRefresh(AlertPullToRefresh refreshView) {
            pullRefresh.postDelayed(new Runnable() {
                public void run() {
                    pageNum = 0;
                    endTime = TimeUtil.parseMillis(TimeUtil.getAdjacentDay(true, calendarView.getSelectedDate()) + "235959");
                    startTime = TimeUtil.parseMillis(TimeUtil.getAdjacentDay(true, calendarView.getSelectedDate()) + "000000");
                    resetFilters();
                    reloadAfterRefresh();
                }
            }, 100L);
        }
    }

    /**
     * Loads more when the list cannot scroll further down, has more than one child and the day
     * still has pages. A single child, such as the lone empty container, never triggers paging.
     */
    private final class ScrollLoadListener extends RecyclerView.OnScrollListener {
        public void onScrolled(RecyclerView view, int dx, int dy) {
            boolean canScrollDown = view.canScrollVertically(1);
            if(view.getChildCount() > 1) {
                if(!noMoreData && !canScrollDown) {
                    loadData(true);
                }
            }
        }
    }
}
