// TEMP shared: stands in for part-baby-info's first-commit BabyServiceActivity (only the fields
// the baby component fills) while that file is still left out; the lead drops this file at merge.
package com.syvolin.babycam

import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.ui.BaseActivity

class BabyServiceActivity : BaseActivity() {
    lateinit var deviceManager: DeviceManager
    lateinit var babyInfoManager: BabyInfoManager
}
