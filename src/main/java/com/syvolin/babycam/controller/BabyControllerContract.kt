package com.syvolin.babycam.controller

import com.syvolin.babycam.BabyInfo
import com.syvolin.babycam.voice.BabyVoice
import com.tutk.IOTC.AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp
import com.tutk.IOTC.AVIOCTRLDEFs.SMsAVIoctrlBabyMusicResp

/**
 * The baby controller's screen (BabyControllerFragment) and its presenter
 * (BabyControllerPresenter) for one camera.
 */
interface BabyControllerContract {
    interface View {
        fun setPresenter(presenter: Presenter)

        /**
         * null when no baby is bound to the camera.
         */
        fun updateBabyInfo(info: BabyInfo?)

        fun updateDiaryDigest(newDiary: Int, totalDiary: Int)

        fun openDiary(babyInfo: BabyInfo, deviceId: String)

        /**
         * value is the light's brightness in percent.
         */
        fun updateLightStatus(isOn: Boolean, value: Int)

        /**
         * value is the player's volume in percent.
         */
        fun updateSpeakerStatus(isOn: Boolean, value: Int)

        fun updateTemprature(temperature: Int)

        fun updateHumidity(humidity: Int)

        fun updateReportDigest(hour: Int, minute: Int)

        /**
         * currentTime and totalTime in seconds.
         */
        fun updateVoiceDigest(hasVoice: Boolean, playing: Boolean, currentPlaying: String, currentTime: Int, totalTime: Int)

        fun openReport(babyInfo: BabyInfo, deviceId: String)

        fun openVoice(userId: String, currentPlayingId: String)

        fun openVoiceRecord(userId: String, currentPlayingId: String)

        fun openBabyEdit(babyId: Long)
    }

    interface Presenter {
        fun setView(view: View?)

        fun start()

        fun pause()

        fun setBabyId(babyId: Long)

        fun bindBabyToDevice(babyid: Long)

        /**
         * The camera's last reported sensors and controls, null before the first report.
         */
        fun getDeviceStatus(): SMsAVIoctrlBabyDeviceInfoResp?

        /**
         * The camera's last reported player state, null before the first report.
         */
        fun getPlayingStatus(): SMsAVIoctrlBabyMusicResp?

        fun setLightStatus(isOn: Boolean)

        fun setSpeakerStatus(isOn: Boolean)

        fun onBabyInfoClicked()

        fun onDiaryDigestClicked()

        fun onReportClicked()

        fun onHeartIconClicked(selected: Boolean)

        fun onVoiceNameClicked()

        fun onVoicePlayPauseClicked()

        /**
         * Plays voice, chosen in the play list, on the camera from its start.
         */
        fun playVoice(voice: BabyVoice)

        fun onVoiceRecordClicked()
    }
}
