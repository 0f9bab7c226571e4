/*
 * Drives the baby-monitor panel for one camera, named by the "uid" argument: the baby's profile
 * and age, the diary and sleep-report digests, light, speaker, temperature and humidity readings,
 * and lullaby playback. The presenter is created in onCreate and handed back through setPresenter,
 * and its lifecycle follows the fragment: onResume starts it and onPause pauses it. Taps reach
 * onClick, which turns them into presenter calls, routed screens or events. The presenter pushes
 * state back through the update methods, and most of them hop onto the UI thread with
 * runOnUiThread. Voice controls pair showLoading with the dismissLoading in updateVoiceDigest
 * through the shared voiceDialogId.
 */
package com.syvolin.babycam.controller

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvolin.base.EventBus
import com.syvolin.base.glide.ImageLoader
import com.syvolin.base.prefs.DisplayUtils
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.view.RoundImageView2
import com.syvolin.babycam.BabyInfo
import com.syvolin.babycam.BabyInfoEditActivity
import com.syvolin.babycam.BabyVoicePlayListFragment
import com.syvolin.babycam.MotionMagnificationEvent
import com.syvolin.babycam.R
import com.syvolin.babycam.diary.BabyDiaryActivity
import com.syvolin.log.AntsLog
import com.syvolin.babycam.voice.BabyVoiceActivity
import com.syvolin.babycam.voice.BabyVoice
import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.util.Calendar
import java.util.GregorianCalendar

