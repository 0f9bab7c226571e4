// TEMP shared: stands in for part-baby-diary's diary.BabyDiaryActivity (only what the controller
// names); the lead drops this file at merge.
package com.syvolin.babycam.diary

import com.syvolin.base.ui.BaseActivity

class BabyDiaryActivity : BaseActivity() {
    companion object {
        const val SHOW_REPORT = 1
    }
}
