/*
 * Sets up the whole process when Android creates the application. attachBaseContext installs
 * multidex support before anything else runs. onCreate then moves old preferences, turns on crash
 * reporting, opens the database, starts the singleton managers with the application context and
 * loads the native media libraries. It also builds the shared appComponent that the cloud, E911,
 * baby and player modules receive. The static instance2, set first in onCreate, is what
 * getInstance2 and getAppContext return. onConfigurationChanged restarts the activities when the
 * system language changes, and onTerminate undoes the camera setup.
 */
package com.dorvania.yicamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorvania.yicamera.alert.AlertManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.AppActivityManager;
import com.dorvania.yicamera.base.AppComponentImpl;
import com.syvolin.cloud.newCloud.CloudFacade;
import com.dorvania.yicamera.base.AppStatistics;
import com.syvolin.cloud.e911.E911Initializer;
import com.dorvania.yicamera.base.ChannelHelper;
import com.dorvania.yicamera.base.AppInitializer;
import com.dorvania.yicamera.base.PasswordErrorHandler;
import com.dorvania.yicamera.config.AppUrlConfig;
import com.dorvania.yicamera.db.AlertDatabase;
import com.dorvania.yicamera.db.CoveManager;
import com.dorvania.yicamera.db.MessageManager;
import com.dorvania.yicamera.db.AlertDao;
import com.dorvania.yicamera.db.NotifyManager;
import com.dorvania.yicamera.db.CacheManager;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.db.ConfigManager;
import com.dorvania.yicamera.db.LocalDataManager;
import com.dorvania.yicamera.db.StatusManager;
import com.dorvania.yicamera.db.PushManager;
import com.dorvania.yicamera.db.SyncManager;
import com.dorvania.yicamera.feature.FeatureManager;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.room.AppDataBase;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.DisplayUtil;
import com.google.firebase.FirebaseApp;
import com.tencent.bugly.crashreport.CrashReport;
import com.tutk.IOTC.TutkCamera;
import com.xiaomi.fastvideo.MiLog;
import com.syvolin.babycam.BabyModuleManager;
import com.syvolin.yiplayer.PlayerInjector;
import com.dorvania.yicamera.base.PlayerCameraHost;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.cloud.analytics.CloudConfig;
import com.syvolin.cloud.newCloud.image.AppUpgradeApi;
import com.syvolin.cloud.newCloud.image.CloudRecordManager2;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;
import me.weishu.reflection.Reflection;

public class AntsApplication extends BaseApplication {
    private static String TAG = "AntsApplication";

    /**
     * Stays null until onCreate assigns it, so getInstance2 returns null and getAppContext throws
     * if they are called earlier.
     */
    private static AntsApplication instance2;

    public static boolean debugMode = false;


    /**
     * Captured once in the constructor and never reassigned, so every language check compares
     * against the language the process started with.
     */
    private Locale defaultLocale;

    public static AntsApplication getInstance2() {
        return instance2;
    }

