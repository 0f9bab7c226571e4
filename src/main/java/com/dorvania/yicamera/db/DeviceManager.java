package com.dorvania.yicamera.db;

import android.os.Bundle;

import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.ServerDeviceInfo;
import com.dorvania.yicamera.bean.ServerDeviceInfoPowerSchedule;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.network.WarnModeRequester;
import com.google.gson.Gson;
import com.p2p.pppp_api.PPPP_APIs;
import com.syvolin.base.EventBus;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.event.DeviceListEvent;
import com.syvolin.base.event.RefreshRequestEvent;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.bean.ServiceOrder;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dorvania.yicamera.bean.DeviceAlarmItem;
import com.dorvania.yicamera.room.AppDataBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;

/**
 * The devices of the signed-in user, held in memory, and the process-wide TNP (PPPP) P2P library
 * that their connections go through. It is the app's com.syvolin.base.bean.DeviceManager, the
 * devices as the modules see them through AppComponent.
 */
public class DeviceManager implements com.syvolin.base.bean.DeviceManager {
    private static final String TAG = "DeviceManager";

    private static volatile DeviceManager instance;

    /**
     * Whether initTnp has brought the TNP library up and deInitTnp has not taken it down since.
     */
    private static boolean tnpInitialized = false;

    /**
     * Copy-on-write, so lookups can run on any thread while the list changes.
     */
    private final List<DeviceInfo> deviceList = new CopyOnWriteArrayList<>();

