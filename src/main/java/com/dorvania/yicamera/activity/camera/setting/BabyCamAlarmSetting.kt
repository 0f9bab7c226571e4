/*
 * Lets the user edit a baby camera's temperature and humidity alarm thresholds and its crying
 * detection, adding rows to the inherited alarm settings screen. Each onResume reads the
 * per-device unit preference and fetches the config from BabyInfoManager. It copies that config
 * into config and, for Fahrenheit, converts the four temperature fields for display; a second
 * copy, shownConfig, records that starting point. Row clicks set thresholdType and open a picker
 * whose callback writes into config and redraws the rows, and onPause uploads through saveConfig
 * only if config differs from shownConfig. The crying switch instead sends a command straight to
 * the camera and rolls back on error.
 */
package com.dorvania.yicamera.activity.camera.setting

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmNotifyActivity
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.tutk.IOTC.AVIOCTRLDEFs
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.babycam.BabyInfoManager
import com.syvolin.babycam.mybaby.BabyCamConfig
import com.syvolin.babycam.view.PickerDialog
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.view.LabelLayout
import com.syvolin.base.view.zjSwitch
import com.syvolin.camera.sdk.CameraCommandHelper
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * From the fetch in onResume until saveConfig converts them back, config holds temperatures in the
 * display unit, while originalConfig keeps the fetched values untouched.
 */
class BabyCamAlarmSetting : CameraAlarmNotifyActivity() {
    private lateinit var viewStub: ViewStub
    private lateinit var llTempHumidSwith: LabelLayout
    private lateinit var swTempHumidSwitch: zjSwitch
    private lateinit var llBabyCamBabyCry: LabelLayout
    private lateinit var swBabyCamBabyCry: zjSwitch
    private lateinit var llTempHighThrehold: LabelLayout
    private lateinit var llTempLowThrehold: LabelLayout
    private lateinit var llHumidHighThrehold: LabelLayout
    private lateinit var llHumidLowThrehold: LabelLayout

    private lateinit var babyInfoManager: BabyInfoManager
    /**
     * Set by the fetch in onResume; saveConfig reads only its two temperature bounds.
     */
    private var originalConfig: BabyCamConfig? = null
    /**
     * Working copy edited by the pickers and switches; it is null until the first fetch arrives,
     * which onPause checks before saving.
     */
    private var config: BabyCamConfig? = null
    /**
     * Snapshot of config taken right after unit conversion, so the change check in onPause
     * compares values in the same unit.
     */
    private var shownConfig: BabyCamConfig? = null
    /**
     * Mirrors the device's crying mode: it is set from device info, flipped as soon as the switch
     * changes, and pushed to the switch in onResume.
     */
    private var babyCryingEnabled = false

    /**
     * 是否是华式
     */
    private var isFahrenheit = false

    /**
     * Which threshold the open picker edits: 0 is high temperature, 1 low temperature, 2 high
     * humidity and 3 low humidity, as set in onClick; it stays -1 until a row is clicked.
     */
    private var thresholdType = -1
    /**
     * Suffixes for picker items; onCreate replaces both defaults with the same string resources
     * formatTemperature uses.
     */
    private var celsiusUnit = "\u2103"
    private var fahrenheitUnit = "F"

    override fun applyDeviceInfo(resp: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
        super.applyDeviceInfo(resp)
        // Mode 2 means crying detection is on, the same value setBabyCryingMode is sent when the
        // switch is checked; resp must be non-null here.
        babyCryingEnabled = (resp!!.baby_crying_mode == 2)
    }

    /**
     * Shows the value in whatever unit config already holds; this only picks the suffix and does
     * not convert.
     */
    private fun formatTemperature(value: Int): String {
        return if (isFahrenheit) {
            value.toString() + getString(R.string.baby_camerasetting_temperatureunit_adjust_value1)
        } else {
            value.toString() + getString(R.string.baby_camerasetting_temperatureunit_adjust_value2)
        }
    }

    /**
     * Rounds to the nearest degree, so 98 gives 66 * 5 / 9 = 36.7, stored as 37.
     */
    private fun fahrenheitToCelsius(value: Int): Int {
        return Math.round((value - 32) * 5 / 9f)
    }

