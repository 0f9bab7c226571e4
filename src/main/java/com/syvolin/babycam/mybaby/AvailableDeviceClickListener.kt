/*
 * Asks for confirmation before binding an available device to the current baby. A click opens the
 * helper's cancel/yes dialog. Only the right-button callback acts: it shows loading, then calls
 * bindDeviceToBabyId with the item's uid and the activity's babyId.
 */
package com.syvolin.babycam.mybaby

import android.view.View
import com.syvolin.babycam.R
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment

internal class AvailableDeviceClickListener(private val adapter: AvailableDevicesAdapter, private val item: DeviceStatus?) : View.OnClickListener{
    override fun onClick(v: View?) {
        //show dialog to confirm
        adapter.activity.helper.showConfirmDialog( R.string.baby_service_device_management_popup_head_unconnect, R.string.baby_service_device_management_popup_content_unconnect, R.string.system_cancel, R.string.system_yes, object : DialogButtonListener {
            override fun onDialogLeftBtnClick(fragment: SimpleDialogFragment?) {
                //ignore
            }

            override fun onDialogRightBtnClick(fragment: SimpleDialogFragment?) {
                //execute bind
                adapter.activity.showLoading()
                // A null item gets through construction but throws on !! here once the user
                // confirms.
                adapter.activity.bindDeviceToBabyId(item!!.uid, adapter.activity.babyId)
            }

        })
    }
}