    public AntsApplication() {
        defaultLocale = Locale.getDefault();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // Must run in attachBaseContext, before classes from a secondary dex are needed; a
            // failure is only printed and startup continues.
            MultiDex.install(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before onCreate, so it takes effect before any of the initialisation there.
        Reflection.unseal(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AntsLog.D("AntsApplication onConfigurationChanged");
        // Only the language part is compared: en_US to en_GB keeps "en" and does nothing, while en
        // to zh triggers the restart.
        if (!newConfig.locale.getLanguage().equals(defaultLocale.getLanguage())) {
            AntsLog.D("system Language changed, old language: " + defaultLocale.getLanguage() + " new language: " + newConfig.locale.getLanguage());
            AppActivityManager.getInstance().restart(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so code run by the initialisers below can already reach the application
        // through getInstance2.
        instance2 = this;
        // Installed before any other setup so an RxJava error that no subscriber can receive is
        // logged here instead of going to the thread's uncaught-exception handler and crashing the
        // app.
        RxJavaPlugins.setErrorHandler(throwable -> {
            throwable.printStackTrace();
            AntsLog.e(TAG, "MyApplication setRxJavaErrorHandler " + throwable.getMessage());
        });
        AntsLog.i(TAG, "onCreate");

        // Runs before every other step, so the old "profile" values are already in
        // PreferenceHelper when later initialisers start.
        migrateSharedPreferences();
        initDebugAndCrashReport();
        // Must come before the component build below, which takes its baseUrl from
        // AppUrlConfig.getServerUrl().
        AppUrlConfig.init();
        initArouter();
        AppDataBase.getOrCreate(this);
        AlertManager.INSTANCE.setAlertDao(AppDataBase.getOrCreate(this).getAlertDao());

        AlbumUtil.getInstance().init(getApplicationContext());
        AlertDatabase.getInstance().init(getApplicationContext());
        PushManager.getInstance().init(getApplicationContext());
        CacheManager.getInstance().init(getApplicationContext());
        CloudRecordManager2.getInstance().setContext(getApplicationContext());
        SyncManager.getInstance().init(getApplicationContext());
        ConfigManager.getInstance().init(getApplicationContext());
        LocalDataManager.getInstance().init(getApplicationContext());
        StatusManager.getInstance().init(getApplicationContext());
        NotifyManager.getInstance().init(getApplicationContext());
        CoveManager.getInstance().init(getApplicationContext());
        MessageManager.Companion.getInstance().init(getApplicationContext());
        FeatureManager.getInstance().init(this);


        // Loaded here, ahead of the TutkCamera and initTnp calls that follow.
        loadNativeLibraries();

        // IOTCAPIs and AVAPIs are added to the load list only on API 21 and above, and TutkCamera
        // is initialised under the same condition.
        if (Build.VERSION.SDK_INT >= 21) {
            TutkCamera.init();
        }
        DeviceManager.initTnp(true);
        ServiceManager.getInstance().start();
        AppUpgradeApi.getInstance().refresh();
        RegionConfig.init(AntsApplication.this);
        initScreenMetrics();
        initStatistics();
        UserManager.getInstance().init(this);
        AppInitializer.init(this);
        initReserved();
        AntsCamera.registerPasswordErrorHandler(new PasswordErrorHandler(getApplicationContext()));
        AlertDao.getInstance().init(getApplicationContext());
        CloudConfig cloudConfig = CloudConfig.PARAMS;
        cloudConfig.start();
        if ("kami".equals(cloudConfig.getName())) {
            cloudConfig.getName();
        }
        // appComponent is an inherited field. It is built only after DeviceManager, UserManager
        // and AppUrlConfig are initialised, because their instances and the server URL are passed
        // in here.
        appComponent = AppComponentImpl.builder()
                .application(this)
                .deviceManager(DeviceManager.getInstance())
                .account(UserManager.getInstance())
                .baseUrl(AppUrlConfig.getServerUrl())
                .builderProvider(new AppStatistics())
                .build();
        // The cloud module's graph is built on the app's component.
        CloudFacade.INSTANCE.init(appComponent, false);
        // Each module gets the same appComponent, so these calls must stay after build().
        E911Initializer.INSTANCE.init(appComponent, false);
        BabyModuleManager.INSTANCE.init(appComponent, AppDataBase.getOrCreate(this));
        PlayerInjector.INSTANCE.init(appComponent, new PlayerCameraHost(this));
        // The device list is fetched at startup only when a user is already logged in.
        if (UserManager.getInstance().isLoggedIn()) {
            DeviceManager.getInstance().refreshDeviceList();
        }
    }

    private void initReserved() {
    }

    /**
     * @apiNote 初始化ARouter
     */
    private void initArouter() {
        try {
            ARouter.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AntsLog.i(TAG, "onTerminate");
        // Undoes TutkCamera.init and initTnp from onCreate. Android calls onTerminate only in
        // emulated processes, so on real devices this cleanup does not normally run.
        TutkCamera.uninit();
        DeviceManager.deInitTnp();
    }

    private void initDebugAndCrashReport() {

        AntsLog.setDebug(false);
        MiLog.setDebug(false);

        // Crash reporting starts near the top of onCreate, so failures in the later initialisers
        // can be caught.
        FirebaseApp.initializeApp(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * @apiNote 初始化统计模块
     */
    private void initStatistics() {
        //初始化渠道统计数据
        ChannelHelper.init(getApplicationContext());
        // A null or empty channel leaves StatisticHelper's channel as it was.
        String channel = ChannelHelper.getChannel();
        if (!TextUtils.isEmpty(channel)) {
            StatisticHelper.setChannel(channel);
        }
    }

    /**
     * @apiNote 获取设备的屏幕参数
     */
    private void initScreenMetrics() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width is always the shorter side and height the longer, whatever the orientation at
        // launch: 1080x2340 and 2340x1080 both give width 1080 and height 2340.
        DisplayUtil.screenWidth = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        DisplayUtil.screenHeight = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        DisplayUtil.density = metrics.density;
        DisplayUtil.scaledDensity = metrics.scaledDensity;
        DisplayUtil.densityDpi = metrics.densityDpi;
        AntsLog.d(TAG, "screen width:" + DisplayUtil.screenWidth + ", height:" + DisplayUtil.screenHeight + ", " + "density:" + DisplayUtil.density + ", densityDpi:" + DisplayUtil.densityDpi);
    }


    private void migrateSharedPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("profile", Context.MODE_PRIVATE);
        Map<String, ?> allPreferences = sharedPreferences.getAll();
        // The file is cleared before the values are copied. On every later launch it is empty, so
        // the method sets the version and returns at the isEmpty check.
        sharedPreferences.edit().clear().commit();
        PreferenceHelper.setVersion(getApplicationContext(), 1);
        if (allPreferences.isEmpty()) {
            return;
        }
        // Only String, Integer, Long and Boolean values are carried over; Float and string-set
        // entries match no branch and are not copied.
        for (Map.Entry<String, ?> preferenceItem : allPreferences.entrySet()) {
            String key = preferenceItem.getKey();
            Object value = preferenceItem.getValue();
            if (value instanceof String) {
                PreferenceHelper.getInstance().putString(key, (String) value);
            }

            if (value instanceof Integer) {
                PreferenceHelper.getInstance().putInt(key, (int) value);
            }

            if (value instanceof Long) {
                PreferenceHelper.getInstance().putLong(key, (long) value);
            }

            if (value instanceof Boolean) {
                PreferenceHelper.getInstance().putBoolean(key, (boolean) value);
            }
        }
    }

    private void loadNativeLibraries() {
        List<String> libraryList = new ArrayList<>(Arrays.asList(
                "VoAACEncoder", "PPPP_API", "faad",
                "G726Android", "c++_shared", "ijkffmpeg",
                "webrtc_apm", "webrtc_audio_preprocessing", "yimedia",
                "audioproc", "FFmpegUtil", "FFMuxing", "h265decoder"
        ));
        if (Build.VERSION.SDK_INT >= 21) {
            libraryList.add("IOTCAPIs");
            libraryList.add("AVAPIs");
        }
        // Each library is loaded separately, so one that throws UnsatisfiedLinkError is printed
        // and the rest still load.
        for (String library : libraryList) {
            try {
                System.loadLibrary(library);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    /** The application's context (the settings page's name). */
    public static android.content.Context getAppContext() {
        // Throws NullPointerException if called before onCreate has set instance2.
        return instance2.getApplicationContext();
    }
}
