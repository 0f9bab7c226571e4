/*
 * Lets wizard pages advance the flow and share the chime answer.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired.mechanical

interface WiringStepListener {
    fun shouldRingChime(): Boolean

    fun goNext()

    fun setChimeRings(chimeRings: Boolean)
}
