/*
 * Carries only the authorization URL for the E911 service.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class E911AuthInfo(var authorizeUrl: String)
