/*
 * Shows the user's cloud-service subscriptions and camera devices on one screen, switching a
 * single RecyclerView between a service list and a device list through a radio group. When
 * needRefresh is set, onResume calls reloadData, which starts a service query and a device query
 * that share one pending counter. Whichever of the two finishes last hides the loading indicator
 * and calls updateViews, which shows or hides the empty-state, trial and layout-switch views.
 * Clicks lead to purchase pages, a service-management route opened with request code 4007, or a
 * device-management route. Leaving for these pages sets needRefresh, and onActivityResult sets it
 * on a successful 4007 return, so the next onResume reloads.
 */
package com.syvolin.cloud.newCloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.bean.ServiceOrder;
import com.syvolin.base.bean.UserProfile;
import com.syvolin.base.component.HttpEngine;
import com.syvolin.base.glide.ImageLoader;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.base.log.AppLogger;
import com.syvolin.base.prefs.DisplayUtils;
import com.syvolin.base.prefs.TimeUtils;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootFragment;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.GridSpacingItemDecoration;
import com.syvolin.cloud.R;
import com.syvolin.cloud.analytics.CloudConfig;
import com.syvolin.cloud.newCloud.CloudFacade;
import com.syvolin.cloud.newCloud.adapter.CloudDeviceListAdapter;
import com.syvolin.cloud.newCloud.adapter.CloudServiceAdapter;
import com.syvolin.cloud.newCloud.bean.CloudDeviceInfo;
import com.syvolin.cloud.newCloud.bean.ServiceInfo;
import com.syvolin.cloud.newCloud.devicecloud.DeviceCloudRepository;
import com.syvolin.cloud.newCloud.image.CloudRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Both adapters report item taps back through ConnectionListener.onItemClick, which uses the
 * checked radio button to decide which list a position belongs to; plain view clicks are
 * dispatched by id in onClick.
 */
public class CloudManageFragment extends SimpleBarRootFragment implements View.OnClickListener, BaseRecyclerAdapter.ConnectionListener {

    private ImageView userIcon;
    private TextView userNameText;
    private ImageView crownIcon;
    private TextView serviceStateText;
    private TextView cloudServiceTipsText;
    private View cloudServiceStateLayout;

    private TextView tipText;

    private ImageView layoutSwitchIcon;
    private ScrollView scrollView;
    private RadioGroup titleRadioGroup;
    private RecyclerView recyclerView;

    /**
     * These two list objects are handed to the adapters in initViews and are only ever refilled in
     * place with clear and addAll, never reassigned.
     */
    private List<ServiceInfo> serviceList = new ArrayList<>();
    private List<DeviceStatus> deviceList = new ArrayList<>();

    private CloudServiceAdapter serviceAdapter;
    private CloudDeviceListAdapter deviceAdapter;
    private GridSpacingItemDecoration itemDecoration;

    private int viewMode = 1; // 1: linear; 2: grid
    /**
     * Starts true so the first onResume loads data; later it is set before opening pages whose
     * outcome can change the subscriptions, and cleared again by onResume when it reloads.
     */
    private boolean needRefresh = true;

    /**
     * Holds the counter of the current reload batch; reloadData replaces it, so callbacks from an
     * older batch can tell they are stale.
     */
    private AtomicInteger pendingRequests;

    /**
     * Counts every checked change of the radio group, including the programmatic one made in
     * initViews.
     */
    private int radioChangeCount;

    /**
     * One-shot flag: when set, the next updateViews opens the management page for the first
     * service and clears the flag.
     */
    private boolean jumpToNewPending;

    @Inject
    HttpEngine httpEngine;

    @Inject
    BuilderProvider tracker;

