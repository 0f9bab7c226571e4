package com.syvolin.camera.sdk;

import android.os.Handler;
import android.os.Looper;

import com.syvolin.cloud.newCloud.bean.CloudImageInfo;
import com.syvolin.log.AntsLog;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetValueReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlTextResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlValueResp;
import com.tutk.IOTC.AVIOCTRLDEFs.Struct;
import com.tutk.IOTC.EventInfo;
import com.tutk.IOTC.TutkCamera;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jni.AudioProcessor;

import static com.tutk.IOTC.AVIOCTRLDEFs.*;

/**
 * The commands a camera understands. Each command is sent as the IO-control request of its name
 * and its reply is parsed into the AVIOCTRLDEFs type the callback takes. Commands given before the
 * camera is connected wait and are sent once it is. Callbacks run on the main thread; a callback
 * may be null when the caller does not need the reply. onError gets the camera's error code, the
 * connection's error code when connecting fails, or ERROR_TIMEOUT when no reply came in time.
 */
public class CameraCommandHelper {
    private static final String TAG = "CameraCommandHelper";

    public static final int ERROR_TIMEOUT = TutkCamera.AV_ER_TIMEOUT;
    static final long REPLY_TIMEOUT_MS = 10000L;

    public interface OnCommandResponse<T> {
        void onResult(T result);

        void onError(int errorCode);
    }

    /**
     * Told the SD-card events in parts, as the camera sends them; totalEventCount is the number of
     * events in all parts together.
     */
    public interface OnGetEventsCommandResponse {
        void onEvents(List<EventInfo> events, int totalEventCount);

        void onError(int errorCode);
    }

    /**
     * Told the alerts the camera recorded on its SD card, as events of the player's list (their
     * createTime in ms); onTimeout when the camera does not answer in time.
     */
    public abstract static class OnGetAlertsCommandResponse {
        public abstract void onSuccess(ArrayList<CloudImageInfo> images);

        public abstract void onFailed(int code);

        public abstract void onTimeout();
    }

    /** Turns a reply into the callback's result; throws ReplyError for an error reply. */
    private interface Parser<T> {
        T parse(byte[] data) throws ReplyError;
    }

    private static class ReplyError extends Exception {
        final int code;

        ReplyError(int code) {
            this.code = code;
        }
    }

    private static class Request {
        final int type;
        final byte[] body;
        final Parser<?> parser;
        final OnCommandResponse<?> callback;
        final OnGetEventsCommandResponse eventsCallback;
        boolean sent;
        int eventsReceived;
        Runnable timeout;

        Request(int type, byte[] body, Parser<?> parser, OnCommandResponse<?> callback,
                OnGetEventsCommandResponse eventsCallback) {
            this.type = type;
            this.body = body;
            this.parser = parser;
            this.callback = callback;
            this.eventsCallback = eventsCallback;
        }
    }

    private final AntsCamera camera;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Requests not sent yet, then requests waiting for their reply, in the order given. */
    private final List<Request> requests = new ArrayList<>();

    CameraCommandHelper(AntsCamera camera) {
        this.camera = camera;
    }

    // ---- parsers

    private final Parser<SMsgAVIoctrlDeviceInfoResp> deviceInfo = new Parser<SMsgAVIoctrlDeviceInfoResp>() {
        @Override
        public SMsgAVIoctrlDeviceInfoResp parse(byte[] data) {
            SMsgAVIoctrlDeviceInfoResp info = AVIOCTRLDEFs.parse(new SMsgAVIoctrlDeviceInfoResp(), data);
            camera.getCameraInfo().deviceInfo = info;
            return info;
        }
    };

    private final Parser<SMsgAVIoctrlTriggerDeviceSyncResp> syncInfo = new Parser<SMsgAVIoctrlTriggerDeviceSyncResp>() {
        @Override
        public SMsgAVIoctrlTriggerDeviceSyncResp parse(byte[] data) {
            SMsgAVIoctrlTriggerDeviceSyncResp info = AVIOCTRLDEFs.parse(new SMsgAVIoctrlTriggerDeviceSyncResp(), data);
            camera.getCameraInfo().deviceInfo = info;
            return info;
        }
    };

