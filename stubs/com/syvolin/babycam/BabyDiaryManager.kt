// TEMP shared: stands in for part-baby-diary's first-commit BabyDiaryManager (only what the
// controller calls) while that file is still left out; the lead drops this file at merge.
package com.syvolin.babycam

import com.syvolin.babycam.diary.BabyDiary
import io.reactivex.Single

class BabyDiaryManager private constructor(private val userId: String, private val babyId: Long) {
    companion object {
        fun instance(userid: String, babyId: Long): BabyDiaryManager = BabyDiaryManager(userid, babyId)
    }

    fun getDiaryCalendar(babyId: Long): Single<List<BabyDiary.BabyDiaryCalendar>> = Single.just(emptyList())
}
