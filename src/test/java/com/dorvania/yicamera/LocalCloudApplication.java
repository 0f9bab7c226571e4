package com.dorvania.yicamera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.dorvania.yicamera.base.AppActivityManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.room.AppDataBase;
import com.syvolin.babycam.BabyInfoManager;
import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.base.prefs.PreferenceHelper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

/**
 * The application of every Robolectric run (robolectric.properties), the tests and the start:
 * AntsApplication talking to the cloud stand-in on 127.0.0.1 instead of the vendor's server.
 * Before AntsApplication.onCreate (AppUrlConfig.init, then the first request) it stores the
 * stand-in's URL under the four DEBUG_* keys, as CustomUrlActivity does, and empties the
 * stand-in, so each test starts from an empty server.
 */
public class LocalCloudApplication extends AntsApplication {
    public static final CloudServer SERVER = startServer();

    private static CloudServer startServer() {
        CloudServer server = new CloudServer();
        try {
            server.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    @Override
    public void onCreate() {
        SERVER.reset();
        // The managers are singletons that outlive one test's application: sign out first, and
        // forget the screens of earlier tests, which AppActivityManager would rebuild at the start.
        // As on a fresh install, the app's database starts empty, and the baby module's per-user
        // managers are built anew from this application's graph.
        UserManager.getInstance().logout();
        forget(AppActivityManager.class, "instance");
        AppDataBase database = AppDataBase.Companion.peekInstance();
        if (database != null) {
            database.clearAllTables();
        }
        forget(BabyInfoManager.class, "INSTANCE");
        forget(BabyVoiceManager.class, "cachedInstance");
        forget(com.dorvania.yicamera.activity.smartservice.ServiceManager.class, "instance");
        com.dorvania.yicamera.facetag.FaceTagManager.init();
        PreferenceHelper preferences = PreferenceHelper.getInstance();
        for (String key : new String[]{"DEBUG_BASE_URL", "DEBUG_BASE_TWN_URL", "DEBUG_BASE_EU_URL", "DEBUG_BASE_USA_URL"}) {
            preferences.putString(key, SERVER.url());
        }
        super.onCreate();
    }

    private static void forget(Class<?> owner, String singleton) {
        try {
            Field field = owner.getDeclaredField(singleton);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in through UserManager, as the sign-in screen does; returns the server's code. */
    public static int signIn(String account, String password) throws InterruptedException {
        AtomicInteger code = new AtomicInteger(-1);
        UserManager.getInstance().loginWithPassword(account, password, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(int result, Boolean data) {
                code.set(result);
            }

            @Override
            public void onFailure(int result, Bundle extra) {
                code.set(result);
            }
        });
        idleUntil(() -> code.get() != -1);
        return code.get();
    }

    /**
     * Runs the main looper until done holds (callbacks are posted there), for up to 1,000 rounds
     * of 10 ms (Robolectric's clock stands still meanwhile, so the rounds are counted); fails the
     * test when done does not hold by then.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 1000) {
                throw new AssertionError("the awaited condition did not hold in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