    /**
     * Returns the value unchanged when Celsius is selected. Integer division truncates before 32
     * is added: 21 gives 189 / 5 = 37, then 69, and fahrenheitToCelsius turns 69 back into 185 / 9
     * = 20.6, rounded to 21.
     */
    private fun celsiusToFahrenheit(value: Int): Int {
        return if (isFahrenheit) 9 * value / 5 + 32 else value
    }

    /**
     * Builds one label per whole number from min to max and opens the picker at current; the
     * chosen index is added back to min. For the high-temperature row with min 18, max 32 and
     * current 26, there are 15 items, the picker starts at index 8, and choosing index 10 stores
     * 28.
     */
    fun showThresholdPicker(min: Int, max: Int, current: Int, withUnit: Boolean) {
        val minVal = if (min < 0) 0 else min
        val maxVal = if (max < 0) 0 else max
        // Negative bounds become 0, and a min above max collapses to max, so the loops below add
        // at least one item.
        val safeMin = if (minVal > maxVal) maxVal else minVal
        val items = arrayListOf<String>()
        val rawUnit = if (withUnit) celsiusUnit else ""
        val unit = if (withUnit && isFahrenheit) fahrenheitUnit else rawUnit

        // Types 0 and 1 are temperatures and get the unit suffix; types 2 and 3 are humidity and
        // get a percent sign.
        if (thresholdType == 0 || thresholdType == 1) {
            if (safeMin <= maxVal) {
                var i = safeMin
                do {
                    items.add("${i}${unit}")
                    i++
                } while (i <= maxVal)
            }
        } else if ((thresholdType == 2 || thresholdType == 3)) {
            if (safeMin <= maxVal) {
                var i = safeMin
                do {
                    items.add("$i%")
                    i++
                } while (i <= maxVal)
            }
        }

        val dialog = PickerDialog(
            this,
            items,
            current - min,
            object : PickerDialog.OnSelectedCallBack {
                override fun onSelected(index: Int) {
                    when (thresholdType) {
                        // The value is stored in the display unit; saveConfig converts
                        // temperatures back before upload.
                        0 -> config!!.moreTemperatureThreshold = index + min
                        1 -> config!!.lessTemperatureThreshold = index + min
                        2 -> config!!.moreHumidityThreshold = index + min
                        3 -> config!!.lessHumidityThreshold = index + min
                    }
                    // Redraws with the rows enabled, whatever temperatureHumidityState is.
                    refreshThresholdViews(config, true)
                }
            }, 250
        )
        dialog.showDialog()
    }

