/*
 * Shows the outcome of pairing a camera. When started with a bind key, it polls the server for up
 * to 120 s until the key resolves to a device uid or to a failure. It then switches the layout to
 * a failure screen with reset and diagnosis routes, or to a success screen where the user picks or
 * types a camera name. onCreate reads the intent extras and posts the first poll; each poll
 * reschedules itself through checkBindKeyTask and ends in showBindSuccess, or in
 * onCheckBindKeyFailed followed by showBindFailed. The resultReported flag limits the bind
 * statistics to one report per bind, and onDestroy cancels pending tasks and records a closed
 * window if nothing was reported.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.camera.setting.BabyCamBindedSuccessActivity;
import com.dorvania.yicamera.activity.camera.share.DeviceShareWaySelectActivity;
import com.dorvania.yicamera.adapter.BaseDeviceAdapter;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.base.AntsCameraConnectListener;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.ServerDeviceInfoPowerSchedule;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bean.BindKeyResult;
import com.dorvania.yicamera.callback.SafeResponseCallback;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.pairing.CameraModelConfig;
import com.dorvania.yicamera.config.PrefKeyHelper;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.network.WarnModeRequester;
import com.dorvania.yicamera.room.AppDataBase;
import com.dorvania.yicamera.util.WifiAdmin;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.ConnectionExitEvent;
import com.syvolin.base.event.SwitchToMainEvent;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.prefs.permission.PermissionCallback;
import com.syvolin.base.prefs.permission.PermissionHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Besides pairing results, a switchWifi extra puts the same screen into a Wi-Fi change mode with
 * its own texts, FAQ link and back handling.
 */
public class ConnectionForBarcodeActivity extends CameraConnectionRootActivity implements View.OnClickListener {
    private static final String TAG = "ConnectionForBarcodeActivity";

    /**
     * Polling window measured from bindStartTime: once a poll's result arrives more than 120000 ms
     * after onCreate, a pending or failed check stops retrying and goes to onCheckBindKeyFailed.
     */
    private static final long CHECK_BIND_KEY_TIMEOUT = 120000;//120s
    /**
     * Default delay between polls, used when the request fails, when the status is not 20000, or
     * when the server's retryDelay is outside 1 to 20 seconds.
     */
    private static final int CHECK_BIND_KEY_INTERVAL = 3000;//3s

    private TextView bindHintText,
            bindHintSubText,
            wifiPasswordErrorText,
            deviceTypeErrorText,
            checkAppMatchText,
            bindSuccessPrompt,
            cameraNameText;
    private EditText cameraNameEdit;
    private Button nextButton, shareButton, diagnosisButton;
    private ImageView bindImage;
    private LinearLayout backgroundLayout, cameraNameModifyLayout;
    /**
     * Set once in onCreate; the polling timeout and the duration recorded when the window closes
     * are both measured from here.
     */
    private long bindStartTime;
    private long bindDuration;
    /**
     * Null means the device is already bound and its uid comes from the intent; checkBindKey, the
     * success statistics and the close-window statistics all do nothing in that case.
     */
    private String bindKey;
    /**
     * Set by showBindSuccess; read later by the share intent, the delayed success task and
     * toActivityWithUid.
     */
    private String deviceUid;
    /**
     * Refreshed on every onResume, so reportBindResult measures the reported duration from the
     * last resume rather than from bindStartTime.
     */
    private long resumeTime;
    private boolean switchWifi;
    /**
     * Set by the wrong-Wi-Fi link, showBindFailed and showSuccessPage; onDestroy checks it to
     * decide whether to record a closed window.
     */
    private boolean resultReported;//上报结果,每次绑定只上报一次
    private String wifiName;
    private String wifiPassword;
    /**
     * Stays null until the device list fetched in showSuccessPage returns; while it is null,
     * saveCameraName only shows a failure toast.
     */
    private DeviceInfo deviceInfo;
    /**
     * Recomputed on every poll; true only for the two listed models in the China region, and
     * passed to WarnModeRequester.getInstance to choose the requester.
     */
    boolean useLocalBindCheck = false;
    private RecyclerView cameraNameList;
    private BaseDeviceAdapter cameraNameAdapter;
    /**
     * Null until initCameraNameList runs on the success page; the name field's TextWatcher and the
     * grid adapter both read it.
     */
    String[] presetNames;

    /**
     * Created with the activity on the main thread, so the polling task and the delayed success
     * page both run there and can touch views.
     */
    private Handler handler = new Handler();
    /**
     * Set in onDestroy; callbacks of a poll still in flight check it so that a late response
     * neither updates views nor schedules another poll.
     */
    private boolean destroyed;
    /**
     * Created in showSuccessPage only when the fetched device is online.
     */
    private AntsCamera camera;
    private String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    /**
     * Reacts only when the reported progress is exactly 25, enabling smart IA mode once the
     * connection is under way.
     */
    private AntsCameraConnectListener cameraConnectListener = new AntsCameraConnectListener() {
        @Override
        public void receiveConnectingProgress(int percent) {
            super.receiveConnectingProgress(percent);
            if (percent == 25) {
                enableSmartIaMode(deviceInfo);
            }
        }
    };
    /**
     * A single shared instance, so that handler.removeCallbacks can cancel whichever poll is
     * pending.
     */
    private Runnable checkBindKeyTask = new Runnable() {
        @Override
        public void run() {
            checkBindKey();
        }
    };
    private Disposable rxBusDisposable;
    /**
     * Reads deviceUid when it runs, not when it is posted; showBindSuccess sets the uid before
     * posting it.
     */
    private Runnable showSuccessPageTask = new Runnable() {
        @Override
        public void run() {
            showSuccessPage(deviceUid);
        }
    };

