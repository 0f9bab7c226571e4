package com.syvolin.yiplayer

/**
 * The answer of a host request made through [CameraInterface]: the value, or a code and message.
 */
interface ResultCallback<T> {
    fun onSuccess(t: T)

    fun onFailure(code: Int, msg: String?)
}

/** The name [CameraInterface] gives its result callbacks. */
typealias Callback<T> = ResultCallback<T>

/** The name the player's view model gives its result callbacks. */
typealias YiCallback<T> = ResultCallback<T>
