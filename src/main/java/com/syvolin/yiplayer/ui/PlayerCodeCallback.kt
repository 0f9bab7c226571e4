/*
 * Bridges a ResultCallback into an RxJava emitter; on failure, the status code and data reach only
 * the log, while subscribers receive a bare RuntimeException.
 */
package com.syvolin.yiplayer.ui

import com.syvolin.base.log.AppLogger
import com.syvolin.yiplayer.ResultCallback
import io.reactivex.ObservableEmitter

/**
 * 取 code 的回调。
 *
 * @param emitter RxJava emitter，成功 → onNext，失败 → onError
 */
class PlayerCodeCallback(
    private val emitter: ObservableEmitter<String>
) : ResultCallback<String> {

    override fun onFailure(statusCode: Int, data: String?) {
        AppLogger.debugTagged("PlayerFragment", "code = $statusCode msg = $data")
        emitter.onError(RuntimeException())
    }

    override fun onSuccess(s: String) {
        emitter.onNext(s)
    }
}
