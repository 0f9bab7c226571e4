/*
 * Records live camera frames with the MP4Recorder singleton and checks what it reports. Player
 * forwards a StandInCamera's frames to the recorder only while it is encoding, and Outcome keeps
 * the recorder's last reports. The first test records from a connected camera into the album
 * directory. The second covers a path that can't be opened and a recording stopped before any
 * frame arrives. Because the recorder is a singleton, each test sets its own listener before
 * recording.
 */
package com.dorvania.yicamera.mp4recorder;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.util.FileUtil;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.StandInCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MP4RecorderTest {

    /** What the recorder tells the player. */
    static class Outcome implements MP4Recorder.RecordListener {
        /**
         * saved gets the path from onRecordInfo and error the code from onRecordError; both stay
         * null or 0 until the recorder reports.
         */
        String saved;
        int error;

        public void onRecordError(int code, String path) { error = code; }
        public void onRecordInfo(int code, String path) { saved = path; }
    }

    /** Hands the camera's frames to the recorder, as CameraPlayerFragment does. */
    static class Player implements AntsCameraListener {
        /**
         * Counts only frames that were actually written, so the wait measures frames reaching the
         * recorder; atomic because camera callbacks may run off the test thread.
         */
        final AtomicInteger frames = new AtomicInteger();

        public void receiveConnectingProgress(int percent) { }
        public void receiveConnectSuccess() { }
        public void receiveP2pTypeInfo(String p2pType, int networkType) { }
        public void receiveErrorState(String step, int state, int code) { }
        public void receivePasswordError(int state, int code) { }
        public void receiveSendIOError(int ioType, int code) { }
        public void receiveVideoInfoChanged(AVFrame frame) { }
        public void receiveVideoFrameData(AVFrame frame) {
            // Frames arriving before startRecord or after stopVideo are dropped rather than
            // written.
            if (MP4Recorder.getInstance().isEncoding()) {
                MP4Recorder.getInstance().writeVideoFrame(frame);
                frames.incrementAndGet();
            }
        }
        public void receiveAudioFrameData(AVFrame frame) {
            if (MP4Recorder.getInstance().isEncoding()) MP4Recorder.getInstance().writeAudioFrame(frame);
        }
        public void receiveSpeakEnableInfo(boolean enable) { }
        public void receiveStopSpeakingStatus(int mode) { }
    }

    @Test
    public void recordingLiveFramesWritesAFileToTheAlbum() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        // The uid and password registered here match the DeviceInfo below, so the camera built
        // from it can connect.
        StandInCamera.register("CAM-REC", "secret");
        DeviceInfo device = new DeviceInfo();
        device.uid = "CAM-REC";
        device.password = "secret";
        AntsCamera camera = CameraFactory.getAntsCamera(device.toP2PDevice());
        Player player = new Player();
        camera.setAntsCameraListener(player);
        Outcome outcome = new Outcome();
        MP4Recorder recorder = MP4Recorder.getInstance();
        recorder.setRecordListener(outcome);

        // Connect and play start first; frames sent before startRecord are dropped by the Player.
        camera.connect();
        camera.startPlay();
        recorder.startRecord(FileUtil.createFilePath(".mp4"), true);
        // The recording is stopped only after at least three video frames have been written.
        idleUntil(() -> player.frames.get() >= 3);
        recorder.stopVideo();
        camera.disconnect();

        assertFalse(recorder.isEncoding());
        File file = new File(outcome.saved);
        // The saved file must sit directly in the album directory.
        assertEquals(new File(FileUtil.getAlbumPath()), file.getParentFile());
        assertTrue(file.length() > 0);
    }

    @Test
    public void aFileThatCantBeOpenedOrGetsNoFrameIsReportedAndLeavesNothing() throws Exception {
        Outcome outcome = new Outcome();
        MP4Recorder recorder = MP4Recorder.getInstance();
        recorder.setRecordListener(outcome);
        // The nanoTime suffix gives each run a directory of its own.
        File dir = new File(System.getProperty("java.io.tmpdir"), "mp4rec-" + System.nanoTime());
        dir.mkdirs();

        // The "missing" subdirectory is never created, so opening fails: ERROR_OPEN is reported
        // and encoding never starts.
        recorder.startRecord(new File(dir, "missing/x.mp4").getPath(), true);
        assertEquals(MP4Recorder.ERROR_OPEN, outcome.error);
        assertFalse(recorder.isEncoding());

        File empty = new File(dir, "empty.mp4");
        // The directory exists, so recording starts; stopping with no frame written reports an
        // empty saved path and removes the file.
        recorder.startRecord(empty.getPath(), true);
        assertTrue(recorder.isEncoding());
        recorder.stopVideo();
        assertEquals("", outcome.saved);
        assertFalse(empty.exists());
    }
}
