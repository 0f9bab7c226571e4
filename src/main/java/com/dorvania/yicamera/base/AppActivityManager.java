package com.dorvania.yicamera.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvolin.base.BaseApplication;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide control of the app's screens.
 */
public class AppActivityManager {
    private static final String TAG = "AppActivityManager";
    private static volatile AppActivityManager instance;

    /** The app's screens that exist now, oldest first. */
    private final List<Activity> activities = new ArrayList<>();

    private AppActivityManager() {
        BaseApplication.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static AppActivityManager getInstance() {
        if (instance == null) {
            synchronized (AppActivityManager.class) {
                if (instance == null) {
                    instance = new AppActivityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the app over from its launcher screen. CLEAR_TASK closes every screen of the task
     * first, so each screen is built again with the current configuration (for example a new
     * system language). Does nothing when the package has no launcher screen.
     */
    public void restart(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            AntsLog.e(TAG, "restart: no launcher activity");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds every open screen again, so that each shows the country and server just settled.
     */
    public void reload() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.recreate();
        }
    }

    /** Closes every open screen: the app ends (after the user went to the store to update it). */
    public void exit(Context context) {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * The class name of the app's screen created last that still exists; "" when none.
     */
    public static String getActivityName() {
        List<Activity> screens = getInstance().activities;
        return screens.isEmpty() ? "" : screens.get(screens.size() - 1).getClass().getName();
    }

    /**
     * Whether one of the app's screens is started (visible to the user).
     */
    public static boolean isForeground() {
        for (Activity activity : getInstance().activities) {
            if (activity instanceof androidx.lifecycle.LifecycleOwner
                    && ((androidx.lifecycle.LifecycleOwner) activity).getLifecycle().getCurrentState()
                    .isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
                return true;
            }
        }
        return false;
    }
}
