// Stand-in for a camera on the P2P network, which the TUTK (TutkCamera) and TNP (PPPP_APIs)
// stand-ins reach inside this process instead of over the network. A camera is registered by uid
// with its password. It keeps its settings and answers each IO-control request from them, but only
// after the session has logged in: the login must prove the password against the nonce the camera
// gave that session. It lists its SD-card events, and while a stream runs it sends plain frames ten
// times a second: a solid-colour image (blue live, green recorded, black while switched off) and
// silent PCM audio.
package com.tutk.IOTC;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetValueReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlTextResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlValueResp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static com.tutk.IOTC.AVIOCTRLDEFs.*;

public class StandInCamera {
    /** Login results. */
    public static final int LOGIN_OK = 0;
    public static final int LOGIN_REFUSED = TutkCamera.AV_ER_WRONG_VIEWACCorPWD;

    static final int FRAME_INTERVAL_MS = 100;
    private static final int LIVE_COLOUR = 0xFF2060C0;
    private static final int RECORD_COLOUR = 0xFF20A060;
    private static final int OFF_COLOUR = 0xFF000000;
    private static final int PANORAMA_MS = 3000;
    private static final int MAX_PRESETS = 8;
    private static final int EVENTS_PER_REPLY = 20;

    /** What a session sends back over its transport. */
    public interface Link {
        void onIOCtrl(int type, byte[] data);

        void onFrame(AVFrame frame);
    }

    /**
     * A group of requests that a camera answers from state of its own; each camera makes one of
     * each area listed in AREAS when it is registered.
     */
    public interface Area {
        /** The reply to a request of this area, or null for another area's (or one with none). */
        byte[] answer(int type, byte[] data);
    }

    private static final List<java.util.function.Function<StandInCamera, Area>> AREAS = new ArrayList<>();
    static { AREAS.add(DoorbellArea::new); }
    static { AREAS.add(PlaybackArea::new); }
    static { AREAS.add(PtzArea::new); }
    static { AREAS.add(SettingScreensArea::new); }

    private static final Map<String, StandInCamera> cameras = new HashMap<>();
    private final List<Area> areas = new ArrayList<>();

    /**
     * Puts a camera with this uid and password on the network, replacing one registered before.
     */
    public static synchronized StandInCamera register(String uid, String password) {
        StandInCamera camera = new StandInCamera(uid, password);
        cameras.put(uid, camera);
        return camera;
    }

    public static synchronized StandInCamera find(String uid) {
        return cameras.get(uid);
    }

    public static synchronized void unregister(String uid) {
        cameras.remove(uid);
    }

    /** The TNP server string the camera is reached through; null: any. */
    private String tnpServer;

    /** Moves the camera to the TNP server server: a connect through another no longer finds it. */
    public synchronized void reachableThrough(String server) {
        tnpServer = server;
    }

    public synchronized boolean isReachableThrough(String server) {
        return tnpServer == null || tnpServer.equals(server);
    }

