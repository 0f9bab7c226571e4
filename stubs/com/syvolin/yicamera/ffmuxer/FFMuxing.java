// Stand-in for the native FFmpeg MP4 muxer behind com.syvolin.yicamera.ffmuxer.FFMuxing (the app's
// FFMuxing library, which no registry serves). It does not mux: between startRecord and stopRecord
// it writes the data of each frame it is handed, video and audio, one after another into the file.
package com.syvolin.yicamera.ffmuxer;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.tutk.IOTC.AVFrame;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FFMuxing {
    private static final FFMuxing INSTANCE = new FFMuxing();

    private OutputStream out;
    private long written;

    public static FFMuxing getInstance() {
        return INSTANCE;
    }

    /** Opens the file at path; false when it can't be written. */
    public synchronized boolean startRecord(String path) {
        try {
            out = new FileOutputStream(path);
            written = 0;
            return true;
        } catch (IOException e) {
            out = null;
            return false;
        }
    }

    public synchronized boolean isRecording() {
        return out != null;
    }

    /** False when no recording runs or the frame can't be written. */
    public synchronized boolean recordVideoFrame(AVFrame frame, DeviceInfo deviceInfo) {
        return write(frame);
    }

    public synchronized boolean recordAudioFrame(AVFrame frame) {
        return write(frame);
    }

    private boolean write(AVFrame frame) {
        if (out == null) return false;
        try {
            out.write(frame.frmData);
            written += frame.frmData.length;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Closes the file; the bytes written into it, or -1 when none was open or it can't be closed. */
    public synchronized long stopRecord() {
        if (out == null) return -1;
        try {
            out.close();
            return written;
        } catch (IOException e) {
            return -1;
        } finally {
            out = null;
        }
    }
}
