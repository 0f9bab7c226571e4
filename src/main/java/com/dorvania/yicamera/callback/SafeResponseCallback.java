package com.dorvania.yicamera.callback;

import com.syvolin.base.http.okhttp.exception.OkHttpException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the result of a CloudApi request, either as the Observer of an Observable it returns
 * or as the Callback given to enqueue on a Call it returns. Each result goes to onSafeResponse and
 * every error, as an OkHttpException, to onSafeFailure. Subscription and completion are ignored.
 */
public abstract class SafeResponseCallback<T> implements Observer<T>, Callback<T> {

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

    /**
     * A reply with a 2xx status and a body goes to onSafeResponse. Any other status fails with an
     * OkHttpException carrying that status and its message; a 2xx reply without a body (204)
     * fails with that status too.
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (response.isSuccessful() && body != null) {
            onSafeResponse(body);
        } else {
            onSafeFailure(new OkHttpException(response.code(), response.message()));
        }
    }

    /**
     * No reply (no connection, a timeout) or one that did not parse.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(t);
    }

    public abstract void onSafeResponse(T response);

    public abstract void onSafeFailure(OkHttpException e);
}
