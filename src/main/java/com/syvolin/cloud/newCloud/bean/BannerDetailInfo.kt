package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

/**
 * The banners the server offers the user, as CloudRepository.getBannerAllList gets them. window
 * holds the banners shown as a window over the device list, null when the reply has none.
 */
@Keep
class BannerDetailInfo {
    val window: List<BannerDetailBean>? = null
    val top_banner: List<BannerDetailBean>? = null
    /** The page that sells the Cove service, null when the reply has none. */
    val coveUrl: String? = null

    /** The banners shown at the top of the device list, null when the reply has none. */
    fun getTopBanner(): List<BannerDetailBean>? = top_banner

    /**
     * One banner: its picture, the page or video it opens, and the time (ms) it is shown in.
     */
    @Keep
    class BannerDetailBean {
        var id: String? = null
        var title: String? = null
        var imageUrl: String? = null
        var url: String? = null
        var videoUrl: String? = null
        var startTime: Long = 0
        var endTime: Long = 0
    }
}
