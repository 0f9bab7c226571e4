// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), which no registry serves: the base
// receiver that the SDK hands push callbacks to. No push service runs here; a push is delivered
// by broadcasting arrivedIntent(...) to the app's receiver (as the SDK's service would):
// - ACTION with KIND "arrived": the stand-in posts the message's notification, as the SDK does
//   for notification messages (tapping it broadcasts KIND "clicked" to the same receiver), then
//   calls onNotificationMessageArrived;
// - KIND "clicked": onNotificationMessageClicked;
// - KIND "passthrough": onReceivePassThroughMessage.
package com.xiaomi.mipush.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.util.Map;

/**
 * Turns each ACTION broadcast back into a MiPushMessage and dispatches it by KIND, so a push
 * reaches the receiver only through an Intent built by arrivedIntent or by the posted
 * notification's tap. Nothing in this stub ever calls onCommandResult, unlike the MiPush SDK,
 * which reports the result of each push command (register, set alias, ...) to it; every callback
 * here is an empty hook for subclasses.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String KIND = "mipush_kind";
    private static final String EXTRA = "mipush_extra";
    private static final String TITLE = "mipush_title";
    private static final String DESCRIPTION = "mipush_description";
    private static final String CHANNEL = "mipush";
    private static int nextNotificationId = 1;

    /** The broadcast that delivers message to receiver as a notification message. */
    public static Intent arrivedIntent(Context context, Class<? extends PushMessageReceiver> receiver, MiPushMessage message) {
        return intent(context, receiver, message, "arrived");
    }

    private static Intent intent(Context context, Class<?> receiver, MiPushMessage message, String kind) {
        Bundle extra = new Bundle();
        for (Map.Entry<String, String> entry : message.getExtra().entrySet()) {
            extra.putString(entry.getKey(), entry.getValue());
        }
        return new Intent(ACTION).setClass(context, receiver).putExtra(KIND, kind)
                .putExtra(EXTRA, extra).putExtra(TITLE, message.getTitle())
                .putExtra(DESCRIPTION, message.getDescription());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        MiPushMessage message = new MiPushMessage();
        message.setTitle(intent.getStringExtra(TITLE));
        message.setDescription(intent.getStringExtra(DESCRIPTION));
        Bundle extra = intent.getBundleExtra(EXTRA);
        if (extra != null) {
            for (String key : extra.keySet()) {
                message.getExtra().put(key, extra.getString(key));
            }
        }
        String kind = intent.getStringExtra(KIND);
        if ("arrived".equals(kind)) {
            notify(context, message);
            onNotificationMessageArrived(context, message);
        } else if ("clicked".equals(kind)) {
            onNotificationMessageClicked(context, message);
        } else if ("passthrough".equals(kind)) {
            onReceivePassThroughMessage(context, message);
        }
    }

    private void notify(Context context, MiPushMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id;
        synchronized (PushMessageReceiver.class) {
            id = nextNotificationId++;
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent clicked = PendingIntent.getBroadcast(context, id, intent(context, getClass(), message, "clicked"), flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getDescription())
                .setContentIntent(clicked)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
