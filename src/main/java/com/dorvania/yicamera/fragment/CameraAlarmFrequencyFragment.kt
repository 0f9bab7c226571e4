/*
 * Shows a three-step alert frequency slider and a cloud-service card for one camera. onCreateView
 * reads the starting level and device uid from the arguments and works out cloudEnabled from the
 * device. onViewCreated binds the views, fills the card depending on whether CloudRepository
 * reports an active service, and calls applyFrequencyLevel to place the thumb. When the user
 * releases the thumb, onStopTrackingTouch snaps it to one of three positions, stores the matching
 * level and calls applyFrequencyLevel again, which reports the level to any listener set through
 * setFrequencyListener. The card's link either opens the cloud tab in MainActivity or shows a
 * purchase dialog built from coloured text.
 */
package com.dorvania.yicamera.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmFrequencyActivity.FrequencyChangeListener
import com.dorvania.yicamera.db.DeviceManager
import com.syvolin.base.ui.BaseFragment
import com.syvolin.cloud.newCloud.image.CloudRepository

class CameraAlarmFrequencyFragment : BaseFragment(), OnSeekBarChangeListener {
    private lateinit var frequencyAlertExplain: TextView
    private lateinit var frequencyExplainText: TextView
    private lateinit var frequencySeekBar: SeekBar
    private lateinit var alertCloudTitle: TextView
    private lateinit var alertCloudContent: TextView
    private lateinit var alertCloudTo: TextView

    /**
     * Level 0 is the high end (progress 100), 1 the middle (50) and 2 the low end (0), so the
     * level number runs opposite to the thumb position.
     */
    private var frequencyLevel = 0

    /**
     * Optional; while it is unset, level changes only update this screen.
     */
    private var frequencyListener: FrequencyChangeListener? = null

    /**
     * Release points at or below lowThreshold snap to lowProgress, points at or above
     * highThreshold snap to highProgress, and anything strictly between snaps to middleProgress.
     */
    private val highThreshold = 75
    private val highProgress = 100
    private val middleProgress = 50
    private val lowThreshold = 25
    private val lowProgress = 0

    /**
     * True when the device either supports cloud alerts or has them available; it picks which
     * explanation text is shown and adds the extra cloud lines to the purchase dialog.
     */
    private var cloudEnabled: Boolean = false
    private lateinit var deviceUid: String

