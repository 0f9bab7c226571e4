package com.syvolin.babycam;

import java.lang.reflect.Field;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.SimpleDialogFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A signed-in account with one baby camera, for the baby info tests. Each call makes a new user,
 * as BabyInfoManager keeps one manager (and its cache) per user for the whole run.
 */
public final class BabyTestScreens {
    private static int nextUser = 30001;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private BabyTestScreens() {
    }

    /** Signs in a new account whose camera "uid" is a baby camera; returns its userId. */
    public static String signInWithBabyCamera(String uid) throws Exception {
        String userId = String.valueOf(nextUser++);
        SERVER.addAccount(userId + "@example.com", "pw", userId, "tok-" + userId, "secret-" + userId);
        SERVER.addDevice(userId, new JSONObject().put("uid", uid).put("configName", "yunyi.camera.v1")
                .put("nickName", "Nursery"));
        signIn(userId + "@example.com", "pw");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        // The user's BabyInfoManager syncs with the cloud when it is made; a baby a test adds
        // before that sync has read the database would be dropped by it.
        BabyInfoManager manager = BabyInfoManager.Companion.instance(userId);
        Field state = BabyInfoManager.class.getDeclaredField("updated");
        state.setAccessible(true);
        idleUntil(() -> {
            try {
                return "UPDATED".equals(String.valueOf(state.get(manager)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        return userId;
    }

    /** Opens the screen with intent's extras, as its callers start it; closeAll() destroys it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return openController(screen, intent).get();
    }

    public static <T extends Activity> ActivityController<T> openController(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    /**
     * Destroys the screens opened, so that no screen of a test outlives it (the app recreates
     * every live screen when the next test signs in).
     */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Clicks the right (or left) button of the SimpleDialogFragment that activity shows. */
    public static void clickDialogButton(FragmentActivity activity, boolean right) throws InterruptedException {
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment") != null);
        SimpleDialogFragment dialog = (SimpleDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SimpleDialogFragment");
        dialog.requireView().findViewById(right ? com.syvolin.base.R.id.btnAntsDialogRight
                : com.syvolin.base.R.id.btnAntsDialogLeft).performClick();
    }
}
