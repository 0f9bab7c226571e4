/*
 * Dagger component that performs member injection for the player module's screens, view models,
 * presenter and P2pPlayer. It has no modules of its own and depends on AppComponent, so it can
 * supply only what AppComponent exposes. The Factory builds it from an AppComponent, and
 * PlayerInjector keeps the built instance. Each inject method fills the @Inject fields of the
 * object it is given, and it must run before those fields are read.
 */
package com.syvolin.yiplayer

import com.syvolin.base.component.AppComponent
import com.syvolin.yiplayer.ui.CloudVideoFragment2
import com.syvolin.yiplayer.ui.DoorbellTalkActivity
import com.syvolin.yiplayer.ui.DoorbellTalkFragment
import com.syvolin.yiplayer.ui.MultiCloudPlayerFragment
import com.syvolin.yiplayer.ui.MultiPlayerFragment2
import com.syvolin.yiplayer.ui.MutiPlayerActivity
import com.syvolin.yiplayer.ui.MutiPlayerFragment
import com.syvolin.yiplayer.ui.PincodeFragment
import com.syvolin.yiplayer.ui.PlaybackFragment
import com.syvolin.yiplayer.ui.PlayerFragment
import com.syvolin.yiplayer.ui.PlayerMessageFragment
import com.syvolin.yiplayer.ui.ResponseMessageFragment
import com.syvolin.yiplayer.ui.SdcardFragment
import com.syvolin.yiplayer.ui.SelectMutiPlayerFragment
import com.syvolin.yiplayer.ui.SingleCloudPlayerFragment
import com.syvolin.yiplayer.ui.SinglePlayerFragment
import com.syvolin.yiplayer.ui.SinglePlayerFragment2
import com.syvolin.yiplayer.viewmodel.CloudViewModel
import com.syvolin.yiplayer.viewmodel.PlayerViewModel
import dagger.Component

/**
 * As a component dependency, only the provision methods declared on AppComponent become bindings
 * here, not AppComponent's internal graph.
 */
@Component(dependencies = [AppComponent::class])
interface PlayerComponent {

    /**
     * A factory is the only way to build this component; the AppComponent it receives is the one
     * its bindings come from.
     */
    @Component.Factory
    interface Factory {
        fun createComponent(appComponent: AppComponent): PlayerComponent
    }

    fun injectResponseMessageFragment(responseMessageFragment: ResponseMessageFragment)

    fun injectSelectMutiPlayerFragment(selectMutiPlayerFragment: SelectMutiPlayerFragment)

    fun injectMultiPlayerFragment2(multiPlayerFragment2: MultiPlayerFragment2)

    fun injectCloudVideoFragment2(cloudVideoFragment2: CloudVideoFragment2)

    fun injectSingleCloudPlayerFragment(singleCloudPlayerFragment: SingleCloudPlayerFragment)

    fun injectMultiCloudPlayerFragment(multiCloudPlayerFragment: MultiCloudPlayerFragment)

    fun injectSinglePlayerFragment(singlePlayerFragment: SinglePlayerFragment)

    fun injectSinglePlayerFragment2(singlePlayerFragment: SinglePlayerFragment2)

    fun injectPincodeFragment(pinCodeFragment: PincodeFragment)

    fun injectPlayerFragment(playerFragment: PlayerFragment)

    fun injectPlaybackFragment(playbackFragment: PlaybackFragment)

    fun injectDoorbellTalkFragment(doorbellTalkFragment: DoorbellTalkFragment)

    fun injectDoorbellTalkActivity(doorbellTalkActivity: DoorbellTalkActivity)

    fun injectPlayerMessageFragment(playerMessageFragment: PlayerMessageFragment)

    /**
     * Takes a PlayerPresenter even though the method and parameter are named for settings.
     */
    fun injectSettings(settingsPresenter: PlayerPresenter)

    fun injectPlayerViewModel(playerViewModel: PlayerViewModel)

    fun injectMutiPlayerFragment(multiPlayerFragment: MutiPlayerFragment)

    fun injectMutiPlayerActivity(multiPlayerActivity: MutiPlayerActivity)

    fun injectSdcardFragment(sdcardFragment: SdcardFragment)

    /**
     * CloudViewModel calls this in its init before building CloudImageManager from the injected
     * fields.
     */
    fun injectCloudViewModel(cloudViewModel: CloudViewModel)

    fun injectPlaybackManager(p2pPlaybackManager: P2pPlayer)
}
