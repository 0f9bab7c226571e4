/*
 * Bridges a ResultCallback into an RxJava stream: failure logs code and message, then ends the
 * stream with onError, while success emits without completing it.
 */
package com.syvolin.yiplayer.ui

import com.syvolin.base.log.AppLogger
import com.syvolin.yiplayer.ResultCallback
import io.reactivex.ObservableEmitter

/**
 * 查看密码回调。
 *
 * @param emitter RxJava emitter，成功 → onNext，失败 → onError
 */
class ViewPasswordCallback(
    private val emitter: ObservableEmitter<String>
) : ResultCallback<String> {

    override fun onFailure(code: Int, msg: String?) {
        AppLogger.debugTagged("PlayerFragment", "get view password error $code $msg")
        emitter.onError(RuntimeException())
    }

    override fun onSuccess(s: String) {
        emitter.onNext(s)
    }
}
