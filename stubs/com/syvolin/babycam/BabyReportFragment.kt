// TEMP shared: stands in for part-baby-diary's first-commit BabyReportFragment (only the fields
// the baby component fills) while that file is still left out; the lead drops this file at merge.
package com.syvolin.babycam

import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.ui.BaseFragment

class BabyReportFragment : BaseFragment() {
    lateinit var mBabyInfoManager: BabyInfoManager
    lateinit var deviceManager: DeviceManager
    lateinit var userManager: Account
}
