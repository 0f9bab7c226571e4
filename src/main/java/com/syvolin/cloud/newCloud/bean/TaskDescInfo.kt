/*
 * Task description data: totals, image, state and title held as plain mutable fields.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class TaskDescInfo(var total:Int,var img:String,var state:Int,var title:String, var ursTotal:Int)
