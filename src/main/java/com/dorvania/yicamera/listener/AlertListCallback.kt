package com.dorvania.yicamera.listener

/**
 * The stages of a request on the stored alerts: started, done with its result (null when it has
 * none), failed.
 */
interface AlertListCallback<T> {
    fun onRequestStart()

    fun onSuccess(t: T?)

    fun onFailure()
}
