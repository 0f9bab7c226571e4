package com.syvolin.base.http

import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit instance that API interfaces are created from. It is built once, from the server
 * set in serverInfo at construction time, so a later change of server needs a new BaseHttp.
 */
class BaseHttp(serverInfo: ServerInfo) {
    /**
     * Bodies are converted with Gson (ResponseBody is passed through unconverted). Rx return types
     * make the call on the io scheduler, so callbacks run on an io thread unless the caller
     * observes on another one.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .client(OkHttpClient())
        .baseUrl(serverInfo.server.url)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
        .build()
}
