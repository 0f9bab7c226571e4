/*
 * Rx mapping step that turns a response into a VersionInfo whose content is filled only when the
 * response carries a version.
 */
package com.dorvania.yicamera.fragment

import android.text.TextUtils
import com.dorvania.yicamera.bean.VersionInfo
import io.reactivex.functions.Function
import org.json.JSONObject

internal object VersionInfoParser : Function<JSONObject, VersionInfo> {

    private fun parseVersion(result: JSONObject): VersionInfo {
        val data = result.optJSONObject("data")
        val info = VersionInfo()
        // Content is copied only when "data" exists and its "versionCode" is non-empty; otherwise
        // a default VersionInfo is returned.
        if (data != null && !TextUtils.isEmpty(data.optString("versionCode"))) {
            data.optString("name")
            info.content = data.optString("content")
        }
        return info
    }

    override fun apply(result: JSONObject): VersionInfo {
        return parseVersion(result)
    }

}
