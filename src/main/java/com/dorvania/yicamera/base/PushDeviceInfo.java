package com.dorvania.yicamera.base;

import android.content.Context;
import android.text.TextUtils;

import com.syvolin.base.EventBus;
import com.syvolin.base.event.MiPushEvent;

import java.util.LinkedHashSet;
import java.util.Set;

import io.reactivex.disposables.Disposable;

/**
 * The cameras that sent a push the user has not looked at yet (the camera tab shows a dot while
 * there are some), and deviceId, the camera of the push the app was opened from. register
 * starts counting the pushes that arrive, unregister stops and forgets them.
 */
public class PushDeviceInfo {
    public static String deviceId = "";
    private static final Set<String> DEVICES = new LinkedHashSet<>();
    private static Disposable subscription;

    public static synchronized void register(Context context) {
        if (subscription != null) {
            return;
        }
        subscription = EventBus.getInstance().toObservable(MiPushEvent.class).subscribe(event -> {
            if (!TextUtils.isEmpty(event.getDeviceId())) {
                synchronized (PushDeviceInfo.class) {
                    DEVICES.add(event.getDeviceId());
                }
            }
        });
    }

    public static synchronized void unregister(Context context) {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        DEVICES.clear();
    }

    public static synchronized int getSize() {
        return DEVICES.size();
    }

    public static synchronized boolean hasDevice() {
        return !DEVICES.isEmpty();
    }
}
