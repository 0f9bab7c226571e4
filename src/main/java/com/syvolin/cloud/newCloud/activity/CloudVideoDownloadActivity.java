/*
 * Shows the cloud video downloads saved for the current user: finished rows can be played, failed
 * rows retried, and any rows deleted in a multi-select edit mode. initData loads the list from
 * CloudRecordManager and decides whether a download still running in CloudRecordManager2 belongs
 * to one of the rows. ActivityDownloadListener callbacks store progress, size and end flags, and
 * updateDownloadRunnable reads them once a second on the main thread, writes them into the tracked
 * row and refreshes it. downloadingIndex ties these parts together and has to be shifted whenever
 * rows are removed.
 */
package com.syvolin.cloud.newCloud.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.EventBus;
import com.syvolin.base.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.bean.UserProfile;
import com.syvolin.base.glide.ImageLoader;
import com.syvolin.base.log.AppLogger;
import com.syvolin.base.prefs.DisplayUtils;
import com.syvolin.base.prefs.TimeUtils;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.cloud.R;
import com.syvolin.cloud.holder.CloudHolder;
import com.syvolin.cloud.newCloud.CloudFacade;
import com.syvolin.cloud.newCloud.bean.CloudRecordInfo;
import com.syvolin.cloud.newCloud.image.CloudRecordManager;
import com.syvolin.cloud.newCloud.image.CloudRecordManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

// Record status: 0 = downloaded, 1 = downloading, 2 = failed
@Route(path = "/cloud/videodownload")
public class CloudVideoDownloadActivity extends BaseActivity implements View.OnClickListener, BaseRecyclerAdapter.ConnectionListener {

    private static final String TAG = "CloudVideoDownloadActivity";

    /**
     * Used during row binding to find the device for a record's uid.
     */
    @Inject
    DeviceManager deviceManager;
    /**
     * Gives the user id whose records initData loads.
     */
    @Inject
    Account cloudAccountManager;
    /**
     * Receives one report per finished download: success, failure or cancellation.
     */
    @Inject
    BuilderProvider statisticsManager;

    private TextView totalSizeText;
    private View showTitleLayout;
    private View editTitleLayout;
    private TextView deleteButton;
    private TextView chooseAllButton;
    private TextView deleteTitleText;

    /**
     * When true, rows show a selection icon and taps toggle selection instead of playing or
     * retrying.
     */
    private boolean isEditMode;
    private boolean isAllSelected;
    /**
     * Rows picked in edit mode; showDeleteConfirm deletes exactly these, and exitEditMode clears
     * the list together with each row's isSelected flag.
     */
    private List<CloudRecordInfo> selectedList;

    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;

    /**
     * Replaced wholesale in initData; the adapter reads this field on every call, so it sees the
     * replacement without being set again.
     */
    private List<CloudRecordInfo> recordList = new ArrayList<>();

    private Handler handler = new Handler();
    /**
     * Latest percentage from onProgress; copied into the tracked row during binding and by the
     * runnable when the download ends.
     */
    private int currentProgress;
    /**
     * Value of downloadSize at the previous bind of the tracked row, used as the baseline for the
     * speed shown.
     */
    private int lastDownloadSize;
    /**
     * True while no download is tracked; set false by onStart or by a resumed download, and true
     * again by onError, onCancelled or onComplete.
     */
    private boolean isDownloadEnd;
    private boolean isDownloadSuccess;
    /**
     * Latest byte count from onSize; it also becomes the row's final size when the download ends.
     */
    private int downloadSize;
    /**
     * Row in recordList that the running download writes into, or -1 when none is tracked.
     */
    private int downloadingIndex = -1;
    private ActivityDownloadListener downloadListener;
    /**
     * Polls the listener's fields on the main thread every 1000 ms until isDownloadEnd turns true,
     * then writes the final progress, size and status into the row and stops.
     */
    private Runnable updateDownloadRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.debugTagged(TAG, "updateDownloadRunnable isDownloadEnd : " + isDownloadEnd + ", mDownloadItem : " + downloadingIndex);
            if (isDownloadEnd) {
                // The tracked row gets the final progress and size whether the download succeeded
                // or failed.
                CloudRecordInfo info = recordList.get(downloadingIndex);
                info.progress = currentProgress;
                info.size = downloadSize;
                if (isDownloadSuccess) {
                    info.status = 0;
                    scanMediaFile(getApplicationContext(), info.filePath);
                }
                else {
                    info.status = 2;
                }
                // Stops here instead of reposting; onStart queues it again when another download
                // starts.
                handler.removeCallbacks(updateDownloadRunnable);
            }
            else {
                handler.postDelayed(updateDownloadRunnable, 1000);
            }
            // Runs on every tick, so the row's progress and speed refresh once a second; the
            // rebind also moves lastDownloadSize forward.
            adapter.notifyItemChanged(downloadingIndex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes before initData, which reads cloudAccountManager, and before any row
        // binds and calls deviceManager.
        CloudFacade.component.inject(this);
        setContentView(R.layout.cl_activity_cloud_video_download);
        // initView must run before initData, because initData may call resetRecord, which notifies
        // the adapter created here.
        initView();
        initData();
        showStorageInfo();
        subscribeDeleteEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unsubscribeDeleteEvent();
        // Drops every queued poll, so no updateDownloadRunnable runs after destruction.
        handler.removeCallbacksAndMessages(null);
        // Unregisters the listener so the download manager stops calling into this activity.
        CloudRecordManager2.getInstance().removeListener(downloadListener);
    }

