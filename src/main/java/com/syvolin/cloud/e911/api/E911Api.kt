/*
 * Declares the Retrofit endpoints for the user's saved E911 addresses, the devices tied to each
 * address, place lookup, and the E911 state, auth link and alarm. Every method takes its
 * parameters as one query map and returns an RxJava Observable. E911Repository builds those maps
 * and unwraps the results. Endpoints under /users carry an hmac header, while those under
 * /vas/v8/e911 do not.
 */
package com.syvolin.cloud.e911.api

import com.syvolin.base.http.Response
import com.syvolin.cloud.e911.AddressDeviceList
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.newCloud.bean.AddressDetail
import com.syvolin.cloud.newCloud.bean.E911AuthInfo
import com.syvolin.cloud.newCloud.bean.E911Info
import com.syvolin.cloud.newCloud.bean.NearbyAddressList
import com.syvolin.cloud.newCloud.bean.QueryAddressInfo

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface E911Api {

    /**
     * The hmac header value names the query keys the call depends on. Every key listed here and on
     * the other /users methods is one the repository puts in the map.
     */
    @Headers("hmac:userid,seq,timestamp")
    @GET("/users/address/query")
    fun queryAddresses(@QueryMap params: Map<String, String>): Observable<Response<List<AddressInfo>>>

    @GET("/users/address/devices")
    @Headers("hmac:userid,seq,timestamp")
    fun getAddressDevices(@QueryMap params: Map<String, String>): Observable<Response<List<AddressDeviceList>>>

    @Headers("hmac:userid,seq,timestamp,addressId,deleteUids,insertUids")
    @POST("/users/address/devices")
    fun updateAddressDevices(@QueryMap params: Map<String, String>): Observable<Response<String>>

    @Headers("hmac:userid,seq,timestamp,line1,line2,city,state,zip")
    @POST("/users/address/add")
    fun addAddress(@QueryMap params: Map<String, String>): Observable<Response<AddressInfo>>

    @Headers("hmac:userid,seq,timestamp,addressId")
    @POST("/users/address/delete")
    fun deleteAddress(@QueryMap params: Map<String, String>): Observable<Response<String>>

    @Headers("hmac:userid,seq,timestamp,addressId,line1,line2,city,state,zip")
    @POST("/users/address/update")
    fun updateAddress(@QueryMap params: Map<String, String>): Observable<Response<String>>

    /**
     * This method, getPlaceDetail and getNearbyAddresses return their bean directly rather than
     * inside Response, so the repository cannot pass them through its Response-unwrapping
     * transformer.
     */
    @GET("/vas/v8/e911/place/autocomplete/json")
    fun getAutoComplete(@QueryMap params: Map<String, String>): Observable<QueryAddressInfo>

    @GET("/vas/v8/e911/place/details/json")
    fun getPlaceDetail(@QueryMap params: Map<String, String>): Observable<AddressDetail>

    @GET("/vas/v8/e911/noonlight/getAuthorizeUrl")
    fun getE911AuthUrl(@QueryMap params: Map<String, String>): Observable<Response<E911AuthInfo>>

    @GET("/vas/v8/e911/users/state")
    fun getE911State(@QueryMap params: Map<String, String>): Observable<Response<E911Info>>

    @POST("/vas/v8/e911/noonlight/alarms")
    fun sendE911Alert(@QueryMap params: Map<String, String>): Observable<Response<String>>

    @GET("/vas/v8/e911/place/nearbysearch/json")
    fun getNearbyAddresses(@QueryMap params: Map<String, String>): Observable<NearbyAddressList>
}
