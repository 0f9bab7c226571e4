/*
 * Lets the user pick an alarm duration and hands it back to the caller only if it changed. The
 * starting duration comes from the launching intent, defaulting to 6. The current user's VIP flag
 * decides which of two fragment types is shown. Both fragment types get the same arguments and a
 * listener that overwrites alarmDuration. Back and the toolbar icon share one exit path that
 * compares the final value with the intent's value.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentTransaction
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.fragment.CameraAlarmSensitivityFragment
import com.dorvania.yicamera.fragment.CameraAlarmSensitivityVipFragment
import com.syvolin.base.ui.SimpleBarRootActivity

class CameraAlarmTimeActivity : SimpleBarRootActivity() {
    /**
     * Holds the latest duration reported by the fragment and is compared against the intent value
     * on exit.
     */
    private var alarmDuration = 0

    private var sensitivityFragment: CameraAlarmSensitivityFragment? = null
    private var vipSensitivityFragment: CameraAlarmSensitivityVipFragment? = null

    /**
     * onCreate overwrites this before choosing a fragment, so the initial true never decides which
     * fragment is shown.
     */
    private var isVip = true

    private fun checkVipStatus() {
        isVip = UserManager.getInstance().getUser().isVip()
    }

    /**
     * Routing back through the toolbar handler means both exits report the result the same way.
     */
    override fun onBackPressed() {
        onNavigationIconClick(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_alarm_sensitivity)
        setTitle(R.string.alert_duration)
        checkVipStatus()

        val bundle = Bundle()

        alarmDuration = intent.getIntExtra("AlarmDurationID", 6)
        bundle.putInt("AlarmDurationID", alarmDuration)

        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        // The two branches build identical bundles and listeners, so a change to the arguments
        // must be made in both.
        if (isVip) {
            vipSensitivityFragment = CameraAlarmSensitivityVipFragment()
            bundle.putInt("ALARM_START_TIME", 6)
            bundle.putInt("ALARM_END_TIME", 12)
            bundle.putInt("uid", R.string.system_time_second)
            vipSensitivityFragment!!.arguments = bundle
            vipSensitivityFragment!!.setSensitivityListener(object : OnDurationSelectedListener {
                override fun onDurationSelected(alarmDuration: Int) {
                    this@CameraAlarmTimeActivity.alarmDuration = alarmDuration
                }
            })
            ft.replace(R.id.content, vipSensitivityFragment!!)
            ft.commit()
        } else {
            sensitivityFragment = CameraAlarmSensitivityFragment()
            bundle.putInt("ALARM_START_TIME", 6)
            bundle.putInt("ALARM_END_TIME", 12)
            bundle.putInt("uid", R.string.system_time_second)
            sensitivityFragment!!.arguments = bundle
            sensitivityFragment!!.setSensitivityListener(object : OnDurationSelectedListener {
                override fun onDurationSelected(alarmDuration: Int) {
                    this@CameraAlarmTimeActivity.alarmDuration = alarmDuration
                }
            })
            ft.replace(R.id.content, sensitivityFragment!!)
            ft.commit()
        }
    }

    override fun onNavigationIconClick(view: View?) {
        // Only report a result when the duration was changed
        if (intent.getIntExtra("AlarmDurationID", 6) == alarmDuration) {
            finish()
        } else {
            val data = Intent()
            data.putExtra("AlarmDurationID", alarmDuration)
            setResult(RESULT_OK, data)
            finish()
        }
    }

    /**
     * Implemented here by both fragment branches to push each new selection back into
     * alarmDuration.
     */
    interface OnDurationSelectedListener {
        fun onDurationSelected(alarmDuration: Int)
    }

}
