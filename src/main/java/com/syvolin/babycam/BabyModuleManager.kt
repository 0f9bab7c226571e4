package com.syvolin.babycam

import com.dorvania.yicamera.room.AppDataBase
import com.syvolin.base.BaseApplication
import javax.inject.Provider

/**
 * TEMP (part-baby-controller owns this class): the module's component over the app's
 * appComponent, and BabyHttp built on first use.
 */
object BabyModuleManager {
    private val account = Provider { BaseApplication.getInstance().appComponent.account }
    private val devices = Provider { BaseApplication.getInstance().appComponent.deviceManager }
    private val database = Provider<IBabyDataBase> { AppDataBase.getOrCreate(BaseApplication.getInstance()) }
    private val babyInfoManager = Provider { BabyInfoManager.instance(account.get().getUserId()) }

    val babyCamComponent: BabyCamComponent by lazy {
        BabyHttp()
        object : BabyCamComponent {
            override fun inject(manager: BabyInfoManager) {
                BabyInfoManager_MembersInjector.create(devices, account, database).injectMembers(manager)
            }

            override fun inject(activity: BabyInfoEditActivity) {
                BabyInfoEditActivity_MembersInjector.create(babyInfoManager).injectMembers(activity)
            }

            override fun inject(presenter: BabyInfoEditPresenter) {
                BabyInfoEditPresenter_MembersInjector.create(babyInfoManager, account).injectMembers(presenter)
            }

            override fun inject(activity: BabyServiceActivity) {
                BabyServiceActivity_MembersInjector.create(devices, babyInfoManager).injectMembers(activity)
            }
        }
    }
}
