package com.dorvania.yicamera.soundfile

import com.google.gson.JsonElement
import com.syvolin.babycam.BaseResponse
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit endpoints of the recorded voice messages (VoiceManager), on BabyHttp's client: the GET
 * and DELETE calls get the signed query (userid, seq, timestamp, hmac), the POST bodies sign
 * themselves (Voice.VoiceBean, Voice.NameBody).
 */
interface VoiceApi {

    @GET("v8/voice/list")
    fun getVoiceList(@Query("userid") userid: String, @Query("serviceType") serviceType: String): Single<BaseResponse<List<Voice>>>

    @DELETE("v8/voice/delete")
    fun deleteVoiceById(@Query("id") id: Long): Single<BaseResponse<JsonElement>>

    @POST("v8/voice/save")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun uploadVoice(@Body voice: Voice.VoiceBean): Single<BaseResponse<JsonElement>>

    @POST("v8/voice/name")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun updateVoiceName(@Body body: Voice.NameBody): Single<BaseResponse<JsonElement>>

    /**
     * data is {"url": the URL the recording is PUT to}.
     */
    @GET("v8/voice/uploadurl")
    fun getUploadUrl(@Query("userid") userid: String, @Query("fileType") fileType: String,
                     @Query("serviceType") serviceType: String): Single<BaseResponse<JsonElement>>
}
