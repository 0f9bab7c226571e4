package com.syvolin.cloud.newCloud.image

import com.syvolin.base.BaseApplication
import com.syvolin.cloud.newCloud.api.CloudApi
import com.syvolin.cloud.newCloud.api.CloudRepository as CloudApiRepository
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo
import io.reactivex.Observable

/**
 * The account's banners (v4/cloud/get_banner_all_list) and the Cove page's address. The device
 * list and the "Me" tab ask it; one instance per process.
 */
class BannerManager private constructor() {

    /** The Cove page the "Me" tab opens: the banners' Cove link, empty until they give one. */
    var coveUrl: String = ""

    /** The last banners loaded. */
    var bannerInfo: BannerDetailInfo? = null
        private set

    fun loadBannerInfo(): Observable<BannerDetailInfo> {
        val httpEngine = BaseApplication.getInstance().appComponent.getHttpEngine()
        return CloudApiRepository(httpEngine.baseHttp.create(CloudApi::class.java), httpEngine)
            .getBannerAllList()
            .doOnNext {
                bannerInfo = it
                coveUrl = it.coveUrl ?: ""
            }
    }

    companion object {
        private val instance = BannerManager()

        @JvmStatic
        fun getInstance(): BannerManager = instance
    }
}
