/*
 * Shows a seek bar for alarm sensitivity, with end labels and a starting position taken from the
 * fragment arguments, and a purchase link that opens the smart-service purchase flow. The seek bar
 * is disabled when the view is created. When a drag ends, updateSensitivityLevel snaps the bar to
 * one of three positions and shows the matching entry of the sense_name string array.
 * sensitivityLevel is an index into that array. It is read from the arguments and clamped to 0..2
 * before it can be used.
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
import com.dorvania.yicamera.activity.smartservice.ServiceManager
import com.syvolin.base.ui.BaseFragment
import com.syvolin.log.AntsLog
import kotlinx.android.synthetic.main.fragment_camera_alarm_sensitivity.*

class CameraAlarmSensitivityFragment : BaseFragment(), OnSeekBarChangeListener, View.OnClickListener {

    private var unitResourceId = R.string.system_time_minute
    private var alarmStartTime: Int = 0
    private var sensitivityValue: Int = 0
    private var alarmEndTime: Int = 0
    // Seek-bar units per unit of time between alarmStartTime and alarmEndTime; it maps a time
    // value onto the 0..100 progress range.
    private var progressScale = 1F
    private var sensitivityLevel = 0 //0-高，1-中，2-低
    private var senseNames: Array<String>? = null
    private lateinit var lowValueText:TextView
    private lateinit var highValueText:TextView
    private lateinit var unit:String
    private var sensitivityListener : CameraAlarmTimeActivity.OnDurationSelectedListener ? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_camera_alarm_sensitivity, container,
                false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        senseSeekBar.setOnSeekBarChangeListener(this)
        senseSeekBar.isEnabled = false
        tvSmartServiceBuy.setOnClickListener(this)

        alarmStartTime = arguments!!.getInt("ALARM_START_TIME")
        alarmEndTime = arguments!!.getInt("ALARM_END_TIME")
        unitResourceId = arguments!!.getInt("uid",unitResourceId)
        unit = getString(unitResourceId)
        lowValueText = findView(R.id.tvLow) as TextView
        highValueText = findView(R.id.tvHigh) as TextView

        lowValueText.text = alarmStartTime.toString() + " " + unit
        highValueText.text = alarmEndTime.toString() + " " + unit

        // Example: with start 0 and end 10, the scale is 10, so a value of 6 puts the bar at
        // progress 60.
        progressScale = 100F / (alarmEndTime - alarmStartTime)
        // When the key is absent, the value defaults to 6.
        sensitivityValue = arguments!!.getInt("AlarmDurationID", 6)
        senseSeekBar.progress = (progressScale * (sensitivityValue - alarmStartTime)).toInt()

        // Loaded before sensitivityLevel is set, so updateSensitivityLevel can index it by level.
        senseNames = resources.getStringArray(R.array.sense_name)
        sensitivityLevel = arguments!!.getInt("AlarmSensitivityID", -1)
        AntsLog.d(LOG_TAG,"selectSensitivity:$sensitivityLevel")
        // Any level outside 0..2, including the -1 default for a missing argument, becomes 0 so
        // that it stays a valid index into senseNames.
        if(sensitivityLevel <= -1 || sensitivityLevel >= 3)
        {
            sensitivityLevel = 0
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Snapping happens only when the drag ends, because onProgressChanged does nothing.
        updateSensitivityLevel(seekBar,seekBar.progress)
    }

    // Snaps the progress to low, middle or high and shows the matching description
    private fun updateSensitivityLevel(seekBar: SeekBar?,progress: Int) {
        // The three branches together cover every integer progress. For example, 30 snaps to 50
        // with level 1, 75 snaps to 100 with level 0, and 25 snaps to 0 with level 2.
        if(progress <= PROGRESS_LOW_LIMIT){
            seekBar!!.setProgress(PROGRESS_MIN)
            sensitivityLevel = 2
        }else if(progress >= PROGRESS_LOW_LIMIT + 1 && progress <= PROGRESS_HIGH_LIMIT - 1){
            seekBar!!.setProgress(PROGRESS_MID)
            sensitivityLevel = 1
        }else if(progress >= PROGRESS_HIGH_LIMIT){
            seekBar!!.setProgress(PROGRESS_MAX)
            sensitivityLevel = 0
        }
        // sense_name needs at least three entries, one for each level 0..2.
        senseExplainText!!.text = senseNames!!.get(sensitivityLevel)
    }

    fun setSensitivityListener(listener : CameraAlarmTimeActivity.OnDurationSelectedListener){
        sensitivityListener = listener
    }

    override fun onClick(v: View) {
        when(v.id)
        {
            com.yitechnology.kamihome.R.id.tvSmartServiceBuy ->{
                // Needs an attached context; context!! throws if the fragment is detached.
                ServiceManager.getSharedInstance().openPurchase(context!!)
            }
        }
    }

    companion object {
        private const val LOG_TAG = "CameraAlarmSensitivityActivity"

        private const val PROGRESS_MIN = 0
        private const val PROGRESS_LOW_LIMIT = 25
        private const val PROGRESS_MID = 50
        private const val PROGRESS_HIGH_LIMIT = 75
        private const val PROGRESS_MAX = 100
    }
}
