/*
 * Observer base that leaves completion and subscription empty and logs errors, so subclasses only
 * need to implement onNext.
 */
package com.syvolin.base.bean

import com.syvolin.base.log.AppLogger
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class ResultObserver<T> : Observer<T>{
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable)  {
    }

    override fun onError(e: Throwable) {
        AppLogger.error("request failed $e")
    }


}