    /**
     * Called from onPause when config has changed. It converts the two temperature thresholds back
     * to Celsius in place, then sends the whole config with the device uid and the user's id and
     * tokens. On a true result it asks the camera to resync its info from the server.
     */
    fun saveConfig() {
        if (isFahrenheit) {
            config!!.moreTemperatureThreshold = fahrenheitToCelsius(config!!.moreTemperatureThreshold)
            config!!.lessTemperatureThreshold = fahrenheitToCelsius(config!!.lessTemperatureThreshold)
            // The bounds are never edited, so the fetched values replace the converted display
            // bounds instead of being converted back, which integer rounding could shift.
            config!!.temperatureThresholdMin = originalConfig!!.temperatureThresholdMin
            config!!.temperatureThresholdMax = originalConfig!!.temperatureThresholdMax
        }
        babyInfoManager.updateBabyCamConfig(
            config!!.toBean(
                deviceInfo!!.uid,
                UserManager.getInstance().user.userId,
                UserManager.getInstance().user.token,
                UserManager.getInstance().user.tokenSecret
            )
        ).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : Consumer<Boolean?> {
                override fun accept(result: Boolean?) {
                    if (result!!) {
                        // Only a true result triggers the resync, and a false result does nothing;
                        // the empty callbacks ignore both the resync's answer and its errors.
                        camera!!.commandHelper.triggerDeviceSyncInfoFromServer(
                            2,
                            object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> {
                                override fun onResult(resp: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
                                }

                                override fun onError(code: Int) {
                                }
                            }
                        )
                    }
                }
            })
    }

    /**
     * enabled applies to all four threshold rows; a null config changes only their enabled state
     * and leaves the texts and the switch as they were.
     */
    fun refreshThresholdViews(babyConfig: BabyCamConfig?, enabled: Boolean) {
        llHumidLowThrehold.isEnabled = enabled
        llHumidHighThrehold.isEnabled = enabled
        llTempHighThrehold.isEnabled = enabled
        llTempLowThrehold.isEnabled = enabled

        if (babyConfig != null) {
            (llHumidHighThrehold.descriptionView as TextView).text = "${babyConfig.moreHumidityThreshold}%"
            (llHumidLowThrehold.descriptionView as TextView).text = "${babyConfig.lessHumidityThreshold}%"
            (llTempHighThrehold.descriptionView as TextView).text = formatTemperature(babyConfig.moreTemperatureThreshold)
            (llTempLowThrehold.descriptionView as TextView).text = formatTemperature(babyConfig.lessTemperatureThreshold)
            // Only state 1 counts as on; any other value shows the switch off.
            swTempHumidSwitch.setChecked(babyConfig.temperatureHumidityState == 1)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when {
            v == llTempHumidSwith -> {
                // Flips between 0 and 1: a state of 1 gives 0, and 0 gives |-1| = 1.
                config!!.temperatureHumidityState = Math.abs(config!!.temperatureHumidityState - 1)
                refreshThresholdViews(config, config!!.temperatureHumidityState == 1)
            }
            // The high bound's range starts at the current low threshold, and the low bound's
            // range ends at the current high one, so the picker offers no high value below the low
            // one.
            v == llTempHighThrehold -> {
                thresholdType = 0
                showThresholdPicker(
                    config!!.lessTemperatureThreshold,
                    config!!.temperatureThresholdMax,
                    config!!.moreTemperatureThreshold,
                    true
                )
            }
            v == llTempLowThrehold -> {
                thresholdType = 1
                showThresholdPicker(
                    config!!.temperatureThresholdMin,
                    config!!.moreTemperatureThreshold,
                    config!!.lessTemperatureThreshold,
                    true
                )
            }
            v == llHumidHighThrehold -> {
                thresholdType = 2
                showThresholdPicker(
                    config!!.lessHumidityThreshold,
                    config!!.humidityThresholdMax,
                    config!!.moreHumidityThreshold,
                    false
                )
            }
            v == llHumidLowThrehold -> {
                thresholdType = 3
                showThresholdPicker(
                    config!!.humidityThresholdMin,
                    config!!.moreHumidityThreshold,
                    config!!.lessHumidityThreshold,
                    false
                )
            }
            v == llBabyCamBabyCry -> {
                // Passes the opposite of the switch's current state through the same path a direct
                // switch toggle takes.
                swBabyCamBabyCry.let { onSwitchChanged(it, !it.isChecked()) }
            }
        }
    }

    /**
     * The extra rows exist only after the stub is inflated, so the findView lookups must come
     * after inflate; row clicks and switch changes all report back to this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        celsiusUnit = resources.getString(R.string.baby_camerasetting_temperatureunit_adjust_value2)
        fahrenheitUnit = resources.getString(R.string.baby_camerasetting_temperatureunit_adjust_value1)

        babyInfoManager = BabyInfoManager.instance(UserManager.getInstance().user.userId)
        viewStub = findViewById(R.id.extendSettings)
        viewStub.setLayoutResource(R.layout.activity_baby_cam_settings)
        viewStub.inflate()

        llTempHumidSwith = findView(R.id.lltemphumid)
        swTempHumidSwitch = llTempHumidSwith.indicatorView as zjSwitch

        llBabyCamBabyCry = findView(R.id.llBabyDeviceCry)
        swBabyCamBabyCry = llBabyCamBabyCry.indicatorView as zjSwitch

        llTempHighThrehold = findView(R.id.tempHighThrehold)
        llTempLowThrehold = findView(R.id.tempLowThrehold)
        llHumidHighThrehold = findView(R.id.humidHighThrehold)
        llHumidLowThrehold = findView(R.id.humidLowThrehold)

        llTempHumidSwith.setOnClickListener(this)
        swTempHumidSwitch.setOnSwitchChangedListener(this)
        llBabyCamBabyCry.setOnClickListener(this)
        swBabyCamBabyCry.setOnSwitchChangedListener(this)
        llTempHighThrehold.setOnClickListener(this)
        llTempLowThrehold.setOnClickListener(this)
        llHumidLowThrehold.setOnClickListener(this)
        llHumidHighThrehold.setOnClickListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Only saves when the edited copy differs from the config as first shown.
        if (config != null && !config!!.equals(shownConfig!!)) {
            saveConfig()
        }
    }

    override fun onResume() {
        super.onResume()
        // A stored 0 selects Fahrenheit; the default 1, used when nothing is stored, gives
        // Celsius.
        isFahrenheit = PreferenceHelper.getInstance().getInt("${deviceInfo!!.uid}_TEMP_UNIT", 1) == 0

        // Disables the threshold rows until the fetched config arrives.
        refreshThresholdViews(null, false)
        // Results arrive on the main thread, where the views are updated, and the subscription is
        // bound to scopeProvider through AutoDispose.
        babyInfoManager.getBabycamConfig(deviceInfo!!.uid).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : Consumer<BabyCamConfig?> {
                override fun accept(bean: BabyCamConfig?) {
                    originalConfig = bean!!
                    // Edits go to a clone, so originalConfig stays as fetched for the bound
                    // restore in saveConfig.
                    config = originalConfig!!.copy()
                    // The bounds are converted too, so the picker ranges match the displayed
                    // thresholds.
                    if (isFahrenheit) {
                        config!!.lessTemperatureThreshold = celsiusToFahrenheit(config!!.lessTemperatureThreshold)
                        config!!.moreTemperatureThreshold = celsiusToFahrenheit(config!!.moreTemperatureThreshold)
                        config!!.temperatureThresholdMin = celsiusToFahrenheit(config!!.temperatureThresholdMin)
                        config!!.temperatureThresholdMax = celsiusToFahrenheit(config!!.temperatureThresholdMax)
                    }
                    // Taken after conversion, so unchanged Fahrenheit values are not seen as edits
                    // in onPause.
                    shownConfig = config!!.copy()
                    refreshThresholdViews(config!!, true)
                }
            })
        // Uses the flag from the latest applyDeviceInfo, not anything in the fetched config.
        swBabyCamBabyCry.setChecked(babyCryingEnabled)
    }

    override fun onSwitchChanged(swt: zjSwitch, isChecked: Boolean) {
        super.onSwitchChanged(swt, isChecked)
        when {
            swt == swTempHumidSwitch -> {
                // A direct switch change sets the state from isChecked instead of toggling it as
                // the row click does.
                config!!.temperatureHumidityState = if (isChecked) 1 else 0
                refreshThresholdViews(config, isChecked)
            }
            swt == swBabyCamBabyCry -> {
                showLoading()
                // The local flag changes before the device replies and is restored if
                // onError fires.
                babyCryingEnabled = isChecked
                // Mode 2 turns detection on and 1 turns it off; the loading indicator stays until
                // either callback dismisses it.
                camera!!.commandHelper.setBabyCryingMode(
                    if (isChecked) 2 else 1,
                    object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> {
                        override fun onResult(resp: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp?) {
                            AntsLog.d("BabyCamAlarmSetting", "setBabyCryingMode onResult")
                            dismissLoading()
                        }

                        override fun onError(code: Int) {
                            AntsLog.d("BabyCamAlarmSetting", "setBabyCryingMode onError=$code")
                            // Puts both the flag and the switch back to the state before the
                            // change.
                            babyCryingEnabled = !isChecked
                            swBabyCamBabyCry.setChecked(!isChecked)
                            dismissLoading()
                        }
                    }
                )
                // Runs right after the command is sent, without waiting for the device's answer,
                // and only when the inherited alertSwitchInfo status is "0".
                if ("0" == alertSwitchInfo.status) {
                    pendingSwitch = notifyType
                    applySwitchState(isChecked)
                }
                // Reports the switch's checked state as it is when the command is sent, before any
                // rollback from onError.
                StatisticHelper.reportBooleanEvent(this, "BabySettingResult", swBabyCamBabyCry.isChecked())
            }
        }
    }
}
