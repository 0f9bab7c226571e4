/*
 * Defines the storage contract for Alert records: vararg writes that accept zero or more alerts,
 * clearing and time-based deletion, oldest and latest alert times, Paging DataSource factories
 * filtered by user, device uids, time window and category ids, and lookups of ids and uids.
 */
package com.dorvania.yicamera.alert

import androidx.paging.DataSource
import io.reactivex.Single

interface AlertStore {
    fun insertAlerts(vararg alert: Alert)

    fun updateAlerts(vararg alert: Alert)

    fun deleteAlerts(vararg alert: Alert)

    fun clearAlerts()

    fun oldestAlertTime(): Long

    fun latestAlertTime(): Long

    fun deleteAlertsBefore(time: Long)

    fun latestAlertTime(deviceUids: Array<String>): Long

    /**
     * The factory is handed to Paging, which asks it for a new DataSource whenever the current one
     * is invalidated, so one call can back a list across many reloads.
     */
    fun pagedAlerts(userId: String, clientUserId: Long, deviceUid: Array<String>, cameraUid: Array<String>, beginTime: Long, endTime: Long, catIds: IntArray, isVisitor: Boolean): DataSource.Factory<Int, Alert>

    fun pagedAlertsByCategory(userId: String, deviceUid: Array<String>, beginTime: Long, endTime: Long, catIds: IntArray): DataSource.Factory<Int, Alert>

    fun pagedAlertsFor(userId: String, deviceUid: Array<String>, beginTime: Long, endTime: Long): DataSource.Factory<Int, Alert>

    /**
     * The fetch methods return their lists wrapped in Single, while queryAlerts and
     * queryAlertsInRange hand back a List directly to the caller.
     */
    fun fetchAlertIds(generation: Array<String>, catIds: IntArray, deviceUid: Array<String>, beginTime: Long): Single<List<String>>

    fun fetchAlertIdsByCategory(generation: Array<String>, deviceUid: Array<String>, beginTime: Long): Single<List<String>>

    fun fetchDeviceUids(generation: Array<String>, catIds: IntArray, deviceUid: Array<String>, beginTime: Long): Single<List<String>>

    fun fetchUidsSince(deviceUid: Array<String>, beginTime: Long): Single<List<String>>

    fun pagedAlertsFiltered(userId: String, clientUserId: Long, uid: Array<String>, generation: Array<String>, beginTime: Long, endTime: Long, onlyVisitor: Boolean): DataSource.Factory<Int, Alert>

    fun queryAlerts(userId: String, uid: Array<String>, beginTime: Long, endTime: Long, catIds: IntArray): List<Alert>

    fun queryAlertsInRange(userId: String, uid: Array<String>, beginTime: Long, endTime: Long): List<Alert>

    fun deleteAlertsOf(userId: String, clientUserId: String, time: Long)
}
