package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

/**
 * The server's answer to a cloud image query for one camera and time window: the images (their
 * event type, URL and key) and the iv. CloudRepository hands it on as it came.
 */
@Keep
class CloudImageInfoObject(
    val images: List<Image>? = null,
    val iv: String? = null
) {
    @Keep
    class Image(
        val type: Int = 0,
        val url: String = "",
        val password: String = ""
    )
}
