/*
 * Shows a bottom dialog that records a short microphone clip to an AAC file, lets the user play it
 * back and name it, and then uploads it. A three-value State drives the screen. onClick, an
 * auto-stop timer and onPause move it between RECORD_NONE, RECORDING and RECORD_DONE.
 * startRecording and stopRecording act on the MediaRecorder, and showState swaps the visible views
 * to match. The shared voice object is filled in stages: path, times and user at start; size,
 * description and length at stop; name and URL at save. Views are bound in onCreateDialog, so
 * showState and the click handlers depend on that having run first.
 */
package com.dorvania.yicamera.soundfile

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Paint
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.util.FileHelper
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.babycam.view.CustomMediaController
import com.syvolin.base.prefs.DisplayUtils
import com.syvolin.base.prefs.FileUtils
import com.syvolin.base.prefs.permission.PermissionCallback
import com.syvolin.base.prefs.permission.PermissionHelper
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.FileInputStream
import java.util.Timer
import java.util.TimerTask

class VoiceRecordingFragment : DialogFragment(), View.OnClickListener {

    val TAG = "VoiceRecordingFragment"

    /**
     * Upload subscriptions made with this provider are disposed when the fragment reaches
     * ON_PAUSE, so a pending upload stops when the dialog is paused.
     */
    protected val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_PAUSE)
    }

    /**
     * Callers set this before calling startRecording or stopRecording, because both methods return
     * at once unless it already holds the state they expect.
     */
    private var state = State.RECORD_NONE
    private lateinit var description: TextView
    private lateinit var recording: RelativeLayout
    private lateinit var recordingHint: TextView
    private lateinit var title: TextView
    private lateinit var recordDetail: RelativeLayout
    private lateinit var recordName: EditText
    private lateinit var currentProgress: TextView
    private lateinit var playProgress: SeekBar
    private lateinit var totalProgress: TextView
    private lateinit var playControl: ImageView
    private lateinit var close: ImageView
    private lateinit var recordStatus: ImageView
    private lateinit var recordAgain: TextView
    private lateinit var saveRecord: TextView
    private lateinit var slider: RecordingTimeSlider
    /**
     * Both managers are assigned in onCreate, before any click can reach them.
     */
    lateinit var voiceManager: VoiceManager
    lateinit var userManager: UserManager
    private var recorder: MediaRecorder? = null
    private var mediaController: CustomMediaController? = null
    private var timer: Timer? = null
    /**
     * Copied into voice.createTime when a take starts.
     */
    private var recordStartTime = 0L
    private var voice: Voice? = null
    var dismissListener: DismissListener? = null
    /**
     * Set as a side effect of building the cache file path in startRecording, and read back by the
     * recorder and by voice.path.
     */
    private var filePath = ""
    /**
     * Kept so a manual stop can cancel the pending auto-stop before it fires.
     */
    private var stopTask: TimerTask? = null
    /**
     * About 10.2 seconds after a successful start, the scheduled task ends the take.
     */
    private var timerDelay = 10200L//时间稍微延长0.2秒

    private fun startRecording() {

        // The caller must set RECORDING first. Any other state makes this a no-op.
        if (state != State.RECORDING) return
        //准备录音文件
        voice = Voice()
        // The timestamp keeps each cache file name distinct. At save time the name is replaced by
        // the user's text, but the file path keeps this timestamped name.
        voice?.name = "doorbell_audio_${System.currentTimeMillis()}"
        val file = File(
            FileUtils.getAudioCachePath(
                activity!!.baseContext,
                "${voice?.name}.aac"
            ).also { filePath = it })
        // The cache directory may not exist yet. Without it, the recorder could not create its
        // output file.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        AntsLog.d(TAG, "recording file $filePath")
        recorder = MediaRecorder()
        // MediaRecorder expects this order: audio source, then output format, then encoder and
        // output file, then prepare, then start. Out of order, a call throws
        // IllegalStateException.
        recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        // Produces 16 kHz mono AAC in an ADTS stream, matching the .aac file name.
        recorder?.setAudioSamplingRate(16000)
        recorder?.setAudioChannels(1)
        recorder?.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
        recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder?.setOutputFile(filePath)
        try {
            recorder?.prepare()
            recorder?.start()
        } catch (e: Exception) {
            dropTake()
            return
        }
        // Slider and start time are set only after the recorder has really started, so a failed
        // start leaves no timing state behind.
        slider.start()
        recordStartTime = System.currentTimeMillis()
        voice?.createTime = recordStartTime
        voice?.path = filePath
        voice?.userid = userManager.user.userId
        (timer ?: Timer().also { timer = it }).schedule(object : TimerTask() {
            override fun run() {
                // This runs on the timer thread. The state is set here, but the view and recorder
                // work is posted to the UI thread.
                state = State.RECORD_DONE
                activity!!.runOnUiThread {
                    stopRecording()
                    showState(state)
                }
            }
        }.also { stopTask = it }, timerDelay)
    }

    /** Releases a recorder that failed to start or stop; the screen goes back to no take. */
    private fun dropTake() {
        recorder?.release()
        recorder = null
        state = State.RECORD_NONE
    }

    private fun stopRecording() {
        // The caller must set RECORD_DONE first. The auto-stop task and onClick both do so before
        // calling.
        if (state != State.RECORD_DONE) return
        // Cancels the auto-stop so it cannot run a second stop after a manual one.
        stopTask?.cancel()
        stopTask = null
        slider.stop()
        try {
            // MediaRecorder.stop throws a RuntimeException when no audio data was received, for
            // example when stop comes right after start.
            recorder?.stop()
        } catch (e: RuntimeException) {
            // Stopped before any audio was captured; the take is dropped.
            dropTake()
            return
        }
        // The size is the byte count reported by available() on a fresh stream over the finished
        // file.
        voice?.fileSize = FileInputStream(File(voice?.path)).use { it.available() }
        voice?.description = FileHelper.describe(File(voice?.path))
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(voice!!.path)
        if (voice != null) {
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // The duration comes back in milliseconds as a string. Integer division truncates it
            // to whole seconds, so 10150 ms becomes 10.
            voice?.length = Integer.parseInt(duration!!) / 1000
        }
        retriever.release()
        // The recorder is released only after the file's metadata has been read.
        recorder?.reset()
        recorder?.release()
        recorder = null
    }

    override fun onClick(view: View) {
        when (view) {
            // The button's selected flag is flipped first and then read as the user's intent:
            // selected means start, unselected means stop.
            recordStatus -> {
                recordStatus.isSelected = !recordStatus.isSelected
                if (recordStatus.isSelected && state == State.RECORD_NONE) {
                    if (!PermissionHelper.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The permission request answers later. Until it does, state stays
                            // RECORD_NONE, so the showState call below renders the initial view.
                            // The callback only sets RECORDING and starts the recorder.
                            PermissionHelper.getInstance(activity).requestPermissions(activity, 11, object : PermissionCallback {
                                override fun onPermissionsDenied(
                                    requestCode: Int,
                                    perms: MutableList<String>
                                ) {
                                    Toast.makeText(context, "Has no permission", Toast.LENGTH_LONG).show()
                                }

                                override fun onPermissionGranted(requestCode: Int) {
                                    state = State.RECORDING
                                    startRecording()
                                }
                            }, Manifest.permission.RECORD_AUDIO)
                        } else {
                            // Before API 23 a missing permission cannot be requested at run time,
                            // so only a message is shown.
                            Toast.makeText(context, "Has no permission", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        state = State.RECORDING
                        startRecording()
                    }

                } else if (!recordStatus.isSelected && state == State.RECORDING) {
                    state = State.RECORD_DONE
                    stopRecording()
                }
                // Shows whatever state exists after the branches above. That includes RECORD_NONE
                // when startRecording or stopRecording dropped the take.
                showState(state)
            }

            recordAgain -> {
                // Returns to the initial view. The earlier file is not deleted here, and the next
                // start creates a new file and a new voice.
                state = State.RECORD_NONE
                showState(state)
            }

            saveRecord -> {
                // An empty name ignores the tap with no message.
                if (TextUtils.isEmpty(recordName.text.toString())) return
                voice?.name = recordName.text.toString()
                // Disabled so repeated taps cannot start parallel uploads. It is enabled again
                // only when no upload URL comes back.
                saveRecord.isEnabled = false
                // Runs in two steps: first fetch an upload URL for the file, then upload the voice
                // with that URL. Both results are handled on the main thread.
                voiceManager.getUploadUrl(voice!!.path).observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe { it: String ->
                        if (it.isEmpty()) {
                            saveRecord.isEnabled = true
                            return@subscribe
                        }
                        voice!!.url = it
                        voiceManager.uploadVoice2(voice!!).observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribe { success ->
                                if (success) {
                                    AntsLog.d(TAG, "upload succes")
                                }
                                // The listener is told and the dialog closes whether or not the
                                // upload reported success.
                                dismissListener?.onDismiss()
                                dismiss()
                            }
                    }
            }

            close -> {
                // A finished take asks for confirmation before closing. In every other state the
                // dialog closes at once. During recording the close button is hidden.
                if (state == State.RECORD_DONE && activity is BaseActivity) {
                    (activity as BaseActivity).helper
                        .showConfirmDialog(R.string.baby_voice_manage_save_popup_head,
                            R.string.baby_voice_manage_save_popup_content,
                            R.string.baby_voice_manage_save_popup_button1,
                            R.string.baby_voice_manage_save_popup_button2,
                            object : DialogButtonListener {
                                override fun onDialogLeftBtnClick(fragment: SimpleDialogFragment) {
                                    // The left button deletes the recorded file and closes. Errors
                                    // during the delete are ignored, so the dialog still closes.
                                    try {
                                        val file = File(voice!!.path)
                                        if (file.exists()) file.delete()

                                    } catch (e: Exception) {

                                    }
                                    dismiss()
                                }

                                // The right button leaves the dialog open with the take kept.
                                override fun onDialogRightBtnClick(fragment: SimpleDialogFragment) {

                                }
                            })
                } else {
                    dismiss()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userManager = UserManager.getInstance()
        voiceManager =
            VoiceManager.getInstance(userManager.user.userId)
    }

    /**
     * Builds the dialog from the layout and binds every lateinit view. Each button sends its
     * clicks to onClick.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.fragment_voice_recording, null)
        builder.setView(view)
        saveRecord = view.findViewById(R.id.saveRecord)
        recordAgain = view.findViewById(R.id.recordAgain)
        recordStatus = view.findViewById(R.id.recordStatus)
        playControl = view.findViewById(R.id.playControl)
        totalProgress = view.findViewById(R.id.totalProgress)
        playProgress = view.findViewById(R.id.playProgress)
        close = view.findViewById(R.id.close)
        currentProgress = view.findViewById(R.id.currentProgress)
        recordName = view.findViewById(R.id.recordName)
        recordDetail = view.findViewById(R.id.recordDetail)
        title = view.findViewById(R.id.title)
        recordingHint=view.findViewById(R.id.recordingHint)
        recording = view.findViewById(R.id.recording)
        description = view.findViewById(R.id.description)
        slider = view.findViewById(R.id.slider)
        recordStatus.setOnClickListener(this)
        playControl.setOnClickListener(this)
        saveRecord.setOnClickListener(this)
        recordAgain.setOnClickListener(this)
        close.setOnClickListener(this)
        // Setting flags this way replaces the paint's other flags, so anti-aliasing is turned back
        // on below.
        recordAgain.paint.flags = Paint.UNDERLINE_TEXT_FLAG  //下划线
        recordAgain.paint.isAntiAlias = true  //抗锯齿
        recordAgain.invalidate()
        return builder.create()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AntsLog.d(TAG, "onHiddenChanged $hidden")
    }

    /**
     * Leaving the screen while recording ends the take as if the user had pressed stop. The timer
     * and player are released, since a paused dialog should not keep the microphone or playback
     * running.
     */
    override fun onPause() {
        super.onPause()
        if (state == State.RECORDING) {
            state = State.RECORD_DONE
            stopRecording()
        }
        timer?.cancel()
        timer = null
        mediaController?.release()
    }

    override fun onResume() {
        super.onResume()
        // Re-renders the saved state after the view comes back.
        showState(state)
        // startRecording builds this timer itself if a recording starts before onResume.
        if (timer == null) timer = Timer()
    }

    /**
     * Places the dialog at the bottom at full width and 470 dp high, with rounded top corners. A
     * touch outside does not close it.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        val window = dialog.window!!
        val attributes = window.attributes
        attributes.gravity = Gravity.BOTTOM
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = DisplayUtils.dpToPxInt(470f, context!!)
        attributes.horizontalMargin = 0f
        dialog.window!!.attributes = attributes
        dialog.window!!.setBackgroundDrawableResource(R.drawable.bg_upside_corner16_white)
        dialog.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    /**
     * The only entry point the click handlers use to switch views. Each branch sets the visibility
     * of every panel it needs.
     */
    fun showState(state: State) {
        when (state) {
            State.RECORD_NONE -> {
                showInitView()
            }

            State.RECORDING -> {
                showRecordingView()
            }

            State.RECORD_DONE -> {
                showRecordDone()
            }
        }
    }

    /**
     * Clears any typed name and shows the record button unselected. The title is left as the last
     * state set it.
     */
    fun showInitView() {
        description.visibility = View.VISIBLE
        description.setText(R.string.baby_voice_manage_record_content)
        recordingHint.visibility=View.GONE
        recordDetail.visibility = View.GONE
        recordStatus.visibility = View.VISIBLE
        recordStatus.isSelected = false
        saveRecord.visibility = View.GONE
        recording.visibility = View.GONE
        close.visibility=View.VISIBLE
        recordName.setText("")
    }

    /**
     * Each call builds a new player for the recorded file, bound to the progress and play views.
     */
    fun showRecordDone() {
        description.visibility = View.VISIBLE
        title.setText(R.string.baby_info_select_button_save)
        description.setText(R.string.baby_voice_manage_save_content1)
        recordingHint.visibility=View.GONE
        recording.visibility = View.GONE
        recordDetail.visibility = View.VISIBLE
        recordStatus.visibility = View.GONE
        recordStatus.isSelected = false
        saveRecord.visibility = View.VISIBLE
        close.visibility=View.VISIBLE
        //准备播放
        if (voice != null) {
            mediaController = CustomMediaController(
                currentProgress,
                totalProgress,
                playProgress,
                playControl
            )
            mediaController!!.setDataSource(voice!!.path)
        } else {
            AntsLog.e(TAG, "record stop but baby voice is null!!!")
        }

    }

    /**
     * Hides close so the dialog cannot be dismissed mid-take, and resets the slider before
     * startRecording starts it.
     */
    fun showRecordingView() {
        title.setText(R.string.baby_voice_manage_record_head)
        description.visibility = View.GONE
        recordingHint.visibility=View.VISIBLE
        recordDetail.visibility = View.GONE
        recording.visibility = View.VISIBLE
        recordStatus.visibility = View.VISIBLE
        recordStatus.isSelected = true
        saveRecord.visibility = View.GONE
        close.visibility=View.GONE
        slider.reset()
    }

    /**
     * RECORD_NONE has no take, RECORDING has the microphone active, and RECORD_DONE has a file
     * ready to play back and save.
     */
    enum class State {
        RECORD_NONE,
        RECORDING,
        RECORD_DONE
    }

    /**
     * Called after a save attempt finishes, just before the dialog dismisses itself. Closing by
     * the close button does not call it.
     */
    interface DismissListener {
        fun onDismiss()
    }

}
