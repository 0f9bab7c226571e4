/*
 * Keeps a process-wide reference to the application, set when its constructor runs, so code
 * without a Context can reach it.
 */
package com.syvolin.base

import androidx.multidex.MultiDexApplication
import com.syvolin.base.component.AppComponent

open class BaseApplication : MultiDexApplication() {

    /**
     * Must be assigned before any read, or the lateinit access throws.
     */
    lateinit var appComponent: AppComponent

    companion object {
        private lateinit var baseApplication: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = baseApplication
    }

    init {
        baseApplication = this
    }

}