    fun setFrequencyListener(frequencyListener: FrequencyChangeListener) {
        this.frequencyListener = frequencyListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // arguments!! throws if the fragment was created without arguments; a missing level
        // defaults to 0, the high position.
        frequencyLevel = arguments!!.getInt("AlarmFrequencyID", 0);
        deviceUid = arguments!!.getString("uid", "")
        val device = DeviceManager.getInstance().getDeviceByUid(deviceUid)
        // Elvis binds tighter than ||, so each check falls back to false on its own, and an
        // unknown uid leaves cloudEnabled false.
        cloudEnabled = device?.isCloudAlertSupported() ?: false || device?.isCloudAlertAvailable() ?: false;
        return inflater.inflate(R.layout.fragment_camera_alarm_frequecy, container, false)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val progress = seekBar?.progress!!
        // Snap the thumb to the low, middle or high position
        seekBar?.let {
            // For example, a release at 60 is above 25 and below 75, so the thumb moves to 50 and
            // the level becomes 1; a release at exactly 75 goes to 100 and level 0.
            if (progress <= lowThreshold) {
                it.progress = lowProgress
                frequencyLevel = 2
            } else if (progress > lowThreshold && progress < highThreshold) {
                it.progress = middleProgress
                frequencyLevel = 1
            } else if (progress >= highThreshold) {
                it.progress = highProgress
                frequencyLevel = 0
            }
        }
        // Sets the progress again from the new level, refreshes the hint and notifies the
        // listener; the snapped values match, so the thumb stays where it was just placed.
        applyFrequencyLevel()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onProgressChanged(dragingSeekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All views must be bound before applyFrequencyLevel runs at the end of this method,
        // because it writes to them.
        frequencyAlertExplain = findView(R.id.frequencyAlertExplain)
        frequencyExplainText = findView(R.id.frequencyExplainText)
        frequencySeekBar = findView(R.id.frequencySeekBar)
        frequencySeekBar.setOnSeekBarChangeListener(this)
        alertCloudTitle = findView(R.id.alertCloudTitle)
        alertCloudContent = findView(R.id.alertCloudContent)
        alertCloudTo = findView(R.id.alertCloudTo)
        // Replaces the paint's flags with the underline flag alone, so the link text draws
        // underlined.
        alertCloudTo.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        alertCloudTo.setOnClickListener {
            // With an active service the link opens the cloud tab; otherwise it shows a purchase
            // offer.
            if (CloudRepository.getInstance().hasInService()) {
                val intent = Intent(context, MainActivity::class.java)
                // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity in the task
                // back to the top and hands it this intent, rather than stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("uid", deviceUid)
                intent.putExtra("main_fragment", R.id.rbCloudTab)
                startActivity(intent)
            } else {
                val spannableStringBuilder = SpannableStringBuilder()
                // pointer is the start offset of the segment being coloured. It must advance by
                // exactly each appended length, newlines included, or later spans would cover the
                // wrong characters.
                var pointer = 0
                val spanText =
                    getString(R.string.cameraSetting_alert_frequency_popup_tobuy_content)
                spannableStringBuilder.append(spanText)
                // Grey segments hold body text and black ones headings; each span runs from
                // pointer to pointer plus the segment length. For example, a 20-character first
                // text spans 0 to 20, and the next segment starts at 20.
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#9B9B9B")),
                    pointer,
                    spanText.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                pointer += spanText.length
                val spanText02 =
                    " " + getString(R.string.cameraSetting_alert_frequency_popup_tobuy_content_b) + " "
                spannableStringBuilder.append(spanText02)
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#000000")),
                    pointer,
                    pointer + spanText02.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                pointer += spanText02.length
                val spanText03 =
                    getString(R.string.cameraSetting_alert_frequency_popup_tobuy_content_c)
                spannableStringBuilder.append(spanText03)
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#9B9B9B")),
                    pointer,
                    pointer + spanText03.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                pointer += spanText03.length
                // Only cloud-capable devices get the two extra title and content pairs, each pair
                // on its own line.
                if (cloudEnabled) {
                    spannableStringBuilder.append("\n")
                    pointer += 1
                    val spanText04 =
                        getString(R.string.cloud_alert_free_title)
                    spannableStringBuilder.append(spanText04)
                    spannableStringBuilder.setSpan(
                        ForegroundColorSpan(Color.parseColor("#000000")),
                        pointer,
                        pointer + spanText04.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    pointer += spanText04.length
                    val spanText05 =
                        getString(R.string.cloud_alert_free_content)
                    spannableStringBuilder.append(spanText05)
                    spannableStringBuilder.setSpan(
                        ForegroundColorSpan(Color.parseColor("#9B9B9B")),
                        pointer,
                        pointer + spanText05.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    pointer += spanText05.length
                    spannableStringBuilder.append("\n")
                    pointer += 1
                    val spanText06 =
                        getString(R.string.cloud_alert_subscribed_title)
                    spannableStringBuilder.append(spanText06)
                    spannableStringBuilder.setSpan(
                        ForegroundColorSpan(Color.parseColor("#000000")),
                        pointer,
                        pointer + spanText06.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    pointer += spanText06.length
                    val spanText07 =
                        getString(R.string.cloud_alert_subscribed_content)
                    spannableStringBuilder.append(spanText07)
                    spannableStringBuilder.setSpan(
                        ForegroundColorSpan(Color.parseColor("#9B9B9B")),
                        pointer,
                        pointer + spanText07.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    // pointer is not advanced past the last segment because nothing after it is
                    // spanned; the trailing newline ends the text.
                    spannableStringBuilder.append("\n")
                }
                // The positive action opens the purchase page through CloudRepository, wrapped in
                // DialogResultListener.
                showFrequencyDialog(
                    R.string.cameraSetting_alert_frequency_popup_tobuy,
                    spannableStringBuilder,
                    R.string.cameraSetting_alert_frequency_may_text_pop_up_button,
                    Runnable {
                        CloudRepository.getInstance()
                            .openPurchasePage()
                    })

            }
        }

        // The card texts are chosen once, when the view is created, and are not refreshed if the
        // service state changes while this screen is open.
        if (CloudRepository.getInstance().hasInService()) {
            alertCloudTitle.setText(R.string.cameraSetting_alert_frequency_paied)
            alertCloudContent.setText(R.string.cameraSetting_alert_frequency_paied_content)
            alertCloudTo.setText(R.string.cameraSetting_alert_frequency_paied_coloud)
        } else {
            alertCloudTitle.setText(R.string.cameraSetting_alert_frequency_free)
            alertCloudContent.setText(R.string.cameraSetting_alert_frequency_free_content)
            alertCloudTo.setText(R.string.cameraSetting_alert_frequency_free_tobuy)
        }

        // Places the thumb for the level taken from the arguments and reports that level to any
        // listener already set, before the user changes anything.
        applyFrequencyLevel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shows one of the two explanations depending on cloudEnabled, moves the thumb to the level's
     * position and, for cloud devices only, sets the matching hint. A level outside 0 to 2 leaves
     * the thumb and hint unchanged but is still passed to the listener.
     */
    private fun applyFrequencyLevel() {
        if (cloudEnabled) {
            frequencyAlertExplain.visibility = View.VISIBLE
            frequencyExplainText.visibility = View.INVISIBLE
        } else {
            frequencyAlertExplain.visibility = View.INVISIBLE
            frequencyExplainText.visibility = View.VISIBLE
        }
        if (frequencyLevel == 0) {
            frequencySeekBar.setProgress(highProgress)
            if (cloudEnabled) {
                frequencyAlertExplain.setText(R.string.cameraSetting_alert_hint_High)
            }
        } else if (frequencyLevel == 1) {
            frequencySeekBar.setProgress(middleProgress)
            if (cloudEnabled) {
                frequencyAlertExplain.setText(R.string.cameraSetting_alert_hint_Middle)
            }
        } else if (frequencyLevel == 2) {
            frequencySeekBar.setProgress(lowProgress)
            if (cloudEnabled) {
                frequencyAlertExplain.setText(R.string.cameraSetting_alert_hint_Low)
            }
        }
        frequencyListener?.onFrequencyChanged(frequencyLevel)
    }

    private fun showFrequencyDialog(
        titleRes: Int,
        content: CharSequence,
        buttonRes: Int,
        positiveRun: Runnable
    ) {
        // Inflated with no parent; the view is handed to the dialog helper below. The close icon's
        // id comes from the cloud library's resources.
        var alert =
            LayoutInflater.from(context).inflate(R.layout.dialog_fragment_camera_frequecy, null)
        var closeIcon = alert.findViewById<ImageView>(
            com.syvolin.cloud.R.id.ivClose
        )

        var titleText = alert.findViewById<TextView>(R.id.title)
        var contentText = alert.findViewById<TextView>(R.id.text)
        var positiveButton = alert.findViewById<Button>(R.id.button)
        titleText.setText(titleRes)
        contentText.setText(content)
        positiveButton.setText(buttonRes)
        // The Runnable is wrapped in DialogResultListener, which dismisses the dialog and runs it
        // only from its right-button callback.
        helper.showCustomViewDialogWithOptions(alert, positiveButton, closeIcon, true, false, false, null, DialogResultListener(positiveRun))
    }

}
