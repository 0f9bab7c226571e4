/*
 * Holds string parameters read from a JSON object file in the app's assets, plus values put at run
 * time. load reads the whole asset, parses it with Gson into a map and merges it in. Later loads
 * and puts overwrite equal keys, and get returns an empty string for a missing key.
 */
package com.syvolin.base.component

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syvolin.base.log.AppLogger
import java.io.IOException
import java.io.InputStream

/**
 * 动态形式的配置参数
 */
class AppParams {
    //根据json文件和key来获取对应的value值
    private val map = HashMap<String, String>()
    fun get(key: String): String {
        return map[key] ?: ""
    }

    fun load(context: Context, jsonFileName: String) {
        AppLogger.debugTagged("AppParams", "load json file $jsonFileName")
        var ins: InputStream? = null
        try {
            ins = context.assets.open(jsonFileName)
            // available() is taken as the whole length of the asset, and a single read is expected
            // to fill the buffer.
            val size = ins.available()
            val buffer = ByteArray(size)
            ins.read(buffer)
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            val json = String(buffer)
            val gson = Gson()
            val rootType = ParamsMapType().type
            val paramsMap: Map<String, String> = gson.fromJson(json, rootType)
            map.putAll(paramsMap)

            map.keys.forEach {
                AppLogger.debugTagged("AppParams", "key = $it value = ${map[it]}")
            }
        } catch (e: Exception) {
            AppLogger.error("load AppParams failed $jsonFileName $e")
        } finally {
            try {
                ins?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun put(key: String, value: String) {
        map[key] = value
    }

    /**
     * Gson指定解析泛型Map
     */
    private class ParamsMapType : TypeToken<HashMap<String?, String?>?>()
}
