/*
 * Lets the user pick an alarm frequency from five steps, -2 to 2, on a seek bar, and offers cloud
 * purchase or a jump to the main screen's cloud tab. onCreateView reads the starting step and uid
 * from the arguments. onViewCreated then binds the views, switches the cloud-related views
 * depending on CloudRepository service status, and draws the first state. Releasing the thumb
 * snaps it to a step, updates currentFrequency and possibly savedFrequency, then calls
 * updateFrequencyUi, which may refuse a step with a dialog and fall back to savedFrequency. After
 * that it redraws and notifies the listener, if one is set.
 */
package com.dorvania.yicamera.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmFrequencyActivity
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.cloud.newCloud.image.CloudRepository

class CameraFrequencyFragment : BaseFragment(), SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private val maxProgress = 100;
    private val quarterProgress = 25;
    private val halfProgress = 50;
    private val threeQuarterProgress = 75;
    /**
     * Each snap boundary is a step's progress minus this value, so releases below 13, 38, 63 and
     * 88 fall to the lower step. For example, a release at 40 is not below 38 but is below 63, so
     * it snaps to 50.
     */
    private val progressTolerance = 12;

    /**
     * Progress used for step -2 when snapping; it equals what frequencyToProgress returns for -2.
     */
    private var zeroProgress: Int = 0
    private lateinit var frequencyAlertExplain: TextView
    private lateinit var frequencySeekBar: SeekBar

    private lateinit var uid: String

    /**
     * currentFrequency is the step being shown and reported; savedFrequency is the last accepted
     * step that a refused step falls back to.
     */
    private var currentFrequency = 0
    private var savedFrequency = 0

    private var frequencyListener: CameraAlarmFrequencyActivity.FrequencyChangeListener? = null

    private lateinit var btnLearnMore: Button

    private lateinit var textFrequency0Min: TextView;
    private lateinit var textFrequencyShort: TextView;

    private lateinit var llCloudClip: LinearLayout;
    private lateinit var viewCloudClip: TextView;

    private lateinit var frequencyTitle: TextView;
    private lateinit var frequencyTip: TextView;

    /**
     * Both objects only open the purchase page; A is passed by the -1 refusal dialog and B by the
     * learn-more button.
     */
    object CloudServiceRunnableA : Runnable {
        override fun run() {
            CloudRepository.getInstance().openPurchasePage()
        }
    }

    object CloudServiceRunnableB : Runnable {
        override fun run() {
            CloudRepository.getInstance().openPurchasePage()
        }
    }

    /**
     * Checks the current step against service status, possibly shows a dialog and reverts the
     * step, then sets the thumb and description from the final step and passes it to
     * frequencyListener.
     */
    private fun updateFrequencyUi(isFirstCreate: Boolean) {
        val hasService = CloudRepository.getInstance().hasInService();
        when (currentFrequency) {
            -2 -> {
                showFrequencyDialog(
                    R.string.cameraSetting_alert_frequency_may_text_pop_up_headline,
                    R.string.cameraSetting_alert_frequency_may_cloud_text_pop_up_text,
                    R.string.cameraSetting_alert_frequency_may_text_pop_up_button_view,
                    Runnable {
                        val intent =
                            Intent(this@CameraFrequencyFragment.context, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        intent.putExtra("uid", uid)
                        intent.putExtra(
                            "main_fragment",
                            R.id.rbCloudTab
                        )
                        startActivity(intent)
                    }
                )

                // Step -2 is never kept: the dialog is shown and the step reverts at once, without
                // waiting for a button, so the thumb moves back to the saved step.
                currentFrequency = savedFrequency;
            }
            -1 -> {
                if (isFirstCreate) {
                    // On the first draw, a starting step of -1 is shown as 0 whatever the service
                    // status, and savedFrequency is left unchanged.
                    currentFrequency = 0;
                } else {
                    // With service, -1 is kept as chosen; without it, the upsell dialog appears
                    // and the step reverts.
                    if (!hasService) {
                        showFrequencyDialog(
                            R.string.cameraSetting_alert_frequency_may_up_headline,
                            R.string.cameraSetting_alert_frequency_may_pop_up_text,
                            R.string.cameraSetting_alert_frequency_may_text_pop_up_button,
                            CloudServiceRunnableA
                        )
                        currentFrequency = savedFrequency;
                    }
                }
            }
        }

        // Uses the step after any revert, so a refused release visibly jumps back to the saved
        // position.
        val progress = frequencyToProgress(currentFrequency);
        frequencySeekBar.progress = progress
        frequencyAlertExplain.setText(frequencyToDescriptionRes(currentFrequency));
        frequencyListener?.onFrequencyChanged(currentFrequency);
    }

    /**
     * Inflates the shared dialog layout, fills its three texts from resource ids, and hands the
     * view to the base class helper with a callback that runs the given action.
     */
    private fun showFrequencyDialog(
        title: Int,
        text: Int,
        button: Int,
        runnable: Runnable
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_fragment_camera_frequecy, null)
        val closeView = view.findViewById<ImageView>(com.syvolin.cloud.R.id.ivClose)
        val titleTv = view.findViewById<TextView>(R.id.title)
        val textTv = view.findViewById<TextView>(R.id.text)
        val buttonTv = view.findViewById<Button>(R.id.button)

        titleTv.setText(title)
        textTv.setText(text)
        buttonTv.setText(button)

        helper.showCustomViewDialogWithOptions(
            view,
            buttonTv,
            closeView,
            true,
            false,
            false,
            null,
            DialogRunnableCallback(runnable)
        )
    }

    /**
     * The left button only dismisses; the right button dismisses, then runs the action.
     */
    class DialogRunnableCallback(private val runnable: Runnable) :
        DialogButtonListener {

        override fun onDialogLeftBtnClick(fragment: SimpleDialogFragment?) {
            fragment?.dismiss()
        }

        override fun onDialogRightBtnClick(fragment: SimpleDialogFragment?) {
            fragment?.dismiss()
            runnable.run()
        }

    }

    /**
     * Steps map to 0, 25, 50, 75 and 100; any other value maps to 0, the same as -2.
     */
    fun frequencyToProgress(frequency: Int): Int {
        when(frequency) {
            -2 -> return 0
            -1 -> return quarterProgress
            0 -> return halfProgress
            1 -> return threeQuarterProgress
            2 -> return maxProgress
            else -> return 0
        }
    }

    /**
     * Steps -2, 0 and any unknown value share the medium description.
     */
    fun frequencyToDescriptionRes(frequency: Int): Int {
        when (frequency) {
            -1 -> return R.string.cameraSetting_alert_frequency_may_update_Short_t
            1 -> return R.string.cameraSetting_alert_frequency_may_update_Long_t
            2 -> return R.string.cameraSetting_alert_frequency_may_description
            else -> return R.string.cameraSetting_alert_frequency_may_update_Medium_t
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Shows the same upsell dialog as a refused -1 step.
            R.id.btnLearnMore -> {
                showFrequencyDialog(
                    R.string.cameraSetting_alert_frequency_may_up_headline,
                    R.string.cameraSetting_alert_frequency_may_pop_up_text,
                    R.string.cameraSetting_alert_frequency_may_text_pop_up_button,
                    CloudServiceRunnableB
                )
            }
            R.id.viewCloudClip -> {
                // Brings MainActivity forward with its cloud tab selected for this uid, the same
                // intent as the -2 dialog's action.
                val intent =
                    Intent(context, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("uid", uid)
                intent.putExtra(
                    "main_fragment",
                    R.id.rbCloudTab
                )
                startActivity(intent)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws if the fragment has no arguments; a missing frequency key starts at step 0.
        currentFrequency = arguments!!.getInt("AlarmFrequencyID", 0)
        savedFrequency = currentFrequency;
        uid = arguments!!.getString("uid", "")
        return inflater.inflate(R.layout.fragment_camera_frequecy, container, false)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val hasService = CloudRepository.getInstance().hasInService();

        // Snapping happens only on release, so onProgressChanged can stay empty.
        val progress = seekBar!!.progress;

        // Snap the thumb to the nearest frequency step
        if (progress < quarterProgress - progressTolerance) {
            // For example, a release at 10 is below 13, so it snaps to 0 and becomes step -2;
            // updateFrequencyUi then refuses it.
            seekBar.progress = zeroProgress;
            currentFrequency = -2;
        } else if (progress < halfProgress - progressTolerance) {
            seekBar.progress = quarterProgress
            currentFrequency = -1;
            // Without service, savedFrequency is left alone so the refusal in updateFrequencyUi
            // can restore the previous step.
            if (hasService) {
                savedFrequency = currentFrequency;
            }
        } else if (progress < threeQuarterProgress - progressTolerance) {
            seekBar.progress = halfProgress;
            currentFrequency = 0;
            // Steps 0, 1 and 2 need no service, so they are saved as soon as they are chosen.
            savedFrequency = currentFrequency;
        } else if (progress < maxProgress - progressTolerance) {
            seekBar.progress = threeQuarterProgress;
            currentFrequency = 1;
            savedFrequency = currentFrequency;
        } else {
            seekBar.progress = maxProgress;
            currentFrequency = 2;
            savedFrequency = currentFrequency;
        }

        // Passing false enables the -1 refusal that the first draw skips.
        updateFrequencyUi(false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        frequencyAlertExplain = findView(R.id.frequencyAlertExplain) as TextView;
        frequencySeekBar = findView(R.id.frequencySeekBar) as SeekBar;
        // The fragment itself receives thumb releases and the two button clicks.
        frequencySeekBar.setOnSeekBarChangeListener(this);

        btnLearnMore = findView(R.id.btnLearnMore) as Button;
        btnLearnMore.setOnClickListener(this);

        llCloudClip = findView(R.id.llCloudClip) as LinearLayout;
        viewCloudClip = findView(R.id.viewCloudClip) as TextView;

        val spannableString = SpannableString(getString(R.string.cameraSetting_alert_frequency_may_active_cloud_click_out));
        val underlineSpan: UnderlineSpan = UnderlineSpan();
        // Underlines the whole link text so it reads as clickable.
        spannableString.setSpan(underlineSpan, 0, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        viewCloudClip.setText(spannableString);

        viewCloudClip.setOnClickListener(this);

        frequencyTitle = findView(R.id.frequencyTitle) as TextView;
        frequencyTip = findView(R.id.frequencyTip) as TextView;

        textFrequency0Min = findView(R.id.textFrequency0Min) as TextView;
        textFrequencyShort = findView(R.id.textFrequencyShort) as TextView;

        // With service, the upsell title, tip and button are hidden, the cloud clip link is shown,
        // and two step labels are recoloured. Without service, only the visibilities are set.
        if (CloudRepository.getInstance().hasInService()) {
            frequencyTitle.visibility = View.GONE;
            frequencyTip.visibility = View.GONE;
            btnLearnMore.visibility = View.GONE;
            llCloudClip.visibility = View.VISIBLE;
            textFrequency0Min.setTextColor(getResources().getColor(R.color.black70));
            textFrequencyShort.setTextColor(getResources().getColor(R.color.black70));
        } else {
            llCloudClip.visibility = View.GONE;
            btnLearnMore.visibility = View.VISIBLE;
            frequencyTip.visibility = View.VISIBLE;
            frequencyTitle.visibility = View.VISIBLE;
        }

        // Must run after every view is bound, because it writes to the seek bar and the
        // description text.
        updateFrequencyUi(true);
    }

    /**
     * Adds nothing to the base behaviour; the bound views keep their references after this call.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
