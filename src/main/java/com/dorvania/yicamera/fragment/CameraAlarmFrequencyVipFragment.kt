/*
 * Shows a slider of whole-number alert intervals between a start and an end value passed in the
 * arguments. onCreateView divides the incoming interval by 60 and reads the range, the unit label
 * and the device. onViewCreated maps that range onto the seek bar's 0 to 100 scale through
 * progressScale and shows the initial value. On release, onStopTrackingTouch snaps the thumb to
 * the nearest step, refreshes the value text and hint through updateFrequencyDisplay, and reports
 * the chosen value multiplied back by 60 to the listener.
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
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmFrequencyActivity.FrequencyChangeListener
import com.dorvania.yicamera.db.DeviceManager
import com.syvolin.base.ui.BaseFragment

class CameraAlarmFrequencyVipFragment : BaseFragment(), OnSeekBarChangeListener {
    private lateinit var frequencyAlertExplain: TextView
    private lateinit var lowValueText: TextView
    private lateinit var highValueText: TextView
    private lateinit var frequencySeekBar: SeekBar

    /**
     * Stored in the divided-by-60 form: the default 180 becomes 3, and onStopTrackingTouch
     * multiplies by 60 again before notifying.
     */
    private var frequencyValue: Int = 0

    private var frequencyListener: FrequencyChangeListener? = null

    private var unitResId: Int = R.string.system_time_minute
    private var alarmStartTime = 0
    private var alarmEndTime = 0
    private lateinit var unit: String
    /**
     * Seek bar progress per whole step, equal to 100 divided by the range; with start 1 and end 5,
     * each step is 25 progress units.
     */
    private var progressScale = 1f

    private var cloudEnabled: Boolean = false

    fun setFrequencyListener(frequencyListener: FrequencyChangeListener) {
        this.frequencyListener = frequencyListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Integer division drops any remainder, so 150 becomes 2.
        frequencyValue = arguments!!.getInt("AlarmFrequencyID", 180) / 60
        unitResId = arguments!!.getInt("extra", R.string.system_time_minute)
        // A missing range value reads as 0.
        alarmStartTime = arguments!!.getInt("ALARM_START_TIME")
        alarmEndTime = arguments!!.getInt("ALARM_END_TIME")
        unit = getString(unitResId)
        val uid = arguments!!.getString("uid")
        val device = DeviceManager.getInstance().getDeviceByUid(uid)
        cloudEnabled = device?.isCloudAlertSupported() ?: false || device?.isCloudAlertAvailable() ?: false;
        return inflater.inflate(R.layout.fragment_camera_alarm_frequency_vip, container, false)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val progress = seekBar?.progress!!
        seekBar?.let {
            // Snap the thumb to the nearest whole value between start and end
            for (i in 0..(alarmEndTime - alarmStartTime)) {
                // Step i owns the half-open band from i*scale - scale/2 to i*scale + scale/2. With
                // scale 25, a release at 60 falls in step 2's band [37.5, 62.5), so the value
                // becomes start + 2 and the thumb moves to 50.
                if ((progress.toFloat() >= i * progressScale - progressScale / 2) && (progress.toFloat() < i * progressScale + progressScale / 2)) {
                    frequencyValue = alarmStartTime + i
                    it.progress = (progressScale * i).toInt()
                    updateFrequencyDisplay()
                    break
                }
            }
        }
        // Runs even when no band matched, in which case it resends the previous value.
        frequencyListener?.onFrequencyChanged(frequencyValue * 60)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onProgressChanged(dragingSeekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        frequencySeekBar = findView(R.id.frequencySeekBar)
        frequencySeekBar.setOnSeekBarChangeListener(this)
        frequencyAlertExplain = findView(R.id.frequencyAlertExplain)
        lowValueText = findView(R.id.tvLow)
        highValueText = findView(R.id.tvHigh)
        lowValueText.text = "$alarmStartTime$unit"
        highValueText.text = "$alarmEndTime$unit"
        progressScale = 100f / (alarmEndTime - alarmStartTime)
        // With start 1, end 5 and value 3, the thumb starts at 25 * 2 = 50.
        frequencySeekBar.setProgress((progressScale * (frequencyValue - alarmStartTime)).toInt())
        updateFrequencyDisplay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun updateFrequencyDisplay() {
        // Looked up on each call instead of being kept in a field; requireView throws if the view
        // is gone.
        requireView().findViewById<TextView>(R.id.tvvipValue).text = "$frequencyValue$unit"

        // Only cloud devices get the hint: the start value counts as low, the end value as high
        // and anything between as middle.
        if (cloudEnabled) {
            frequencyAlertExplain.visibility = View.VISIBLE
            if (frequencyValue == alarmStartTime) {
                frequencyAlertExplain.setText(R.string.cameraSetting_alert_hint_Low)
            } else if (frequencyValue == alarmEndTime) {
                frequencyAlertExplain.setText(R.string.cameraSetting_alert_hint_High)
            } else {
                frequencyAlertExplain.setText(R.string.cameraSetting_alert_hint_Middle)
            }
        }
    }
}
