package com.syvolin.babycam.voice

import android.content.Context
import androidx.fragment.app.DialogFragment
import com.syvolin.babycam.BabyModuleManager
import com.syvolin.base.bean.Account

/**
 * The baby module's recording dialog. babyVoiceManager and userManager are filled by the baby
 * component (VoiceRecordingFragment_MembersInjector) when it attaches.
 */
class VoiceRecordingFragment : DialogFragment() {
    lateinit var babyVoiceManager: BabyVoiceManager
    lateinit var userManager: Account

    override fun onAttach(context: Context) {
        super.onAttach(context)
        BabyModuleManager.babyCamComponent.inject(this)
    }
}
