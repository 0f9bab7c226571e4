/*
 * Bridges ajax requests from a web page into signed app requests. handleRequest reads url, method
 * and body from the page's JSON and normalizes the path. It builds a string parameter map, taken
 * from the query string for GET and from the JSON body for POST and PUT, and URL-decodes its
 * values in place. It then passes everything to H5HttpClientHelper.sendRequest. The reply comes
 * back through JsHandlerCallback, which turns it into a JSON string holding responseText and
 * statusCode and completes the dsbridge handler.
 */
package com.dorvania.yicamera.kami_h5.ajax

import android.os.Bundle
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.alibaba.fastjson.parser.Feature
import com.dorvania.yicamera.network.ResultCallback
import com.syvolin.log.AntsLog
import org.json.JSONException
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object AjaxHandler {
    private val TAG = AjaxHandler::class.java.simpleName
    private var METHOD_POST = "POST"
    private var METHOD_GET = "GET"
    private var METHOD_PUT = "PUT"

    /**
     * Gives fastjson the full generic type, so a POST or PUT body parses straight into an ordered
     * map of string keys and values.
     */
    internal class StringMapTypeRef : TypeReference<LinkedHashMap<String, String>>()

    @Throws(UnsupportedEncodingException::class)
    fun decodeValues(map: LinkedHashMap<String, String>): LinkedHashMap<String, String> {
        for (key in map.keys) {
            // Only values of keys already present are replaced, so the caller's own map is changed
            // and returned; for example "a%20b" becomes "a b".
            map[key] = URLDecoder.decode(map[key], "UTF-8")
        }
        return map
    }

    //暂时只可以例如：domain?key=value&key2=value2格式
    fun parseQuery(url: String): LinkedHashMap<String, String> {
        // With no "?" the params string is empty, the split leaves nothing, and an empty map is
        // returned.
        val params = url.substringAfter("?", "")
        val map = LinkedHashMap<String, String>()
        for (keyValue in params.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            // Limit 2 keeps later "=" signs in the value, so "a=b=c" gives a -> "b=c"; both "k="
            // and "k" lose the empty tail and store k -> "".
            val split = keyValue.split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (split.size != 2) {
                map[split[0]] = ""
                continue
            }
            map[split[0]] = split[1]
        }
        return map
    }

    /**
     * data key
     * <ul>
     * <li>url：String（http）</li>
     * <li>method：String（GET,POST,PUT）</li>
     * <li>body：String（JSON）</li>
     * </ul>
     */
    @Throws(UnsupportedEncodingException::class, JSONException::class)
    fun handleRequest(requestData: JSONObject, handler: CompletionHandler<Any>) {
        val url: String = requestData.getString("url")
        var path: String = if (url.startsWith("file://")) url.replace("file://", "") else url
        path = if (!path.startsWith("/")) {
            "/" + path
        } else path
        val method: String = requestData.getString("method")
        var data: LinkedHashMap<String, String>? = null
        // Method names match ignoring case; any method other than GET, POST or PUT leaves data
        // null, so nothing is decoded and sendRequest gets null params.
        if (method.equals(METHOD_POST, true) || method.equals(METHOD_PUT, true)) {
            val body: String = requestData.getString("body")
            data = JSON.parseObject(
                body, StringMapTypeRef(),
                Feature.OrderedField
            )
        } else if (method.equals(METHOD_GET, true)) {
            data = parseQuery(path)
            // Runs after parseQuery so the query is read before it is cut off the path.
            path = path.split("?")[0]
        }
        if (data != null) {
            decodeValues(data)
        }
        H5HttpClientHelper.sendRequest(path, method, data, JsHandlerCallback(handler))
    }

    class JsHandlerCallback(private val handler: CompletionHandler<Any>) : ResultCallback<Any>() {
        override fun onSuccess(statusCode: Int, data: Any?) {
            AntsLog.d(TAG, "YiH5HttpClientHelper.onSuccess : $statusCode")
            AntsLog.d(TAG, "YiH5HttpClientHelper.onSuccess : $data")
            val map = HashMap<String, Any>()
            if (data != null) {
                // When no data was parsed the page still gets a responseText, namely the status
                // code.
                map["responseText"] = data
            } else {
                map["responseText"] = statusCode
            }

            // 20000 is the only code H5RequestCallback reports as success; the page sees it as
            // 200, and any other code passes through unchanged.
            val status = if (statusCode == 20000) {
                200
            } else {
                statusCode
            }

            map["statusCode"] = status
            handler.complete(JSONObject(map).toString())
        }

        override fun onFailure(errorCode: Int, errorInfo: Bundle) {
            AntsLog.d(TAG, "YiH5HttpClientHelper.onFailure : $errorCode")
            val map = HashMap<String, Any?>()
            // Reads the text that H5RequestCallback stores under this key in every failure bundle.
            map["responseText"] = errorInfo["key_error_response"]
            map["statusCode"] = errorCode
            handler.complete(JSONObject(map).toString())
        }
    }
}
