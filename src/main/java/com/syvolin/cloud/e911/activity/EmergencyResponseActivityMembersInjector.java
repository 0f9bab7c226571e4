package com.syvolin.cloud.e911.activity;

import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.component.AppParams;
import com.syvolin.cloud.e911.api.E911Repository;

/**
 * Each method writes straight into a field of the activity, so those fields must stay non-private
 * and reachable from this package.
 */
public final class EmergencyResponseActivityMembersInjector implements c.a_2<EmergencyResponseActivity> {
    public static void injectSettings(EmergencyResponseActivity instance, AppParams settings) {
        instance.appParams = settings;
    }

    public static void injectDeviceManager(EmergencyResponseActivity instance, DeviceManager deviceManager) {
        instance.deviceDataSource = deviceManager;
    }

    public static void injectLocation(EmergencyResponseActivity instance, E911Repository location) {
        instance.e911Service = location;
    }
}
