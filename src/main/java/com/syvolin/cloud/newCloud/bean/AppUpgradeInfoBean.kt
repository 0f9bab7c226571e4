package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

/**
 * The server's upgrade information for an app version, as CloudRepository.getAppVersion gets it.
 * Nothing in the app reads its contents yet.
 */
@Keep
class AppUpgradeInfoBean {
    /** TEMP (part purchase): the field TaskActivity reads, until issue 7 fills this bean. */
    var status: Int = 0
}
