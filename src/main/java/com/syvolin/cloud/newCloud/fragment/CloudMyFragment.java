/*
 * Shows one camera's cloud-recording subscription. onViewCreated reads the uid, model and pin flag
 * from the arguments, looks up the device and wires the label rows and switches; every resume or
 * un-hide then calls refresh. fetchCloudInfo passes the query result to bindCloudInfo, which sets
 * texts, colors and which rows are enabled, based on whether the plan is in service and whether
 * the server region is China; it then chains fetchFreeChargeInfo for the free-trial banner. Switch
 * changes go through onSwitchChanged to updateMotionSetting, which sends the upload or motion-only
 * request and rolls the switch back on failure. cloudInfo, supportAllDay and isAdminDevice are
 * shared state, written by setup and network callbacks and read by the click handlers.
 */
package com.syvolin.cloud.newCloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.EventBus;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.h5.H5Activity;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.base.log.AppLogger;
import com.syvolin.base.prefs.DisplayUtils;
import com.syvolin.base.prefs.TimeUtils;
import com.syvolin.base.ui.SimpleBarRootFragment;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.cloud.R;
import com.syvolin.cloud.holder.CloudEnterEvent;
import com.syvolin.cloud.newCloud.CloudFacade;
import com.syvolin.cloud.newCloud.activity.CloudManagementActivity;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo;
import com.syvolin.cloud.newCloud.event.CloudUploadSwitchEvent;
import com.syvolin.cloud.newCloud.image.CloudRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The injected-looking fields below are not assigned in this class. getContentLayoutId calls the
 * injector with this fragment, and onViewCreated and isChinaServer rely on serverInfo and
 * deviceManager being set by the time they run.
 */
public class CloudMyFragment extends SimpleBarRootFragment implements View.OnClickListener, zjSwitch.OnSwitchChangedListener {

    com.syvolin.cloud.newCloud.api.CloudRepository cloudService;

    ServerInfo serverInfo;

    /**
     * Analytics builder: every event here is sent as newBuilder(activity), then an event name,
     * optional headers, then report().
     */
    BuilderProvider tracker;

    /**
     * Only compared with one brand value in onViewCreated, to hide the FAQ row.
     */
    String brand;

    DeviceManager deviceManager;
    private View freeChargeLayout;
    private TextView serviceTimeText;
    private TextView expireTimeText;
    private String uid;
    /**
     * Built lazily on the first click and then reused, so it keeps the uid, model and pin flag
     * from that moment; later changes to those fields do not reach it.
     */
    private Intent cachedIntent;

    /**
     * Called from onClick after onViewCreated has read the arguments, so uid and deviceModel are
     * normally set. The same Intent object is returned each time and later gets a target class set
     * on it.
     */
    private Intent buildCloudIntent() {
        if (cachedIntent == null) {
            cachedIntent = new Intent();
            cachedIntent.putExtra("uid", uid);
            cachedIntent.putExtra("model", deviceModel);
            cachedIntent.putExtra("is_need_pin_code", needPinCode);
        }
        return cachedIntent;
    }

    /**
     * Maps a service length in months to a label: 1, 3, 6 and 12 have their own strings, and any
     * other value, for example 24, goes through the months format string with the number filled
     * in.
     */
    public static String getServiceCycleText(Context context, int cycle) {
        if (cycle == 1) {
            return context.getString(R.string.system_oneMonth);
        } else if (cycle == 3) {
            return context.getString(R.string.system_quarter);
        } else if (cycle == 6) {
            return context.getString(R.string.system_sixMonths);
        } else if (cycle == 12) {
            return context.getString(R.string.system_oneYear);
        } else {
            return String.format(context.getString(R.string.system_months), cycle);
        }
    }

    /**
     * Last successful query result. It stays null until the first success and is not cleared when
     * a later query fails, so the click handlers act on the most recent good data.
     */
    protected DeviceCloudInfo cloudInfo;
    /**
     * Set in bindCloudInfo before the zero-time check. updateUploadSwitch uses it to show the mode
     * row, and updateMotionSetting uses it to force motion-only.
     */
    private boolean supportAllDay;

