package com.syvolin.babycam.voice

import io.reactivex.Single

/**
 * Room DAO for the baby_voice table, implemented by BabyVoiceDao_Impl.
 */
interface BabyVoiceDao {
    fun addBabyVoice(babyVoice: BabyVoice)

    fun deleteBabyVoice(babyVoice: BabyVoice)

    fun getAllVoice(userid: String): Single<List<BabyVoice>>

    /**
     * Fails with EmptyResultSetException when no row has this id.
     */
    fun getVoiceById(id: Long): Single<BabyVoice>

    fun updateBabyVoice(babyVoice: BabyVoice)
}
