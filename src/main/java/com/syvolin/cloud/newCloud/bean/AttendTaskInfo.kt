/*
 * Groups one task's reward, type, period, image, title and count values; every field is required.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class AttendTaskInfo(
    var rewardType: Int,
    var taskType: Int,
    var subTask: Int,
    var period: Int,
    var baseReward: String,
    var extraReward: String,
    var img: String,
    var title: String,
    var count: Int
)
