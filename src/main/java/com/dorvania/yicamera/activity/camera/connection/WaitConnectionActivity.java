/*
 * Waits for the user to confirm the camera is ready for setup, then opens the Wi-Fi configuration
 * screen. On Android 8.1 and later this step requires location services to be on and location
 * permission to be held. If either is missing, the user is sent to settings or the permission
 * prompt and a flag is set; onResume then rechecks and either continues or asks again. Other links
 * reopen the reset screen with this screen's intent or, for the r40ga model only, open the cable
 * tutorial. A ConnectionExitEvent on the event bus closes the screen.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.cable.CableBindTutorialActivity;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.pairing.CameraModelConfig;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.ConnectionExitEvent;
import com.syvolin.base.prefs.permission.PermissionCallback;
import com.syvolin.base.prefs.permission.PermissionHelper;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class WaitConnectionActivity extends CameraConnectionRootActivity implements View.OnClickListener {

    /**
     * Disposed in onDestroy as well as ended through the scope-bound AutoDispose.
     */
    Disposable rxSubscription;
    // set when the user is sent to the location settings or the permission prompt; rechecked in onResume
    private boolean returnedFromSettings;

    /**
     * Fine and coarse location are requested together, and hasPermissions is asked about both.
     */
    private final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Recomputed on each check instead of reusing an earlier result.
     */
    private boolean locationEnabled;
    private boolean hasLocationPermission;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnResetSucess:
                // Below 8.1 the location requirement is skipped and setup continues straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    checkLocationAndPermissions();
                } else {
                    goToWifiConfig();
                }
                break;
            case R.id.tvNOVoice:
                // Reuses this activity's own intent, so every extra this screen was started with
                // carries over to the reset screen.
                Intent intent = getIntent();
                intent.setClass(this, ResetCameraActivity.class);
                // This screen is not finished, so back from the reset screen returns here.
                startActivity(intent);
                StatisticHelper.onEvent(this, YiEvent.PageCameraConfig_NoVoicePrompt);
                break;
            case R.id.tvCable:
                toActivity(CableBindTutorialActivity.class);
                // Finishing means back from the tutorial skips this screen.
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_connection);
        setTitle(R.string.pairing_step_setupCamera);
        setBaseLineTitleBarColor(getResources().getColor(R.color.color_F8F7F6));
        TextView tvNOVoice = (TextView) findView(R.id.tvNOVoice);
        tvNOVoice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvNOVoice.setOnClickListener(this);

        findViewById(R.id.btnResetSucess).setOnClickListener(this);

        final ImageView cameraAnim = (ImageView) findView(R.id.ivCameraAnim);
        // The "blink" key selects the blinking animation drawable for the current model.
        cameraAnim.setImageResource(DeviceInfo.getConfigInt(CameraModelConfig.model, "blink"));
        cameraAnim.post(new Runnable() {

            @Override
            public void run() {
                AnimationDrawable animationDrawable = (AnimationDrawable) cameraAnim.getDrawable();
                // The null check skips the animation when the view has no drawable.
                if (animationDrawable != null && !animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        });
        if ("r40ga".equals(CameraModelConfig.model)) {
            TextView tvCable = (TextView) findView(R.id.tvCable);
            tvCable.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvCable.setOnClickListener(this);
            tvCable.setVisibility(View.VISIBLE);
        }
        registerRxBus();
        StatisticHelper.onEvent(this, YiEvent.PageCameraConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeRxBus();
    }

    private void disposeRxBus() {
        if (rxSubscription != null && !rxSubscription.isDisposed()) {
            rxSubscription.dispose();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pageDuration comes from the base class and is reported each time the page pauses.
        StatisticHelper.onEventDuration(this, YiEvent.PageSetupCameraPVTime, pageDuration);
    }

    /**
     * Checks run in order: location services first, then permission, then continue. For example,
     * with services on but permission missing, the user sees the explanation dialog and then the
     * system prompt; with both in place, the Wi-Fi configuration opens directly.
     */
    private void checkLocationAndPermissions() {
        locationEnabled = false;
        hasLocationPermission = PermissionHelper.getInstance(this).hasPermissions(locationPermissions);
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Either the GPS or the network provider being enabled counts as location being on.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AntsLog.D("location service enabled");
            locationEnabled = true;
        }
        if (!locationEnabled) {
            getHelper().showDialog(R.string.others_authority_GPS2,
                    R.string.cancel, R.string.system_goSet, new DialogButtonListener() {
                @Override
                public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    // Setting the flag makes onResume recheck when the user comes back from the
                    // settings screen.
                    returnedFromSettings = true;
                }

                @Override
                public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                }
            });
        } else if (!hasLocationPermission) {
            requestLocationPermission();
        } else {
            // all ready
            goToWifiConfig();
        }
    }

    private void goToWifiConfig() {
        // The permission callback and onResume's recheck can both get here after one grant.
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, ConfigWifiActivity.class));
        // finish only schedules the close, so the statistic below is still logged.
        finish();
        StatisticHelper.onEvent(this, YiEvent.PageCameraConfig_HasVoicePrompt);
    }

    private void requestLocationPermission() {
        getHelper().showDialog(R.string.others_authority_GPS2,
                R.string.cancel, R.string.system_continue, new DialogButtonListener() {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                dialog.dismiss();
                PermissionHelper.getInstance(WaitConnectionActivity.this)
                        .requestPermissions(null, 110,
                                permissionCallback, locationPermissions);
                // The flag makes onResume recheck after the system prompt closes, alongside the
                // callback; the isFinishing guard in goToWifiConfig stops the two from both
                // starting the next screen.
                returnedFromSettings = true;
            }
        });
    }

    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
        }

        @Override
        public void onPermissionGranted(int requestCode) {
            goToWifiConfig();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is only checked on 8.1 and later, the only versions where it can be set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (returnedFromSettings) {
                // Clearing the flag first means each trip to settings or the prompt leads to one
                // recheck.
                returnedFromSettings = false;
                recheckPermissionsOnResume();
            }
        }
    }

    private void recheckPermissionsOnResume() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AntsLog.D("location service enabled");
            locationEnabled = true;
        } else {
            locationEnabled = false;
        }
        // If location is still off nothing more happens; the user must press the button again to
        // see the settings dialog.
        if (!locationEnabled) {
            AntsLog.D("location service disabled");
            return;
        }


        hasLocationPermission = PermissionHelper.getInstance(this).hasPermissions(locationPermissions);
        if (!hasLocationPermission) {
            // Unlike requestLocationPermission, this asks directly, without the explanation
            // dialog, and leaves the flag clear.
            PermissionHelper.getInstance(this).requestPermissions(null,
                    110, permissionCallback, locationPermissions);
        } else {
            goToWifiConfig();
        }
    }


    private void registerRxBus() {
        // Events are observed on the main thread because the consumer calls finish. AutoDispose
        // ends the subscription when the scope provider's lifecycle ends.
        rxSubscription = EventBus.getInstance().toObservable(ConnectionExitEvent.class).observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(getScopeProvider())).subscribe(new Consumer<ConnectionExitEvent>() {

            @Override
            public void accept(ConnectionExitEvent connectionExitEvent) throws Exception {
                finish();
            }
        });
    }
}
