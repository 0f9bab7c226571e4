/*
 * Lets the user choose which cameras a selected cloud service order covers. onCreate reads the
 * order from the intent, records the devices already on it in uidList, then builds the views and
 * the remaining-time ring. onResume and each successful save rebuild selectedUids and its baseline
 * initialSelectedUids from each device's current order, and row clicks in the adapter edit
 * selectedUids within the order's device limit. The save view is shown once the two sets differ.
 * Confirming the save dialog sends the joined selection, re-queries the service and device lists,
 * and resets the baseline.
 */
package com.syvolin.cloud.newCloud.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.bean.ServiceOrder;
import com.syvolin.base.prefs.DisplayUtils;
import com.syvolin.base.prefs.TimeUtils;
import com.syvolin.base.ui.CustomViewDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.GridSpacingItemDecoration;
import com.syvolin.base.view.RoundProgressBar;
import com.syvolin.cloud.R;
import com.syvolin.cloud.analytics.CloudConfig;
import com.syvolin.cloud.newCloud.CloudFacade;
import com.syvolin.cloud.newCloud.bean.ServiceInfo;
import com.syvolin.cloud.newCloud.devicecloud.DeviceCloudRepository;
import com.syvolin.cloud.newCloud.image.CloudRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Route(path = "/cloud/manage")
public class CloudManagementServiceManageActivity extends SimpleBarRootActivity {
    private TextView serviceListNumTitle;
    private TextView saveView;
    /**
     * 1 means list rows and 2 means a three-column grid; switchLayout flips it, and both
     * onBindViewData and onCreateViewHolder read it.
     */
    private int layoutMode = 1;//默认列表模式
    private RecyclerView recyclerView;
    private List<DeviceStatus> cameraList = new ArrayList<>();
    /**
     * Device names currently ticked; this is the set submitted on save, and comparing it with
     * initialSelectedUids decides whether the save view appears.
     */
    protected Set<String> selectedUids = new HashSet<>();
    /**
     * Snapshot of the selection as last loaded from the orders; reloadSelection fills it alongside
     * selectedUids so the two start out equal.
     */
    private Set<String> initialSelectedUids = new HashSet<>();
    private GridSpacingItemDecoration itemDecoration;
    /**
     * Devices the order already lists; a device with its own in-service order that is not in this
     * set counts as taken by another service and is locked.
     */
    private Set<String> uidList = new HashSet<>();
    private ServiceInfo serviceInfo;
    com.syvolin.cloud.newCloud.api.CloudRepository cloudService;
    /**
     * Binds one row per entry of cameraList, locking devices that cannot join this order and
     * handling tick toggles under the order's device limit.
     */
    BaseRecyclerAdapter cameraAdapter = new BaseRecyclerAdapter(R.layout.cl_item_service_manage_camera_list) {
        @Override
        public int getItemCount() {
            return cameraList.size();
        }

        @Override
        public void onBindViewData(BaseRecyclerAdapter.ViewHolder holder, int position) {
            holder.itemView.setBackgroundResource(layoutMode==1 ?0 : R.drawable.bg_round_corners);
            DeviceStatus device = cameraList.get(position);
            holder.getImageView(R.id.iv_camera).setImageResource(device==null ? R.drawable.choose_camera_type_g1 : device.getBatteryLevel());
            holder.getTextView(R.id.tv_camera_name).setText(device==null ? getString(R.string.system_camera):device.getNickname());
            ImageView cb = holder.getImageView(R.id.iv_in_service);
            cb.setSelected(selectedUids.contains(device.getDeviceName()));
            final ServiceOrder order = CloudRepository.getInstance().getDeviceCloudInfo(device.getDeviceName());
            // True only when the device has an in-service order and this order does not list it,
            // for example a camera covered by a different subscription.
            boolean otherInService = (order != null && order.isInService())
                    && !uidList.contains(device.getDeviceName());
            // The mask covers the row when the device lacks cloudSupport, is in another service,
            // or is battery-only while this order is an all-day service; otherwise it is hidden.
            holder.getView(R.id.mask).setVisibility(device.supportsFeature(DeviceFeature.cloudSupport) && !otherInService
                    && !(device.supportsFeature(DeviceFeature.batteryOnly) && serviceInfo.isSupportAllDay())? View.GONE:View.VISIBLE);
            // An empty listener makes the mask consume taps, so a covered row cannot be toggled
            // through it.
            holder.getView(R.id.mask).setOnClickListener(new android.view.View.OnClickListener(){
                @Override
                public void onClick(android.view.View view) {
                    //使用事件拦截
                }
            });

            cb.setEnabled(!otherInService && device.supportsFeature(DeviceFeature.cloudSupport));
            ((TextView) holder.getView(R.id.tv_cloud_state_using)).setVisibility(otherInService?View.VISIBLE:View.GONE);
            // The offline label is considered only when the in-use label is hidden, and then shows
            // for devices that are not bound.
            if (((TextView) holder.getView(R.id.tv_cloud_state_using)).getVisibility() == View.GONE){
                if (!device.isBound()){
                    holder.getView(R.id.tvOffline).setVisibility(View.VISIBLE);
                }else {
                    holder.getView(R.id.tvOffline).setVisibility(View.GONE);
                }
            }else {
                holder.getView(R.id.tvOffline).setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // These checks repeat the mask conditions, so a row that reaches this listener
                    // still cannot be selected when it is locked.
                    if (!device.supportsFeature(DeviceFeature.cloudSupport) || otherInService){
                        return;
                    }
                    if (device.supportsFeature(DeviceFeature.batteryOnly) && serviceInfo.isSupportAllDay()){
                        return;
                    }

                    // The tick is flipped first and flipped back if the limit is hit: with a limit
                    // of 4 and 4 already selected, 4 + 1 > 4, so the tick reverts and the warning
                    // shows.
                    cb.setSelected(!cb.isSelected());
                    if (cb.isSelected()) {
                        if (selectedUids.size() + 1 > serviceInfo.getDeviceMaxCnt()) {
                            cb.setSelected(!cb.isSelected());
                            showMaxDeviceWarning();
                        } else {
                            selectedUids.add(device.getDeviceName());
                            // An all-day order picking a device with powerSupplyType only shows an
                            // informational dialog; both buttons do nothing, and the device stays
                            // selected.
                            if (device.supportsFeature(DeviceFeature.powerSupplyType) && serviceInfo.isSupportAllDay()) {
                                getHelper().showFullDialog(
                                        getString(R.string.cloud_service_cvr_manage_pop_w101_title),
                                        getString(R.string.cloud_service_cvr_manage_pop_w101_content),
                                        0,
                                        getString(R.string.system_confirm2),
                                        false, new DialogButtonListener() {
                                            @Override
                                            public void onDialogLeftBtnClick(SimpleDialogFragment dialogFragment) {

                                            }

                                            @Override
                                            public void onDialogRightBtnClick(SimpleDialogFragment dialogFragment) {

                                            }
                                        });
                            }
                        }
                    } else {
                        selectedUids.remove(device.getDeviceName());
                    }
                    // Runs after every toggle, including a reverted one, so the count title and
                    // the save view track selectedUids.
                    updateSelectedCount();
                    updateSaveButton();
                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row layout is fixed when a holder is created, which is why switchLayout sets the
            // adapter again after changing layoutMode.
            int resId= layoutMode==1 ?
                    R.layout.cl_item_service_manage_camera_list : R.layout.cl_item_service_manage_camera_grid;
            android.view.View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(resId, parent, false);
            return new ViewHolder(itemView);
        }
    };

    /**
     * Toggles between list and grid, swapping the highlighted switch background and the layout
     * manager; layoutMode is updated before setAdapter so new rows inflate the matching layout.
     */
    private void switchLayout() {
        if (layoutMode == 1) {
            findView(R.id.rl_switch_root).setBackgroundResource(0);
            findView(R.id.rl_switch).setBackgroundResource(R.drawable.bg_round_corners);
            layoutMode = 2;
            // Three columns, and the list itself never scrolls vertically.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // Kept in a field so the list branch can pass this same instance to recyclerView.removeItemDecoration.
            itemDecoration = new GridSpacingItemDecoration(3, DisplayUtils.dpToPxInt(10, this), false);
            recyclerView.addItemDecoration(itemDecoration);
        } else {
            findView(R.id.rl_switch).setBackgroundResource(0);
            findView(R.id.rl_switch_root).setBackgroundResource(R.drawable.bg_round_corners);
            layoutMode = 1;
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // Removes the decoration added when the grid was chosen, so spacing does not build up
            // over repeated switches.
            recyclerView.removeItemDecoration(itemDecoration);
        }
        recyclerView.setAdapter(cameraAdapter);
    }

    /**
     * Clears the menu, then reveals the save view whenever the current selection differs from the
     * loaded baseline.
     */
    private void updateSaveButton() {
        removeAllMenu();
        if (!selectedUids.equals(initialSelectedUids)) {
            saveView.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Shows the share of the order's time still left on the ring and as text. For example, start
     * 0, end 1000 and now 750 give (1000 − 750) × 100 / 1000 = 25, shown as "25%". An order that
     * is not in service, or whose start equals its end, stays at 0.
     */
    private void updateProgress(){
        long leftPercent = 0L;
        long progress = 0L;
        if (serviceInfo.isInService() && serviceInfo.getEndTime() - serviceInfo.getStartTime() != 0L){
            leftPercent =(serviceInfo.getEndTime() - System.currentTimeMillis())
                    * 100L /(serviceInfo.getEndTime() - serviceInfo.getStartTime());
        }
        StringBuilder percentStr = new StringBuilder();
        // Because leftPercent is a long, the last branch is reached only when it equals exactly 1,
        // which prints "1"; values of 0 or less print "0" and leave progress at 0.
        if (leftPercent > 1L){
            percentStr.append(Long.valueOf(leftPercent).intValue());
            progress = leftPercent;
        }else if (leftPercent <= 0L){
            percentStr.append("0");
        }else {
            percentStr.append(new BigDecimal(leftPercent)
                    .setScale(1, BigDecimal.ROUND_DOWN).longValue());
            progress = leftPercent;
        }
        percentStr.append("%");
        RoundProgressBar rb = ((RoundProgressBar)findView(R.id.rpb));
        // Progress at or below 15, including the expired case at 0, switches the ring and the text
        // to the FF910C colour.
        if (progress <= 15L){
            rb.setCircleProgressColor(getResources().getColor(R.color.color_FF910C));
            ((TextView)findView(R.id.tv_progress)).setTextColor(getResources().getColor(R.color.color_FF910C));
        }else {
            rb.setCircleProgressColor(getResources().getColor(R.color.color_cloud_manage));
            ((TextView)findView(R.id.tv_progress)).setTextColor(getResources().getColor(R.color.color_cloud_manage));
        }
        rb.setProgress(Long.valueOf(progress).intValue());

        SpannableString sp = new SpannableString(percentStr.toString());
        // Draws only the trailing "%" at 8dp, leaving the digits at the view's own size.
        sp.setSpan(new AbsoluteSizeSpan(8, true), sp.length()-1, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView)findView(R.id.tv_progress)).setText(sp);
    }



    /**
     * Selects every device whose current order has this service's business order code and is in
     * service, and copies the result into the baseline so no change is pending; the adapter is
     * then redrawn.
     */
    private void reloadSelection() {
        selectedUids.clear();
        initialSelectedUids.clear();
        for (DeviceStatus device: cameraList){
            final ServiceOrder order = CloudRepository.getInstance().getDeviceCloudInfo(device.getDeviceName());
            if (order != null && serviceInfo.getBusinessOrderCode().equals(order.businessOrderCode()) && order.isInService()) {
                selectedUids.add(device.getDeviceName());
                initialSelectedUids.add(device.getDeviceName());
            }
        }
        cameraAdapter.notifyDataSetChanged();
    }

    /**
     * Needs serviceInfo already set, and must run before updateProgress and updateSelectedCount,
     * which use views fetched here.
     */
    private void initViews() {
        ((TextView)findView(R.id.tv_cloud_order_title)).setText(buildOrderTitle(this,serviceInfo.getSubtype()));
        ((TextView)findView(R.id.tv_expire_time)).setText(getString(R.string.cloud_expire_date,TimeUtils.formatDate(serviceInfo.getEndTime())));
        serviceListNumTitle  = ((TextView)findView(R.id.tv_service_list_num_title));
        saveView = (TextView) findView(R.id.tv_save);
        findView(R.id.iv_switch).setOnClickListener(this);
        saveView.setOnClickListener(this);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        cameraList.clear();
        cameraList.addAll(DeviceCloudRepository.getInstance().getDeviceList());
        recyclerView.setAdapter(cameraAdapter);
        // The tip about all-day recording shows only for an all-day order when at least one listed
        // device has powerSupplyType.
        if (serviceInfo.isSupportAllDay()){
            boolean isFound = false;
            for (DeviceStatus d : cameraList){
                if (d.supportsFeature(DeviceFeature.powerSupplyType)){
                     isFound = true;
                     break;
                }
            }
            if (isFound){
                findView(R.id.tvCvrTip).setVisibility(View.VISIBLE);
            }
        }
        if (CloudConfig.PARAMS.getOtherPlatform().equals(CloudFacade.moduleConfig.getPlatform())){
            findView(R.id.tvTip).setVisibility(View.GONE);
        }
    }

    /**
     * Joins selectedUids with commas and sends them as the device binding for this order, then
     * re-fetches service and device data before the result is handled on the main thread.
     */
    private void submitModify() {
        showLoading();
        StringBuilder realSelectedUids = new StringBuilder();
        for(String uid:selectedUids){
            realSelectedUids.append(uid);
            realSelectedUids.append(",");
        }
        // Drops the trailing comma, so {a, b} becomes "a,b" in HashSet order; an empty selection
        // sends an empty string.
        if (realSelectedUids.length()>0){
            realSelectedUids.deleteCharAt(realSelectedUids.length() -1);
        }
        cloudService.setDeviceBind(serviceInfo.getBusinessOrderCode(),
                realSelectedUids.toString(), true).flatMap(s -> {
            // zipWith waits for both queries and passes on only the device list, so onNext runs
            // once both caches have been refreshed.
            return CloudRepository.getInstance().queryAllServiceList().zipWith(CloudRepository.getInstance().queryDeviceList(),
                    (orders, deviceInfos) -> deviceInfos);
        }).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new ResultObserver<Object>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoading();
                getHelper().showShortToastRes(R.string.cloud_subscription_manager_modify_device_fail);
            }

            @Override
            public void onNext(Object o) {
                setResult(RESULT_OK);
                getHelper().showShortToastRes(R.string.cloud_subscription_manager_modify_device_success);
                // After a save the chosen devices become this order's own list, so the adapter no
                // longer marks them as used by another service.
                setUidList(selectedUids);
                for (String uid : selectedUids) {
                    DeviceStatus device = DeviceCloudRepository.getInstance().getDeviceInfo(uid);
                    if (device != null) device.refresh();
                }
                // Rebuilding the selection resets the baseline to the saved state, so the save
                // view is not offered again until the next change.
                reloadSelection();
                removeAllMenu();
                onSubmitFinished();
            }
        });
    }

    /**
     * Builds the warning text in code: 15sp, centered, with 26dp side and 22dp top and bottom
     * padding, shown in a CustomViewDialogFragment.
     */
    private void showMaxDeviceWarning() {
        TextView view = new TextView(this);
        view.setText(R.string.camera_max_num_device_warn);
        view.setTextSize(15);
        view.setTextColor(Color.parseColor("#ff242424"));
        view.setGravity(Gravity.CENTER);
        view.setPadding(DisplayUtils.dpToPxInt(26, this), DisplayUtils.dpToPxInt(22, this),
                DisplayUtils.dpToPxInt(26, this), DisplayUtils.dpToPxInt(22, this));
        CustomViewDialogFragment customViewDialogFragment = CustomViewDialogFragment.create();
        customViewDialogFragment.setCustomView(view);
        customViewDialogFragment.show(this.getSupportFragmentManager());

    }

    /**
     * Asks for confirmation before saving; only the right button calls submitModify, and the left
     * button just closes the dialog.
     */
    private void showSaveDialog() {
        CustomViewDialogFragment customViewDialogFragment = CustomViewDialogFragment.create();
        customViewDialogFragment.setLayoutId(R.layout.cl_dialog_save_subscription_management_layout);
        customViewDialogFragment.setCancelOnClick(true);
        customViewDialogFragment.setLeftButtonId(R.id.btnAntsDialogLeft);
        customViewDialogFragment.setRightButtonId(R.id.btnAntsDialogRight);
        customViewDialogFragment.setListener(new CustomViewDialogFragment.DialogButtonListener() {
            @Override
            public void onLeftClick(DialogFragment dialogFragment) {
            }
            @Override
            public void onRightClick(DialogFragment dialogFragment) {
                submitModify();
            }
        });
        customViewDialogFragment.show(this.getSupportFragmentManager());

    }
    private void setUidList(Collection<String> uidList) {
        this.uidList.clear();
        if (uidList != null) {
            this.uidList.addAll(uidList);
        }
    }

    /**
     * Produces the subtype number, a dash, then the loop-function label, so subtype 3 yields "3-"
     * followed by that string.
     */
    public String buildOrderTitle(Context context, int subtype) {
        StringBuffer orderType = new StringBuffer();
        orderType.append(subtype).append("-").append(context.getString(R.string.cloud_subscription_record_loop_fuction));
        return orderType.toString();
    }

    /**
     * Called last in a successful save; subclasses can override it, and this version only hides
     * the loading indicator.
     */
    protected void onSubmitFinished() {
        dismissLoading();
    }

    /**
     * Fills the title with the current selection count and the order's device limit.
     */
    private void updateSelectedCount() {
        serviceListNumTitle.setText(getString(R.string.cloud_selected_camera_in_service_num_title,
                selectedUids.size(),serviceInfo.getDeviceMaxCnt()));
    }

    @Override
    public void onClick(android.view.View view) {
        super.onClick(view);
        if(view.getId() ==R.id.iv_switch){
            switchLayout();
        }else if(view.getId() == R.id.tv_save){
            showSaveDialog();
        }
    }

    @Override
    public void onMenuItemClick(View view) {
        super.onMenuItemClick(view);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cl_activity_cloud_management_service_manage);
        setTitle(R.string.cloud_manage);
        CloudFacade.component.inject(this);
        // The "chooseOrder" extra must hold a ServiceInfo, since setUidList, initViews and
        // updateProgress all dereference it straight away.
        serviceInfo = (ServiceInfo) getIntent().getSerializableExtra("chooseOrder");
        setUidList(serviceInfo.getUidList());
        initViews();
        updateProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate has set up the views, and re-reads each device's order every time
        // the screen returns to the front.
        reloadSelection();
        updateSelectedCount();
    }
}
