/*
 * Builds the app's shared Retrofit client, in which every outgoing request is signed before it is
 * sent. Constructing a BabyHttp reads the account and server config from the application
 * component, then assembles an OkHttp client with two interceptors. The first re-signs the query
 * string of non-POST requests with a sorted-parameter HMAC, and the second adds signed headers.
 * The result is stored in the companion, so each new instance replaces the client used by every
 * caller of BabyHttp.retrofit. getHmac is a standalone helper that builds the same kind of sorted
 * key=value string and signs it.
 */
package com.syvolin.babycam

import android.util.Log
import com.dorvania.yicamera.network.CustomDnsResolver
import com.google.gson.GsonBuilder
import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.Account
import com.syvolin.base.http.HttpSignUtil
import com.syvolin.base.http.ServerInfo
import com.syvolin.base.http.HmacUtil
import com.syvolin.log.AntsLog
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class BabyHttp {
    companion object {
        /**
         * Static and reassigned on every construction, so it must be constructed once before the
         * first access or that access throws.
         */
        lateinit var retrofit: Retrofit
        private lateinit var okHttpClient: OkHttpClient
    }

    lateinit var account: Account
    lateinit var serverInfo: ServerInfo
    private val METHOD_POST = "POST"

    private val TAG = "BabyHttp"

    init {
        account = BaseApplication.getInstance().appComponent.account
        serverInfo = BaseApplication.getInstance().appComponent.serverInfo
        account.profile
        var httpConfig = serverInfo.getHttpConfig()
        val mRequestInterceptor = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                var request: Request = chain.request()
                val profile = account.profile
                // Refreshed on every request from the current profile, so a token change after
                // construction takes effect without rebuilding the client.
                httpConfig.setToken(profile.token + "&" + profile.tokenSecret)
                if (!METHOD_POST.equals(request.method())) {
                    val httpUrl = chain.request().url()
                    val params = httpUrl.queryParameterNames()
                    // TreeMap keeps keys sorted, so the signed string does not depend on the order
                    // of the original query; a repeated query name keeps only its first value.
                    val sParams = TreeMap<String, String>()
                    for (key in params) {
                        sParams.put(key, httpUrl.queryParameter(key)!!)
                    }
                    // Overwrites any seq, timestamp or userid already in the query, so these
                    // always carry the interceptor's values.
                    sParams.put("seq", "1")
                    sParams.put("timestamp", System.currentTimeMillis().toString())
                    sParams.put("userid", profile.userId)
                    // Logs only whether the secret exists, not its value; a null secret then
                    // throws at the !! on the next line.
                    AntsLog.d(TAG, "secret is " + (if (httpConfig.getSecret() != null) "set" else "null"))
                    // The hmac is computed before it is inserted, so it covers every other
                    // parameter but not itself.
                    sParams.put("hmac", HttpSignUtil.hmac(sParams, httpConfig.getSecret()!!))

                    //重新将最新的sign的值放入请求参数并封装请求参数
                    val query = HttpSignUtil.toQuery(sParams)
                    val url = httpUrl.newBuilder().query(query).build()
                    request = request.newBuilder().url(url).build()
                }
                return chain.proceed(request)
            }

        }

        val logInterceptor = object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {

                val request = chain.request()

                val t1 = System.nanoTime()
                val format = String.format("Sending request %s on %s%n%s %s", request.url(), chain.connection(), request.headers(), request.body())
                Log.d("OkhttpClient", format)

                val response = chain.proceed(request)

                val t2 = System.nanoTime()
                val format1 = String.format("Received response for %s in %.1fms%n%s", response.request().url(), (t2 - t1) / 1e6, response.headers())
                Log.d("OkhttpClient", format1)

                return response
            }
        }

        val headerIntercept = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                //对request进行处理
                val builder = request.newBuilder()
                /**
                 * 构造方法签名
                 */
                HttpSignUtil.signHeaders(
                        builder,
                        httpConfig.getSignKey()!!,
                        httpConfig.getSignSecret()!!
                )
                return chain.proceed(builder.build())

            }

        }

        // Each of connect, write and read gets its own 10-second limit.
        val builder = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
        // Application interceptors run in the order added, so header signing sees the request
        // after its query has been rewritten.
        builder.addInterceptor(mRequestInterceptor)
        builder.addInterceptor(headerIntercept)
        builder.dns(CustomDnsResolver())
        okHttpClient = builder.build()
        val retrofit_builder = Retrofit.Builder()
        retrofit_builder.client(okHttpClient)
        retrofit_builder.baseUrl(serverInfo.getServer().getUrl())
        // serializeNulls writes null fields as JSON null instead of omitting them, and special
        // floats such as NaN are allowed instead of throwing.
        var gson = GsonBuilder()
                .serializeNulls()
                .serializeSpecialFloatingPointValues()
                .create()
        retrofit_builder.addConverterFactory(GsonConverterFactory.create(gson))
        // Calls made through the generated services subscribe on the IO scheduler unless the
        // caller overrides it.
        retrofit_builder.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))

        retrofit = retrofit_builder.build()
    }

    /**
     * Joins the TreeMap's entries in key order as &key=value, drops the leading '&', and signs the
     * result; for example {a=1, b=2} gives "a=1&b=2", while a null or empty map signs an empty
     * string.
     */
    fun getHmac(params:TreeMap<String,String> ?,  secret: String?):String
    {
        var sbParams:String = ""
        if(null != params)
        {
            for(key in params.keys)
            {
                sbParams = sbParams +"&"+key+"="+params.get(key )
            }
        }
        if(sbParams.length>0)
        {
            sbParams = sbParams.substring(1)
        }
        return HmacUtil.sign(sbParams, secret)

    }
}
