package com.syvolin.yiplayer.ui

import com.syvolin.base.log.AppLogger
import com.syvolin.yiplayer.ResultCallback
import io.reactivex.ObservableEmitter

/**
 * 密码回调。
 *
 * 失败时记 log 并 emit error。
 *
 * @param emitter RxJava emitter，成功 → onNext，失败 → onError
 */
class PasswordFetchErrorCallback(
    private val emitter: ObservableEmitter<String>
) : ResultCallback<String> {

    /**
     * Logs with the same tag and text as ViewPasswordCallback. Callers see only a message-less
     * RuntimeException.
     */
    override fun onFailure(code: Int, msg: String?) {
        AppLogger.debugTagged("PlayerFragment", "get view password error $code $msg")
        emitter.onError(RuntimeException())
    }

    override fun onSuccess(s: String) {
        emitter.onNext(s)
    }
}