    /** The proof a login carries: hex SHA-256 of the password followed by the nonce. */
    static String proof(String password, String nonce) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((password + nonce).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public final String uid;
    private final String password;
    private final SMsgAVIoctrlDeviceInfoResp settings = new SMsgAVIoctrlDeviceInfoResp();
    private final SMsAVIoctrlMotionDetectCfg motion = new SMsAVIoctrlMotionDetectCfg();
    private SMsgAVIoctrlDoorBellPirModeResp pir = new SMsgAVIoctrlDoorBellPirModeResp();
    private final SMsAVIoctrlBabyDeviceInfoResp baby = new SMsAVIoctrlBabyDeviceInfoResp();
    private final SMsAVIoctrlBabyMusicResp music = new SMsAVIoctrlBabyMusicResp();
    private final SMsAVIoctrlGetRealtimeStateResp realtime = new SMsAVIoctrlGetRealtimeStateResp();
    private final SMsAVIoctrlVideoBackupGetResp backup = new SMsAVIoctrlVideoBackupGetResp();
    private final List<EventInfo> events = new ArrayList<>();
    private String firmwareVersion = "2.1.0";
    private final String previousVersion = "2.0.0";
    private boolean removeAlarm;
    private boolean faceRecognition;
    private int lightTimeLength = 30;
    private int playSpeed = 1;
    private int streamResolution = 2;
    private int smartIaMode;
    private int wifiMode;
    private long panoramaStart;
    private long musicStart;
    private boolean panMoving;
    /** The direction of the last move command, 0 before any. */
    private volatile int lastPanDirection;
    private boolean speakerOn;
    private boolean audioOn;
    private boolean videoOn;
    private SMsgAVIoctrlSetROIReq roi;

    private StandInCamera(String uid, String password) {
        this.uid = uid;
        this.password = password;
        settings.interface_version = 6;
        settings.hardware_version = 1;
        settings.tfstat = 0;
        settings.total = 30000;
        settings.free = 20000;
        settings.switch_light = 1;
        settings.day_night_mode = 1;
        settings.mic_mode = 101;
        settings.speak_mode = 1;
        settings.record_mode = 2;
        settings.frame_rate = 10;
        settings.is_utc_time = 1;
        settings.alarm_sensitivity = 1;
        settings.alarm_ring = 1;
        settings.baby_crying_mode = 1;
        settings.run_always = 1;
        settings.charger_plugin = 1;
        settings.v1_encode_type = 1;
        settings.v1_extend_abnormal_sound = 1;
        settings.v1_extend_abnormal_sound_sensitivity = 3;
        settings.v1_viewport_trace = 1;
        settings.v1_voice_ctrl = 1;
        settings.v2_extend_abnormal_sound = 1;
        settings.v2_extend_abnormal_sound_sensitivity = 3;
        settings.v2_extend_motion_roi = 1;
        settings.v2_extend_safe_remove_sd = 1;
        settings.v2_extend_video_talkmode = 1;
        settings.v2_hd_resolution = 1;
        pir.pirSensity = 5;
        baby.humidity = 45600;
        baby.temperature = 23500;
        baby.light_brightness = 50;
        baby.palyer_volume = 50;
        realtime.battery_precent = 80;
        realtime.charger_plugin = 1;
        realtime.signal_quality = 3;
        backup.sdCardStatus = 1;
        for (java.util.function.Function<StandInCamera, Area> area : AREAS) {
            areas.add(area.apply(this));
        }
    }

    /** How long a time-lapse runs once started, in seconds. */
    private static final int LAPSE_SECONDS = 3600;

    /** The direction (AVIOCTRLDEFs' PTZ code) the head was last told to move in, 0 before any. */
    public int lastPanDirection() {
        return lastPanDirection;
    }

    /** This camera's area of the given class. */
    public <T extends Area> T area(Class<T> kind) {
        for (Area area : areas) {
            if (kind.isInstance(area)) {
                return kind.cast(area);
            }
        }
        return null;
    }

    /** The camera's settings themselves, for its areas. */
    synchronized SMsgAVIoctrlDeviceInfoResp liveSettings() {
        return settings;
    }

    /** A copy of the camera's settings as they stand. */
    public synchronized SMsgAVIoctrlDeviceInfoResp getSettings() {
        return AVIOCTRLDEFs.parse(new SMsgAVIoctrlDeviceInfoResp(), settings.toByteArray());
    }

    /** Plugs the camera's charger in or out (the real-time state's charger_plugin). */
    public synchronized void setCharging(boolean plugged) {
        realtime.charger_plugin = plugged ? 1 : 0;
    }

    /** The camera's video backup state itself: a test sets its SD card, router and disks here. */
    public synchronized SMsAVIoctrlVideoBackupGetResp getVideoBackup() {
        return backup;
    }

    /** A copy of the baby camera's sensors, night light and player as they stand. */
    public synchronized SMsAVIoctrlBabyDeviceInfoResp getBabyInfo() {
        return AVIOCTRLDEFs.parse(new SMsAVIoctrlBabyDeviceInfoResp(), baby.toByteArray());
    }

    /** A copy of the baby camera's music player as it stands (progress as last asked). */
    public synchronized SMsAVIoctrlBabyMusicResp getBabyMusic() {
        return AVIOCTRLDEFs.parse(new SMsAVIoctrlBabyMusicResp(), music.toByteArray());
    }

    /** Sets the night light's brightness at the camera itself, as its own buttons do. */
    public synchronized void setBabyLightBrightness(int percent) {
        baby.light_brightness = percent;
    }

    /** Records an event on the SD card. */
    public synchronized void addEvent(long startMs, int lengthSeconds) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(startMs);
        events.add(new EventInfo(day, lengthSeconds));
    }

