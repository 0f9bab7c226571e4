/*
 * Shows the scene modes of one camera in a list, reflects the camera's current mode, schedule and
 * always-on monitoring flag, and sends changes back to the camera. onViewCreated builds the list
 * from paired resource arrays, with a separate pair when isD201() is true, and then calls
 * loadDeviceInfo. loadDeviceInfo takes cached device info or asks the camera, and updateState
 * pushes that info into the list, the stored schedule JSON and the switch. Tapping an entry calls
 * setSceneMode, except that mode value 2 with no stored schedule first opens the schedule editor,
 * whose result returns through onActivityResult to applyCustomTimePeriods. Toggling the switch or
 * tapping the warning icon or battery text runs startSceneSwitch, which gathers charger and cloud
 * state before it either sends the monitoring state or opens the monitoring-condition screen.
 */
package com.dorvania.yicamera.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmCustomizeActivity;
import com.dorvania.yicamera.activity.cloud.MonitoringConditionActivity;
import com.dorvania.yicamera.adapter.BaseDeviceAdapter;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.syvolin.devicefunction.scene.SceneModeItem;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.listener.CameraSettingListener;
import com.dorvania.yicamera.kami_h5.KamiH5Activity;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;
import com.tutk.IOTC.AVIOCTRLDEFs.SceneTimePlan;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.MonitoringExceptionEvent;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.DividerDecoration;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the item click listener and the switch listener. The adapter is built in the
 * constructor, before any view exists, and binds against sceneModes, which onViewCreated fills
 * later.
 */
public class SceneFragment extends BaseFragment implements BaseDeviceAdapter.OnItemClickListener, zjSwitch.OnSwitchChangedListener {

    private static final String TAG = " SceneFragment";
    /**
     * Bundle key under which newInstance stores the camera uid and from which onViewCreated reads
     * it back.
     */
    private static final String ARGUMENT_UID = "uid";

    private RecyclerView sceneRecyclerView;
    private ImageView monitoringWarnIcon;
    private zjSwitch alwaysRecordingSwitch;

    /**
     * Read by the adapter by reference. onViewCreated refills it, and updateSceneSelection changes
     * its flags in place, so the adapter must be notified after every change.
     */
    private List<SceneModeItem> sceneModes = new ArrayList<>();
    private BaseDeviceAdapter sceneModeAdapter;

    /**
     * Made in onCreate and disposed in onDestroy, so it spans the fragment's life rather than the
     * view's. This is why the handler null-checks the icon: an event may arrive before
     * onViewCreated has looked the icon up.
     */
    private Disposable monitoringSubscription;
    private CameraSettingListener deviceCallback;
    private DeviceInfo deviceInfo;
    private AntsCamera camera;
    /**
     * Latest device info for the camera: the cached copy, a getDeviceInfo reply, or the reply to a
     * schedule change. The charger fallback reads it when the realtime query fails or times out.
     */
    private SMsgAVIoctrlDeviceInfoResp deviceInfoResp;

    private String uid;
    /**
     * Schedule as a JSON array string, or empty when the device has no plans. While it is empty,
     * choosing mode value 2 opens the editor instead of switching modes.
     */
    private String timePeriods;
    /**
     * Filled from the cloud repository in requestCloudState and checked in tryApplyState before
     * monitoring is turned on.
     */
    private boolean supportsAllDay = false;
    /**
     * Filled from the realtime reply, or from deviceInfoResp as a fallback. Only a charger_plugin
     * value of 1 counts as plugged.
     */
    private boolean chargerPlugged = false;
    /**
     * Kept in a field so that the reply and error callbacks can cancel the pending fallback.
     */
    private Runnable timeoutRunnable = null;
    // [0]: realtime (charger) state loaded, [1]: cloud state loaded
    private boolean[] loadCompleted = {false, false};


