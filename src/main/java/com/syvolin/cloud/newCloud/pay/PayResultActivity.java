/*
 * Screen shown after a payment that lets the user bind the paid cloud service to devices. If the
 * injected account is expired or the device cache already holds devices, it waits 2 seconds and
 * then fetches every service record. It then decides single or multi select from the deviceMaxCnt
 * of the service matching orderCode, and builds a list of cloud-capable devices, marking those
 * already listed under a service as bound. A full-screen popup with that list appears 500 ms
 * later. Taps update deviceItems, selectedDids and the start button. The start button sends the
 * chosen ids with the business order code, and the screen finishes whether the bind succeeds or
 * fails.
 */
package com.syvolin.cloud.newCloud.pay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.CloudFacade;
import com.syvolin.cloud.newCloud.adapter.DeviceSelectAdapter;
import com.syvolin.cloud.newCloud.bean.DeviceSelectItem;
import com.syvolin.cloud.newCloud.bean.ServiceInfo;
import com.syvolin.cloud.newCloud.devicecloud.DeviceCloudRepository;
import com.syvolin.cloud.newCloud.image.CloudRepository;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PayResultActivity extends SimpleBarRootActivity {

    @Inject
    Account userInfo;

    @Inject
    com.syvolin.cloud.newCloud.api.CloudRepository cloudRepository;

    /**
     * --------------View--------------
     */
    private TextView selectDeviceText;

    private RecyclerView recyclerView;

    private TextView startServiceButton;

    private PopupWindow popupWindow;

    private View popupView;

    private LinearLayout hasDataLayout;

    private LinearLayout noDataLayout;

    private Context context;

    /**
     * Set on every list tap in both modes, but only the single-select path sends it.
     */
    private String did = ""; // single select

    /**
     * Ids toggled on in multi-select mode; they are joined with commas for the bind request and
     * removed only by toggling the item off.
     */
    List<String> selectedDids = new ArrayList<>(); // multi select

    private boolean multiSelect = false;

    /**
     * Starts at 0, which means single select, until a service whose orderCode matches supplies a
     * value.
     */
    private int deviceMaxCnt; // Maximum binding count

    /**
     * Stays null until a list tap finds a service with a matching orderCode. While it is null, the
     * start button reloads services instead of binding.
     */
    private String businessOrderCode;

    private String orderCode;

    /**
     * Filled by buildDeviceItems. It stays null when the device cache is empty on the first load,
     * and then the popup shows its no-data layout and taps do nothing.
     */
    private List<DeviceSelectItem> deviceItems; // device list data

    /**
     * --------------adapter--------------
     */
    private DeviceSelectAdapter adapter;

    private int selectedPosition = -1;  // item selected position

    /**
     * --------------Data--------------
     */
    private List<ServiceInfo> services;

    private List<DeviceStatus> devices;

    private List<String> deviceNames = new ArrayList<>();

    /**
     * Every device id listed by any service, duplicates included; membership is what marks a
     * device as already bound.
     */
    private List<String> uids = new ArrayList<>();

    /**
     * Carries both the 2-second service load and the 500 ms popup display, and onDestroy removes
     * both so neither runs on a finished screen.
     */
    private final Handler loadHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to come before initView, which reads userInfo.
        CloudFacade.component.inject(this);

        setContentView(R.layout.cl_activity_pay_result);
        setTitle(getString(R.string.pay_result_title));

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        loadHandler.removeCallbacksAndMessages(null);

        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    private void initView() {
        context = this;
        // Without this extra no service matches, so deviceMaxCnt stays 0 (single select) and
        // businessOrderCode stays null.
        orderCode = getIntent().getStringExtra("orderCode");
        devices = DeviceCloudRepository.getInstance().getDeviceList();
        // Loading starts only in these cases; otherwise the screen stays empty and no popup is
        // shown.
        if (userInfo != null && (userInfo.isExpired() || (devices != null && devices.size() > 0))) {
            showLoading();
            loadHandler.postDelayed(() -> loadServicesDelayed(), 2000);
        }
    }

    /**
     * Also sets deviceMaxCnt from the first matching service. With no match it returns the field's
     * earlier value instead of null, so a result from an earlier lookup is kept.
     */
    private String findBusinessOrderCode(List<ServiceInfo> services) {
        if (services == null || services.size() == 0)
            return null;

        for (int i = 0; i < services.size(); i++) {
            if (!TextUtils.isEmpty(orderCode) && orderCode.equals(services.get(i).getOrderCode())) {
                businessOrderCode = services.get(i).getBusinessOrderCode();
                deviceMaxCnt = services.get(i).getDeviceMaxCnt();

                break;
            }
        }

        return businessOrderCode;

    }

    private void buildDeviceItems(List<ServiceInfo> services) { // build the device list and show the selection popup
        devices = DeviceCloudRepository.getInstance().getDeviceList();
        if (devices != null && devices.size() != 0) {
            deviceItems = new ArrayList<>();

            for (int i = 0; i < devices.size(); i++) {
                // Devices without cloud support are left out. A device listed under some service
                // starts bound (state 1) and selectable, with that service's end time and subtype;
                // all others start unbound, not selectable, and with zeros.
                if (devices.get(i).supportsFeature(DeviceFeature.cloudSupport)) {
                    DeviceSelectItem item = new DeviceSelectItem();
                    item.setNickname(devices.get(i).getNickname());
                    item.setDid(devices.get(i).getDeviceName());
                    item.setBatteryLevel(devices.get(i).getBatteryLevel());
                    if (uids.contains(devices.get(i).getDeviceName())) {
                        item.setBoundState(1);
                        item.setSelectable(true);
                        item.setEndTime(findEndTime(services, devices.get(i).getDeviceName()));
                        item.setSubtype(findSubtype(services, devices.get(i).getDeviceName()));
                    } else {
                        item.setSelectable(false);
                        item.setBoundState(0);
                        item.setEndTime(0);
                        item.setSubtype(0);
                    }

                    deviceItems.add(item);
                }
            }
        }

        // Runs even when the cache is empty, so the popup opens with whatever deviceItems already
        // holds.
        showSelectPopup(deviceItems);

    }

    /**
     * Must run before buildDeviceItems, because each item's bound state is read from uids.
     */
    private void collectUids(List<ServiceInfo> services) {
        devices = DeviceCloudRepository.getInstance().getDeviceList();
        if (devices != null && devices.size() != 0) {
            for (int i = 0; i < devices.size(); i++) {
                deviceNames.add(devices.get(i).getRoomName());
            }
        }

        if (services != null && services.size() != 0) {
            for (int i = 0; i < services.size(); i++) {
                if (services.get(i).getUidList() != null && services.get(i).getUidList().size() != 0) {
                    for (int j = 0; j < services.get(i).getUidList().size(); j++) {
                        uids.add(services.get(i).getUidList().get(j));
                    }
                }
            }
        }

        buildDeviceItems(services);
    }

    /**
     * Removal drops only the first equal id, and adding does not check for an existing entry.
     */
    private List<String> updateSelectedDids(String did, boolean isAdd) { // add or remove
        if (isAdd)
            selectedDids.add(did);
        else
            selectedDids.remove(did);

        return selectedDids;
    }

    /**
     * Example: [a, b, c] becomes "a,b,c"; the last id is appended without a comma. A null or empty
     * list gives null.
     */
    private StringBuffer joinSelectedDids(List<String> dids) {
        StringBuffer sb = null;

        if (dids == null || dids.size() == 0)
            return null;

        sb = new StringBuffer();
        for (int i = 0; i < dids.size(); i++) {
            if (i < dids.size() - 1)
                sb.append(dids.get(i) + ",");
            else
                sb.append(dids.get(i));
        }

        return sb;

    }

    /**
     * Scans every service without stopping, so when an id appears under several services the last
     * one in list order wins; 0 means no service lists it.
     */
    private long findEndTime(List<ServiceInfo> services, String uid) {
        long endTime = 0;
        if (services == null || services.size() == 0)
            return endTime;

        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).getUidList() != null && services.get(i).getUidList().size() != 0) {
                for (int j = 0; j < services.get(i).getUidList().size(); j++) {
                    if (services.get(i).getUidList().get(j).equals(uid))
                        endTime = services.get(i).getEndTime();
                }
            }
        }

        return endTime;

    }

    /**
     * Same scan as findEndTime: the last service listing the id sets the subtype, and 0 means none
     * does.
     */
    private int findSubtype(List<ServiceInfo> services, String uid) {
        int subtype = 0;
        if (services == null || services.size() == 0)
            return subtype;

        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).getUidList() != null && services.get(i).getUidList().size() != 0) {
                for (int j = 0; j < services.get(i).getUidList().size(); j++) {
                    if (services.get(i).getUidList().get(j).equals(uid))
                        subtype = services.get(i).getSubtype();
                }
            }
        }

        return subtype;

    }

    /**
     * Reads the mode and business order code again on every tap, because the start button may have
     * reloaded services.
     */
    class DeviceItemClickListener implements DeviceSelectAdapter.OnItemClickListener {
        @Override
        public void onItemClick(int position) {
            if (deviceItems == null || deviceItems.size() == 0)
                return;

            multiSelect = isMultiSelectMode(services);
            businessOrderCode = findBusinessOrderCode(services);
            did = deviceItems.get(position).getDid();

            // Single select keeps only the tapped position and resets every item's selectable flag
            // from its bound state; the label then shows 1 of 1.
            if (!multiSelect) {  // true is multiple sets; false is single set
                Log.i("TAG", "单选");

                startServiceButton.setClickable(true);
                startServiceButton.setBackgroundResource(R.drawable.btn_pay_result_bg);

                selectedPosition = position;

                for (int i = 0; i < deviceItems.size(); i++) {
                    if (deviceItems.get(i).getBoundState() == 1) {
                        deviceItems.get(i).setSelectable(true);
                    } else {
                        deviceItems.get(i).setSelectable(false);
                    }
                }

                adapter.updateData(deviceItems, selectedPosition, false);
                selectDeviceText.setText(getString(R.string.pay_result_select_device_text, "1", "1"));

            } else { // multi select
                Log.i("TAG", "多选");

                // Tapping a checked item unchecks it and restores state 1 or 0 from wasBound.
                // Tapping an unchecked item checks it and sets state 2, after setting selectable
                // from the bound state it had before.
                if (deviceItems.get(position).isChecked()) {
                    deviceItems.get(position).setChecked(false);
                    if (deviceItems.get(position).wasBound()) {
                        deviceItems.get(position).setBoundState(1);
                    } else {
                        deviceItems.get(position).setBoundState(0);
                    }
                    updateSelectedDids(deviceItems.get(position).getDid(), false);

                } else {
                    // The check runs before adding, so once 4 ids are chosen a fifth tap is
                    // refused with a toast, matching the 4 shown in the label.
                    if (selectedDids != null && selectedDids.size() > 3) {
                        Toast.makeText(context, getString(R.string.pay_result_over_the_limit), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    deviceItems.get(position).setChecked(true);
                    if (deviceItems.get(position).getBoundState() == 1) {
                        deviceItems.get(position).setSelectable(true);
                    } else {
                        deviceItems.get(position).setSelectable(false);
                    }

                    deviceItems.get(position).setBoundState(2);
                    updateSelectedDids(deviceItems.get(position).getDid(), true);
                }

                adapter.updateData(deviceItems, -1, true);

                // The start button stays enabled only while at least one id is selected.
                if (selectedDids != null && selectedDids.size() > 0) {
                    startServiceButton.setClickable(true);
                    startServiceButton.setBackgroundResource(R.drawable.btn_pay_result_bg);
                } else {
                    startServiceButton.setClickable(false);
                    startServiceButton.setBackgroundResource(R.drawable.btn_pay_result_bg_nor);
                }

                selectDeviceText.setText(getString(R.string.pay_result_select_device_text, String.valueOf(selectedDids.size()), "4"));

            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With isStartService true this is the first-load path, which goes on to build and show the
     * popup. With false it only refreshes services and the mode; the start button uses it when no
     * business order code is known.
     */
    private void loadServices(boolean isStartService) {
        showLoading();
        CloudRepository.getInstance().queryAllServiceList()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new ResultObserver<List<ServiceInfo>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // On failure no popup is built, so the screen shows only the toast.
                        getHelper().showShortToastRes(R.string.network_getDataFailed);
                        dismissLoading();
                    }

                    @Override
                    public void onNext(List<ServiceInfo> services) {
                        PayResultActivity.this.services = services;
                        multiSelect = isMultiSelectMode(services);

                        if (isStartService)
                            collectUids(services);

                        dismissLoading();
                    }
                });
    }

    /**
     * The first service matching orderCode sets deviceMaxCnt. If none matches, the deviceMaxCnt
     * from an earlier lookup decides. A maximum of exactly 4 means multi-select.
     */
    private boolean isMultiSelectMode(List<ServiceInfo> services) {
        if (services == null || services.size() == 0)
            return false;

        for (int i = 0; i < services.size(); i++) {
            if (!TextUtils.isEmpty(orderCode) && orderCode.equals(services.get(i).getOrderCode())) {
                deviceMaxCnt = services.get(i).getDeviceMaxCnt();
                break;
            }
        }

        Log.i("TAG", "deviceMaxCnt：" + deviceMaxCnt);

        if (deviceMaxCnt == 4)
            return true;
        else
            return false;

    }

    /**
     * Closes the loading shown by initView before loadServices shows its own.
     */
    private void loadServicesDelayed() {
        dismissLoading();
        loadServices(true);

    }

    /**
     * did is either one id or a comma-joined list. Success and failure both close the popup and
     * finish the screen; only the toast differs.
     */
    private void bindDevices(String businessOrderCode, String did, boolean isAdd) {
        showLoading();
        cloudRepository.setDeviceBindWithVersion(businessOrderCode, did, isAdd)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onNext(String response) {
                        dismissLoading();

                        if (popupWindow != null && popupWindow.isShowing())
                            popupWindow.dismiss();

                        finish();

                        Toast.makeText(PayResultActivity.this, R.string.baby_binding_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        dismissLoading();

                        if (popupWindow != null && popupWindow.isShowing())
                            popupWindow.dismiss();

                        finish();
                        Toast.makeText(PayResultActivity.this, R.string.pairing_failed, Toast.LENGTH_SHORT).show();

                    }
                });
    }

    public void showSelectPopup(List<DeviceSelectItem> items) {
        // Inflating here rebinds every popup view field, which the tap listener and the start
        // button then use.
        popupView = LayoutInflater.from(this).inflate(R.layout.layout_pay_result_pop, null);
        recyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerView);
        selectDeviceText = (TextView) popupView.findViewById(R.id.tv_selectDevice);
        hasDataLayout = (LinearLayout) popupView.findViewById(R.id.layout_pay_hasData);
        noDataLayout = (LinearLayout) popupView.findViewById(R.id.layout_pay_notData);

        ImageView weChat = (ImageView) popupView.findViewById(R.id.iv_wechat);
        TextView skipText = (TextView) popupView.findViewById(R.id.tv_skip);
        TextView goMineSetting = (TextView) popupView.findViewById(R.id.tv_goMineSetting);
        TextView notDataHintText = (TextView) popupView.findViewById(R.id.tv_notDataHint);
        startServiceButton = (TextView) popupView.findViewById(R.id.tv_startService);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        popupWindow = new PopupWindow(popupView);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // An empty or missing list swaps in the no-data layout, and no adapter is created.
        if (items == null || items.size() == 0) {
            hasDataLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);

            notDataHintText.setText(Html.fromHtml(String.format(getString(R.string.pay_result_bind_device_setting_text))));

        } else {
            adapter = new DeviceSelectAdapter(context);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new PayResultActivity.DeviceItemClickListener());

            selectDeviceText.setText(getString(R.string.pay_result_select_device_text, String.valueOf(items.size()), "0"));
            hasDataLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);

            goMineSetting.setText(Html.fromHtml(String.format(getString(R.string.pay_result_select_device_setting_text))));

            // The label starts at 0 of 4 or 0 of 1, depending on the mode decided when services
            // loaded.
            if (multiSelect)
                selectDeviceText.setText(getString(R.string.pay_result_select_device_text, "0", "4"));
            else
                selectDeviceText.setText(getString(R.string.pay_result_select_device_text, "0", "1"));

        }

        startServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceItems == null || deviceItems.size() == 0)
                    return;

                Log.i("TAG", " businessOrderCode: " + businessOrderCode);
                Log.i("TAG", " did: " + did);
                Log.i("TAG", " isMoreSelect: " + multiSelect);

                // Without a business order code the tap only reloads services; the code is looked
                // up again on the next list tap.
                if (!TextUtils.isEmpty(businessOrderCode)) {
                    if (!multiSelect) { // single select
                        if (!TextUtils.isEmpty(did)) {
                            bindDevices(businessOrderCode, did, true);
                        }
                    } else { // multi select
                        StringBuffer dids = joinSelectedDids(selectedDids);
                        bindDevices(businessOrderCode, dids.toString(), true);
                    }

                } else {
                    loadServices(false);
                }
            }
        });

        // Disabled until a list tap enables it.
        startServiceButton.setClickable(false);

        // Skipping closes the screen without binding anything.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();

                finish();

            }
        });

        weChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();

                // Navigates through ARouter to the /device/store path, then closes this screen.
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/device/store").navigation();
                finish();
            }
        });

        // Shown 500 ms later through loadHandler. The adapter is filled only once the window is
        // showing, and any exception from showing it is printed and swallowed.
        loadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && !popupWindow.isShowing()) {
                    try {
                        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

                        if (items != null && items.size() != 0) {
                            if (popupWindow.isShowing()) {
                                adapter.updateData(items, -1, multiSelect);
                                adapter.notifyDataSetChanged();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 500);
    }
}