    /** Whether a session has opened the camera's speaker to talk. */
    public synchronized boolean isSpeakerOn() {
        return speakerOn;
    }

    /** Whether the camera is sending audio. */
    public synchronized boolean isAudioOn() {
        return audioOn;
    }

    /** The live stream's quality the app last set (1 HD, 2 SD; 2 until set). */
    public synchronized int streamResolution() {
        return streamResolution;
    }

    /** Whether the camera is sending video. */
    public synchronized boolean isVideoOn() {
        return videoOn;
    }

    /** Opens a session whose replies and frames go to link. */
    public Session open(Link link) {
        return new Session(link);
    }

    /**
     * One client's connection. Requests are handled one after another on the session's own
     * thread, as they would arrive over the network.
     */
    public final class Session {
        private final Link link;
        private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
        private String nonce;
        private boolean loggedIn;
        private ScheduledFuture<?> video;
        private ScheduledFuture<?> audio;
        private boolean live = true;
        private long playTime;
        private int resolution = 2;
        private long frameNo;

        private Session(Link link) {
            this.link = link;
        }

        /** Hands a request to the camera; requests after close() are dropped. */
        public void send(final int type, final byte[] data) {
            try {
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        handle(type, data);
                    }
                });
            } catch (RejectedExecutionException closed) {
                // the session is closed
            }
        }

        public void close() {
            worker.shutdownNow();
            synchronized (StandInCamera.this) {
                videoOn = false;
                audioOn = false;
                speakerOn = false;
            }
        }

        private void handle(int type, byte[] data) {
            if (type == IOTYPE_USER_IPCAM_GET_NONCE_REQ) {
                SMsgAVIoctrlNonceResp reply = new SMsgAVIoctrlNonceResp();
                nonce = Long.toHexString(new SecureRandom().nextLong());
                reply.nonce = nonce;
                link.onIOCtrl(type + 1, reply.toByteArray());
            } else if (type == IOTYPE_USER_IPCAM_LOGIN_REQ) {
                SMsgAVIoctrlLoginReq login = AVIOCTRLDEFs.parse(new SMsgAVIoctrlLoginReq(), data);
                loggedIn = nonce != null && proof(password, nonce).equals(login.proof);
                link.onIOCtrl(type + 1, new SMsgAVIoctrlValueResp(loggedIn ? LOGIN_OK : LOGIN_REFUSED, 0).toByteArray());
            } else if (!loggedIn) {
                // nothing is answered before the login
            } else if (type == IOTYPE_USER_IPCAM_LISTEVENT_REQ) {
                listEvents(AVIOCTRLDEFs.parse(new SMsgAVIoctrlListEventReq(), data));
            } else if (!stream(type, data)) {
                byte[] reply;
                synchronized (StandInCamera.this) {
                    reply = answer(type, data);
                }
                if (reply != null) {
                    link.onIOCtrl(type + 1, reply);
                }
            }
        }

        /** Handles the stream requests, which have no reply; false for any other request. */
        private boolean stream(int type, byte[] data) {
            switch (type) {
                case IOTYPE_USER_IPCAM_START:
                    SMsgAVIoctrlAVStream start = AVIOCTRLDEFs.parse(new SMsgAVIoctrlAVStream(), data);
                    resolution = start.resolution;
                    live = start.startTime == 0;
                    playTime = start.startTime;
                    startVideo();
                    return true;
                case IOTYPE_USER_IPCAM_STOP:
                    video = stop(video);
                    setOn(false, null);
                    return true;
                case IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL:
                    SMsgAVIoctrlPlayRecord control = AVIOCTRLDEFs.parse(new SMsgAVIoctrlPlayRecord(), data);
                    if (control.command == AVIOCTRL_RECORD_PLAY_SEEKTIME) {
                        live = false;
                        playTime = control.time;
                        startVideo();
                    } else if (control.command == AVIOCTRL_RECORD_PLAY_STOP && !live) {
                        video = stop(video);
                        setOn(false, null);
                    }
                    return true;
                case IOTYPE_USER_IPCAM_AUDIOSTART:
                    if (audio == null) {
                        audio = worker.scheduleAtFixedRate(new Runnable() {
                            @Override
                            public void run() {
                                sendAudio();
                            }
                        }, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
                    }
                    setOn(null, true);
                    return true;
                case IOTYPE_USER_IPCAM_AUDIOSTOP:
                    audio = stop(audio);
                    setOn(null, false);
                    return true;
                case IOTYPE_USER_IPCAM_SPEAKERSTART:
                case IOTYPE_USER_IPCAM_SPEAKERSTOP:
                    synchronized (StandInCamera.this) {
                        speakerOn = type == IOTYPE_USER_IPCAM_SPEAKERSTART;
                    }
                    return true;
                default:
                    return false;
            }
        }

        private void startVideo() {
            if (video == null) {
                video = worker.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        sendVideo();
                    }
                }, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
            }
            setOn(true, null);
        }

        private ScheduledFuture<?> stop(ScheduledFuture<?> task) {
            if (task != null) {
                task.cancel(false);
            }
            return null;
        }

        private void setOn(Boolean videoState, Boolean audioState) {
            synchronized (StandInCamera.this) {
                if (videoState != null) {
                    videoOn = videoState;
                }
                if (audioState != null) {
                    audioOn = audioState;
                }
            }
        }

        private void sendVideo() {
            boolean off;
            boolean moving;
            synchronized (StandInCamera.this) {
                off = settings.close_camera == 1;
                moving = panMoving;
            }
            int width = resolution == 1 ? 128 : 64;
            int height = width * 9 / 16;
            int colour = off ? OFF_COLOUR : live ? LIVE_COLOUR : RECORD_COLOUR;
            byte[] pixels = new byte[width * height * 4];
            for (int p = 0; p < pixels.length; p += 4) {
                pixels[p] = (byte) (colour >>> 24);
                pixels[p + 1] = (byte) (colour >>> 16);
                pixels[p + 2] = (byte) (colour >>> 8);
                pixels[p + 3] = (byte) colour;
            }
            long time = live ? System.currentTimeMillis() : playTime;
            int liveFlag = (live ? AVFrame.LIVE_FLAG_LIVE : 0) | (off ? AVFrame.LIVE_FLAG_PRIVACY : 0);
            link.onFrame(new AVFrame(frameNo, AVFrame.MEDIA_CODEC_VIDEO_RAW, frameNo % 10 == 0, liveFlag,
                    (int) (time / 1000), width, height, moving, pixels));
            frameNo++;
            if (!live) {
                playTime += FRAME_INTERVAL_MS;
            }
        }

        private void sendAudio() {
            // 100 ms of silence at 8000 Hz, 16 bits, mono
            int time = (int) (System.currentTimeMillis() / 1000);
            link.onFrame(new AVFrame(0, AVFrame.MEDIA_CODEC_AUDIO_PCM, false, live ? AVFrame.LIVE_FLAG_LIVE : 0,
                    time, 0, 0, false, new byte[1600]));
        }

        private void listEvents(SMsgAVIoctrlListEventReq request) {
            List<EventInfo> found = new ArrayList<>();
            synchronized (StandInCamera.this) {
                for (EventInfo event : events) {
                    long start = event.sTimeDay.getTimeInMillis();
                    if (start >= request.startTime && start <= request.endTime) {
                        found.add(event);
                    }
                }
            }
            int index = 0;
            do {
                SMsgAVIoctrlListEventResp reply = new SMsgAVIoctrlListEventResp();
                reply.total = found.size();
                reply.events = new ArrayList<>(found.subList(index, Math.min(found.size(), index + EVENTS_PER_REPLY)));
                link.onIOCtrl(IOTYPE_USER_IPCAM_LISTEVENT_RESP, reply.toByteArray());
                index += EVENTS_PER_REPLY;
            } while (index < found.size());
        }
    }

    /**
     * Applies a request to the settings and returns the reply, or null for a request that has
     * none.
     */
    private byte[] answer(int type, byte[] data) {
        int value = AVIOCTRLDEFs.parse(new SMsgAVIoctrlSetValueReq(), data).value;
        int param = AVIOCTRLDEFs.parse(new SMsgAVIoctrlSetValueReq(), data).param;
        SMsgAVIoctrlPTZInfoResp ptz = settings.pizInfo;
        switch (type) {
            case IOTYPE_USER_IPCAM_DEVINFO_REQ:
            case IOTYPE_USER_IPCAM_TRIGGER_SYNC_REQ:
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_DAYNIGHT_REQ:
                settings.day_night_mode = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_REVERSE_REQ:
                settings.reverse_mode = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_LDC_REQ:
                settings.ldc_mode = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_MIC_VOLUME_REQ:
                settings.mic_mode = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_VIEWPORT_TRACE_REQ:
                settings.v1_viewport_trace = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_VOICE_CTRL_REQ:
                settings.v1_voice_ctrl = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_ENCODE_TYPE_REQ:
                settings.v1_encode_type = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_SWITCH_LIGHT_REQ:
                settings.switch_light = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_CLOSE_LIGHT_REQ:
                settings.close_light = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_HD_RESOLUTION_REQ:
                settings.v2_hd_resolution = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_CLOSE_CAMERA_REQ:
                settings.close_camera = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_TIMELAPSE_REQ:
                // state 1 stops a running time-lapse, 2 starts one (it runs for LAPSE_SECONDS)
                if (value == 1) {
                    settings.v1_lapse_left_time = 0;
                } else if (value == 2) {
                    settings.v1_lapse_left_time = LAPSE_SECONDS;
                }
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_AUDIO_MODE_REQ:
                settings.speak_mode = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_SOUND_SENSITIVITY_REQ:
                settings.v1_extend_abnormal_sound_sensitivity = (byte) value;
                settings.v2_extend_abnormal_sound_sensitivity = (byte) value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_ALARM_SENSITIVITY_REQ:
                settings.alarm_sensitivity = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_ALARM_MODE_REQ:
                settings.v2_alarm_mode = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_BABY_CRYING_REQ:
                settings.baby_crying_mode = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_MOTION_ROI_MODE_REQ:
                settings.v2_extend_motion_roi = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_ABNORMAL_SOUND_REQ:
                settings.v1_extend_abnormal_sound = value;
                settings.v2_extend_abnormal_sound = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_FACE_DETECT_REQ:
                settings.face_detect = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_DOUBLE_BIP_REQ:
                settings.double_bip_playback = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_ALARM_RING_REQ:
                settings.alarm_ring = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_MOTION_RECORD_REQ:
                settings.record_mode = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_SCENE_MODE_REQ:
                settings.work_mode = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_SCENE_MONITORING_REQ:
                settings.run_always = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_SCENE_PLAN_REQ:
                settings.work_mode_plan_time = AVIOCTRLDEFs.parse(new SMsgAVIoctrlSetScenePlanReq(), data).plans;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_MOTION_TRACK_REQ:
                ptz.motionTrackState = (byte) value;
                return new SMsgAVIoctrlValueResp(0, value).toByteArray();
            case IOTYPE_USER_IPCAM_SET_PTZ_CRUISE_REQ:
                ptz.curiseState = (byte) value;
                return new SMsgAVIoctrlValueResp(0, value).toByteArray();
            case IOTYPE_USER_IPCAM_SET_PTZ_CRUISE_PERIOD_REQ:
                ptz.startTime = value;
                ptz.endTime = param;
                return new SMsgAVIoctrlValueResp(0, value).toByteArray();
            case IOTYPE_USER_IPCAM_SET_PTZ_PRESET_MODE_REQ:
                ptz.cruiseMode = (byte) value;
                return new SMsgAVIoctrlValueResp(0, value).toByteArray();
            case IOTYPE_USER_IPCAM_ADD_PTZ_PRESET_REQ:
                SMsgAVIoctrlPTZPresetGETResp preset = new SMsgAVIoctrlPTZPresetGETResp();
                if (settings.presets.size() < MAX_PRESETS) {
                    int index = 1;
                    for (int existing : settings.presets) {
                        index = Math.max(index, existing + 1);
                    }
                    settings.presets.add(index);
                    preset.presetIndex = index;
                }
                return preset.toByteArray();
            case IOTYPE_USER_IPCAM_PTZ_COMMAND:
                panMoving = value != AVIOCTRL_PTZ_STOP;
                if (panMoving) {
                    lastPanDirection = value;
                }
                return null;
            case IOTYPE_USER_IPCAM_START_PANORAMA_REQ:
                panoramaStart = System.currentTimeMillis();
                return new SMsgAVIoctrlValueResp(0, 0).toByteArray();
            case IOTYPE_USER_IPCAM_GET_PANORAMA_SCHEDULE_REQ:
                SMsgAVIoctrlPanoramaCaptureScheduleResp schedule = new SMsgAVIoctrlPanoramaCaptureScheduleResp();
                if (panoramaStart != 0) {
                    schedule.percent = (int) Math.min(100, (System.currentTimeMillis() - panoramaStart) * 100 / PANORAMA_MS);
                    schedule.state = schedule.percent < 100 ? 1 : 2;
                }
                return schedule.toByteArray();
            case IOTYPE_USER_IPCAM_SET_LIGHT_TIME_REQ:
                lightTimeLength = value;
                return new SMsgAVIoctrlValueResp(0, lightTimeLength).toByteArray();
            case IOTYPE_USER_IPCAM_GET_LIGHT_TIME_REQ:
                return new SMsgAVIoctrlValueResp(0, lightTimeLength).toByteArray();
            case IOTYPE_USER_IPCAM_GET_VERSION_REQ:
                return new SMsgAVIoctrlTextResp(0, firmwareVersion).toByteArray();
            case IOTYPE_USER_IPCAM_GET_PRE_VERSION_REQ:
                return new SMsgAVIoctrlTextResp(0, previousVersion).toByteArray();
            case IOTYPE_USER_IPCAM_GET_VIDEO_BACKUP_REQ:
                return backup.toByteArray();
            case IOTYPE_USER_IPCAM_SET_PIR_MODE_REQ:
                pir = AVIOCTRLDEFs.parse(new SMsgAVIoctrlDoorBellPirModeResp(), data);
                return pir.toByteArray();
            case IOTYPE_USER_IPCAM_GET_PIR_MODE_REQ:
                return pir.toByteArray();
            case IOTYPE_USER_IPCAM_SET_REMOVE_ALARM_REQ:
                removeAlarm = value == 1;
                return new SMsgAVIoctrlValueResp(0, value).toByteArray();
            case IOTYPE_USER_IPCAM_GET_REMOVE_ALARM_REQ:
                return new SMsgAVIoctrlValueResp(0, removeAlarm ? 1 : 0).toByteArray();
            case IOTYPE_USER_IPCAM_SET_FACE_RECOGNITION_REQ:
                faceRecognition = value == 1;
                return new SMsgAVIoctrlValueResp(0, value).toByteArray();
            case IOTYPE_USER_IPCAM_GET_FACE_RECOGNITION_REQ:
                return new SMsgAVIoctrlValueResp(0, faceRecognition ? 1 : 0).toByteArray();
            case IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ:
                SMsAVIoctrlMotionDetectCfg cfg = AVIOCTRLDEFs.parse(new SMsAVIoctrlMotionDetectCfg(), data);
                motion.parseContent(cfg.toByteArray());
                return motion.toByteArray();
            case IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ:
                return motion.toByteArray();
            case IOTYPE_USER_IPCAM_SET_PLAY_MODE_REQ:
                playSpeed = value;
                // fall through: both answer the speed in use
            case IOTYPE_USER_IPCAM_GET_PLAY_MODE_REQ:
                SMsgAVIoctrlSetPlayModeResp mode = new SMsgAVIoctrlSetPlayModeResp();
                mode.speed = playSpeed;
                return mode.toByteArray();
            case IOTYPE_USER_IPCAM_GET_REALTIME_STATE_REQ:
                return realtime.toByteArray();
            case IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ:
                streamResolution = value;
                return new SMsgAVIoctrlValueResp(0, streamResolution).toByteArray();
            case IOTYPE_USER_IPCAM_VERIFY_AEC_REQ:
                return new SMsgAVIoctrlValueResp(0, value).toByteArray();
            case IOTYPE_USER_IPCAM_SET_ROI_REQ:
                roi = AVIOCTRLDEFs.parse(new SMsgAVIoctrlSetROIReq(), data);
                return null;
            case IOTYPE_USER_IPCAM_GET_BABY_INFO_REQ:
                return baby.toByteArray();
            case IOTYPE_USER_IPCAM_SET_BABY_VOLUME_REQ:
                baby.palyer_volume = value;
                return baby.toByteArray();
            case IOTYPE_USER_IPCAM_SET_BABY_BRIGHTNESS_REQ:
                baby.light_brightness = value;
                return baby.toByteArray();
            case IOTYPE_USER_IPCAM_SET_BABY_LIGHT_REQ:
                baby.light_status = value;
                return baby.toByteArray();
            case IOTYPE_USER_IPCAM_SET_BABY_MUSIC_REQ:
                SMsAVIoctrlBabyMusic play = AVIOCTRLDEFs.parse(new SMsAVIoctrlBabyMusic(), data);
                music.status = play.status;
                music.voiceId = play.voiceId;
                musicStart = System.currentTimeMillis();
                baby.palyer_status = play.status;
                return new SMsgAVIoctrlTextResp(0, play.voiceId).toByteArray();
            case IOTYPE_USER_IPCAM_GET_BABY_MUSIC_REQ:
                music.progress = music.status == 1 ? (int) ((System.currentTimeMillis() - musicStart) / 1000) : 0;
                return music.toByteArray();
            case IOTYPE_USER_IPCAM_SWITCH_WIFI_REQ:
                wifiMode = value;
                return new SMsgAVIoctrlValueResp(0, wifiMode).toByteArray();
            case IOTYPE_USER_IPCAM_SET_SMART_IA_REQ:
                smartIaMode = value;
                return new SMsgAVIoctrlValueResp(0, smartIaMode).toByteArray();
            default:
                for (Area area : areas) {
                    byte[] reply = area.answer(type, data);
                    if (reply != null) {
                        return reply;
                    }
                }
                return null;
        }
    }

    /** Empties the SD card's event list, as a format does (for the areas). */
    synchronized void clearEvents() {
        events.clear();
    }

    /** How many events the SD card holds. */
    public synchronized int eventCount() {
        return events.size();
    }

    /** The firmware version the camera reports from now on (for the areas). */
    synchronized void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }
}