    /**
     * Lets another pairing screen close this one by posting ConnectionExitEvent; the subscription
     * is made in registerRxBus.
     */
    private void onConnectionExitEvent(ConnectionExitEvent event) throws Exception {
        AntsLog.d(TAG, "rxbus call ConnectionExitEvent");
        finish();
    }

    private boolean isDeviceOnline(DeviceInfo deviceInfo) {
        return deviceInfo != null && deviceInfo.isOnline();
    }

    /**
     * Index into presetNames of the highlighted name chip, or -1 when none is highlighted; shared
     * by the grid's click listener and the name field's TextWatcher.
     */
    private int selectedNameIndex = -1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDeviceShare:
                Intent intent = new Intent(ConnectionForBarcodeActivity.this, DeviceShareWaySelectActivity.class);
                intent.putExtra("uid", deviceUid);
                intent.putExtra("DEVICE_SHARE_FROM_BIND", true);
                startActivity(intent);
                StatisticHelper.trackClickEvent(ConnectionForBarcodeActivity.this, StatisticHelper.ClickEvent.BIND_SHARE_DEVICE);
                break;
            // The next button's action depends on its current label: the service label opens the
            // support page, the reset label set by showBindFailed opens ResetCameraActivity, and
            // the may-successful label saves the camera name.
            case com.yitechnology.kamihome.R.id.next:
                if (nextButton.getText().equals(getString(R.string.profile_connectService))) {
                    WebViewActivity.launch(this, "", "http://bbs.camera-vendor.example/forum.php?mod=forumdisplay&fid=39");
                    break;
                } else if (nextButton.getText().equals(getString(R.string.system_reset))) {
                    Intent resetIntent = new Intent(ConnectionForBarcodeActivity.this, ResetCameraActivity.class);
                    startActivity(resetIntent);
                    StatisticHelper.recordPageView(ConnectionForBarcodeActivity.this, YiEvent.PageGetBindResult_Reset);
                }
                // Tested separately from the reset branch; saveCameraName goes on to
                // navigateAfterBind directly or after the nickname update succeeds.
                if (getString(R.string.pairing_may_successful_button).equals(nextButton.getText().toString())) {
                    saveCameraName();
                }
                break;
            case R.id.problemDiagnosis:
                toActivity(BindDiagnosisActivity.class);
                StatisticHelper.recordPageView(ConnectionForBarcodeActivity.this, YiEvent.PageGetBindResult_ProblemDiagnosis);
                break;
            case R.id.switchWifiSuccess:
                //切换wifi成功后跳转至主界面
                EventBus.getInstance().post(new SwitchToMainEvent());
                Intent homeIntent = new Intent(ConnectionForBarcodeActivity.this, MainActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(homeIntent);
                finish();
                break;
            case R.id.tvListenWifiPasswdError://切换wifi，wifi密码错误
                // In Wi-Fi change mode a region-specific FAQ page opens. In pairing mode the
                // solution page opens, and resultReported is set, so the failure and success
                // statistics and the close-window record of this bind are skipped.
                if (switchWifi) {//wifi密码错误原因
                    if (RegionConfig.isChina()) {
                        WebViewActivity.launch(this, "", "http://www.camera-vendor.example/home_faq/result/wifichange?lang=cn");
                    } else {
                        WebViewActivity.launch(this, "", "http://faq.us.camera-vendor.example/result/wifichange?lang=en");
                    }
                } else {//配对时，wifi密码错误方案
                    intent = new Intent(this, ProposalSolutionActivity.class);
                    intent.putExtra("diagnosisType", String.valueOf(1));
                    startActivity(intent);
                    StatisticHelper.recordCheckBindKeyEvent(this, StatisticHelper.CheckBindKeyEventV2.WIFI_WRONG);
                    resultReported = true;
                }
                break;
            case R.id.tvListenDeviceTypeError:
                //跳转到复位界面
                intent = new Intent(this, ResetCameraActivity.class);
                intent.putExtra("INTENT_FROM", 1);
                startActivity(intent);
                break;
            case R.id.tvCheckCameraAppMatch://检查APP与摄像机版本是否匹配
                // Request code 107 asks for the camera permission; on grant,
                // cameraPermissionCallback opens the QR scanner and finishes this screen, while a
                // denial does nothing.
                PermissionHelper.getInstance(this).requestPermissions(this, 107, cameraPermissionCallback, cameraPermissions);
                break;
        }
    }

    private PermissionCallback cameraPermissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            //同意校验二维码
            toActivity(AppVersionQRCodeScanActivity.class);
            finish();
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and the name watcher are set up before the intent extras are read, because with no
        // bind key showBindSuccess can run during this method and needs them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_for_barcode);
        setTitle(R.string.pairting_step_bindingResults);
        setBaseLineTitleBarColor(getResources().getColor(R.color.color_F8F7F6));
        setBackgroundColor(getResources().getColor(R.color.color_F8F7F6));
        backgroundLayout = (LinearLayout) findView(R.id.llBackground);
        bindImage = (ImageView) findView(R.id.ivBind);
        bindHintText = (TextView) findView(R.id.tvBindHint);
        bindHintSubText = (TextView) findView(R.id.tvBindHintSub);
        bindSuccessPrompt = (TextView) findView(R.id.tvBindSuccessPrompt);
        nextButton = (Button) findView(com.yitechnology.kamihome.R.id.next);
        nextButton.setOnClickListener(this);
        shareButton = (Button) findView(R.id.btnDeviceShare);
        shareButton.setOnClickListener(this);

        cameraNameModifyLayout = (LinearLayout) findView(R.id.rlCameraNameModify);
        cameraNameText = (TextView) findView(R.id.tvCameraName);

        diagnosisButton = (Button) findView(R.id.problemDiagnosis);
        diagnosisButton.setOnClickListener(this);
        checkAppMatchText = (TextView) findView(R.id.tvCheckCameraAppMatch);
        checkAppMatchText.setOnClickListener(this);
        checkAppMatchText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        wifiPasswordErrorText = (TextView) findView(R.id.tvListenWifiPasswdError);
        wifiPasswordErrorText.setOnClickListener(this);
        wifiPasswordErrorText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        deviceTypeErrorText = (TextView) findView(R.id.tvListenDeviceTypeError);
        deviceTypeErrorText.setOnClickListener(this);
        deviceTypeErrorText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        cameraNameList = (RecyclerView) findView(R.id.rvCameraNames);
        cameraNameEdit = (EditText) findView(R.id.etCameraName);
        // Keeps the highlighted chip in step with the typed name: an exact match with a preset
        // highlights that chip, and editing away from the highlighted preset clears the highlight.
        cameraNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String changeName = s.toString();
                int result = -1;
                // The early return means one edit can only clear a highlight. For example, if chip
                // 2 is selected and the text becomes anything other than presetNames[2], chip 2
                // returns to normal and no new match is searched until the next edit.
                if (selectedNameIndex != -1 && !presetNames[selectedNameIndex].equals(changeName)) {
                    setNameItemState(selectedNameIndex, R.drawable.bg_rv_item_normal);
                    selectedNameIndex = -1;
                    return;
                }
                for (int i = 0; i < presetNames.length; i++) {
                    if (presetNames[i].equals(changeName)) {
                        result = i;
                        break;
                    }
                }
                // Skips work when the match is already highlighted, as happens when the click
                // listener itself calls setText with the chosen preset.
                if (result != -1 && selectedNameIndex != result) {
                    selectedNameIndex = result;
                    setNameItemState(selectedNameIndex, R.drawable.bg_rv_item_selected);
                }
            }
        });

        // The polling window and the close-window duration count from this moment.
        bindStartTime = System.currentTimeMillis();
        bindKey = getIntent().getStringExtra("bindkey");
        switchWifi = getIntent().getBooleanExtra("switchWifi", false);
        wifiName = getIntent().getStringExtra("wifiName");
        wifiPassword = getIntent().getStringExtra("wifiPassword");
        // Wi-Fi change mode: no bind key is polled here, and a success button leads back to the
        // main screen.
        if (switchWifi) {
            //切换wifi
            findView(R.id.switchWifiSuccess).setVisibility(View.VISIBLE);
            findView(R.id.switchWifiSuccess).setOnClickListener(this);

            wifiPasswordErrorText.setText(R.string.pairing_failed_changeWifi);
            wifiPasswordErrorText.setTextColor(getResources().getColor(R.color.wifi_password_error_color));
            bindImage.setImageResource(R.drawable.img_bind_g2);
            // The drawable is cast to AnimationDrawable, so the resource set just above must be an
            // animation list; starting it from a post defers it until after onCreate returns.
            bindImage.post(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable viewAnimation = (AnimationDrawable) bindImage.getDrawable();
                    if (!viewAnimation.isRunning()) {
                        viewAnimation.start();
                    }
                }
            });
        } else {
            //添加设备
            String uid = null;
            // Without a bind key the device is already bound, so the success page is shown at once
            // for the uid in the intent and no polling starts.
            if (bindKey == null) {
                uid = getIntent().getStringExtra("uid");
                showBindSuccess(uid);
            } else {
                // The binding animation resource is looked up per model through getConfigInt.
                bindImage.setImageResource(DeviceInfo.getConfigInt(CameraModelConfig.model, "binding"));
                bindImage.post(new Runnable() {
                    @Override
                    public void run() {
                        AnimationDrawable viewAnimation = (AnimationDrawable) bindImage.getDrawable();
                        if (!viewAnimation.isRunning()) {
                            viewAnimation.start();
                        }
                    }
                });
                // The first poll runs on the next pass of the main loop; later polls are posted by
                // checkBindKey's own callbacks.
                handler.post(checkBindKeyTask);
            }
            // Outside the China region, or for the v1 model, the two failure links show
            // alternative wording.
            if (!RegionConfig.isChina() || "yunyi.camera.v1".equals(CameraModelConfig.model)) {
                wifiPasswordErrorText.setText(R.string.pairing_failed_wifi2);
                deviceTypeErrorText.setText(R.string.pairing_failed_barcode2);
            }
        }

        registerRxBus();
    }

    /**
     * Does nothing unless the fetched device is known and online and a camera object exists; it
     * then sends mode 1 with no result callback.
     */
    private void enableSmartIaMode(DeviceInfo deviceInfo) {
        if (deviceInfo == null || !deviceInfo.isOnline() || camera == null) {
            return;
        }
        camera.getCommandHelper().setSmartIaMode(1, null);
    }

    private void initCameraNameList() {
        // Loaded only here, when the success page is built, so the name grid and the TextWatcher
        // have no preset data before binding succeeds.
        presetNames = this.getResources().getStringArray(R.array.array_camera_name_preset);
        cameraNameList.setHasFixedSize(true);
        // Three chips per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        cameraNameList.setLayoutManager(gridLayoutManager);
        cameraNameAdapter = new BaseDeviceAdapter(R.layout.item_camera_change_name) {
            @Override
            public void onBindItem(ItemViewHolder holder, int position) {
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
                TextView tvItemName = holder.getView(R.id.tvCameraName);
                tvItemName.setTextColor(getResources().getColor(R.color.color_969696));
                tvItemName.setText(presetNames[position]);
            }

            @Override
            public int getItemCount() {
                return presetNames.length;
            }

            // Giving every position its own view type keeps RecyclerView from reusing one
            // position's view for another, so colours set directly by setNameItemState stay with
            // their chip.
            @Override
            public int getItemViewType(int position) {
                return position;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }
        };
        // Tapping the highlighted chip again clears the field and the highlight; tapping another
        // chip moves the highlight and fills the field. The caret is then put at the end of the
        // text.
        cameraNameAdapter.setOnItemClickListener(new BaseDeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (selectedNameIndex != -1) {
                    setNameItemState(selectedNameIndex, R.drawable.bg_rv_item_normal);
                }
                if (selectedNameIndex == position) {
                    // setText fires the TextWatcher while selectedNameIndex still equals position;
                    // the watcher sees the mismatch, clears the chip and sets -1, and the next two
                    // lines repeat that.
                    cameraNameEdit.setText("");
                    selectedNameIndex = -1;
                    setNameItemState(position, R.drawable.bg_rv_item_normal);
                } else {
                    selectedNameIndex = position;
                    setNameItemState(position, R.drawable.bg_rv_item_selected);
                    // Set after selectedNameIndex is updated, so the TextWatcher finds the text
                    // equal to the selected preset and leaves the highlight alone.
                    cameraNameEdit.setText(presetNames[selectedNameIndex]);
                }
                cameraNameEdit.setSelection(cameraNameEdit.getText().length());
            }
        });
        cameraNameList.setAdapter(cameraNameAdapter);
    }

    private void setNameItemState(int idx, int backgroundId) {
        // Finds the item view currently laid out for that position through the layout manager and
        // styles its name text: green with the selected background, grey otherwise.
        TextView tvItemName = (TextView) cameraNameList.getLayoutManager().findViewByPosition(idx).findViewById(R.id.tvCameraName);
        tvItemName.setTextColor(backgroundId == R.drawable.bg_rv_item_selected ?
                getResources().getColor(R.color.color_23CA7A) : getResources().getColor(R.color.color_969696));
        tvItemName.setBackgroundResource(backgroundId);
    }

    private void registerRxBus() {
        // Events are observed on the main thread so that finish runs there; the subscription is
        // disposed in onDestroy through disposeRxBus.
        rxBusDisposable = EventBus.getInstance().observe(ConnectionExitEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(connectionExitEvent -> {
            onConnectionExitEvent(connectionExitEvent);
        });
    }

    /**
     * Stops polling and turns the screen into the failure page. The statistics inside the guard
     * are recorded once per bind, while reportBindResult runs on every call.
     */
    private void showBindFailed(int errorCode, StatisticHelper.CheckBindKeyEventV2 checkBindKeyEvent, String bindKey, String responseLog, int statusCode) {
        handler.removeCallbacks(checkBindKeyTask);
        // A model-specific failure picture is chosen; a model with no branch keeps the binding
        // animation set in onCreate.
        if ("yunyi.camera.v1".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_g1_camera_bind_fail);
        } else if ("yunyi.camera.htwo1".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_g2_camera_bind_fail);
        } else if ("h19".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_g3_camera_bind_fail);
        } else if ("yunyi.camera.mj1".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_g4_camera_bind_fail);
        } else if ("h20".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_g5_camera_bind_fail);
        } else if ("yunyi.camera.y20".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_g6_camera_bind_fail);
        } else if ("y10".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_g7_camera_bind_fail);
        } else if ("y19".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_g9_camera_bind_fail);
        } else if ("h30".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_g8_camera_bind_fail);
        } else if ("y30".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_g30_camera_bind_fail);
        } else if ("y31".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_g6_camera_bind_fail);
        } else if ("y25".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_g25_camera_bind_fail);
        } else if ("w12ga".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_w12ga_camera_bind_fail);
        } else if ("y32".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_g32_camera_bind_fail);
        } else if ("h60ga".equals(CameraModelConfig.model)) {
            bindImage.setImageResource(R.drawable.img_h60ga_camera_bind_fail);
        }
        bindHintText.setText(getString(R.string.pairing_failed_barcode1));
        bindHintSubText.setVisibility(View.GONE);
        // onClick compares the next button's label with this string to open the reset page.
        nextButton.setText(R.string.system_reset);
        checkAppMatchText.setVisibility(View.GONE);
        wifiPasswordErrorText.setVisibility(View.GONE);
        deviceTypeErrorText.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        // The failure details, including the account name, bind key, response log and status code,
        // and the Wi-Fi details are recorded only once, whatever path reaches this method.
        if (!resultReported) {
            StatisticHelper.recordBarcodeEvent(this, StatisticHelper.BarcodeBindEvent.FAIL_CHECK_BINDKEY);
            StatisticHelper.recordCheckBindKeyEvent(this, checkBindKeyEvent);
            //记录绑定失败信息
            StatisticHelper.recordBindFailure(ConnectionForBarcodeActivity.this, String.valueOf(errorCode), UserManager.getInstance().getUserInfo().getAccountName(), bindKey, responseLog, String.valueOf(statusCode));
            reportWifiInfo();
            resultReported = true;
        }
        reportBindResult(false, checkBindKeyEvent);
    }

    /**
     * Stores the uid and stops polling. For three models the success page appears after 5000 ms
     * through showSuccessPageTask, which onDestroy cancels if the screen closes first.
     */
    private void showBindSuccess(String uid) {
        deviceUid = uid;
        AntsLog.d(TAG, "showSuccess mUid=" + deviceUid);
        handler.removeCallbacks(checkBindKeyTask);
        if ("d201".equals(CameraModelConfig.model)
                || "w12ga".equals(CameraModelConfig.model)
                || "w102s".equals(CameraModelConfig.model)) {
            //这些型号延迟展示成功页
            handler.postDelayed(showSuccessPageTask,5000);
        } else {
            showSuccessPage(uid);
        }
    }

    /**
     * Builds the success page, saves the per-device preferences and name list, then refetches the
     * user's devices from the server. The fetched record fills deviceInfo, and it drives the name
     * hint, the doorbell setup and the camera connection.
     */
    private void showSuccessPage(String uid) {
        hideTitleBar(true);
        backgroundLayout.setBackgroundColor(getResources().getColor(R.color.white));
        bindHintText.setVisibility(View.GONE);
        bindHintSubText.setVisibility(View.GONE);
        wifiPasswordErrorText.setVisibility(View.GONE);
        deviceTypeErrorText.setVisibility(View.GONE);
        bindSuccessPrompt.setVisibility(View.VISIBLE);
        cameraNameModifyLayout.setVisibility(View.VISIBLE);
        // Runs before the device fetch, so these preferences exist even if that request fails.
        saveBindPreferences(uid);
        cameraNameText.setText(R.string.cameraSetting_name_hint_input);
        bindImage.setVisibility(View.GONE);
        findViewById(R.id.rlCameraSuccess).setVisibility(View.VISIBLE);
        initCameraNameList();

        playSound(R.raw.voice_bind_success);
        // Removes any copy cached before this bind ahead of the refetch; the callback then looks
        // the uid up again.
        DeviceInfo localDev = DeviceManager.getInstance().getDeviceByUid(uid);
        if (null != localDev) {
            DeviceManager.getInstance().removeDevice(localDev);
        }
        DeviceManager.getInstance().fetchMyDevices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new SafeResponseCallback<List<DeviceInfo>>() {
                    @Override
                    public void onSafeResponse(List<DeviceInfo> deviceInfoArrayList) {
                        // May remain null if the uid is missing from the fetched list;
                        // updateNameHint and the checks below handle that.
                        deviceInfo = DeviceManager.getInstance().getDeviceByUid(uid);
                        updateNameHint();
                        runOnUiThread(() -> {
                        });
                        // Doorbells also get their record written to the local Room database and
                        // their server power schedules reset.
                        if (null != deviceInfo && deviceInfo.isDoorbell()) {
                            AppDataBase.getOrCreate(getBaseContext()).updateDeviceInfo(deviceInfo);
                            updateServerSchedule(deviceInfo);
                        }
                        // Connecting lets cameraConnectListener enable smart IA mode once progress
                        // reaches 25.
                        if (deviceInfo != null && isDeviceOnline(deviceInfo)) {
                            camera = CameraFactory.createCamera(deviceInfo.getUid());
                            camera.setAntsCameraListener(cameraConnectListener);
                            camera.connect();
                        }
                    }

                    @Override
                    public void onSafeFailure(OkHttpException error) {
                        // deviceInfo stays null after a failure, so pressing next later only shows
                        // the name-change failure toast.
                        getHelper().showToast(R.string.network_failed_request);
                    }
                });
        //上报绑定结果统计
        if (!resultReported && bindKey != null) {
            StatisticHelper.recordBarcodeEvent(this, StatisticHelper.BarcodeBindEvent.SUCCESS);
            StatisticHelper.recordCheckBindKeyEvent(this, StatisticHelper.CheckBindKeyEventV2.SUCCESS);
            resultReported = true;
        }
        // reportBindResult is outside the guard, so it runs for every success, including binds
        // that arrived without a bind key.
        reportBindResult(true, null);
    }

    private void updateNameHint() {
        // Shown only after the device fetch returns, so the name cannot be saved before deviceInfo
        // is available.
        nextButton.setVisibility(View.VISIBLE);
        //分享的设备隐藏分享按钮
        if (null != deviceInfo && deviceInfo.isShare) {
            shareButton.setVisibility(View.INVISIBLE);
        }
        if (null != deviceInfo) {
            if (deviceInfo.isD201()) {
                cameraNameEdit.setHint(R.string.system_name_D201);
            } else {
                // The hint shows the current nickname; saveCameraName skips the server update when
                // the typed name equals it.
                cameraNameEdit.setHint(deviceInfo.nickName);
            }
        }
    }

    /**
     * 根据设备信息跳转对应的结果界面.
     */
    private void navigateAfterBind(DeviceInfo deviceInfo){
        // Checks run in order: a baby-cam device wins over a D201, and a null deviceInfo skips
        // both device checks and falls to the cloud checks. Every branch finishes this screen; the
        // in-service branch opens no other screen.
        if (deviceInfo != null && deviceInfo.hasBabyCam()) {
            toActivityWithUid(BabyCamBindedSuccessActivity.class);
            finish();
        } else if (deviceInfo != null && deviceInfo.isD201()) {
            toActivity(PostConnectDoorbellActivity.class);
            finish();
        } else if(CloudRepository.getInstance().hasInService()) {
            finish();
        } else if(CloudRepository.getInstance().shouldShowNewCloud()) {
            toActivity(CongratulationsActivity.class);
            finish();
        } else {
            toActivity(PremiumCloudActivity.class);
            finish();
        }
    }

    private void disposeRxBus() {
        // Guarded so repeated calls, or a call before registerRxBus, do nothing.
        if (null != rxBusDisposable && !rxBusDisposable.isDisposed()) {
            rxBusDisposable.dispose();
        }
    }

    private void updateServerSchedule(DeviceInfo deviceInfo) {
        // Fetches the server record for the uid, then writes new power-on and power-off schedules
        // to it. Only when that chain succeeds is a device sync triggered; failures are silently
        // dropped.
        DeviceManager.getInstance().fetchDeviceInfoByUid(deviceInfo.uid)
                .flatMap(
                        (serverDeviceInfo) -> {
                            ServerDeviceInfoPowerSchedule powerOnSchedule =
                                    ServerDeviceInfoPowerSchedule.create("schedule_power_on");
                            ServerDeviceInfoPowerSchedule powerOffSchedule =
                                    ServerDeviceInfoPowerSchedule.create("schedule_power_off");
                            return DeviceManager.getInstance().setPowerSchedules(serverDeviceInfo, powerOnSchedule, powerOffSchedule);
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new SafeResponseCallback<Object>() {

                    @Override
                    public void onSafeResponse(Object o) {
                        AntsLog.d(TAG, " setServerDeviceInfoSchedulePower success");
                        if (deviceInfo != null) {
                            DeviceManager.getInstance().triggerDeviceSync(deviceInfo.uid);
                        }
                    }

                    @Override
                    public void onSafeFailure(OkHttpException error) {
                    }
                });
    }

    /**
     * One poll of the bind key. Every path either reschedules checkBindKeyTask, ends in
     * showBindSuccess, or ends in onCheckBindKeyFailed; nothing happens after onDestroy.
     */
    private void checkBindKey() {
        if (bindKey == null) {
            return;
        }
        useLocalBindCheck = (("yunyi.camera.v1".equals(CameraModelConfig.model)
                || "yunyi.camera.mj1".equals(CameraModelConfig.model)) && RegionConfig.isChina());
        WarnModeRequester.getInstance(useLocalBindCheck).queryBindKey(bindKey, new ResultCallback<BindKeyResult>() {
            @Override
            public void onFailure(int errorCode, Bundle detail) {
                if (destroyed) {
                    return;
                }
                // A failed request is retried every 3 s until the 120 s window has passed, then
                // treated as a local timeout with the error bundle's text as the log.
                if (System.currentTimeMillis() - bindStartTime < CHECK_BIND_KEY_TIMEOUT) {
                    handler.postDelayed(checkBindKeyTask, CHECK_BIND_KEY_INTERVAL);
                } else {
                    onCheckBindKeyFailed(errorCode, StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT, bindKey, detail != null ? detail.toString() : "");
                }
            }

            @Override
            public void onSuccess(int statusCode, BindKeyResult bindKeyResult) {
                if (destroyed) {
                    return;
                }
                AntsLog.d(TAG, "checkBindKey onSuccess:" + bindKeyResult.toString());
                // Only status 20000 carries a meaningful result code: 1 is success, 0 is still
                // waiting, and every other code is a final failure with its own statistics event.
                if (statusCode == 20000) {
                    switch (bindKeyResult.code) {
                        case 1:
                            //绑定成功
                            showBindSuccess(bindKeyResult.uid);
                            break;
                        case 0:
                            //服务器等待绑定
                            if (System.currentTimeMillis() - bindStartTime < CHECK_BIND_KEY_TIMEOUT) {
                                // The server may set the delay. For example, retryDelay 5 gives
                                // 5000 ms, while 0 or 30 falls back to CHECK_BIND_KEY_INTERVAL of
                                // 3000 ms.
                                handler.postDelayed(checkBindKeyTask, bindKeyResult.retryDelay > 0 && bindKeyResult.retryDelay <= 20 ? bindKeyResult.retryDelay * 1000 : CHECK_BIND_KEY_INTERVAL);
                            } else {
                                onCheckBindKeyFailed(bindKeyResult.code, StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT, bindKey, StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT.toString());
                            }
                            break;
                        case -3:
                            //bindkey超时
                            onCheckBindKeyFailed(bindKeyResult.code, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_TIMEOUT, bindKey, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_TIMEOUT.toString());
                            break;
                        case -2:
                            //bindkey未找到
                            onCheckBindKeyFailed(bindKeyResult.code, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_NOTFOUND, bindKey, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_BINDKEY_NOTFOUND.toString());
                            break;
                        case -1:
                            //服务器错误
                            onCheckBindKeyFailed(bindKeyResult.code, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_ERROR, bindKey, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_ERROR.toString());
                            break;
                        default:
                            onCheckBindKeyFailed(bindKeyResult.code, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_OTHER, bindKey, StatisticHelper.CheckBindKeyEventV2.FAILED_SERVER_OTHER.toString());
                            break;
                    }
                } else {
                    // Any status other than 20000 is retried within the window, except 20219,
                    // which fails immediately and is recorded as a local timeout.
                    if (statusCode != 20219 && System.currentTimeMillis() - bindStartTime < CHECK_BIND_KEY_TIMEOUT) {
                        handler.postDelayed(checkBindKeyTask, CHECK_BIND_KEY_INTERVAL);
                    } else {
                        onCheckBindKeyFailed(statusCode, StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT, bindKey, StatisticHelper.CheckBindKeyEventV2.FAILED_LOCAL_TIMEOUT.toString());
                    }
                }
            }
        });
    }

    /**
     * Sends one more query before the failure page appears. Whether that query succeeds or fails,
     * its status code becomes the statusCode passed to showBindFailed, so the page always appears.
     */
    private void onCheckBindKeyFailed(final int errorCode, final StatisticHelper.CheckBindKeyEventV2 checkBindKeyEvent, final String bindKey, final String responseLog) {
        WarnModeRequester.getInstance(false).query(new ResultCallback<Void>() {
            @Override
            public void onFailure(int code, Bundle detail) {
                showBindFailed(errorCode, checkBindKeyEvent, bindKey, responseLog, code);
            }

            @Override
            public void onSuccess(int statusCode, Void result) {
                showBindFailed(errorCode, checkBindKeyEvent, bindKey, responseLog, statusCode);
            }
        });
    }

    /**
     * The matcher collects only the listed special characters and the CJK range from the password.
     * Only those characters and the password length go to the statistics, not the password itself.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void reportWifiInfo() {
        //匹配特殊字符和中文
        Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@①#￥%……&*（）——+|{}【】‘；：”“’。，、？_-]|[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(wifiPassword);
        StringBuilder stringBuilder = new StringBuilder();
        // For example, the password "ab#c!" yields "#!" here and length 5 below.
        while (m.find()) {
            stringBuilder.append(m.group());
        }
        WifiAdmin wifiAdmin = new WifiAdmin(this);
        WifiInfo currentWifiInfo = wifiAdmin.getWifiInfo();
        // Without current Wi-Fi information nothing is recorded.
        if (currentWifiInfo == null) {
            return;
        }
        // Records the network name, the password length and special characters, the signal
        // strength, BSSID, channel, security type and network type.
        StatisticHelper.recordWifiDetails(ConnectionForBarcodeActivity.this,
                wifiName,
                String.valueOf(wifiPassword.length()),
                stringBuilder.toString(),
                String.valueOf(currentWifiInfo.getRssi()),
                currentWifiInfo.getBSSID(),
                String.valueOf(wifiAdmin.getChannel(currentWifiInfo.getBSSID())),
                wifiAdmin.getSecurityType(wifiName),
                String.valueOf(wifiAdmin.getNetworkType(this)));
    }

    @Override
    public void onBackPressed() {
        // In Wi-Fi change mode, back simply closes this screen and skips the parent's handling.
        if (switchWifi) {
            this.finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onNavigationIconClick(View v) {
        // Same rule as onBackPressed for the toolbar's navigation icon.
        if (switchWifi) {
            this.finish();
            return;
        }
        super.onNavigationIconClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The start point for the duration reported by reportBindResult.
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first, so that a poll response still in flight returns without touching views or
        // posting again.
        destroyed = true;
        handler.removeCallbacks(checkBindKeyTask);
        handler.removeCallbacks(showSuccessPageTask);
        disposeRxBus();
        //未上报结果时记录关闭窗口
        if (!resultReported && bindKey != null) {
            StatisticHelper.recordBindDuration(this, System.currentTimeMillis() - bindStartTime);
            StatisticHelper.recordCheckBindKeyEvent(this, StatisticHelper.CheckBindKeyEventV2.CLOSE_WINDOW);
        }
    }

    private void saveCameraName() {
        // The name is trimmed. An empty or unchanged name skips the server update and navigates
        // straight on; a failed update keeps the user here with a toast.
        String cameraName = cameraNameEdit.getText().toString().trim();
        if (null == deviceInfo) {
            getHelper().showToast(R.string.cameraSetting_name_hint_changeFailed);
            return;
        }
        if (!TextUtils.isEmpty(cameraName) && !cameraName.equals(deviceInfo.nickName)) {
            // Loading id 1 pairs with the dismissLoading(1) calls in both callbacks.
            showLoading(1);
            DeviceManager.getInstance().updateNickname(deviceInfo, cameraName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(getScopeProvider()))
                    .subscribe(new SafeResponseCallback<JSONObject>() {
                        @Override
                        public void onSafeFailure(OkHttpException error) {
                            dismissLoading(1);
                            getHelper().showToast(R.string.cameraSetting_name_hint_changeFailed);
                        }

                        @Override
                        public void onSafeResponse(JSONObject response) {
                            dismissLoading(1);
                            navigateAfterBind(deviceInfo);
                        }
                    });
        } else {
            navigateAfterBind(deviceInfo);
        }
    }

    private void saveBindPreferences(String uid) {
        // Adds the new uid to the front of a comma-separated list. For example, a stored "A,B"
        // becomes "X,A,B" after binding X.
        String mNewBindDeviceList = PreferenceHelper.getInstance().getString("NEW_BIND_DEVICE_LIST");
        PreferenceHelper.getInstance().putString("NEW_BIND_DEVICE_LIST", uid + "," + mNewBindDeviceList);
        PreferenceHelper.getInstance().putString("LAST_BIND_CAMERA_TYPE", CameraModelConfig.model);
        // Per-device state left from any earlier binding of this uid is cleared or reset:
        // fingerprint and alarm flags removed, freeze start -1, tries 1, bind time now, alarm
        // frequency 2.
        PreferenceHelper.getInstance().remove("PINCODE_FINGERPRINT" + uid);
        PreferenceHelper.getInstance().remove(uid + PrefKeyHelper.getKey("ALARM_FLAG"));
        PreferenceHelper.getInstance().remove(uid + PrefKeyHelper.getKey("ALARM_VIDEO_FLAG"));
        String freezeKey = "freeze_time_start" + uid;
        PreferenceHelper.getInstance().putLong(freezeKey, -1L);
        String freezeTimesKey = "freeze_try_times" + uid;
        PreferenceHelper.getInstance().putInt(freezeTimesKey, 1);
        String keyDeviceBindTime = "DEVICE_BIND_TIME_PREFIX_" + uid;
        PreferenceHelper.getInstance().putLong(keyDeviceBindTime, System.currentTimeMillis());
        PreferenceHelper.getInstance().putInt(uid + PrefKeyHelper.getKey("ALARM_FREQUENCY"), 2);
        // D201 doorbells also start with all four areas enabled and sensitivity 5.
        if ("d201".equals(CameraModelConfig.model)) {
            PreferenceHelper.getInstance().putBoolean("DEVICE_AREA_STATUS_" + uid + "_1", true);
            PreferenceHelper.getInstance().putBoolean("DEVICE_AREA_STATUS_" + uid + "_2", true);
            PreferenceHelper.getInstance().putBoolean("DEVICE_AREA_STATUS_" + uid + "_3", true);
            PreferenceHelper.getInstance().putBoolean("DEVICE_AREA_STATUS_" + uid + "_4", true);
            PreferenceHelper.getInstance().putInt("DEVICE_AREA_SENSITY_" + uid, 5);
        }
    }

    /**
     * Reports the result with the time since the last onResume. On failure, only the three named
     * server events get their own reason; every other event, such as FAILED_LOCAL_TIMEOUT, is
     * reported as "other".
     */
    private void reportBindResult(boolean success, StatisticHelper.CheckBindKeyEventV2 checkBindKeyEvent) {
        long now = System.currentTimeMillis();
        if (resumeTime >= 0 && resumeTime < now) {
            bindDuration = now - resumeTime;
            HashMap<String, String> map = new HashMap<>();
            if (success) {
                map.put("result", "success");
            } else {
                map.put("result", "failed");
                // Reached only on failure; success passes a null event, which this switch never
                // sees.
                switch (checkBindKeyEvent) {
                    case FAILED_SERVER_ERROR:
                        map.put("failedReason", "failed_server_error");
                        break;
                    case FAILED_SERVER_BINDKEY_NOTFOUND:
                        map.put("failedReason", "failed_server_bindkey_notfound");
                        break;
                    case FAILED_SERVER_BINDKEY_TIMEOUT:
                        map.put("failedReason", "failed_server_bindkey_timeout");
                        break;
                    default:
                        map.put("failedReason", "other");
                        break;
                }
            }
            StatisticHelper.recordBindResult(this, YiEvent.PageGetBindResult, bindDuration, map);
            if (success) {
                StatisticHelper.recordPageView(this, YiEvent.PageBindSuccess);
            } else {
                StatisticHelper.recordPageView(this, YiEvent.PageGetBindResultFail);
            }
        }
    }

    /**
     * Passes the bound device's uid as the "uid" extra, as the share intent does.
     */
    private void toActivityWithUid(Class targetClazz) {
        Intent intent = new Intent(this, targetClazz);
        intent.putExtra("uid", deviceUid);
        startActivity(intent);
    }
}
