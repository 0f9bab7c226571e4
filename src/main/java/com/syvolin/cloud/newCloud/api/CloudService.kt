package com.syvolin.cloud.newCloud.api

import com.google.gson.JsonElement
import com.syvolin.cloud.newCloud.bean.ChargeCardInfo
import com.syvolin.cloud.newCloud.bean.CloudDeviceInfo
import com.syvolin.cloud.newCloud.bean.CloudImageInfoObject
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean
import com.syvolin.cloud.newCloud.bean.OrderInfo
import com.syvolin.cloud.newCloud.bean.QuickViewDay
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.bean.TrialInfo
import com.syvolin.cloud.newCloud.bean.WechatPayInfo
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The cloud storage server's requests, created from HttpEngine.baseHttp. Paths are relative to
 * its base URL. Queries are GET requests; calls that change an order, a service or a device are
 * form POSTs. Times are in seconds.
 */
interface CloudService {

    /**
     * State of the order with this code.
     */
    @GET("v2/cloud/order/status")
    fun queryOrder(@Query("code") orderCode: String): Observable<String>

    /**
     * Turns cloud recording of camera uid on or off; mode is the recording mode.
     */
    @FormUrlEncoded
    @POST("v2/cloud/device/flag")
    fun setCloudFlag(
        @Field("state") enable: Boolean,
        @Field("uid") uid: String,
        @Field("mode") mode: String
    ): Observable<String>

    /**
     * The free cloud offer of camera uid.
     */
    @GET("v2/cloud/free/info")
    fun getCloudFreeInfo(@Query("uid") uid: String): Observable<FreeCloudInfo>

    /**
     * The user's service that ends within the next seven days, if any.
     */
    @GET("v2/cloud/service/nearly_seven_day")
    fun queryNearlySevenDay(): Observable<NearlysevendayBean>

    /**
     * Cloud images of camera uid between startTime and endTime. pincode is the HMAC-SHA1 of the
     * camera's pin code, or empty.
     */
    @GET("v2/cloud/image/list")
    fun getCloudImages(
        @Query("uid") uid: String,
        @Query("start_time") startTime: Long,
        @Query("end_time") endTime: Long,
        @Query("firmware") firmware: Long,
        @Query("pincode") pincode: String
    ): Observable<CloudImageInfoObject>

    /**
     * Confirms a finished WeChat payment of the order.
     */
    @FormUrlEncoded
    @POST("v2/cloud/wechat/pay_result")
    fun setWechatPayResult(@Field("orderCode") orderCode: String): Observable<String>

    /**
     * Whether the user counts as new to cloud storage on appPlatform; the reply holds "newuser",
     * 1 for a new user.
     */
    @GET("v2/cloud/user/new")
    fun getCloudNewUser(@Query("appPlatform") appPlatform: String): Observable<JsonElement>

    /**
     * Same request as setWechatPayResult, made again to read the result a second time.
     */
    @FormUrlEncoded
    @POST("v2/cloud/wechat/pay_result")
    fun setWechatPayResultSecond(@Field("orderCode") orderCode: String): Observable<String>

    /**
     * Whether the user may still take the free trial on appPlatform.
     */
    @GET("v2/cloud/user/trial")
    fun getCloudTrialInfo(@Query("appPlatform") appPlatform: String): Observable<TrialInfo>

    /**
     * Playlist URLs of camera uid between startTime and endTime, under the keys "viewUrl",
     * "viewUrlX4" and "viewUrlX16" (normal, 4x and 16x speed). pincode is the HMAC-SHA1 of the
     * camera's pin code.
     */
    @GET("v2/cloud/video/url")
    fun getCloudVideo(
        @Query("uid") uid: String,
        @Query("start_time") startTime: Long,
        @Query("end_time") endTime: Long,
        @Query("pincode") pincode: String
    ): Observable<HashMap<String, String>>

    /**
     * The days with cloud video of camera uid between startTime and endTime.
     */
    @GET("v2/cloud/video/days")
    fun getCloudVideoDays(
        @Query("uid") uid: String,
        @Query("start_time") startTime: Long,
        @Query("end_time") endTime: Long
    ): Observable<List<QuickViewDay>>

