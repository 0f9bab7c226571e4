package com.syvolin.babycam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.syvolin.babycam.voice.BabyVoiceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The lullabies the camera in the "uid" argument can play, by name, as a dialog over the baby
 * controller (openVoice). The list is the voice manager's cached one.
 */
class BabyVoicePlayListFragment : DialogFragment() {
    private var disposable: Disposable? = null

    fun show(fm: FragmentManager) {
        show(fm, "BabyVoicePlayListFragment")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return ListView(inflater.context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = ArrayAdapter<String>(view.context, android.R.layout.simple_list_item_1)
        (view as ListView).adapter = adapter
        disposable = BabyVoiceManager.instance(BabyModuleManager.user.getUserId()).getBabyVoiceList(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ voices -> adapter.addAll(voices.map { it.name }) }, { it.printStackTrace() })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }
}
