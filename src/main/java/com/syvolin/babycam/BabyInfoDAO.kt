package com.syvolin.babycam

import io.reactivex.Single

/**
 * Room DAO for the baby_info table, implemented by BabyInfoDAO_Impl. A row holds avatarUrl,
 * nickName, gender, birthDay, babyId (the key) and userId; the other BabyInfo fields are not
 * stored.
 */
interface BabyInfoDAO {
    fun insertBaby(babyInfo: BabyInfo)

    /**
     * Writes the row whether or not it exists yet: BabyInfoManager.addBaby stores a baby the
     * database has not seen through this call.
     */
    fun updateBaby(babyInfo: BabyInfo)

    fun deleteBaby(babyInfo: BabyInfo)

    /**
     * Fails with EmptyResultSetException when no row has this id.
     */
    fun getBabyByIdAsync(babyId: Long): Single<BabyInfo>

    fun getAllBabyAsync(userid: String): Single<List<BabyInfo>>
}
