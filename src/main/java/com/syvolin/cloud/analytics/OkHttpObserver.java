/*
 * Adapts an RxJava Observer to two callbacks: onNext forwards every emitted item to onSuccess, and
 * onError routes every error to onFailure as an OkHttpException.
 */
package com.syvolin.cloud.analytics;

import com.syvolin.base.http.okhttp.exception.OkHttpException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class OkHttpObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof OkHttpException) {
            onFailure((OkHttpException) e);
        } else {
            // Other throwables are wrapped with code 0 and their message, which may be null.
            onFailure(new OkHttpException(0, e.getMessage()));
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    public abstract void onSuccess(T o);

    public abstract void onFailure(OkHttpException ex);
}
