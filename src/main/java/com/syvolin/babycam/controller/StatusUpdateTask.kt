package com.syvolin.babycam.controller

import java.util.TimerTask

/**
 * The presenter's periodic device status request (start() schedules it, pause() cancels the
 * timer): asks the camera for its baby device info while it is connected; the reply goes to
 * StatusResponseCallback.
 */
internal class StatusUpdateTask(private val presenter: BabyControllerPresenter) : TimerTask() {
    override fun run() {
        if (!presenter.antsCamera.isConnected()) return
        presenter.deviceCommander.getBabyDeviceInfo(StatusResponseCallback(presenter))
    }
}
