/*
 * Lets a battery step fragment ask its host to advance.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.battery

interface BatteryStepListener {

    fun onNextStep()
}
