package com.syvolin.babycam.diary

/**
 * TEMP (part-baby-diary owns this class): only the nested types BabyInfoApi names.
 */
class BabyDiary {
    class BabyDiaryCalendar

    class BabyDiaryBean
}
