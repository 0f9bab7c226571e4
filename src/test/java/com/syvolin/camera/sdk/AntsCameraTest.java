/*
 * Tests AntsCamera from CameraFactory against StandInCamera devices registered by uid and
 * password. Cases cover connecting, commands queued before the connection, live play into
 * AntsVideoPlayer3, talk and listen, a wrong password, an unknown uid, a TNP camera that needs
 * server info, and events delivered in parts. Recorder collects listener calls and Reply collects
 * command replies. await idles the main looper while polling, because the cameras work on their
 * own threads and the results are read through the main looper.
 */
package com.syvolin.camera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.p2p.pppp_api.PPPP_APIs;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsAVIoctrlMotionDetectCfg;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;
import com.tutk.IOTC.EventInfo;
import com.tutk.IOTC.StandInCamera;
import com.tutk.IOTC.TutkCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AntsCameraTest {

    /** Records what a camera tells its listeners. */
    static class Recorder implements AntsCameraListener {
        /**
         * Connection progress percentages in the order they were reported.
         */
        final List<Integer> progress = new ArrayList<>();
        boolean connected;
        int errorCode;
        int passwordErrorCode;
        /**
         * A value of -1 means no stop-speaking status has arrived yet; a reported mode replaces
         * it.
         */
        int stoppedSpeaking = -1;
        final List<AVFrame> videoFrames = new ArrayList<>();
        final List<AVFrame> audioFrames = new ArrayList<>();
        /**
         * Optional; when set, each video frame is also fed to this player so decoding can be
         * observed.
         */
        AntsVideoPlayer3 player;

        public void receiveConnectingProgress(int percent) { progress.add(percent); }
        public void receiveConnectSuccess() { connected = true; }
        public void receiveP2pTypeInfo(String p2pType, int networkType) { }
        public void receiveErrorState(String step, int state, int code) { errorCode = code; }
        public void receivePasswordError(int state, int code) { passwordErrorCode = code; }
        public void receiveSendIOError(int ioType, int code) { }
        public void receiveVideoInfoChanged(AVFrame frame) { }
        public void receiveVideoFrameData(AVFrame frame) {
            videoFrames.add(frame);
            if (player != null) player.addAvFrame(frame);
        }
        public void receiveAudioFrameData(AVFrame frame) { audioFrames.add(frame); }
        public void receiveSpeakEnableInfo(boolean enable) { }
        public void receiveStopSpeakingStatus(int mode) { stoppedSpeaking = mode; }
    }

    /** Replies handed to a command callback. */
    static class Reply<T> implements CameraCommandHelper.OnCommandResponse<T> {
        /**
         * Keeps the last result and error code; an error of 0 means none has arrived, which the
         * tests' waits rely on.
         */
        T result;
        int error;
        public void onResult(T result) { this.result = result; }
        public void onError(int errorCode) { error = errorCode; }
    }

    /** Runs the main looper until the condition holds; the cameras work on their own threads. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 5 s of real time, idling the main looper every 10 ms so callbacks posted
        // to it run.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The app's camera for a device with this uid and password. */
    static AntsCamera camera(String uid, String password, Recorder recorder) {
        // Only uid and password are set. Other fields, such as configName, keep their defaults,
        // which selects the camera type these tests use except the TNP one.
        DeviceInfo device = new DeviceInfo();
        device.uid = uid;
        device.password = password;
        AntsCamera camera = CameraFactory.getAntsCamera(device.toP2PDevice());
        camera.setAntsCameraListener(recorder);
        return camera;
    }

    @Test
    public void connectsReportsConnectedAndDisconnects() throws Exception {
        StandInCamera.register("CAM-CONNECT", "secret");
        Recorder recorder = new Recorder();
        AntsCamera camera = camera("CAM-CONNECT", "secret", recorder);

        camera.connect();
        await(() -> recorder.connected);
        assertTrue(camera.isConnected());
        // Connecting reports progress 25, 50 and then 100.
        assertEquals(List.of(25, 50, 100), recorder.progress);

        Reply<String> closed = new Reply<>();
        // The disconnect reply carries the camera's uid.
        camera.disconnect(closed);
        await(() -> closed.result != null);
        assertEquals("CAM-CONNECT", closed.result);
        assertFalse(camera.isConnected());
    }

    @Test
    public void commandsReachTheCameraAndRepliesComeBackParsed() throws Exception {
        StandInCamera.register("CAM-COMMAND", "secret");
        AntsCamera camera = camera("CAM-COMMAND", "secret", new Recorder());
        Reply<SMsgAVIoctrlDeviceInfoResp> info = new Reply<>();
        Reply<SMsAVIoctrlMotionDetectCfg> set = new Reply<>();
        Reply<SMsAVIoctrlMotionDetectCfg> read = new Reply<>();

        // given before the connection is up, so they wait for it
        camera.getCommandHelper().getDeviceInfo(info);
        // The reply echoes the configuration: the first argument 1 comes back as open, the third
        // 10 as top_left_x, the fifth 300 as bottom_right_x and the sixth 200 as bottom_right_y.
        camera.getCommandHelper().setMotionDetect(1, 5, 10, 20, 300, 200, set);
        camera.connect();
        await(() -> set.result != null);
        camera.getCommandHelper().getMotionDetect(read);
        await(() -> read.result != null);

        assertEquals(0, info.result.tfstat);
        // The device-info reply is also stored as the camera's deviceInfo.
        assertEquals(info.result, camera.getCameraInfo().deviceInfo);
        assertEquals(10, set.result.top_left_x);
        assertEquals(200, set.result.bottom_right_y);
        assertEquals(1, read.result.open);
        assertEquals(300, read.result.bottom_right_x);
    }

    @Test
    public void livePlayFeedsThePlayerAndTalkAndListenToggle() throws Exception {
        StandInCamera standIn = StandInCamera.register("CAM-PLAY", "secret");
        Recorder recorder = new Recorder();
        AntsCamera camera = camera("CAM-PLAY", "secret", recorder);
        List<Integer> byteRates = new ArrayList<>();
        // Synchronized because decoded timestamps are added by the player's decode callback while
        // the test reads the size.
        List<Long> decoded = Collections.synchronizedList(new ArrayList<>());
        recorder.player = new AntsVideoPlayer3(RuntimeEnvironment.getApplication());
        recorder.player.init(RuntimeEnvironment.getApplication(), false, "CAM-PLAY", null,
                frame -> decoded.add(frame.timeStamp));
        recorder.player.setOnDataRateChangedListener(new RateListener() {
            public void onDataRateChanged(int byteRate, int fps) { byteRates.add(byteRate); }
        });

        camera.connect();
        camera.startPlay();
        // Waits for three decoded frames and requires the first received frame to be marked live.
        await(() -> decoded.size() >= 3 && recorder.videoFrames.get(0).isLive());
        // Moves the looper clock 1 s, which lets the player report a positive byte rate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(byteRates.get(0) > 0);

        camera.startSpeaking(1);
        await(standIn::isSpeakerOn);
        camera.stopSpeaking();
        await(() -> !standIn.isSpeakerOn() && recorder.stoppedSpeaking == 1);
        camera.startListening();
        await(() -> standIn.isAudioOn() && !recorder.audioFrames.isEmpty());
        camera.stopListening();
        await(() -> !standIn.isAudioOn());
        recorder.player.release();
        camera.disconnect();
    }

    @Test
    public void wrongPasswordEndsInThePasswordErrorHandler() throws Exception {
        // With a password that does not match the registration, connect calls receivePasswordError
        // with AV_ER_WRONG_VIEWACCorPWD and shows the password-error toast. The camera stays
        // disconnected.
        StandInCamera.register("CAM-PASSWORD", "right");
        Recorder recorder = new Recorder();
        AntsCamera camera = camera("CAM-PASSWORD", "wrong", recorder);

        camera.connect();
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(TutkCamera.AV_ER_WRONG_VIEWACCorPWD, recorder.passwordErrorCode);
        assertFalse(recorder.connected);
        assertFalse(camera.isConnected());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.camera_password_error),
                ShadowToast.getTextOfLatestToast());

        // The same camera object connects once its password is updated.
        camera.updatePassword("right");
        camera.connect();
        await(() -> recorder.connected);
    }

    @Test
    public void unknownUidIsRefusedAndWaitingCommandsFail() throws Exception {
        Recorder recorder = new Recorder();
        AntsCamera camera = camera("CAM-NOWHERE", "secret", recorder);
        Reply<SMsgAVIoctrlDeviceInfoResp> info = new Reply<>();
        camera.getCommandHelper().getDeviceInfo(info);

        camera.connect();
        await(() -> info.error != 0);

        assertEquals(TutkCamera.IOTC_ER_UNLICENSE, info.error);
        assertEquals(TutkCamera.IOTC_ER_UNLICENSE, recorder.errorCode);
        assertFalse(camera.isConnected());
        // a command that comes in after the connect failed (the scene switch connects, then
        // commands) fails as well, instead of waiting for a connection that nobody starts
        Reply<SMsgAVIoctrlDeviceInfoResp> late = new Reply<>();
        camera.getCommandHelper().getDeviceInfo(late);
        await(() -> late.error != 0);
        assertEquals(TutkCamera.AV_ER_INVALID_SID, late.error);
    }

    @Test
    public void tnpCameraConnectsOnlyThroughItsServer() throws Exception {
        StandInCamera.register("CAM-TNP", "secret");
        DeviceInfo device = new DeviceInfo();
        device.uid = "CAM-TNP";
        device.password = "secret";
        // configName "d201" makes the factory return a camera of type 2.
        device.configName = "d201";
        Recorder recorder = new Recorder();
        AntsCamera camera = CameraFactory.getAntsCamera(device.toP2PDevice());
        camera.setAntsCameraListener(recorder);
        assertEquals(2, camera.getCameraType());

        // Without server info, the first connect fails with ERROR_PPPP_INVALID_PARAMETER.
        camera.connect();
        await(() -> recorder.errorCode != 0);
        assertEquals(PPPP_APIs.ERROR_PPPP_INVALID_PARAMETER, recorder.errorCode);

        // After server and key are set, the camera connects, plays, and reports "P2P" as its
        // session mode.
        camera.updateTnpConnectInfo("tnp-server", "key");
        camera.connect();
        camera.startPlay();
        await(() -> recorder.videoFrames.size() >= 2);
        assertEquals("P2P", camera.getSessionInfo().modeDes);
        camera.disconnect();
    }

    @Test
    public void eventsComeInPartsWithTheirTotal() throws Exception {
        StandInCamera standIn = StandInCamera.register("CAM-EVENTS", "secret");
        // Adds 25 events one minute apart from 1_700_000_000_000, plus one at 1_600_000_000_000.
        // The last one falls before the query start of 1_699_000_000_000, so only the 25 are
        // returned.
        for (int i = 0; i < 25; i++) {
            standIn.addEvent(1_700_000_000_000L + i * 60_000L, 30);
        }
        standIn.addEvent(1_600_000_000_000L, 30);
        AntsCamera camera = camera("CAM-EVENTS", "secret", new Recorder());
        List<EventInfo> events = new ArrayList<>();
        List<Integer> totals = new ArrayList<>();

        camera.connect();
        camera.getCommandHelper().getEvents(1_699_000_000_000L, 1_800_000_000_000L,
                new CameraCommandHelper.OnGetEventsCommandResponse() {
                    public void onEvents(List<EventInfo> part, int total) {
                        events.addAll(part);
                        totals.add(total);
                    }
                    public void onError(int errorCode) { fail("error " + errorCode); }
                });
        await(() -> events.size() == 25);

        // The 25 events arrive in two parts, and each part reports the total of 25.
        assertEquals(List.of(25, 25), totals);
        // The second event starts 60_000 ms after the first: 1_700_000_000_000 + 60_000 =
        // 1_700_000_060_000.
        assertEquals(1_700_000_060_000L, events.get(1).sTimeDay.getTimeInMillis());
        assertEquals(30, events.get(24).length);
    }

    /** A data-rate listener that only needs the data rate. */
    abstract static class RateListener implements AntsVideoPlayer3.OnDataRateChangedListener {
        public void onFrameRateCalculate(int fps) { }
        public void onScreenWindowChanged(boolean f, int w, int h, int x1, int y1, int x2, int y2) { }
        public void onScreenScaleChanged(float scale) { }
        public void onFrameBufferIsFull() { }
        public void onLongTimeDecodeErrorHappened() { }
        public void onLongTimeNoDataHappened() { }
    }
}
