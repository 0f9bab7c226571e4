/*
 * Carries a single phone number string, defaulting to empty.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class NoonlightInfo (
        /**手机号*/
        var phone: String = "",
)
