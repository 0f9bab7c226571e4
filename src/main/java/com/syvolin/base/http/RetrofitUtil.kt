package com.syvolin.base.http

import com.syvolin.base.http.okhttp.exception.OkHttpException
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers

/**
 * Helpers for Retrofit calls that reply with a Response envelope.
 */
object RetrofitUtil {

    /**
     * The result code of a successful reply.
     */
    const val SUCCESS_CODE = 20000

    /**
     * Subscribes on the io scheduler and turns each Response into its data. A reply with another
     * code fails with an OkHttpException carrying that code and the reply's message, e.g. 50004
     * for a camera without cloud service. A successful reply without data fails with a
     * NullPointerException, since an Rx stream cannot carry null.
     */
    fun <T> applySchedulers(): ObservableTransformer<Response<T>, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io()).map { response ->
                if (response.code != SUCCESS_CODE) {
                    throw OkHttpException(response.code, response.message)
                }
                response.data
            }
        }
    }
}
