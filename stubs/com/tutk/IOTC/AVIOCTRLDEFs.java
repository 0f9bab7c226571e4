// Stand-in for the TUTK IOTC P2P SDK (com.tutk.IOTC), which no registry serves: AVIOCTRLDEFs, the
// IO-control message types and the structures they carry, with the vendor messages the camera layer
// sends. A structure is written field after field in declaration order, little-endian, as the SDK's
// toByteArray/parseContent helpers do; strings take a fixed number of bytes, zero-padded. Reading a
// buffer shorter than the structure leaves the remaining fields at their defaults, as a reply from
// older firmware would.
package com.tutk.IOTC;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AVIOCTRLDEFs {

    // IO types of the TUTK sample protocol. START/STOP and the audio types have no reply: the
    // answer is the stream itself.
    public static final int IOTYPE_USER_IPCAM_START = 0x01FF;
    public static final int IOTYPE_USER_IPCAM_STOP = 0x02FF;
    public static final int IOTYPE_USER_IPCAM_AUDIOSTART = 0x0300;
    public static final int IOTYPE_USER_IPCAM_AUDIOSTOP = 0x0301;
    public static final int IOTYPE_USER_IPCAM_SPEAKERSTART = 0x0350;
    public static final int IOTYPE_USER_IPCAM_SPEAKERSTOP = 0x0351;
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x0318;
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x0319;
    public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x031A;
    public static final int IOTYPE_USER_IPCAM_GET_ALERT_EVENTS_REQ = 0x031C;
    public static final int IOTYPE_USER_IPCAM_GET_ALERT_EVENTS_RESP = 0x031D;
    public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x0320;
    public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP = 0x0321;
    public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 0x0324;
    public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP = 0x0325;
    public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ = 0x0326;
    public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP = 0x0327;
    public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x0330;
    public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 0x0331;
    public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;

    // Vendor IO types. Each request's reply is the next number.
    public static final int IOTYPE_USER_IPCAM_GET_NONCE_REQ = 0x5000;
    public static final int IOTYPE_USER_IPCAM_LOGIN_REQ = 0x5002;
    public static final int IOTYPE_USER_IPCAM_SET_DAYNIGHT_REQ = 0x5004;
    public static final int IOTYPE_USER_IPCAM_SET_REVERSE_REQ = 0x5006;
    public static final int IOTYPE_USER_IPCAM_SET_LDC_REQ = 0x5008;
    public static final int IOTYPE_USER_IPCAM_SET_MIC_VOLUME_REQ = 0x500A;
    public static final int IOTYPE_USER_IPCAM_SET_VIEWPORT_TRACE_REQ = 0x500C;
    public static final int IOTYPE_USER_IPCAM_SET_VOICE_CTRL_REQ = 0x500E;
    public static final int IOTYPE_USER_IPCAM_SET_ENCODE_TYPE_REQ = 0x5010;
    public static final int IOTYPE_USER_IPCAM_SET_SWITCH_LIGHT_REQ = 0x5012;
    public static final int IOTYPE_USER_IPCAM_CLOSE_LIGHT_REQ = 0x5014;
    public static final int IOTYPE_USER_IPCAM_SET_HD_RESOLUTION_REQ = 0x5016;
    public static final int IOTYPE_USER_IPCAM_CLOSE_CAMERA_REQ = 0x5018;
    public static final int IOTYPE_USER_IPCAM_SET_TIMELAPSE_REQ = 0x501A;
    public static final int IOTYPE_USER_IPCAM_SET_MOTION_TRACK_REQ = 0x501C;
    public static final int IOTYPE_USER_IPCAM_SET_PTZ_CRUISE_REQ = 0x501E;
    public static final int IOTYPE_USER_IPCAM_SET_PTZ_CRUISE_PERIOD_REQ = 0x5020;
    public static final int IOTYPE_USER_IPCAM_SET_PTZ_PRESET_MODE_REQ = 0x5022;
    public static final int IOTYPE_USER_IPCAM_ADD_PTZ_PRESET_REQ = 0x5024;
    /** Turns the head to a saved preset (value: its index); no reply. */
    public static final int IOTYPE_USER_IPCAM_CALL_PTZ_PRESET_REQ = 0x50A0;
    /** Deletes a saved preset (value: its index); the reply's value is the index, or -1. */
    public static final int IOTYPE_USER_IPCAM_DEL_PTZ_PRESET_REQ = 0x50A2;
    public static final int IOTYPE_USER_IPCAM_START_PANORAMA_REQ = 0x5026;
    public static final int IOTYPE_USER_IPCAM_GET_PANORAMA_SCHEDULE_REQ = 0x5028;
    public static final int IOTYPE_USER_IPCAM_SET_LIGHT_TIME_REQ = 0x502A;
    public static final int IOTYPE_USER_IPCAM_GET_LIGHT_TIME_REQ = 0x502C;
    public static final int IOTYPE_USER_IPCAM_SET_AUDIO_MODE_REQ = 0x502E;
    public static final int IOTYPE_USER_IPCAM_GET_VERSION_REQ = 0x5030;
    public static final int IOTYPE_USER_IPCAM_GET_PRE_VERSION_REQ = 0x5032;
    public static final int IOTYPE_USER_IPCAM_GET_VIDEO_BACKUP_REQ = 0x5034;
    public static final int IOTYPE_USER_IPCAM_SET_SOUND_SENSITIVITY_REQ = 0x5036;
    public static final int IOTYPE_USER_IPCAM_GET_PIR_MODE_REQ = 0x5038;
    public static final int IOTYPE_USER_IPCAM_SET_PIR_MODE_REQ = 0x503A;
    public static final int IOTYPE_USER_IPCAM_GET_REMOVE_ALARM_REQ = 0x503C;
    public static final int IOTYPE_USER_IPCAM_SET_REMOVE_ALARM_REQ = 0x503E;
    public static final int IOTYPE_USER_IPCAM_GET_FACE_RECOGNITION_REQ = 0x5040;
    public static final int IOTYPE_USER_IPCAM_SET_FACE_RECOGNITION_REQ = 0x5042;
    public static final int IOTYPE_USER_IPCAM_SET_ALARM_SENSITIVITY_REQ = 0x5044;
    public static final int IOTYPE_USER_IPCAM_SET_ALARM_MODE_REQ = 0x5046;
    public static final int IOTYPE_USER_IPCAM_SET_BABY_CRYING_REQ = 0x5048;
    public static final int IOTYPE_USER_IPCAM_SET_MOTION_ROI_MODE_REQ = 0x504A;
    public static final int IOTYPE_USER_IPCAM_SET_ABNORMAL_SOUND_REQ = 0x504C;
    public static final int IOTYPE_USER_IPCAM_SET_FACE_DETECT_REQ = 0x504E;
    public static final int IOTYPE_USER_IPCAM_SET_DOUBLE_BIP_REQ = 0x5050;
    public static final int IOTYPE_USER_IPCAM_SET_ALARM_RING_REQ = 0x5052;
    public static final int IOTYPE_USER_IPCAM_SET_MOTION_RECORD_REQ = 0x5054;
    public static final int IOTYPE_USER_IPCAM_SET_SCENE_MODE_REQ = 0x5056;
    public static final int IOTYPE_USER_IPCAM_SET_SCENE_MONITORING_REQ = 0x5058;
    public static final int IOTYPE_USER_IPCAM_SET_SCENE_PLAN_REQ = 0x505A;
    public static final int IOTYPE_USER_IPCAM_TRIGGER_SYNC_REQ = 0x505C;
    public static final int IOTYPE_USER_IPCAM_SET_PLAY_MODE_REQ = 0x505E;
    public static final int IOTYPE_USER_IPCAM_GET_PLAY_MODE_REQ = 0x5060;
    public static final int IOTYPE_USER_IPCAM_GET_REALTIME_STATE_REQ = 0x5062;
    public static final int IOTYPE_USER_IPCAM_VERIFY_AEC_REQ = 0x5064;
    public static final int IOTYPE_USER_IPCAM_SET_ROI_REQ = 0x5066;
    public static final int IOTYPE_USER_IPCAM_GET_BABY_INFO_REQ = 0x5068;
    public static final int IOTYPE_USER_IPCAM_SET_BABY_VOLUME_REQ = 0x506A;
    public static final int IOTYPE_USER_IPCAM_SET_BABY_BRIGHTNESS_REQ = 0x506C;
    public static final int IOTYPE_USER_IPCAM_SET_BABY_LIGHT_REQ = 0x506E;
    public static final int IOTYPE_USER_IPCAM_SET_BABY_MUSIC_REQ = 0x5070;
    public static final int IOTYPE_USER_IPCAM_GET_BABY_MUSIC_REQ = 0x5072;
    public static final int IOTYPE_USER_IPCAM_SWITCH_WIFI_REQ = 0x5074;
    public static final int IOTYPE_USER_IPCAM_SET_SMART_IA_REQ = 0x5076;
    public static final int IOTYPE_USER_IPCAM_PLAY_DOORBELL_VOICE_REQ = 0x5078;

    // AVIOCTRL_RECORD_PLAY_* commands of SMsgAVIoctrlPlayRecord.
    public static final int AVIOCTRL_RECORD_PLAY_STOP = 1;
    public static final int AVIOCTRL_RECORD_PLAY_SEEKTIME = 6;

    // AVIOCTRL_PTZ_* commands of IOTYPE_USER_IPCAM_PTZ_COMMAND.
    public static final int AVIOCTRL_PTZ_STOP = 0;
    public static final int AVIOCTRL_PTZ_UP = 1;
    public static final int AVIOCTRL_PTZ_DOWN = 2;
    public static final int AVIOCTRL_PTZ_LEFT = 3;
    public static final int AVIOCTRL_PTZ_RIGHT = 4;

    /**
     * Reads or writes a structure's fields in order. One fields() method per structure serves
     * both directions: writing returns the value given, reading returns the value read.
     */
    static final class Codec {
        private final ByteBuffer in;
        private final ByteArrayOutputStream out;

        private Codec(byte[] data) {
            in = data == null ? null : ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            out = data == null ? new ByteArrayOutputStream() : null;
        }

        private boolean has(int n) {
            return in.remaining() >= n;
        }

        private void write(long v, int n) {
            for (int i = 0; i < n; i++) {
                out.write((int) (v >> (8 * i)) & 0xFF);
            }
        }

        byte b(byte v) {
            if (out != null) {
                write(v, 1);
                return v;
            }
            return has(1) ? in.get() : 0;
        }

        boolean z(boolean v) {
            return b((byte) (v ? 1 : 0)) != 0;
        }

        short s(short v) {
            if (out != null) {
                write(v, 2);
                return v;
            }
            return has(2) ? in.getShort() : 0;
        }

        int i(int v) {
            if (out != null) {
                write(v, 4);
                return v;
            }
            return has(4) ? in.getInt() : 0;
        }

        long l(long v) {
            if (out != null) {
                write(v, 8);
                return v;
            }
            return has(8) ? in.getLong() : 0L;
        }

        String str(String v, int size) {
            if (out != null) {
                byte[] bytes = (v == null ? "" : v).getBytes(StandardCharsets.UTF_8);
                byte[] field = new byte[size];
                System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, size - 1));
                out.write(field, 0, size);
                return v;
            }
            if (!has(size)) {
                return "";
            }
            byte[] field = new byte[size];
            in.get(field);
            int length = 0;
            while (length < size && field[length] != 0) {
                length++;
            }
            return new String(field, 0, length, StandardCharsets.UTF_8);
        }

        boolean reading() {
            return out == null;
        }

        /** False once a read has used up the buffer, so a bad count cannot run past it. */
        boolean more() {
            return out != null || in.hasRemaining();
        }

        boolean[] flags(boolean[] v, int count) {
            boolean[] result = reading() ? new boolean[count] : v;
            for (int k = 0; k < count; k++) {
                boolean flag = z(!reading() && k < v.length && v[k]);
                if (reading()) {
                    result[k] = flag;
                }
            }
            return result;
        }

        /** A count followed by that many ints. */
        List<Integer> ints(List<Integer> v) {
            int count = i(reading() ? 0 : v.size());
            List<Integer> result = reading() ? new ArrayList<Integer>() : v;
            for (int k = 0; k < count && more(); k++) {
                int value = i(reading() ? 0 : v.get(k));
                if (reading()) {
                    result.add(value);
                }
            }
            return result;
        }

        /** A count followed by that many time plans. */
        List<SceneTimePlan> plans(List<SceneTimePlan> v) {
            int count = i(reading() ? 0 : v.size());
            List<SceneTimePlan> result = reading() ? new ArrayList<SceneTimePlan>() : v;
            for (int k = 0; k < count && more(); k++) {
                SceneTimePlan plan = reading() ? new SceneTimePlan() : v.get(k);
                plan.fields(this);
                if (reading()) {
                    result.add(plan);
                }
            }
            return result;
        }

        <T extends Struct> T struct(T v) {
            v.fields(this);
            return v;
        }
    }

    /**
     * A structure carried by an IO-control message.
     */
    public abstract static class Struct {
        abstract void fields(Codec codec);

        public byte[] toByteArray() {
            Codec codec = new Codec(null);
            fields(codec);
            return codec.out.toByteArray();
        }

        /** Fills this structure from the bytes of a message. */
        public void parseContent(byte[] data) {
            fields(new Codec(data == null ? new byte[0] : data));
        }
    }

    /** Fills the structure from the bytes of a message and returns it. */
    public static <T extends Struct> T parse(T struct, byte[] data) {
        struct.parseContent(data);
        return struct;
    }

    /**
     * One period of a custom scene schedule: hours from starttime to endtime, on the days in
     * repeatday (such as "1,2,3,4,5").
     */
    public static class SceneTimePlan extends Struct {
        public byte starttime;
        public byte endtime;
        public boolean enable;
        public String repeatday = "";

        @Override
        void fields(Codec c) {
            starttime = c.b(starttime);
            endtime = c.b(endtime);
            enable = c.z(enable);
            repeatday = c.str(repeatday, 32);
        }
    }

    /**
     * PTZ state: motion tracking and cruise switches (1 on), the cruise mode and its daily period
     * in minutes from midnight.
     */
    public static class SMsgAVIoctrlPTZInfoResp extends Struct {
        public byte motionTrackState;
        public byte curiseState;
        public byte cruiseMode;
        public int startTime;
        public int endTime;

        @Override
        void fields(Codec c) {
            motionTrackState = c.b(motionTrackState);
            curiseState = c.b(curiseState);
            cruiseMode = c.b(cruiseMode);
            startTime = c.i(startTime);
            endTime = c.i(endTime);
        }
    }

    /**
     * The camera's settings and state. Switch-like settings use 1 for off and 2 for on unless
     * noted; 0 means the camera does not support the setting.
     */
    public static class SMsgAVIoctrlDeviceInfoResp extends Struct {
        public int interface_version;
        public int hardware_version;
        /** SD card: 0 good, 1 slow, 2 and 3 to be formatted, 4 full, 5 none, 6 formatting; total and free in MB. */
        public int tfstat;
        public int total;
        public int free;
        /** 1 while the camera is switched off (privacy mode). */
        public int close_camera;
        /** 1 while the status light is off. */
        public int close_light;
        public int switch_light;
        public int day_night_mode;
        public int reverse_mode;
        public int ldc_mode;
        /** 100 for the boosted microphone, 101 for normal. */
        public int mic_mode;
        public int speak_mode;
        public int record_mode;
        public int frame_rate;
        public int is_utc_time;
        /** 0 high, 1 middle, 2 low. */
        public int alarm_sensitivity;
        public int alarm_ring;
        public int double_bip_playback;
        public int baby_crying_mode;
        public int face_detect;
        public int run_always;
        public int work_mode;
        public int charger_plugin;
        public int video_backup;
        public int v1_encode_type;
        public int v1_extend_abnormal_sound;
        public byte v1_extend_abnormal_sound_sensitivity;
        public int v1_extend_human_detect;
        /** Seconds left of a running time-lapse, 0 when none runs. */
        public int v1_lapse_left_time;
        public int v1_viewport_trace;
        public int v1_voice_ctrl;
        public int v2_alarm_mode;
        public int v2_extend_abnormal_sound;
        public byte v2_extend_abnormal_sound_sensitivity;
        public int v2_extend_gesture_mode;
        public int v2_extend_micboost_set;
        public int v2_extend_motion_roi;
        public int v2_extend_safe_remove_sd;
        public int v2_extend_version_rollback;
        public int v2_extend_video_talkmode;
        public int v2_hd_resolution;
        public int v2_silent_upgrade;
        public List<SceneTimePlan> work_mode_plan_time = new ArrayList<>();
        public SMsgAVIoctrlPTZInfoResp pizInfo = new SMsgAVIoctrlPTZInfoResp();
        /** Indexes of the saved PTZ presets. */
        public List<Integer> presets = new ArrayList<>();

        @Override
        void fields(Codec c) {
            interface_version = c.i(interface_version);
            hardware_version = c.i(hardware_version);
            tfstat = c.i(tfstat);
            total = c.i(total);
            free = c.i(free);
            close_camera = c.i(close_camera);
            close_light = c.i(close_light);
            switch_light = c.i(switch_light);
            day_night_mode = c.i(day_night_mode);
            reverse_mode = c.i(reverse_mode);
            ldc_mode = c.i(ldc_mode);
            mic_mode = c.i(mic_mode);
            speak_mode = c.i(speak_mode);
            record_mode = c.i(record_mode);
            frame_rate = c.i(frame_rate);
            is_utc_time = c.i(is_utc_time);
            alarm_sensitivity = c.i(alarm_sensitivity);
            alarm_ring = c.i(alarm_ring);
            double_bip_playback = c.i(double_bip_playback);
            baby_crying_mode = c.i(baby_crying_mode);
            face_detect = c.i(face_detect);
            run_always = c.i(run_always);
            work_mode = c.i(work_mode);
            charger_plugin = c.i(charger_plugin);
            video_backup = c.i(video_backup);
            v1_encode_type = c.i(v1_encode_type);
            v1_extend_abnormal_sound = c.i(v1_extend_abnormal_sound);
            v1_extend_abnormal_sound_sensitivity = c.b(v1_extend_abnormal_sound_sensitivity);
            v1_extend_human_detect = c.i(v1_extend_human_detect);
            v1_lapse_left_time = c.i(v1_lapse_left_time);
            v1_viewport_trace = c.i(v1_viewport_trace);
            v1_voice_ctrl = c.i(v1_voice_ctrl);
            v2_alarm_mode = c.i(v2_alarm_mode);
            v2_extend_abnormal_sound = c.i(v2_extend_abnormal_sound);
            v2_extend_abnormal_sound_sensitivity = c.b(v2_extend_abnormal_sound_sensitivity);
            v2_extend_gesture_mode = c.i(v2_extend_gesture_mode);
            v2_extend_micboost_set = c.i(v2_extend_micboost_set);
            v2_extend_motion_roi = c.i(v2_extend_motion_roi);
            v2_extend_safe_remove_sd = c.i(v2_extend_safe_remove_sd);
            v2_extend_version_rollback = c.i(v2_extend_version_rollback);
            v2_extend_video_talkmode = c.i(v2_extend_video_talkmode);
            v2_hd_resolution = c.i(v2_hd_resolution);
            v2_silent_upgrade = c.i(v2_silent_upgrade);
            work_mode_plan_time = c.plans(work_mode_plan_time);
            pizInfo = c.struct(pizInfo);
            presets = c.ints(presets);
        }
    }

    /**
     * The reply to a request to sync settings from the server: the device info after the sync.
     */
    public static class SMsgAVIoctrlTriggerDeviceSyncResp extends SMsgAVIoctrlDeviceInfoResp {
    }

    /**
     * Motion detection: open 1 when on, the resolution the region is given in, and the region.
     */
    public static class SMsAVIoctrlMotionDetectCfg extends Struct {
        public int open;
        public int resolution;
        public int top_left_x;
        public int top_left_y;
        public int bottom_right_x;
        public int bottom_right_y;

        @Override
        void fields(Codec c) {
            open = c.i(open);
            resolution = c.i(resolution);
            top_left_x = c.i(top_left_x);
            top_left_y = c.i(top_left_y);
            bottom_right_x = c.i(bottom_right_x);
            bottom_right_y = c.i(bottom_right_y);
        }
    }

    /**
     * Doorbell PIR detection: the four areas and the sensitivity (3, 5 or 10).
     */
    public static class SMsgAVIoctrlDoorBellPirModeResp extends Struct {
        public boolean[] area = new boolean[4];
        public int pirSensity;

        @Override
        void fields(Codec c) {
            area = c.flags(area, 4);
            pirSensity = c.i(pirSensity);
        }
    }

    /**
     * The doorbell answer voice to play, by its id.
     */
    public static class SMsgAVIoctrlDoorBellPlayVoiceResp extends Struct {
        public String voiceId;

        public SMsgAVIoctrlDoorBellPlayVoiceResp() {
            this("");
        }

        public SMsgAVIoctrlDoorBellPlayVoiceResp(String voiceId) {
            this.voiceId = voiceId;
        }

        @Override
        void fields(Codec c) {
            voiceId = c.str(voiceId, 64);
        }
    }

    /**
     * Battery, charger and Wi-Fi signal of a battery camera.
     */
    public static class SMsAVIoctrlGetRealtimeStateResp extends Struct {
        public int battery_precent;
        public int charger_plugin;
        public int signal_quality;

        @Override
        void fields(Codec c) {
            battery_precent = c.i(battery_precent);
            charger_plugin = c.i(charger_plugin);
            signal_quality = c.i(signal_quality);
        }
    }

    /**
     * Baby camera sensors and controls. Humidity and temperature are scaled by 1000; the light
     * and player states are 1 when on.
     */
    public static class SMsAVIoctrlBabyDeviceInfoResp extends Struct {
        public int humidity;
        public int temperature;
        public int light_status;
        public int light_brightness;
        public int palyer_status;
        public int palyer_volume;

        @Override
        void fields(Codec c) {
            humidity = c.i(humidity);
            temperature = c.i(temperature);
            light_status = c.i(light_status);
            light_brightness = c.i(light_brightness);
            palyer_status = c.i(palyer_status);
            palyer_volume = c.i(palyer_volume);
        }
    }

    /**
     * A request to the baby camera's music player: status 1 plays voiceId, 0 stops.
     */
    public static class SMsAVIoctrlBabyMusic extends Struct {
        public int status;
        public String voiceId;

        public SMsAVIoctrlBabyMusic() {
            this(0, "");
        }

        public SMsAVIoctrlBabyMusic(int status, String voiceId) {
            this.status = status;
            this.voiceId = voiceId;
        }

        @Override
        void fields(Codec c) {
            status = c.i(status);
            voiceId = c.str(voiceId, 64);
        }
    }

    /**
     * The baby camera's music player: status 1 while playing, the voice and the progress in
     * seconds.
     */
    public static class SMsAVIoctrlBabyMusicResp extends Struct {
        public int status;
        public int progress;
        public String voiceId = "";

        @Override
        void fields(Codec c) {
            status = c.i(status);
            progress = c.i(progress);
            voiceId = c.str(voiceId, 64);
        }
    }

    /**
     * Recording backup to a router or mobile disk, sizes in MB.
     */
    public static class SMsAVIoctrlVideoBackupGetResp extends Struct {
        public int sdCardStatus;
        public int routerStatus;
        public int backupEnable;
        public int resolution;
        public int backupPeriod;
        public int backupDisk;
        public int routerDiskTotal;
        public int routerDiskFree;
        public int mobileDiskTotal;
        public int mobileDiskFree;

        @Override
        void fields(Codec c) {
            sdCardStatus = c.i(sdCardStatus);
            routerStatus = c.i(routerStatus);
            backupEnable = c.i(backupEnable);
            resolution = c.i(resolution);
            backupPeriod = c.i(backupPeriod);
            backupDisk = c.i(backupDisk);
            routerDiskTotal = c.i(routerDiskTotal);
            routerDiskFree = c.i(routerDiskFree);
            mobileDiskTotal = c.i(mobileDiskTotal);
            mobileDiskFree = c.i(mobileDiskFree);
        }
    }

    /**
     * The playback speed set.
     */
    public static class SMsgAVIoctrlSetPlayModeResp extends Struct {
        int speed;

        public int getSpeed() {
            return speed;
        }

        @Override
        void fields(Codec c) {
            speed = c.i(speed);
        }
    }

    /**
     * The playback speed in use.
     */
    public static class SMsgAVIoctrlGetPlayModeResp extends SMsgAVIoctrlSetPlayModeResp {
    }

    /**
     * Panorama capture: state 0 idle, 1 capturing, 2 done; percent done.
     */
    public static class SMsgAVIoctrlPanoramaCaptureScheduleResp extends Struct {
        public int state;
        public int percent;

        @Override
        void fields(Codec c) {
            state = c.i(state);
            percent = c.i(percent);
        }
    }

    /**
     * The index of the preset just saved, 0 when none could be saved.
     */
    public static class SMsgAVIoctrlPTZPresetGETResp extends Struct {
        public int presetIndex;

        @Override
        void fields(Codec c) {
            presetIndex = c.i(presetIndex);
        }
    }

    /**
     * A request carrying one setting, with a second value where the setting needs one (a period's
     * end, a preset mode's time, a pan speed).
     */
    public static class SMsgAVIoctrlSetValueReq extends Struct {
        public int value;
        public int param;

        public SMsgAVIoctrlSetValueReq() {
        }

        public SMsgAVIoctrlSetValueReq(int value, int param) {
            this.value = value;
            this.param = param;
        }

        @Override
        void fields(Codec c) {
            value = c.i(value);
            param = c.i(param);
        }
    }

    /**
     * A reply carrying a result (0 success, otherwise an error code) and one value.
     */
    public static class SMsgAVIoctrlValueResp extends Struct {
        public int result;
        public int value;

        public SMsgAVIoctrlValueResp() {
        }

        public SMsgAVIoctrlValueResp(int result, int value) {
            this.result = result;
            this.value = value;
        }

        @Override
        void fields(Codec c) {
            result = c.i(result);
            value = c.i(value);
        }
    }

    /**
     * A reply carrying a result (0 success, otherwise an error code) and a text.
     */
    public static class SMsgAVIoctrlTextResp extends Struct {
        public int result;
        public String text = "";

        public SMsgAVIoctrlTextResp() {
        }

        public SMsgAVIoctrlTextResp(int result, String text) {
            this.result = result;
            this.text = text;
        }

        @Override
        void fields(Codec c) {
            result = c.i(result);
            text = c.str(text, 64);
        }
    }

    /**
     * The camera's nonce for this session; the login proves the password against it.
     */
    public static class SMsgAVIoctrlNonceResp extends Struct {
        public String nonce = "";

        @Override
        void fields(Codec c) {
            nonce = c.str(nonce, 33);
        }
    }

    /**
     * Login: the account and the proof, the hex SHA-256 of the password followed by the nonce.
     */
    public static class SMsgAVIoctrlLoginReq extends Struct {
        public String account = "";
        public String proof = "";

        public SMsgAVIoctrlLoginReq() {
        }

        public SMsgAVIoctrlLoginReq(String account, String proof) {
            this.account = account;
            this.proof = proof;
        }

        @Override
        void fields(Codec c) {
            account = c.str(account, 32);
            proof = c.str(proof, 65);
        }
    }

    /**
     * Starts a stream: resolution (1 HD, 2 SD) and the recording time to play from in ms, 0 for
     * live.
     */
    public static class SMsgAVIoctrlAVStream extends Struct {
        public int channel;
        public int resolution;
        public long startTime;

        public SMsgAVIoctrlAVStream() {
        }

        public SMsgAVIoctrlAVStream(int channel, int resolution, long startTime) {
            this.channel = channel;
            this.resolution = resolution;
            this.startTime = startTime;
        }

        @Override
        void fields(Codec c) {
            channel = c.i(channel);
            resolution = c.i(resolution);
            startTime = c.l(startTime);
        }
    }

    /**
     * Controls playback of the SD-card recording: an AVIOCTRL_RECORD_PLAY_* command and its time
     * in ms.
     */
    public static class SMsgAVIoctrlPlayRecord extends Struct {
        public int command;
        public long time;

        public SMsgAVIoctrlPlayRecord() {
        }

        public SMsgAVIoctrlPlayRecord(int command, long time) {
            this.command = command;
            this.time = time;
        }

        @Override
        void fields(Codec c) {
            command = c.i(command);
            time = c.l(time);
        }
    }

    /**
     * The alerts the camera recorded on its SD card between two times (seconds since the epoch,
     * both included): each as its time in seconds and its alert type (100 motion, 103 sound, ...).
     */
    public static class SMsgAVIoctrlAlertEventsResp extends Struct {
        public long[] times = new long[0];
        public int[] types = new int[0];

        @Override
        void fields(Codec c) {
            int count = c.i(times.length);
            if (c.reading()) {
                times = new long[count];
                types = new int[count];
            }
            for (int k = 0; k < count && c.more(); k++) {
                times[k] = c.l(times[k]);
                types[k] = c.i(types[k]);
            }
        }
    }

    /**
     * Lists the SD-card events between two times in ms.
     */
    public static class SMsgAVIoctrlListEventReq extends Struct {
        public long startTime;
        public long endTime;

        public SMsgAVIoctrlListEventReq() {
        }

        public SMsgAVIoctrlListEventReq(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        void fields(Codec c) {
            startTime = c.l(startTime);
            endTime = c.l(endTime);
        }
    }

    /**
     * One part of an event list: the total number of events and the events of this part, each as
     * its start in seconds since the epoch and its length in seconds.
     */
    public static class SMsgAVIoctrlListEventResp extends Struct {
        public int total;
        public List<EventInfo> events = new ArrayList<>();

        @Override
        void fields(Codec c) {
            total = c.i(total);
            int count = c.i(events.size());
            List<EventInfo> list = c.reading() ? new ArrayList<EventInfo>() : events;
            for (int k = 0; k < count && c.more(); k++) {
                EventInfo event = c.reading() ? null : events.get(k);
                long start = c.l(event == null ? 0 : event.sTimeDay.getTimeInMillis() / 1000);
                int length = c.i(event == null ? 0 : event.length);
                if (event == null) {
                    Calendar day = Calendar.getInstance();
                    day.setTimeInMillis(start * 1000);
                    list.add(new EventInfo(day, length));
                }
            }
            events = list;
        }
    }

    /**
     * The region of interest to encode in more detail, in the coordinates of a resolution.
     */
    public static class SMsgAVIoctrlSetROIReq extends Struct {
        public int resolution;
        public int channel;
        public int x1;
        public int y1;
        public int x2;
        public int y2;

        public SMsgAVIoctrlSetROIReq() {
        }

        public SMsgAVIoctrlSetROIReq(int resolution, int channel, int x1, int y1, int x2, int y2) {
            this.resolution = resolution;
            this.channel = channel;
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        @Override
        void fields(Codec c) {
            resolution = c.i(resolution);
            channel = c.i(channel);
            x1 = c.i(x1);
            y1 = c.i(y1);
            x2 = c.i(x2);
            y2 = c.i(y2);
        }
    }

    /**
     * A custom scene schedule.
     */
    public static class SMsgAVIoctrlSetScenePlanReq extends Struct {
        public List<SceneTimePlan> plans = new ArrayList<>();

        public SMsgAVIoctrlSetScenePlanReq() {
        }

        public SMsgAVIoctrlSetScenePlanReq(List<SceneTimePlan> plans) {
            this.plans = plans;
        }

        @Override
        void fields(Codec c) {
            plans = c.plans(plans);
        }
    }

    // Vendor IO types of the camera's own setting screens (name, SD card, firmware, pincode,
    // power, network, gesture, record length). Each request's reply is the next number.
    /** Names the camera (text); the reply's value is 0. */
    public static final int IOTYPE_USER_IPCAM_SET_DEVICE_NAME_REQ = 0x5200;
    /** Formats the SD card; the reply is the device info afterwards. */
    public static final int IOTYPE_USER_IPCAM_FORMAT_SDCARD_REQ = 0x5202;
    /** Upgrades the firmware to the version of the text; the reply's value is 0. */
    public static final int IOTYPE_USER_IPCAM_UPGRADE_FIRMWARE_REQ = 0x5204;
    /** The running upgrade's progress in percent, 100 when done. */
    public static final int IOTYPE_USER_IPCAM_GET_UPGRADE_PROGRESS_REQ = 0x5206;
    /** Sets the pincode (text; empty clears it); the reply's value is 0. */
    public static final int IOTYPE_USER_IPCAM_SET_PINCODE_REQ = 0x5208;
    /** Checks a pincode (text); the reply's value is 1 when it is the camera's. */
    public static final int IOTYPE_USER_IPCAM_CHECK_PINCODE_REQ = 0x520A;
    /** Sets the power mode (value); the reply's value is the mode in use. */
    public static final int IOTYPE_USER_IPCAM_SET_POWER_MODE_REQ = 0x520C;
    public static final int IOTYPE_USER_IPCAM_GET_POWER_MODE_REQ = 0x520E;
    /** The camera's network: SMsgAVIoctrlNetworkInfoResp. */
    public static final int IOTYPE_USER_IPCAM_GET_NETWORK_INFO_REQ = 0x5210;
    /** Sets the gesture mode (value, 1 off, 2 on); the reply is the device info afterwards. */
    public static final int IOTYPE_USER_IPCAM_SET_GESTURE_MODE_REQ = 0x5212;
    /** Sets how long an alarm recording lasts, in seconds; the reply's value is the length in use. */
    public static final int IOTYPE_USER_IPCAM_SET_RECORD_DURATION_REQ = 0x5214;
    public static final int IOTYPE_USER_IPCAM_GET_RECORD_DURATION_REQ = 0x5216;

    /** A request carrying one text. */
    public static class SMsgAVIoctrlTextReq extends Struct {
        public String text = "";

        public SMsgAVIoctrlTextReq() {
        }

        public SMsgAVIoctrlTextReq(String text) {
            this.text = text;
        }

        @Override
        void fields(Codec c) {
            text = c.str(text, 64);
        }
    }

    /** The camera's Wi-Fi: its network's name, signal in percent, IP and MAC address. */
    public static class SMsgAVIoctrlNetworkInfoResp extends Struct {
        public String ssid = "";
        public int signal;
        public String ip = "";
        public String mac = "";

        @Override
        void fields(Codec c) {
            ssid = c.str(ssid, 64);
            signal = c.i(signal);
            ip = c.str(ip, 16);
            mac = c.str(mac, 18);
        }
    }
}
