/*
 * Edits a doorbell camera's four PIR detection zones and its PIR sensitivity. onResume asks the
 * camera for the current mode, then mirrors it into the zone view, the seek bar and per-uid
 * preferences. Taps on the zone view and releases of the seek bar update the shared fields area
 * and pirSensity, store them, and call sendPirMode. sendPirMode always sends both fields together,
 * so each command also carries the other field's current value. onCreate must set uid and
 * antsCamera before onResume, which uses antsCamera.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.AntsCameraManagerProxy
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.util.ImageLoader
import com.dorvania.yicamera.view.DetectAreaView
import com.tutk.IOTC.AVIOCTRLDEFs
import com.syvolin.base.prefs.DisplayUtils
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.CameraCommandHelper
import com.syvolin.log.AntsLog
import java.io.File

class CameraDetectAreaActivity : SimpleBarRootActivity() {

    /**
     * Only 3, 5 or 10 are assigned from the seek bar. It stays 0 until the seek bar listener runs.
     */
    private var pirSensity = 0
    private val logTag = "CameraDetectArea"
    lateinit var uid: String

    /**
     * Zones 0 to 3 map to the preference key suffixes _1 to _4. The whole array is replaced by the
     * view or by the camera's response.
     */
    private var area = booleanArrayOf(false, false, false, false)

    lateinit var antsCamera: AntsCamera

    /**
     * The result is only logged: a failed send does not roll back the UI or the stored
     * preferences.
     */
    private fun sendPirMode() {
        antsCamera.commandHelper.setDoorBellPirMode(
            area, pirSensity.toByte(),
            object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp> {
                override fun onResult(resp: AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp?) {
                    Log.d(logTag, "setDoorBellPirMode onResult: success")
                }

                override fun onError(errorCode: Int) {
                    Log.e(logTag, "setDoorBellPirMode onResult: error $errorCode")
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_detect_area)
        setTitle(R.string.door_bell_detect_area)

        uid = intent.getStringExtra("uid") ?: ""

        if (TextUtils.isEmpty(uid)) {
            Log.e(logTag, "onCreate: uid is null")
            finish()
            return
        }
        // Throws if no device is stored for this uid.
        val deviceInfo = DeviceManager.getInstance().getDeviceByUid(uid)!!
        antsCamera = AntsCameraManagerProxy.getAntsCamera(deviceInfo.toP2PDevice())

        // Background keeps a 646:362 aspect ratio at full screen width
        val sWidth = DisplayUtils.Companion.getScreenWidth(this)
        // Example: a 1080 px wide screen gives 1080 * 362 / 646 = 605 px after integer division.
        val sHeight = sWidth * 362 / 646

        findViewById<ImageView>(R.id.ivBg).layoutParams =
            RelativeLayout.LayoutParams(sWidth, sHeight)
        findViewById<RelativeLayout>(R.id.llBg).layoutParams =
            LinearLayout.LayoutParams(sWidth, sHeight)


        findViewById<SeekBar>(R.id.seekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    AntsLog.d(logTag, "---------------progress = $progress")
                    // Map seek bar position to PIR sensitivity level
                    when (progress) {
                        3 -> pirSensity = 10
                        2 -> pirSensity = 5
                        else -> pirSensity = 3
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    AntsLog.d(logTag, "---------------onStartTrackingTouch =")
                }

                // Saving and sending only on release means a drag produces one command, not one
                // per step.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    AntsLog.d(logTag, "---------------onStopTrackingTouch = ")
                    // The sensitivity shares the _4 suffix under its own key prefix, so it does
                    // not collide with zone 4's status key.
                    PreferenceHelper.getInstance().putInt(
                        "DEVICE_AREA_SENSITY_$uid" + "_4",
                        pirSensity
                    )
                    sendPirMode()
                }
            })
        val device = DeviceManager.getInstance().getDeviceByUid(uid)
        val areaPath : String? = device?.getImagePath()

        val areaPathFile = "file://$areaPath"
        ImageLoader.loadImage(
            this,
            if (File(areaPath!!).exists()) areaPathFile else R.drawable.bg_detect_area,
            findViewById(R.id.ivBg),
            R.drawable.bg_detect_area
        )

        findViewById<DetectAreaView>(R.id.vDetectArea).setIDetectAreaClickListener(object :
            DetectAreaView.IDetectAreaClickListener {
            override fun onDetectAreaClick(newArea: BooleanArray?) {
                // Indexes 0 to 3 are read below, so the view must supply at least four entries.
                area = newArea!!
                findViewById<TextView>(R.id.selectNoTip).visibility =
                    if (!area[0] && !area[1] && !area[2] && !area[3]) View.VISIBLE else View.GONE

                PreferenceHelper.getInstance().putBoolean(
                    "DEVICE_AREA_STATUS_$uid" + "_1",
                    area[0]
                )
                PreferenceHelper.getInstance().putBoolean(
                    "DEVICE_AREA_STATUS_$uid" + "_2",
                    area[1]
                )
                PreferenceHelper.getInstance().putBoolean(
                    "DEVICE_AREA_STATUS_$uid" + "_3",
                    area[2]
                )
                PreferenceHelper.getInstance().putBoolean(
                    "DEVICE_AREA_STATUS_$uid" + "_4",
                    area[3]
                )

                // Every tap sends at once, together with the current pirSensity.
                sendPirMode()
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // The loading indicator is dismissed in both callbacks.
        showLoading()
        antsCamera.commandHelper.getDoorBellPirMode(
            object : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp> {
                override fun onResult(resp: AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp?) {
                    dismissLoading()
                    // A null response leaves the UI and the preferences as they were.
                    if (resp == null) return
                    area = resp.area
                    findViewById<TextView>(R.id.selectNoTip).visibility =
                        if (!area[0] && !area[1] && !area[2] && !area[3]) View.VISIBLE else View.GONE

                    PreferenceHelper.getInstance().putBoolean(
                        "DEVICE_AREA_STATUS_$uid" + "_1",
                        area[0]
                    )
                    PreferenceHelper.getInstance().putBoolean(
                        "DEVICE_AREA_STATUS_$uid" + "_2",
                        area[1]
                    )
                    PreferenceHelper.getInstance().putBoolean(
                        "DEVICE_AREA_STATUS_$uid" + "_3",
                        area[2]
                    )
                    PreferenceHelper.getInstance().putBoolean(
                        "DEVICE_AREA_STATUS_$uid" + "_4",
                        area[3]
                    )

                    PreferenceHelper.getInstance().putInt(
                        "DEVICE_AREA_SENSITY_$uid" + "_4",
                        resp.pirSensity
                    )

                    findViewById<DetectAreaView>(R.id.vDetectArea).setArea(area)

                    // Setting progress calls onProgressChanged when the value differs, which syncs
                    // pirSensity to the device. Example: a device value of 7 gives progress 1, and
                    // the listener then sets pirSensity to 3.
                    if (resp.pirSensity == 10) {
                        findViewById<SeekBar>(R.id.seekBar).progress = 3
                    } else if (resp.pirSensity == 5) {
                        findViewById<SeekBar>(R.id.seekBar).progress = 2
                    } else {
                        findViewById<SeekBar>(R.id.seekBar).progress = 1
                    }

                }

                override fun onError(errorCode: Int) {
                    // On error the screen keeps whatever state it already showed.
                    dismissLoading()
                    Log.e(logTag, "getDoorBellPirMode onResult: error $errorCode")
                }
            })
    }

}
