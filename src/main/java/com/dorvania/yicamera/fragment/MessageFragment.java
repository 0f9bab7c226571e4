/*
 * Shows the alert message list, loads each row's thumbnail and opens the right viewer when an
 * alert is tapped. Taps branch by alert type. One group opens cloud or camera playback at the
 * alert time. Another downloads the clip through AlertVideoDownloadTask and plays it, falling back
 * to the camera player on failure. Read status and download state are written to AlertDatabase,
 * and the adapter redraws from the shared items list. When the app was opened from a push,
 * handleMiPushAlert looks for the matching alert after each successful load and retries the
 * refresh a few times until it appears.
 */
package com.dorvania.yicamera.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.PlayerActivity;
import com.dorvania.yicamera.activity.message.MessageAlertVideoPlayActivity;
import com.dorvania.yicamera.adapter.BaseDeviceAdapter;
import com.dorvania.yicamera.adapter.HeaderRecyclerAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.syvolin.cloud.newCloud.util.ResultCallback;
import com.dorvania.yicamera.config.AppUrlConfig;
import com.dorvania.yicamera.db.AlertDao;
import com.dorvania.yicamera.db.AlertDatabase;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.download.AlertImageLoader;
import com.dorvania.yicamera.download.AlertVideoDownloadTask;
import com.dorvania.yicamera.receiver.MiMessageReceiver;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.util.ImageLoader;
import com.dorvania.yicamera.util.TimeUtil;
import com.bumptech.glide.request.RequestOptions;
import com.decoder.util.DateUtil;
import com.syvolin.base.bean.ServiceOrder;
import com.syvolin.base.h5.H5Activity;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.cloud.newCloud.activity.CloudVideoActivity;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.List;

public class MessageFragment extends MyBaseMessageFragment {
    /**
     * Shown in place of the empty hint when the list has been empty for at least 7 days and the
     * selected device has no service in force. It is built once in initViews.
     */
    private View noCloudView;
    private MessageAdapter messageAdapter;
    private boolean isEditMode = false;
    /**
     * The alert whose download was last requested. Only its download callbacks open a player, so
     * an earlier download that finishes later is stored but not shown.
     */
    private AlertInfo pendingAlert = null;
    /**
     * The alert last handed to the video player, kept so onResume can drop it from the list when
     * the deletion flag is set.
     */
    private AlertInfo playingAlert = null;

    /**
     * Number of delayed refreshes already posted while looking for the pushed alert. It is capped
     * at 3 and reset when the lookup ends.
     */
    private int retryCount = 0;
    private boolean alertHandled = false;
    /**
     * Restarts the header refresh, so that once a load completes, handleMiPushAlert can check the
     * new items again.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            pullRefresh.startHeaderRefresh();
        }
    };

    /**
     * Fills the empty-list hint with a fixed gap of 7 days, whatever the current end time is.
     */
    protected void updateEmptyHint() {
        long longTime = TimeUtil.parseMillis(TimeUtil.getTodayString() + "235959") - endTime;
        int dateGap = 7;
        int weekCompare = Long.compare(longTime, 7 * 24 * 60 * 60 * 1000L);
        noMessageText.setText(String.format(getString(R.string.alert_hint_noSavedMessage), dateGap));
    }

