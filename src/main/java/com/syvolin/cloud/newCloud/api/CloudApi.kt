/*
 * Retrofit generates the implementation from these annotations, so each method declares only its
 * path, HTTP verb, parameter style and reply type. Calling a method only builds the Observable;
 * the request goes out when it is subscribed, and the envelope's data is parsed into the declared
 * type. Some replies declare String or JsonElement data and leave the parsing to whoever reads
 * them, while the others map straight onto the beans imported here.
 */
package com.syvolin.cloud.newCloud.api

import com.google.gson.JsonElement
import com.syvolin.base.http.Response
import com.syvolin.cloud.newCloud.bean.AppUpgradeInfoBean
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo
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

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The cloud server's requests, created from HttpEngine.baseHttp's Retrofit; paths are relative to
 * its base URL. CloudRepository builds (and where needed signs) each parameter map: queries send
 * it as the query string, calls that change an order, a service, a binding or videos send it as a
 * form body. Every reply is the server's Response envelope.
 */
interface CloudApi {

    /**
     * Each map entry becomes one query parameter, URL-encoded by Retrofit; a null key or value
     * makes Retrofit throw when the request is built.
     */
    @GET("v4/cloud/query_charge_card")
    fun queryChargeCard(@QueryMap params: Map<String, String>): Observable<Response<ChargeCardInfo>>

    @FormUrlEncoded
    @POST("v4/cloud/post_charge_card")
    fun postChargeCard(@FieldMap params: Map<String, String>): Observable<Response<String>>

    /**
     * The data is parsed into a list of CloudDeviceInfo.
     */
    @GET("v4/cloud/query_device_cloud_list")
    fun queryDeviceCloudList(@QueryMap params: Map<String, String>): Observable<Response<List<CloudDeviceInfo>>>

    @FormUrlEncoded
    @POST("v4/cloud/delete_service")
    fun deleteService(@FieldMap params: Map<String, String>): Observable<Response<String>>

    /**
     * Binds or unbinds a device; with or without the "version" key.
     */
    @FormUrlEncoded
    @POST("v4/cloud/set_device_bind")
    fun setDeviceBind(@FieldMap params: Map<String, String>): Observable<Response<String>>

    /**
     * The data is declared as String, so the order comes back unparsed.
     */
    @GET("v4/cloud/query_order")
    fun queryOrder(@QueryMap params: Map<String, String>): Observable<Response<String>>

    @GET("v4/cloud/query_device_cloud_info")
    fun queryDeviceCloudInfo(@QueryMap params: Map<String, String>): Observable<Response<DeviceCloudInfo>>

    @GET("v4/cloud/get_cloud_free_info")
    fun getCloudFreeInfo(@QueryMap params: Map<String, String>): Observable<Response<FreeCloudInfo>>

    @FormUrlEncoded
    @POST("v4/cloud/activate_device_cloud")
    fun activateDeviceCloud(@FieldMap params: Map<String, String>): Observable<Response<String>>

    /**
     * The data stays a raw Gson JsonElement, so no bean fixes its shape and the reader has to
     * check it.
     */
    @GET("v4/cloud/get_cloud_new_user")
    fun getCloudNewUser(@QueryMap params: Map<String, String>): Observable<Response<JsonElement>>

    /**
     * Parses into the same FreeCloudInfo bean as get_cloud_free_info, but as a list.
     */
    @GET("v4/cloud/get_active_info")
    fun getActiveInfo(@QueryMap params: Map<String, String>): Observable<Response<MutableList<FreeCloudInfo>>>

    @GET("v4/cloud/get_wechat_auto_renew_info")
    fun getWechatAutoRenewInfo(@QueryMap params: Map<String, String>): Observable<Response<String>>

    /**
     * This request and the renewal one below share WechatPayInfo, so a field added for one appears
     * in both.
     */
    @GET("v4/cloud/get_wechat_pay_info")
    fun getWechatPayInfo(@QueryMap params: Map<String, String>): Observable<Response<WechatPayInfo>>

    @GET("v4/cloud/get_wechat_renew_pay_info")
    fun getWechatRenewPayInfo(@QueryMap params: Map<String, String>): Observable<Response<WechatPayInfo>>

    @FormUrlEncoded
    @POST("v4/cloud/set_wechat_pay_result")
    fun setWechatPayResult(@FieldMap params: Map<String, String>): Observable<Response<String>>

    /**
     * Unlike the WeChat pay info requests, both Alipay info replies declare String data.
     */
    @GET("v4/cloud/get_alipay_renew_info")
    fun getAlipayRenewInfo(@QueryMap params: Map<String, String>): Observable<Response<String>>

    @GET("v4/cloud/get_alipay_info")
    fun getAlipayInfo(@QueryMap params: Map<String, String>): Observable<Response<String>>

    @FormUrlEncoded
    @POST("v4/cloud/set_alipay_result")
    fun setAlipayResult(@FieldMap params: Map<String, String>): Observable<Response<String>>

    @GET("v4/cloud/query_service_list")
    fun queryServiceList(@QueryMap params: Map<String, String>): Observable<Response<MutableList<ServiceInfo>>>

    @GET("v4/cloud/get_banner_all_list")
    fun getBannerAllList(@QueryMap params: Map<String, String>): Observable<Response<BannerDetailInfo>>

    @GET("v4/cloud/get_banner_statistics")
    fun getBannerStatistics(@QueryMap params: Map<String, String>): Observable<Response<String>>

    @FormUrlEncoded
    @POST("v4/cloud/set_cloud_flag")
    fun setCloudFlag(@FieldMap params: Map<String, String>): Observable<Response<String>>

    /**
     * The data is parsed into a flat map of string keys to string values.
     */
    @GET("v4/cloud/get_cloud_video")
    fun getCloudVideo(@QueryMap params: Map<String, String>): Observable<Response<HashMap<String, String>>>

    @FormUrlEncoded
    @POST("v4/cloud/delete_cloud_video")
    fun deleteCloudVideo(@FieldMap params: Map<String, String>): Observable<Response<String>>

    @GET("v4/cloud/get_cloud_video_count")
    fun getCloudVideoCount(@QueryMap params: Map<String, String>): Observable<Response<String>>

    @GET("v4/cloud/get_cloud_images")
    fun getCloudImages(@QueryMap params: Map<String, String>): Observable<Response<CloudImageInfoObject>>

    @GET("v4/cloud/get_cloud_trial")
    fun getCloudTrial(@QueryMap params: Map<String, String>): Observable<Response<TrialInfo>>

    @GET("v4/cloud/get_cloud_video_days")
    fun getCloudVideoDays(@QueryMap params: Map<String, String>): Observable<Response<List<QuickViewDay>>>

    @GET("v4/cloud/query_nearly_seven_day")
    fun queryNearlySevenDay(@QueryMap params: Map<String, String>): Observable<Response<NearlysevendayBean>>

    @GET("v4/cloud/get_pending_order")
    fun getPendingOrder(@QueryMap params: Map<String, String>): Observable<Response<OrderInfo>>

    @GET("v4/cloud/get_order_detail")
    fun getOrderDetail(@QueryMap params: Map<String, String>): Observable<Response<String>>

    /**
     * Shares AppUpgradeInfoBean with AppUpgradeApi.getUpgradeInfo, so a change to that bean
     * affects both.
     */
    @GET("v4/cloud/get_app_version")
    fun getAppVersion(@QueryMap params: Map<String, String>): Observable<Response<AppUpgradeInfoBean>>
}
