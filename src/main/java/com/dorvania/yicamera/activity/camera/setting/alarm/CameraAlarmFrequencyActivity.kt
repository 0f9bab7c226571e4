package com.dorvania.yicamera.activity.camera.setting.alarm

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dorvania.yicamera.R
import com.dorvania.yicamera.fragment.CameraAlarmFrequencyFragment
import com.dorvania.yicamera.fragment.CameraAlarmFrequencyVipFragment
import com.syvolin.base.ui.SimpleBarRootActivity

/**
 * Lets the user pick the alarm frequency and hands it back as the activity result under
 * "AlarmFrequencyID", only when it differs from the value passed in. The form of
 * CameraAlarmTimeActivity. The caller passes a level (0 high, 1 middle, 2 low), picked on
 * CameraAlarmFrequencyFragment, or seconds between alerts, picked in minutes from 1 to 5 on
 * CameraAlarmFrequencyVipFragment.
 */
class CameraAlarmFrequencyActivity : SimpleBarRootActivity() {
    private var alarmFrequency = 0

    override fun onBackPressed() {
        onNavigationIconClick(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_alarm_sensitivity)
        setTitle(R.string.cameraSetting_alert_frequency)

        alarmFrequency = intent.getIntExtra("AlarmFrequencyID", 180)
        val bundle = Bundle()
        bundle.putInt("AlarmFrequencyID", alarmFrequency)
        bundle.putString("uid", intent.getStringExtra("uid"))
        bundle.putInt("ALARM_START_TIME", 1)
        bundle.putInt("ALARM_END_TIME", 5)
        val listener = object : FrequencyChangeListener {
            override fun onFrequencyChanged(frequency: Int) {
                alarmFrequency = frequency
            }
        }
        val fragment = if (alarmFrequency in 0..2) CameraAlarmFrequencyFragment().apply { setFrequencyListener(listener) }
        else CameraAlarmFrequencyVipFragment().apply { setFrequencyListener(listener) }
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commit()
    }

    override fun onNavigationIconClick(view: View?) {
        if (intent.getIntExtra("AlarmFrequencyID", 180) != alarmFrequency) {
            val data = Intent()
            data.putExtra("AlarmFrequencyID", alarmFrequency)
            setResult(RESULT_OK, data)
        }
        finish()
    }

    interface FrequencyChangeListener {
        fun onFrequencyChanged(frequency: Int)
    }
}
