/*
 * Shows the camera's scene modes as a selectable list with an always-recording switch, and sends
 * mode, schedule and monitoring changes through the camera's command helper. onViewCreated builds
 * the list from two paired resource arrays, then loadDeviceInfo takes cached device info or
 * queries the camera, and applyDeviceState copies it into the list, the schedule JSON and the
 * switch. Toggling the switch or tapping the warning or battery views runs refreshState, which
 * waits for both charger state and cloud all-day support before sending the monitoring state or
 * opening the monitoring-conditions screen. Custom schedules go out and come back under request
 * code 2023.
 */
package com.syvolin.devicefunction.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.dorvania.yicamera.view.DividerItemDecoration;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.devicefunction.R;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

/**
 * 场景模式的Fragment
 */
public class SceneFragment extends BaseFragment implements BaseRecyclerAdapter.ConnectionListener, zjSwitch.OnSwitchChangedListener {
    private DeviceStatus device;
    private final List<SceneModeItem> modeItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private zjSwitch alwaysRecordingSwitch;
    private ImageView monitoringWarnView;
    Disposable disposable;
    private String uid;

    /**
     * Latest device info, replaced by each accepted device reply and used as the fallback source
     * of charger state when the realtime query gives nothing.
     */
    private AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo;
    /**
     * Written by fetchAllDaySupport and read both by the decision in tryFinishLoading and by
     * openMonitorCondition.
     */
    private boolean supportsAllDay = false;
    /**
     * Written by fetchChargerState, its timeout, or the cached device info, then read in the same
     * places as supportsAllDay.
     */
    private boolean charging = false;

    private AntsCamera camera;
    /**
     * Custom schedule as a JSON array string; it is "" when the device reports no plans and null
     * before any device info arrives, and onItemClick treats both as no schedule.
     */
    private String timePeriods;

    /**
     * Pending five-second fallback for the charger query, kept so a reply or error can cancel it.
     */
    private Runnable timeoutTask = null;
    /**
     * Completion latch for refreshState: index 0 is set once the charger state is known, index 1
     * once all-day support is known, and tryFinishLoading acts only when both are true.
     */
    private final boolean[] loadFlags = new boolean[]{false, false};

