/*
 * Rx mapping step that sets the online flag of the devices DeviceManager holds from a
 * comma-separated "uids" field and returns the JSON unchanged.
 */
package com.dorvania.yicamera.fragment

import com.dorvania.yicamera.db.DeviceManager
import io.reactivex.functions.Function
import org.json.JSONObject

internal object OnlineDeviceMarker : Function<JSONObject, JSONObject> {

    private fun markOnline(result: JSONObject): JSONObject {
        val data = result.optJSONObject("data")
        val uids = data?.optString("uids")
        // With no "data" object every device keeps its current flag.
        if (data != null) {
            // Marks every device offline first, so any device missing from the list ends up
            // offline.
            for (device in DeviceManager.getInstance().deviceListCopy) {
                device.online = false
            }
            if (uids != null && uids.isNotEmpty()) {
                // For example "a,b" marks devices a and b online; uids with no matching device are
                // skipped.
                val array = uids.split(",")
                for (uid in array) {
                    val deviceInfo = DeviceManager.getInstance().getDeviceByUid(uid)
                    if (deviceInfo != null) {
                        deviceInfo.online = true
                    }
                }
            }
        }
        return result
    }

    override fun apply(result: JSONObject): JSONObject {
        return markOnline(result)
    }
}
