package com.syvolin.babycam

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.syvolin.babycam.report.BabyVideoData
import com.syvolin.babycam.report.EnvironmentData
import com.syvolin.babycam.voice.BabyVoice

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The report endpoints of the baby service (BabyReportManager). Times are ms; a report is asked
 * for by its type (REPORT_DAY: the report of one day, its night and its environment) and the
 * start of its day.
 */
interface BabyReportApi {

    @GET("bs/v8/report/inbed")
    fun getBabyInBed(@Query("babyId") babyId: Long, @Query("date") date: Long): Observable<BaseResponse<JsonElement>>

    @GET("bs/v8/report/summary")
    fun getBabySummary(@Query("babyId") babyId: Long, @Query("rptType") rptType: Long, @Query("date") date: Long): Observable<BaseResponse<JsonElement>>

    @GET("bs/v8/videoSummary/list")
    fun getVedioSummeryList(@Query("date") date: Long): Observable<BaseResponse<List<BabyVideoData>>>

    @GET("bs/v8/report/environment")
    fun getEnvironmentReportData(@Query("babyId") babyId: Long, @Query("rptType") rptType: Long, @Query("date") date: Long): Observable<BaseResponse<List<EnvironmentData>>>

    @GET("bs/v8/report/night")
    fun getNightReportGraphData(@Query("babyId") babyId: Long, @Query("rptType") rptType: Long, @Query("date") date: Long): Observable<BaseResponse<List<JsonObject>>>

    @GET("bs/v8/voice/recording/list")
    fun getRecordingList(@QueryMap options: Map<String, String>): Observable<BaseResponse<List<BabyVoice>>>

    @GET("bs/v8/report/calendar")
    fun getReportCalendar(@Query("babyId") babyId: Long, @Query("startTime") startTime: Long, @Query("endTime") endTime: Long): Observable<BaseResponse<List<BabyReportCalendar>>>

    companion object {
        /**
         * The report of one day.
         */
        const val REPORT_DAY = 1L
    }
}