    /**
     * Shared by the warning icon, the battery text, the about text and the schedule row that
     * appears only on the list entry whose mode value is 2.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivMonitoringWarn:
                case R.id.tvBattery:
                    // isOpenScene=true makes tryApplyState open the monitoring-condition screen
                    // once state is gathered, so pendingValue is not used on this path.
                    startSceneSwitch(true, false);
                    break;
                case R.id.llMyTime:
                    Intent intent = new Intent(getActivity(), CameraAlarmCustomizeActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("Timeperiods", timePeriods);
                    intent.putExtra("INTENT_FROM", 1);
                    // Request code 2023 is the one matched in onActivityResult. The editor
                    // receives the current schedule JSON, which may be empty.
                    startActivityForResult(intent, 2023);
                    StatisticHelper.onEvent(getActivity().getApplicationContext(), YiEvent.Kami_camera_W10modeScheduleSetting);
                    break;
                case R.id.tvAbout: {
                    KamiH5Activity.Companion companion = KamiH5Activity.Companion;
                    companion.launch(getActivity(), null, companion.getPageScene());
                    break;
                }
                default:
            }
        }
    };

    /**
     * The cloud flag is read synchronously, so this half is marked done within the call.
     * tryApplyState therefore acts here only if the realtime half has already finished.
     */
    private void requestCloudState(final boolean isOpenScene, final boolean pendingValue) {
        supportsAllDay = CloudRepository.getInstance().getDeviceCloudInfo(uid).isSupportAllDay();
        loadCompleted[1] = true;
        tryApplyState(isOpenScene, pendingValue);
    }