    /**
     * Baseline state for when there is no plan period (also applied right after view setup). The
     * upload switch is turned off, which hides the mode row. The enter row is disabled only when a
     * device is known and disconnected; otherwise it is left as it was.
     */
    private void resetLayouts() {
        updateUploadSwitch(false);
        buyLayout.setLayoutEnable(isAdminDevice);
        switchLayout.setLayoutEnable(false);
        videoDownloadLayout.setLayoutEnable(false);
        peopleStatisticsLayout.setLayoutEnable(false);
        if(device != null && !device.isConnected()){
            enterCloudLayout.setLayoutEnable(false);
        }
    }

    /**
     * The argument keys must match the ones read in onViewCreated. The deviceName parameter is
     * stored under "uid" and becomes the uid used for every query.
     */
    public static CloudMyFragment newInstance(String deviceName, String deviceModel, boolean isNeedPin) {
        CloudMyFragment f = new CloudMyFragment();
        Bundle b = new Bundle();
        b.putString("uid", deviceName);
        b.putString("model", deviceModel);
        b.putBoolean("is_need_pin_code", isNeedPin);
        f.setArguments(b);
        return f;
    }

    private String deviceModel;
    private boolean needPinCode;
    /**
     * Motion-only mode switch inside modeLayout. updateUploadSwitch controls whether its row is
     * visible.
     */
    protected zjSwitch modeSwitch;
    private ImageView popCloseButton;

    /**
     * Loads the free-trial offer for this uid. The result is observed on the main thread and
     * disposed with the fragment's scope. The banner is shown only when shouldActive is true, with
     * the activation deadline and the service length built by getServiceCycleText.
     */
    private void fetchFreeChargeInfo() {
        showLoading();
        CloudRepository.getInstance().fetchFreeCloudInfo(uid)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new ResultObserver<FreeCloudInfo>() {
                    @Override
                    public void onNext(FreeCloudInfo info) {
                        dismissLoading();
                        if (info.shouldActive()) {
                            String expireTime = getString(R.string.cloud_activateDeadline) +
                                    TimeUtils.formatDate(info.getExpiredTime());
                            String serviceTime = String.format(getString(R.string.cloud_activate), getServiceCycleText(getContext(), info.getServiceCycle()));
                            // Highlights the deadline when fewer than 30 days remain; for example,
                            // an expiry 12 days away turns it to the highlight color. No branch
                            // here sets the color back.
                            if (TimeUtils.daysBetween(System.currentTimeMillis(), info.getExpiredTime()) < 30) {
                                expireTimeText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                            }
                            expireTimeText.setText(expireTime);
                            serviceTimeText.setText(serviceTime);
                            freeChargeLayout.setVisibility(View.VISIBLE);
                        } else {
                            freeChargeLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                    }
                });
    }

    private TextView cameraNameText;
    private TextView dueDateText, uploadVideoText;
    private TextView videoDurationText;
    private TextView serviceStatusText;
    private TextView switchSubtitleText;
    private TextView actionButton;
    private TextView validityText;
    protected zjSwitch uploadSwitch;
    private TextView switchHintText;
    private LabelLayout videoDownloadLayout;
    private LabelLayout peopleStatisticsLayout;
    private LabelLayout switchLayout;
    private LabelLayout modeLayout;
    private LabelLayout enterCloudLayout;
    private LabelLayout buyLayout;
    private LabelLayout orderLayout;
    private String deviceName;
    protected DeviceStatus device;

