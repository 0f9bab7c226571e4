/*
 * Loads and edits alert messages from AlertDao, using the paging, selection and filter state
 * inherited from BaseMessageFragment. Footer loads fetch successive pages of 20, and header
 * refresh fetches the newest 20. Each kind of request is guarded by its own flag, so further calls
 * are dropped while one is in flight. Selection keeps items' selected flags and selectedMessages
 * in step. Delete and mark-read act on selectedMessages, or on every item when nothing is
 * selected.
 */
package com.dorvania.yicamera.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.callback.AlertListCallback;
import com.syvolin.cloud.newCloud.util.ResultCallback;
import com.dorvania.yicamera.db.AlertDao;
import com.dorvania.yicamera.db.AlertDatabase;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用消息页面,
 */

public abstract class MyBaseMessageFragment extends BaseMessageFragment<AlertInfo> {

    @Override
    protected void loadData(final boolean reset) {
        AntsLog.d("MyBaseMessageFragment", "getFooterRefresh pageNum :" + pageNum + ", isPullFooterRefreshSuccess : " + isFooterRefreshSuccess);
        // A false flag means a footer load is still in flight, so this call is dropped rather than
        // queued.
        if (!isFooterRefreshSuccess) {
            return;
        }
        // The flag is cleared before the query. onSuccess and onFailure set it back to true.
        isFooterRefreshSuccess = false;
        AlertDao.getInstance().queryPage(getHelper().getStringPref("USER_NAME"), reset, productUid, activityTypes, startTime, endTime,
                pageNum * 20, (pageNum + 1) * 20, new AlertListCallback<List<AlertInfo>>() {
                    @Override
                    public void onUpdate() {
                        AntsLog.d("MyBaseMessageFragment", "getFooterRefresh onUpdate");
                        // An update from the DAO restarts paging from the first page.
                        pageNum = 0;
                        loadData(false);
                    }

                    @Override
                    public void onSuccess(List<AlertInfo> result) {
                        isFooterRefreshSuccess = true;
                        // an answer that comes after the tab closed is dropped
                        if (!isAdded()) {
                            return;
                        }
                        AntsLog.d("MyBaseMessageFragment", "getFooterRefresh onSuccess, result:" + result.size());
                        pullRefresh.onFooterRefreshComplete();
                        onSuccessUpdateView(result);
                        // pageNum advances only after a successful page, so a failed load asks for
                        // the same range again.
                        pageNum++;
                    }

                    @Override
                    public void onFailure() {
                        isFooterRefreshSuccess = true;
                        AntsLog.d("MyBaseMessageFragment", "getFooterRefresh onFailure");
                        pullRefresh.onFooterRefreshComplete();
                    }
                });
    }

    @Override
    protected void reloadAfterRefresh() {
        AntsLog.d("MyBaseMessageFragment", "getHeaderRefresh isPullHeaderRefreshSuccess : " + isHeaderRefreshSuccess);
        if (!isHeaderRefreshSuccess) {
            return;
        }
        isHeaderRefreshSuccess = false;
        // This always asks for the newest range, 0 to 20.
        AlertDao.getInstance().queryLatest(getHelper().getStringPref("USER_NAME"), productUid, activityTypes, startTime, endTime, 0, 20,
                new AlertListCallback<List<AlertInfo>>() {
                    @Override
                    public void onUpdate() {
                        AntsLog.d("MyBaseMessageFragment", "getHeaderRefresh onUpdate");
                        pageNum = 0;
                        loadData(false);
                    }

                    @Override
                    public void onSuccess(List<AlertInfo> result) {
                        isHeaderRefreshSuccess = true;
                        if (!isAdded()) {
                            return;
                        }
                        AntsLog.d("MyBaseMessageFragment", "getHeaderRefresh onSuccess, result:" + result.size());
                        pullRefresh.onHeaderRefreshComplete();
                        onSuccessUpdateView(result);
                        // After a refresh the first page is in place, so the next footer load
                        // starts at pageNum 1, which is 20 to 40.
                        pageNum = 1;
                    }

                    @Override
                    public void onFailure() {
                        isHeaderRefreshSuccess = true;
                        AntsLog.d("MyBaseMessageFragment", "getHeaderRefresh onFailure");
                        pullRefresh.onHeaderRefreshComplete();
                    }
                });
    }

