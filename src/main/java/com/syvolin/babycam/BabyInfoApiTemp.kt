package com.syvolin.babycam

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.syvolin.babycam.diary.BabyDiary

import io.reactivex.Flowable
import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * TEMP: the members of part-baby-info's BabyInfoApi that the diary and the reports call, as
 * BabyInfoApi.kt declares them.
 */
interface BabyInfoApi {

    @GET("bs/v8/diary/calendar")
    fun getDiaryCalendar(@QueryMap options: Map<String, String>): Observable<BaseResponse<MutableList<BabyDiary.BabyDiaryCalendar>?>>

    @GET("bs/v8/diary/list")
    fun getDiaryList(@QueryMap options: Map<String, String>): Flowable<BaseResponse<JsonObject?>>

    @POST("bs/v8/diary/edit")
    fun editDiary(@Body diary: BabyDiary.BabyDiaryBean): Flowable<BaseResponse<JsonElement>>

    @DELETE("bs/v8/diary/{id}")
    fun deleteDiary(@Path("id") id: Long): Flowable<BaseResponse<JsonElement>>

    @GET("bs/v8/storage/status")
    fun getBabyServiceStatus(@Query("babyId") babyId: Long, @Query("userid") id: Long): Observable<BaseResponse<BabyServiceStatus?>>
}
