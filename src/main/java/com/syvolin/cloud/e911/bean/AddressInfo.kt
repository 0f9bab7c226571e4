/*
 * Holds a postal address, its id and its linked devices; deviceList is @Transient, so Java
 * serialization leaves it out.
 */
package com.syvolin.cloud.e911.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class AddressInfo(
    var addressId: Int = 0,
    var city: String = "",
    var line1: String = "",
    var line2: String = "",
    var state: String = "",
    var zip: String = "",
    @Transient
    var deviceList: MutableList<AddressDeviceInfo> = ArrayList()
) : Serializable
