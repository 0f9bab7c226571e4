package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

/**
 * The banners the server offers the user, as CloudRepository.getBannerAllList gets them.
 * Nothing in the app reads its contents yet.
 */
@Keep
class BannerDetailInfo
