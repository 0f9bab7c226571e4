package com.dorvania.yicamera.constants

import com.dorvania.yicamera.config.AppUrlConfig

/**
 * Addresses of the app's own media on the cloud server of the current region.
 */
object PathConst {

    /** The Cove (24/7 pro monitoring) introduction video that CoveVideoInstructionActivity plays. */
    @JvmStatic
    fun getCoveIntroVideo(): String = AppUrlConfig.getUrl("cove/intro.mp4")
}
