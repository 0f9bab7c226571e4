package com.syvolin.yiplayer.ui

import com.syvolin.base.bean.Account
import com.syvolin.base.bean.BuilderProvider
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.ui.BaseFragment
import javax.inject.Inject

/**
 * The earlier multi-camera fragment, which MultiPlayerFragment2 replaced: only its injected
 * fields are left (the player component and MutiPlayerFragmentMembersInjector set them).
 */
class MutiPlayerFragment : BaseFragment() {
    @Inject
    lateinit var deviceDataSource: DeviceManager

    @Inject
    lateinit var userDataSource: Account

    @Inject
    lateinit var config: BuilderProvider
}
