package com.dorvania.yicamera.activity.smartservice

import android.content.Context
import android.content.Intent
import android.util.Log

open class ServiceManager private constructor() {
    private val TAG = "ServiceManager"

    enum class ServiceState {
        NOT_PURCHARSE, PURCHARSED, OVERDUE
    }

    private var state = ServiceState.NOT_PURCHARSE

    init {
        init()
    }

    open fun openPurchase(context: Context) {
        Log.i(TAG, "buyService ")
        Intent(context, SmartServiceIntroAndPurcharse::class.java).let {
            it.putExtra("path", "http://203.0.113.10:8087/#/servicePlans")
            context.startActivity(it)
        }
    }

    open fun isValid(): Boolean {
        Log.i(TAG, " isValid")
        return state == ServiceState.PURCHARSED
    }

    private fun init() {
        Log.i(TAG, "init service")
    }

    companion object {
        private var instance: ServiceManager? = null
            get() {
                if (field == null) {
                    field = ServiceManager()
                }
                return field
            }

        @JvmStatic
        fun getSharedInstance() = instance!!
    }

}
