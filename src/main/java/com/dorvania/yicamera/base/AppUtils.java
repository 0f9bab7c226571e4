package com.dorvania.yicamera.base;

import android.app.Activity;
import android.view.WindowManager;

import com.syvolin.base.prefs.PreferenceHelper;

/**
 * The video screens' brightness setting: when the user has chosen a brightness for watching
 * ("player_brightness", in percent), a resumed player window uses it.
 */
public class AppUtils {
    private static final String KEY_BRIGHTNESS = "player_brightness";

    public static boolean isEnabled() {
        return PreferenceHelper.getInstance().getBoolean(KEY_BRIGHTNESS + "_set", false);
    }

    public static void applyTo(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = PreferenceHelper.getInstance().getInt(KEY_BRIGHTNESS, 100) / 100f;
        activity.getWindow().setAttributes(params);
    }

    // The player's floating window (the live video kept on screen over other apps) and its
    // listening mode (sound only, screen off).
    private static android.view.View suspendView;
    private static com.syvolin.camera.sdk.AntsVideoPlayer3 suspendPlayer;
    private static boolean listeningMode;

    /** Opens the floating window for camera uid; it holds a player and its close button. */
    public static void showSuspendWindow(android.content.Context context, String uid) {
        closeSuspendWindow(context);
        android.widget.FrameLayout view = new android.widget.FrameLayout(context);
        suspendPlayer = new com.syvolin.camera.sdk.AntsVideoPlayer3(context);
        view.addView(suspendPlayer);
        android.widget.ImageView close = new android.widget.ImageView(context);
        close.setId(com.dorvania.yicamera.R.id.imageCloseSuspend);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        view.addView(close, new android.widget.FrameLayout.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.END | android.view.Gravity.TOP));
        view.setTag(uid);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, android.graphics.PixelFormat.TRANSLUCENT);
        ((WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE)).addView(view, params);
        suspendView = view;
    }

    public static void closeSuspendWindow(android.content.Context context) {
        if (suspendView == null) return;
        ((WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE)).removeView(suspendView);
        suspendView = null;
        suspendPlayer = null;
    }

    public static boolean isSuspendShowing() {
        return suspendView != null;
    }

    public static boolean isFloatingWindowShown() {
        return isSuspendShowing();
    }

    public static com.syvolin.camera.sdk.AntsVideoPlayer3 getSuspendPlayer() {
        return suspendPlayer;
    }

    public static android.view.View getSuspendView() {
        return suspendView;
    }

    public static boolean isListeningMode() {
        return listeningMode;
    }

    public static void exitListeningMode(android.content.Context context) {
        listeningMode = false;
    }

    /** The camera stays connected while its video or sound goes on outside the player. */
    public static boolean shouldKeepDeviceConnected() {
        return isSuspendShowing() || isListeningMode();
    }
}
