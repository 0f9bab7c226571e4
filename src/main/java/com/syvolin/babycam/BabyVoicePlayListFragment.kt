package com.syvolin.babycam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.syvolin.babycam.controller.BabyControllerFragment
import com.syvolin.babycam.voice.BabyVoiceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The lullabies the camera in the "uid" argument can play, by name, as a dialog over the baby
 * controller (openVoice). The list is the voice manager's cached one; a tapped lullaby is played
 * by the controller on the camera. Above the list, the camera's play mode as the server keeps it
 * (1: the one lullaby again, 2: all in turn); a tap sets the other one.
 */
class BabyVoicePlayListFragment : DialogFragment() {
    private val disposables = CompositeDisposable()
    private var mode = 1

    fun show(fm: FragmentManager) {
        show(fm, "BabyVoicePlayListFragment")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_baby_voice_play_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val uid = requireArguments().getString("uid")!!
        val userId = BabyModuleManager.user.getUserId()
        val manager = BabyVoiceManager.instance(userId)
        val modeView = view.findViewById<TextView>(R.id.voiceMode)
        disposables.add(manager.getMode(uid, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ current -> showMode(modeView, current) }, { it.printStackTrace() }))
        modeView.setOnClickListener {
            val next = if (mode == 1) 2 else 1
            disposables.add(manager.uploadMode(uid, next)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ set -> if (set) showMode(modeView, next) }, { it.printStackTrace() }))
        }
        val list = view.findViewById<ListView>(R.id.voiceList)
        disposables.add(manager.getBabyVoiceList(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ voices ->
                    list.adapter = ArrayAdapter<String>(view.context, android.R.layout.simple_list_item_1, voices.map { it.name })
                    list.setOnItemClickListener { _, _, position, _ ->
                        (parentFragment as BabyControllerFragment).playVoice(voices[position])
                        dismiss()
                    }
                }, { it.printStackTrace() }))
    }

    private fun showMode(modeView: TextView, mode: Int) {
        this.mode = mode
        modeView.setText(if (mode == 1) R.string.baby_voice_mode_one else R.string.baby_voice_mode_all)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }
}