    /** A saved preset (presetIndex above 0) joins the presets of the camera's device info. */
    private final Parser<SMsgAVIoctrlPTZPresetGETResp> addedPreset = new Parser<SMsgAVIoctrlPTZPresetGETResp>() {
        @Override
        public SMsgAVIoctrlPTZPresetGETResp parse(byte[] data) {
            SMsgAVIoctrlPTZPresetGETResp reply = AVIOCTRLDEFs.parse(new SMsgAVIoctrlPTZPresetGETResp(), data);
            if (reply.presetIndex > 0) {
                updatePresets(reply.presetIndex, true);
            }
            return reply;
        }
    };

    /** A deleted preset (the reply's index, -1 when there was none) leaves the device info's presets. */
    private final Parser<Integer> removedPreset = new Parser<Integer>() {
        @Override
        public Integer parse(byte[] data) throws ReplyError {
            int index = valueReply(data).value;
            updatePresets(index, false);
            return index;
        }
    };

    /** Puts a new list of the presets, with index added or removed, in the camera's device info. */
    private void updatePresets(int index, boolean add) {
        SMsgAVIoctrlDeviceInfoResp info = camera.getCameraInfo().deviceInfo;
        if (info == null) {
            return;
        }
        List<Integer> presets = new ArrayList<>(info.presets);
        presets.remove(Integer.valueOf(index));
        if (add) {
            presets.add(index);
        }
        info.presets = presets;
    }

    private static SMsgAVIoctrlValueResp valueReply(byte[] data) throws ReplyError {
        SMsgAVIoctrlValueResp reply = AVIOCTRLDEFs.parse(new SMsgAVIoctrlValueResp(), data);
        if (reply.result != 0) {
            throw new ReplyError(reply.result);
        }
        return reply;
    }

    private static final Parser<Integer> VALUE = new Parser<Integer>() {
        @Override
        public Integer parse(byte[] data) throws ReplyError {
            return valueReply(data).value;
        }
    };

    private static final Parser<Boolean> FLAG = new Parser<Boolean>() {
        @Override
        public Boolean parse(byte[] data) throws ReplyError {
            return valueReply(data).value == 1;
        }
    };

    private static final Parser<byte[]> RAW = new Parser<byte[]>() {
        @Override
        public byte[] parse(byte[] data) throws ReplyError {
            valueReply(data);
            return data;
        }
    };

    private static final Parser<String> TEXT = new Parser<String>() {
        @Override
        public String parse(byte[] data) throws ReplyError {
            SMsgAVIoctrlTextResp reply = AVIOCTRLDEFs.parse(new SMsgAVIoctrlTextResp(), data);
            if (reply.result != 0) {
                throw new ReplyError(reply.result);
            }
            return reply.text;
        }
    };

