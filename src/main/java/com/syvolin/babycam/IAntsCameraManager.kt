package com.syvolin.babycam

import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.P2PDevice

/**
 * The host's cameras as the baby module reaches them: the P2P device of a camera the signed-in
 * user holds, by uid, and the shared AntsCamera of a device.
 */
interface IAntsCameraManager {
    fun deviceInfoToP2pDevice(uid: String): P2PDevice

    fun getAntsCameraByDevice(device: P2PDevice): AntsCamera
}