    @Override
    protected void selectAll(boolean isSelectAll) {
        // Only loadedItems is walked, so messages that cannot be selected are never flagged or
        // added.
        selectedMessages.clear();
        for (AlertInfo info : loadedItems) {
            info.selected = isSelectAll;
            if (isSelectAll) {
                selectedMessages.add(info);
            }
        }
    }

    @Override
    protected void appendItems(List<AlertInfo> result) {
        // Messages that are not selectable stay in items but never enter loadedItems.
        // Once any message is loaded, SHOW_MESSAGE_TIPS is set to true; it is never reset here.
        if (result != null) {
            // items receives every message, selectable or not.
            items.addAll(result);
            for (AlertInfo info : result) {
                if (info.selectable) {
                    loadedItems.add(info);
                }
            }
            if (!items.isEmpty()) {
                PreferenceHelper.getInstance().put("SHOW_MESSAGE_TIPS", true);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDao.getInstance().init(getActivity());
    }

    @Override
    protected List<String> getCalendarDates() {
        List<String> deviceUids = new ArrayList<>();
        // With no device, the default types are used. With a device, its uid is the only filter.
        // AlertDao then narrows the result by activityTypes.
        if (TextUtils.isEmpty(productUid)) {
            deviceUids = getProductUids();
        } else {
            deviceUids.add(productUid);
        }
        // The day list comes from alertDays, given the chosen uids and activityTypes.
        return AlertDao.getInstance().alertDays(deviceUids, activityTypes);
    }

    @Override
    protected void resetFilters() {
        // The map is rebuilt from scratch, keyed by did. It holds only devices that are active and
        // have alerts.
        productNames.clear();
        for (DeviceInfo deviceInfo : devices) {
            if (deviceInfo.active && deviceInfo.hasAlert()) {
                productNames.put(deviceInfo.did, deviceInfo.nickName);
            }
        }
    }

    @Override
    protected void toggleSelected(AlertInfo messageInfo) {
        // Messages that cannot be selected ignore toggles.
        if (!messageInfo.selectable) {
            return;
        }
        messageInfo.selected = !messageInfo.selected;
        if (messageInfo.selected) {
            selectedMessages.add(messageInfo);
        } else {
            selectedMessages.remove(messageInfo);
        }
    }

    public void deleteSelected() {
        // A copy is taken so later changes to selectedMessages do not alter what this call
        // deletes.
        final List<AlertInfo> deleteMessages = new ArrayList<>(selectedMessages);
        // with nothing selected, every loaded message is affected
        if (deleteMessages.size() == 0) {
            deleteMessages.addAll(items);
        }
        mActivity.showLoading();
        UserInfo info = UserManager.getInstance().getUserInfo();
        AlertDao.getInstance().deleteAlerts(info.getUserId(), deleteMessages, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                mActivity.dismissLoading();
                // Deleted messages are removed from both lists only after the DAO reports success.
                items.removeAll(deleteMessages);
                loadedItems.removeAll(deleteMessages);
                // If nothing is left, paging restarts from the first page with a reset query.
                // Otherwise the remaining data is reset in place.
                if (items.size() == 0) {
                    pageNum = 0;
                    loadData(true);
                } else {
                    onDataReset();
                }
                updateViewState();
                updateEmptyState();
                getHelper().showToast(R.string.cameraSetting_delete_hint_succeed);
            }

            @Override
            public void onFailure() {
                mActivity.dismissLoading();
                getHelper().showToast(R.string.cameraSetting_delete_hint_failed);
            }
        });
    }

    public void markSelectedRead() {
        final ArrayList<AlertInfo> readMessages = new ArrayList<>(selectedMessages);
        // with nothing selected, every loaded message is affected
        if (readMessages.size() == 0) {
            readMessages.addAll(items);
        }
        for (AlertInfo messageInfo : readMessages) {
            // Status 1 is set on each message locally, and the views are updated, before the
            // database write.
            messageInfo.status = 1;
            messageInfo.selected = false;
        }
        updateViewState();
        StatisticHelper.reportMarkRead(getActivity(), readMessages.size());
        // The same messages are then written as read through AlertDatabase.
        AlertDatabase.getInstance().markRead(readMessages);
        getHelper().showToast(R.string.alert_mark_success);
    }
}
