package com.syvolin.babycam

import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.Account
import com.syvolin.base.component.AppComponent

/**
 * The baby module's entry point. The host calls init once at start (AntsApplication.onCreate),
 * after its AppComponent is built; babyCamComponent and babyDataBase are lateinit, so the
 * module's classes need that first.
 */
object BabyModuleManager {
    lateinit var babyCamComponent: BabyCamComponent
    lateinit var babyDataBase: IBabyDataBase

    /**
     * The signed-in user, as the host's AppComponent gives it.
     */
    val user: Account
        get() = BaseApplication.getInstance().appComponent.account

    /**
     * Also builds the module's Retrofit client (BabyHttp.retrofit) for the server the app is set
     * to now.
     */
    fun init(appComponent: AppComponent, database: IBabyDataBase) {
        babyDataBase = database
        babyCamComponent = DaggerBabyCamComponent.factory().create(appComponent, database)
        BabyHttp()
    }
}
