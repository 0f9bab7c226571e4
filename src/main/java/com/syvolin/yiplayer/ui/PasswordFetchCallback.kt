package com.syvolin.yiplayer.ui

import com.syvolin.base.log.AppLogger
import com.syvolin.yiplayer.ResultCallback
import io.reactivex.ObservableEmitter

/**
 * 密码回调。
 *
 * 跟 [ViewPasswordCallback] 的区别：本类失败时**不** emit error（仅 log）。
 *
 * @param emitter RxJava emitter，成功 → onNext
 */
class PasswordFetchCallback(
    private val emitter: ObservableEmitter<String>
) : ResultCallback<String> {

    /**
     * Failure is only logged, so the emitter gets neither a value nor an error from this call.
     */
    override fun onFailure(code: Int, msg: String?) {
        AppLogger.debugTagged("PlayerFragment", "get view password error $code $msg")
    }

    override fun onSuccess(s: String) {
        emitter.onNext(s)
    }
}
