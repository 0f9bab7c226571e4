/*
 * Lets the user choose which cached online devices are linked to one E911 address, and saves only
 * the changes. onCreate finds the address whose id came in the intent and marks that address's
 * devices selected. It sets aside devices linked to other addresses and adds every other
 * qualifying device as unselected. Both groups go to the adapter. saveSelection then compares each
 * device's selected flag with the opening snapshot, sends the inserted and deleted uids in one
 * request, and on success posts SelectionState and closes.
 */
package com.syvolin.cloud.e911.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.uber.autodispose.autoDispose
import com.syvolin.base.EventBus
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.cloud.R
import com.syvolin.cloud.analytics.OkHttpObserver
import com.syvolin.cloud.e911.E911Initializer
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.adapter.SelectDeviceAdapter
import com.syvolin.cloud.e911.api.E911Repository
import com.syvolin.cloud.e911.bean.AddressDeviceInfo
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.e911.model.SelectionState

import kotlinx.android.synthetic.main.cl_activity_select_device.*

import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers

class SelectDeviceActivity : SimpleBarRootActivity() {

    @Inject
    lateinit var yiStatistic: BuilderProvider

    @Inject
    lateinit var e911Service: E911Repository

    @Inject
    lateinit var deviceDataSource: DeviceManager

    /**
     * Stays zero when the intent has no "GOOGLE_ADDRESS" extra.
     */
    private var googleAddressId: Int = 0

    /**
     * Holds the uids linked to this address when the screen opened; saveSelection compares the
     * current flags against it.
     */
    private val originalDevices = HashMap<String, AddressDeviceInfo>()
    private lateinit var addressInfo: AddressInfo
    /**
     * Holds devices linked to any other address, keyed by uid; they go to the adapter separately
     * and never enter the save comparison.
     */
    private val linkedDeviceMap = HashMap<String, AddressDeviceInfo>()
    /**
     * Holds every device the user can toggle, keyed by uid: this address's current devices plus
     * unlinked online ones; saveSelection reads their selected flags.
     */
    private val deviceMap = HashMap<String, AddressDeviceInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the @Inject fields are set before this method
        // uses them.
        E911Initializer.e911Component.visitSelectDevice(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_select_device)
        setTitle(R.string.activity_title_select_device)

        yiStatistic.newBuilder(this)
            .setEventName("e911_select_device")
            .report()

        googleAddressId = intent.getIntExtra("GOOGLE_ADDRESS", 0)

        for (info in E911Manager.instance.addressList) {
            if (info.addressId == googleAddressId) {
                addressInfo = info
                break
            }
        }

        // originalDevices and deviceMap share these objects, so a later toggle changes only the
        // flag, never which uids count as original.
        addressInfo.deviceList.forEach {
            it.selected = true
            originalDevices[it.uid] = it //已关联设备的需要标识为selected为true
            deviceMap[it.uid] = it
        }

        for (info in E911Manager.instance.addressList) {
            if (addressInfo.addressId != info.addressId) {
                info.deviceList.forEach {
                    linkedDeviceMap[it.uid] = it //被别的地址关联的设备单独保存
                }
            }
        }

        // Only online devices qualify, and any whose ip equals the excluded value is dropped.
        val devices: List<DeviceStatus> = deviceDataSource.getCachedDevices().filter {
            it.isOnline && it.ip != "n10"
        }

        devices.forEach {
            // A device already in either map is skipped, so each uid appears once and keeps its
            // existing selected state.
            if (!linkedDeviceMap.containsKey(it.deviceName) && !deviceMap.containsKey(it.deviceName)) {
                val device = AddressDeviceInfo()
                device.uid = it.deviceName
                deviceMap[device.uid] = device
            }
        }

        rvSelectDevice.layoutManager = LinearLayoutManager(this)
        rvSelectDevice.adapter = SelectDeviceAdapter(deviceDataSource).apply {
            setLinkedDevices(linkedDeviceMap.values.toList())
            setUnlinkedDevices(ArrayList(deviceMap.entries))
        }
        tvSaveDevice.setOnClickListener(this)

        // An empty map means there is nothing to pick; the right button opens the
        // "/camera/type_select" route and closes this screen.
        if (deviceMap.isEmpty()) {
            helper.showMessageDialog(
                R.string.no_device_tip,
                R.string.system_confirm,
                object : DialogButtonListener {
                    override fun onDialogLeftBtnClick(fragment: SimpleDialogFragment?) {

                    }

                    override fun onDialogRightBtnClick(fragment: SimpleDialogFragment?) {
                        ARouter.getInstance()
                            .build("/camera/type_select").navigation()
                        finish()
                    }
                })
        }
    }

    @SuppressLint("CheckResult")
    private fun saveSelection() {
        // Uids are joined with a trailing comma; for example, original {a,b} and selected {b,c}
        // give insert "c," and delete "a,".
        val deleteUids = StringBuilder()
        val insertUids = StringBuilder()
        deviceMap.values.forEach {
            when {
                it.selected && !originalDevices.containsKey(it.uid) -> {
                    insertUids.append(it.uid).append(",")
                }
                !it.selected && originalDevices.containsKey(it.uid) -> {
                    deleteUids.append(it.uid).append(",")
                }
            }
        }

        // With no change, no request is sent and the screen stays open.
        if (insertUids.isEmpty() && deleteUids.isEmpty()) {
            return
        }

        showLoading()
        e911Service.updateAddressDevices(
            addressInfo.addressId, deleteUids.toString(), insertUids.toString()
        ).observeOn(AndroidSchedulers.mainThread()).autoDispose(scopeProvider).subscribeWith(object : OkHttpObserver<String>() {
            override fun onSuccess(result: String) {
                dismissLoading()
                // Posting SelectionState tells subscribers that this address's device links
                // changed.
                EventBus.getDefault().post(SelectionState())
                finish()
            }

            // The screen stays open with the selections kept, so the user can save again.
            override fun onFailure(e: OkHttpException) {
                dismissLoading()
                helper.showToast(R.string.network_failed_request)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvSaveDevice -> saveSelection()
        }
    }
}
