/*
 * Shows the user's emergency-response addresses with their online devices, a service status banner
 * and the entry points for adding, editing, deleting and renewing. Addresses come from
 * loadAddresses, which chains two E911Repository requests on the main thread and publishes the
 * merged list to the adapter and to E911Manager. Event-bus events trigger either a reload
 * (SelectionState) or a status refresh (AddressField). The serviceExpired flag is shared by
 * updateStatusView and every action handler, which return early with the renew tip while it is
 * set. Long-pressing an address deletes it after confirmation.
 */
package com.syvolin.cloud.e911.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.uber.autodispose.AutoDispose
import com.syvolin.base.EventBus
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.component.AppParams
import com.syvolin.base.log.AppLogger
import com.syvolin.base.prefs.permission.PermissionCallback
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.cloud.R
import com.syvolin.cloud.analytics.CloudConfig
import com.syvolin.cloud.e911.E911Initializer
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.adapter.ResponseAdapter
import com.syvolin.cloud.e911.api.E911Repository
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.e911.location.LocationPermissionHelper
import com.syvolin.cloud.e911.model.AddressField
import com.syvolin.cloud.e911.model.SelectionState
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import javax.inject.Inject

@Route(path = "/e911/emergencyResponse")
class EmergencyResponseActivity : SimpleBarRootActivity(), ResponseAdapter.OnAddressEditListener,
    BaseRecyclerAdapter.OnItemLongClickListener {

    /**
     * Cleared and refilled by loadAddresses and shortened by a delete; the same list is handed to
     * the adapter and to E911Manager after each change.
     */
    val addresses: MutableList<AddressInfo> = mutableListOf()
    var adapter: ResponseAdapter? = null
        private set
    @Inject
    lateinit var deviceDataSource: DeviceManager
    @Inject
    lateinit var e911Service: E911Repository
    @Inject
    lateinit var appParams: AppParams
    /**
     * Set together with selectedAddressId by a SelectionState event and cleared by the next
     * successful load, which then opens device selection for that address.
     */
    private var pendingSelect = false
    private var selectedAddressId = -1
    private lateinit var statusLayout: LinearLayout
    private lateinit var statusText: TextView
    private var serviceExpired = false

    private var deviceEventDisposable: Disposable? = null

    private var addressEventDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before anything else so deviceDataSource and e911Service are set before
        // the adapter is built and loadAddresses runs.
        E911Initializer.e911Component.visitEmergencyResponse(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_emergency_response)
        setTitle(R.string.activity_title_emergency_response)
        addMenu(R.id.add, R.drawable.ic_emergency_response_more)

        findViewById<RecyclerView>(R.id.rvAddressList).apply {
            layoutManager = LinearLayoutManager(this@EmergencyResponseActivity)
            adapter = ResponseAdapter(
                deviceDataSource, this@EmergencyResponseActivity
            ).also {
                // Keeps the activity's own reference, since inside apply the bare name adapter is
                // the RecyclerView's property.
                this@EmergencyResponseActivity.adapter = it
            }
        }
        val topView =
            LayoutInflater.from(this).inflate(R.layout.cl_layout_emergency_response_head, null)
        topView.findViewById<ImageView>(R.id.ivAddAddress).setOnClickListener(this)
        // The header takes adapter position 0, so every address row sits one position later than
        // its index in addresses.
        adapter?.setHeaderView(topView)
        adapter?.setItemLongClickListener(this)

        statusLayout = topView.findViewById(R.id.llStatus)
        statusText = topView.findViewById(R.id.tvStatus)

        // The status banner views must be bound before this point, because updateStatusView below
        // writes to them.
        loadAddresses()
        registerEventListeners()
        // The flag read here is what updateStatusView and every click handler test to block
        // actions.
        serviceExpired = E911Manager.instance.isServiceActive()
        updateStatusView()

        findViewById<TextView>(R.id.tvRenew).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the two event subscriptions by hand as well as through the AutoDispose scope.
        disposeSubscriptions()
    }

    override fun onMenuItemClick(item: View) {
        if (item.id == R.id.add) {
            startActivity(Intent(this, MoreInformationActivity::class.java))
        }
    }

    /**
     * Both subscriptions observe on the main thread, so their handlers may touch views and the
     * shared fields directly.
     */
    private fun registerEventListeners() {
        deviceEventDisposable = EventBus.getDefault()
            .toObservable(SelectionState::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : Consumer<SelectionState> {
                override fun accept(selectionState: SelectionState) {
                    pendingSelect = selectionState.selected
                    selectedAddressId = selectionState.index
                    loadAddresses()
                }
            })
        addressEventDisposable = EventBus.getDefault()
            .toObservable(AddressField::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : Consumer<AddressField> {
                override fun accept(addressField: AddressField) {
                    serviceExpired = E911Manager.instance.isServiceActive()
                    updateStatusView()
                }
            })
    }

    /**
     * Queries addresses, replaces the local list, then requests the devices per address and
     * attaches only those that deviceDataSource finds and reports online.
     */
    private fun loadAddresses() {
        showLoading()
        e911Service.queryAddresses().observeOn(AndroidSchedulers.mainThread()).flatMap {
            // The address list is replaced before the device request runs, so if that request
            // fails the local list is already the new one while the adapter still shows the old
            // one.
            addresses.clear()
            addresses.addAll(it)
            e911Service.getAddressDevices()
        }.observeOn(AndroidSchedulers.mainThread()).map { addressDevices ->
            // attach the online devices of each address to it
            for (address in addresses) {
                for (item in addressDevices) {
                    if (address.addressId == item.addressId) {
                        // A null device list becomes empty, so that address simply gets no devices
                        // instead of failing the loop.
                        if (item.devices == null) {
                            item.devices = ArrayList()
                        }
                        // Example: for address 3 with devices A (online), B (offline) and C
                        // (unknown to deviceDataSource), only A is added to deviceList.
                        for (deviceInfo in item.devices) {
                            val device = deviceDataSource.findDevice(deviceInfo.uid)
                            if (device != null) {
                                if (device.isOnline) {
                                    address.deviceList.add(deviceInfo)
                                }
                            }
                        }
                    }
                }
            }
        }.observeOn(AndroidSchedulers.mainThread()).`as`(
            AutoDispose.autoDisposable(scopeProvider)
        ).subscribe(object : Observer<Any> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            // The map step returns no real value, so this receives a placeholder; it only signals
            // that the merged list is ready.
            override fun onNext(t: Any) {
                dismissLoading()
                // E911Manager's list is what onClick checks against the five-address limit.
                E911Manager.instance.setAddressList(addresses)
                adapter?.setData(addresses)
                // The flag is cleared even when no address matches selectedAddressId, in which
                // case nothing is opened.
                if (pendingSelect) {
                    pendingSelect = false
                    for (address in addresses) {
                        if (address.addressId == selectedAddressId) {
                            val intent =
                                Intent(this@EmergencyResponseActivity, SelectDeviceActivity::class.java).apply {
                                    // Passes the id as an Int under the same key that
                                    // onAddressClick uses for a whole AddressInfo.
                                    putExtra("GOOGLE_ADDRESS", selectedAddressId)
                                }
                            startActivity(intent)
                            break
                        }
                    }
                }
            }

            override fun onError(e: Throwable) {
                dismissLoading()
                AppLogger.error("get address failed $e")
                helper.showMessage(R.string.network_failed_request)
            }

        })
    }

    private fun disposeSubscriptions() {
        deviceEventDisposable?.dispose()
        addressEventDisposable?.dispose()
    }

    /**
     * tvRenew is looked up on the activity layout, not the header, and is shown only while the
     * service is flagged expired.
     */
    private fun updateStatusView() {
        if (serviceExpired) {
            statusLayout.setBackgroundResource(R.drawable.bg_e911_expired)
            statusText.text = getString(R.string.cloud_serviceExpired)
            findViewById<TextView>(R.id.tvRenew).visibility = View.VISIBLE
        } else {
            statusLayout.setBackgroundResource(R.drawable.bg_emergency_response)
            statusText.text = getString(R.string.smart_emergency_response_product)
            findViewById<TextView>(R.id.tvRenew).visibility = View.GONE
        }
    }

    override fun onAddressClick(addressInfo: AddressInfo) {
        if (serviceExpired) {
            helper.showMessage(R.string.renew_tip)
            return
        }
        LocationPermissionHelper.ensureLocationEnabled(this,
            object : PermissionCallback {
                // The full AddressInfo and NEED_UPDATE=true tell EnterAddressActivity to edit this
                // address rather than create one.
                override fun onPermissionGranted(requestCode: Int) {
                    val intent =
                        Intent(this@EmergencyResponseActivity, EnterAddressActivity::class.java)
                    intent.putExtra("GOOGLE_ADDRESS", addressInfo)
                    intent.putExtra("NEED_UPDATE", true)
                    startActivity(intent)
                }

                override fun onPermissionsDenied(
                    requestCode: Int,
                    permissions: MutableList<String>
                ) {
                    AppLogger.debug("location permission denied")
                }
            })
    }

    override fun onAddDeviceClick(addressInfo: AddressInfo) {
        if (serviceExpired) {
            helper.showMessage(R.string.renew_tip)
            return
        }
        val intent = Intent(this@EmergencyResponseActivity, SelectDeviceActivity::class.java)
        intent.putExtra("GOOGLE_ADDRESS", addressInfo.addressId)
        startActivity(intent)
    }

    override fun onItemLongClick(view: View?, position: Int) {
        // position 0 is the header view
        val addressIndex = position - 1
        if (addressIndex < 0 || addressIndex >= addresses.size) {
            AppLogger.error("index out of bound $addressIndex")
            return
        }
        if (serviceExpired) {
            helper.showMessage(R.string.renew_tip)
            return
        }
        helper.showDialog(R.string.delete_address_tip, R.string.system_cancel,
            R.string.system_confirm, object : DialogButtonListener {
                // The right button is the confirm button, as the label order passed to showDialog
                // is cancel, then confirm.
                override fun onDialogRightBtnClick(dialog: SimpleDialogFragment?) {
                    dialog?.dismiss()
                    // The last remaining address cannot be deleted; the user gets a message
                    // instead.
                    if (addresses.size == 1) {
                        helper.showMessage(R.string.delete_address_message)
                        return
                    }
                    showLoading()
                    e911Service.deleteAddress(addresses[addressIndex].addressId).observeOn(AndroidSchedulers.mainThread()).`as`(
                        AutoDispose.autoDisposable(scopeProvider)
                    ).subscribe(object : ResultObserver<String>() {
                        override fun onNext(t: String) {
                            dismissLoading()
                            // Removes by the index captured at long-press time, which relies on
                            // the list not having been reloaded in between.
                            addresses.removeAt(addressIndex)
                            E911Manager.instance.setAddressList(addresses)
                            adapter?.setData(addresses)
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            AppLogger.error("delete address error $e")
                            helper.showMessage(R.string.network_failed_request)
                        }
                    })
                }

                override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment?) {
                }
            })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivAddAddress -> {
                if (serviceExpired) {
                    helper.showMessage(R.string.renew_tip)
                    return
                }
                // New addresses are capped at five, counted from the list E911Manager received on
                // the last load or delete.
                if (E911Manager.instance.addressList.size >= 5) {
                    helper.showMessage(R.string.add_address_tip)
                    return
                }
                LocationPermissionHelper.ensureLocationEnabled(this,
                    object : PermissionCallback {
                        override fun onPermissionGranted(requestCode: Int) {
                            startActivity(
                                Intent(
                                    this@EmergencyResponseActivity, EnterAddressActivity::class.java
                                )
                            )
                        }

                        override fun onPermissionsDenied(
                            requestCode: Int,
                            permissions: MutableList<String>
                        ) {
                            AppLogger.debug("location permission denied")
                        }
                    })
            }
            R.id.tvRenew -> {
                // The renew page path comes from AppParams under the CloudConfig renew key.
                val intent = Intent(this, E911Activity::class.java).apply {
                    putExtra(
                        "path", appParams.get(CloudConfig.PARAMS.renewPath())
                    )
                }
                startActivity(intent)
            }
        }
    }
}
