/*
 * Declares the baby module's Dagger graph. BabyCamModule supplies the per-user managers and the
 * camera adapter, and the inject methods fill the fields of screens, presenters and managers.
 * AppComponent is a component dependency, so only the objects it exposes through its own methods
 * reach this graph.
 */
package com.syvolin.babycam

import com.syvolin.babycam.controller.BabyControllerPresenter
import com.syvolin.babycam.diary.BabyDiaryFragment
import com.syvolin.babycam.voice.BabyVoiceListFragment
import com.syvolin.babycam.voice.BabyVoiceManager
import com.syvolin.babycam.voice.VoiceRecordingFragment
import com.syvolin.base.component.AppComponent
import dagger.BindsInstance
import dagger.Component

/**
 * Dagger graph of the baby module, created in BabyModuleManager.init from the host's AppComponent
 * and the baby database, and held in BabyModuleManager.babyCamComponent.
 */
@Component(dependencies = [AppComponent::class], modules = [BabyCamModule::class])
interface BabyCamComponent {
    /**
     * Each inject call sets the injectable members of the object passed in from this graph. The
     * object must make the call itself, before it reads those members.
     */
    fun inject(babyInfoManager: BabyInfoManager)

    fun inject(presenter: BabyInfoEditPresenter)

    fun inject(activity: BabyInfoEditActivity)

    fun inject(activity: BabyServiceActivity)

    fun inject(fragment: BabyReportFragment)

    fun inject(fragment: BabyDiaryFragment)

    fun inject(presenter: BabyControllerPresenter)

    fun inject(voiceManager: BabyVoiceManager)

    fun inject(fragment: BabyVoiceListFragment)

    fun inject(fragment: VoiceRecordingFragment)

    @Component.Factory
    interface Factory {
        // The database is bound as an instance, so any provider or injected member that asks for
        // IBabyDataBase gets this same object.
        fun create(appComponent: AppComponent, @BindsInstance database: IBabyDataBase): BabyCamComponent
    }
}
