/*
 * Shows and edits a camera's alert frequency and alert duration. onCreate looks up the device by
 * the "uid" extra, then creates and connects its camera. onResume fetches the current
 * AlertSwitchInfo from the server while frequencySeconds is still 0. The two rows open picker
 * activities for a result. A changed value is written into the shared alertSwitchInfo, shown and
 * uploaded, and after a successful upload the camera is asked to sync from the server. VIP users
 * get a frequency in seconds and an editable duration; other users get a frequency level from 0 to
 * 2 and a fixed 6-second duration.
 */
package com.dorvania.yicamera.activity.smartservice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmFrequencyActivity
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmTimeActivity
import com.dorvania.yicamera.base.CameraFactory
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.AlertSwitchInfo
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.network.ResultCallback
import com.dorvania.yicamera.network.WarnModeRequester
import com.tutk.IOTC.AVIOCTRLDEFs
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.CameraCommandHelper
import com.syvolin.log.AntsLog
import kotlinx.android.synthetic.main.activity_smart_alert_setting.*

class SmartAlertSettingActivity: SimpleBarRootActivity(){

    // Current frequency: seconds for VIP users, a level from 0 to 2 otherwise. It is passed to the
    // frequency picker and compared with the picker's result so that an unchanged value is not
    // uploaded.
    private var frequencySeconds = 0
    // Current duration in seconds; for non-VIP users it is always 6.
    private var durationSeconds = 0
    private var deviceInfo: DeviceInfo? = null
    // Object sent on save. It stays null until the first successful load, and onClick will not
    // open a picker while it is null, so a save only ever follows a load.
    private var alertSwitchInfo: AlertSwitchInfo? = null
    private var camera: AntsCamera? = null
    private val TAG = "SmartAlertSettingActivity"
    private var uid=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_alert_setting)
        setTitle(R.string.activity_title_smart_alert_set)
        // A missing extra becomes an empty uid.
        uid= intent.getStringExtra("uid")?:""
        if (uid==null) finish()
        deviceInfo = DeviceManager.getInstance().getDeviceByUid(uid)
        camera= CameraFactory.createCamera(deviceInfo?.uid)
       llAlarmFrequency.setOnClickListener(this)
        llAlarmTime.setOnClickListener(this)
        // Connecting here lets the sync trigger sent after a successful save reach the camera.
        camera?.connect()
    }

    override fun onResume() {
        super.onResume()
        // Loads only while frequencySeconds is 0. That covers the first resume, and any later
        // resume while the stored value is 0, including non-VIP level 0. Returning from a picker
        // with a nonzero value does not fetch again.
        if (frequencySeconds==0)
            loadAlertSettings()

    }

    fun loadAlertSettings() {
        showLoading()
        // The requester is chosen by the device's isDomestic flag and is queried with the uid and
        // the current user's id.
        WarnModeRequester.getInstance(deviceInfo!!.isDomestic).getAlertSwitchInfo(uid,UserManager.getInstance().user.userId, object : ResultCallback<AlertSwitchInfo>() {
            override fun onFailure(code: Int, data: Bundle?) {
                helper.showMessage(R.string.networlk_failed_getInfo)
                dismissLoading()
            }

            override fun onSuccess(code: Int, alertSwitchInfo: AlertSwitchInfo?) {
                dismissLoading()
                // A null body ends the load with the loading view dismissed and nothing shown.
                alertSwitchInfo?:return
                if (UserManager.getInstance().user.isVip()){
                    // isUpload is false, so showing the fetched values does not write them back to
                    // the server.
                    updateDuration(alertSwitchInfo.duration,false)
                    updateFrequency(alertSwitchInfo.vipFrequency,false)
                }else{
                    // The server's duration is not used for non-VIP users; updateDuration shows
                    // the fixed 6 seconds whatever value it is given.
                    updateDuration(0,false)
                    updateFrequency(alertSwitchInfo.frequency,false)

                }
                // This is stored after the update calls. On the first load those calls therefore
                // find alertSwitchInfo null and change only the screen and the local fields; the
                // fetched object already carries the values.
                setAlertSwitchInfo(alertSwitchInfo)
            }
        })
    }

    private fun saveAlertSettings() {
        showLoading()
        AntsLog.d(TAG, " setAlertInfo ->AlertSwitchInfo: " + alertSwitchInfo)
        // Sends the device's did rather than the uid, plus !isDomestic as an extra flag.
        WarnModeRequester.getInstance(deviceInfo!!.isDomestic).setAlertSwitchInfo(deviceInfo!!.did,UserManager.getInstance().user.userId,alertSwitchInfo,!deviceInfo!!.isDomestic, object : ResultCallback<Void?>() {
            override fun onFailure(code: Int, errorInfo: Bundle) {
                dismissLoading()
                helper.showMessage(R.string.set_failed)
            }

            override fun onSuccess(code: Int, model: Void?) {
                dismissLoading()
                // Only after a successful save is the camera told to fetch its settings from the
                // server; nothing is sent when camera is null.
                camera?.let {
                    // The device's sync response is not used
                    it.commandHelper?.triggerDeviceSyncInfoFromServer(0, object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp> {
                        override fun onResult(sMsgAVIoctrlTriggerDeviceSyncResp: AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp) {
                        }

                        override fun onError(errorCode: Int) {
                        }
                    })
                }
            }

        })
    }

    fun setAlertSwitchInfo(alertSwitchInfo: AlertSwitchInfo?) {
        this.alertSwitchInfo = alertSwitchInfo
    }

    // For VIP users, the duration is shown and copied into alertSwitchInfo and durationSeconds.
    // For other users, 6 seconds is always shown and kept, and alertSwitchInfo is left untouched.
    // The change is uploaded afterwards when isUpload is true.
    fun updateDuration(duration: Int, isUpload:Boolean) {
        if (UserManager.getInstance().user.isVip()) {
            TvDuration.text = "$duration ${getString(R.string.system_time_second)}"
            alertSwitchInfo?.apply {
                this.duration = duration
            }
            durationSeconds = duration
        }else{
            TvDuration.text = "6 ${getString(R.string.system_time_second)}"
            durationSeconds = 6
        }
        if (isUpload)
            saveAlertSettings()
    }

    fun updateFrequency(frequency: Int, isUpload:Boolean) {
        if (UserManager.getInstance().user.isVip()) {
            // The value is in seconds but shown in whole minutes: 180 shows as 3, and 90 as 1.
            TvFreqency.text = "${frequency/60} ${getString(R.string.system_time_minute)}"
            alertSwitchInfo?.apply {
                this.vipFrequency = frequency
            }
            frequencySeconds = frequency
        }else{
            // Non-VIP values are levels: 0 is low, 1 middle, 2 high. Any other value leaves the
            // label as it was, but the value is still stored.
            when (frequency) {
                0 -> {
                    TvFreqency.text = getString(R.string.low)
                }
                1 -> {
                    TvFreqency.text = getString(R.string.middle)
                }
                2 -> {
                    TvFreqency.text = getString(R.string.high)
                }
            }
            alertSwitchInfo?.apply {
                this.frequency = frequency
            }
            frequencySeconds = frequency
        }

        if (isUpload)
            saveAlertSettings()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_ALERT_FREQUENCY_SETTING -> if (resultCode == Activity.RESULT_OK) {
                // Falls back to 180 when the picker returned no value; data is assumed present on
                // RESULT_OK.
                val frequencyId = data!!.getIntExtra(EXTRA_FREQUENCY_ID, 180)
                // Picking the same value again causes no upload.
                if (frequencyId != frequencySeconds) {
                    updateFrequency(frequencyId,true)
                }
            }
            REQUEST_CODE_ALERT_DURATION_SETTING -> if (resultCode == Activity.RESULT_OK) {
                // Falls back to 6 seconds when the extra is absent.
                val durationId = data!!.getIntExtra(EXTRA_DURATION_ID, 6)
                if (durationId != durationSeconds) {
                    updateDuration(durationId,true)
                }
            }
        }
    }

    override fun onClick(v: View) {
        // With no loaded settings, a tap retries the load instead of opening a picker, because a
        // save needs alertSwitchInfo.
        if (alertSwitchInfo==null){
            loadAlertSettings()
            return
        }
        when (v.id) {
            R.id.llAlarmFrequency -> {
                val intent = Intent(this, CameraAlarmFrequencyActivity::class.java)
                // The picker receives the current value and returns its choice under the same key,
                // which onActivityResult reads.
                intent.putExtra(EXTRA_FREQUENCY_ID, frequencySeconds)
                startActivityForResult(intent, REQUEST_CODE_ALERT_FREQUENCY_SETTING)
            }
            R.id.llAlarmTime -> {
                val intent = Intent(this, CameraAlarmTimeActivity::class.java)
                intent.putExtra(EXTRA_DURATION_ID, durationSeconds)
                startActivityForResult(intent, REQUEST_CODE_ALERT_DURATION_SETTING)
            }
        }
    }

    fun getCamera(): AntsCamera? {
        return camera
    }

    companion object{
        /**
         * These request codes route picker results in onActivityResult.
         */
        private val REQUEST_CODE_ALERT_FREQUENCY_SETTING = 2014
        private val REQUEST_CODE_ALERT_DURATION_SETTING = 2027
        /**
         * Public keys shared with the picker activities, both for the value passed in and for the
         * value returned.
         */
        val EXTRA_FREQUENCY_ID="AlarmFrequencyID"
        val EXTRA_DURATION_ID="AlarmDurationID"
    }
}