    private BaseRecyclerAdapter modeAdapter = new BaseRecyclerAdapter(R.layout.devfun_item_scene_mode) {


        @Override
        public int getItemCount() {
            return modeItems.size();
        }

        @Override
        public void onBindViewData(ViewHolder holder, int position) {
            SceneModeItem item = modeItems.get(position);
            holder.getTextView(R.id.tvSelect).setSelected(item.selected);
            holder.getTextView(R.id.tvSelect).setText(item.label);
            // Only the custom-time mode, code 2, shows the schedule row that opens the schedule
            // editor; other rows clear its listener so a recycled view doesn't keep the click.
            if (item.mode == 2) {
                holder.getView(R.id.llMyTime).setVisibility(View.VISIBLE);
                holder.getView(R.id.llMyTime).setOnClickListener(clickListener);
                holder.getTextView(R.id.tvMySchedule).setText(R.string.system_close);
            } else {
                holder.getView(R.id.llMyTime).setVisibility(View.GONE);
                holder.getView(R.id.llMyTime).setOnClickListener(null);
            }
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.tvAbout) {
                ARouter.getInstance()
                        .build("/system/kamih5activity")
                        .withString("did", "UID")
                        .withString("DEVICE_MODEL", "MODEL")
                        .withString("DEVICE_NAME", "")
                        .withString("page", "Scene")
                        .navigation();
            } else if (viewId == R.id.llMyTime) {
                // Request code 2023 is matched in onActivityResult, which sends the edited
                // schedule to the device.
                ARouter.getInstance()
                        .build("/system/alarm_customize")
                        .withString("uid", uid)
                        .withString("Timeperiods", timePeriods)
                        .withInt("INTENT_FROM", 1)
                        .navigation(getActivity(), 2023);
            } else if (viewId == R.id.ivMonitoringWarn ||
                    viewId == R.id.tvBattery) {
                // Passing true makes the refresh end by opening the monitoring-conditions screen
                // instead of changing the monitoring state.
                refreshState(true, false);
            }
        }
    };


    /**
     * Needs uid already read from the arguments and the switch and list already set up, since
     * applyDeviceState writes to both. Cached info is applied at once; otherwise the camera is
     * connected and queried, and the loading indicator stays up until the reply or the error.
     */
    public void loadDeviceInfo() {
        device = BaseApplication.Companion.getInstance().appComponent.getDeviceManager().findDevice(uid);
        P2PDevice p2PDevice = BaseApplication.Companion.getInstance().appComponent.getDeviceManager().toP2PDevice(device);
        camera = BaseApplication.Companion.getInstance().appComponent.getDeviceManager().toAntsCamera(p2PDevice);
        deviceInfo = camera.getCameraInfo().deviceInfo;
        if (deviceInfo != null) {
            applyDeviceState(deviceInfo);
        } else {
            showLoading();
            camera.connectWithUpdateNonce();
            camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp param) {
                    dismissLoading();
                    AntsLog.d(" SceneFragment", " getDeviceInfo: " + param);
                    deviceInfo = param;
                    applyDeviceState(deviceInfo);
                }

                @Override
                public void onError(int error) {
                    dismissLoading();
                }
            });
        }
    }

    public void applyDeviceState(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceInfo) {
        AntsLog.d(" SceneFragment", " updateState: " + deviceInfo);
        // The list items must already exist here, because refreshCustomTimeLabel writes to the
        // first one.
        if (deviceInfo != null) {
            refreshCustomTimeLabel(deviceInfo.work_mode_plan_time);
            saveTimePlans(deviceInfo.work_mode_plan_time);
            updateSelectedMode(deviceInfo.work_mode);
            // The switch shows the device's run_always flag, so after each reply it reflects what
            // the device confirmed rather than the user's tap.
            alwaysRecordingSwitch.setChecked(deviceInfo.run_always == 1);
        }
    }

    /**
     * Reads cached cloud info synchronously, so flag 1 is set at once and completion then depends
     * only on the charger query.
     */
    private void fetchAllDaySupport(boolean openCondition, boolean monitoringEnabled) {
        supportsAllDay = CloudRepository.getInstance().getDeviceCloudInfo(uid).isSupportAllDay();
        loadFlags[1] = true;
        tryFinishLoading(openCondition, monitoringEnabled);
    }

    private void fetchChargerState(boolean openCondition, boolean monitoringEnabled) {
        // Fallback after five seconds with no answer: charger state comes from the cached device
        // info, or keeps its old value if that is null, and the latch is completed anyway.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (deviceInfo != null) {
                    charging = deviceInfo.charger_plugin == 1;
                }
                loadFlags[0] = true;
                tryFinishLoading(openCondition, monitoringEnabled);
            }
        };
        getHandler().postDelayed(timeoutTask, 1000 * 5);

        camera.getCommandHelper().getRealtimeState(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsAVIoctrlGetRealtimeStateResp param) {
                // A null reply falls back to the cached device info, the same as the error path.
                if (param != null) {
                    charging = (param.charger_plugin == 1);
                } else if (deviceInfo != null) {
                    charging = deviceInfo.charger_plugin == 1;
                }
                loadFlags[0] = true;
                // Cancelling the timeout stops it from running the completion a second time.
                getHandler().removeCallbacks(timeoutTask);
                tryFinishLoading(openCondition, monitoringEnabled);

            }

            @Override
            public void onError(int error) {
                if (deviceInfo != null) {
                    charging = deviceInfo.charger_plugin == 1;
                }
                loadFlags[0] = true;
                tryFinishLoading(openCondition, monitoringEnabled);
                getHandler().removeCallbacks(timeoutTask);

            }
        });
    }

    /**
     * Acts only when both flags are set, then clears them, so a later call with only one flag set
     * does nothing. Example for a switch toggle: turning it on while not charging gives (false &&
     * x) || false = false, so the switch is cleared and the conditions screen opens; turning it
     * off always sends state 0 because !monitoringEnabled is true.
     */
    private void tryFinishLoading(boolean openCondition, boolean monitoringEnabled) {
        if (loadFlags[0] && loadFlags[1]) {
            loadFlags[0] = false;
            loadFlags[1] = false;
            dismissLoading();
            if (openCondition) {
                openMonitorCondition();
            } else {
                //全天键控制
                if (charging && supportsAllDay || !monitoringEnabled) {
                    setMonitoringState(monitoringEnabled);
                } else {
                    alwaysRecordingSwitch.setChecked(false);
                    openMonitorCondition();
                }
            }
        }
    }

    /**
     * Turns the device's plans into the JSON string handed to the schedule editor; a null or empty
     * list yields "", and a JSON failure leaves the previous value in place.
     */
    private void saveTimePlans(List<AVIOCTRLDEFs.SceneTimePlan> list) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (list != null) {
                for (AVIOCTRLDEFs.SceneTimePlan item : list) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("starttime", item.starttime);
                    jsonObject.put("endtime", item.endtime);
                    jsonObject.put("enable", item.enable);
                    jsonObject.put("repeatday", item.repeatday);
                    jsonArray.put(jsonObject);
                }
            } else {
                AntsLog.d(" SceneFragment", " generateRepeatDays: timePlans == null");
            }
            if (jsonArray.length() > 0) {
                timePeriods = jsonArray.toString();
            } else {
                timePeriods = "";
            }
            AntsLog.d(" SceneFragment", " generateRepeatDays: " + timePeriods);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void applyTimePlans(String timePlans) {
        try {
            List<AVIOCTRLDEFs.SceneTimePlan> list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(timePlans);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                AVIOCTRLDEFs.SceneTimePlan plan = new AVIOCTRLDEFs.SceneTimePlan();
                // The byte casts wrap values above 127, for example 200 becomes -56.
                plan.starttime = ((byte) jsonObject.optInt("starttime"));
                plan.endtime = ((byte) jsonObject.optInt("endtime"));
                plan.enable = jsonObject.optBoolean("enable");
                plan.repeatday = jsonObject.optString("repeatday");
                list.add(plan);
            }

            // deviceInfo and timePeriods change only when the device accepts the plans; on error
            // both keep their old values.
            showLoading();
            // 设置自定义场景
            camera.getCommandHelper().setSceneModeCustomTimeperiod(list, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp param) {
                    dismissLoading();
                    refreshCustomTimeLabel(param.work_mode_plan_time);
                    deviceInfo = param;
                    timePeriods = timePlans;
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
     * Ignores the list and sets the summary of the first list item to the close string, so it
     * needs at least one item.
     */
    private void refreshCustomTimeLabel(List<AVIOCTRLDEFs.SceneTimePlan> list) {
        modeItems.get(0).summary = getString(R.string.system_close);
    }

    /**
     * Sends 1 or 0; on success the reply goes through applyDeviceState, which also sets the switch
     * to the run_always value the device reports.
     */
    private void setMonitoringState(boolean enable) {
        camera.getCommandHelper().setSceneModeMonitoringState(enable ? 1 : 0, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp param) {
                applyDeviceState(param);
            }

            @Override
            public void onError(int error) {
                getHelper().showMessage(R.string.system_settingFailed);
            }
        });
    }

    /**
     * On success the selection moves to the requested mode; the content of the reply isn't read.
     */
    private void setSceneMode(int sceneMode) {
        showLoading();
        camera.getCommandHelper().setSceneMode(sceneMode, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp param) {
                dismissLoading();
                getHelper().showMessage(R.string.system_settingSuccess);
                updateSelectedMode(sceneMode);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                getHelper().showMessage(R.string.system_settingFailed);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.devfun_fragment_scene, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the schedule editor's request code with an OK result is handled; the returned
        // string is the new schedule JSON.
        if (requestCode == 2023 &&
                resultCode == Activity.RESULT_OK) {
            String timePlans = data.getStringExtra("Timeperiods");
            AntsLog.d(" SceneFragment", " onActivityResult repeatDays: " + timePlans);
            applyTimePlans(timePlans);
        }
    }

    /**
     * Selects every item whose code equals mode and clears the rest; a code with no match leaves
     * nothing selected.
     */
    private void updateSelectedMode(int mode) {
        for (SceneModeItem item : modeItems) {
            item.selected = item.mode == mode;
        }
        modeAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = findView(R.id.rvSceneMode);
        findView(R.id.tvAbout).setOnClickListener(clickListener);
        findView(R.id.tvBattery).setOnClickListener(clickListener);
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
        }

        // The two arrays are paired by index, so the code array must be at least as long as the
        // name array.
        String[] nameArray = getResources().getStringArray(R.array.devfun_array_scene_mode);
        int[] codeArray = getResources().getIntArray(R.array.devfun_array_scene_mode_int);
        for (int i = 0; i < nameArray.length; i++) {
            modeItems.add(new SceneModeItem(nameArray[i], codeArray[i]));
        }

        modeAdapter.setItemClickListener(this);
        recyclerView.setAdapter(modeAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getColor(R.color.line_color)));
        modeAdapter.notifyDataSetChanged();

        alwaysRecordingSwitch = findView(R.id.swhAlwaysRecording);
        alwaysRecordingSwitch.setOnSwitchChangedListener(this);
        monitoringWarnView = findView(R.id.ivMonitoringWarn);
        monitoringWarnView.setOnClickListener(clickListener);
        // Called last because applyDeviceState needs both the list items and the switch.
        loadDeviceInfo();
    }

    @Override
    public void onItemClick(View v, int position) {
        SceneModeItem item = modeItems.get(position);
        // Custom-time mode without a schedule isn't sent; the dialog's right button opens the
        // schedule editor and the left button just closes it.
        if (item.mode == 2 && TextUtils.isEmpty(timePeriods)) {
            getHelper().showConfirmDialog(R.string.camera_w10_setPeriod,
                    R.string.system_cancel,
                    R.string.system_goSet, true, new DialogButtonListener() {
                        @Override
                        public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                            ARouter.getInstance()
                                    .build("/system/alarm_customize")
                                    .withString("uid", uid)
                                    .withString("Timeperiods", timePeriods)
                                    .withInt("INTENT_FROM", 1)
                                    .navigation(getActivity(), 2023);
                        }

                        @Override
                        public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {

                        }
                    });
            return;
        }
        // A mode that is already selected isn't resent, and the selection itself changes only
        // after the device confirms.
        if (!item.selected) {
            setSceneMode(item.mode);
        }
    }

    @Override
    public void onSwitchChanged(zjSwitch myswitch, boolean isChecked) {
        // Cleared right away; it turns on again only when setMonitoringState's reply reports
        // run_always as 1.
        alwaysRecordingSwitch.setChecked(false);
        refreshState(false, isChecked);
    }

    /**
     * Resetting both flags first drops any half-finished earlier refresh. The charger query starts
     * before the synchronous all-day read, which therefore usually finds flag 0 still unset.
     */
    private void refreshState(boolean openCondition, boolean monitoringEnabled) {
        loadFlags[0] = false;
        loadFlags[1] = false;
        showLoading();
        fetchChargerState(openCondition, monitoringEnabled);
        fetchAllDaySupport(openCondition, monitoringEnabled);
    }

    /**
     * Passes the current charger and all-day values, so it relies on a refresh having filled them.
     */
    private void openMonitorCondition() {
        ARouter.getInstance().build("/system/monitor_condition")
                .withBoolean("DEVICE_POWER", charging)
                .withBoolean("DEVICE_CLOUD", supportsAllDay)
                .withString("DEVICE_UID", uid)
                .navigation();
    }


}
