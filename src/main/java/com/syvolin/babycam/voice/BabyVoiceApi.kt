package com.syvolin.babycam.voice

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
 * Retrofit endpoints of the recorded lullabies (BabyVoiceManager), on BabyHttp's client: the GET
 * and DELETE calls get the signed query (userid, seq, timestamp, hmac), the POST bodies sign
 * themselves.
 */
interface BabyVoiceApi {

    @GET("bs/v8/voice/list")
    fun getBabyVoiceList(@Query("userid") userid: String): Single<BaseResponse<List<BabyVoice>>>

    @GET("bs/v8/voice/info")
    fun getBabyVoiceById(@Query("id") id: Long): Single<BaseResponse<BabyVoice>>

    @DELETE("bs/v8/voice/delete")
    fun deleteBabyVoiceById(@Query("id") id: Long): Single<BaseResponse<JsonElement>>

    @POST("bs/v8/voice/save")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun uploadBabyVoice(@Body voice: BabyVoice.BabyVoiceBean): Single<BaseResponse<JsonElement>>

    @POST("bs/v8/voice/name")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun updateVoiceName(@Body body: BabyVoice.NameBody): Single<BaseResponse<JsonElement>>

    /**
     * data is {"fileUrl": the URL the recording is PUT to}.
     */
    @GET("bs/v8/voice/uploadurl")
    fun getUploadUrl(@Query("userid") userid: String): Single<BaseResponse<JsonElement>>

    /**
     * data is {"mode": the camera's play mode}.
     */
    @GET("bs/v8/voice/mode")
    fun getPlayerMode(@Query("uid") deviceUid: String, @Query("userid") userid: String): Single<BaseResponse<JsonElement>>

    @POST("bs/v8/voice/mode")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun setPlayerMode(@Body body: BabyVoiceMode): Single<BaseResponse<JsonElement>>
}
