package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

/**
 * The server's answer to a cloud image query for one camera and time window, as CloudRepository
 * hands it on: the images ("images", null when the reply has none) and the reply's "iv".
 */
@Keep
class CloudImageInfoObject {
    val images: List<ImageInfo>? = null
    val iv: String? = null

    /**
     * One image: its URL and its type.
     */
    @Keep
    class ImageInfo {
        val type: Int = 0
        val url: String = ""
    }
}
