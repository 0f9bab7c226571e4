package com.syvolin.babycam

import com.alibaba.fastjson.JSON
import com.google.gson.JsonObject
import com.syvolin.babycam.diary.BabyDiary
import com.syvolin.babycam.util.AntsLog
import com.syvolin.base.prefs.TimeUtils
import io.reactivex.i
import io.reactivex.q
import io.reactivex.schedulers.Schedulers

/**
 * Every instance() call builds a fresh manager, so the nextId paging cursor is kept per instance;
 * reuse one instance to page forward.
 */
class BabyDiaryManager private constructor (private val userId: String, private val babyId: Long) {

    private val api = BabyHttp.retrofit.create(BabyInfoApi::class.java)
    private val dao = BabyModuleManager.babyDataBase.babyInfoDAO

    /**
     * -1 stands for the first page; every parsed response overwrites it.
     */
    var nextId: Long = -1L
        private set


    companion object {
        fun instance(userid: String, babyId: Long): BabyDiaryManager {
            return BabyDiaryManager(userid, babyId)
        }
    }


    private fun parseDiary(ro: JsonObject?): ArrayList<BabyDiary> {

        val list = ArrayList<BabyDiary>()
        if (ro != null) {
            val nextIdElement = ro.get("nextId")
            // This is overwritten by any response, including the fixed-window query, which moves
            // the cursor used for paging.
            nextId = nextIdElement.asLong

            val iterable = ro.getAsJsonArray("list")
            if (iterable != null) {
                for (element in iterable) {
                    // A malformed entry is logged and skipped, so the result can hold fewer items
                    // than the server sent.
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

    fun deleteDiary(diaryId: Long): i<Boolean> {

        return api.deleteDiary(diaryId)
            .L(Schedulers.io())
            .v {
                AntsLog.d("deleteDiary", "---------- " + it.toString())
                it.isSuccess
            }
    }

    fun editDiary(babyDiary: BabyDiary): i<Boolean> {
        val info = BabyModuleManager.user
        return api.editDiary(babyDiary.toBean(info.userAccount(), info.token, info.tokenSecret()))
            .L(Schedulers.io())
            .v {
                AntsLog.d("deleteDiary", "---------- " + it.toString())
                it.isSuccess
            }
    }

    fun getDiaryCalendar(babyId: Long): q<List<BabyDiary.BabyDiaryCalendar>> {
        val params = HashMap<String, String>()
        params["userid"] = userId
        params["babyId"] = babyId.toString()
        val time = System.currentTimeMillis()
        params["startTime"] = "0"
        params["endTime"] = time.toString()

        return api.getDiaryCalendar(params)
            .u(Schedulers.io())
            .o {
                it.printStackTrace()
                BaseResponse()
            }
            .m { t: BaseResponse<List<BabyDiary.BabyDiaryCalendar>> ->
                if (t.isSuccess) {
                    // An unsuccessful response yields an empty list rather than an error.
                    t.data
                } else {
                    emptyList()
                }
            }
    }

    fun getDiaryList(babyId: Long, startTime: Long, endTime: Long): i<List<BabyDiary>> {

        val params = HashMap<String, String>()
        params["userid"] = userId
        params["babyId"] = babyId.toString()
        // Always starts from the first page with at most 10 items inside the given window.
        params["nextId"] = "-1"
        params["limit"] = "10"
        params["startTime"] = startTime.toString()
        params["endTime"] = endTime.toString()
        params["seq"] = "1"

        return api.getDiaryList(params).L(Schedulers.io())
            .v {
                parseDiary(it.data)
            }

    }

    fun getDiaryList(babyId: Long, refreshType: Int, startTime: Long, limit: Int): i<List<BabyDiary>> {

        val params = HashMap<String, String>()
        params["userid"] = userId
        params["babyId"] = babyId.toString()
        // refreshType 1 restarts from the first page; any other value continues from the nextId of
        // the last parsed response.
        if (refreshType == 1) {
            params["nextId"] = "-1"
        } else {
            params["nextId"] = nextId.toString()
        }
        params["limit"] = limit.toString()
        // -1 means no time filter; otherwise the window is one day, 1000 * 60 * 60 * 24 =
        // 86,400,000 ms, which still fits in Int before being added to the Long.
        if (startTime != -1L) {
            params["startTime"] = startTime.toString()
            params["endTime"] = (startTime + 1000 * 60 * 60 * 24).toString()
        }

        params["seq"] = "1"

        return api.getDiaryList(params).L(Schedulers.io())
            .v {
                parseDiary(it.data)
            }
    }
}
