/*
 * Receives Mi Push callbacks and turns push extras into process-wide static state describing the
 * last handled push. Clicked notifications and the intent path in handleYIFCMPusher both feed a
 * string map into messageClicked. messageClicked picks a branch by the type, uid and eventtype
 * keys and stores the result through setMiPush under PUSH_LOCK; the public getters expose it, and
 * resetMiPush returns it to its defaults. Arrived notifications instead post a PushMessageEvent on
 * the event bus, update alert state in DeviceManager and report delivery through CloudApi. After a
 * click the receiver starts the main or login screen, and it does so only after the state is set.
 */
package com.dorvania.yicamera.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.LoginAreaSelectActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.callback.CloudApi;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.PushMessageEvent;
import com.syvolin.log.AntsLog;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiMessageReceiver extends PushMessageReceiver {
    /**
     * Intent extra key whose value is the JSON text that handleYIFCMPusher parses.
     */
    public static final String EXTRA_KAY = "yps_extra";
    private static final String TAG = "MiMessageReceiver";
    private static final String XIAOMI = "xiaomi";
    private static final String SOURCE = "__SOURCE__";//用于统计特殊渠道
    private static final String TYPE = "type";
    private static final String DEVICE_ID = "uid";
    private static final String EVENT_TYPE = "eventtype";
    private static final String ALERT_TIME = "time";
    private static final String LOCAL_VIDEO = "local_video";
    private static final String MESSAGE_TYPE = "msgtype";
    private static final String URL = "url";
    private static final String IS_SENIOR_ALERT = "isSeniorAlert";
    private static final String USER_ID = "userid";

    /**
     * Guards the grouped writes in the eight-argument setMiPush; the getters below read without
     * taking it.
     */
    private static final Object PUSH_LOCK = new Object();
    /**
     * State of the last handled push. It starts at the same values resetMiPush restores: false,
     * empty strings, -1 for time and message type, and 0 for the ids.
     */
    private static Boolean IsMiPush = false;
    private static String DeviceId = "";
    /**
     * Milliseconds for alert pushes (seconds times 1000), or -1 when the push carries no time. For
     * diary pushes the raw time value is stored unscaled.
     */
    private static long AlertTime = -1;
    private static boolean LocalVideo = false;
    private static String Type = "";
    private static String SubType = "";
    private static int MessageType = -1;
    private static String Url = "";
    /**
     * babyId, diaryId and isSeniorAlert are written directly by messageClicked, outside PUSH_LOCK
     * and setMiPush.
     */
    private static long babyId = 0L;
    private static long diaryId = 0L;
    private static boolean isSeniorAlert = false;

    public static long getAlertTime() {
        return AlertTime;
    }

    public static long getBabyId() {
        return babyId;
    }

    public static String getDeviceId() {
        return DeviceId;
    }

    public static long getDiaryId() {
        return diaryId;
    }

    public static boolean getIsMiPush() {
        return IsMiPush;
    }

    public static boolean getLocalVideo() {
        return LocalVideo;
    }

    public static int getMessageType() {
        return MessageType;
    }

    public static String getSubType() {
        return SubType;
    }

    public static String getType() {
        return Type;
    }

    public static String getUrl() {
        return Url;
    }

    /**
     * Reads JSON from the yps_extra intent extra and forwards its fields to messageClicked. A null
     * intent, missing extras or an empty string end silently. Only JSON and number-format errors
     * are caught and printed; other exceptions reach the caller.
     */
    public static void handleYIFCMPusher(Intent intent) {
        //解析Intent附带的JSON推送参数
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Map<String, String> pushExtras = new HashMap<String, String>();
        try {
            String extra = bundle.getString(EXTRA_KAY);
            AntsLog.d(TAG, "extra:" + extra);
            if (TextUtils.isEmpty(extra)) {
                return;
            }
            JSONObject extraJson = new JSONObject(extra);
            // getString throws JSONException when type is missing, so such a push is dropped in
            // the catch below.
            pushExtras.put(TYPE, extraJson.getString(TYPE));
            // optString yields "" for absent keys, so apart from uid and eventtype every key is
            // always present in pushExtras for this path.
            if (extraJson.has(DEVICE_ID)) pushExtras.put(DEVICE_ID, extraJson.optString(DEVICE_ID));
            if (extraJson.has(EVENT_TYPE)) pushExtras.put(EVENT_TYPE, extraJson.optString(EVENT_TYPE));
            pushExtras.put(ALERT_TIME, extraJson.optString(ALERT_TIME));
            pushExtras.put(LOCAL_VIDEO, extraJson.optString(LOCAL_VIDEO));
            pushExtras.put(MESSAGE_TYPE, extraJson.optString(MESSAGE_TYPE));
            pushExtras.put(URL, extraJson.optString(URL));
            // isSeniorAlert, alertstate and diaryId are not copied into the map, so the branches
            // of messageClicked that read them are not taken from this path.
            messageClicked(pushExtras);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * Boolean.parseBoolean does not throw, so this returns true for every input, null included.
     * Any value other than "true" in any letter case parses as false.
     */
    private static boolean isBoolean(String value) {
        try {
            Boolean.parseBoolean(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when Long.parseLong succeeds: "1600000000" passes, while null, "", "12a" or a
     * value beyond the long range fail.
     */
    private static boolean isLong(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Boolean isSeniorAlert() {
        return isSeniorAlert;
    }

    /**
     * Decodes a push's extras into the static state. With type present, the branch depends on
     * whether uid and eventtype exist. Without type, a diaryId key selects the diary branch, and
     * anything else leaves the state unchanged. Parse errors raise NumberFormatException to the
     * caller.
     */
    private static void messageClicked(Map<String, String> pushExtras) {
        String type = "";
        String deviceId = "";
        String eventType = "";

        if (pushExtras != null && pushExtras.containsKey(TYPE)) {
            type = pushExtras.get(TYPE);
            if (pushExtras.containsKey(DEVICE_ID)) {
                deviceId = pushExtras.get(DEVICE_ID);
                if (pushExtras.containsKey(EVENT_TYPE)) {
                    eventType = pushExtras.get(EVENT_TYPE);
                    // Alert-state report: an alertstate of 1 sets DeviceManager's alert state, and
                    // any other integer leaves it alone. The push is then stored with no time
                    // (-1). A non-integer alertstate throws.
                    if ("1000".equals(type) && pushExtras.containsKey("alertstate")) {//设备报警状态上报
                        if (Integer.parseInt(pushExtras.get("alertstate")) == 1) {
                            DeviceManager.getInstance().setAlertState(1);
                        }
                        setMiPush(true, deviceId, -1, false, type, eventType);
                    } else if (pushExtras.containsKey(ALERT_TIME) && isLong(pushExtras.get(ALERT_TIME))) {
                        // Push time arrives in seconds; for example "1600000000" becomes
                        // 1600000000000 ms.
                        long alertTime = Long.parseLong(pushExtras.get(ALERT_TIME)) * 1000;
                        boolean localVideo = false;
                        if (pushExtras.containsKey(LOCAL_VIDEO) && isBoolean(pushExtras.get(LOCAL_VIDEO))) {
                            localVideo = Boolean.parseBoolean(pushExtras.get(LOCAL_VIDEO));
                        }
                        // Updated only when the key exists, so a true value from an earlier push
                        // survives later pushes until resetMiPush.
                        if (pushExtras.containsKey(IS_SENIOR_ALERT) && isBoolean(pushExtras.get(IS_SENIOR_ALERT))) {
                            isSeniorAlert = Boolean.parseBoolean(pushExtras.get(IS_SENIOR_ALERT));
                        }
                        setMiPush(true, deviceId, alertTime, localVideo, type, eventType);
                    } else if (type.equals("share")) {
                        setMiPush(true, deviceId, -1, false, type, eventType);
                    }

                    // Runs after the chain above, so a 1536 push overwrites what that chain
                    // stored, now with localVideo false. A missing or non-numeric time throws
                    // here.
                    if (type.equals("1536")) {
                        setMiPush(true, deviceId, Long.parseLong(pushExtras.get(ALERT_TIME)) * 1000, false, type, eventType);
                    }

                } else if (pushExtras.containsKey(MESSAGE_TYPE) && pushExtras.containsKey(URL) && type.equals("cloud")) {
                    int msgType = Integer.parseInt(pushExtras.get(MESSAGE_TYPE));
                    if (msgType == 1 || msgType == 2) {
                        setMiPush(true, deviceId, -1, false, type, "", msgType, msgType == 2 ? pushExtras.get(URL) : "");
                    }
                } else if (type.equals("device_state")) {
                    setMiPush(true, deviceId, -1, false, type, "");
                }
            } else if (type.equals("login")) {
                setMiPush(true, "", -1, false, type, "");
            }
        } else if (pushExtras != null && pushExtras.containsKey("diaryId")) {
            diaryId = Long.parseLong(pushExtras.get("diaryId"));
            deviceId = pushExtras.containsKey(DEVICE_ID) ? pushExtras.get(DEVICE_ID) : "";
            if (pushExtras.containsKey("babyId")) {
                babyId = Long.parseLong(pushExtras.get("babyId"));
            }
            setMiPush(true, deviceId, Long.parseLong(pushExtras.get(ALERT_TIME)), false, "diaryId", "");
        }
    }

    /**
     * Returns every static field to its initial value. isSeniorAlert, babyId and diaryId are
     * cleared separately because setMiPush does not cover them.
     */
    public static void resetMiPush() {
        isSeniorAlert = false;
        setMiPush(false, "", -1, false, "", "");
        babyId = 0L;
        diaryId = 0L;
    }

    /**
     * Shorthand for pushes without a cloud message: message type -1 and an empty url.
     */
    public static void setMiPush(boolean isMiPush, String deviceId, long alertTime, boolean localVideo, String type, String subType) {
        setMiPush(isMiPush, deviceId, alertTime, localVideo, type, subType, -1, "");
    }

    /**
     * 上传推送到达信息
     * */
    private void uploadPushTime(String pushId, String times, String deviceId, String pushBusiness) {
        // Sends the delivery report on an io-scheduler thread. A result is only logged and a
        // failure is only printed. The subscription is not kept, so the call cannot be cancelled.
        CloudApi.reportPushTimeCallback(pushId, times, deviceId, pushBusiness).subscribeOn(Schedulers.io()).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) throws Exception {
                if (jsonObject != null) {
                    Log.d("uploadPushTime", "------------- " + jsonObject.toString());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Only logs the command and up to two arguments; a missing argument is logged as null, and any
     * exception is caught and logged.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        try {
            String command = message.getCommand();
            AntsLog.d(TAG, "MiMessageReceiver onReceivePassThroughMessage message:" + message.toString());
            List<String> arguments = message.getCommandArguments();
            String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
            String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
            AntsLog.d(TAG, "onCommandResult:" + command + " " + cmdArg1 + " " + cmdArg2);
        } catch (Exception e) {
            AntsLog.d(TAG, "MiMessageReceiver onCommandResult Exception:" + e.toString());
        }
    }

    /**
     * Runs when a notification is shown: turns the extras into a PushMessageEvent, applies
     * alert-state data, posts the event, then reports delivery. A non-numeric time or alertstate
     * throws before the post, so neither the event nor the report is sent.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        try {
            AntsLog.d(TAG, "MiMessageReceiver onNotificationMessageArrived message:" + message.toString());
            PushMessageEvent event = new PushMessageEvent();
            Map<String, String> map = message.getExtra();
            // With no extras an empty event is still posted.
            if (map != null) {
                if (map.containsKey(TYPE)) {
                    event.setType(map.get(TYPE));
                }
                if (map.containsKey(EVENT_TYPE)) {
                    event.setEventType(map.get(EVENT_TYPE));
                }
                if (map.containsKey(ALERT_TIME)) {
                    event.setTime(Long.parseLong(map.get(ALERT_TIME)) * 1000);
                }
                if (map.containsKey(DEVICE_ID)) {
                    event.setDeviceId(map.get(DEVICE_ID));
                }
                if (map.containsKey("alertstate")) {
                    if (Integer.parseInt(map.get("alertstate")) == 1) {
                        DeviceManager.getInstance().setAlertState(1);
                    }
                    // content is applied only alongside an alertstate key.
                    if (map.containsKey("content")) {
                        DeviceManager.getInstance().setCoveSetting(map.get("content"));
                    }
                }
            }
            EventBus.getInstance().post(event);

            /**
             * 上报推送到达信息
             * */
            if (map != null && map.containsKey("pushId") && map.containsKey("times")
                    && map.containsKey(DEVICE_ID) && map.containsKey("pushBusiness")) {
                // The report needs all four keys; if any one is missing it is skipped silently.
                uploadPushTime(map.get("pushId"), map.get("times"), map.get(DEVICE_ID), map.get("pushBusiness"));
            }
        } catch (Exception e) {
            AntsLog.d(TAG, "MiMessageReceiver onNotificationMessageArrived Exception:" + e.toString());
        }
    }

    /**
     * Counts the click for statistics, loads the extras into static state, then opens the app. A
     * null extras map throws at the source lookup and ends in the catch without starting anything,
     * and so does an exception from messageClicked.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        AntsLog.d(TAG, "onNotificationMessageClicked message");
        try {
            if (context != null && message != null) {
                AntsLog.d(TAG, "onNotificationMessageClicked message:" + message.toString());
                AntsLog.d(TAG, "MiMessageReceiver onNotificationMessageClicked message:" + message.toString());
                Map<String, String> map = message.getExtra();
                // __SOURCE__ falls back to xiaomi when absent or empty; attach2 may be null when
                // the push has no eventtype.
                String source = map.get(SOURCE);
                if (TextUtils.isEmpty(source)) {
                    source = XIAOMI;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("attach1", source);
                params.put("attach2", map.get(EVENT_TYPE));
                params.put("attach3", "0");
                StatisticHelper.reportPushClick(context, params);
                /**
                 * 将推送过来的数据解析到全局变量中
                 */
                messageClicked(map);
                Intent intent;
                // Logged-in users go to MainActivity; others go to the login screen that
                // RegionConfig.isChina selects.
                if (UserManager.getInstance().getUserInfo().isLogin()) {
                    intent = new Intent(context, MainActivity.class);
                } else {
                    intent = new Intent(context, RegionConfig.isChina() ? LoginPlatformActivity.class : LoginAreaSelectActivity.class);
                }
                // NEW_TASK is required to start an activity from a receiver context, and
                // CLEAR_TASK discards the existing task so the chosen screen starts fresh.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } else {
                AntsLog.d(TAG, "MiMessageReceiver onReceiveMessage context or message is null");
            }
        } catch (Exception e) {
            AntsLog.d(TAG, "MiMessageReceiver onReceiveMessage Exception:" + e.toString());
        }
    }

    /**
     * Pass-through messages are only logged; their content is not parsed.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        AntsLog.d(TAG, "MiMessageReceiver onReceivePassThroughMessage message:" + message.toString());
    }

    /**
     * Writes all eight fields as one group under PUSH_LOCK, so two callers cannot interleave their
     * values; the getters do not take the lock.
     */
    public static void setMiPush(boolean isMiPush, String deviceId, long alertTime, boolean localVideo,
                                 String type, String subType, int messageType, String url) {
        synchronized (PUSH_LOCK) {
            IsMiPush = isMiPush;
            DeviceId = deviceId;
            AlertTime = alertTime;
            LocalVideo = localVideo;
            Type = type;
            SubType = subType;
            MessageType = messageType;
            Url = url;
            AntsLog.d(TAG, "deviceId:" + deviceId + "; time:" + alertTime + "; localVideo:" + localVideo + ";type: " + type + "; subType: " + subType);
        }
    }
}
