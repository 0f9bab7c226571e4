/*
 * Downloads one cloud recording at a time as an MP4 file. startRecording asks CloudRepository for
 * an HLS URL covering the record's time range, then startConversion hands that URL and a new file
 * path to an Hls2Mp4 converter. The converter's callbacks go to every registered RecordListener.
 * They are also mirrored into a progress notification when a builder and context are present, and
 * written back to the record through CloudRecordManager when the download ends. The recording flag
 * is set in startRecording and cleared only in updateRecordStatus, so a second download cannot
 * start until the current one completes, fails or is cancelled.
 */
package com.syvolin.cloud.newCloud.image;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.uber.autodispose.AutoDispose;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.EventBus;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.log.AppLogger;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.bean.CloudRecordInfo;
import com.syvolin.cloud.newCloud.event.CloudRecordStartEvent;
import com.syvolin.media.Hls2Mp4;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudRecordManager2 {
    /**
     * Listeners get every converter event in the order they were added, and they stay registered
     * across recordings until removeListener is called.
     */
    private List<RecordListener> listeners = new ArrayList<>();
    private Hls2Mp4 hlsConverter;
    /**
     * These hold the last values the converter reported. Both are reset to 0 when a recording
     * starts and copied into the record when it ends.
     */
    private int progress, size;
    private static CloudRecordManager2 instance;
    private boolean recording;
    private CloudRecordInfo recordInfo;
    private String filePath;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Context context;
    /**
     * Set when the converter reports an error, so that a later onComplete from the same run is
     * ignored instead of marking the failed record as finished.
     */
    private boolean hasError = false;

    /**
     * Cancels and drops the converter, so the next startConversion builds a fresh one. The dispose
     * check in startRecording also relies on a null converter to tell that no conversion is
     * running.
     */
    private void releaseResources() {
        if (hlsConverter != null) {
            hlsConverter.cancel();
            hlsConverter = null;
        }

        if (notificationManager != null) {
            notificationBuilder = null;
            notificationManager = null;
        }
    }

    /**
     * An existing converter is reused, but its listener is replaced on every call, so only the
     * latest run's callbacks reach this manager.
     */
    private void startConversion(String url, String outFile) {
        AppLogger.debugTagged("CloudRecordManager", "doStartRecord url : " + url + ", filePath : " + outFile);
        if (hlsConverter == null) {
            hlsConverter = new Hls2Mp4();
        }

        hasError = false;
        hlsConverter.setInfoListener(new Hls2Mp4.InfoListener() {
            @Override
            public void onError(int errorId) {
                // Order matters here. The record is marked failed and any partial file is deleted
                // before the listeners hear of the error.
                hasError = true;
                updateRecordStatus(false);
                releaseResources();
                for (RecordListener listener : listeners) {
                    listener.onError(errorId);
                }
            }

            @Override
            public void onInfo(int infoId) {
                for (RecordListener listener : listeners) {
                    listener.onInfo(infoId);
                }
            }

            public void onComplete() {
                // An onComplete that follows an onError in the same run is dropped and the flag is
                // reset, so the failed record is not rewritten as status 0.
                if (hasError) {
                    AppLogger.error("hls2mp4 on error called");
                    hasError = false;
                    return;
                }

                updateRecordStatus(true);
                releaseResources();
                for (RecordListener listener : listeners) {
                    listener.onComplete();
                }
            }


            public void onProgress(int progress) {
                CloudRecordManager2.this.progress = progress;
                for (RecordListener listener : listeners) {
                    listener.onProgress(progress);
                }

                if (null != notificationBuilder && null != context) {
                    // Progress is shown against a maximum of 100, so a value of 42 fills 42
                    // percent of the bar and reads "42%".
                    notificationBuilder.setProgress(100, progress, false);
                    notificationBuilder.setContentText(progress + "%");
                    if (progress == 100) {
                        notificationBuilder.setContentTitle(context.getString(R.string.cloud_videoDownloadSuccessful));
                    }
                    // This uses the same notification id as updateRecordStatus, so the final
                    // success or failure title replaces this progress entry rather than adding a
                    // second one.
                    notificationManager.notify(1001, notificationBuilder.build());
                }
            }

            @Override
            public void onSize(int size) {
                CloudRecordManager2.this.size = size;
                for (RecordListener listener : listeners) {
                    listener.onSize(size);
                }
            }

            @Override
            public void onStart() {
                hasError = false;
                for (RecordListener listener : listeners) {
                    listener.onStart(url, outFile);
                }
            }

            @Override
            public void onCancelled() {
                handleCancelled();
            }
        });

        hlsConverter.start(url, outFile);
    }

    /**
     * The shared instance is created lazily, so every caller sees the same recording state and
     * listener list.
     */
    public static CloudRecordManager2 getInstance() {
        if (instance == null) {
            instance = new CloudRecordManager2();
        }
        return instance;
    }

    private void postStartEvent() {
        EventBus.getInstance().post(new CloudRecordStartEvent());
    }

    /**
     * Ends the current recording by clearing the flag and updating the notification. When a record
     * is set, success gives status 0 and asks the media scanner to index the new file, while
     * failure or cancel gives status 2 and deletes whatever file was written. Size and progress
     * from the converter are stored before the record is saved.
     */
    private void updateRecordStatus(boolean isComplete) {
        AppLogger.debugTagged("CloudRecordManager", "updateRecordStatus isComplete : " + isComplete);
        recording = false;
        if (notificationBuilder != null && context != null) {
            if (!isComplete) {
                notificationBuilder.setContentTitle(context.getString(R.string.cloud_videoDownloadFailed));
            }
            notificationManager.notify(1001, notificationBuilder.build());
        }
        if (recordInfo != null) {
            if (isComplete) {
                recordInfo.status = 0;
                if (context != null) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // Scans filePath, the path chosen in startRecording's onNext, which was also
                    // stored as the record's filePath.
                    intent.setData(Uri.fromFile(new File(filePath)));
                    context.sendBroadcast(intent);
                }
            } else {
                recordInfo.status = 2;
                if (!TextUtils.isEmpty(recordInfo.filePath)) {
                    File file = new File(recordInfo.filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            recordInfo.size = size;
            recordInfo.progress = progress;
            CloudRecordManager.getInstance().updateRecord(recordInfo);
        }
    }

    public void addListener(RecordListener listener) {
        listeners.add(listener);
        AppLogger.debugTagged("CloudRecordManager", "addListener");
    }

    /**
     * Only the first context is kept and later calls are ignored, so that first context supplies
     * the notification strings and sends the scan broadcast.
     */
    public void setContext(Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }


    public boolean isRecording() {
        return recording;
    }

    /**
     * Shared end path for a converter cancel, an empty or failed URL lookup, and a subscription
     * disposed before conversion. It marks the record with status 2, just as an error does.
     */
    public void handleCancelled() {
        AppLogger.debugTagged("CloudRecordManager", "onCancelledListener");
        updateRecordStatus(false);
        releaseResources();
        for (RecordListener listener : listeners) {
            listener.onCancelled();
        }
    }

    public void removeListener(RecordListener listener) {
        listeners.remove(listener);
        AppLogger.debugTagged("CloudRecordManager", "removeListener");
    }


    /**
     * Returns false with no side effects while a recording runs. Otherwise it posts the start
     * event, resets the counters and sets the flag before the URL is fetched, so a second call
     * during the network request is refused too. The request is bound to the given scope, and true
     * is returned as soon as it is issued.
     */
    public boolean startRecording(CloudRecordInfo recordInfo, com.uber.autodispose.ScopeProvider provider) {
        if (recording) {
            return false;
        }
        postStartEvent();
        this.recordInfo = recordInfo;
        progress = 0;
        size = 0;
        recording = true;
        // An unknown device sends an empty firmware version instead of failing the request.
        DeviceStatus deviceStatus = BaseApplication.getInstance().appComponent.getDeviceManager().findDevice(this.recordInfo.uid);
        String firmwareVersion = deviceStatus == null ? "" : deviceStatus.getFirmwareVersion();
        // Start and end times are divided by 1000 before the request, so 1700000 is sent as 1700.
        // defaultIfEmpty("") turns a request that completes with no value into an empty URL, which
        // onNext treats as a cancellation.
        CloudRepository.getInstance().fetchVideoUrl(this.recordInfo.videoSpeed, this.recordInfo.uid, this.recordInfo.startTime / 1000L,
                this.recordInfo.endTime / 1000L, firmwareVersion).defaultIfEmpty("")
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    @Override
                    public void run() {
                        // The scope ended before a URL started a conversion, so the recording ends.
                        if (recording && hlsConverter == null) {
                            handleCancelled();
                        }
                    }
                })
                .as(AutoDispose.autoDisposable(provider))
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onNext(final String videoUrl) {
                        if (!TextUtils.isEmpty(videoUrl)) {
                            // A new .mp4 path is made for each download. It is saved into the
                            // record along with the URL before conversion starts, so a failure can
                            // delete the right file.
                            filePath = com.syvolin.base.prefs.FileUtils.createFilePath(".mp4");
                            if (CloudRecordManager2.this.recordInfo != null) {
                                CloudRecordManager2.this.recordInfo.videoUrl = videoUrl;
                                CloudRecordManager2.this.recordInfo.filePath = filePath;
                                CloudRecordManager.getInstance().updateRecord(CloudRecordManager2.this.recordInfo);
                            }

                            CloudRecordManager2.this.startConversion(videoUrl, filePath);
                        } else {
                            handleCancelled();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A URL that can't be had ends the recording as an empty one does, so a
                        // later download is not refused as still running.
                        super.onError(e);
                        handleCancelled();
                    }
                });
        return true;
    }


    public interface RecordListener {
        void onStart(String url, String destination);

        void onSize(int size);

        void onProgress(int progress);

        void onInfo(int infoId);

        void onError(int errorId);

        void onComplete();

        void onCancelled();
    }

}
