package com.syvolin.babycam

import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.ui.BaseActivity

/**
 * TEMP (part-baby-diary owns this class): only the member BabyServiceActivity calls.
 */
object BabyServiceManager {
    fun activeService(activity: BaseActivity, deviceManager: DeviceManager) {
    }
}
