package com.syvolin.babycam.voice

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.syvolin.babycam.BabyModuleManager
import com.syvolin.base.ui.BaseFragment
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The user's recorded lullabies by name, as BabyVoiceManager loads them from the server.
 * babyVoiceManager is filled by the baby component (BabyVoiceListFragment_MembersInjector).
 */
class BabyVoiceListFragment : BaseFragment() {
    lateinit var babyVoiceManager: BabyVoiceManager

    override fun onAttach(context: Context) {
        super.onAttach(context)
        BabyModuleManager.babyCamComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return ListView(inflater.context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = ArrayAdapter<String>(view.context, android.R.layout.simple_list_item_1)
        (view as ListView).adapter = adapter
        babyVoiceManager.getBabyVoiceList(true)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<List<BabyVoice>>(scopeProvider))
                .subscribe({ voices ->
                    adapter.clear()
                    adapter.addAll(voices.map { it.name })
                }, { it.printStackTrace() })
    }
}
