package com.syvolin.cloud.e911.api

import com.syvolin.base.http.Response
import com.syvolin.cloud.e911.AddressDeviceList
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.newCloud.bean.AddressDetail
import com.syvolin.cloud.newCloud.bean.E911AuthInfo
import com.syvolin.cloud.newCloud.bean.E911Info
import com.syvolin.cloud.newCloud.bean.NearbyAddressList
import com.syvolin.cloud.newCloud.bean.QueryAddressInfo

import io.reactivex.i

import retrofit2.v.f_2
import retrofit2.v.k
import retrofit2.v.p
import retrofit2.v.u

interface E911Api {

    /**
     * Each name after "hmac:" matches a key that E911Repository puts into params. Adding or
     * renaming a field here means adding it to that map too.
     */
    @k("hmac:userid,seq,timestamp")
    @f_2("/users/address/query")
    fun queryAddresses(@u params: Map<String, String>): i<Response<List<AddressInfo>>>

    @f_2("/users/address/devices")
    @k("hmac:userid,seq,timestamp")
    fun getAddressDevices(@u params: Map<String, String>): i<Response<List<AddressDeviceList>>>

    @k("hmac:userid,seq,timestamp,addressId,deleteUids,insertUids")
    @p("/users/address/devices")
    fun updateAddressDevices(@u params: Map<String, String>): i<Response<String>>

    @k("hmac:userid,seq,timestamp,line1,line2,city,state,zip")
    @p("/users/address/add")
    fun addAddress(@u params: Map<String, String>): i<Response<AddressInfo>>

    @k("hmac:userid,seq,timestamp,addressId")
    @p("/users/address/delete")
    fun deleteAddress(@u params: Map<String, String>): i<Response<String>>

    @k("hmac:userid,seq,timestamp,addressId,line1,line2,city,state,zip")
    @p("/users/address/update")
    fun updateAddress(@u params: Map<String, String>): i<Response<String>>

    /**
     * The place and nearby endpoints under /vas return their body directly rather than inside
     * Response, and list no hmac keys.
     */
    @f_2("/vas/v8/e911/place/autocomplete/json")
    fun getAutoComplete(@u params: Map<String, String>): i<QueryAddressInfo>

    @f_2("/vas/v8/e911/place/details/json")
    fun getPlaceDetail(@u params: Map<String, String>): i<AddressDetail>

    /**
     * These /vas calls get a millisecond timestamp from the repository, while the /users calls get
     * seconds.
     */
    @f_2("/vas/v8/e911/noonlight/getAuthorizeUrl")
    fun getE911AuthUrl(@u params: Map<String, String>): i<Response<E911AuthInfo>>

    @f_2("/vas/v8/e911/users/state")
    fun getE911State(@u params: Map<String, String>): i<Response<E911Info>>

    @p("/vas/v8/e911/noonlight/alarms")
    fun sendE911Alert(@u params: Map<String, String>): i<Response<String>>

    @f_2("/vas/v8/e911/place/nearbysearch/json")
    fun getNearbyAddresses(@u params: Map<String, String>): i<NearbyAddressList>
}