    /**
     * Learns whether the charger is plugged in. The reply path, the error path and the 5000 ms
     * fallback each set flag 0 and call tryApplyState. Both callbacks remove the fallback, so in
     * the usual case it never runs.
     */
    private void requestRealtimeState(final boolean isOpenScene, final boolean pendingValue) {
        // Falls back to the cached device info if the camera does not answer in time
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (deviceInfoResp != null) {
                    chargerPlugged = deviceInfoResp.charger_plugin == 1;
                }
                loadCompleted[0] = true;
                tryApplyState(isOpenScene, pendingValue);
            }
        };
        getHandler().postDelayed(timeoutRunnable, 5000);
        camera.getCommandHelper().getRealtimeState(new CameraCommandHelper.OnCommandResponse<SMsAVIoctrlGetRealtimeStateResp>() {
            @Override
            public void onResult(SMsAVIoctrlGetRealtimeStateResp resp) {
                if (resp != null) {
                    // Any charger_plugin value other than 1, including 0, counts as not plugged.
                    chargerPlugged = resp.charger_plugin == 1;
                } else {
                    if (deviceInfoResp != null) {
                        chargerPlugged = deviceInfoResp.charger_plugin == 1;
                    }
                }
                loadCompleted[0] = true;
                getHandler().removeCallbacks(timeoutRunnable);
                tryApplyState(isOpenScene, pendingValue);
            }

            @Override
            public void onError(int error) {
                if (deviceInfoResp != null) {
                    chargerPlugged = deviceInfoResp.charger_plugin == 1;
                }
                loadCompleted[0] = true;
                tryApplyState(isOpenScene, pendingValue);
                getHandler().removeCallbacks(timeoutRunnable);
            }
        });
    }

    /**
     * Does nothing until both flags are set, then clears them. A late second completion of the
     * realtime half, such as a reply arriving after the timeout, then finds flag 1 false and stops
     * here.
     */
    private void tryApplyState(final boolean isOpenScene, final boolean pendingValue) {
        if (loadCompleted[0] && loadCompleted[1]) {
            loadCompleted[0] = false;
            loadCompleted[1] = false;
            dismissLoading();
            if (isOpenScene) {
                openMonitoringCondition();
            } else if (chargerPlugged && supportsAllDay || !pendingValue) {
                setMonitoringState(pendingValue);
            } else {
                // The conditions for turning monitoring on are not met, so the switch stays off
                // and the conditions screen is shown instead.
                alwaysRecordingSwitch.setChecked(false);
                openMonitoringCondition();
            }
        }
    }

    /**
     * Creating the adapter here means it exists before onViewCreated attaches the click listener
     * and sets it on the RecyclerView.
     */
    public SceneFragment() {
        sceneModeAdapter = new BaseDeviceAdapter(R.layout.item_scene_mode) {
            @Override
            public void onBindItem(ItemViewHolder holder, int position) {
                SceneModeItem mode = sceneModes.get(position);
                holder.getTextView(com.syvolin.cloud.R.id.tvSelect).setSelected(mode.selected);
                holder.getTextView(com.syvolin.cloud.R.id.tvSelect).setText(mode.label);
                // Only the entry with mode value 2 shows the schedule row. The other entries hide
                // the row and clear its listener because view holders are recycled between
                // positions.
                if (mode.mode == 2) {
                    holder.getView(R.id.llMyTime).setVisibility(View.VISIBLE);
                    holder.getView(R.id.llMyTime).setOnClickListener(clickListener);
                    holder.getTextView(R.id.tvMySchedule).setText(R.string.system_close);
                } else {
                    holder.getView(R.id.llMyTime).setVisibility(View.GONE);
                    holder.getView(R.id.llMyTime).setOnClickListener(null);
                }

            }

            @Override
            public int getItemCount() {
                return sceneModes.size();
            }
        };
    }

    /**
     * Writes the device's plans to JSON with the keys starttime, endtime, enable and repeatday,
     * the same form the editor and applyCustomTimePeriods use. A null or empty list leaves
     * timePeriods empty. On a JSONException, timePeriods keeps its previous value because the
     * assignment follows the loop.
     */
    private void saveTimePlans(List<SceneTimePlan> timePlans) {
        JSONArray json = new JSONArray();
        try {
            if (timePlans != null) {
                for (SceneTimePlan timePlan : timePlans) {
                    JSONObject item = new JSONObject();
                    item.put("starttime", timePlan.starttime);
                    item.put("endtime", timePlan.endtime);
                    item.put("enable", timePlan.enable);
                    item.put("repeatday", timePlan.repeatday);
                    json.put(item);
                }
            } else {
                AntsLog.d(TAG, " generateRepeatDays: timePlans == null");
            }
            if (json.length() > 0) {
                timePeriods = json.toString();
            } else {
                timePeriods = "";
            }
            AntsLog.d(TAG, " generateRepeatDays: " + timePeriods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the editor's JSON back into SceneTimePlan objects and sends them to the camera. A
     * malformed string is caught before showLoading, so nothing is sent and no spinner appears.
     */
    private void applyCustomTimePeriods(final String timePeriodsJson) {
        try {
            final List<SceneTimePlan> timePlans = new ArrayList<>();
            final JSONArray periods = new JSONArray(timePeriodsJson);
            for (int i = 0; i < periods.length(); i++) {
                JSONObject period = periods.optJSONObject(i);
                SceneTimePlan timePlan = new SceneTimePlan();
                // The cast to byte keeps only the low 8 bits, so a value above 127 wraps; for
                // example, 200 becomes -56.
                timePlan.starttime = (byte) period.optInt("starttime");
                timePlan.endtime = (byte) period.optInt("endtime");
                timePlan.enable = period.optBoolean("enable");
                timePlan.repeatday = period.optString("repeatday");
                timePlans.add(timePlan);
            }
            showLoading();
            camera.connect();
            camera.getCommandHelper().setSceneModeCustomTimeperiod(timePlans, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp resp) {
                    // The reply carries the device's updated info, and it replaces deviceInfoResp
                    // for later charger fallbacks.
                    resetFirstSceneLabel(resp.work_mode_plan_time);
                    deviceInfoResp = resp;
                    // An empty schedule clears timePeriods and falls back to mode 0. Loading stays
                    // shown until setSceneMode's callback dismisses it.
                    if (periods != null && periods.length() > 0) {
                        dismissLoading();
                        timePeriods = timePeriodsJson;
                    } else {
                        timePeriods = "";
                        setSceneMode(0);
                    }
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The uid goes into the arguments Bundle so it survives fragment re-creation. onViewCreated
     * reads it from there.
     */
    public static SceneFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_UID, uid);
        SceneFragment fragment = new SceneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets a fixed summary string on the first entry. sceneModes must already be filled, as it is
     * once onViewCreated has run.
     */
    private void resetFirstSceneLabel(List<SceneTimePlan> timePlans) {
        sceneModes.get(0).summary = getString(R.string.system_close);
    }

    @SuppressLint("AutoDispose")
    private void subscribeMonitoringEvent() {
        monitoringSubscription = EventBus.getInstance().toObservable(MonitoringExceptionEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MonitoringExceptionEvent>() {
                    @Override
                    public void accept(MonitoringExceptionEvent monitoringExceptionEvent) throws Exception {
                        if (monitoringWarnIcon != null) {
                            if (monitoringExceptionEvent.isShow()) {
                                monitoringWarnIcon.setVisibility(View.VISIBLE);
                            } else {
                                monitoringWarnIcon.setVisibility(View.GONE);
                            }
                        }
                        AntsLog.d(TAG, "----- monitoringExceptionEvent.isShow() : " + monitoringExceptionEvent.isShow());
                    }
                });
    }

    /**
     * Sends 1 or 0. On success, updateState sets the switch from run_always in the reply. On
     * failure, the switch is set to the opposite of the requested value.
     */
    private void setMonitoringState(final boolean runAlways) {

        camera.getCommandHelper().setSceneModeMonitoringState(runAlways ? 1 : 0, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(SMsgAVIoctrlDeviceInfoResp resp) {
                updateState(resp);
            }

            @Override
            public void onError(int error) {
                alwaysRecordingSwitch.setChecked(!runAlways);
                getHelper().showToast(R.string.set_failed);
            }
        });
    }

    /**
     * Callers show loading beforehand, and both callbacks dismiss it. The list selection moves
     * only after the camera confirms the new mode.
     */
    private void setSceneMode(final int sceneMode) {
        camera.connect();
        camera.getCommandHelper().setSceneMode(sceneMode, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(SMsgAVIoctrlDeviceInfoResp resp) {
                dismissLoading();
                getHelper().showToast(R.string.system_settingSuccess);
                updateSceneSelection(sceneMode);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                getHelper().showToast(R.string.system_settingFailed);
            }
        });
    }

    /**
     * Clears both flags first so that flags left over from an earlier run cannot let tryApplyState
     * act early. The decision is made once both halves finish, and the cloud half finishes within
     * this call.
     */
    private void startSceneSwitch(final boolean isOpenScene, final boolean pendingValue) {
        loadCompleted[0] = false;
        loadCompleted[1] = false;
        showLoading();
        requestRealtimeState(isOpenScene, pendingValue);
        requestCloudState(isOpenScene, pendingValue);
    }

    /**
     * Passes the charger and all-day flags from the latest startSceneSwitch run, together with the
     * device uid.
     */
    private void openMonitoringCondition() {
        Intent intent = new Intent(getActivity(), MonitoringConditionActivity.class);
        intent.putExtra("DEVICE_POWER", chargerPlugged);
        intent.putExtra("DEVICE_CLOUD", supportsAllDay);
        intent.putExtra("DEVICE_UID", deviceInfo.uid);
        startActivity(intent);
    }

    /**
     * Marks the entry whose mode value equals index as selected and clears all the others; if
     * nothing matches, no entry is selected. On a D201 device, index 1 becomes 0 first, so
     * work_mode 1 selects the entry with value 0.
     */
    private void updateSceneSelection(int index) {
        if (deviceInfo != null) {
            if (deviceInfo.isD201() && index == 1) {
                index = 0;
            }
        }
        for (SceneModeItem mode : sceneModes) {
            mode.selected = mode.mode == index;
        }
        sceneModeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves deviceCallback null, which makes loadDeviceInfo fetch the device
        // info itself.
        if (activity instanceof CameraSettingListener) {
            deviceCallback = (CameraSettingListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribeMonitoringEvent();
    }

    /**
     * Needs deviceInfo to be set, as onViewCreated does. Cached info goes straight to updateState.
     * With no cache and a host callback, only reloadSettings is called here. With no host, the
     * camera reconnects with a nonce refresh and is asked for its device info directly.
     */
    public void loadDeviceInfo() {
        camera = CameraFactory.createCamera(deviceInfo.getUid());
        deviceInfoResp = camera.getCameraInfo().deviceInfo;
        if (deviceInfoResp != null) {
            updateState(deviceInfoResp);
        } else {
            if (deviceCallback != null) {
                deviceCallback.reloadSettings();
            } else {
                showLoading();
                camera.connectWithUpdateNonce();
                camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(SMsgAVIoctrlDeviceInfoResp resp) {
                        dismissLoading();
                        AntsLog.d(TAG, " getDeviceInfo: " + resp);
                        deviceInfoResp = resp;
                        updateState(deviceInfoResp);
                    }

                    @Override
                    public void onError(int error) {
                        dismissLoading();
                    }
                });
            }
        }
    }

    /**
     * Needs the views from onViewCreated because it sets the switch. It applies the label,
     * schedule JSON, selection and switch from one response, and a null response changes nothing.
     */
    public void updateState(SMsgAVIoctrlDeviceInfoResp deviceInfoResp) {
        AntsLog.d(TAG, " updateState: " + deviceInfoResp);
        if (deviceInfoResp != null) {

            resetFirstSceneLabel(deviceInfoResp.work_mode_plan_time);
            saveTimePlans(deviceInfoResp.work_mode_plan_time);
            updateSceneSelection(deviceInfoResp.work_mode);
            // A run_always value of 1 checks the switch; any other value unchecks it.
            alwaysRecordingSwitch.setChecked(deviceInfoResp.run_always == 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (monitoringSubscription != null) {
            monitoringSubscription.dispose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the schedule editor opened with request code 2023 is handled, and
        // its Timeperiods extra is sent to the camera.
        if (requestCode == 2023 && resultCode == Activity.RESULT_OK) {
            String timePeriodsJson = data.getStringExtra("Timeperiods");
            AntsLog.d(TAG, " onActivityResult repeatDays: " + timePeriodsJson);
            applyCustomTimePeriods(timePeriodsJson);
        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        SceneModeItem mode = sceneModes.get(position);
        if (mode.mode == 2 && TextUtils.isEmpty(timePeriods)) {
            getHelper().showDialogResWithOptions(R.string.camera_w10_setPeriods, R.string.system_cancel, R.string.face_schedule_time, true, new DialogButtonListener() {
                @Override
                public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                    Intent intent = new Intent(getActivity(), CameraAlarmCustomizeActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("Timeperiods", timePeriods);
                    intent.putExtra("INTENT_FROM", 1);
                    startActivityForResult(intent, 2023);
                }

                @Override
                public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {

                }
            });
            return;
        } else {
            if (!mode.selected) {
                showLoading();
                setSceneMode(mode.mode);
            }
        }

        // Statistics are keyed on list position, not mode value, and are logged even when the
        // tapped entry was already selected.
        switch (position) {
            case 0:
                StatisticHelper.onEvent(getActivity().getApplicationContext(), YiEvent.Kami_camera_W10modeSchedule);
                break;
            case 1:
                StatisticHelper.onEvent(getActivity().getApplicationContext(), YiEvent.Kami_camera_W10modePIROn);
                break;
            case 2:
                StatisticHelper.onEvent(getActivity().getApplicationContext(), YiEvent.Kami_camera_W10modePIROff);
                break;
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch zSwitch, boolean isChecked) {
        // Switch stays off until the device confirms the new state
        alwaysRecordingSwitch.setChecked(false);
        // isChecked is the requested state. tryApplyState decides whether it is sent or whether
        // the conditions screen opens instead.
        startSceneSwitch(false, isChecked);
    }

    /**
     * Order matters here: the uid, deviceInfo lookup, list fill, adapter setup and view lookups
     * all come before loadDeviceInfo, which reads deviceInfo and may set the switch at once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sceneRecyclerView = (RecyclerView) findView(R.id.rvSceneMode);

        findView(R.id.tvAbout).setOnClickListener(clickListener);
        findView(R.id.tvBattery).setOnClickListener(clickListener);
        if (getArguments() != null) {
            uid = getArguments().getString(ARGUMENT_UID);
        }
        deviceInfo = DeviceManager.getInstance().getDeviceByUid(uid);
        // Names and values are paired by index. The loop runs over the names, so a shorter value
        // array throws and extra values are ignored.
        String[] modeNames = getResources().getStringArray(R.array.array_scene_mode);
        int[] modeValues = getResources().getIntArray(R.array.array_scene_mode_int);
        if (deviceInfo != null) {
            if (deviceInfo.isD201()) {
                modeNames = getResources().getStringArray(R.array.array_scene_mode_d201);
                modeValues = getResources().getIntArray(R.array.array_scene_mode_int_d201);
            }
        }
        // Cleared first so that a recreated view does not append a second copy of the entries.
        sceneModes.clear();
        for (int i = 0; i < modeNames.length; i++) {
            sceneModes.add(new SceneModeItem(modeNames[i], modeValues[i]));
        }
        sceneModeAdapter.setOnItemClickListener(this);
        sceneRecyclerView.setAdapter(sceneModeAdapter);
        sceneRecyclerView.setHasFixedSize(true);
        sceneRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        sceneRecyclerView.addItemDecoration(new DividerDecoration(getContext(), getResources().getColor(R.color.line_color)));
        sceneModeAdapter.notifyDataSetChanged();
        alwaysRecordingSwitch = (zjSwitch) findView(R.id.swhAlwaysRecording);
        alwaysRecordingSwitch.setOnSwitchChangedListener(this);
        monitoringWarnIcon = (ImageView) findView(R.id.ivMonitoringWarn);
        monitoringWarnIcon.setOnClickListener(clickListener);

        loadDeviceInfo();
    }

}
