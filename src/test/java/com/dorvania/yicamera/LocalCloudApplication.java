package com.dorvania.yicamera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvania.yicamera.base.UserManager;
import com.syvolin.base.prefs.PreferenceHelper;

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
        PreferenceHelper preferences = PreferenceHelper.getInstance();
        for (String key : new String[]{"DEBUG_BASE_URL", "DEBUG_BASE_TWN_URL", "DEBUG_BASE_EU_URL", "DEBUG_BASE_USA_URL"}) {
            preferences.putString(key, SERVER.url());
        }
        super.onCreate();
    }

    /** Stores the signed-in user as the app keeps it and has UserManager read it back. */
    public static void signIn(String userId, String token, String tokenSecret) {
        PreferenceHelper.getInstance().putString("USER_INFO", "{\"userId\":\"" + userId + "\",\"token\":\""
                + token + "\",\"tokenSecret\":\"" + tokenSecret + "\"}");
        UserManager.getInstance().init(getInstance2());
    }

    /** Runs the main looper until done holds (callbacks are posted there), for up to 5 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
