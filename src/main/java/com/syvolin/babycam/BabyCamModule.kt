package com.syvolin.babycam

import com.syvolin.babycam.voice.BabyVoiceManager
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceManager
import com.syvolin.camera.sdk.AntsCamera
import com.syvolin.camera.sdk.P2PDevice
import dagger.Module
import dagger.Provides

/**
 * The managers are the module's per-user singletons (instance(userid) of the signed-in user); the
 * cameras come from the host's DeviceManager.
 */
@Module
class BabyCamModule {

    @Provides
    fun provideBabyInfoManager(account: Account): BabyInfoManager {
        return BabyInfoManager.instance(account.getUserId())
    }

    @Provides
    fun provideBabyVoiceManager(account: Account): BabyVoiceManager {
        return BabyVoiceManager.instance(account.getUserId())
    }

    /**
     * A uid the DeviceManager does not hold fails with a NullPointerException.
     */
    @Provides
    fun provideAntsCameraManager(deviceManager: DeviceManager): IAntsCameraManager {
        return object : IAntsCameraManager {
            override fun deviceInfoToP2pDevice(uid: String): P2PDevice {
                return deviceManager.toP2PDevice(deviceManager.findDevice(uid)!!)
            }

            override fun getAntsCameraByDevice(device: P2PDevice): AntsCamera {
                return deviceManager.toAntsCamera(device)
            }
        }
    }
}
