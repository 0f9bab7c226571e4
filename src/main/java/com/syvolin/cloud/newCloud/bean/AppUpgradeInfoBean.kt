package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

/**
 * The server's upgrade information for an app version, as CloudRepository.getAppVersion and
 * AppUpgradeApi.getUpgradeInfo get it. status is the reply's "status", 0 when it has none.
 */
@Keep
class AppUpgradeInfoBean {
    var status: Int = 0
}
