package com.dorvania.yicamera.soundfile

import io.reactivex.Single

/**
 * Storage contract for Voice records in the _voice table, implemented by VoiceDaoImpl: updateVoice
 * overwrites the row with the same id, addVoice inserts or replaces the row, and deleteVoice deletes
 * the row with the voice's id.
 */
interface VoiceStore {
    fun updateVoice(voice: Voice)

    fun addVoice(voice: Voice)

    fun deleteVoice(voice: Voice)

    /**
     * Every stored voice of the user; each subscription reads the table again.
     */
    fun getAllVoice(userId: String): Single<List<Voice>>
}
