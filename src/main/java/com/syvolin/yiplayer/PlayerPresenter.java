package com.syvolin.yiplayer;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;

/**
 * The player's presenter: holds the signed-in account and the device list it is injected with
 * (PlayerComponent.injectSettings).
 */
public class PlayerPresenter {
    Account account;
    DeviceManager deviceManager;
}
