// TEMP shared: stands in for part-baby-diary's first-commit diary.BabyDiaryFragment (only the
// fields the baby component fills) while that file is still left out; the lead drops this file
// at merge.
package com.syvolin.babycam.diary

import com.syvolin.babycam.BabyInfoManager
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.ui.BaseFragment

class BabyDiaryFragment : BaseFragment() {
    lateinit var deviceManager: DeviceManager
    lateinit var userManager: Account
    lateinit var mBabyInfoManager: BabyInfoManager
}
