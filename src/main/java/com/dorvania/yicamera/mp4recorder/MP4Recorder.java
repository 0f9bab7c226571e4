package com.dorvania.yicamera.mp4recorder;

import com.syvolin.yicamera.ffmuxer.FFMuxing;
import com.tutk.IOTC.AVFrame;

import java.io.File;

/**
 * Records the live (or SD-card) frames of the player into an MP4 file through the FFmpeg muxer
 * {@link FFMuxing}. One recording at a time: startRecord opens the file, the frames written while
 * it is encoding go into it, stopVideo closes it and tells the listener the file's path (empty when
 * nothing was written). A file that can't be opened or written ends the recording with
 * onRecordError.
 */
public class MP4Recorder {
    public static final int ERROR_OPEN = 1;
    public static final int ERROR_WRITE = 2;
    public static final int INFO_FINISHED = 0;

    public interface RecordListener {
        void onRecordError(int code, String path);

        void onRecordInfo(int code, String path);
    }

    private static final MP4Recorder INSTANCE = new MP4Recorder();

    private RecordListener recordListener;
    private volatile boolean encoding;
    private String path;

    public static MP4Recorder getInstance() {
        return INSTANCE;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public boolean isEncoding() {
        return encoding;
    }

    /** isLive tells live frames from the SD card's; the muxer writes both alike. */
    public synchronized void startRecord(String filePath, boolean isLive) {
        if (encoding) return;
        path = filePath;
        if (FFMuxing.getInstance().startRecord(filePath)) {
            encoding = true;
        } else if (recordListener != null) {
            recordListener.onRecordError(ERROR_OPEN, filePath);
        }
    }

    public synchronized void writeVideoFrame(AVFrame frame) {
        if (encoding && !FFMuxing.getInstance().recordVideoFrame(frame, null)) fail();
    }

    public synchronized void writeAudioFrame(AVFrame frame) {
        if (encoding && !FFMuxing.getInstance().recordAudioFrame(frame)) fail();
    }

    private void fail() {
        encoding = false;
        FFMuxing.getInstance().stopRecord();
        deleteTrashFile(path);
        if (recordListener != null) recordListener.onRecordError(ERROR_WRITE, path);
    }

    public synchronized void stopVideo() {
        if (!encoding) return;
        encoding = false;
        long size = FFMuxing.getInstance().stopRecord();
        if (size <= 0) deleteTrashFile(path);
        if (recordListener != null) recordListener.onRecordInfo(INFO_FINISHED, size > 0 ? path : "");
    }

    public void deleteTrashFile(String path) {
        if (path != null) new File(path).delete();
    }
}
