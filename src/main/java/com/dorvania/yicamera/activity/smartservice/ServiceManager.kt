/*
 * Holds one process-wide smart-service purchase state that the app asks through isValid. The first
 * read of the shared instance constructs it, and construction starts an asynchronous cloud query
 * that fills the state on the main thread. Until that query succeeds, or if it fails, the state
 * stays NOT_PURCHARSE, so isValid returns false.
 */
package com.dorvania.yicamera.activity.smartservice

import android.content.Context
import android.content.Intent
import android.util.Log
import com.syvolin.cloud.newCloud.image.CloudRepository
import io.reactivex.android.schedulers.AndroidSchedulers

open class ServiceManager private constructor() {
    private val TAG = "ServiceManager"

    enum class ServiceState {
        NOT_PURCHARSE, PURCHARSED, OVERDUE
    }

    /**
     * Written on the main thread by the cloud callback and read by callers on any thread.
     */
    @Volatile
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
        // Only an active service counts; OVERDUE also gives false.
        return state == ServiceState.PURCHARSED
    }

    /**
     * Loads the signed-in account's services from the cloud: one in service makes the smart
     * service purchased, ended ones only make it overdue, none leaves it not purchased.
     */
    private fun init() {
        Log.i(TAG, "init service")
        CloudRepository.getInstance().queryAllServiceList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ services ->
                state = when {
                    services.any { it.isInService } -> ServiceState.PURCHARSED
                    services.isNotEmpty() -> ServiceState.OVERDUE
                    else -> ServiceState.NOT_PURCHARSE
                }
                Log.i(TAG, "services loaded: $state")
            }, { Log.i(TAG, "services not loaded: $it") })
    }

    companion object {
        /**
         * The getter creates the manager on first read, so getSharedInstance always gets a
         * non-null value.
         */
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