    /**
     * A list's pull to refresh (RefreshRequestEvent) fetches the list again.
     */
    private DeviceManager() {
        EventBus.getInstance().toObservable(RefreshRequestEvent.class).subscribe(event -> refreshDeviceList());
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * The stored object itself, not a copy, so changes to it show in the list. Null when no
     * device of the user has this uid.
     */
    public DeviceInfo getDeviceByUid(String uid) {
        for (DeviceInfo device : deviceList) {
            if (device.uid != null && device.uid.equals(uid)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Asks the device to pick up settings that changed on the server, over its camera connection
     * (connected first if it is not). An unknown uid does nothing.
     */
    public void triggerDeviceSync(String uid) {
        DeviceInfo device = getDeviceByUid(uid);
        AntsLog.d(TAG, "triggerDeviceSync uid:" + uid + ", known:" + (device != null));
        if (device == null) {
            return;
        }
        AntsCamera camera = CameraFactory.getAntsCamera(device.toP2PDevice());
        camera.connect();
        camera.getCommandHelper().triggerDeviceSyncInfoFromServer(0, new CameraCommandHelper.OnCommandResponse<Object>() {
            @Override
            public void onResult(Object result) {
                AntsLog.d(TAG, "triggerDeviceSync done uid:" + uid);
            }

            @Override
            public void onError(int errorCode) {
                AntsLog.d(TAG, "triggerDeviceSync uid:" + uid + " failed " + errorCode);
            }
        });
    }

    /**
     * Fetches the signed-in user's devices from the cloud and makes the list match it: a device
     * already held is updated in place (DeviceInfo.copyFrom), a new one is added, one the cloud
     * no longer lists is dropped. Emits the list as it then is. A list answered after the user it
     * was asked for signed out is not taken: it fails with code -1.
     */
    public Observable<List<DeviceInfo>> fetchMyDevices() {
        UserInfo asked = UserManager.getInstance().getUser();
        return CloudApi.getDeviceList().map(reply -> {
            if (asked != UserManager.getInstance().getUser()) {
                throw new com.syvolin.base.http.okhttp.exception.OkHttpException(-1, "signed out");
            }
            if (reply.optInt("code", -1) != 20000) {
                throw new com.syvolin.base.http.okhttp.exception.OkHttpException(reply.optInt("code", -1),
                        reply.optString("message"));
            }
            JSONArray data = reply.optJSONArray("data");
            List<DeviceInfo> fetched = new ArrayList<>();
            Gson gson = new Gson();
            for (int i = 0; data != null && i < data.length(); i++) {
                DeviceInfo device = gson.fromJson(data.getJSONObject(i).toString(), DeviceInfo.class);
                DeviceInfo held = getDeviceByUid(device.uid);
                if (held != null) {
                    held.copyFrom(device);
                    device = held;
                }
                fetched.add(device);
            }
            deviceList.retainAll(fetched);
            for (DeviceInfo device : fetched) {
                if (!deviceList.contains(device)) {
                    deviceList.add(device);
                }
            }
            return getDeviceListCopy();
        });
    }

    /**
     * The cloud's device list as it comes (the v2/device/list reply), held devices unchanged.
     */
    public Observable<JSONObject> fetchDeviceJson() {
        return CloudApi.getDeviceList();
    }

    /**
     * The sensors' states come with the device list: fetches it and updates each sensor held (a
     * device whose model is a sensor) in place. Emits the reply on the main thread (the home tab
     * redraws when the last of its loads answers).
     */
    public Observable<JSONObject> fetchSensorDeviceStates() {
        return CloudApi.getDeviceList().map(reply -> {
            JSONArray data = reply.optJSONArray("data");
            Gson gson = new Gson();
            for (int i = 0; data != null && i < data.length(); i++) {
                DeviceInfo device = gson.fromJson(data.getJSONObject(i).toString(), DeviceInfo.class);
                DeviceInfo held = getDeviceByUid(device.uid);
                if (held != null && held.isSensorDevice()) {
                    held.copyFrom(device);
                }
            }
            return reply;
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * The sensors' names come with the device list (fetchSensorDeviceStates).
     */
    public Observable<JSONObject> fetchSensorNames() {
        return fetchSensorDeviceStates();
    }

    /**
     * The devices held that are not sensors (cameras, doorbells, hubs).
     */
    public List<DeviceInfo> getNormalDevicesWithType() {
        List<DeviceInfo> devices = new ArrayList<>();
        for (DeviceInfo device : deviceList) {
            if (!device.isSensorDevice()) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * The alarms of the devices shared with the user, by uid; null when no device held is shared.
     * The device list carries no alarm of a shared device, so each list starts empty.
     */
    public Observable<HashMap<String, LinkedList<DeviceAlarmItem>>> fetchSharedUids() {
        HashMap<String, LinkedList<DeviceAlarmItem>> shared = new HashMap<>();
        for (DeviceInfo device : deviceList) {
            if (device.isShare) {
                shared.put(device.uid, new LinkedList<>());
            }
        }
        return shared.isEmpty() ? null : Observable.just(shared);
    }

    private volatile boolean coveServiceActive;
    private volatile boolean silentArmed;

    /**
     * The account's home-security (cove) service (v2/cove/info, signed); remembers whether it is
     * active ("active" in its data). Emits the reply.
     */
    public Observable<JSONObject> fetchCoveInfo() {
        return Observable.fromCallable(() -> {
            JSONObject reply = CloudApi.requestSigned("v2/cove/info", CloudApi.METHOD_GET, null).execute().body();
            if (reply == null) {
                throw new com.syvolin.base.http.okhttp.exception.OkHttpException(0, "no reply");
            }
            JSONObject data = reply.optJSONObject("data");
            coveServiceActive = data != null && data.optBoolean("active");
            silentArmed = data != null && data.optBoolean("silentArm");
            readCoveState(data);
            return reply;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Sets the account's home-security (cove) status (v2/cove/status, signed); disarming (status 1)
     * takes the account's pincode. Emits the reply on the main thread, as every request of this
     * manager; a code other than 20000 fails with an OkHttpException carrying it.
     */
    public Observable<JSONObject> changeCoveStatus(String pincode, int status) {
        Map<String, String> params = new HashMap<>();
        params.put("pincode", pincode);
        params.put("status", String.valueOf(status));
        return signedRequest("v2/cove/status", CloudApi.METHOD_POST, params);
    }

    /**
     * The seconds an arming waits for its confirmation (v2/cove/capacity, "prepareTime").
     */
    public Observable<Integer> getCoveCapacity() {
        return signedRequest("v2/cove/capacity", CloudApi.METHOD_GET, null)
                .map(reply -> reply.getJSONObject("data").getInt("prepareTime"));
    }

    /**
     * Whether the account's pending arming is confirmed (v2/cove/arming, "armed").
     */
    public Observable<Boolean> checkArmingResult() {
        return signedRequest("v2/cove/arming", CloudApi.METHOD_GET, null)
                .map(reply -> reply.getJSONObject("data").optBoolean("armed"));
    }

    /**
     * Puts the account's cove status back to what it was before the pending arming (v2/cove/revert).
     */
    public Observable<JSONObject> revertCoveSetting() {
        return signedRequest("v2/cove/revert", CloudApi.METHOD_POST, new HashMap<>());
    }

    /**
     * Saves which devices alarm in the cove stay and away modes (v2/cove/devices): each a list of
     * uids, each followed by a comma.
     */
    public Observable<JSONObject> updateCoveAlarmDevices(String stays, String aways) {
        Map<String, String> params = new HashMap<>();
        params.put("stays", stays);
        params.put("aways", aways);
        return signedRequest("v2/cove/devices", CloudApi.METHOD_POST, params);
    }

    /**
     * Whether the cove service arms silently, as fetchCoveInfo or the last setSilentArm left it.
     */
    public boolean isSilentArmed() {
        return silentArmed;
    }

    /**
     * Turns the cove service's silent arming on (1) or off (0) (v2/cove/silent).
     */
    public Observable<JSONObject> setSilentArm(int silentArm) {
        Map<String, String> params = new HashMap<>();
        params.put("silentArm", String.valueOf(silentArm));
        return signedRequest("v2/cove/silent", CloudApi.METHOD_POST, params)
                .doOnNext(reply -> silentArmed = silentArm == 1);
    }

    /**
     * Whether the last fetchCoveInfo found the cove service active.
     */
    public boolean isCoveServiceActive() {
        return coveServiceActive;
    }

    /**
     * fetchMyDevices, then the list is saved in the app database (when it is open). Emits each
     * device's nickname by uid.
     */
    public Observable<HashMap<String, String>> fetchAndSaveDevices() {
        return fetchMyDevices().map(devices -> {
            AppDataBase database = AppDataBase.Companion.peekInstance();
            if (database != null) {
                database.replaceDeviceInfos(devices);
            }
            HashMap<String, String> names = new HashMap<>();
            for (DeviceInfo device : devices) {
                names.put(device.uid, device.nickName);
            }
            return names;
        });
    }

    /**
     * Brings the TNP library up when a device held connects through it; emits the uids of those
     * devices.
     */
    public Observable<Object> checkTnpBinding() {
        return Observable.fromCallable(() -> {
            List<String> uids = new ArrayList<>();
            for (DeviceInfo device : deviceList) {
                if (device.isTnp) {
                    uids.add(device.uid);
                }
            }
            if (!uids.isEmpty()) {
                initTnp(false);
            }
            return uids;
        });
    }

    /**
     * Forgets the devices (clear).
     */
    public void reset() {
        clear();
    }

    /**
     * fetchMyDevices in the background; a failure is logged and the list stays as it was. Either
     * way a DeviceListEvent tells the lists to show the devices as they now are.
     */
    public void refreshDeviceList() {
        fetchMyDevices().subscribe(devices -> {
            AntsLog.d(TAG, "devices " + devices.size());
            EventBus.getInstance().post(new DeviceListEvent());
        }, e -> {
            AntsLog.e(TAG, "refreshDeviceList failed " + e);
            EventBus.getInstance().post(new DeviceListEvent());
        });
    }

    public List<DeviceInfo> getDeviceListCopy() {
        return new ArrayList<>(deviceList);
    }

    /**
     * Which alert kinds the user's cameras report, from their features: the message screens'
     * activity filter offers only these. A camera with alerts reports motion; gestures, YI Photo and
     * YI Shoot have no feature flag and are not offered.
     */
    public CoveStatus buildCoveState() {
        CoveStatus status = new CoveStatus();
        for (DeviceInfo device : getDeviceListCopy()) {
            status.hasMotion |= device.hasAlert();
            status.hasHuman |= device.hasHumanMoving();
            status.hasFace |= device.hasFaceDetection();
            status.hasSound |= device.hasAbnormalSoundDetection();
            status.hasBabyCrying |= device.hasBabycryDetection();
            status.hasTrackMotion |= device.hasMotionTrack();
        }
        return status;
    }

    /**
     * The alert kinds of buildCoveState.
     */
    public static class CoveStatus {
        public boolean hasMotion;
        public boolean hasGesture;
        public boolean hasHuman;
        public boolean hasFace;
        public boolean hasSound;
        public boolean hasBabyCrying;
        public boolean hasTrackMotion;
        public boolean hasYiPhoto;
        public boolean hasYiShoot;
    }

    /**
     * Whether one of the user's cameras takes panoramas (the album then has a panorama tab).
     */
    public boolean hasPanoramaDevice() {
        for (DeviceInfo device : getDeviceListCopy()) {
            if (device.hasPanorama()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether one of the user's cameras records time-lapse video (the album then has a time-lapse
     * tab).
     */
    public boolean hasTimelapseDevice() {
        for (DeviceInfo device : getDeviceListCopy()) {
            if (device.hasTimelapse()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forgets the devices, as on sign-out.
     */
    public void clear() {
        deviceList.clear();
    }

    @Override
    public List<DeviceStatus> getCachedDevices() {
        return new ArrayList<>(deviceList);
    }

    @Override
    public List<DeviceStatus> getOnlineDevices() {
        List<DeviceStatus> online = new ArrayList<>();
        for (DeviceInfo device : deviceList) {
            if (device.isOnline()) {
                online.add(device);
            }
        }
        return online;
    }

    @Override
    public List<DeviceStatus> getDevices() {
        return getCachedDevices();
    }

    @Override
    public List<DeviceStatus> getBoundDevices() {
        List<DeviceStatus> bound = new ArrayList<>();
        for (DeviceInfo device : deviceList) {
            if (device.isBound()) {
                bound.add(device);
            }
        }
        return bound;
    }

    @Override
    public DeviceStatus findDevice(String deviceId) {
        return getDeviceByUid(deviceId);
    }

    /**
     * The device's cloud service as the device list reports it (cloudServiceType 0: none).
     */
    @Override
    public ServiceOrder getOrder(String deviceId) {
        DeviceInfo device = getDeviceByUid(deviceId);
        final DeviceInfo info = device == null ? new DeviceInfo() : device;
        return new ServiceOrder() {
            @Override
            public boolean hasBind() {
                return info.cloudServiceType != 0;
            }

            @Override
            public boolean isInService() {
                long now = System.currentTimeMillis();
                return hasBind() && info.cloudStartTime <= now && now < info.cloudEndTime;
            }

            @Override
            public String businessOrderCode() {
                return String.valueOf(info.cloudOrderType);
            }

            @Override
            public long endTime() {
                return info.cloudEndTime;
            }
        };
    }

    /**
     * The alert switches of device devId (key: the user), read through the warn-mode request;
     * they reach result on the main thread, a failure as an OkHttpException with its code.
     */
    @Override
    public void fetchDeviceInfo(String devId, String key, ResultObserver<AlertSwitchInfo> result) {
        WarnModeRequester.getInstance(false).getAlertSwitchInfo(devId, key, new ResultCallback<AlertSwitchInfo>() {
            @Override
            public void onSuccess(int code, AlertSwitchInfo data) {
                result.onNext(data);
            }

            @Override
            public void onFailure(int code, Bundle extra) {
                result.onError(new com.syvolin.base.http.okhttp.exception.OkHttpException(code,
                        extra == null ? "" : extra.getString("message")));
            }
        });
    }

    /**
     * Registers camera uid's timelapse with the cloud (HttpClient.startTimelapse): endTime in epoch
     * seconds, interval the video's length in seconds.
     */
    @Override
    public void startTimelapsedPhotography(String uid, String endTime, String interval, ResultObserver<Boolean> result) {
        com.dorvania.yicamera.base.HttpClient.startTimelapse(uid, endTime, interval, observing(result));
    }

    /** Ends camera uid's timelapse on the cloud (HttpClient.stopTimelapse). */
    @Override
    public void stopTimelapsedPhotography(String uid, String type, ResultObserver<Boolean> result) {
        com.dorvania.yicamera.base.HttpClient.stopTimelapse(uid, type, observing(result));
    }

    private static ResultCallback<Boolean> observing(ResultObserver<Boolean> result) {
        return new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(int code, Boolean data) {
                result.onNext(data);
            }

            @Override
            public void onFailure(int code, Bundle extra) {
                result.onError(new com.syvolin.base.http.okhttp.exception.OkHttpException(code,
                        extra == null ? "" : extra.getString("message")));
            }
        };
    }

    @Override
    public P2PDevice toP2PDevice(DeviceStatus deviceStatus) {
        return ((DeviceInfo) deviceStatus).toP2PDevice();
    }

    @Override
    public AntsCamera toAntsCamera(P2PDevice device) {
        return CameraFactory.getAntsCamera(device);
    }

    /**
     * Brings the TNP library up for the process. It is started without a server string: each
     * device brings its own (DeviceInfo.tnpServerString) when it connects. A second call while
     * the library is up does nothing, unless force is true, in which case the library is taken
     * down and brought up again.
     */
    public static synchronized void initTnp(boolean force) {
        if (tnpInitialized) {
            if (!force) {
                return;
            }
            deInitTnp();
        }
        int result = PPPP_APIs.PPPP_Initialize("".getBytes());
        // Already up counts as up: the library may have been started outside this class.
        tnpInitialized = result == PPPP_APIs.ERROR_PPPP_SUCCESSFUL
                || result == PPPP_APIs.ERROR_PPPP_ALREADY_INITIALIZED;
        AntsLog.d(TAG, "initTnp result:" + result);
    }

    /**
     * Takes the TNP library down; a call while it is not up does nothing.
     */
    public static synchronized void deInitTnp() {
        if (!tnpInitialized) {
            return;
        }
        int result = PPPP_APIs.PPPP_DeInitialize();
        tnpInitialized = false;
        AntsLog.d(TAG, "deInitTnp result:" + result);
    }

    /**
     * The settings the server keeps for camera uid (v2/device/info): its power schedules and its
     * backup to the router. Emits on the main thread; a reply with a code other than 20000 fails
     * with an OkHttpException of that code.
     */
    public Observable<ServerDeviceInfo> fetchDeviceInfoByUid(String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        return signedRequest("v2/device/info", CloudApi.METHOD_GET, params).map(reply -> {
            ServerDeviceInfo info = new Gson().fromJson(String.valueOf(reply.opt("data")), ServerDeviceInfo.class);
            info.uid = uid;
            info.result = reply.optInt("code");
            return info;
        });
    }

    /**
     * Stores both power schedules of the camera of info (either may be null: left as it is).
     */
    public Observable<JSONObject> setPowerSchedules(ServerDeviceInfo info, ServerDeviceInfoPowerSchedule on,
                                                    ServerDeviceInfoPowerSchedule off) {
        ServerDeviceInfo changed = new ServerDeviceInfo();
        changed.uid = info.uid;
        changed.powerOnSchedule = on;
        changed.powerOffSchedule = off;
        return setDeviceInfo(changed);
    }

    /**
     * Stores the settings info holds (its schedules and router backup; those null are left as
     * they are) for the camera info.uid.
     */
    public Observable<JSONObject> setDeviceInfo(ServerDeviceInfo info) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", info.uid);
        params.put("info", new Gson().toJson(info));
        return signedRequest("v2/device/info", CloudApi.METHOD_POST, params);
    }

    private static Observable<JSONObject> signedRequest(String path, String method, Map<String, String> params) {
        return Observable.fromCallable(() -> {
            retrofit2.Response<JSONObject> response = CloudApi.requestSigned(path, method, params).execute();
            JSONObject reply = response.body();
            if (reply == null || reply.optInt("code", -1) != 20000) {
                throw new com.syvolin.base.http.okhttp.exception.OkHttpException(
                        reply == null ? response.code() : reply.optInt("code", -1),
                        reply == null ? response.message() : reply.optString("message"));
            }
            return reply;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    // --- the device list's ---

    private volatile int coveScene;
    private volatile boolean coveAlarming;
    private final List<String> openSensors = new ArrayList<>();
    /** The Cove service's phone number and its order ("" when none was bought). */
    private volatile String coveMobile = "";
    private volatile String orderCode = "";

    public String getCoveMobile() {
        return coveMobile;
    }

    public String getOrderCode() {
        return orderCode;
    }

    /** fetchCoveInfo, under the name the "Me" tab calls. */
    public Observable<JSONObject> fetchCoveStatus() {
        return fetchCoveInfo();
    }

    /** The Cove state v2/cove/info gives: its scene ("status"), an alarm going off, the open sensors. */
    private void readCoveState(JSONObject data) {
        coveScene = data == null ? 0 : data.optInt("status");
        coveAlarming = data != null && data.optBoolean("alarm");
        coveMobile = data == null ? "" : data.optString("mobile");
        orderCode = data == null ? "" : data.optString("orderCode");
        JSONArray sensors = data == null ? null : data.optJSONArray("openSensors");
        synchronized (openSensors) {
            openSensors.clear();
            for (int i = 0; sensors != null && i < sensors.length(); i++) {
                openSensors.add(sensors.optString(i));
            }
        }
    }

    private DeviceInfo newlyAddedDevice;
    private final Map<String, Long> coverTimes = new HashMap<>();

    /** The cameras of the list (every device that is not a kit). */
    public List<DeviceInfo> getMainDevices() {
        List<DeviceInfo> list = new ArrayList<>();
        for (DeviceInfo device : getDeviceListCopy()) {
            if (!device.isKit()) list.add(device);
        }
        return list;
    }

    /** The kits of the list (hubs and sensors). */
    public List<DeviceInfo> getSubDevices() {
        List<DeviceInfo> list = new ArrayList<>();
        for (DeviceInfo device : getDeviceListCopy()) {
            if (device.isKit()) list.add(device);
        }
        return list;
    }

    private static String onlineOf(List<DeviceInfo> devices) {
        int online = 0;
        for (DeviceInfo device : devices) {
            if (device.online) online++;
        }
        return online + "/" + devices.size();
    }

    /** The cameras online, as "online/all". */
    public String getOnlineDeviceRatio() {
        return onlineOf(getMainDevices());
    }

    /** The kits online, as "online/all". */
    public String getDeviceStatusText() {
        return onlineOf(getSubDevices());
    }

    /** What the last alarm push carried ("content", setCoveSetting): the home tab's alerting device. */
    public String getCoveSetting() {
        return coveSetting;
    }

    /** The Cove scene: 0, 1 disarmed, 2 armed stay, 3 armed away. */
    public int getSceneState() {
        return coveScene;
    }

    /** The sensors the Cove by-pass popup lists (the open ones). */
    public List<String> getSensorNamesList() {
        synchronized (openSensors) {
            return new ArrayList<>(openSensors);
        }
    }

    /** An alarm was raised and not yet cleared: the list shows its alert header. */
    public boolean isRecovering() {
        return isAlertEnabled();
    }

    /** The device just bound; the list bounces its card once. */
    public DeviceInfo getNewlyAddedDevice() {
        return newlyAddedDevice;
    }

    public void setNewlyAddedDevice(DeviceInfo device) {
        newlyAddedDevice = device;
    }

    /**
     * The list's cover of a camera is its last snapshot file: when that file changed since the
     * list last looked, DevicePicEvent tells the list to draw it again.
     */
    public void fetchCoverToFile(String uid) {
        DeviceInfo device = getDeviceByUid(uid);
        if (device == null) return;
        long modified = new java.io.File(device.getSaveCoverPath()).lastModified();
        Long seen = coverTimes.put(uid, modified);
        if (seen != null && seen != modified) {
            EventBus.getInstance().post(new com.syvolin.base.event.DevicePicEvent());
        }
    }

    /** The alarm state a push last reported for the user's devices (1: an alarm is on). */
    private volatile int alertState;
    /** The cove settings a push last carried ("content"), as the push gave them. */
    private volatile String coveSetting;

    /**
     * The devices held that are bound to the account and are not sensors: those the cloud tab
     * can show.
     */
    public List<DeviceInfo> getActiveDevices() {
        List<DeviceInfo> devices = new ArrayList<>();
        for (DeviceInfo device : deviceList) {
            if (device.isBound() && !device.isSensorDevice()) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** Whether a push reported an alarm (setAlertState(1)) or the Cove alarm is going off. */
    public boolean isAlertEnabled() {
        return alertState == 1 || coveAlarming;
    }

    public void setAlertState(int state) {
        alertState = state;
    }

    public void setCoveSetting(String content) {
        coveSetting = content;
    }

    /** The stored device whose did is did (an alert names its camera so); null when none is. */
    public DeviceInfo findDeviceByDid(String did) {
        for (DeviceInfo device : deviceList) {
            if (device.did != null && device.did.equals(did)) {
                return device;
            }
        }
        return null;
    }

    /** The most sub-devices (sensors, W10 cameras) a gateway takes. */
    private static final int MAX_SUB_DEVICES = 8;

    /**
     * Whether the account has a gateway (N10), over whose TNP link sensors and W10 cameras bind.
     */
    public boolean hasTnpDevice() {
        for (DeviceInfo device : deviceList) {
            if (device.isGateway()) {
                return true;
            }
        }
        return false;
    }

    /** Whether one of the account's gateways has room for another sub-device. */
    public boolean hasDevicesWithFewSubs() {
        for (DeviceInfo device : deviceList) {
            if (device.isGateway() && device.getSubDevices().size() < MAX_SUB_DEVICES) {
                return true;
            }
        }
        return false;
    }

    /**
     * Renames the camera on the cloud (v2/device/nickname); on success the device held and the
     * app database carry the new name.
     */
    public Observable<JSONObject> updateNickname(DeviceInfo device, String nickname) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", device.uid);
        params.put("nickname", nickname);
        return signedRequest("v2/device/nickname", CloudApi.METHOD_POST, params).map(reply -> {
            device.nickName = nickname;
            AppDataBase db = AppDataBase.Companion.peekInstance();
            if (db != null) {
                db.updateDeviceName(device.uid, nickname);
            }
            return reply;
        });
    }

    /*
     * What the camera's settings pages ask of the device list.
     */

    /**
     * Fetches the account's devices again and stores them (the cloud lists them whole, so the
     * camera did is among them).
     */
    public Observable<HashMap<String, String>> fetchAndSaveDevice(String did) {
        return fetchAndSaveDevices();
    }

    /** Forgets camera uid in this device list (after the cloud removed it from the account). */
    public void removeDeviceByUid(String uid) {
        for (DeviceInfo device : deviceList) {
            if (device.uid != null && device.uid.equals(uid)) {
                deviceList.remove(device);
            }
        }
    }

    /**
     * Drops device from this device list at once and returns the cloud's removal of it from the
     * account (v2/device/delete), which runs when subscribed.
     */
    public Observable<JSONObject> removeDevice(DeviceInfo device) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", device.uid);
        deviceList.remove(device);
        return signedRequest("v2/device/delete", CloudApi.METHOD_POST, params)
                .doOnNext(reply -> removeDeviceByUid(device.uid));
    }

    /** Stores the length of the camera's alert videos (recordSetting) with its device info. */
    public Observable<JSONObject> setRecordDuration(ServerDeviceInfo info, ServerDeviceInfo.RecordSetting recordSetting) {
        ServerDeviceInfo changed = new ServerDeviceInfo();
        changed.uid = info.uid;
        changed.recordSetting = recordSetting;
        return setDeviceInfo(changed);
    }
}
