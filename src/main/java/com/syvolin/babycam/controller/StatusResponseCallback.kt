/*
 * Handles each device-info response. Unless presenter.shouldDropStatus asks for one skip, it shows
 * humidity, temperature, light and speaker state on the presenter's view and stores the response
 * as presenter.deviceStatus. It reads and writes presenter fields directly, so it depends on their
 * internal visibility.
 */
package com.syvolin.babycam.controller

import com.tutk.IOTC.AVIOCTRLDEFs
import com.syvolin.log.AntsLog
import com.syvolin.camera.sdk.CameraCommandHelper

// 定时请求babyDeviceStatus
// 在pause中，取消timer

internal class StatusResponseCallback(private val presenter: BabyControllerPresenter) : CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp> {

    override fun onError(e: Int) {
        AntsLog.e(presenter.TAG, "AntsCamera getBabyDeviceMusicStatus return  " + e)
    }

    override fun onResult(result: AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp?) {
        // The flag is cleared here, so one response is dropped each time it is set. A dropped
        // response is not stored in deviceStatus.
        if (presenter.shouldDropStatus) {
            presenter.shouldDropStatus = false
            return
        }

        if (presenter.view != null)
            presenter.view!!.updateHumidity(result!!.humidity / 1000)
        if (presenter.view != null)
            presenter.view!!.updateTemprature(result!!.temperature / 1000)
        if (presenter.view != null) {
            presenter.view!!.updateLightStatus(result!!.light_status == 1, result.light_brightness)
        }

        if (presenter.view != null) {
            presenter.view!!.updateSpeakerStatus(result!!.palyer_status == 1, result.palyer_volume)
        }
        presenter.deviceStatus = result

    }


}
