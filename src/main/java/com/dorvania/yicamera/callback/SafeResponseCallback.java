package com.dorvania.yicamera.callback;

import com.syvolin.base.http.okhttp.exception.OkHttpException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a CloudApi request that hands each result to onSafeResponse and every error, as an
 * OkHttpException, to onSafeFailure. Subscription and completion are ignored.
 */
public abstract class SafeResponseCallback<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSafeResponse(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof OkHttpException) {
            onSafeFailure((OkHttpException) e);
        } else {
            // Any other error becomes an OkHttpException with code 0 and the original message,
            // which may be null.
            onSafeFailure(new OkHttpException(0, e.getMessage()));
        }
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSafeResponse(T response);

    public abstract void onSafeFailure(OkHttpException e);
}