    private Disposable subscription;

    private void subscribeDeleteEvent() {
        // Listens for CloudHolder events whose value is a file path, and each one removes the
        // matching row. Events are handled on the main thread, and the subscription is tied to
        // this activity's scope and also disposed explicitly in onDestroy.
        subscription = EventBus.getInstance().toObservable(CloudHolder.class)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(holder -> onRecordDeleted(holder));
    }

    private void unsubscribeDeleteEvent() {
        // Skips disposal when the subscription was never made or is already disposed.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * Removes at most one row, the first whose filePath equals holder.value, deletes it from
     * storage, and cancels the download first if that row is the tracked one.
     * shiftDownloadingIndex must run before the remove, because it looks rows up by their current
     * positions.
     */
    private void onRecordDeleted(CloudHolder holder) throws Exception {
        List<CloudRecordInfo> tempList = new ArrayList<>();
        for (CloudRecordInfo item : recordList) {
            if (holder.value.equals(item.filePath)) {
                tempList.add(item);
                if (!isDownloadEnd && downloadingIndex != -1 && recordList.get(downloadingIndex) == item) {
                    CloudRecordManager2.getInstance().handleCancelled();
                }
                shiftDownloadingIndex(tempList);
                recordList.remove(item);
                break;
            }
        }
        if (tempList.size() > 0) {
            CloudRecordManager.getInstance().deleteRecords(tempList);
        }
        // With nothing left, the list and the edit button give way to the empty-state view.
        if (recordList.size() == 0) {
            findView(R.id.recyclerView).setVisibility(View.GONE);
            findView(R.id.videoMessageEdit).setVisibility(View.GONE);
            findView(R.id.cloudVideoNoTask).setVisibility(View.VISIBLE);
        }
        // Leaving edit mode clears any selection that could still refer to the removed row.
        exitEditMode();
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves edit mode; a second one closes the screen.
        if (isEditMode) {
            exitEditMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.videoMessageEdit) {
            enterEditMode();
        } else if (id == R.id.videoMessageDeleteCancel) {
            exitEditMode();
        } else if (id == R.id.videoMessageDeleteChoose) {
            toggleSelectAll();
        } else if (id == R.id.videoMessageDelete) {
            showDeleteConfirm();
        }
    }

    private void initView() {
        totalSizeText = findView(R.id.mobileTotalSizeText);
        showTitleLayout = findView(R.id.titleLayoutShow);
        editTitleLayout = findView(R.id.titleLayoutEdit);
        deleteButton = findView(R.id.videoMessageDelete);
        chooseAllButton = findView(R.id.videoMessageDeleteChoose);
        deleteTitleText = findView(R.id.videoMessageDeleteTitle);

        deleteButton.setOnClickListener(this);
        chooseAllButton.setOnClickListener(this);
        findView(R.id.ivBack).setOnClickListener(this);
        findView(R.id.videoMessageEdit).setOnClickListener(this);
        findView(R.id.videoMessageDeleteCancel).setOnClickListener(this);

        recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Binds one record: a time-range title, state text or progress bar by status, the
        // selection icon in edit mode, and a thumbnail.
        adapter = new BaseRecyclerAdapter(R.layout.cl_item_cloud_video_download) {
            @Override
            public int getItemCount() {
                return recordList.size();
            }

            @Override
            public void onBindViewData(ViewHolder holder, int position) {
                CloudRecordInfo info = recordList.get(position);
                // While a download runs, the tracked row takes the live percentage before it is
                // drawn.
                if (!isDownloadEnd) {
                    if (position == downloadingIndex) {
                        info.progress = currentProgress;
                    }
                }
                // The thumbnail path comes from the matching device's getMacAddress() value; with
                // no matching device the path stays empty, and the default image is used below
                // when no file exists there.
                DeviceStatus deviceStatus = deviceManager.findDevice(info.uid);
                String filePath = "";
                if (deviceStatus != null) {
                    filePath = deviceStatus.getMacAddress();
                }
                // The title is the start date followed by the start and end times in brackets.
                String timeTitle = TimeUtils.formatDate(info.startTime) + "(" + TimeUtils.formatTime(info.startTime) + " - " + TimeUtils.formatTime(info.endTime) + ")";
                holder.getTextView(R.id.videoDownloadTime).setText(timeTitle);
                // Finished rows hide speed and progress and show the formatted file size instead.
                if (info.status == 0) {
                    holder.getTextView(R.id.videoDownloadSpeed).setVisibility(View.GONE);
                    holder.getProgressBar(R.id.videoDownloadProgressBar).setVisibility(View.GONE);
                    String size = Formatter.formatFileSize(CloudVideoDownloadActivity.this, info.size);
                    String state = getString(R.string.cloud_videoDownloadSuccessful) + " " + size;
                    holder.getTextView(R.id.videoDownloadState).setText(state);
                }
                else {
                    holder.getProgressBar(R.id.videoDownloadProgressBar).setProgress(info.progress);
                    holder.getProgressBar(R.id.videoDownloadProgressBar).setVisibility(View.VISIBLE);
                    if (info.status == 2) {
                        holder.getTextView(R.id.videoDownloadState).setText(R.string.cloud_videoDownloadFailed);
                    }
                    else if (info.status == 1) {
                        if (position == downloadingIndex) {
                            // Speed is the bytes gained since the previous bind of this row.
                            // Example: downloadSize 3,145,728 and lastDownloadSize 1,048,576 give
                            // 2048 KB, which is 1024 or more, so the row shows 2.00MB/s; a gain of
                            // 512,000 bytes gives 500 and shows 500KB/s.
                            int kilobytes = (downloadSize - lastDownloadSize) / 1024;
                            String speed = kilobytes < 1024 ? (kilobytes + "KB/s") : (String.format("%.2f", kilobytes * 1.0f / 1024) + "MB/s");
                            // Because the baseline is saved here, any rebind, not only the
                            // runnable's, starts a new interval.
                            lastDownloadSize = downloadSize;
                            holder.getTextView(R.id.videoDownloadSpeed).setText(speed);
                        }
                        holder.getTextView(R.id.videoDownloadState).setText(R.string.cloud_videoDownloadinig);
                    }
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.getImageView(R.id.videoDownloadIcon).getLayoutParams();
                if (isEditMode) {
                    if (info.isSelected) {
                        holder.getImageView(R.id.videoImageChoose).setImageResource(R.drawable.message_select_pre);
                    }
                    else {
                        holder.getImageView(R.id.videoImageChoose).setImageResource(R.drawable.message_select_nor);
                    }
                    holder.getImageView(R.id.videoImageChoose).setVisibility(View.VISIBLE);
                    layoutParams.leftMargin = DisplayUtils.dpToPxInt(-20,CloudVideoDownloadActivity.this);
                }
                else {
                    holder.getImageView(R.id.videoImageChoose).setVisibility(View.GONE);
                    layoutParams.leftMargin = DisplayUtils.dpToPxInt(18,CloudVideoDownloadActivity.this);
                }
                holder.getImageView(R.id.videoDownloadIcon).setLayoutParams(layoutParams);
                File file = new File(filePath);
                if (file.exists()) {
                    ImageLoader.loadImage(CloudVideoDownloadActivity.this, filePath, holder.getImageView(R.id.videoDownloadIcon),
                            R.drawable.img_camera_pic_def);
                } else {
                    holder.getImageView(R.id.videoDownloadIcon).setImageResource(R.drawable.img_camera_pic_def);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // With no item animator, the once-a-second notifyItemChanged redraws the row in place
        // instead of animating a change.
        recyclerView.setItemAnimator(null);
        adapter.setItemClickListener(this);
    }

    private void initData() {
        // Starts as true so that, if no download is resumed below, a tap on a failed row can start
        // a retry.
        isDownloadEnd = true;
        selectedList = new ArrayList<>();
        UserProfile userprofile = cloudAccountManager.getProfile();
        // Loads every saved record for the signed-in user; an empty result switches straight to
        // the empty-state view.
        recordList = CloudRecordManager.getInstance().queryRecords(userprofile.getUserId());
        AppLogger.debugTagged(TAG, "initData cloudRecordInfoList size : " + recordList.size());
        if (recordList.size() == 0) {
            findView(R.id.recyclerView).setVisibility(View.GONE);
            findView(R.id.videoMessageEdit).setVisibility(View.GONE);
            findView(R.id.cloudVideoNoTask).setVisibility(View.VISIBLE);
        }
        else {
            // A record left in status 1 is kept as downloading only if the download manager is
            // still busy.
            boolean isRecording = CloudRecordManager2.getInstance().isRecording();
            AppLogger.debugTagged(TAG, "initData isRecording : " + isRecording);
            for (int i = 0; i < recordList.size(); i++) {
                CloudRecordInfo info = recordList.get(i);
                if (info.status == 1) {
                    if (isRecording) {
                        // Only the first downloading record that is young enough becomes the
                        // tracked row: up to 180,000 ms old when no file path is set yet, up to
                        // 900,000 ms once one is. For example, a row created 10 minutes ago is
                        // kept if it has a file path and reset if it has none. Every other status
                        // 1 record is marked failed, its partial file deleted and the change
                        // saved.
                        long time = System.currentTimeMillis() - info.createTime;
                        if (downloadingIndex == -1) {
                            if ((TextUtils.isEmpty(info.filePath) && time <= 3 * 60 * 1000)
                                    || (!TextUtils.isEmpty(info.filePath) && time <= 15 * 60 * 1000)) {
                                downloadingIndex = i;
                            }
                            else {
                                resetRecord(info, false);
                            }
                        }
                        else {
                            resetRecord(info, false);
                        }
                    }
                    else {
                        resetRecord(info, false);
                    }
                }
            }
            // If the manager is busy but no row claimed the download, the download is cancelled;
            // otherwise the listener is attached and polling resumes.
            if (isRecording) {
                if (downloadingIndex == -1) {
                    CloudRecordManager2.getInstance().handleCancelled();
                }
                else {
                    isDownloadEnd = false;
                    downloadListener = new ActivityDownloadListener();
                    CloudRecordManager2.getInstance().addListener(downloadListener);
                    handler.postDelayed(updateDownloadRunnable, 1000);
                }
            }
        }
    }

    /**
     * Shows the total and free space of external storage when it is mounted, otherwise of the data
     * directory.
     */
    private void showStorageInfo() {
        File path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory();
        }
        else {
            path = Environment.getDataDirectory();
        }
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        // The block count and block size are both longs, so the product does not overflow int; for
        // example, 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
        String totalSize = Formatter.formatFileSize(this, totalBlocks * blockSize);
        String availableSize = Formatter.formatFileSize(this, availableBlocks * blockSize);
        String sizeInfo = String.format(getString(R.string.cloud_spaceHint), totalSize, availableSize);
        totalSizeText.setText(sizeInfo);
    }

    /**
     * Swaps the title bars, shows the delete button and hides the storage line, then rebinds every
     * row so the selection icons appear.
     */
    private void enterEditMode() {
        isEditMode = true;
        showTitleLayout.setVisibility(View.GONE);
        editTitleLayout.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        totalSizeText.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every trace of selection, both the list and each row's isSelected flag, so the next
     * edit session starts empty, and disables delete until something is picked.
     */
    private void exitEditMode() {
        isEditMode = false;
        isAllSelected = false;
        deleteButton.setEnabled(false);
        deleteTitleText.setText(R.string.album_choose);
        chooseAllButton.setText(R.string.alert_select_all);
        selectedList.clear();
        for (CloudRecordInfo info : recordList) {
            info.isSelected = false;
        }
        showTitleLayout.setVisibility(View.VISIBLE);
        editTitleLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        totalSizeText.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void showDeleteConfirm() {
        // The confirmation text includes the number of selected rows.
        String message = String.format(getString(R.string.cloud_deleteRecordConfirm), selectedList.size());
        getHelper().showDialog(message, null, null, new DialogButtonListener() {
            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                // Storage is changed first; the list and the tracked download are touched only if
                // that delete succeeded, so after a failure the rows stay as they were.
                if (CloudRecordManager.getInstance().deleteRecords(selectedList)) {
                    if (!isDownloadEnd && downloadingIndex != -1) {
                        // Records are compared by id to decide whether the live download is among
                        // the rows being deleted; if it is, the download is cancelled and polling
                        // stops.
                        long downloadId = recordList.get(downloadingIndex).id;
                        boolean isContained = false;
                        for (CloudRecordInfo item : selectedList) {
                            if (item.id == downloadId) {
                                isContained = true;
                                break;
                            }
                        }
                        if (isContained) {
                            CloudRecordManager2.getInstance().handleCancelled();
                            handler.removeCallbacks(updateDownloadRunnable);
                        }
                    }
                    // Must run before removeAll so the tracked index is adjusted against the old
                    // positions.
                    shiftDownloadingIndex(selectedList);
                    recordList.removeAll(selectedList);
                    if (recordList.size() == 0) {
                        findView(R.id.recyclerView).setVisibility(View.GONE);
                        findView(R.id.videoMessageEdit).setVisibility(View.GONE);
                        findView(R.id.cloudVideoNoTask).setVisibility(View.VISIBLE);
                    }
                    exitEditMode();
                    getHelper().showShortToastRes(R.string.cameraSetting_delete_hint_succeed);
                }
                else {
                    getHelper().showShortToastRes(R.string.cameraSetting_delete_hint_failed);
                }
            }

            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {

            }
        });
    }

    /**
     * In edit mode a tap toggles selection; otherwise a finished row opens the player with its
     * file path and a failed row starts a retry. A tap on a row that is still downloading does
     * nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        CloudRecordInfo info = recordList.get(position);
        AppLogger.debugTagged(TAG, "onItemClick position : " + position + ", isEdit : " + isEditMode + ", info.status : " + info.status);
        if (isEditMode) {
            info.isSelected = !info.isSelected;
            if (info.isSelected) {
                selectedList.add(info);
            } else {
                selectedList.remove(info);
            }
            // Three cases set the labels: none selected disables delete, some selected shows the
            // count, and all selected offers select-none. Example: with 5 rows, picking 3 shows
            // the count 3, and picking the other 2 switches to all selected.
            int length = selectedList.size();
            deleteButton.setEnabled(true);
            if (length == 0) {
                isAllSelected = false;
                deleteButton.setEnabled(false);
                deleteTitleText.setText(R.string.album_choose);
                chooseAllButton.setText(R.string.alert_select_all);
            } else if (length > 0 && length < recordList.size()) {
                isAllSelected = false;
                String choose = String.format(getString(R.string.alert_select_numSeleted), selectedList.size());
                deleteTitleText.setText(choose);
                chooseAllButton.setText(R.string.alert_select_all);
            } else {
                isAllSelected = true;
                deleteTitleText.setText(R.string.alert_selecte_allSelected);
                chooseAllButton.setText(R.string.alert_select_none);
            }
            adapter.notifyDataSetChanged();
        }
        else {
            if (info.status == 0) {
                ARouter.getInstance().build("/app/video_player")
                        .withString("videoInfo", info.filePath)
                        .navigation();
            }
            else if (info.status == 2) {
                // Only one download is tracked at a time, so a retry is refused while another
                // download runs.
                if (!isDownloadEnd) {
                    getHelper().showShortToastRes(R.string.cloud_videoDownloading_tryLater);
                    return;
                }
                // Must be set before startDownload, because onStart writes the url and path into
                // recordList.get(downloadingIndex).
                downloadingIndex = position;
                downloadSize = 0;
                lastDownloadSize = 0;
                // Before the download starts, the row is marked downloading with zero progress,
                // any old partial file is deleted and the record is saved.
                resetRecord(info, true);
                // The listener is created once and reused for later retries.
                if (downloadListener == null) {
                    downloadListener = new ActivityDownloadListener();
                }
                CloudRecordManager2.getInstance().addListener(downloadListener);
                CloudRecordManager2.getInstance().startRecording(info, getScopeProvider());
            }
        }
    }

    /**
     * Flips between all and none: every row's flag follows, and selectedList is rebuilt from
     * recordList instead of being edited in place.
     */
    private void toggleSelectAll() {
        isAllSelected = !isAllSelected;
        deleteButton.setEnabled(isAllSelected);
        for (CloudRecordInfo info : recordList) {
            info.isSelected = isAllSelected;
        }
        selectedList.clear();
        if (isAllSelected) {
            selectedList.addAll(recordList);
            deleteTitleText.setText(R.string.alert_selecte_allSelected);
            chooseAllButton.setText(R.string.alert_select_none);
        } else {
            deleteTitleText.setText(R.string.album_choose);
            chooseAllButton.setText(R.string.alert_select_all);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts a record into a clean state: downloading with zero progress for a retry, or failed. In
     * both cases the size is zeroed and any file at filePath is deleted, then the adapter is
     * refreshed and the record saved.
     */
    private void resetRecord(CloudRecordInfo info, boolean isDownload) {
        if (isDownload) {
            info.status = 1;
            info.progress = 0;
        }
        else {
            info.status = 2;
        }
        info.size = 0;
        if (!TextUtils.isEmpty(info.filePath)) {
            File file = new File(info.filePath);
            if (file.exists()) {
                file.delete();
            }
        }
        adapter.notifyDataSetChanged();
        CloudRecordManager.getInstance().updateRecord(info);
    }

    /**
     * Called before rows are taken out of recordList. Moves downloadingIndex past removed rows
     * above it, or stops tracking when the tracked row itself is removed.
     */
    private void shiftDownloadingIndex(List<CloudRecordInfo> removed) {
        // Nothing to adjust when no row is tracked or the index is already out of range.
        if (downloadingIndex < 0 || downloadingIndex >= recordList.size()) {
            return;
        }
        if (removed.contains(recordList.get(downloadingIndex))) {
            handler.removeCallbacks(updateDownloadRunnable);
            downloadingIndex = -1;
            return;
        }
        // Counts the removed rows above the tracked one. Example: tracked index 4 with rows 1 and
        // 3 removed gives shift 2, so the index becomes 2.
        int shift = 0;
        for (int i = 0; i < downloadingIndex; i++) {
            if (removed.contains(recordList.get(i))) {
                shift++;
            }
        }
        downloadingIndex -= shift;
    }

    /**
     * Called from updateDownloadRunnable once a download succeeds, with the row's filePath.
     */
    public void scanMediaFile(Context context, String filePath) {
        // ask the media scanner to add the file to the gallery
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File mediaFile = new File(filePath);
        Uri contentUri = Uri.fromFile(mediaFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Apart from onStart, which fills the tracked row, these callbacks only store values and
     * flags; updateDownloadRunnable applies them to the row on its next tick.
     */
    private final class ActivityDownloadListener implements CloudRecordManager2.RecordListener {


        @Override
        public void onStart(String videoUrl, String filePath) {
            // Fills the tracked row with the url and path, marks it downloading and restarts
            // polling; removing the runnable first stops two polling chains from running at once.
            isDownloadEnd = false;
            CloudRecordInfo info = recordList.get(downloadingIndex);
            info.videoUrl = videoUrl;
            info.filePath = filePath;
            info.status = 1;
            handler.removeCallbacks(updateDownloadRunnable);
            handler.postDelayed(updateDownloadRunnable, 1000);
        }

        @Override
        public void onSize(int size) {
            // Kept as the latest byte count; both the speed and the final size are derived from
            // it.
            downloadSize = size;
        }

        @Override
        public void onProgress(int progress) {
            currentProgress = progress;
            AppLogger.debugTagged(TAG, "mCurrentProgress : " + currentProgress);
        }

        @Override
        public void onInfo(int infoId) {
            AppLogger.debugTagged(TAG, "onInfo : " + infoId);
        }

        /**
         * Errors, cancellation and completion all set isDownloadEnd and differ in
         * isDownloadSuccess and the reported event name. On the runnable's next tick the row's
         * status becomes 2 after an error or a cancellation and 0 after completion.
         */
        @Override
        public void onError(int errorCode) {
            AppLogger.debugTagged(TAG, "error : " + errorCode);
            isDownloadEnd = true;
            isDownloadSuccess = false;
            statisticsManager.newBuilder(CloudVideoDownloadActivity.this).setEventName("CloudSetting_download_failed").report();
        }

        @Override
        public void onCancelled() {
            AppLogger.debugTagged(TAG, "onCancelled");
            isDownloadEnd = true;
            isDownloadSuccess = false;
            statisticsManager.newBuilder(CloudVideoDownloadActivity.this).setEventName("CloudSetting_download_canceled").report();
        }

        @Override
        public void onComplete() {
            AppLogger.debugTagged(TAG, "onComplete");
            isDownloadEnd = true;
            isDownloadSuccess = true;
            statisticsManager.newBuilder(CloudVideoDownloadActivity.this).setEventName("CloudSetting_download_success").report();
        }

    }

}
