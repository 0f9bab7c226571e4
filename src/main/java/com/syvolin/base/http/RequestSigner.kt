package com.syvolin.base.http

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Signs the requests of Retrofit interfaces that name their signed keys in an "hmac" header, as
 * E911Api does with @Headers("hmac:userid,seq,timestamp"). For such a request it takes those
 * keys' values from the query string, signs them with sign() under signKey() (the user's token
 * and token secret joined by '&'), adds the result as the query parameter "hmac" and drops the
 * header, so the header never reaches the server. A named key missing from the query is left out
 * of the signed text. Requests without the header pass unchanged.
 */
class RequestSigner(private val signKey: () -> String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val keys = request.header(HEADER) ?: return chain.proceed(request)
        val url = request.url()
        val signed = HashMap<String, String>()
        for (key in keys.split(",")) {
            val name = key.trim()
            val value = url.queryParameter(name)
            if (name.isNotEmpty() && value != null) {
                signed[name] = value
            }
        }
        val signedUrl = url.newBuilder().addQueryParameter(HEADER, sign(signed, signKey())).build()
        return chain.proceed(request.newBuilder().url(signedUrl).removeHeader(HEADER).build())
    }

    companion object {
        private const val HEADER = "hmac"

        /**
         * The parameters sorted by key, joined as "key=value" with '&' and signed under key by
         * HmacUtil, the same signature HmacSigner makes.
         */
        @JvmStatic
        fun sign(params: Map<String, String>, key: String): String {
            return HmacUtil.generateHmac(params, key)
        }
    }
}
