/*
 * Every change, and the first load as well, goes through reloadAfter. It chains the change's
 * Single to a fetch of the list, applies the result on the main thread and ties the subscription
 * to the fragment's scope, so a reply arriving after the scope has ended is dropped.
 */
package com.syvolin.babycam.voice

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvolin.babycam.BabyModuleManager
import com.syvolin.babycam.R
import com.syvolin.babycam.SimpleRecyclerAdapter
import com.syvolin.babycam.view.RenameDialog
import com.syvolin.base.ui.BaseFragment
import com.uber.autodispose.AutoDispose
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The user's recorded lullabies by name, as BabyVoiceManager loads them from the server. A row's
 * option renames or deletes it; the add button records a new one (VoiceRecordingFragment), and the
 * list is loaded again after each change. babyVoiceManager is filled by the baby component
 * (BabyVoiceListFragment_MembersInjector).
 */
class BabyVoiceListFragment : BaseFragment() {
    lateinit var babyVoiceManager: BabyVoiceManager

    private val adapter = object : SimpleRecyclerAdapter<BabyVoice>(R.layout.item_voice) {
        override fun bind(itemView: View, item: BabyVoice, position: Int) {
            itemView.findViewById<TextView>(R.id.voiceName).text = item.name
            // The listener is set again on each bind, so a recycled row's button acts on the voice
            // the row now shows.
            itemView.findViewById<View>(R.id.voiceOption).setOnClickListener { showOptions(it, item) }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection runs before onViewCreated, which calls loadVoices and so needs
        // babyVoiceManager; reading the lateinit field before this throws.
        BabyModuleManager.babyCamComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_baby_voice_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.voiceList)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        view.findViewById<View>(R.id.addVoice).setOnClickListener {
            val recording = VoiceRecordingFragment()
            // The recording dialog invokes this only after a take is saved, so closing it without
            // saving does not reload.
            recording.dismissListener = { loadVoices() }
            recording.show(childFragmentManager, "recording")
        }
        loadVoices()
    }

    private fun loadVoices() {
        // Single.just(true) stands for a change that has already answered, so the fetch starts at
        // once.
        reloadAfter(Single.just(true))
    }

    /** Loads the list from the server once change has answered. */
    private fun reloadAfter(change: Single<Boolean>) {
        // The fetch starts only after change succeeds, and its Boolean is ignored, so a change
        // answering false still reloads. If the change fails, the fetch is skipped, the error is
        // printed and the list stays as it was.
        change.flatMap { babyVoiceManager.getBabyVoiceList(true) }
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<List<BabyVoice>>(scopeProvider))
                .subscribe({ voices -> adapter.items = voices }, { it.printStackTrace() })
    }

    private fun showOptions(anchor: View, voice: BabyVoice) {
        val options = layoutInflater.inflate(R.layout.popup_baby_voice_option, null)
        val popup = PopupWindow(options, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        options.findViewById<View>(R.id.rename).setOnClickListener {
            popup.dismiss()
            // RenameDialog calls back only with a name that is not empty, so cancelling sends
            // nothing and keeps the list.
            RenameDialog.show(requireContext(), voice.name) { name ->
                reloadAfter(babyVoiceManager.updateBabyVoiceName(voice.id, name))
            }
        }
        options.findViewById<View>(R.id.delete).setOnClickListener {
            popup.dismiss()
            // The row disappears only after the manager answers and the list is fetched again.
            reloadAfter(babyVoiceManager.deleteBabyVoice(voice))
        }
        popup.showAsDropDown(anchor)
    }
}
