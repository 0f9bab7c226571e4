/*
 * Address lookup result: a list of predicted addresses plus a status string, both defaulting to
 * empty.
 */
package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

@Keep
data class QueryAddressInfo(var predictions:MutableList<AddressInfo> = mutableListOf(),var status:String="")
