/*
 * Lets the user pick a whole-number duration between a start and an end time on a 0..100 seek bar.
 * The range, unit and initial duration come from the fragment arguments. When a drag ends,
 * onStopTrackingTouch snaps the bar to the nearest whole step and updates the value label. The
 * chosen duration is then passed to the listener, but only if setSensitivityListener was called
 * beforehand.
 */
package com.dorvania.yicamera.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmTimeActivity
import com.syvolin.base.ui.BaseFragment
import kotlinx.android.synthetic.main.fragment_camera_alarm_sensitivity_vip.*

class CameraAlarmSensitivityVipFragment : BaseFragment(), OnSeekBarChangeListener {

    private var durationValue : Int = 0
    private var unitResourceId = R.string.system_time_minute
    private var alarmStartTime: Int = 0
    private var alarmEndTime: Int = 0
    // Progress units per unit of duration; it turns a step index into a seek-bar position.
    private var progressScale = 1F
    private lateinit var lowValueText:TextView
    private lateinit var highValueText:TextView
    private lateinit var unit:String
    private var sensitivityListener : CameraAlarmTimeActivity.OnDurationSelectedListener ? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_camera_alarm_sensitivity_vip, container,
                false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        senseSeekBar.setOnSeekBarChangeListener(this)

        durationValue = arguments!!.getInt("AlarmDurationID", 6)
        unitResourceId = arguments!!.getInt("uid", R.string.system_time_minute)
        alarmStartTime = arguments!!.getInt("ALARM_START_TIME")
        alarmEndTime = arguments!!.getInt("ALARM_END_TIME")
        unit = getString(unitResourceId)

        lowValueText = findView(R.id.tvLow) as TextView
        highValueText = findView(R.id.tvHigh) as TextView

        lowValueText.text = alarmStartTime.toString() + unit
        highValueText.text = alarmEndTime.toString() + unit

        // Example: with start 1, end 5 and duration 3, the scale is 25 and the starting progress
        // is 50.
        progressScale = 100F / (alarmEndTime - alarmStartTime)
        senseSeekBar.progress = (progressScale * (durationValue - alarmStartTime)).toInt()

        updateDurationText()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val progress = seekBar.progress
        // Snap to the nearest whole step between start and end
        for (i in 0..alarmEndTime - alarmStartTime) {
            if (progress >= i * progressScale - progressScale / 2 && progress < i * progressScale + progressScale / 2) {
                durationValue = alarmStartTime + i
                seekBar.progress = (i * progressScale).toInt()
                updateDurationText()
                break
            }
        }
        // The duration is reported after every drag, even when it did not change.
        if(sensitivityListener != null) sensitivityListener!!.onDurationSelected(durationValue)
    }

    private fun updateDurationText() {
        tvValue.text = durationValue.toString() + unit
    }

    fun setSensitivityListener(listener : CameraAlarmTimeActivity.OnDurationSelectedListener){
        sensitivityListener = listener
    }
}