    private static <T extends Struct> Parser<T> struct(final Class<T> type) {
        return new Parser<T>() {
            @Override
            public T parse(byte[] data) {
                try {
                    return AVIOCTRLDEFs.parse(type.newInstance(), data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    // ---- sending and replies

    private <T> void send(int type, Struct body, Parser<T> parser, OnCommandResponse<? super T> callback) {
        enqueue(new Request(type, body == null ? new byte[0] : body.toByteArray(), parser, callback, null));
    }

    private void sendValue(int type, int value, Parser<?> parser, OnCommandResponse<?> callback) {
        enqueue(new Request(type, new SMsgAVIoctrlSetValueReq(value, 0).toByteArray(), parser, callback, null));
    }

    /** Sends a request that has no reply, if the camera is connected. */
    private void sendOnly(int type, Struct body) {
        if (camera.isConnected()) {
            camera.send(type, body.toByteArray());
        }
    }

    /**
     * A request waits for the connection. Once the last connect has failed (it may have failed
     * before its caller's next request came in) it fails at once, as the requests then waiting did.
     */
    private void enqueue(Request request) {
        synchronized (this) {
            if (camera.hasFailed()) {
                deliverError(request, TutkCamera.AV_ER_INVALID_SID);
                return;
            }
            requests.add(request);
        }
        if (camera.isConnected()) {
            flush();
        }
    }

    /** Sends the requests that wait for the connection. */
    void flush() {
        List<Request> toSend = new ArrayList<>();
        synchronized (this) {
            for (Request request : requests) {
                if (!request.sent) {
                    request.sent = true;
                    toSend.add(request);
                }
            }
        }
        for (final Request request : toSend) {
            request.timeout = new Runnable() {
                @Override
                public void run() {
                    if (remove(request)) {
                        AntsLog.d(TAG, "no reply to 0x" + Integer.toHexString(request.type));
                        deliverError(request, ERROR_TIMEOUT);
                    }
                }
            };
            mainHandler.postDelayed(request.timeout, REPLY_TIMEOUT_MS);
            camera.send(request.type, request.body);
        }
    }

    private synchronized boolean remove(Request request) {
        return requests.remove(request);
    }

    /** Fails every request, sent or not, with the connection's error code. */
    void failAll(int errorCode) {
        List<Request> failed;
        synchronized (this) {
            failed = new ArrayList<>(requests);
            requests.clear();
        }
        for (Request request : failed) {
            if (request.timeout != null) {
                mainHandler.removeCallbacks(request.timeout);
            }
            deliverError(request, errorCode);
        }
    }

    /** Fails the oldest sent request of this type, which could not be sent. */
    void onSendFailed(int type, int errorCode) {
        Request failed = null;
        synchronized (this) {
            for (Request request : requests) {
                if (request.sent && request.type == type) {
                    failed = request;
                    break;
                }
            }
            requests.remove(failed);
        }
        if (failed != null) {
            mainHandler.removeCallbacks(failed.timeout);
            deliverError(failed, errorCode);
        }
    }

    /**
     * Hands a reply to the oldest request waiting for it. A reply nobody waits for is dropped.
     */
    void onReply(int type, byte[] data) {
        Request request = null;
        boolean complete = true;
        SMsgAVIoctrlListEventResp events = null;
        synchronized (this) {
            for (Iterator<Request> it = requests.iterator(); it.hasNext(); ) {
                Request waiting = it.next();
                if (waiting.sent && waiting.type + 1 == type) {
                    request = waiting;
                    if (waiting.type == IOTYPE_USER_IPCAM_LISTEVENT_REQ) {
                        events = AVIOCTRLDEFs.parse(new SMsgAVIoctrlListEventResp(), data);
                        waiting.eventsReceived += events.events.size();
                        complete = waiting.eventsReceived >= events.total;
                    }
                    if (complete) {
                        it.remove();
                    }
                    break;
                }
            }
        }
        if (request == null) {
            AntsLog.d(TAG, "reply 0x" + Integer.toHexString(type) + " without request");
            return;
        }
        if (complete) {
            mainHandler.removeCallbacks(request.timeout);
        }
        if (events != null) {
            if (request.eventsCallback != null) {
                deliverEvents(request.eventsCallback, events);
            }
            return;
        }
        try {
            deliverResult(request, request.parser.parse(data));
        } catch (ReplyError error) {
            deliverError(request, error.code);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliverResult(final Request request, final Object result) {
        final OnCommandResponse<Object> callback = (OnCommandResponse<Object>) request.callback;
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }

    private void deliverEvents(final OnGetEventsCommandResponse callback, final SMsgAVIoctrlListEventResp events) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onEvents(events.events, events.total);
            }
        });
    }

    private void deliverError(final Request request, final int errorCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.callback != null) {
                    request.callback.onError(errorCode);
                } else if (request.eventsCallback != null) {
                    request.eventsCallback.onError(errorCode);
                }
            }
        });
    }

    // ---- device info and sync

    public void getDeviceInfo(OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        send(IOTYPE_USER_IPCAM_DEVINFO_REQ, null, deviceInfo, callback);
    }

    /**
     * Asks the camera to reload its settings from the server; the reply is its device info
     * afterwards.
     */
    public void triggerDeviceSyncInfoFromServer(int type, OnCommandResponse<? super SMsgAVIoctrlTriggerDeviceSyncResp> callback) {
        send(IOTYPE_USER_IPCAM_TRIGGER_SYNC_REQ, new SMsgAVIoctrlSetValueReq(type, 0), syncInfo, callback);
    }

    public void getRealtimeState(OnCommandResponse<SMsAVIoctrlGetRealtimeStateResp> callback) {
        send(IOTYPE_USER_IPCAM_GET_REALTIME_STATE_REQ, null, struct(SMsAVIoctrlGetRealtimeStateResp.class), callback);
    }

    public void doGetCameraVersion(final OnCommandResponse<String> callback) {
        send(IOTYPE_USER_IPCAM_GET_VERSION_REQ, null, new Parser<String>() {
            @Override
            public String parse(byte[] data) throws ReplyError {
                String version = TEXT.parse(data);
                camera.getCameraInfo().firmwareVersion = version;
                return version;
            }
        }, callback);
    }

    /** The firmware version the camera can roll back to. */
    public void getPreVersion(OnCommandResponse<String> callback) {
        send(IOTYPE_USER_IPCAM_GET_PRE_VERSION_REQ, null, TEXT, callback);
    }

    public void getVideoBackup(OnCommandResponse<SMsAVIoctrlVideoBackupGetResp> callback) {
        send(IOTYPE_USER_IPCAM_GET_VIDEO_BACKUP_REQ, null, struct(SMsAVIoctrlVideoBackupGetResp.class), callback);
    }

    // ---- settings answered with the device info

    public void setDayNight(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_DAYNIGHT_REQ, mode, deviceInfo, callback);
    }

    public void setReverse(boolean reverse, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_REVERSE_REQ, reverse ? 1 : 0, deviceInfo, callback);
    }

    public void setLdcMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_LDC_REQ, mode, deviceInfo, callback);
    }

    /** 100 boosts the microphone, 101 sets it back to normal. */
    public void setMicVolume(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_MIC_VOLUME_REQ, mode, deviceInfo, callback);
    }

    public void setViewportTrace(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_VIEWPORT_TRACE_REQ, mode, deviceInfo, callback);
    }

    public void setSmartVoiceControl(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_VOICE_CTRL_REQ, mode, deviceInfo, callback);
    }

    public void setEncodeType(int type, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_ENCODE_TYPE_REQ, type, deviceInfo, callback);
    }

    public void setSwitchLight(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_SWITCH_LIGHT_REQ, mode, deviceInfo, callback);
    }

    /** Turns the status light on or off. */
    public void doOpenOrCloseLight(boolean open, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_CLOSE_LIGHT_REQ, open ? 0 : 1, deviceInfo, callback);
    }

    /** Sets the recording resolution, v2_hd_resolution. */
    public void setResolutionHigh(int resolution, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_HD_RESOLUTION_REQ, resolution, deviceInfo, callback);
    }

    /** The switch form of setResolutionHigh: 2 for high, 1 for normal. */
    public void setHighResolution(int resolution, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        setResolutionHigh(resolution, callback);
    }

    /** Switches the camera on or off; while off it sends only black privacy frames. */
    public void doOpenOrCloseVideo(boolean open, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_CLOSE_CAMERA_REQ, open ? 0 : 1, deviceInfo, callback);
    }

    /** 1 stops the running time-lapse. */
    public void setTimelapsedState(int state, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_TIMELAPSE_REQ, state, deviceInfo, callback);
    }

    /** The talk mode, speak_mode: 1 talkback, 2 two-way call. */
    public void setAudioMode(int mode) {
        sendValue(IOTYPE_USER_IPCAM_SET_AUDIO_MODE_REQ, mode, deviceInfo, null);
    }

    public void adjustSoundSensitivity(int sensitivity, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_SOUND_SENSITIVITY_REQ, sensitivity, deviceInfo, callback);
    }

    public void setAlarmSensitivity(int sensitivity, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_ALARM_SENSITIVITY_REQ, sensitivity, deviceInfo, callback);
    }

    public void setAlarmMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_ALARM_MODE_REQ, mode, deviceInfo, callback);
    }

    public void setBabyCryingMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_BABY_CRYING_REQ, mode, deviceInfo, callback);
    }

    public void setMotionRectRoiMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_MOTION_ROI_MODE_REQ, mode, deviceInfo, callback);
    }

    public void setAbnormalSound(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_ABNORMAL_SOUND_REQ, mode, deviceInfo, callback);
    }

    public void setFaceDetectMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_FACE_DETECT_REQ, mode, deviceInfo, callback);
    }

    public void setDoubleBipPlayback(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_DOUBLE_BIP_REQ, mode, deviceInfo, callback);
    }

    public void setAlarmRing(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_ALARM_RING_REQ, mode, deviceInfo, callback);
    }

    /** Records on motion only (record_mode 2) or all the time (1). */
    public void setMotionRecord(boolean onMotion, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_MOTION_RECORD_REQ, onMotion ? 2 : 1, deviceInfo, callback);
    }

    public void setSceneMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_SCENE_MODE_REQ, mode, deviceInfo, callback);
    }

    /** 1 keeps monitoring whatever the scene, 0 follows the scene. */
    public void setSceneModeMonitoringState(int state, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_SCENE_MONITORING_REQ, state, deviceInfo, callback);
    }

    public void setSceneModeCustomTimeperiod(List<SceneTimePlan> plans, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        send(IOTYPE_USER_IPCAM_SET_SCENE_PLAN_REQ, new SMsgAVIoctrlSetScenePlanReq(plans), deviceInfo, callback);
    }

    // ---- motion detection and doorbell

    /** Motion detection on (open 1) or off, with its region in the coordinates of resolution. */
    public void setMotionDetect(int open, int resolution, int topLeftX, int topLeftY, int bottomRightX, int bottomRightY,
                                OnCommandResponse<SMsAVIoctrlMotionDetectCfg> callback) {
        SMsAVIoctrlMotionDetectCfg cfg = new SMsAVIoctrlMotionDetectCfg();
        cfg.open = open;
        cfg.resolution = resolution;
        cfg.top_left_x = topLeftX;
        cfg.top_left_y = topLeftY;
        cfg.bottom_right_x = bottomRightX;
        cfg.bottom_right_y = bottomRightY;
        send(IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ, cfg, struct(SMsAVIoctrlMotionDetectCfg.class), callback);
    }

    public void getMotionDetect(OnCommandResponse<SMsAVIoctrlMotionDetectCfg> callback) {
        send(IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ, null, struct(SMsAVIoctrlMotionDetectCfg.class), callback);
    }

    public void getDoorBellPirMode(OnCommandResponse<SMsgAVIoctrlDoorBellPirModeResp> callback) {
        send(IOTYPE_USER_IPCAM_GET_PIR_MODE_REQ, null, struct(SMsgAVIoctrlDoorBellPirModeResp.class), callback);
    }

    public void setDoorBellPirMode(boolean[] area, byte sensitivity, OnCommandResponse<SMsgAVIoctrlDoorBellPirModeResp> callback) {
        SMsgAVIoctrlDoorBellPirModeResp mode = new SMsgAVIoctrlDoorBellPirModeResp();
        mode.area = area;
        mode.pirSensity = sensitivity;
        send(IOTYPE_USER_IPCAM_SET_PIR_MODE_REQ, mode, struct(SMsgAVIoctrlDoorBellPirModeResp.class), callback);
    }

    /** Whether the doorbell alarms when it is taken off its mount. */
    public void getDoorBellRemoveAlarmSwitch(OnCommandResponse<Boolean> callback) {
        send(IOTYPE_USER_IPCAM_GET_REMOVE_ALARM_REQ, null, FLAG, callback);
    }

    public void setDoorBellRemoveAlarmSwitch(boolean on, OnCommandResponse<Boolean> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_REMOVE_ALARM_REQ, on ? 1 : 0, FLAG, callback);
    }

    public void getDoorBellFaceRecognitionSwitch(OnCommandResponse<Boolean> callback) {
        send(IOTYPE_USER_IPCAM_GET_FACE_RECOGNITION_REQ, null, FLAG, callback);
    }

    public void setDoorBellFaceRecognitionSwitch(boolean on, OnCommandResponse<Boolean> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_FACE_RECOGNITION_REQ, on ? 1 : 0, FLAG, callback);
    }

    /** Plays a doorbell answer voice; the reply is the id of the voice played. */
    public void setDoorbellVoiceResp(SMsgAVIoctrlDoorBellPlayVoiceResp voice, OnCommandResponse<String> callback) {
        send(IOTYPE_USER_IPCAM_PLAY_DOORBELL_VOICE_REQ, voice, TEXT, callback);
    }

    // ---- light, stream and playback

    /** How long the white light stays on, in seconds; the reply is the length set. */
    public void setLightTimeLength(int seconds, OnCommandResponse<Integer> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_LIGHT_TIME_REQ, seconds, VALUE, callback);
    }

    public void getLightTimeLength(OnCommandResponse<Integer> callback) {
        send(IOTYPE_USER_IPCAM_GET_LIGHT_TIME_REQ, null, VALUE, callback);
    }

    /** The live stream's quality, 1 HD or 2 SD; the reply is the resolution set. */
    public void setResolution(int resolution, OnCommandResponse<Integer> callback) {
        sendValue(IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, resolution, VALUE, callback);
    }

    /** The speed recordings play at. */
    public void setVideoPlayMode(int speed, OnCommandResponse<SMsgAVIoctrlSetPlayModeResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_PLAY_MODE_REQ, speed, struct(SMsgAVIoctrlSetPlayModeResp.class), callback);
    }

    public void getVideoPlayMode(OnCommandResponse<SMsgAVIoctrlGetPlayModeResp> callback) {
        send(IOTYPE_USER_IPCAM_GET_PLAY_MODE_REQ, null, struct(SMsgAVIoctrlGetPlayModeResp.class), callback);
    }

    /** Encodes the region x1,y1 to x2,y2, given in the coordinates of resolution, in more detail. */
    public void setROIRect(int resolution, int channel, int x1, int y1, int x2, int y2) {
        sendOnly(IOTYPE_USER_IPCAM_SET_ROI_REQ, new SMsgAVIoctrlSetROIReq(resolution, channel, x1, y1, x2, y2));
    }

    /** The SD-card events between two times in ms. */
    public void getEvents(long startTime, long endTime, OnGetEventsCommandResponse callback) {
        enqueue(new Request(IOTYPE_USER_IPCAM_LISTEVENT_REQ,
                new SMsgAVIoctrlListEventReq(startTime, endTime).toByteArray(), null, null, callback));
    }

    /** The SD-card alerts between two times in seconds, both included. */
    public void getAlertEvents(int startTime, int endTime, final OnGetAlertsCommandResponse callback) {
        enqueue(new Request(IOTYPE_USER_IPCAM_GET_ALERT_EVENTS_REQ, new SMsgAVIoctrlSetValueReq(startTime, endTime).toByteArray(),
                struct(SMsgAVIoctrlAlertEventsResp.class), new OnCommandResponse<SMsgAVIoctrlAlertEventsResp>() {
            @Override
            public void onResult(SMsgAVIoctrlAlertEventsResp result) {
                ArrayList<CloudImageInfo> images = new ArrayList<>();
                for (int k = 0; k < result.times.length; k++) {
                    CloudImageInfo image = new CloudImageInfo();
                    image.uid = camera.getUID();
                    image.id = String.valueOf(result.times[k]);
                    image.type = result.types[k];
                    image.createTime = result.times[k] * 1000L;
                    images.add(image);
                }
                callback.onSuccess(images);
            }

            @Override
            public void onError(int errorCode) {
                if (errorCode == ERROR_TIMEOUT) {
                    callback.onTimeout();
                } else {
                    callback.onFailed(errorCode);
                }
            }
        }, null));
    }

    // ---- pan and tilt

    /** Starts moving the head in a direction (PanDirection's code) at a speed; 0 is the default speed. */
    public void sendPanDirection(int direction, int speed) {
        sendOnly(IOTYPE_USER_IPCAM_PTZ_COMMAND, new SMsgAVIoctrlSetValueReq(direction, speed));
    }

    public void stopPtzCtrl() {
        sendOnly(IOTYPE_USER_IPCAM_PTZ_COMMAND, new SMsgAVIoctrlSetValueReq(AVIOCTRL_PTZ_STOP, 0));
    }

    /** 0 off, 1 motion tracking, 2 person alarm instead. */
    public void setMotionTrackState(int state, OnCommandResponse<byte[]> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_MOTION_TRACK_REQ, state, RAW, callback);
    }

    public void setMotionTrackState(boolean on, OnCommandResponse<byte[]> callback) {
        setMotionTrackState(on ? 1 : 0, callback);
    }

    public void setPtzCruiseState(boolean on, OnCommandResponse<byte[]> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_PTZ_CRUISE_REQ, on ? 1 : 0, RAW, callback);
    }

    /** The daily cruise period in minutes from midnight. */
    public void setPTZCruisePeriod(int startTime, int endTime, OnCommandResponse<byte[]> callback) {
        enqueue(new Request(IOTYPE_USER_IPCAM_SET_PTZ_CRUISE_PERIOD_REQ,
                new SMsgAVIoctrlSetValueReq(startTime, endTime).toByteArray(), RAW, callback, null));
    }

    /** The cruise mode and, for a preset cruise, the seconds spent at each preset. */
    public void setPtzPresetModeAndTime(byte mode, int time, OnCommandResponse<byte[]> callback) {
        enqueue(new Request(IOTYPE_USER_IPCAM_SET_PTZ_PRESET_MODE_REQ,
                new SMsgAVIoctrlSetValueReq(mode, time).toByteArray(), RAW, callback, null));
    }

    /** Saves the head's position as a preset; the reply's presetIndex is 0 when none was saved. */
    public void addUserPtzPreset(OnCommandResponse<SMsgAVIoctrlPTZPresetGETResp> callback) {
        send(IOTYPE_USER_IPCAM_ADD_PTZ_PRESET_REQ, null, addedPreset, callback);
    }

    /** Turns the head to saved preset index. */
    public void callUserPtzPreset(int index) {
        sendOnly(IOTYPE_USER_IPCAM_CALL_PTZ_PRESET_REQ, new SMsgAVIoctrlSetValueReq(index, 0));
    }

    /** Deletes saved preset index; the reply is the index, or -1 when there was none. */
    public void removeUserPtzPreset(int index, OnCommandResponse<Integer> callback) {
        sendValue(IOTYPE_USER_IPCAM_DEL_PTZ_PRESET_REQ, index, removedPreset, callback);
    }

    public void startPanoramaCapture(OnCommandResponse<Integer> callback) {
        send(IOTYPE_USER_IPCAM_START_PANORAMA_REQ, null, VALUE, callback);
    }

    /** How far the panorama capture has got. */
    public void pollingPanoramaCapture(OnCommandResponse<SMsgAVIoctrlPanoramaCaptureScheduleResp> callback) {
        send(IOTYPE_USER_IPCAM_GET_PANORAMA_SCHEDULE_REQ, null, struct(SMsgAVIoctrlPanoramaCaptureScheduleResp.class), callback);
    }

    // ---- baby camera

    public void getBabyDeviceInfo(OnCommandResponse<SMsAVIoctrlBabyDeviceInfoResp> callback) {
        send(IOTYPE_USER_IPCAM_GET_BABY_INFO_REQ, null, struct(SMsAVIoctrlBabyDeviceInfoResp.class), callback);
    }

    public void setBabyPlayerVolume(byte volume, OnCommandResponse<SMsAVIoctrlBabyDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_BABY_VOLUME_REQ, volume, struct(SMsAVIoctrlBabyDeviceInfoResp.class), callback);
    }

    public void setBabyLightBrightness(byte brightness, OnCommandResponse<SMsAVIoctrlBabyDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_BABY_BRIGHTNESS_REQ, brightness, struct(SMsAVIoctrlBabyDeviceInfoResp.class), callback);
    }

    /** Turns the night light on (1) or off (0). */
    public void setBabyLightState(byte state, OnCommandResponse<SMsAVIoctrlBabyDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_BABY_LIGHT_REQ, state, struct(SMsAVIoctrlBabyDeviceInfoResp.class), callback);
    }

    /** Plays or stops a lullaby; the reply is the id of the voice. */
    public void setBabyDeviceMusicStatus(SMsAVIoctrlBabyMusic music, OnCommandResponse<String> callback) {
        send(IOTYPE_USER_IPCAM_SET_BABY_MUSIC_REQ, music, TEXT, callback);
    }

    public void getBabyDeviceMusicStatus(OnCommandResponse<SMsAVIoctrlBabyMusicResp> callback) {
        send(IOTYPE_USER_IPCAM_GET_BABY_MUSIC_REQ, null, struct(SMsAVIoctrlBabyMusicResp.class), callback);
    }

    // ---- network and audio

    /** Puts the camera's Wi-Fi into a mode, such as 1 to look for a new network. */
    public void switchWifi(int mode, OnCommandResponse<Integer> callback) {
        sendValue(IOTYPE_USER_IPCAM_SWITCH_WIFI_REQ, mode, VALUE, callback);
    }

    public void setSmartIaMode(int mode, OnCommandResponse<Integer> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_SMART_IA_REQ, mode, VALUE, callback);
    }

    /**
     * Checks echo cancellation with the camera for the processor's sample rate before talking on
     * an Mstar camera. A processor that was not started is refused with -1.
     */
    public void doVerityMstarAec(AudioProcessor processor, final OnCommandResponse<Integer> callback) {
        if (processor == null || !processor.isRunning()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(-1);
                    }
                }
            });
            return;
        }
        sendValue(IOTYPE_USER_IPCAM_VERIFY_AEC_REQ, processor.getSampleRate(), VALUE, callback);
    }

    // ---- the camera's own setting screens

    /** Names the camera. */
    public void setDeviceName(String name, OnCommandResponse<Integer> callback) {
        send(IOTYPE_USER_IPCAM_SET_DEVICE_NAME_REQ, new SMsgAVIoctrlTextReq(name), VALUE, callback);
    }

    /** Formats the SD card; the reply is the device info afterwards. */
    public void formatSdCard(OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        send(IOTYPE_USER_IPCAM_FORMAT_SDCARD_REQ, null, deviceInfo, callback);
    }

    /** Starts the upgrade to the firmware version given. */
    public void upgradeFirmware(String version, OnCommandResponse<Integer> callback) {
        send(IOTYPE_USER_IPCAM_UPGRADE_FIRMWARE_REQ, new SMsgAVIoctrlTextReq(version), VALUE, callback);
    }

    /** The running upgrade's progress in percent, 100 when done. */
    public void getUpgradeProgress(OnCommandResponse<Integer> callback) {
        send(IOTYPE_USER_IPCAM_GET_UPGRADE_PROGRESS_REQ, null, VALUE, callback);
    }

    /** Sets the pincode; an empty one clears it. */
    public void setPincode(String pincode, OnCommandResponse<Integer> callback) {
        send(IOTYPE_USER_IPCAM_SET_PINCODE_REQ, new SMsgAVIoctrlTextReq(pincode), VALUE, callback);
    }

    /** Whether pincode is the camera's. */
    public void checkPincode(String pincode, OnCommandResponse<Boolean> callback) {
        send(IOTYPE_USER_IPCAM_CHECK_PINCODE_REQ, new SMsgAVIoctrlTextReq(pincode), FLAG, callback);
    }

    public void setPowerMode(int mode, OnCommandResponse<Integer> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_POWER_MODE_REQ, mode, VALUE, callback);
    }

    public void getPowerMode(OnCommandResponse<Integer> callback) {
        send(IOTYPE_USER_IPCAM_GET_POWER_MODE_REQ, null, VALUE, callback);
    }

    public void getNetworkInfo(OnCommandResponse<SMsgAVIoctrlNetworkInfoResp> callback) {
        send(IOTYPE_USER_IPCAM_GET_NETWORK_INFO_REQ, null, struct(SMsgAVIoctrlNetworkInfoResp.class), callback);
    }

    /** The gesture mode, 1 off and 2 on; the reply is the device info afterwards. */
    public void setGestureMode(int mode, OnCommandResponse<SMsgAVIoctrlDeviceInfoResp> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_GESTURE_MODE_REQ, mode, deviceInfo, callback);
    }

    /** How long an alarm recording lasts, in seconds. */
    public void setRecordDuration(int seconds, OnCommandResponse<Integer> callback) {
        sendValue(IOTYPE_USER_IPCAM_SET_RECORD_DURATION_REQ, seconds, VALUE, callback);
    }

    public void getRecordDuration(OnCommandResponse<Integer> callback) {
        send(IOTYPE_USER_IPCAM_GET_RECORD_DURATION_REQ, null, VALUE, callback);
    }
}
