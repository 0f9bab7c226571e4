package com.dorvania.yicamera.activity.camera.doorbell.preconnect

/**
 * The doorbell's pre-connect pages call their host through this: next() goes to the following
 * page (after the last, on to the pairing), removeBattery() opens the battery removal steps.
 */
interface PreConnectListener {
    fun next()

    fun removeBattery()
}
