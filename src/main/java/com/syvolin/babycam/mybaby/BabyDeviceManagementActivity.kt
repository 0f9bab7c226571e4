/*
 * Shows the account's cameras in three lists for one baby and lets the user bind or unbind them.
 * Each onResume calls refresh(), which fetches the uids bound to the baby, sorts DeviceManager's
 * devices into bound, available and other lists, and hands them to the adapters.
 * bindDeviceToBabyId and unBindDeviceToBabyId send one uid to BabyInfoManager. When either call
 * ends, the loading dialog is dismissed; on a false result a toast is shown, and the lists are
 * refreshed.
 */
package com.syvolin.babycam.mybaby

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvolin.babycam.BabyInfo
import com.syvolin.babycam.BabyInfoManager
import com.syvolin.babycam.R
import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.ui.BaseActivity
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * The cameras of the baby "baby_id": those bound to it (unbind), the baby cameras bound to no baby
 * (bind) and those that watch another baby. Each bind or unbind asks for confirmation
 * (AvailableDeviceClickListener, BindedDeviceClickListener), then goes to the server and the
 * lists are fetched again.
 */
class BabyDeviceManagementActivity : BaseActivity() {

    /**
     * Public, with BABYID_NOTSET when the intent has no "baby_id".
     */
    var babyId: Long = BabyInfo.BABYID_NOTSET

    lateinit var babyInfoManager: BabyInfoManager

    lateinit var deviceManager: DeviceManager

    /**
     * Both adapters get the activity, which lets them call bind and unbind.
     */
    private lateinit var bindedAdapter: BindedDevicesAdapter
    private lateinit var availableAdapter: AvailableDevicesAdapter
    /**
     * Built without the activity, so this list offers no action of its own.
     */
    private val otherAdapter = OtherDevicesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_device_management)
        babyId = intent.getLongExtra("baby_id", BabyInfo.BABYID_NOTSET)
        val appComponent = BaseApplication.getInstance().appComponent
        deviceManager = appComponent.deviceManager
        babyInfoManager = BabyInfoManager.instance(appComponent.account.getUserId())
        bindedAdapter = BindedDevicesAdapter(this)
        availableAdapter = AvailableDevicesAdapter(this)
        setUp(R.id.rvBindedDevices, bindedAdapter)
        setUp(R.id.rvAvailableDevices, availableAdapter)
        setUp(R.id.rvOtherDevices, otherAdapter)
        findViewById<android.view.View>(R.id.back).setOnClickListener { onBackPressed() }
    }

    private fun setUp(id: Int, adapter: RecyclerView.Adapter<*>) {
        val list = findViewById<RecyclerView>(id)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    /**
     * The lists are rebuilt on every resume, so changes made elsewhere show up on return.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * Fetches the baby's cameras and sorts the account's baby cameras into the three lists.
     */
    fun refresh() {
        // bound holds the uids of the cameras bound to this baby, as the server returns them.
        babyInfoManager.getDeviceOnBaby(babyId)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer { bound ->
                    val binded = ArrayList<DeviceStatus>()
                    val available = ArrayList<DeviceStatus>()
                    val other = ArrayList<DeviceStatus>()
                    for (device in deviceManager.getDevices()) {
                        // The order of the branches matters. A camera bound to this baby is listed
                        // even without babyCamSupport. An unbound camera without that feature
                        // appears in no list. A camera bound to another baby lands in other, not
                        // available.
                        when {
                            bound.contains(device.uid) -> binded.add(device)
                            !device.supportsFeature(DeviceFeature.babyCamSupport) -> Unit
                            watchesOtherBaby(device.uid) -> other.add(device)
                            else -> available.add(device)
                        }
                    }
                    // Setting items replaces each list wholesale and redraws it.
                    bindedAdapter.items = binded
                    availableAdapter.items = available
                    otherAdapter.items = other
                }, IgnoreErrorConsumer)
    }

    private fun watchesOtherBaby(uid: String): Boolean {
        // Looks only at babyDeviceMap as BabyInfoManager currently holds it, skipping this baby's
        // entry. Any other baby whose list holds the uid makes the camera count as taken.
        return babyInfoManager.babyDeviceMap.any { it.key != babyId && it.value.contains(uid) }
    }

    fun bindDeviceToBabyId(uid: String, babyId: Long) {
        // doFinally dismisses the loading dialog whether the call succeeds, fails or is disposed.
        babyInfoManager.bindBabyIdToDevice(babyId, uid)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { dismissLoading() }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer { done ->
                    if (!done) {
                        // A false result shows a toast but still refreshes, so the lists reflect
                        // the server's state.
                        helper.showShortToastRes(R.string.baby_service_device_management_bind_failed)
                    }
                    refresh()
                }, BindDeviceToBabyIdErrorConsumer())
    }

    fun unBindDeviceToBabyId(uid: String, babyId: Long) {
        // Unbinds one camera by passing a single-item list.
        babyInfoManager.unbindBabyToDevice(babyId, listOf(uid))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { dismissLoading() }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer { done ->
                    if (!done) {
                        // As with binding, a false result shows a toast and then refreshes the
                        // lists.
                        helper.showShortToastRes(R.string.baby_service_device_management_unbind_failed)
                    }
                    refresh()
                }, UnBindDeviceToBabyIdErrorConsumer())
    }
}
