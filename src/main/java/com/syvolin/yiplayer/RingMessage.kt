package com.syvolin.yiplayer

/**
 * A canned voice message that can be played to the doorbell: its length in seconds, the name
 * shown in the list and the id sent to the device.
 */
interface RingMessage {
    val duration: Int

    val voiceName: String

    val voiceId: String
}
