package com.syvolin.babycam.voice

import android.Manifest
import android.content.Context
import android.media.MediaRecorder
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.syvolin.babycam.BabyModuleManager
import com.syvolin.babycam.R
import com.syvolin.base.bean.Account
import com.syvolin.base.prefs.FileUtils
import com.syvolin.base.prefs.permission.PermissionCallback
import com.syvolin.base.prefs.permission.PermissionHelper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File

/**
 * The baby module's recording dialog, as the doorbell's records a voice message: the record
 * button starts a take (16000 Hz mono AAC in the audio cache, up to 10 s) and stops it; the take,
 * named, is saved by uploading it to the URL the server gives (uploadBabyVoiceData) and saving it
 * under that URL (uploadBabyVoice), after which dismissListener is told and the dialog closes.
 * babyVoiceManager and userManager are filled by the baby component
 * (VoiceRecordingFragment_MembersInjector) when it attaches.
 */
class VoiceRecordingFragment : DialogFragment() {
    lateinit var babyVoiceManager: BabyVoiceManager
    lateinit var userManager: Account
    var dismissListener: (() -> Unit)? = null

    /** The last take, from the start of its recording. */
    var voice: BabyVoice? = null
        private set
    private var recorder: MediaRecorder? = null
    private var startedAt = 0L
    private var disposable: Disposable? = null
    private val stopRecording = Runnable { stopRecording() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        BabyModuleManager.babyCamComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_baby_voice_recording, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.recordStatus).setOnClickListener {
            if (recorder == null) startRecording() else stopRecording()
        }
        view.findViewById<View>(R.id.saveRecord).setOnClickListener { save() }
    }

    private fun startRecording() {
        if (!PermissionHelper.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
            PermissionHelper.getInstance(activity).requestPermissions(activity, 11, object : PermissionCallback {
                override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
                }

                override fun onPermissionGranted(requestCode: Int) {
                    startRecording()
                }
            }, Manifest.permission.RECORD_AUDIO)
            return
        }
        val take = BabyVoice()
        take.createTime = System.currentTimeMillis()
        take.userid = userManager.getUserId()
        take.path = FileUtils.getAudioCachePath(requireContext(), "baby_voice_${take.createTime}.aac")
        File(take.path).parentFile!!.mkdirs()
        val mediaRecorder = MediaRecorder()
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setAudioSamplingRate(16000)
        mediaRecorder.setAudioChannels(1)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.setOutputFile(take.path)
        try {
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            mediaRecorder.release()
            return
        }
        recorder = mediaRecorder
        voice = take
        startedAt = SystemClock.elapsedRealtime()
        requireView().findViewById<View>(R.id.recordStatus).isSelected = true
        requireView().postDelayed(stopRecording, 10200L)
    }

    /** Ends the take, if one runs; its length is the whole seconds it ran. */
    private fun stopRecording() {
        val mediaRecorder = recorder ?: return
        recorder = null
        view?.removeCallbacks(stopRecording)
        try {
            mediaRecorder.stop()
        } catch (e: RuntimeException) {
            // Stopped before any audio was captured; the take is dropped.
            voice = null
        }
        mediaRecorder.release()
        voice?.length = ((SystemClock.elapsedRealtime() - startedAt) / 1000).toInt()
        view?.findViewById<View>(R.id.recordStatus)?.isSelected = false
    }

    private fun save() {
        val take = voice
        val name = requireView().findViewById<EditText>(R.id.recordName).text.toString()
        // Only a finished take with a name.
        if (take == null || recorder != null || name.isEmpty()) return
        take.name = name
        disposable = babyVoiceManager.uploadBabyVoiceData(take.path)
                .flatMap { url ->
                    take.url = url
                    if (url.isEmpty()) Single.just(false) else babyVoiceManager.uploadBabyVoice(take)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ saved ->
                    if (saved) {
                        dismissListener?.invoke()
                        dismiss()
                    }
                }, { it.printStackTrace() })
    }

    override fun onPause() {
        super.onPause()
        // The microphone is not held while the dialog is away.
        stopRecording()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }
}
