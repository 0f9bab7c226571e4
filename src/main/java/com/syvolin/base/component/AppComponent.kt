/*
 * Contract that gives modules the app's shared services: base URL, server info, HTTP engine,
 * account, H5 opening, device manager, request builders, parameters and display config. A
 * ComponentBuilder collects the application, device manager, account, base URL and builder
 * provider, and build() returns the assembled component.
 */
package com.syvolin.base.component

import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.http.ServerInfo

interface AppComponent{
    fun getBaseUrl():String
    val serverInfo: ServerInfo
    fun getHttpEngine():HttpEngine
    val account: Account
    fun openH5(activity: H5Activity):Unit
    val deviceManager: DeviceManager
    fun getBuilderProvider():BuilderProvider
    val appParams: AppParams

    /**
     * How the app presents what the modules show (e.g. how text lengths are counted).
     */
    fun appConfig(): AppConfig

    /**
     * Each setter returns the builder, so calls chain and end with build().
     */
    interface ComponentBuilder{
        fun application(application: BaseApplication): ComponentBuilder
        fun deviceManager(deviceManager: DeviceManager):ComponentBuilder
        fun account(account: Account):ComponentBuilder
        fun baseUrl(baseUrl:String):ComponentBuilder
        fun builderProvider(builder:BuilderProvider):ComponentBuilder
        fun build():AppComponent
    }
}
