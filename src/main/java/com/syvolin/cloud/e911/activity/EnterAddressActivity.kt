/*
 * Lets the user type or edit a street address and save it to the server. onCreate wires the click
 * targets, byte-capped text watchers and an upper-case display on the state field, then fills the
 * form from an AddressInfo passed in the launching intent. The map icon opens
 * SelectLocationActivity, and onActivityResult merges the picked address into the same addressInfo
 * before refreshFields redraws the form. saveAddress copies the fields back into addressInfo and
 * validates them. It then calls addAddress when addressId is 0 or updateAddress otherwise, with
 * results observed on the main thread and bound to scopeProvider through AutoDispose.
 */
package com.syvolin.cloud.e911.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.ReplacementTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.uber.autodispose.AutoDispose
import com.syvolin.base.EventBus
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.log.AppLogger
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.cloud.R
import com.syvolin.cloud.analytics.OkHttpObserver
import com.syvolin.cloud.e911.E911Initializer
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.api.E911Repository
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.e911.model.SelectionState
import java.util.Locale
import javax.inject.Inject
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Registered under this ARouter path so it can be opened by path string. Callers may pass an
 * AddressInfo under GOOGLE_ADDRESS, plus the NEED_UPDATE and NEW_PAYMENT flags read later.
 */
@Route(path = "/e911/enterAddress")
class EnterAddressActivity : SimpleBarRootActivity() {

    /**
     * These injected fields are filled by the visitEnterAddress call at the top of onCreate, so
     * nothing may touch them before that call.
     */
    @Inject
    lateinit var yiStatistic: BuilderProvider

    @Inject
    lateinit var e911Service: E911Repository

    @Inject
    lateinit var deviceDataSource: DeviceManager

    /**
     * Ties the SelectLocationActivity launch in onClick to its reply in onActivityResult. That
     * method's parameter has the same name, hence this.requestCode there.
     */
    private val requestCode = 9001
    /**
     * Address being edited, null until an intent extra, a map pick or saveAddress creates it. An
     * addressId of 0 sends the save down the add path, and any other value sends it down the
     * update path.
     */
    private var addressInfo: AddressInfo? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // The reply must carry an AddressInfo under GOOGLE_ADDRESS; a null intent or a
            // different extra type throws here.
            val address = data!!.getSerializableExtra("GOOGLE_ADDRESS") as AddressInfo
            if (addressInfo == null) {
                addressInfo = AddressInfo()
            }
            // Only line1, zip, state and city are copied, so line2 and addressId set earlier
            // survive the pick and an existing address stays in update mode.
            addressInfo?.line1 = address.line1
            addressInfo?.zip = address.zip
            addressInfo?.state = address.state
            addressInfo?.city = address.city
            refreshFields()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the @Inject fields are set before any other
        // setup in this activity.
        E911Initializer.e911Component.visitEnterAddress(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_enter_address)
        setTitle(R.string.activity_title_enter_address)

