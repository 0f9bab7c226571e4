/*
 * Pairs an eiNumber string with its DeviceCloudInfo status object; neither field has a default.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class CloudDeviceInfo(
    var eiNumber: String,
    var deviceCloudStatus: DeviceCloudInfo
)
