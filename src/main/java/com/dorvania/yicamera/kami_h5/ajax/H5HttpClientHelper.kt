/*
 * Sends the page's request through CloudApi.requestSigned and adapts the asynchronous answer to a
 * ResultCallback. H5RequestCallback reads the server's "code" and "data" fields and parses data
 * into a JSON value. It calls onSuccess only for code 20000. Any other code, a parse error or a
 * transport failure becomes onFailure, with an error text under "key_error_response".
 */
package com.dorvania.yicamera.kami_h5.ajax

import android.os.Bundle
import android.text.TextUtils
import com.dorvania.yicamera.network.ResultCallback
import com.dorvania.yicamera.callback.CloudApi
import com.dorvania.yicamera.callback.SafeResponseCallback
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.log.AntsLog
import org.json.JSONObject
import org.json.JSONTokener

object H5HttpClientHelper {
    private val TAG = H5HttpClientHelper::class.java.simpleName

    fun sendRequest(url: String, method:String, params: LinkedHashMap<String, String>?, callback: ResultCallback<Any>) {
        CloudApi.requestSigned(url, method, params).enqueue(H5RequestCallback(callback))
    }

    class H5RequestCallback(private val callback: ResultCallback<Any>) : SafeResponseCallback<JSONObject>() {
        override fun onSafeResponse(result: JSONObject) {
            try {
                AntsLog.d(TAG, "H5: RequestCenter.onSafeResponse: $result" )
                // optInt gives 0 when "code" is absent, which falls to the failure branch.
                val code = result.optInt("code")
                var parsed:Any? = null
                if (result.has("data")) {
                    // getString yields the text form even when data is an object or array, and
                    // JSONTokener.nextValue turns it back into a JSONObject, JSONArray, string,
                    // number or boolean.
                    val data: String = result.getString("data")
                    if (!TextUtils.isEmpty(data)) {
                        parsed = JSONTokener(data).nextValue()
                    }
                }

                when (code) {
                    20000 -> callback.onSuccess(code, parsed)
                    // This branch and the default branch build the same bundle and make the same
                    // call.
                    54011 -> {
                        val bundle = Bundle().apply {
                            putString("key_error_response","data == null")
                        }
                        callback.onFailure(code, bundle)
                    }
                    else -> {
                        val bundle = Bundle().apply {
                            putString("key_error_response","data == null")
                        }
                        callback.onFailure(code, bundle)
                    }
                }
            } catch (e: Exception) {
                // Malformed data text throws here; the failure then carries the exception message
                // together with the response's code.
                e.printStackTrace()
                val bundle = Bundle().apply {
                    putString("key_error_response", e.message ?: "data == null")
                }
                callback.onFailure(result.optInt("code"), bundle)
            }
        }

        override fun onSafeFailure(error: OkHttpException) {
            AntsLog.d(TAG, "onSafeFailure" + error.errorMessage)
            val bundle = Bundle().apply {
                putString("key_error_response","data == null")
            }
            callback.onFailure(error.errorCode, bundle)
        }
    }
}