    /**
     * The mode row is visible only when all three hold: not the China server, upload on, and
     * supportAllDay. For example, a Europe server with upload on and supportAllDay false hides it.
     */
    private void updateUploadSwitch(boolean on) {
        uploadSwitch.setChecked(on);
        if (!isChinaServer() && on && supportAllDay) {
            modeLayout.setVisibility(View.VISIBLE);
        } else {
            modeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * restDays counts days from now to the end time, and a reminder is considered only at 7, 3, 1
     * or 0 days. On those days it is skipped for plans of 2 days or less, and shown only if it was
     * never dismissed (stored value 0) or was last dismissed on an earlier day; for example,
     * restDays 3 with a dismissal yesterday shows it. On other days it falls through, filling the
     * message and close handler without changing visibility.
     */
    private void updateExpireReminder(long endTime, long beginTime) {
        long curTime = System.currentTimeMillis();
        int restDays = TimeUtils.daysBetween(System.currentTimeMillis(), endTime);
        boolean showed = (restDays == 7) || (restDays == 3) || (restDays == 1) || (restDays == 0);
        if (showed) {
            // The key includes the uid, so each device keeps its own dismissal time.
            long lastShowReminderDay = getHelper().getLongPref("CLOUD_SHOWN_DAYS" + uid, 0L);
            if (TimeUtils.daysBetween(beginTime, endTime) <= 2) {
                // 对于本次服务时长是少于2天，不显示
                return;
            }
            if (lastShowReminderDay == 0 || TimeUtils.daysBetween(lastShowReminderDay, curTime) > 0) {
                findView(R.id.llCloudExpireReminder).setVisibility(View.VISIBLE);
            } else {
                return;
            }
        }
        String endDate = TimeUtils.formatTime(endTime);
        TextView popMessage = (TextView) findView(R.id.popMessage);
        popMessage.setText(String.format(
                getString(R.string.payment_hint_deductionTime),
                restDays, endDate));
        popCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findView(R.id.llCloudExpireReminder).setVisibility(View.GONE);
                // Stores curTime, captured when the method ran, not the click time.
                getHelper().putLongPref("CLOUD_SHOWN_DAYS" + uid, curTime);
            }
        });
    }

    /**
     * Fills the page from one query result. It returns early when detached, because the getString
     * and getResources calls below need an attached activity.
     */
    private void bindCloudInfo(DeviceCloudInfo info) {
        if (getActivity() == null) {
            return;
        }

        int videoDays = info.getSubtype();
        supportAllDay = info.isSupportAllDay();
        long beginTime = info.getStartTime();
        long endTime = info.getEndTime();
        long totalSeconds = info.getSumVideoDuration();
        long curDaySeconds = info.getTodayVideoDuration();
        // A zero start or end means there is no plan period, so the page goes back to the reset
        // layout. supportAllDay has already been updated by this point.
        if (info != null && (info.getStartTime() == 0 || info.getEndTime() == 0)) {
            resetLayouts();
            return;
        }

        if (supportAllDay) {
            switchSubtitleText.setText(R.string.cloud_my_cloud_upload_CVR);
        }

        // Once there is a period, the camera name is pinned to the top of its parent.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraNameText.getLayoutParams();
        if (params != null) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            cameraNameText.setLayoutParams(params);
        }

        // Days from now to the plan end. This is negative after expiry, which the expired branch
        // relies on.
        int curDays = TimeUtils.daysBetween(System.currentTimeMillis(), info.getEndTime());
        if (info.isInService()) {
            // A non-admin always sees upload off and the mode switch is left untouched. An admin
            // sees the server's upload and detection states.
            if (!isAdminDevice) {
                updateUploadSwitch(false);
            } else {
                updateUploadSwitch(info.isOpenCloud());
                modeSwitch.setChecked(info.isOpenDetection());
            }
            serviceStatusText.setText(R.string.cloud_serviceUsing);
            switchHintText.setText(R.string.cloud_videoUpload_switch_hint);
            switchLayout.setLayoutEnable(isAdminDevice);
            // The people-statistics row is usable only while the device is connected.
            if(device != null && device.isConnected()) {
                peopleStatisticsLayout.setLayoutEnable(true);
            } else {
                peopleStatisticsLayout.setLayoutEnable(false);
            }
            dueDateText.setTextColor(getResources().getColor(R.color.black60));
            uploadVideoText.setTextColor(getResources().getColor(R.color.black60));
            validityText.setTextColor(getResources().getColor(R.color.black60));
            dueDateText.setText(String.format(getString(R.string.cloud_expiredHint), curDays));
            updateVideoDurationText(totalSeconds, curDaySeconds, videoDays);
            // On China, the button text depends on isFreeService or isFromApple, and the validity
            // row shows the full start–end range. Other regions show the reminder and subscription
            // wording instead.
            if (isChinaServer()) {
                if (info.isFreeService() || info.isFromApple()) {
                    actionButton.setText(R.string.cloud_subscription_inService);
                } else {
                    actionButton.setText(R.string.cloud_repurchase);
                }
                validityText.setText(getString(R.string.cloud_serviceValidity) + TimeUtils.formatRange(info.getStartTime(), info.getEndTime()));
            } else {
                updateExpireReminder(info.getEndTime(), info.getStartTime());
                // Keeps the pay type on the button's tag; the button's click path in this class
                // does not read it.
                actionButton.setTag(info.getPayType());
                // Auto-renew plans show the next payment time, and others show the end date.
                if (info.isAutoRenew()) {
                    if(!info.isInService()) {
                        actionButton.setText(R.string.cloud_goToBuy);
                        validityText.setText(getString(R.string.payment_order_end_time) + TimeUtils.formatDate(info.getEndTime()));
                    }else{
                        actionButton.setText(R.string.cloud_subscription_in);
                        validityText.setText(getString(R.string.cloud_international_subscription_order_next_payment_time) + TimeUtils.formatTime(info.getEndTime()));
                    }
                } else {
                    actionButton.setText(R.string.cloud_subscription_inService);
                    validityText.setText(getString(R.string.payment_endTime) + TimeUtils.formatDate(info.getEndTime()));
                }
            }
            // With fewer than 10 days left, the due date turns to the highlight color. The
            // validity text is recolored only while that view is enabled.
            if (curDays < 10) {
                dueDateText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                if (validityText.isEnabled()) {
                    validityText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                }
            }

        } else {
            // Expired or never-bought plan: upload and statistics are turned off and the purchase
            // wording is used.
            updateUploadSwitch(false);
            switchLayout.setLayoutEnable(false);
            peopleStatisticsLayout.setLayoutEnable(false);

            // Days until stored videos are removed: the negative days since expiry plus the
            // retention days from getSubtype. For example, 3 days after expiry with 7 retention
            // days gives 4. At 10 days after expiry the sum is -3, so the no-video text is shown.
            int restDays = curDays + videoDays;
            videoDurationText.setVisibility(View.VISIBLE);

            if (isChinaServer()) {
                actionButton.setText(R.string.cloud_purchase);
            } else {
                actionButton.setText(R.string.cloud_goToBuy);
            }
            if (restDays < 0) {
                videoDurationText.setText(R.string.cloud_noVideo_Upload);
            } else {
                videoDurationText.setText(String.format(getString(R.string.cloud_videoDeleteHint), restDays));
            }

            // hasBind separates a plan that never existed from one that lapsed. Only the lapsed
            // case changes the due-date, upload and validity texts to their expired forms.
            if (!info.hasBind()) {
                serviceStatusText.setText(R.string.cloud_noSubscription);
                actionButton.setText(R.string.cloud_goToBuy);

            } else {
                serviceStatusText.setText(R.string.cloud_serviceExpired);
                switchHintText.setText(R.string.cloud_videoUpload_switch_hint2);
                dueDateText.setText(R.string.cloud_expired);
                uploadVideoText.setText(R.string.cloud_videoUpload_stop);
                dueDateText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                uploadVideoText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
                validityText.setText(R.string.cloud_serviceExpired);
            }
            if (validityText.isEnabled()) {
                validityText.setTextColor(getResources().getColor(R.color.cloud_free_charge_text));
            }
        }
        // Any result with a plan period enables video download. On China, a non-admin cannot use
        // the buy row.
        videoDownloadLayout.setLayoutEnable(true);
        if (!isAdminDevice && isChinaServer()) {
            buyLayout.setLayoutEnable(false);
        }
        // Outside China the due date is hidden while in service, because the validity row already
        // carries the date there.
        if (!isChinaServer() && info.isInService()) {
            dueDateText.setVisibility(View.GONE);
        } else {
            dueDateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits each value into quotient and remainder by 60 for the two-unit format; for example,
     * 125 gives 2 and 5. Values under 60 use the single-unit format as they are. On China, the
     * total goes to the enter row's subtitle and today's amount to the upload text. Elsewhere only
     * the total is shown, in the upload text, and the subtitle is hidden.
     */
    private void updateVideoDurationText(long totalSeconds, long curDaySeconds, int videoDays) {
        String totalText;
        String curDaysText;
        if (totalSeconds < 60) {
            totalText = String.format(getString(R.string.cloud_videoUpload_totalMinute), videoDays, totalSeconds);
        } else {
            totalText = String.format(getString(R.string.cloud_videoUpload_totalHour), videoDays, totalSeconds / 60, totalSeconds % 60);
        }
        if (curDaySeconds < 60) {
            curDaysText = String.format(getString(R.string.cloud_videoUploaded_minute), curDaySeconds);
        } else {
            curDaysText = String.format(getString(R.string.cloud_videoUploaded_hour), curDaySeconds / 60, curDaySeconds % 60);
        }
        if (isChinaServer()) {
            videoDurationText.setText(totalText);
            uploadVideoText.setText(curDaysText);
            videoDurationText.setVisibility(View.VISIBLE);
        } else {
            uploadVideoText.setText(totalText);
            videoDurationText.setVisibility(View.GONE);
        }
    }

    /**
     * Region checks read the injected serverInfo on every call, so the result follows whatever
     * location it reports at that moment.
     */
    private boolean isChinaServer() {
        return serverInfo.getServerLocation() == ServerInfo.ServerLocation.CHINA;
    }

    private boolean isEuropeServer() {
        return serverInfo.getServerLocation() == ServerInfo.ServerLocation.EUROPE;
    }

    /**
     * Set to true in onViewCreated only when the device is found and online. No code in this class
     * resets it to false.
     */
    private boolean isAdminDevice;

    /**
     * On success the page is bound, the free-trial banner is loaded and the result is cached.
     * cloudInfo is written after bindCloudInfo, which does not read it. On error the free-trial
     * query still runs, so the banner can appear without plan data. Each step shows and dismisses
     * its own loading indicator.
     */
    private void fetchCloudInfo() {
        showLoading();
        CloudRepository.getInstance().queryDeviceCloud(uid)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new ResultObserver<DeviceCloudInfo>() {
                    @Override
                    public void onNext(DeviceCloudInfo info) {
                        dismissLoading();
                        bindCloudInfo(info);
                        fetchFreeChargeInfo();
                        cloudInfo = info;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                        fetchFreeChargeInfo();
                    }

                });

    }

    /**
     * Public entry point for re-querying; onResume and onHiddenChanged call it.
     */
    public void refresh() {
        fetchCloudInfo();
    }

    /**
     * When the device does not support all-day recording, motion-only is forced on, so "1" is only
     * ever sent when supportAllDay is true. The tracking event keeps the value the caller passed.
     * For example, on=true, checked=false and supportAllDay=false sends "0". modeChange tells
     * which switch the user changed, so a failure sets that one back.
     */
    protected void updateMotionSetting(boolean on, boolean checked, boolean modeChange) {
        tracker.newBuilder(getActivity())
                .setEventName("CloudSetting_motionOnly_click").setHeader("attach1", checked ? "on" : "off")
                .report();
        // Kept before the override below, so a failure on the mode switch restores the value the
        // user saw, not the forced one.
        final boolean requestedMode = checked;
        showLoading();
        if (!checked && !supportAllDay) {
            checked = true;
        }
        CloudRepository.getInstance().requestCloudMode(on, uid, checked ? "0" : "1")
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onNext(String result) {
                        dismissLoading();
                        // On success the upload switch takes the requested state, which also
                        // updates the mode row. Other listeners are notified, and the device
                        // status is refreshed.
                        updateUploadSwitch(on);
                        EventBus.getInstance().post(new CloudUploadSwitchEvent());
                        if (device != null) {
                            device.refresh();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismissLoading();
                        // A failed request sets the changed switch back to the opposite of the
                        // requested state; an upload change also updates the mode row's visibility.
                        if (modeChange) {
                            modeSwitch.setChecked(!requestedMode);
                        } else {
                            updateUploadSwitch(!on);
                        }
                    }
                });
    }

    /**
     * Hook used instead of a request when upload is turned on against the China server. It does
     * nothing in this class, so subclasses decide what happens.
     */
    protected void onUploadSwitchOn(boolean newState) {

    }

    /**
     * Opens the purchase page and then reports the click.
     */
    protected void purchaseAgain() {
        CloudRepository.getInstance().openPurchasePage();
        tracker.newBuilder(getActivity()).setEventName("PurchaseAgain")
                .setHeader("result","Click")
                .report();
    }

    /**
     * Injection is placed here so the dependencies are set when the base class asks for the
     * layout.
     */
    @Override
    protected int getContentLayoutId() {
        CloudFacade.component.inject(this);
        return R.layout.cl_fragment_cloud_my;
    }

    /**
     * Returns the status text to the calling activity. A pending free trial replaces it with the
     * experience string. Without a device, the uid is used for the lookup.
     */
    @Override
    public void onNavigationClick(View v) {
        String cloudDeviceState = serviceStatusText.getText().toString();
        Intent intent = new Intent();
        FreeCloudInfo freeInfo = CloudRepository.getInstance().getFreeCloudInfo(device != null ? device.getDeviceName() : uid);
        if (freeInfo != null && freeInfo.shouldActive()) {
            intent.putExtra("cloudDeviceState", getString(R.string.cloud_to_experience));
        } else {
            intent.putExtra("cloudDeviceState", cloudDeviceState);
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 4001 result with OK hides the free-trial banner directly, without re-querying.
        if (requestCode == 4001 && resultCode == Activity.RESULT_OK) {
            freeChargeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Built on every click, although only the management row uses it.
        Intent myIntent = buildCloudIntent();
        int id = v.getId();
        if (id == R.id.enterMyCloud) {
            EventBus.getInstance().post(new CloudEnterEvent(deviceName, uid, Long.valueOf(-1), false));
            tracker.newBuilder(getActivity()).setEventName("EnterCloud").setHeader("result","UserpageCloud").report();
        } else if (id == R.id.buyMyCloudLabel) {
            // On the China server, a device whose getIp() equals one specific model string goes to
            // onSpecialDeviceBuy, which is empty here, and nothing else runs.
            if (isChinaServer() && device != null && "yunyi.camera.v1".equals(device.getIp())) {
                onSpecialDeviceBuy();
                return;
            }
            tracker.newBuilder(getActivity())
                    .setEventName("cloudChannel_cloudSetting").report();
            // In service: the China admin path opens the order page for free or isFromApple plans,
            // and otherwise opens the SKU page with the order code and skuId. Every other
            // in-service case opens the order page. With no cached info, or a plan out of service,
            // the purchase page opens.
            if (cloudInfo != null && cloudInfo.isInService()) {
                if (isChinaServer() && isAdminDevice) {
                    if (cloudInfo.isFreeService() || cloudInfo.isFromApple()) {
                        CloudRepository.getInstance().openOrderPage(cloudInfo.getOrderCode());
                    } else {
                        CloudRepository.getInstance().openSkuPage(cloudInfo.getOrderCode(), String.valueOf(cloudInfo.getSkuId()));
                    }
                } else {
                    CloudRepository.getInstance().openOrderPage(cloudInfo.getOrderCode());
                }
            } else {
                purchaseAgain();
            }
        } else if (id == R.id.myCloudSwitch) {
            // The handler runs with the target state while the switch still shows the old one; the
            // switch is flipped afterwards. updateMotionSetting later sets it again from the
            // response.
            onSwitchChanged(uploadSwitch, !uploadSwitch.isChecked());
            uploadSwitch.setChecked(!uploadSwitch.isChecked());
        } else if (id == R.id.myCloudMode) {
            onSwitchChanged(modeSwitch, !modeSwitch.isChecked());
            modeSwitch.setChecked(!modeSwitch.isChecked());
        } else if (id == R.id.myCloudVideoDownload) {
            ARouter.getInstance().build("/cloud/videodownload").navigation();
        } else if (id == R.id.myCloudPeopleStatistics) {
            // Passes the current upload state to the statistics screen.
            ARouter.getInstance().build("/app/people_statistics")
                    .withBoolean("chooseIsOpenCloud", uploadSwitch.isChecked())
                    .navigation();
            tracker.newBuilder(getActivity()).setEventName("CloudSetting_passengerFlow_click").report();
        } else if (id == R.id.myOrderLabel) {
            // Uses the cached order code when a query has succeeded, and otherwise opens the renew
            // page.
            if (cloudInfo != null) {
                CloudRepository.getInstance().openOrderPage(cloudInfo.getOrderCode());
            } else {
                CloudRepository.getInstance().openRenewPage();
            }
        } else if (id == R.id.myDeviceManager) {
            // One specific application package, or a non-China server whose module platform
            // matches one value, opens the plan page. Everyone else gets the management activity
            // with the cached intent.
            if (getActivity().getPackageName().equals("com.yitechnology.kamihome") || (!isChinaServer() && CloudFacade.moduleConfig.getPlatform().equals("yihome"))) {
                CloudRepository.getInstance().openPlanPage();
            } else {
                myIntent.setClass(getActivity(), CloudManagementActivity.class);
                startActivity(myIntent);
            }
        } else if (id == R.id.freeChargeBtn) {
            // Uses the device's name when the device is known, and otherwise the uid.
            CloudRepository.getInstance().openCloudWebViewWithName(device != null ? device.getDeviceName() : uid, deviceName);
        } else if (id == R.id.myCloudExplain) {
            tracker.newBuilder(getActivity()).setEventName("CloudSetting_faq_click").report();
            // The FAQ page is chosen by region: a default address, one for China and one for
            // Europe.
            String faqUrl = "https://api.cloudcam.example/homecamera/cloud.html";
            if (isChinaServer()) {
                faqUrl = "https://app.cloudcam.example/faq/";
            } else if (isEuropeServer()) {
                faqUrl = "https://api.cloudcam.example/homecamera/cloud_euro.html";
            }
            H5Activity.launch(getActivity(), faqUrl);
        }
    }

    /**
     * Special-device purchase hook; it does nothing in this class.
     */
    protected void onSpecialDeviceBuy() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLogger.debugTagged("CloudMyFragment", " onHiddenChanged: " + hidden);
        // Re-queries each time the fragment becomes visible again.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only visible fragments re-query on resume, so hidden ones in the same container do not
        // send requests.
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch s, boolean newState) {
        // For upload: turning it on against the China server goes to the hook, and every other
        // case sends the request with the current mode state and modeChange false. The tracking
        // event reads the switch as it is at that moment.
        if (s == uploadSwitch) {
            if (isChinaServer() && newState) {
                onUploadSwitchOn(newState);
            } else {
                updateMotionSetting(newState, modeSwitch.isChecked(), false);
            }
            tracker.newBuilder(getActivity())
                    .setEventName("CloudSetting_uploadswitch_click").setHeader("attach1", uploadSwitch.isChecked() ? "on" : "off")
                    .report();
        } else if (s == modeSwitch) {
            // For mode: sends the current upload state with the new mode, and modeChange true, so
            // a failure rolls back the mode switch.
            updateMotionSetting(uploadSwitch.isChecked(), newState, true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.cloud_myCloud);
        setBaseLineHidden(true);
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
            deviceModel = getArguments().getString("model");
            needPinCode = getArguments().getBoolean("is_need_pin_code");
        }
        // The result can be null for an unknown uid. Later code then falls back to the uid or to
        // defaults.
        device = deviceManager.findDevice(uid);
        popCloseButton = view.findViewById(R.id.ivPopClose);
        freeChargeLayout = view.findViewById(R.id.freeChargeLayout);
        serviceTimeText = view.findViewById(R.id.serviceTimeText);
        expireTimeText = view.findViewById(R.id.expireTimeText);
        uploadVideoText = view.findViewById(R.id.cloudUploadVideoText);
        dueDateText = view.findViewById(R.id.cloudDueDateText);
        cameraNameText = view.findViewById(R.id.cloudCameraNameText);
        ImageView cameraSnapImg = view.findViewById(R.id.cloudCameraSnapImg);
        videoDownloadLayout = view.findViewById(R.id.myCloudVideoDownload);
        peopleStatisticsLayout = view.findViewById(R.id.myCloudPeopleStatistics);
        switchLayout = view.findViewById(R.id.myCloudSwitch);
        switchSubtitleText = switchLayout.getSubtitleView();
        uploadSwitch = (zjSwitch) switchLayout.getIndicatorView();
        switchHintText = view.findViewById(R.id.switchhint);
        uploadSwitch.setOnSwitchChangedListener(this);
        // The statistics row stays visible only when getIp() equals one specific value. Admin
        // status requires the device to be online at setup.
        if (device != null) {
            device.refresh();
            // 人流量统计
            if (!"yunyi.camera.htwo1".equals(device.getIp())) {
                peopleStatisticsLayout.setVisibility(View.GONE);
            }
            if (device.isOnline()) {
                isAdminDevice = true;
            }
        }

        // Null when no device was found, which leaves the camera name empty.
        deviceName = device != null ? device.getNickname() : null;


        cameraNameText.setText(deviceName);

        modeLayout = view.findViewById(R.id.myCloudMode);
        modeSwitch = (zjSwitch) modeLayout.getIndicatorView();
        modeSwitch.setOnSwitchChangedListener(this);
        // Starts with upload off, which also hides the mode row until data arrives.
        updateUploadSwitch(false);
        enterCloudLayout = view.findViewById(R.id.enterMyCloud);
        serviceStatusText = (TextView) enterCloudLayout.getDescriptionView();

        videoDurationText = enterCloudLayout.getSubtitleView();
        orderLayout = view.findViewById(R.id.myOrderLabel);
        TextView orderTitle = orderLayout.getTitleView();
        TextView orderSubtitle = orderLayout.getSubtitleView();

        buyLayout = view.findViewById(R.id.buyMyCloudLabel);

        actionButton = (TextView) buyLayout.getDescriptionView();
        validityText = buyLayout.getSubtitleView();
        TextView buyTitle = buyLayout.getTitleView();

        // On China the buy row's description is styled as a rounded button and the arrow is
        // hidden. Elsewhere the rows use subscription wording and the ctvUrl view is hidden.
        if (isChinaServer()) {
            orderTitle.setText(R.string.payment_myOrder);
            buyLayout.getIndicatorView().setVisibility(View.GONE);
            int padding = DisplayUtils.dpToPxInt(5.0F, getActivity());
            actionButton.setPadding(padding, padding, padding, padding);
            actionButton.setMinWidth(DisplayUtils.dpToPxInt(48.0F, getActivity()));
            actionButton.setGravity(Gravity.CENTER);
            actionButton.setBackgroundResource(R.drawable.btn_round_green);
            actionButton.setTextColor(getResources().getColor(R.color.buy_cloud_text_color));
        } else {
            orderTitle.setText(R.string.cloud_subscription);
            actionButton.setText(R.string.cloud_goToBuy);
            serviceStatusText.setText(R.string.cloud_noSubscription);
            buyTitle.setText(R.string.cloud_subscription);
            validityText.setText(R.string.cloud_goToBuy);
            orderSubtitle.setText(R.string.cloud_subscriptionRecord);
            findView(R.id.ctvUrl).setVisibility(View.GONE);
        }
        orderLayout.setOnClickListener(this);
        buyLayout.setOnClickListener(this);

        enterCloudLayout.setOnClickListener(this);
        modeLayout.setOnClickListener(this);
        switchLayout.setOnClickListener(this);
        videoDownloadLayout.setOnClickListener(this);
        peopleStatisticsLayout.setOnClickListener(this);

        findView(R.id.myCloudExplain).setOnClickListener(this);
        if ("kuke".equals(brand)) {
            findView(R.id.myCloudExplain).setVisibility(View.GONE);
        }
        findView(R.id.freeChargeBtn).setOnClickListener(this);
        // Applies the baseline before any query result, so rows are not usable until bindCloudInfo
        // enables them.
        resetLayouts();
        cameraSnapImg.setImageResource(device != null ? device.getBatteryLevel() : R.drawable.choose_camera_type_g1);
        tracker.newBuilder(getActivity()).setEventName("PageMyCloud").report();
    }


}