    /**
     * The device list received here is not stored; this call only counts toward the shared batch,
     * and deviceList itself is refilled from DeviceCloudRepository in onResume and
     * onHiddenChanged.
     */
    private void loadDeviceList() {
        // Captures this batch's counter so a later reloadData, which replaces the field, does not
        // change what these callbacks decrement.
        final AtomicInteger pending = pendingRequests;
        CloudRepository.getInstance().queryDeviceList().observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new ResultObserver<List<CloudDeviceInfo>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The UI is refreshed only by the last callback of the current batch. For example,
                // with batch A at 2, a reload starts batch B; when A's calls finish, A reaches 0
                // but A is no longer pendingRequests, so only B's final callback runs updateViews.
                if(pending.decrementAndGet() <= 0 && pending == pendingRequests) {
                    dismissLoading();
                    updateViews();
                }

            }

            @Override
            public void onNext(List<CloudDeviceInfo> data) {
                if(pending.decrementAndGet() <= 0 && pending == pendingRequests) {
                    dismissLoading();
                    updateViews();
                }
            }
        });
    }

    /**
     * Binds views and listeners, creates both adapters and selects the service tab; the adapters
     * must exist before the radio group is checked, because that check runs the listener that
     * installs serviceAdapter.
     */
    private void initViews() {
        userIcon = findView(R.id.ivUserIcon);
        userNameText = findView(R.id.tv_name);
        crownIcon = findView(R.id.iv_crown);
        serviceStateText = findView(R.id.tv_service_state);
        cloudServiceTipsText = findView(R.id.tv_cloud_service_tips);

        TextView uploadHoursText = findView(R.id.tv_upload_hours);
        TextView alertMsgTimesText = findView(R.id.tv_alert_msg_times);
        TextView serviceRatioText = findView(R.id.tv_service_ratio);
        cloudServiceStateLayout = findView(R.id.rl_cloud_service_state);

        findView(R.id.rl_ratio).setOnClickListener(this);
        findView(R.id.rl_upload).setOnClickListener(this);
        findView(R.id.rl_event).setOnClickListener(this);

        findView(R.id.ll_new_user).setOnClickListener(this);

        tipText = findView(R.id.tv_tip);

        TextView subscribeText = findView(R.id.tv_subscribe);
        subscribeText.setOnClickListener(this);
        TextView buyDeviceText = findView(R.id.tv_buy_device);
        // Underlines the buy-device link and smooths its text edges.
        buyDeviceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        buyDeviceText.getPaint().setAntiAlias(true);
        buyDeviceText.setOnClickListener(this);

        layoutSwitchIcon = findView(R.id.iv_switch);
        layoutSwitchIcon.setOnClickListener(this);

        scrollView = findView(R.id.scrollView);

        titleRadioGroup = findView(R.id.rg_title);
        titleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Service tab: a vertical linear list with no padding; the device tab instead
                // rebuilds its layout through applyLayoutMode using the current viewMode.
                if (checkedId == R.id.rb_service) {
                    // change adapter
                    CloudManageFragment.this.tracker.newBuilder(CloudManageFragment.this.getContext()).setEventName("CloudManage__ServiceList_Click").setHeader("result", "success").report();

                    // The list does not scroll vertically by itself, and nested scrolling is
                    // disabled below.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });
                    recyclerView.setPadding(0, 0, 0, 0);
                    recyclerView.setAdapter(serviceAdapter);
                } else if (checkedId == R.id.rb_device) {
                    CloudManageFragment.this.tracker.newBuilder(CloudManageFragment.this.getContext()).setEventName("CloudManage__DeviceList_Click").setHeader("result", "success").report();

                    applyLayoutMode();
                    scrollView.scrollTo(0, 0);
                }

                // The first two checked changes do not trigger updateViews; only changes from the
                // third onward do.
                radioChangeCount++;
                // refresh only after the first selections
                if (radioChangeCount > 2) {
                    updateViews();
                }
            }
        });

        recyclerView = findView(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(serviceAdapter);

        // Both adapters receive the fragment's own lists, so refilling those lists followed by
        // notifyDataSetChanged updates what they show.
        serviceAdapter = new CloudServiceAdapter(getContext(), serviceList);
        deviceAdapter = new CloudDeviceListAdapter(R.layout.cl_item_cloud_management_device_list_linear, getContext(), deviceList);
        // Three columns with 10 dp spacing, matching the three-span grid used in applyLayoutMode.
        itemDecoration = new GridSpacingItemDecoration(3, DisplayUtils.dpToPxInt(10, getContext()), false);

        // Fires the checked-change listener, which sets the linear layout manager and
        // serviceAdapter on recyclerView.
        titleRadioGroup.check(R.id.rb_service);

        serviceAdapter.setItemClickListener(this);
        deviceAdapter.setItemClickListener(this);

        // A long press on a service item offers to delete it; showDeleteServiceDialog decides
        // whether the dialog appears at all.
        serviceAdapter.setItemLongClickListener(((view, position) -> {
            showDeleteServiceDialog(view, position);
        }));
    }

    /**
     * Applies the loaded lists to the screen: it may first open a pending service page, then hides
     * every empty-state view and shows only those that apply to the selected tab and platform.
     */
    private void updateViews() {
        if(jumpToNewPending) {
            AppLogger.error("payment jump to new");
            jumpToNewPending = false;
            if(!serviceList.isEmpty()) {
                if (CloudFacade.moduleConfig.getPlatform().equals(CloudConfig.PARAMS.getDefaultPlatform()) && httpEngine.serverInfo.getServerLocation() == ServerInfo.ServerLocation.CHINA) {
                    // Request code 4007 is the one onActivityResult checks to set needRefresh; the
                    // China route is used only on the default platform with a China server
                    // location.
                    ARouter.getInstance().build("/china/manage").withSerializable("chooseOrder", serviceList.get(0)).navigation(getActivity(), 4007);
                } else {
                    ARouter.getInstance().build("/cloud/manage").withSerializable("chooseOrder", serviceList.get(0)).navigation(getActivity(), 4007);
                }
            }
        }
        // All empty and trial views are reset to hidden first, so the branches below only need to
        // turn on the ones that apply.
        findView(R.id.iot_tv_empty_service).setVisibility(View.GONE);
        findView(R.id.rl_empty_service).setVisibility(View.GONE);
        findView(R.id.rl_empty_device).setVisibility(View.GONE);
        findView(R.id.ll_new_user).setVisibility(View.GONE);

        if (titleRadioGroup.getCheckedRadioButtonId() == R.id.rb_service) {
            serviceAdapter.notifyDataSetChanged();
            findView(R.id.rl_switch).setVisibility(View.GONE);
            // On the other platform an empty service list shows a clickable empty text, which
            // onClick treats as a subscribe action.
            if (CloudFacade.moduleConfig.getPlatform().equals(CloudConfig.PARAMS.getOtherPlatform())) {
                if (serviceList.isEmpty()) {
                    findView(R.id.iot_tv_empty_service).setVisibility(View.VISIBLE);
                    findView(R.id.iot_tv_empty_service).setOnClickListener(this);
                }
            } else {
                // In the trial flow the new-user banner is always shown; with services present the
                // list sits 30 dp below the banner and the new-user tip is hidden, otherwise the
                // list goes under the switch row and the tip is shown.
                if (CloudRepository.getInstance().shouldUseTrialFlow()) {
                    findView(R.id.ll_new_user).setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();

                    if (!serviceList.isEmpty()) {
                        lp.topMargin = DisplayUtils.dpToPxInt(30, getContext());
                        lp.addRule(RelativeLayout.BELOW, R.id.ll_new_user);
                        findView(R.id.tvNewTip).setVisibility(View.GONE);
                    } else {
                        lp.topMargin = 0;
                        lp.addRule(RelativeLayout.BELOW, R.id.rl_switch);
                        findView(R.id.tvNewTip).setVisibility(View.VISIBLE);
                    }
                } else {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                    lp.topMargin = 0;
                    lp.addRule(RelativeLayout.BELOW, R.id.rl_switch);

                    // Outside the trial flow the list is anchored under the switch row, and the
                    // empty-service view appears only when there are no services.
                    findView(R.id.rl_empty_service).setVisibility(serviceList.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }

        } else if (titleRadioGroup.getCheckedRadioButtonId() == R.id.rb_device) {
            // The layout-switch row appears only when there are devices, and the empty-device view
            // only when there are none.
            deviceAdapter.notifyDataSetChanged();

            findView(R.id.rl_empty_device).setVisibility(deviceList.isEmpty() ? View.VISIBLE : View.GONE);
            findView(R.id.rl_switch).setVisibility(deviceList.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Offers deletion only for a service that is not in service; confirming with the right-hand
     * button sends the business order code to the repository and reloads both lists on success.
     */
    private void showDeleteServiceDialog(View view, int position) {
        try {
            final ServiceInfo serviceInfo = serviceList.get(position);

            if (!serviceInfo.isInService()) {

                getHelper().showTitledDialogWithOptions(R.string.cloud_serviceDelete_confirm,
                        R.string.cloud_serviceDelete_remain,
                        R.string.system_cancel,
                        R.string.system_delete2, true, new DialogButtonListener() {
                            @Override
                            public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                                showLoading();
                                // On success the whole screen is reloaded through reloadData; on
                                // failure only a network-error toast is shown and the list is left
                                // as it was.
                                CloudRepository.getInstance().queryBusinessOrder(serviceInfo.getBusinessOrderCode()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new ResultObserver<String>() {
                                    @Override
                                    public void onNext(String data) {
                                        dismissLoading();
                                        reloadData();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        dismissLoading();
                                        getHelper().showShortToastRes(R.string.network_failed_request);
                                    }
                                });
                            }

                            @Override
                            public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {

                            }
                        });
            }
        } catch (Exception e) {
            // Any exception while reading the position or building the dialog, such as an
            // out-of-range position, is logged and the long press does nothing.
            AppLogger.error("on service long click error " + e.toString());
        }
    }

    /**
     * Fetches all services, refills serviceList and the header status, then counts down the shared
     * batch; the loading indicator shown here is dismissed by whichever request of the batch
     * finishes last.
     */
    private void loadServiceList() {
        final AtomicInteger pending = pendingRequests;
        showLoading();
        CloudRepository.getInstance().queryAllServiceList().observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new ResultObserver<List<ServiceInfo>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                getHelper().showShortToastRes(R.string.network_getDataFailed);
                // On error the header is still refreshed, using whatever serviceList held before
                // the request.
                updateServiceStatus();

                if(pending.decrementAndGet() <= 0 && pending == pendingRequests) {
                    dismissLoading();
                    updateViews();
                }

            }

            @Override
            public void onNext(List<ServiceInfo> data) {
                // Replaced in place so the adapter's list reference stays valid.
                serviceList.clear();
                serviceList.addAll(data);

                updateServiceStatus();

                if(pending.decrementAndGet() <= 0 && pending == pendingRequests) {
                    dismissLoading();
                    updateViews();

                }
            }
        });
    }

    /**
     * Shows the avatar, or the default icon when the URL is empty, and the display name.
     */
    private void bindUserInfo() {
        String avatarUrl;

        UserProfile user = httpEngine.user;
        avatarUrl = user.getAvatarUrl();
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.loadImage(getContext(), avatarUrl, userIcon, R.drawable.ic_user_def);
        } else {
            userIcon.setImageResource(R.drawable.ic_user_def);
        }

        String userName = user.getUserName();
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        // The full name is used only when both parts are non-empty. For example, first "Ana" and
        // last "Li" show "Ana Li", while first "Ana" with an empty last name keeps getUserName().
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            userName = firstName + " " + lastName;
        }

        userNameText.setText(userName);
    }

    /**
     * Hides the tip three seconds after posting; earlier posts are not removed, so a tip shown
     * twice within three seconds hides three seconds after the first click.
     */
    private void hideTipDelayed() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tipText.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Rebuilds the device list for the current viewMode: mode 2 is a three-column grid with 10 dp
     * top padding, any other value a plain vertical list. The rounded background moves between the
     * switch row and its parent, and the switch icon shows the layout the next tap will switch to.
     */
    private void applyLayoutMode() {
        if (viewMode == 2) {
            findView(R.id.rl_switch_root).setBackgroundResource(0);
            findView(R.id.rl_switch).setBackgroundResource(R.drawable.bg_round_corners);

            deviceAdapter.setViewMode(viewMode);

            layoutSwitchIcon.setImageResource(R.drawable.list_style_linear);

            // Removing before adding keeps the spacing decoration from being stacked when grid
            // mode is applied more than once.
            recyclerView.removeItemDecoration(itemDecoration);
            recyclerView.addItemDecoration(itemDecoration);

            recyclerView.setPadding(0, DisplayUtils.dpToPxInt(10, getContext()), 0, 0);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        } else {
            findView(R.id.rl_switch).setBackgroundResource(0);
            findView(R.id.rl_switch_root).setBackgroundResource(R.drawable.bg_round_corners);

            deviceAdapter.setViewMode(viewMode);
            layoutSwitchIcon.setImageResource(R.drawable.list_style_grid);

            recyclerView.setPadding(0, 0, 0, 0);
            recyclerView.removeItemDecoration(itemDecoration);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }

        // The adapter is set after the layout manager, so the device tab always ends up showing
        // deviceAdapter whichever mode was applied.
        recyclerView.setAdapter(deviceAdapter);
    }

    /**
     * Sets the crown, status text and tips in the header from the repository's in-service flag and
     * the start times in serviceList.
     */
    private void updateServiceStatus() {

        boolean hasInService = CloudRepository.getInstance().hasInService();

        long now = System.currentTimeMillis();
        // nearFuture starts at now and only moves earlier, so it stays at now when the list is
        // empty or every start time is later than now. With now at 10:00 and one service starting
        // at 08:00 the same day, nearFuture is 08:00 and still counts as the same day; only a
        // start on an earlier day makes it differ.
        long nearFuture = now;
        for (ServiceInfo si : serviceList) {
            nearFuture = Math.min(nearFuture, si.getStartTime());
        }

        crownIcon.setImageResource(hasInService ? R.drawable.icon_crown_colorful : R.drawable.icon_crown_grey);
        // Without an active service the statistics block is hidden, and the tip text depends on
        // whether the repository asks for the old-cloud message.
        if (!hasInService) {

            cloudServiceTipsText.setVisibility(View.VISIBLE);
            if (CloudRepository.getInstance().shouldShowOldCloud()) {
                cloudServiceTipsText.setText(R.string.cloud_no_cloud_state_warn);
            } else {
                cloudServiceTipsText.setText(R.string.cloud_expired_cloud_state_warn);
            }

            // Not subscribed
            serviceStateText.setText(getString(R.string.cloud_yi_cloud_status, getString(R.string.cloud_activate_not)));

            cloudServiceStateLayout.setVisibility(View.GONE);

        } else {

            // When the earliest start falls on today's date, the tip replaces the statistics
            // block; otherwise the statistics are shown and the tip is hidden.
            if (TimeUtils.isSameDay(System.currentTimeMillis(), nearFuture)) {
                cloudServiceTipsText.setVisibility(View.VISIBLE);
                cloudServiceTipsText.setText(R.string.cloud_cloud_use_date_temorrow);
                cloudServiceStateLayout.setVisibility(View.GONE);

            } else {
                cloudServiceTipsText.setVisibility(View.GONE);
                cloudServiceStateLayout.setVisibility(View.VISIBLE);
            }

            serviceStateText.setText(getString(R.string.cloud_yi_cloud_status, getString(R.string.cloud_state_subcribed)));
        }
    }

    /**
     * Starts a new batch of two requests; the count must match the two loads below, since only the
     * callback that brings it to zero refreshes the UI.
     */
    void reloadData() {
        pendingRequests = new AtomicInteger(2);

        loadServiceList();
        loadDeviceList();
    }

    /**
     * Read and cleared by the next updateViews, which runs only at the end of a load batch or on a
     * later tab change.
     */
    public void setJumpToNewPending(boolean value) {
        jumpToNewPending = value;
    }

    //=================================
    // UI stack methods
    //
    @Override
    protected int getContentLayoutId() {
        // Injection happens here because this runs before onViewCreated, where bindUserInfo first
        // reads httpEngine.
        CloudFacade.component.inject(this);
        return R.layout.cl_fragment_cloud_management;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the service-management page, opened with 4007, marks the
        // data for reload on the next onResume.
        if (requestCode == 4007 && resultCode == Activity.RESULT_OK) {
            needRefresh = true;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();
        // Toggles between 1 (linear) and 2 (grid) and redraws the device list immediately.
        if (id == R.id.iv_switch) {
            if (viewMode == 1) {
                viewMode = 2;
            } else {
                viewMode = 1;
            }

            this.applyLayoutMode();

        } else if (id == R.id.ll_new_user || id == R.id.tv_subscribe || id == R.id.iot_tv_empty_service) {
            // subscribe
            needRefresh = true;

            // The banner reports the "new" header, while the subscribe link and the empty-service
            // text report "regular".
            if (id == R.id.ll_new_user) {
                tracker.newBuilder(getContext()).setEventName("cloudChannel_cloudManagement").setHeader("new", "success").report();
            } else {
                tracker.newBuilder(getContext()).setEventName("cloudChannel_cloudManagement").setHeader("regular", "success").report();
            }

            // needRefresh was set just above, so returning from the purchase page reloads the
            // lists in onResume.
            CloudRepository.getInstance().openPurchasePage();

        } else if (id == R.id.tv_buy_device) {
            CloudRepository.getInstance().openDeviceStore();

        } else if (id == R.id.rl_ratio) {
            // service ratio
            tipText.setText(R.string.service_ratio_explain);
            // The ratio tip sets its own text before showing.
            tipText.setVisibility(View.VISIBLE);

            hideTipDelayed();

        } else if (id == R.id.rl_event) {
            // alert msg times
            tipText.setVisibility(View.VISIBLE);

            // This branch and the upload branch set no text, so the tip shows whatever text it
            // last held, then hides after three seconds.
            hideTipDelayed();

        } else if (id == R.id.rl_upload) {
            // upload
            tipText.setVisibility(View.VISIBLE);

            hideTipDelayed();
        } else if (id == R.id.tvBuy) {
            needRefresh = true;
            CloudRepository.getInstance().openPurchasePage();
        }
    }

    /**
     * Refills deviceList from the repository on every hide or show; the adapter is not notified
     * here, and the next updateViews or onResume does that.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        deviceList.clear();
        deviceList.addAll(DeviceCloudRepository.getInstance().getDeviceList());
    }

    /**
     * Routes item taps by the selected tab and the tapped child view's id; a service position
     * indexes serviceList and a device position indexes deviceList.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (titleRadioGroup.getCheckedRadioButtonId() == R.id.rb_service) {
            ServiceInfo serviceInfo = serviceList.get(position);
            if (serviceInfo == null) {
                return;
            }

            int id = view.getId();
            if (id == R.id.tv_state) {
                needRefresh = true;
                // The SKU id is passed as a string via concatenation with an empty string.
                CloudRepository.getInstance().openSkuPage(serviceInfo.getOrderCode(), serviceInfo.getSkuId() + "");
            } else if (id == R.id.rv_camera || id == R.id.llEmpty || id == R.id.rl_camera) {
                // The details page opens only for a service that is in service, using the same
                // route choice and request code 4007 as updateViews.
                if (!serviceInfo.isInService()) {
                    return;
                }

                needRefresh = true;
                // service details
                this.tracker.newBuilder(this.getContext()).setEventName("CloudSetting__Manage_Click").setHeader("result", "success").report();
                if (CloudFacade.moduleConfig.getPlatform().equals(CloudConfig.PARAMS.getDefaultPlatform()) && httpEngine.serverInfo.getServerLocation() == ServerInfo.ServerLocation.CHINA) {
                    ARouter.getInstance().build("/china/manage").withSerializable("chooseOrder", serviceInfo).navigation(getActivity(), 4007);
                } else {
                    ARouter.getInstance().build("/cloud/manage").withSerializable("chooseOrder", serviceInfo).navigation(getActivity(), 4007);
                }

            } else if (id == R.id.rl_pb) {
                CloudRepository.getInstance().openOrderPage(serviceInfo.getOrderCode());
            } else if (id == R.id.tvChangeServiceTip) {
                // The selected service goes to the pending-service screen as an extra under
                // "chooseOrder".
                Intent intent = new Intent(getContext(), PendingServiceActivity.class);
                intent.putExtra("chooseOrder", serviceInfo);
                startActivity(intent);
            }
        } else {
            DeviceStatus deviceStatus = deviceList.get(position);
            ServiceOrder serviceOrder = CloudRepository.getInstance().getDeviceCloudInfo(deviceStatus.getDeviceName());

            // An online device with no order or an inactive one leads to purchase, unless the
            // device lacks cloud support, in which case the tap is only logged; offline devices
            // and devices with an active order go to device management.
            if ((serviceOrder == null || !serviceOrder.isInService()) && deviceStatus.isOnline()) {
                DeviceStatus device = deviceList.get(position);
                if (device != null && !device.supportsFeature(DeviceFeature.cloudSupport)) {
                    AppLogger.debugMessage("ignore click device");
                } else {
                    // purchase
                    needRefresh = true;
                    CloudRepository.getInstance().openPurchasePage();
                    tracker.newBuilder(this.getContext()).setEventName("PurchaseAgain").setHeader("result", "Click").report();
                }
            } else {
                // device management
                String routeGroup = CloudConfig.PARAMS.getDefaultPlatform();
                // The route group is the default platform, or "yihome_china" on the default
                // platform with a China server location, or the other platform everywhere else.
                if ((CloudFacade.moduleConfig.getPlatform().equals(CloudConfig.PARAMS.getDefaultPlatform()))) {
                    if (httpEngine.serverInfo.getServerLocation() == ServerInfo.ServerLocation.CHINA) {
                        routeGroup = "yihome_china";
                    }
                } else {
                    routeGroup = CloudConfig.PARAMS.getOtherPlatform();
                }
                // The device name is sent as "uid" and the device IP as "model".
                ARouter.getInstance().build("/cloud/my", routeGroup)
                        .withString("uid", deviceStatus.getDeviceName())
                        .withString("model", deviceStatus.getIp())
                        .withBoolean("is_need_pin_code", true)
                        .navigation();
            }
        }
    }

    /**
     * Always reloads deviceList from the repository and notifies the adapter; the network reload
     * runs only when needRefresh is set, and the flag is cleared first so it runs once per
     * request.
     */
    @Override
    public void onResume() {
        super.onResume();

        deviceList.clear();
        deviceList.addAll(DeviceCloudRepository.getInstance().getDeviceList());
        deviceAdapter.notifyDataSetChanged();

        if (needRefresh) {
            needRefresh = false;
            reloadData();
        }
    }

    /**
     * initViews must run before bindUserInfo, which writes into views that initViews looks up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.cloud_title_cloud_management);

        initViews();
        bindUserInfo();

        if (CloudFacade.INSTANCE.getModuleConfig().getNeedStore()) {

        } else {
            findView(R.id.tv_buy_device).setVisibility(View.GONE);
        }

        // When the buy button is shown, the user-info block gets a 95 dp right margin.
        if (CloudFacade.INSTANCE.getModuleConfig().getNeedBuy()) {
            findView(R.id.tvBuy).setVisibility(View.VISIBLE);
            findView(R.id.tvBuy).setOnClickListener(this);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findView(R.id.rl_user_info).getLayoutParams();
            lp.rightMargin = DisplayUtils.dpToPxInt(95, getContext());
        }
    }
}
