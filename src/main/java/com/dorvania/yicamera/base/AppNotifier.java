/*
 * Creates the high-importance alert channel through one shared instance; on API 26 and later a
 * notification posted on ALERT_CHANNEL needs this channel to exist, and on older releases register
 * returns at once.
 */
package com.dorvania.yicamera.base;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.dorvania.yicamera.R;

/**
 * The notification channel the camera alerts are posted on.
 */
public class AppNotifier {
    public static final String ALERT_CHANNEL = "alert";
    private static final AppNotifier INSTANCE = new AppNotifier();

    public static AppNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the alert channel (from API 26), with sound when withSound.
     */
    public void register(Activity activity, boolean withSound) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(ALERT_CHANNEL,
                activity.getString(R.string.main_alert_channel), NotificationManager.IMPORTANCE_HIGH);
        // A null sound makes the channel silent; once created, a channel keeps its sound, so a
        // later call with a different withSound does not change it.
        if (!withSound) {
            channel.setSound(null, null);
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }
}