    /**
     * Confirms a finished Alipay payment of the order.
     */
    @FormUrlEncoded
    @POST("v2/cloud/alipay/pay_result")
    fun setAlipayResult(@Field("orderCode") orderCode: String): Observable<String>

    /**
     * The signed Alipay order string for the order.
     */
    @GET("v2/cloud/alipay/pay_info")
    fun getAlipayInfo(@Query("orderCode") orderCode: String): Observable<String>

    /**
     * The order that follows the order beforeOrderCode and is not paid yet.
     */
    @GET("v2/cloud/order/pending")
    fun getPendingOrder(@Query("orderCode") beforeOrderCode: String): Observable<OrderInfo>

    /**
     * Sets up WeChat automatic renewal of the order for the account name and plan planId.
     */
    @FormUrlEncoded
    @POST("v2/cloud/wechat/auto_renew")
    fun getWechatAutoRenewInfo(
        @Field("orderCode") orderCode: String,
        @Field("account") name: String,
        @Field("planId") planId: String
    ): Observable<String>

    /**
     * WeChat payment parameters of the order.
     */
    @GET("v2/cloud/wechat/pay_info")
    fun getWechatPayInfo(@Query("orderCode") orderCode: String): Observable<WechatPayInfo>

    /**
     * WeChat payment parameters for renewing the order for the account name and plan planId.
     */
    @FormUrlEncoded
    @POST("v2/cloud/wechat/renew_pay_info")
    fun getWechatRenewPayInfo(
        @Field("orderCode") orderCode: String,
        @Field("account") name: String,
        @Field("planId") planId: String
    ): Observable<WechatPayInfo>

    /**
     * Redeems the charge card with this password on appPlatform. orderCode is sent only when not
     * null.
     */
    @FormUrlEncoded
    @POST("v2/cloud/charge_card/use")
    fun postChargeCard(
        @Field("chargeCardPwd") chargeCardPwd: String,
        @Field("appPlatform") appPlatform: String,
        @Field("orderCode") orderCode: String?
    ): Observable<String>

    /**
     * Activates the free cloud service of camera uid.
     */
    @FormUrlEncoded
    @POST("v2/cloud/device/activate")
    fun activateDeviceCloud(@Field("uid") uid: String): Observable<String>

    /**
     * What the charge card with this password holds.
     */
    @GET("v2/cloud/charge_card/info")
    fun queryChargeCard(@Query("cardPw") cardPw: String): Observable<ChargeCardInfo>

    /**
     * The cloud service of camera uid. A camera without one fails with result code 50004.
     */
    @GET("v2/cloud/device/info")
    fun queryDeviceCloudInfo(@Query("uid") uid: String): Observable<DeviceCloudInfo>

    /**
     * The cloud service of every camera of the user.
     */
    @GET("v2/cloud/device/list")
    fun queryDeviceCloudList(): Observable<List<CloudDeviceInfo>>

    /**
     * Number of cloud videos of camera uid between startTime and endTime.
     */
    @GET("v2/cloud/video/count")
    fun getCloudVideoCount(
        @Query("uid") uid: String,
        @Query("start_time") startTime: Long,
        @Query("end_time") endTime: Long
    ): Observable<String>

    /**
     * The user's services on appPlatform, which may list several platforms joined by ",".
     */
    @GET("v2/cloud/service/list")
    fun queryServiceList(@Query("appPlatform") appPlatform: String): Observable<MutableList<ServiceInfo>>

    /**
     * Deletes the service with this business order code.
     */
    @FormUrlEncoded
    @POST("v2/cloud/service/delete")
    fun deleteService(@Field("businessOrderCode") businessOrderCode: String): Observable<String>

    /**
     * Details of the order with this code.
     */
    @GET("v2/cloud/order/detail")
    fun getOrderDetail(@Query("orderCode") orderCode: String): Observable<String>

    /**
     * The free cloud offers of the cameras in uids, a list of uids joined by ",".
     */
    @GET("v2/cloud/free/list")
    fun getActiveInfo(@Query("uid") uids: String): Observable<MutableList<FreeCloudInfo>>
}
