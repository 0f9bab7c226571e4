// TEMP shared: stands in for part-baby-info's first-commit BabyInfoEditPresenter (only what the
// controller and the baby component use) while that file is still left out; the lead drops this
// file at merge.
package com.syvolin.babycam

import com.syvolin.base.bean.Account

class BabyInfoEditPresenter(babyId: Long) {
    lateinit var babyInfoManager: BabyInfoManager
    lateinit var userManager: Account

    enum class ActivityEvent {
        START, PAUSE
    }
}
