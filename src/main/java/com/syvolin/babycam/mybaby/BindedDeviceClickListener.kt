/*
 * Asks for confirmation before unbinding a device from the current baby. A click opens the
 * helper's confirm dialog, and the left-button callback shows loading and calls
 * unBindDeviceToBabyId with the item's uid and babyId.
 */
package com.syvolin.babycam.mybaby

import android.view.View
import com.syvolin.babycam.R
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment

class BindedDeviceClickListener(private val adapter: BindedDevicesAdapter, private val item: DeviceStatus?) : View.OnClickListener{
    override fun onClick(v: View?) {
        //show dialog to confirm
        adapter.activity.helper.showConfirmDialog( R.string.baby_service_device_management_popup_head, R.string.baby_service_device_management_popup_content, R.string.system_yes, R.string.cancel, object : DialogButtonListener{
            override fun onDialogRightBtnClick(fragment: SimpleDialogFragment?) {
                //ignore
            }

            override fun onDialogLeftBtnClick(fragment: SimpleDialogFragment?) {
                //execute unbind
                adapter.activity.showLoading()
                adapter.activity.unBindDeviceToBabyId(item!!.uid, adapter.activity.babyId)
            }

        })
    }
}
