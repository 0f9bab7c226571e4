package com.dorvania.yicamera.soundfile

import io.reactivex.Single

/**
 * Storage contract for Voice records in the _voice table, implemented by VoiceDaoImpl. The write
 * methods are named as VoiceManager calls them: addVoice overwrites the row with the same id,
 * deleteVoice inserts or replaces the row, and updateVoice deletes the row with the voice's id.
 */
interface VoiceStore {
    fun addVoice(voice: Voice)

    fun deleteVoice(voice: Voice)

    fun updateVoice(voice: Voice)

    /**
     * Every stored voice of the user; each subscription reads the table again.
     */
    fun getAllVoice(userId: String): Single<List<Voice>>
}
