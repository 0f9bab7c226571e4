// TEMP shared: stands in for activity/smartservice/ServiceManager.kt (part-services brings it in);
// just the members the alarm screens call. The lead drops this at merge.
package com.dorvania.yicamera.activity.smartservice;

import android.content.Context;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    public static ServiceManager getSharedInstance() {
        return INSTANCE;
    }

    public void openPurchase(Context context) {
    }

    public boolean isValid() {
        return false;
    }
}
