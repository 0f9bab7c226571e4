/*
 * Declares the Retrofit endpoints of the baby backend: baby records, binding babies to camera
 * devices by uid, camera switch settings, diaries, storage and service status, video summary
 * deletion and feedback. Each annotation supplies the HTTP verb and a path that is resolved
 * against the base URL of the Retrofit instance that creates this interface. Responses are wrapped
 * in BaseResponse and exposed as RxJava Single, Observable or Flowable, and the request is sent
 * when the result is subscribed to. The companion object repeats a few of the paths as plain
 * strings.
 */
package com.syvolin.babycam

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.syvolin.babycam.babyinfo.BabyBindInfo
import com.syvolin.babycam.diary.BabyDiary
import com.syvolin.babycam.mybaby.BabyCamConfig
import com.syvolin.babycam.mybaby.BabySwitch
import com.syvolin.babycam.report.FeedbackBody

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface BabyInfoApi {

    /**
     * The BabyInfoBean is serialized as the JSON request body.
     */
    @POST("bs/v8/baby/save")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun saveBaby(@Body info: BabyInfoBean): Single<BaseResponse<JsonObject>>;

    /**
     * Takes a raw JsonObject, so the caller chooses which fields are sent.
     */
    @POST("bs/v8/baby/update")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun updateBaby(@Body body: JsonObject): Single<BaseResponse<JsonElement>>

    /**
     * The {id} segment is filled from the Long id, e.g. 42 gives bs/v8/baby/42.
     */
    @DELETE("bs/v8/baby/{id}")
    fun deleteBaby(@Path("id") id: Long): Single<BaseResponse<JsonElement>>

    /**
     * The user id is a String here, while the diary storage and service status calls take a Long
     * user id.
     */
    @GET("bs/v8/baby/list/{userId}")
    fun getBabyList(@Path("userId") id: String): Single<BaseResponse<List<BabyInfo>>>

    @GET("bs/v8/baby/headimg/{userId}")
    fun getBabyAvatarUploadPath(@Path("userId") userId: String): Single<BaseResponse<JsonObject>>

    @GET("bs/v8/baby/switch/{id}")
    fun getBabySwitch(@Path("id") id: Long): Single<BaseResponse<JsonElement>>

    @POST("bs/v8/baby/switch")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun setBabySwitch(@Body body: BabySwitch.BabySwitchBean): Single<BaseResponse<JsonElement>>

    /**
     * Unlike the other JSON POSTs, no Content-Type header is declared here, so the converter's
     * default applies.
     */
    @POST("bs/v8/baby/equipment/bind")
    fun bindBaby(@Body info: BabyBindInfo): Single<BaseResponse<JsonElement>>

    /**
     * babyId goes in the path and the device uid in the query, e.g. babyId 7 and uid abc give
     * bs/v8/baby/equipment/7?uid=abc.
     */
    @DELETE("bs/v8/baby/equipment/{babyId}")
    fun unbindBaby(@Path("babyId") babyId: Long, @Query("uid") uid: String): Single<BaseResponse<JsonElement>>

    /**
     * Looks up the baby bound to the device with this uid.
     */
    @GET("bs/v8/baby/equipment")
    fun getBabyInfoOnDevice(@Query("uid") uid: String): Single<BaseResponse<BabyInfo>>

    /**
     * Same path as unbindBaby, but a GET, which lists the devices bound to the baby.
     */
    @GET("bs/v8/baby/equipment/{babyId}")
    fun getDevicesOnBaby(@Path("babyId") babyId: Long): Single<BaseResponse<JsonElement>>


    @GET("bs/v8/baby/equipment/switch")
    fun getBabyCamConfig(@Query("uid") uid: String): Single<BaseResponse<BabyCamConfig>>

    @POST("bs/v8/baby/equipment/switch")
    @Headers("Content-Type: application/json;charset=UTF-8")
    fun updateBabyCamConfig(@Body config: BabyCamConfig.BabyCamConfigBean): Single<BaseResponse<JsonElement>>

    /**
     * 获取日历
     */
    @GET("bs/v8/diary/calendar")
    fun getDiaryCalendar(@QueryMap options: Map<String, String>): Observable<BaseResponse<MutableList<BabyDiary.BabyDiaryCalendar>?>>
    /**
     * Each map entry becomes one query parameter; unlike most calls this returns a Flowable.
     */
    @GET("bs/v8/diary/list")
    fun getDiaryList(@QueryMap options: Map<String, String>): Flowable<BaseResponse<JsonObject?>>

    @POST("bs/v8/diary/edit")
    fun editDiary(@Body diary: BabyDiary.BabyDiaryBean): Flowable<BaseResponse<JsonElement>>

    @DELETE("bs/v8/diary/{id}")
    fun deleteDiary(@Path("id") id: Long): Flowable<BaseResponse<JsonElement>>

    /**
     * The query key is the lower-case userid, unlike the camel-case path names elsewhere.
     */
    @GET("bs/v8/diary/getDiaryStorage")
    fun getBabyStorageStatus(@Query("userid") id: Long): Single<BaseResponse<BabyStorageStatus>>


    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * part of the base URL; the feedback call below does the same.
     */
    @DELETE("/bs/v8/videoSummary/{id}")
    fun deleteNightVideo(@Path("id") id: Long): Single<BaseResponse<JsonElement>>

    @GET("bs/v8/storage/status")
    fun getBabyServiceStatus(@Query("babyId") babyId: Long, @Query("userid") id: Long): Single<BaseResponse<BabyServiceStatus>>


    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/bs/v8/feedback/save")
    fun feedback(@Body body: FeedbackBody):Single<BaseResponse<String>>

    /**
     * These strings are copies of annotation paths; being var, reassigning them does not change
     * the paths Retrofit uses, which come only from the annotations.
     */
    companion object {
        var URL_DELETE_BABY: String = "bs/v8/baby/{id}";
        var URL_LIST_BABY: String = "bs/v8/baby/list/{userId}"
        var URL_SAVE_BABY: String = "bs/v8/baby/save"
        var URL_UPDATE_BABY: String = "bs/v8/baby/update"
        var URL_GET_BABY_AVATAR_URL: String = "bs/v8/baby/headimg/{userId}"
    }
}