    /**
     * Resets the type filter to the single value -1 and refreshes. It then applies a device filter
     * saved under ALERT_MESSAGE_DEVICE_DID by clicking the filter item whose second value equals
     * that id. The saved id is cleared afterwards, so it applies once, and an id that matches no
     * item is cleared too.
     */
    public void applyPendingDeviceFilter() {
        activityTypes.clear();
        activityTypes.add(-1);
        refresh();
        String uid = PreferenceHelper.getInstance().getString("ALERT_MESSAGE_DEVICE_DID");
        if (!TextUtils.isEmpty(uid)) {
            int indexToSelect = -1;
            for (int i = 0; i < filterItems.size(); ++i) {
                if (uid.equals(filterItems.get(i).second)) {
                    indexToSelect = i;
                    break;
                }
            }
            if (indexToSelect != -1) {
                clickFilterItem(indexToSelect);
            }
            PreferenceHelper.getInstance().putString("ALERT_MESSAGE_DEVICE_DID", "");
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The adapter wraps the fragment's own items list, so changes to items appear after
        // notifyDataSetChanged. It is also handed to the base class as deviceAdapter.
        messageAdapter = new MessageAdapter(getActivity(), items);
        deviceAdapter = messageAdapter;
        // emptyContainer becomes the header row at adapter position 0, which is why the adapter
        // counts one extra row.
        messageAdapter.setHeaderView(emptyContainer);
        messageAdapter.setOnItemClickListener(this);
        messageAdapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(messageAdapter);
        // Runs after the adapter is attached, so the refresh and any filter click have a list to
        // fill.
        applyPendingDeviceFilter();
        StatisticHelper.onEvent(getActivity(), YiEvent.PageMessage);

        noCloudView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_no_cloud, null);
        // The height is the screen height minus 220 dp. For example, a 2000 px screen at 3x
        // density gives 2000 - 660 = 1340 px.
        noCloudView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DisplayUtil.screenHeight - DisplayUtil.dpToPx(220f)));
        noCloudView.findViewById(R.id.toActivate).setOnClickListener(v -> openActivationPage(v));
    }

    @Override
    protected void updateViewState() {
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSuccessUpdateView(List<AlertInfo> alerts) {
        super.onSuccessUpdateView(alerts);
        messageAdapter.notifyDataSetChanged();
        handleMiPushAlert();
    }

    @Override
    protected void loadData(boolean load) {
        super.loadData(load);
    }

    /**
     * Opens the alert named by the last push once it appears in items, matching by device id and
     * alert time. Each call that finds no match posts retryRunnable after 3 s and counts it.
     * Retries are posted with retryCount at 0, 1 and 2, so the fourth unmatched call gives up. A
     * match and giving up both reach the final else branch, which clears the push state and resets
     * the counters.
     */
    private void handleMiPushAlert() {
        // 检查是否通过 MiPush 处理
        if (!MiMessageReceiver.getIsMiPush()) {
            AntsLog.E("not from push, return directly");
            return;
        }

        // 获取参数
        String deviceId = MiMessageReceiver.getDeviceId();
        long alertTime = MiMessageReceiver.getAlertTime();

        // A push without a device id cannot be matched, so the push state is cleared at once
        // instead of retrying.
        if (TextUtils.isEmpty(deviceId)) {
            AntsLog.E("no device id , return directly");
            MiMessageReceiver.resetMiPush();
            return;
        }

        // 查找匹配的 AlertInfo
        for (AlertInfo alertInfo : items) {
            if (!alertInfo.matches(deviceId, alertTime)) {
                continue;
            }
            // A match cancels any queued retry, since the alert is now being opened.
            alertHandled = true;
            pullRefresh.removeCallbacks(retryRunnable);
            // Picks the viewer the same way a tap does: a clip download when there is video, the
            // player with no path for type 13, otherwise recorded playback.
            if (alertInfo.hasVideo()) {
                downloadAndOpenAlertVideo(alertInfo);
            } else if (alertInfo.alertType == 13) {
                openAlertVideoPlayer("", alertInfo);
            } else {
                openAlertVideo(alertInfo);
            }
            // Marks the alert read and stores it, so the unread color goes away on redraw.
            alertInfo.status = 1;
            AlertDatabase.getInstance().update(alertInfo);
            messageAdapter.notifyDataSetChanged();
            break;
        }

        // retry up to three times while the alert list may still be loading
        if (retryCount < 3 && !alertHandled) {
            pullRefresh.postDelayed(retryRunnable, 3 * 1000);
            retryCount++;
        } else {
            MiMessageReceiver.resetMiPush();
            retryCount = 0;
            alertHandled = false;
        }
    }

    /**
     * Records download outcomes per video URL in a preference keyed by "DOWNLOAD_ALERT_VIDEO" plus
     * the URL, where -1 means never tried. A first try reports SUCCESS or FAILURE, and a success
     * after a stored failure (0) reports SUCCESS_AFTER_FAILURE. The value is overwritten with 1 or
     * 0 on every call. For example, fail, fail, succeed reports FAILURE, then nothing, then
     * SUCCESS_AFTER_FAILURE.
     */
    private void recordAlertDownloadResult(AlertInfo alertInfo, boolean downloadedOk) {
        // Without a URL there is no key to store under, so nothing is recorded.
        if (alertInfo == null || TextUtils.isEmpty(alertInfo.videoUrl)) {
            return;
        }

        int downloadResult = getHelper().getIntPref("DOWNLOAD_ALERT_VIDEO" + alertInfo.videoUrl, -1);
        if (downloadResult == -1) {
            StatisticHelper.onDownloadAlertVideoEvent(getActivity(), downloadedOk ? StatisticHelper.DownloadAlertVideoEvent.SUCCESS : StatisticHelper.DownloadAlertVideoEvent.FAILURE);
        } else if (downloadResult == 0 && downloadedOk) {
            StatisticHelper.onDownloadAlertVideoEvent(getActivity(), StatisticHelper.DownloadAlertVideoEvent.SUCCESS_AFTER_FAILURE);
        }

        getHelper().putIntPref("DOWNLOAD_ALERT_VIDEO" + alertInfo.videoUrl, downloadedOk ? 1 : 0);
    }

    @Override
    public void refresh() {
        TimeUtil.parseMillis(TimeUtil.getTodayString() + "000000");
        super.refresh();
    }

    public void setEditMode(boolean editMode) {
        // Keeps a local copy of the edit flag, which the adapter and the click handler read.
        super.setEditing(editMode);
        isEditMode = editMode;
    }

    @Override
    protected void showEmptyView() {
        // The plain empty view goes in first. The no-cloud prompt replaces it only when the list
        // is empty, the end time is at least 7 whole days back, and the chosen device is known but
        // has no service in force.
        emptyContainer.removeAllViews();
        emptyContainer.addView(emptyView);
        updateEmptyHint();

        // Whole days between 23:59:59 today and endTime, truncated. An endTime 7.5 days earlier
        // gives 7, so the prompt can show; 6.9 days gives 6, so it does not.
        int daysGap = (int) ((TimeUtil.parseMillis(TimeUtil.getTodayString() + "235959") - endTime) / (24 * 60 * 60 * 1000L));
        if (daysGap >= 7 && (items == null || items.size() == 0)) {
            // With an empty productUid or a device that cannot be found, the plain empty view
            // stays.
            if (!TextUtils.isEmpty(productUid)) {
                DeviceInfo deviceInfo = DeviceManager.getInstance().findDeviceByDid(productUid);
                if (deviceInfo != null) {
                    ServiceOrder serviceOrder = CloudRepository.getInstance().getDeviceCloudInfo(deviceInfo.uid);
                    boolean inService = serviceOrder != null && serviceOrder.isInService();
                    if (!inService) {
                        showNoCloudView();
                    }
                }
            }
        }
    }

    private void showNoCloudView() {
        emptyContainer.removeAllViews();
        emptyContainer.addView(noCloudView);
    }

    private void openActivationPage(View v) {
        Intent h5Intent = new Intent(getActivity(), H5Activity.class);
        h5Intent.putExtra("path", AppUrlConfig.getActivatePath());
        startActivity(h5Intent);
    }

    @Override
    protected void onItemClicked(AlertInfo alertInfo, int itemPosition) {
        // Outside edit mode a tap opens the alert; in edit mode it toggles selection.
        if (!isEditMode) {
            // Without network, only an alert whose downloadState is 3 may open, since its clip is
            // already on disk.
            if (!getHelper().isNetworkAvailable() && alertInfo.downloadState != 3) {
                getHelper().showMessage(R.string.network_connectNetworkFailed);
                return;
            }
            StatisticHelper.onEvent(getContext(), YiEvent.MessageListClick);
            // These types open recorded playback, the next group downloads the clip first, and
            // type 13 opens the player with no path.
            if (alertInfo.alertType == 1
                    || alertInfo.alertType == 3
                    || alertInfo.alertType == 23
                    || alertInfo.alertType == 5
                    || alertInfo.alertType == 7
                    || alertInfo.alertType == 9
                    || alertInfo.alertType == 15
                    || alertInfo.alertType == 14
                    || alertInfo.alertType == 11
                    || alertInfo.alertType == 21) {
                openAlertVideo(alertInfo);
                StatisticHelper.onMessageClick(getActivity(), true);
            } else if (alertInfo.alertType == 2
                    || alertInfo.alertType == 4
                    || alertInfo.alertType == 24
                    || alertInfo.alertType == 6
                    || alertInfo.alertType == 8
                    || alertInfo.alertType == 10
                    || alertInfo.alertType == 16
                    || alertInfo.alertType == 12
                    || alertInfo.alertType == 22) {
                downloadAndOpenAlertVideo(alertInfo);
                StatisticHelper.onMessageClick(getActivity(), false);
            } else if (alertInfo.alertType == 13) {
                openAlertVideoPlayer("", alertInfo);
            }
            // Any tap outside edit mode marks the alert read (status 1) and persists it, including
            // a type that belongs to no group.
            alertInfo.status = 1;
            AlertDatabase.getInstance().update(alertInfo);
        } else {
            toggleItemSelection(alertInfo);
        }
        // Redraws in both modes, either for the read color or for the selection mark.
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Loads a row thumbnail from the alert's image URL and key, saving it at imagePath, then loads
     * the faces image when ivFaces is given. For an expired URL it first loads imagePath with
     * ic_message_pic as the placeholder and asks AlertDao to refresh the URL, and
     * ImageLoadCallback does the real load. A null URL pair leaves the views untouched.
     */
    private void loadAlertImages(final AlertInfo alert, final ImageView imageView, final ImageView ivFaces) {
        Pair<String, String> pair = alert.getImageUrls();
        if (pair != null) {
            final String imageUrl = pair.first;
            final String key = pair.second;
            final String imagePath = alert.getImagePath(getActivity().getApplicationContext());

            if (alert.isUrlExpired()) {
                ImageLoader.loadImage(getActivity(), imagePath, imageView, R.drawable.ic_message_pic);
                AlertDao.getInstance()
                        .refreshAlertUrl(getHelper().getStringPref("USER_NAME"), alert, new ImageLoadCallback(this, alert, imageView, ivFaces));
            } else {
                new AlertImageLoader().loadImage(getActivity().getApplicationContext(), imageUrl, key, imagePath, imageView, new AlertImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadSuccess() {
                        // The faces image path is the image path with ".png" replaced by
                        // "_all.png", so a.png becomes a_all.png. It loads only while the fragment
                        // is resumed and has an activity.
                        if (ivFaces != null && getActivity() != null && isResumed()) {
                            ImageLoader.loadImageWithOptions(getActivity(), imagePath.replace(".png", "_all.png"), ivFaces, new RequestOptions(), null);
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                    }
                });
            }
        }
    }

    /**
     * Opens recorded footage for the alert. With an active service order it opens
     * CloudVideoActivity at the alert time; otherwise it opens PlayerActivity with alert_time. An
     * unknown or offline device shows a message and opens nothing.
     */
    private void openAlertVideo(AlertInfo alertInfo) {
        if (getActivity() == null) {
            return;
        }
        DeviceInfo deviceInfo = DeviceManager.getInstance().findDeviceByDid(alertInfo.did);
        if (deviceInfo == null) {
            getHelper().showToast(R.string.others_noDevice);
            return;
        } else if (!deviceInfo.online) {
            AntsLog.d("MessageFragment", "device is offline");
            getHelper().showMessage(R.string.camera_hint_noConnection);
            return;
        }
        ServiceOrder serviceOrder = CloudRepository.getInstance().getDeviceCloudInfo(deviceInfo.uid);
        boolean inService = serviceOrder != null && serviceOrder.isInService();
        if (inService) {
            Intent intent = new Intent(getActivity(), CloudVideoActivity.class);
            intent.putExtra("uid", deviceInfo.uid);
            intent.putExtra("chooseDeviceNickname", deviceInfo.nickName);
            intent.putExtra("CLOUD_SEEK_TIME", alertInfo.alertTime);
            intent.putExtra("is_need_pin_code", true);
            AntsLog.d("MessageFragment", "seekTime = " + alertInfo.alertTime);
            startActivity(intent);
        } else {
            AntsLog.d("MessageFragment", "Jump  to camera:" + deviceInfo.uid + ", at time:" + DateUtil.formatToNormalStyle(alertInfo.alertTime));
            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra("uid", deviceInfo.uid);
            intent.putExtra("alert_time", alertInfo.alertTime);
            startActivity(intent);
        }
    }

    private void openAlertVideoPlayer(String path, AlertInfo alertInfo) {
        if (getActivity() == null) {
            return;
        }
        // Remembered so onResume can remove this alert if the deletion flag is set while the
        // player is open.
        playingAlert = alertInfo;
        Intent intent = new Intent(getActivity(), MessageAlertVideoPlayActivity.class);
        // path is empty when nothing was downloaded, as for type 13.
        intent.putExtra("path", path);
        intent.putExtra("alertInfo", alertInfo);
        intent.putExtra("nickname", getProductName(alertInfo.did));
        startActivity(intent);
    }

    /**
     * Fallback after a clip fails to load. It opens the camera player at the alert time, with the
     * same device and online checks as openAlertVideo but without the cloud branch.
     */
    private void openLivePlayer(AlertInfo alertInfo) {
        if (getActivity() == null) {
            return;
        }
        DeviceInfo deviceInfo = DeviceManager.getInstance().findDeviceByDid(alertInfo.did);
        if (deviceInfo == null) {
            getHelper().showToast(R.string.others_noDevice);
            return;
        } else if (!deviceInfo.online) {
            AntsLog.d("MessageFragment", "device is offline");
            getHelper().showMessage(R.string.camera_hint_noConnection);
            return;
        }
        AntsLog.d("MessageFragment", "Jump  to camera:" + deviceInfo.uid + ", at time:" + DateUtil.formatToNormalStyle(alertInfo.alertTime));
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra("uid", deviceInfo.uid);
        intent.putExtra("alert_time", alertInfo.alertTime);
        startActivity(intent);
    }

    /**
     * Plays an alert clip from disk, downloading it first when needed. downloadState is set to 1
     * while the URL is refreshed and 2 while downloading. It ends at 3 on success or 4 on failure,
     * and each end state is written to AlertDatabase. Setting pendingAlert before any async work
     * means only the most recently tapped alert opens a player or the fallback.
     */
    private void downloadAndOpenAlertVideo(final AlertInfo alert) {
        AlertVideoDownloadTask.DownloadListener downloadListener = new AlertVideoDownloadTask.DownloadListener() {
            @Override
            public void onDownloadFailed(AlertInfo alertInfo) {
                alertInfo.downloadState = 4;
                AlertDatabase.getInstance().update(alertInfo);
                // A failure for any other alert only updates its stored state, with no toast and
                // no player.
                if (alertInfo.isSame(pendingAlert) && getActivity() != null && !getActivity().isFinishing()) {
                    getHelper().showToast(R.string.alert_hint_loadFailed);
                    openLivePlayer(alertInfo);
                    StatisticHelper.onAlertVideoLoaded(getActivity(), false);
                    recordAlertDownloadResult(alertInfo, false);
                }
            }

            @Override
            public void onDownloadSuccess(AlertInfo alertInfo, String path) {
                alertInfo.downloadState = 3;
                AlertDatabase.getInstance().update(alertInfo);
                if (alertInfo.isSame(pendingAlert) && getActivity() != null && !getActivity().isFinishing()) {
                    openAlertVideoPlayer(path, alertInfo);
                    StatisticHelper.onAlertVideoLoaded(getActivity(), true);
                    recordAlertDownloadResult(alertInfo, true);
                }
            }
        };
        // preVideoPath is read before any refresh and is used only by the already-downloaded
        // branch.
        pendingAlert = alert;
        String preVideoPath = alert.getVideoPath(getActivity());
        if (alert.needDownload()) {
            mActivity.showLoading();
            if (alert.isUrlExpired()) {
                alert.downloadState = 1;
                getHelper().showToast(R.string.alert_camera_hint_loading1);
                // The URL is refreshed before downloading, and a false result is handled exactly
                // like a failure.
                AlertDao.getInstance().refreshAlertUrl(getHelper().getStringPref("USER_NAME"), alert, new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean refreshed) {
                        if (refreshed) {
                            messageAdapter.notifyDataSetChanged();
                            alert.downloadState = 2;
                            // The path is read again after the refresh instead of reusing
                            // preVideoPath.
                            String nextPreVideoPath = alert.getVideoPath(getActivity());
                            new AlertVideoDownloadTask(alert, mActivity, downloadListener).execute(alert.videoUrl, nextPreVideoPath);
                        } else {
                            onFailure();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A failed refresh ends the attempt: loading is hidden, state 4 is stored,
                        // the failure is recorded and the camera player opens instead.
                        mActivity.dismissLoading();
                        alert.downloadState = 4;
                        AlertDatabase.getInstance().update(alert);
                        getHelper().showToast(R.string.alert_hint_loadFailed);
                        StatisticHelper.onAlertVideoLoaded(getActivity(), false);
                        recordAlertDownloadResult(alert, false);
                        openLivePlayer(alert);
                    }
                });
            } else {
                alert.downloadState = 2;
                getHelper().showToast(R.string.alert_camera_hint_loading1);
                String nextPreVideoPath = alert.getVideoPath(getActivity());
                new AlertVideoDownloadTask(alert, mActivity, downloadListener).execute(alert.videoUrl, nextPreVideoPath);
            }
        } else {
            // State 2 means a download is already running, so only a hint is shown; state 3 plays
            // the stored file.
            if (alert.downloadState == 2) {
                getHelper().showToast(R.string.alert_camera_hint_loading2);
            } else if (alert.downloadState == 3) {
                File videoFile = new File(preVideoPath);
                if (videoFile.exists()) {
                    openAlertVideoPlayer(preVideoPath, alert);
                } else {
                    // A state-3 alert whose file is gone is reset to 0, stored and passed through
                    // this method again, so needDownload is checked on the reset state.
                    alert.downloadState = 0;
                    AlertDatabase.getInstance().update(alert);
                    downloadAndOpenAlertVideo(alert);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment drops an unfinished push lookup: the queued retry is removed and the
        // push state and counter are cleared, so nothing fires later.
        if (hidden) {
            if (!alertHandled) {
                pullRefresh.removeCallbacks(retryRunnable);
                MiMessageReceiver.resetMiPush();
                retryCount = 0;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isDeleteAlertVideo = PreferenceHelper.getInstance().getBoolean("isDeleteAlertVideo", false);
        // When isDeleteAlertVideo is set and an alert was playing, that alert leaves the list. The
        // flag and playingAlert are then cleared, so the removal happens once.
        if (isDeleteAlertVideo && playingAlert != null) {
            items.remove(playingAlert);
            messageAdapter.notifyDataSetChanged();
            playingAlert = null;
            PreferenceHelper.getInstance().putBoolean("isDeleteAlertVideo", false);
        }
    }

    /**
     * Tells the listener that the list changed and reports how many messages are selected.
     */
    protected void reportListExposure() {
        if (actionListener != null) {
            actionListener.onListUpdated();
        }
        StatisticHelper.reportSelectedCount(getActivity(), selectedMessages.size());
    }

    @Override
    protected void onDataReset() {
        // A delete that leaves alerts shows the rows that remain.
        updateViewState();
    }

    @Override
    protected void setRefreshing(boolean refreshing) {
        if (refreshing) {
            pullRefresh.startHeaderRefresh();
        } else {
            // Ending a refresh completes both header and footer, so neither is left in its
            // refreshing state.
            pullRefresh.onHeaderRefreshComplete();
            pullRefresh.onFooterRefreshComplete();
        }
    }

    /**
     * Binds alert rows below one header row. Position 0 is emptyContainer, so position p shows
     * alerts.get(p - 1), and the count is alerts.size() + 1.
     */
    private final class MessageAdapter extends HeaderRecyclerAdapter {
        private List<AlertInfo> alerts;
        private Context context;

        public MessageAdapter(Context context, List<AlertInfo> alerts) {
            super(R.layout.alert_message_item);
            // Keeps the same list reference the fragment passes in, its items, so removals there
            // show here.
            this.alerts = alerts;
            this.context = context;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an alert's id shifts when rows above it are removed.
            return position;
        }

        @Override
        public int getItemCount() {
            return alerts.size() + 1;
        }

        @Override
        public void bindViewHolder(BaseDeviceAdapter.ItemViewHolder viewHolder, int position) {
            AlertInfo alertInfo = alerts.get(position - 1);

            viewHolder.getTextView(R.id.messageItemTime).setText(TimeUtil.formatTime(alertInfo.alertTime, context));

            viewHolder.getTextView(R.id.messageItemSmg).setVisibility(View.VISIBLE);
            viewHolder.getImageView(R.id.messageTypeAlertImg).setVisibility(View.VISIBLE);
            // Types share a label and icon in pairs such as 1 and 2, and 17 to 20 share one. Type
            // 23 has its own, 24 hides both, and other types keep the visible state set just
            // above.
            switch (alertInfo.alertType) {
                case 1:
                case 2:
                    viewHolder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.alert_detected_motion));
                    viewHolder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_move);
                    break;
                case 3:
                case 4:
                    viewHolder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.alert_detected_human));
                    viewHolder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_human);
                    break;
                case 5:
                case 6:
                    viewHolder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.alert_detected_babyCrying));
                    viewHolder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_baby_crying);
                    break;
                case 7:
                case 8:
                    viewHolder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.alert_type_tips));
                    viewHolder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_gesture_checked);
                    break;
                case 9:
                case 10:
                    viewHolder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.alert_detected_trackMotion));
                    viewHolder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_move_trace);
                    break;
                case 11:
                case 12:
                    viewHolder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.cameraSetting_alert_sound_hint_detetcted));
                    viewHolder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_abnormalnoise);
                    break;
                case 13:
                case 14:
                    viewHolder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.alert_detected_yiphoto));
                    viewHolder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_yi_take_photo_checked);
                    break;
                case 15:
                case 16:
                    viewHolder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.alert_detected_yishoot));
                    viewHolder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_yi_shoot_checked);
                    break;
                case 17:
                case 18:
                case 19:
                case 20:
                    viewHolder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.hub_alerting));
                    viewHolder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.ic_alert);
                    break;
                case 21:
                case 22:
                    viewHolder.getTextView(R.id.messageItemSmg).setText(R.string.alert_type_motionPir);
                    viewHolder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_move);
                    break;
                case 23:
                    viewHolder.getTextView(R.id.messageItemSmg).setText(context.getString(R.string.alert_detected_face));
                    viewHolder.getImageView(R.id.messageTypeAlertImg).setImageResource(R.drawable.alert_face);
                    break;
                case 24:
                    viewHolder.getTextView(R.id.messageItemSmg).setVisibility(View.GONE);
                    viewHolder.getImageView(R.id.messageTypeAlertImg).setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            viewHolder.getTextView(R.id.messageNickname).setText(getProductName(alertInfo.did));

            // The thumbnail shows for the types whose taps download a clip, plus 13. It is hidden
            // for the recorded-playback types and for 17 to 20.
            if (alertInfo.alertType == 2
                    || alertInfo.alertType == 4
                    || alertInfo.alertType == 24
                    || alertInfo.alertType == 6
                    || alertInfo.alertType == 8
                    || alertInfo.alertType == 10
                    || alertInfo.alertType == 13
                    || alertInfo.alertType == 16
                    || alertInfo.alertType == 12
                    || alertInfo.alertType == 22) {
                viewHolder.getImageView(R.id.messageItemAlertImg).setVisibility(View.VISIBLE);
            } else if (alertInfo.alertType == 1
                    || alertInfo.alertType == 3
                    || alertInfo.alertType == 23
                    || alertInfo.alertType == 5
                    || alertInfo.alertType == 7
                    || alertInfo.alertType == 9
                    || alertInfo.alertType == 15
                    || alertInfo.alertType == 14
                    || alertInfo.alertType == 11
                    || alertInfo.alertType == 19
                    || alertInfo.alertType == 18
                    || alertInfo.alertType == 17
                    || alertInfo.alertType == 20
                    || alertInfo.alertType == 21) {
                viewHolder.getImageView(R.id.messageItemAlertImg).setVisibility(View.GONE);
            }

            // status 0 is unread and gets the unread color; a tap sets it to 1.
            if (alertInfo.status == 0) {
                viewHolder.getTextView(R.id.messageNickname).setTextColor(context.getResources().getColor(R.color.alert_smg_unread));
            } else {
                viewHolder.getTextView(R.id.messageNickname).setTextColor(context.getResources().getColor(R.color.alert_time_read));
            }

            // In edit mode each row shows a selection mark, and a non-selectable alert shows the
            // disabled mark whatever its selected flag is.
            if (isEditMode) {
                viewHolder.getImageView(R.id.messageImageChoose).setVisibility(View.VISIBLE);
                if (alertInfo.selected) {
                    viewHolder.getImageView(R.id.messageImageChoose).setImageResource(R.drawable.message_select_pre);
                } else {
                    viewHolder.getImageView(R.id.messageImageChoose).setImageResource(R.drawable.message_select_nor);
                }
                if (!alertInfo.selectable) {
                    viewHolder.getImageView(R.id.messageImageChoose).setImageResource(R.drawable.message_select_dis);
                }
            } else {
                viewHolder.getImageView(R.id.messageImageChoose).setVisibility(View.GONE);
            }

            if (alertInfo.alertType == 2
                    || alertInfo.alertType == 4
                    || alertInfo.alertType == 24
                    || alertInfo.alertType == 6
                    || alertInfo.alertType == 8
                    || alertInfo.alertType == 10
                    || alertInfo.alertType == 13
                    || alertInfo.alertType == 16
                    || alertInfo.alertType == 12
                    || alertInfo.alertType == 22) {
                String videoPath = alertInfo.getVideoPath(context);
                String imagePath = alertInfo.getImagePath(context);
                // A clip already on disk marks the alert downloaded in memory, so a tap plays it
                // directly. This state is not written to the database here.
                if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
                    alertInfo.downloadState = 3;
                }
                // A stored image is shown straight from disk, and type 24 also loads its faces
                // image the same way. Otherwise loadAlertImages fetches the image, receiving the
                // faces view only for type 24.
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    ImageLoader.loadImage(getActivity(), imagePath, viewHolder.getImageView(R.id.messageItemAlertImg), R.drawable.ic_message_pic);
                    if (alertInfo.alertType == 24) {
                        viewHolder.getImageView(R.id.ivFaces).setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithOptions(getActivity(), imagePath.replace(".png", "_all.png"), viewHolder.getImageView(R.id.ivFaces), new RequestOptions(), null);
                    } else {
                        viewHolder.getImageView(R.id.ivFaces).setVisibility(View.GONE);
                    }
                } else {
                    if (alertInfo.alertType == 24) {
                        viewHolder.getImageView(R.id.ivFaces).setVisibility(View.VISIBLE);
                        loadAlertImages(alertInfo, viewHolder.getImageView(R.id.messageItemAlertImg), viewHolder.getImageView(R.id.ivFaces));
                    } else {
                        viewHolder.getImageView(R.id.ivFaces).setVisibility(View.GONE);
                        loadAlertImages(alertInfo, viewHolder.getImageView(R.id.messageItemAlertImg), null);
                    }
                }
            } else {
                viewHolder.getImageView(R.id.ivFaces).setVisibility(View.GONE);
            }
        }
    }
}
