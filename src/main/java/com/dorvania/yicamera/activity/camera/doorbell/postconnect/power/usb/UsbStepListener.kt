/*
 * Declares a one-method callback, onNextStep, for moving on to a following step.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.usb

interface UsbStepListener {
    fun onNextStep()
}
