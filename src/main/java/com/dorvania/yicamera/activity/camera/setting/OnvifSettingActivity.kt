/*
 * Edits a camera's ONVIF switch, account and password: it loads them from the server on open and
 * saves them back when the user leaves. onCreate finds the device from the uid extra, wires up the
 * switch, the eye checkbox and the password filter, then calls loadSettings, whose callback fills
 * settings and the fields. settings is the shared baseline: saveSettings compares the fields
 * against it, copies changes into it and sends it. Leaving by back or by the navigation icon first
 * runs validateInput, and nothing is saved while that check fails.
 */
package com.dorvania.yicamera.activity.camera.setting

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.OnvifInfo
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.network.ResultCallback
import com.dorvania.yicamera.network.WarnModeRequester
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.view.LabelLayout
import com.syvolin.base.view.zjSwitch
import com.syvolin.log.AntsLog
import java.util.regex.Pattern

class OnvifSettingActivity : SimpleBarRootActivity(), zjSwitch.OnSwitchChangedListener, CompoundButton.OnCheckedChangeListener {

    private lateinit var uid: String
    private lateinit var zjState: zjSwitch
    /**
     * Replaced by the server copy in loadSettings; until that callback runs it is a default
     * OnvifInfo, so leaving before the load finishes compares the fields against those defaults.
     */
    private var settings = OnvifInfo()
    private lateinit var mDeviceInfo: DeviceInfo
    // Matches every character that is not an ASCII letter or digit
    private val disallowedCharsRegex = "[^ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789]"
    /**
     * Compiled once and reused by the password filter on every edit.
     */
    val pattern = Pattern.compile(disallowedCharsRegex)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onvif_setting)
        setTitle(R.string.onvif)
        zjState = findViewById<LabelLayout>(R.id.llState).indicatorView as zjSwitch
        zjState.setOnSwitchChangedListener(this)
        findViewById<CheckBox>(R.id.cbPasswordEye).setOnCheckedChangeListener(this)
        uid = intent.getStringExtra("uid") ?: ""
        // The !! throws if DeviceManager has no device for uid, so this screen needs a known
        // device.
        mDeviceInfo = DeviceManager.getInstance().getDeviceByUid(uid)!!
        loadSettings()
        findViewById<EditText>(R.id.etPassword).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Strips any character that is not a letter or digit from the password
            override fun afterTextChanged(s: Editable?) {
                var word = findViewById<EditText>(R.id.etPassword).text.toString()
                word = word.trim()
                val matcher = pattern.matcher(word)
                // Example: typing " ab!c1 " trims to "ab!c1" and filters to "abc1"; since that
                // differs from the field, the text is replaced and the cursor moved to the end.
                // The setText call re-enters this method, but the text then already matches, so it
                // stops.
                val result = matcher.replaceAll("").trim()
                if (result != findViewById<EditText>(R.id.etPassword).text.toString()) {
                    findViewById<EditText>(R.id.etPassword).setText(result)
                    findViewById<EditText>(R.id.etPassword).setSelection(result.length)
                }
            }

        })

    }

    private fun validateInput(): Boolean {
        // Checks run only with the switch on, so turning ONVIF off passes whatever the fields
        // hold.
        if (zjState.isChecked()) {
            val etAccount = findViewById<EditText>(R.id.etAccount)
            val userName = etAccount.text.toString()
            val etPassword = findViewById<EditText>(R.id.etPassword)
            val passWord = etPassword.text.toString()
            if (TextUtils.isEmpty(userName)) {
                getHelper().showMessage(R.string.username_tip)
                return false
            }

            // The password must be exactly 8 characters long
            if (TextUtils.isEmpty(passWord) || passWord.length != 8) {
                getHelper().showMessage(R.string.password_tip)
                return false
            }
        }
        return true
    }

    override fun onBackPressed() {
        // The screen closes before saveSettings runs, so the save request and any failure message
        // go out after back navigation has started.
        if (validateInput()) {
            super.onBackPressed()
            saveSettings()
        }
    }

    override fun onNavigationIconClick(view: View?) {
        if (validateInput()) {
            super.onNavigationIconClick(view)
            saveSettings()
        }
    }

    private fun loadSettings() {
        showLoading()
        WarnModeRequester.getApi(mDeviceInfo.getServerDeviceId()).getOnvifInfo(mDeviceInfo.uid, UserManager.getInstance().user.token, object : ResultCallback<OnvifInfo>() {
            override fun onSuccess(statusCode: Int, data: OnvifInfo) {
                dismissLoading()
                settings = data
                // onSwitchChanged is called directly so the password row's visibility follows the
                // loaded state. Setting etPassword also passes the stored password through the
                // character filter.
                zjState.setChecked(settings.state == 1)
                onSwitchChanged(zjState, zjState.isChecked())
                findViewById<EditText>(R.id.etAccount).setText(settings.onvifAccount)
                findViewById<EditText>(R.id.etPassword).setText(settings.onvifPassword)
            }

            override fun onFailure(errorCode: Int, error: Bundle?) {
                dismissLoading()
                getHelper().showMessage(R.string.network_failed_request)
            }

        })
    }

    private fun saveSettings() {
        val onvifState = if (zjState.isChecked()) 1 else 0
        val userName = findViewById<EditText>(R.id.etAccount).text.toString()
        val passWord = findViewById<EditText>(R.id.etPassword).text.toString()

        // Skips the request when the switch, account and password all equal the loaded values.
        if (onvifState == settings.state && settings.onvifAccount == userName && settings.onvifPassword == passWord) {
            AntsLog.D("nothing changed, ignore")
            return
        }
        settings.state = onvifState
        // With the switch off only state changes; the previous account and password stay in
        // settings and are sent unchanged.
        if (zjState.isChecked()) {
            settings.onvifAccount = userName
            settings.onvifPassword = passWord
        }
        WarnModeRequester.getApi(mDeviceInfo.getServerDeviceId()).setOnvifInfo(mDeviceInfo.uid, UserManager.getInstance().user.token, settings, object : ResultCallback<Boolean>() {
            override fun onSuccess(statusCode: Int, data: Boolean) {
                // Asks DeviceManager to resync this device once the server accepts the change.
                DeviceManager.getInstance().triggerDeviceSync(uid)
            }

            override fun onFailure(errorCode: Int, error: Bundle?) {
                getHelper().showMessage(R.string.network_failed_request)
            }

        })
    }

    override fun onSwitchChanged(zs: zjSwitch, isChecked: Boolean) {
        if (isChecked) {
            // llPassword is shown only while ONVIF is on, matching validateInput, which checks the
            // fields only then.
            findViewById<View>(R.id.llPassword).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.llPassword).visibility = View.GONE
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // Checked shows the password as plain text. In both branches the typeface is copied
            // from tvPasswordInput after the input type changes, and the cursor is put back at the
            // end of the text.
            findViewById<EditText>(R.id.etPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            findViewById<EditText>(R.id.etPassword).typeface = findViewById<TextView>(R.id.tvPasswordInput).typeface
            findViewById<EditText>(R.id.etPassword).setSelection(findViewById<EditText>(R.id.etPassword).text.length)
            findViewById<CheckBox>(R.id.cbPasswordEye).setButtonDrawable(R.drawable.ic_password_see)
        } else {
            findViewById<EditText>(R.id.etPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            findViewById<EditText>(R.id.etPassword).typeface = findViewById<TextView>(R.id.tvPasswordInput).typeface
            findViewById<EditText>(R.id.etPassword).setSelection(findViewById<EditText>(R.id.etPassword).text.length)
            findViewById<CheckBox>(R.id.cbPasswordEye).setButtonDrawable(R.drawable.ic_password_hide)
        }
    }
}
