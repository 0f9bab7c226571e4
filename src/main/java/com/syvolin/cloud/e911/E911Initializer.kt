/*
 * Sets up e911 by building the component from the app component, then registering the manager,
 * which reads e911Component and so must run second, then loading the test or release params.
 */
package com.syvolin.cloud.e911

import com.syvolin.base.BaseApplication
import com.syvolin.base.component.AppComponent

object E911Initializer {
    lateinit var e911Component: E911Visitor

    fun init(appComponent: AppComponent, test: Boolean) {
        e911Component = E911ComponentImpl.builder()
            .create(appComponent)

        E911Manager.instance.register()
        appComponent.appParams
            .load(BaseApplication.getInstance(), if (test) "params/e911_params_test_only.json" else "params/e911_params_release.json")
    }
}
