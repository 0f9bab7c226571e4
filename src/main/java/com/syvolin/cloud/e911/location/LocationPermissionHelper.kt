/*
 * Checks that the device has a location provider on before asking for coarse and fine location
 * permission. When no provider is on, it sends the user to the system location settings instead.
 * The permission result reaches the caller only through the PermissionCallback, via
 * PermissionHelper.
 */
package com.syvolin.cloud.e911.location

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

import com.syvolin.base.prefs.permission.PermissionCallback
import com.syvolin.base.prefs.permission.PermissionHelper
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.cloud.R

object LocationPermissionHelper {

    private val locationPermissions = arrayOf(
        android.Manifest.permission.ACCESS_COARSE_LOCATION,
        android.Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * Requests the location permissions if a location provider is on; otherwise asks the user
     * to open the location settings. Returns whether a provider is on.
     */
    fun ensureLocationEnabled(
        baseActivity: BaseActivity,
        permissionRequestListener: PermissionCallback
    ): Boolean {
        val locationManager =
            baseActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var locationEnable = false

        // Either provider is enough, so a device with only network location on still counts as
        // enabled.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        ) {
            locationEnable = true
        }

        if (!locationEnable) {
            // No permission request is made in this branch, so the callback is not invoked here.
            // The left button does nothing, and the right one opens the location settings screen.
            baseActivity.helper.showConfirmDialog(
                R.string.location_request,
                R.string.system_cancel, R.string.system_confirm,
                object : DialogButtonListener {
                    override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment?) {}
                    override fun onDialogRightBtnClick(dialog: SimpleDialogFragment?) {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        baseActivity.startActivity(intent)
                    }
                })
        } else {
            // 110 is passed as the request code. A true return only means this request was
            // started, not that it was granted.
            PermissionHelper.getInstance(baseActivity).requestPermissions(
                baseActivity,
                110,
                permissionRequestListener,
                *locationPermissions
            )
        }
        return locationEnable
    }
}
