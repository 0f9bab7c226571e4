/*
 * Callback that a wiring step calls on its host to move on; WiringPrepareActivity implements it.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired

interface WiringStepListener {
    fun onNextStep()
}
