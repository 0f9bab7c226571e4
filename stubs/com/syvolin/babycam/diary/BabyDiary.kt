// TEMP shared: stands in for part-baby-diary's diary.BabyDiary (only the calendar entry the
// controller reads); the lead drops this file at merge.
package com.syvolin.babycam.diary

class BabyDiary {
    class BabyDiaryCalendar {
        var date: Long = 0
        var count: Int = 0
    }
}
