package com.syvolin.yiplayer.ui

import android.os.Bundle
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.ui.BaseFragment
import com.syvolin.yiplayer.PlayerInjector
import javax.inject.Inject

/**
 * The player's message panel; it is given the account and the device list
 * (PlayerComponent.injectPlayerMessageFragment).
 */
class PlayerMessageFragment : BaseFragment() {
    @Inject
    lateinit var deviceDataSource: DeviceManager

    @Inject
    lateinit var userDataSource: Account

    override fun onCreate(savedInstanceState: Bundle?) {
        PlayerInjector.playerComponent.injectPlayerMessageFragment(this)
        super.onCreate(savedInstanceState)
    }

    companion object {
        /** The panel of camera uid (the player's alert tab). */
        @JvmStatic
        fun newInstance(uid: String): PlayerMessageFragment = PlayerMessageFragment().apply {
            arguments = Bundle().apply { putString("uid", uid) }
        }
    }

    /** The time (ms) whose alert the panel shows; -1 until the player names one. */
    var messageTime: Long = -1L
        private set

    fun showMessageAt(time: Long) {
        messageTime = time
    }
}
