// TEMP shared: stands in for part-baby-info's first-commit BabyInfoEditActivity (only what the
// controller and the baby component use) while that file is still left out; the lead drops this
// file at merge.
package com.syvolin.babycam

import com.syvolin.base.ui.BaseActivity

class BabyInfoEditActivity : BaseActivity() {
    lateinit var babyInfoManager: BabyInfoManager

    companion object {
        var ACTION_EDIT = 0
    }
}
