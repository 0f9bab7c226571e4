/*
 * Holds two integer fields, trial and subscription, with no defaults and no logic.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class TrialInfo( var trial:Int,   var subscription:Int)
