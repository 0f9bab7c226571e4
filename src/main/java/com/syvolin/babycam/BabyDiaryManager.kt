/*
 * Wraps the baby diary HTTP endpoints for one user and baby and returns RxJava Observables
 * subscribed on the IO scheduler. List requests pass through parseDiary, which turns the JSON list
 * into BabyDiary items and records the server's paging cursor in nextId. A later getDiaryList call
 * on the same instance with a refreshType other than 1 continues from that cursor. instance()
 * builds a new manager on every call, so the cursor is never shared between instances.
 */
package com.syvolin.babycam

import com.alibaba.fastjson.JSON
import com.google.gson.JsonObject
import com.syvolin.babycam.diary.BabyDiary
import com.syvolin.log.AntsLog
import com.syvolin.base.prefs.TimeUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class BabyDiaryManager private constructor (private val userId: String, private val babyId: Long) {

    private val api = BabyHttp.retrofit.create(BabyInfoApi::class.java)
    private val dao = BabyModuleManager.babyDataBase.babyInfoDAO

    /**
     * Paging cursor taken from the last parsed response; it stays -1 until a list has been parsed.
     */
    var nextId: Long = -1L
        private set


    companion object {
        fun instance(userid: String, babyId: Long): BabyDiaryManager {
            return BabyDiaryManager(userid, babyId)
        }
    }


    /**
     * A null payload yields an empty list and leaves nextId unchanged. Entries that fail to parse
     * are printed and skipped, so one bad item doesn't drop the rest of the page.
     */
    private fun parseDiary(data: JsonObject?): ArrayList<BabyDiary> {

        val list = ArrayList<BabyDiary>()
        if (data != null) {
            val nextIdElement = data.get("nextId")
            nextId = nextIdElement.asLong

            val iterable = data.getAsJsonArray("list")
            if (iterable != null) {
                for (element in iterable) {
                    try {
                        val diary = JSON.parseObject(element.asJsonObject.toString(), BabyDiary::class.java)
                        diary.setType(BabyDiary.BABY_DIARY_CONTENT)
                        diary.headId = TimeUtils.toHeadId(diary.createTime)
                        list.add(diary)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        AntsLog.d("parseDiary", "---------- " + list.size)

        return list
    }

    fun deleteDiary(diaryId: Long): Observable<Boolean> {

        return api.deleteDiary(diaryId)
            .subscribeOn(Schedulers.io()).toObservable()
            .map {
                AntsLog.d("deleteDiary", "---------- " + it.toString())
                it.isSuccess
            }
    }

    fun editDiary(babyDiary: BabyDiary): Observable<Boolean> {
        val info = BabyModuleManager.user.profile
        // The request bean carries the current profile's userId, token and tokenSecret, read at
        // call time.
        return api.editDiary(babyDiary.toBean(info.userId, info.token, info.tokenSecret))
            .subscribeOn(Schedulers.io()).toObservable()
            .map {
                AntsLog.d("deleteDiary", "---------- " + it.toString())
                it.isSuccess
            }
    }

    /**
     * The babyId parameter is sent, not the constructor's; the window runs from 0 to the current
     * time.
     */
    fun getDiaryCalendar(babyId: Long): Observable<List<BabyDiary.BabyDiaryCalendar>> {
        val params = HashMap<String, String>()
        params["userid"] = userId
        params["babyId"] = babyId.toString()
        val time = System.currentTimeMillis()
        params["startTime"] = "0"
        params["endTime"] = time.toString()

        return api.getDiaryCalendar(params)
            .subscribeOn(Schedulers.io())
            .onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map { t: BaseResponse<MutableList<BabyDiary.BabyDiaryCalendar>?> ->
                if (t.isSuccess) {
                    t.data
                } else {
                    emptyList()
                }
            }
    }

    /**
     * Requests the first page of up to 10 entries in a fixed window, starting from nextId -1, yet
     * parseDiary still overwrites the stored cursor.
     */
    fun getDiaryList(babyId: Long, startTime: Long, endTime: Long): Observable<List<BabyDiary>> {

        val params = HashMap<String, String>()
        params["userid"] = userId
        params["babyId"] = babyId.toString()
        params["nextId"] = "-1"
        params["limit"] = "10"
        params["startTime"] = startTime.toString()
        params["endTime"] = endTime.toString()
        params["seq"] = "1"

        return api.getDiaryList(params).subscribeOn(Schedulers.io()).toObservable()
            .map {
                parseDiary(it.data)
            }

    }

    fun getDiaryList(babyId: Long, refreshType: Int, startTime: Long, limit: Int): Observable<List<BabyDiary>> {

        val params = HashMap<String, String>()
        params["userid"] = userId
        params["babyId"] = babyId.toString()
        // refreshType 1 restarts paging; any other value continues from the cursor left by the
        // previous parse.
        if (refreshType == 1) {
            params["nextId"] = "-1"
        } else {
            params["nextId"] = nextId.toString()
        }
        params["limit"] = limit.toString()
        // A startTime of -1 means no time filter. Otherwise the window is one day: a startTime of
        // 1000 gives an endTime of 1000 + 86400000 = 86401000.
        if (startTime != -1L) {
            params["startTime"] = startTime.toString()
            params["endTime"] = (startTime + 1000 * 60 * 60 * 24).toString()
        }

        params["seq"] = "1"

        return api.getDiaryList(params).subscribeOn(Schedulers.io()).toObservable()
            .map {
                parseDiary(it.data)
            }
    }
}
