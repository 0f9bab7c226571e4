package com.syvolin.base.http

import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit instance that API interfaces are created from. It is built once, from the server
 * set in serverInfo at construction time, so a later change of server needs a new BaseHttp.
 * signKey gives the key of the signed user's requests (token and token secret joined by '&'); it
 * is read for each request that RequestSigner signs, so a new sign-in needs no new BaseHttp.
 */
class BaseHttp(serverInfo: ServerInfo, signKey: () -> String) {
    /**
     * Bodies are converted with Gson (ResponseBody is passed through unconverted). Rx return types
     * make the call on the io scheduler, so callbacks run on an io thread unless the caller
     * observes on another one. Requests with an "hmac" header are signed by RequestSigner.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .client(OkHttpClient.Builder().addInterceptor(RequestSigner(signKey)).build())
        .baseUrl(serverInfo.server.url)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
        .build()

    /**
     * An implementation of the Retrofit interface service on this server.
     */
    fun <T> create(service: Class<T>): T {
        return retrofit.create(service)
    }
}