class BabyControllerFragment : BaseFragment(), BabyControllerContract.View, View.OnClickListener {
    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
        // Starting the presenter on each resume lets it push fresh state. The heart button is then
        // reset to unselected without posting a MotionMagnificationEvent, so listeners keep their
        // last value until the next heart tap or onHiddenChanged.
        presenter.start()
        requireView().findViewById<RoundImageView2>(R.id.heartButton).isSelected = false
    }

    override fun onPause() {
        super.onPause()
        presenter.pause()
    }

    private var uid: String? = null

    /**
     * Reads the primary ABI from the getprop command and reports whether it contains armeabi-v7a.
     * Any failure, including output with no line, lands in the catch and yields false. The finally
     * block destroys the child process on every path.
     */
    private fun isArmv7(): Boolean {
        var result: Boolean
        val cpu: String
        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi")
            cpu = BufferedReader(InputStreamReader(process.inputStream)).use { it.readLine() }
            result = cpu.contains("armeabi-v7a")
        } catch (e: Exception) {
            result = false
        } finally {
            process?.destroy()
        }
        return result
    }

    /**
     * Registers this fragment as the one listener for every tappable control; onClick tells the
     * controls apart by identity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RoundImageView2>(R.id.babyAvatar).setOnClickListener(this)
        view.findViewById<TextView>(R.id.babyNickname).setOnClickListener(this)
        view.findViewById<TextView>(R.id.babyAge).setOnClickListener(this)
        view.findViewById<TextView>(R.id.babyNotBind).setOnClickListener(this)

        view.findViewById<ImageView>(R.id.lightSwitch).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.speakerSwitch).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.lightIcon).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.speakerIcon).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.reportPanel).setOnClickListener(this)
        view.findViewById<TextView>(R.id.voiceName).setOnClickListener(this)
        view.findViewById<TextView>(R.id.hintRecord).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.voicePlayPause).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.diaryPanel).setOnClickListener(this)
        view.findViewById<RoundImageView2>(R.id.heartButton).setOnClickListener(this)
        view.findViewById<TextView>(R.id.diaryBabyNotSet).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Each tapped view is matched by reference against a fresh findViewById lookup. A control
        // must be both registered in onViewCreated and matched here for a tap to do anything.
        // Avatar, nickname, age and both not-set labels all open the baby info flow through the
        // presenter.
        if (v === requireView().findViewById<TextView>(R.id.babyAge) || v === requireView().findViewById<RoundImageView2>(R.id.babyAvatar) || v === requireView().findViewById<TextView>(R.id.babyNickname) || v === requireView().findViewById<TextView>(R.id.diaryBabyNotSet)) {
            presenter.onBabyInfoClicked()
        } else if (v === requireView().findViewById<TextView>(R.id.babyNotBind)) {
            presenter.onBabyInfoClicked()
        } else if (v === requireView().findViewById<ImageView>(R.id.lightSwitch)) {
            // The light switch flips both the icon and itself before telling the presenter, so the
            // screen changes at once. updateLightStatus later overwrites both from the reported
            // state.
            val lightIcon = requireView().findViewById<ImageView>(R.id.lightIcon)
            lightIcon.isSelected = !lightIcon.isSelected
            v.isSelected = !v.isSelected
            presenter.setLightStatus(v.isSelected)
        } else if (v === requireView().findViewById<ImageView>(R.id.speakerSwitch)) {
            // Tapping the speaker switch, the speaker icon or the light icon opens the camera
            // settings route for this uid instead of toggling anything.
            ARouter.getInstance().build("/system/camera_setting")
                    .withString("uid", uid)
                    .navigation()
        } else if (v === requireView().findViewById<ImageView>(R.id.speakerIcon)) {
            ARouter.getInstance().build("/system/camera_setting")
                    .withString("uid", uid)
                    .navigation()
        } else if (v === requireView().findViewById<ImageView>(R.id.lightIcon)) {
            ARouter.getInstance().build("/system/camera_setting")
                    .withString("uid", uid)
                    .navigation()
        } else if (v === requireView().findViewById<RelativeLayout>(R.id.reportPanel)) {
            presenter.onReportClicked()
        } else if (v === requireView().findViewById<TextView>(R.id.voiceName)) {
            presenter.onVoiceNameClicked()
        } else if (v === requireView().findViewById<TextView>(R.id.hintRecord)) {
            presenter.onVoiceRecordClicked()
        } else if (v === requireView().findViewById<RelativeLayout>(R.id.diaryPanel)) {
            // Opens the diary only once updateBabyInfo has stored a non-null profile; a tap before
            // that does nothing.
            if (babyInfo != null) {
                val intent = Intent(activity, BabyDiaryActivity::class.java)
                AntsLog.d("onDiaryDigestClicked", "-----babyInfo?.babyId" + babyInfo?.babyId )
                intent.putExtra("baby_info", babyInfo)
                intent.putExtra("baby_id", babyInfo?.babyId)
                startActivity(intent)
            }
        } else if (v === requireView().findViewById<ImageView>(R.id.voicePlayPause)) {
            // Toggles the button ahead of the result and shows the loading dialog.
            // updateVoiceDigest later dismisses the dialog and sets the button to the real playing
            // state.
            v.isSelected = !v.isSelected
            showLoading(voiceDialogId)
            presenter.onVoicePlayPauseClicked()
        } else if (v === requireView().findViewById<RoundImageView2>(R.id.heartButton)) {
            // On an armeabi-v7a device only an error dialog is shown and the button keeps its
            // state. Elsewhere each tap flips the selection and broadcasts it as a
            // MotionMagnificationEvent.
            if (isArmv7()) {
                getHelper().showTwoButtonDialog(R.string.baby_entrance_breatherror_popup, R.string.system_confirm, null)
            } else {
                v.isSelected = !v.isSelected

                EventBus.getInstance().post(MotionMagnificationEvent(v.isSelected))
            }
        }
    }

    /**
     * Holds the last non-null profile given to updateBabyInfo; a later null does not clear it, so
     * the diary panel keeps using it.
     */
    private var babyInfo: BabyInfo? = null

    /**
     * Pads each minute and second field to at least two digits for getProgress.
     */
    private val format: DecimalFormat = DecimalFormat("00")
    /**
     * Returns year, month and day since birthDay by subtracting calendar fields and borrowing. A
     * negative day takes one month and adds the length of the month before the current one; a
     * negative month takes one year. Example: birth DAY_OF_MONTH 20 and MONTH 2, now DAY_OF_MONTH
     * 5 and MONTH 0, two YEARs later. That gives day -15, month -2 and year 2. Borrowing makes
     * month -3 and day -15+31=16, then month -3+12=9 and year 1, so the result is [1, 9, 16].
     */
    fun getAge(birthDay: Long): IntArray {
        val calendar = GregorianCalendar()
        calendar.setTimeInMillis(birthDay)
        val curCal = Calendar.getInstance()
        var day = curCal.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH)
        var month = curCal.get(Calendar.MONTH) - calendar.get(Calendar.MONTH)
        var year = curCal.get(Calendar.YEAR) - calendar.get(Calendar.YEAR)
        if (day < 0) {
            month--
            curCal.add(Calendar.MONTH, -1)
            // curCal was moved back a month just above, so getActualMaximum gives the length of
            // the month before the current one, which is where the borrowed days come from.
            day += curCal.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        // Month can reach -12 here, a difference of -11 minus the borrow. Adding 12 and then
        // taking the remainder keeps it within 0..11.
        if (month < 0) {
            month += 12
            month %= 12
            year--
        }

        println("年龄：" + year + "年" + month + "月" + day + "天")
        return intArrayOf(year, month, day)
    }

    /**
     * Expects the three-element array from getAge. With zero years the year is left out of the
     * formatted string; otherwise all three values are filled in.
     */
    fun getAgeString(ageArry: IntArray) : String {
        val year = ageArry[0]
        val month = ageArry[1]
        val day = ageArry[2]
        if (year == 0) {
            return getString(R.string.baby_service_info_birthday_blank, month, day)
        }else{
            return getString(R.string.baby_service_info_birthday_blank_year, year, month, day)
        }
    }

    /**
     * Formats two second counts as mm:ss/mm:ss; for example, progress 125 and max 300 give
     * 02:05/05:00. Minutes above 99 print with three digits, because the pattern only sets a
     * minimum width.
     */
    fun getProgress(progress: Int, max: Int): String {
        return format.format(progress / 60) + ":" + format.format(progress % 60) + "/" + format.format(max / 60) + ":" + format.format(max % 60)
    }

    /**
     * Assigned only through setPresenter. Reading it before that throws, so the presenter must be
     * set before onResume or any click.
     */
    private lateinit var presenter: BabyControllerContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The uid argument set by getInstance is required here: a missing value makes uid!! throw.
        // The presenter starts with no baby id and is given this fragment as its view.
        uid = arguments?.getString("uid")
        BabyControllerPresenter(uid!!, BabyInfo.BABYID_NOTSET).setView(this)
    }

    private val TAG = "BabyControllerFragment"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AntsLog.d(TAG, "onActivityResult !!!")
        // Only successful results are handled, and the result intent must carry data, since
        // babyId!! throws when data is null. A missing baby_id extra yields 0.
        if (resultCode == Activity.RESULT_OK) {
            val babyId = data?.getLongExtra("baby_id", 0)
            AntsLog.e(TAG, "save baby info " + babyId + " !!!")
            // A create result binds the new baby to this camera; any other result code passes the
            // id to the presenter through setBabyId.
            if (requestCode == REQUESTCODE_BABYCREATE) {
                presenter.bindBabyToDevice(babyId!!)
            } else {
                presenter.setBabyId(babyId!!)
                AntsLog.e(TAG, "create or bind baby failed !!!")
            }
        }
    }

    companion object {
        /**
         * Stores uid in the arguments so it survives re-creation. onCreate reads it back, and
         * openVoice forwards the same Bundle.
         */
        fun getInstance(uid: String?): BabyControllerFragment {
            val fragment = BabyControllerFragment()
            val args = Bundle()
            args.putString("uid", uid)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_baby_controller, container, false)
    }

    override fun setPresenter(presenter: BabyControllerContract.Presenter) {
        this.presenter = presenter
    }

    override fun updateBabyInfo(info: BabyInfo?) {
        // Updates that arrive while the fragment is not resumed are dropped, so what is shown
        // depends on the next update after resume.
        if(!isResumed) {
            return
        }
        // Null means no baby is set. The profile fields give way to the not-set label and a
        // placeholder avatar, and the diary panel shows its not-set label instead of the name,
        // digest and count.
        if (info == null) {
            requireView().findViewById<TextView>(R.id.babyNickname).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.babyAge).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.babyNotBind).visibility = View.VISIBLE
            ImageLoader.load(activity, R.drawable.baby_entrence_babyinfo_notset, requireView().findViewById<RoundImageView2>(R.id.babyAvatar))
            requireView().findViewById<TextView>(R.id.diaryBabyNotSet).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.diaryName).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.diaryDigest).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.newDiaryCount).visibility = View.GONE
        } else {
            this.babyInfo = info
            requireView().findViewById<TextView>(R.id.babyNickname).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.babyAge).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.babyNotBind).visibility = View.GONE
            info.loadAvatar(requireActivity().baseContext, requireView().findViewById<RoundImageView2>(R.id.babyAvatar), true)
            requireView().findViewById<TextView>(R.id.babyNickname).text = info.nickName
            // A birthDay of 0 counts as unset and shows the generic info label instead of an age.
            if(info.birthDay!=0L) {
                val age = getAge(info.birthDay)
                requireView().findViewById<TextView>(R.id.babyAge).text = getAgeString(age)
            }else{
                requireView().findViewById<TextView>(R.id.babyAge).setText(R.string.baby_entrance_baby_info)
            }
            requireView().findViewById<TextView>(R.id.diaryBabyNotSet).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.diaryName).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.diaryDigest).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.newDiaryCount).visibility = View.VISIBLE
        }
    }

    override fun updateDiaryDigest(newDiary: Int, totalDiary: Int) {
        // Three cases: no diaries shows the blank message with an empty count; diaries but none
        // new shows the total with the today description; otherwise the count shows only the new
        // entries.
        runOnUiThread {
            if (totalDiary == 0) {
                requireView().findViewById<TextView>(R.id.newDiaryCount).text = ""
                requireView().findViewById<TextView>(R.id.diaryDigest).text = getString(R.string.baby_entrance_diary_blank)
            } else if (newDiary == 0) {
                requireView().findViewById<TextView>(R.id.newDiaryCount).text = "" + totalDiary
                requireView().findViewById<TextView>(R.id.diaryDigest).text = getString(R.string.baby_entrance_diary_today_description)
            } else {
                requireView().findViewById<TextView>(R.id.newDiaryCount).text = "" + newDiary
                requireView().findViewById<TextView>(R.id.diaryDigest).text = getString(R.string.baby_entrance_diary_new_descritpion)
            }


        }
    }

    override fun openDiary(babyInfo: BabyInfo, deviceId: String) {
        TODO("not implemented")
    }

    override fun updateLightStatus(isOn: Boolean, value: Int) {
        runOnUiThread {
            // Icon and switch are set together, so they agree again after the local toggle in
            // onClick.
            requireView().findViewById<ImageView>(R.id.lightIcon).isSelected = isOn
            requireView().findViewById<ImageView>(R.id.lightSwitch).isSelected = isOn
            requireView().findViewById<TextView>(R.id.lightValue).text = value.toString() + "%"
        };
    }

    override fun updateSpeakerStatus(isOn: Boolean, value: Int) {
        runOnUiThread {
            requireView().findViewById<ImageView>(R.id.speakerSwitch).isSelected = isOn
            requireView().findViewById<TextView>(R.id.speakerValue).text = value.toString() + "%"
        };
    }

    override fun updateTemprature(temperature: Int) {
        runOnUiThread {
            // The unit is read per camera from preferences under the uid-prefixed key and defaults
            // to 1. Unit 0 converts with integer Celsius-to-Fahrenheit math: 25 shows 77, and 21
            // shows 69 because the fraction is truncated. Unit 1 shows the value as given, and any
            // other stored value leaves both views unchanged.
            val unit = PreferenceHelper.getDefault().getInt("${uid!!}_TEMP_UNIT", 1)
            if (unit == 0) {
                val adjvalue = temperature * 9 / 5 + 32
                requireView().findViewById<TextView>(R.id.tempValue).text = adjvalue.toString()
                requireView().findViewById<TextView>(R.id.tempUnit).setText(getString(R.string.baby_camerasetting_temperatureunit_adjust_value1))
            } else if (unit == 1) {
                requireView().findViewById<TextView>(R.id.tempUnit).text = getString(R.string.baby_camerasetting_temperatureunit_adjust_value2)
                requireView().findViewById<TextView>(R.id.tempValue).text = temperature.toString()
            }

        };
    }

    override fun updateHumidity(humidity: Int) {
        runOnUiThread {
            requireView().findViewById<TextView>(R.id.humidValue).text = humidity.toString()
        };
    }

    override fun updateReportDigest(hour: Int, minute: Int) {
        runOnUiThread {
            // Hour and minute are written unpadded, so 7 and 5 appear as 7 and 5.
            requireView().findViewById<TextView>(R.id.bedHour).text = hour.toString()
            requireView().findViewById<TextView>(R.id.bedMinute).text = minute.toString()
        }

    }

    override fun updateVoiceDigest(hasVoice: Boolean, playing: Boolean, currentPlaying: String, currentTime: Int, totalTime: Int) {
        runOnUiThread {
            // The loading dialog opened by a play/pause tap, playVoice or the confirm dialog is
            // dismissed on every update, whether or not a voice is available.
            dismissLoading(voiceDialogId)
            // With a voice, the record hint is hidden and the name, progress and play button show
            // the presenter's state. Without one, only the record hint and its button remain.
            if (hasVoice) {
                requireView().findViewById<TextView>(R.id.hintRecord).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.hintRecordBtn).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.voiceProgress).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.voiceName).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.voiceName).setText(currentPlaying)
                requireView().findViewById<TextView>(R.id.voiceProgress).text = getProgress(currentTime, totalTime)
                requireView().findViewById<ImageView>(R.id.voicePlayPause).isSelected = playing
                requireView().findViewById<ImageView>(R.id.voicePlayPause).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.hintRecord).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.hintRecordBtn).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.voiceProgress).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.voiceName).visibility = View.GONE
                requireView().findViewById<android.widget.ImageView>(R.id.voicePlayPause).visibility = View.GONE
            }
        }
    }

    override fun openReport(babyInfo: BabyInfo, deviceId: String) {
        // Reuses the diary screen and asks it, through the show-fragment extra, to open on the
        // report. The launch also carries the new-task flag.
        val intent = Intent(activity, BabyDiaryActivity::class.java)
        intent.putExtra("baby_id", babyInfo.babyId)
        intent.putExtra("baby_show_fragment", BabyDiaryActivity.SHOW_REPORT)
        intent.putExtra("baby_info", babyInfo)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun openVoice(userId: String, currentPlayingId: String) {
        // Shows the play list as a child dialog fragment with this fragment's own arguments, so it
        // sees the same uid.
        val fragment = BabyVoicePlayListFragment()
        fragment.setArguments(getArguments())
        fragment.show(childFragmentManager)
    }

    /**
     * Plays the lullaby chosen in the play list (openVoice) on the camera; the loading dialog
     * stays until the camera's state shows (updateVoiceDigest).
     */
    fun playVoice(voice: BabyVoice) {
        requireView().findViewById<ImageView>(R.id.voicePlayPause).isSelected = true
        showLoading(voiceDialogId)
        presenter.playVoice(voice)
    }

    override fun openVoiceRecord(userId: String, currentPlayingId: String) {
        startActivity(Intent(activity, BabyVoiceActivity::class.java))
    }

    override fun openBabyEdit(babyId: Long) {
        // An unset id means creating a baby: no edit action is added and the create request code
        // is used, which onActivityResult turns into a bind call. Any other id opens the editor in
        // edit mode.
        val intent = Intent(activity, BabyInfoEditActivity::class.java)
        intent.putExtra("baby_id", babyId)
        intent.putExtra("uid", uid)
        if (babyId != BabyInfo.BABYID_NOTSET) {
            intent.putExtra("babyinfo_action", BabyInfoEditActivity.ACTION_EDIT)
        }
        startActivityForResult(intent, if (babyId == BabyInfo.BABYID_NOTSET) REQUESTCODE_BABYCREATE else REQUESTCODE_BABYEDIT)
    }

    /**
     * Request codes that onActivityResult uses to tell a create result from an edit result.
     */
    private val REQUESTCODE_BABYEDIT = 1101
    private val REQUESTCODE_BABYCREATE = 1102
    /**
     * One id shared by every voice-related showLoading and dismissLoading call, so the single
     * dismiss in updateVoiceDigest closes whichever call opened it.
     */
    private var voiceDialogId = 10101

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Re-posts the heart button's current selection whenever the fragment is hidden or shown,
        // so listeners resync with the button.
        EventBus.getInstance().post(MotionMagnificationEvent(requireView().findViewById<RoundImageView2>(R.id.heartButton).isSelected))
    }

    /**
     * 播放音乐确认提示
     */
    fun playMusicConfirmDialog() {
        // Builds a dialog from dialog_play_music whose reminder toggle starts selected; each tap
        // on the reminder flips it.
        val dialog: Dialog = Dialog(requireContext())
        val view = (requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.dialog_play_music, null)
        val cancel = view.findViewById<TextView>(R.id.cancel)
        val confirm = view.findViewById<TextView>(R.id.confirm)
        val reminder = view.findViewById<ImageView>(R.id.reminder)
        reminder.isSelected = true
        reminder.setOnClickListener {
            reminder.isSelected = !reminder.isSelected
        }
        //点击取消
        cancel.setOnClickListener { dialog.dismiss() }

        //点击确认
        confirm.setOnClickListener {
            // The stored flag is the inverse of the reminder toggle: leaving the toggle selected
            // saves false for alert_when_play_music.
            PreferenceHelper.getDefault().putBoolean( "alert_when_play_music", !reminder.isSelected)
        //切换播放状态
            requireView().findViewById<ImageView>(R.id.voicePlayPause).isSelected = !requireView().findViewById<android.widget.ImageView>(R.id.voicePlayPause).isSelected
            // Follows the same sequence as a direct play/pause tap: flip the button, notify the
            // presenter, then show the loading dialog that updateVoiceDigest dismisses.
            presenter.onVoicePlayPauseClicked()
            dialog.dismiss()
            showLoading(voiceDialogId)
        }

        dialog.setContentView(view)//设置界面显示的内容
        // The window is centred and sized to a fixed 270 by 198 dp, converted to pixels for the
        // current screen density.
        dialog.window!!.let { dialogWin ->
            val attributes = dialogWin.attributes
            attributes.gravity = Gravity.CENTER
            attributes.width = DisplayUtils.dpToPxInt(270f, requireContext())
            attributes.height = DisplayUtils.dpToPxInt(198f, requireContext())
            attributes.horizontalMargin = 0F
            dialogWin.attributes = attributes
        }
        //圆角白色背景
        dialog.window!!.setBackgroundDrawableResource(R.drawable.bg_corner14_ffffffff_frame)

        dialog.show()
    }
}
