package com.syvolin.babycam

import com.dorvania.yicamera.room.AppDataBase
import com.syvolin.babycam.diary.BabyDiaryFragment
import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.Account
import com.syvolin.base.component.AppComponent

/**
 * The baby module's entry: its component, database and user, from the app's AppComponent. The
 * request client (BabyHttp) is built for each new AppComponent.
 */
object BabyModuleManager {
    private var appComponent: AppComponent? = null

    private fun component(): AppComponent {
        val component = BaseApplication.getInstance().appComponent
        if (component !== appComponent) {
            appComponent = component
            BabyHttp()
        }
        return component
    }

    val babyCamComponent: BabyCamComponent
        get() {
            component()
            return BabyCamComponent
        }

    val babyDataBase: IBabyDataBase
        get() = AppDataBase.getOrCreate(BaseApplication.getInstance())

    val user: Account
        get() = component().account

    /**
     * Fills the members that the module's screens have injected.
     */
    object BabyCamComponent {
        fun inject(fragment: BabyDiaryFragment) {
            val component = component()
            fragment.deviceManager = component.deviceManager
            fragment.userManager = component.account
            fragment.mBabyInfoManager = BabyInfoManager.instance(component.account.getUserId())
        }

        fun inject(fragment: BabyReportFragment) {
            val component = component()
            fragment.deviceManager = component.deviceManager
            fragment.userManager = component.account
            fragment.mBabyInfoManager = BabyInfoManager.instance(component.account.getUserId())
        }
    }
}
