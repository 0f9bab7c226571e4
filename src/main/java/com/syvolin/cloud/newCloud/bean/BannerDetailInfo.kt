package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

/**
 * The banners the server offers the user, as CloudRepository.getBannerAllList gets them. window
 * holds the banners shown as a window over the device list, null when the reply has none.
 */
@Keep
class BannerDetailInfo {
    val window: List<BannerDetailBean>? = null

    /**
     * One banner. Nothing in the app reads its contents yet.
     */
    @Keep
    class BannerDetailBean
}