        // The activity itself is the listener; both ids are dispatched in onClick.
        findViewById<ImageView>(R.id.ivGoogleMap).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSaveAddress).setOnClickListener(this)

        // Each watcher cuts trailing characters until the field fits its UTF-8 byte limit.
        findViewById<EditText>(R.id.etCity).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Detached while editing because setText below would otherwise fire
                // afterTextChanged again and recurse without end.
                findViewById<EditText>(R.id.etCity).removeTextChangedListener(this)
                if (findViewById<EditText>(R.id.etCity).text.isNotEmpty()) {
                    // The limit counts encoded bytes, not characters: 100 plain ASCII letters fit,
                    // but only 50 two-byte letters such as é.
                    while (s.toString().toByteArray().size > 100) {
                        s?.delete(s.length - 1, s.length)
                    }
                }
                // Writing s back and moving the caret to the end means an edit in mid-text leaves
                // the caret at the end.
                findViewById<EditText>(R.id.etCity).setText(s)
                findViewById<EditText>(R.id.etCity).setSelection(s!!.length)
                findViewById<EditText>(R.id.etCity).addTextChangedListener(this)
            }
        })

        findViewById<EditText>(R.id.etAddress1).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                findViewById<EditText>(R.id.etAddress1).removeTextChangedListener(this)
                if (findViewById<EditText>(R.id.etAddress1).text.isNotEmpty()) {
                    // Both address lines share this 250-byte cap.
                    while (s.toString().toByteArray().size > 250) {
                        s?.delete(s.length - 1, s.length)
                    }
                }
                findViewById<EditText>(R.id.etAddress1).setText(s)
                findViewById<EditText>(R.id.etAddress1).setSelection(s!!.length)
                findViewById<EditText>(R.id.etAddress1).addTextChangedListener(this)
            }
        })

        findViewById<EditText>(R.id.etAddress2).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                findViewById<EditText>(R.id.etAddress2).removeTextChangedListener(this)
                if (findViewById<EditText>(R.id.etAddress2).text.isNotEmpty()) {
                    while (s.toString().toByteArray().size > 250) {
                        s?.delete(s.length - 1, s.length)
                    }
                }
                findViewById<EditText>(R.id.etAddress2).setText(s)
                findViewById<EditText>(R.id.etAddress2).setSelection(s!!.length)
                findViewById<EditText>(R.id.etAddress2).addTextChangedListener(this)
            }
        })

        findViewById<EditText>(R.id.etZip).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                findViewById<EditText>(R.id.etZip).removeTextChangedListener(this)
                if (findViewById<EditText>(R.id.etZip).text.isNotEmpty()) {
                    // Zip is capped at 5 bytes, which matches the exact-length check in
                    // saveAddress; a sixth digit is dropped as soon as it is typed.
                    while (s.toString().toByteArray().size > 5) {
                        s?.delete(s.length - 1, s.length)
                    }
                }
                findViewById<EditText>(R.id.etZip).setText(s)
                findViewById<EditText>(R.id.etZip).setSelection(s!!.length)
                findViewById<EditText>(R.id.etZip).addTextChangedListener(this)
            }
        })

        // Changes only what is displayed; the stored text keeps the typed case, which is why
        // saveAddress uppercases the state again.
        findViewById<EditText>(R.id.etState).transformationMethod = AllCapsTransformation()

        findViewById<EditText>(R.id.etState).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                findViewById<EditText>(R.id.etState).removeTextChangedListener(this)
                if (findViewById<EditText>(R.id.etState).text.isNotEmpty()) {
                    // Two bytes: "nyc" is cut to "ny", and a single multi-byte character is
                    // removed entirely.
                    while (s.toString().toByteArray().size > 2) {
                        s?.delete(s.length - 1, s.length)
                    }
                }
                findViewById<EditText>(R.id.etState).setText(s)
                findViewById<EditText>(R.id.etState).setSelection(s!!.length)
                findViewById<EditText>(R.id.etState).addTextChangedListener(this)
            }
        })
        // Without this extra addressInfo stays null, so refreshFields sets every field to null
        // text, which leaves the fields empty.
        if (intent.hasExtra("GOOGLE_ADDRESS")) {
            addressInfo = intent.getSerializableExtra("GOOGLE_ADDRESS") as AddressInfo
        }

        // Each setText here fires that field's watcher, so prefilled values longer than their caps
        // are trimmed at this point.
        refreshFields()

        // NEED_UPDATE only relabels the save button; add versus update still depends on addressId.
        // Without the flag an e911_add_address event is reported.
        if (intent.getBooleanExtra("NEED_UPDATE", false))
            findViewById<TextView>(R.id.tvSaveAddress).setText(R.string.account_save)
        else
            yiStatistic.newBuilder(this).setEventName("e911_add_address").report()


    }

    /**
     * Replaces characters by index, so the two arrays must stay the same length and in matching
     * order.
     */
    inner class AllCapsTransformation : ReplacementTransformationMethod() {
        override fun getOriginal(): CharArray {
            return charArrayOf('a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z')
        }

        override fun getReplacement(): CharArray {
            return charArrayOf('A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z')
        }
    }

    /**
     * Overwrites all five fields from addressInfo; line2 is included even though onActivityResult
     * never changes it.
     */
    private fun refreshFields() {
        findViewById<EditText>(R.id.etAddress1).setText(addressInfo?.line1)
        findViewById<EditText>(R.id.etAddress2).setText(addressInfo?.line2)
        findViewById<EditText>(R.id.etCity).setText(addressInfo?.city)
        findViewById<EditText>(R.id.etState).setText(addressInfo?.state)
        findViewById<EditText>(R.id.etZip).setText(addressInfo?.zip)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The chosen address comes back through onActivityResult under this.requestCode.
            R.id.ivGoogleMap -> startActivityForResult(Intent(this, SelectLocationActivity::class.java), requestCode)
            R.id.tvSaveAddress -> saveAddress()
        }
    }

    /**
     * Checks run in order: address count, zip length, required fields, state length. The first
     * failure shows its toast and returns before the loading indicator or any network call.
     */
    private fun saveAddress() {
        if (addressInfo == null) {
            addressInfo = AddressInfo()
        }
        // A new address (addressId 0) is refused once the shared list holds more than five
        // entries, so 6 entries block it while 5 still allow one. Edits to stored addresses skip
        // this check.
        if (E911Manager.instance.addressList.size > 5 && addressInfo?.addressId == 0) {
            helper.showToast(R.string.add_address_tip)
            return
        }
        // Kept before the overwrite so that, after validation, a change to line2 can be reported
        // as its own event.
        val fromLine2 = addressInfo?.line2
        addressInfo?.apply {
            line1 = findViewById<EditText>(R.id.etAddress1).editableText.toString().trim()
        }
        addressInfo?.apply {
            line2 = findViewById<EditText>(R.id.etAddress2).editableText.toString().trim()
        }
        addressInfo?.apply { zip = findViewById<EditText>(R.id.etZip).editableText.toString().trim() }
        addressInfo?.apply { city = findViewById<EditText>(R.id.etCity).editableText.toString().trim() }
        // Uppercased with the default locale because the caps transformation affected only the
        // display, not the text.
        addressInfo?.apply { state = findViewById<EditText>(R.id.etState).editableText.toString().trim().uppercase(Locale.getDefault()) }

        // The watcher already caps zip at 5 bytes, so in practice this rejects shorter entries
        // such as "1234" or an empty zip.
        if (addressInfo!!.zip.length != 5) {
            helper.showToast(R.string.zip_tip)
            return
        }

        // line2 is optional; line1, city and state must be non-empty after trimming.
        if (TextUtils.isEmpty(addressInfo!!.line1) || TextUtils.isEmpty(addressInfo!!.city) || TextUtils.isEmpty(addressInfo!!.state)) {
            helper.showToast(R.string.input_fill_tip)
            return
        }

        if (addressInfo!!.state.length != 2) {
            helper.showToast(R.string.state_tip)
            return
        }
        // Every network callback below calls dismissLoading, on success and on failure alike.
        showLoading()
        if (fromLine2 != addressInfo?.line2)
            yiStatistic.newBuilder(this).setEventName("e911_edit_address").addParam("action", "input_line_two").report()

        yiStatistic.newBuilder(this).setEventName("e911_edit_address").addParam("action", "next_or_complete").report()
        if (addressInfo?.addressId == 0) {
            e911Service.addAddress(addressInfo!!).observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(object : OkHttpObserver<AddressInfo>() {
                override fun onSuccess(result: AddressInfo) {
                    AppLogger.debug("location added $result")
                    dismissLoading()
                    finish()
                    // The server-assigned addressId is copied into addressInfo so the steps below
                    // refer to the stored record.
                    addressInfo?.apply {
                        addressId = result.addressId
                    }
                    // With NEW_PAYMENT the address joins the local list and its id goes to
                    // SelectDeviceActivity under GOOGLE_ADDRESS. Otherwise a SelectionState
                    // carrying the new id is posted for event-bus listeners.
                    if (intent.getBooleanExtra("NEW_PAYMENT", false)) {

                        E911Manager.instance.addAddress(addressInfo!!)
                        val intent = Intent(this@EnterAddressActivity, SelectDeviceActivity::class.java)
                        intent.putExtra("GOOGLE_ADDRESS", addressInfo!!.addressId)
                        startActivity(intent)

                    } else {
                        EventBus.getDefault().post(SelectionState(true, addressInfo!!.addressId));
                    }
                }

                // The form and addressInfo stay as entered, with addressId still 0, so pressing
                // save again retries the add.
                override fun onFailure(e: OkHttpException?) {
                    AppLogger.debug("location added failed $e")
                    dismissLoading()
                    helper.showToast(R.string.network_failed_request)
                }

            })
        } else {
            // Update path: success posts a SelectionState built with no arguments and closes the
            // screen. Failure keeps the screen open for another try.
            e911Service.updateAddress(addressInfo!!).observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(object : OkHttpObserver<String>() {
                override fun onSuccess(result: String) {
                    AppLogger.debug("location saved $result")
                    dismissLoading()
                    EventBus.getDefault().post(SelectionState())
                    finish()
                }

                override fun onFailure(e: OkHttpException?) {
                    AppLogger.debug("location saved failed $e")
                    dismissLoading()
                    helper.showToast(R.string.network_failed_request)
                }
            })
        }
    }

}
