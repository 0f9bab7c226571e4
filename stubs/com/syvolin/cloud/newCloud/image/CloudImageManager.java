// TEMP shared (part "services"): a minimal stand-in for the first-commit image/CloudImageManager.kt of part
// "image", only what the cloud graph (CloudModule, CloudFacade) names. The lead drops this file at merge.
package com.syvolin.cloud.newCloud.image;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;

public class CloudImageManager {
    public CloudImageManager(Account account, DeviceManager deviceManager) {
    }

    public boolean isCloudDataReady() {
        return false;
    }
}
