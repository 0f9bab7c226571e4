/*
 * Fetches a baby's report data (in-bed time, summaries, videos, environment, night graph,
 * recordings and report calendar) through the Retrofit interface BabyReportApi and exposes each as
 * an RxJava Observable. Most methods follow the same path: call the api, turn any error into a
 * default BaseResponse, then map a successful response to its payload and anything else to an
 * empty value. Only getRecordingList skips that error step and picks its own scheduler. The ids
 * given to the factory are fixed per instance and sent as request parameters.
 */
package com.syvolin.babycam

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvolin.babycam.report.BabyVideoData
import com.syvolin.babycam.report.EnvironmentData
import com.syvolin.babycam.report.NightReportData
import com.syvolin.babycam.voice.BabyVoice
import com.syvolin.log.AntsLog
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class BabyReportManager private constructor(
    private val userId: String,
    private val babyId: Long,
    private val deviceId: String
) {

    companion object {
        /**
         * Builds a new manager on every call with nothing cached, so each caller gets its own api
         * proxy.
         */
        fun instance(userid: String, babyid: Long, deviceId: String): BabyReportManager {
            return BabyReportManager(userid, babyid, deviceId)
        }
    }
    private var TAG = "BabyReportManager"

    /**
     * Created once per instance from the shared BabyHttp.retrofit, so every method of one manager
     * uses the same proxy.
     */
    private val api = BabyHttp.retrofit.create(BabyReportApi::class.java)

    fun getBabyInBed(date: Long): Observable<Int> {
        return api.getBabyInBed(babyId, date)
            .onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                // A success must carry a JsonObject with an integer inbedTime field, and that
                // field becomes the result; failure gives 0.
                return@map if (it.isSuccess) {
                    (it.data as JsonObject).get("inbedTime").asInt
                } else {
                    AntsLog.d(TAG, "getBabyInBed msg is ${it.msg}")
                    0
                }
            }
    }

    fun getBabySummary(rpttype: Long, date: Long): Observable<JsonObject> {
        return api.getBabySummary(babyId, rpttype, date)
            .onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                return@map if (it.isSuccess) {
                    // Only a JsonArray payload is read, and only its element at index 0. Any other
                    // payload, or a failed call, gives an empty JsonObject.
                    if (it.data is JsonArray && (it.data as JsonArray).size() > 0) {
                        // For a payload of [{a}, {b}] this returns {a}; the cast fails if the
                        // first element is not an object.
                        val element = (it.data as JsonArray).get(0)
                        element as JsonObject
                    } else {
                        JsonObject()
                    }
                } else {
                    AntsLog.d(TAG, "getBabySummary msg is ${it.msg}")
                    JsonObject()
                }
            }


    }

    fun getBabyVideoList(date: Long): Observable<List<BabyVideoData>> {
        // Only the date is sent, not babyId, and a failed response gives an empty list without
        // logging.
        return api.getVedioSummeryList(date)
            .onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                return@map if (it.isSuccess) {
                    it.data
                } else {
                    listOf()
                }
            }
    }

    fun getEnvironmentReportData(rptType: Long, date: Long): Observable<EnvironmentData> {
        return api.getEnvironmentReportData(
            babyId,
            rptType,
            date
        ).onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                // Success alone is not enough: a null or empty list also gives a blank
                // EnvironmentData, otherwise the first entry is returned.
                return@map if (it.isSuccess && it.data != null && it.data.size > 0) {
                    it.data[0]
                } else {
                    AntsLog.d(TAG, "getEnvironmentReportData msg is ${it.msg}")
                    EnvironmentData()
                }
            }
    }

    fun getNightReportGraphData(rptType: Long, date: Long): Observable<NightReportData> {
        return api.getNightReportGraphData(
            babyId,
            rptType,
            date
        ).onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                return@map if (it.isSuccess) {
                    if (it.data != null && it.data.size > 0) {
                        val json = it.data[0]
                        // Only the reportData field of the first list entry is parsed into
                        // NightReportData; an empty list gives a default instance.
                        val gson = GsonBuilder()
                        gson.serializeNulls()
                        gson.create().fromJson(
                            json.get("reportData"), NightReportData::class.java
                        )
                    } else {
                        NightReportData()
                    }
                } else {
                    AntsLog.d(TAG, "getNightReportGraphData msg is ${it.msg}")
                    NightReportData()
                }
            }
    }

    // 获取录音文件列表
    fun getRecordingList(
        startTime: Int,
        endTime: Int
    ): Observable<List<BabyVoice>> {
        val map = HashMap<String, String>()
        map["userid"] = userId
        map["startTime"] = startTime.toString()
        map["endTime"] = endTime.toString()
        // There is no error fallback here, so failures reach the subscriber. The request runs on
        // the IO scheduler, while the other methods leave threading to the caller.
        return api.getRecordingList(map)
            .subscribeOn(Schedulers.io())
            .map { response ->
                response.data
            }
    }

    fun getReportCalendar(start: Long, end: Long): Observable<List<BabyReportCalendar>> {
        // Asks for calendar entries between start and end for this baby; failure logs the message
        // and gives an empty list.
        return api.getReportCalendar(babyId, start, end)
            .onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                return@map if (it.isSuccess) {
                    it.data
                } else {
                    AntsLog.d(TAG, "getReportCalendar msg is ${it.msg}")
                    listOf()
                }
            }
    }
}
