// TEMP shared (part "services"): a minimal stand-in for com.syvolin.cloud.newCloud.image.CloudDeviceSync,
// which part "video" owns; only what CloudFacade calls. The lead drops this file at merge.
package com.syvolin.cloud.newCloud.image;

import android.content.Context;

public class CloudDeviceSync {
    private static final CloudDeviceSync INSTANCE = new CloudDeviceSync();

    public static CloudDeviceSync getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
