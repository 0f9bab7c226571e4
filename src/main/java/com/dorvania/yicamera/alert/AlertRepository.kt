package com.dorvania.yicamera.alert

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.paging.DataSource
import androidx.paging.PagedList
import com.dorvania.yicamera.callback.CloudApi
import com.dorvania.yicamera.fragment.DeleteFailureHandler
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * The alerts of the signed-in account: fetched from the cloud (v2/alert/list), kept in the app
 * database (AlertManager.alertDao, alert_info) and read back from there, a page at a time or as a
 * list. Callers name it AlertRepo and AlertStoreImpl as well.
 */
object AlertRepository {

    /**
     * The app database's alert table, or null before AntsApplication has handed it to
     * AlertManager.
     */
    @JvmStatic
    fun getAlertDao(): AlertStore? {
        return try {
            AlertManager.alertDao
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
    }

    /**
     * Fetches the account's alerts since beginTime from the cloud into the database (as userid's),
     * then gives the first page of those of the devices did in beginTime..endTime, newest first:
     * of the categories given, or of every shown category when categories is empty. onlyVisitor
     * has no column in alert_info and selects nothing here.
     */
    fun fetchAlertPage(userid: String, onlyVisitor: Boolean, did: Array<String>, beginTime: Long, endTime: Long, categories: IntArray): Observable<PagedList<Alert>> {
        return Observable.fromCallable {
            val store = AlertManager.alertDao
            syncFromCloud(store, userid, beginTime)
            val factory = if (categories.isEmpty()) {
                store.pagedAlertsFor(userid, did, beginTime, endTime)
            } else {
                store.pagedAlertsByCategory(userid, did, beginTime, endTime, categories)
            }
            pagedList(factory)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * As fetchAlertPage, through the database's visitor filter: the alerts of the devices did and
     * of the W10-2 cameras w102List (by clientUserId), visitors only when onlyVisitor.
     */
    fun fetchAlerts(userid: String, clientUserId: Long, w102List: Array<String>, onlyVisitor: Boolean, did: Array<String>, beginTime: Long, endTime: Long, categories: IntArray): Observable<PagedList<Alert>> {
        return Observable.fromCallable {
            val store = AlertManager.alertDao
            syncFromCloud(store, userid, beginTime)
            pagedList(store.pagedAlertsFiltered(userid, clientUserId, did, w102List, beginTime, endTime, onlyVisitor))
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Deletes the alerts in the cloud (v2/alert/delete, by alert id) and, once it agrees, from the
     * database. Runs off the calling thread; a failure is only logged (DeleteFailureHandler).
     */
    fun deleteAlerts(vararg alerts: Alert) {
        deleteAlertsRequest(*alerts).subscribe({ }, DeleteFailureHandler)
    }

    /**
     * The deletion of deleteAlerts, to subscribe to: true once the cloud agreed to each alert, an
     * error at the first it refuses.
     */
    fun deleteAlertsRequest(vararg alerts: Alert): Observable<Boolean> {
        return Observable.fromCallable {
            for (alert in alerts) {
                val params = HashMap<String, String>()
                params["alert_id"] = alert.alertId ?: alert.mid
                val reply = CloudApi.requestSigned("v2/alert/delete", CloudApi.METHOD_POST, params).execute().body()
                if (reply == null || reply.optInt("code", -1) != 20000) {
                    throw IllegalStateException("alert ${alert.mid} not deleted: $reply")
                }
                AlertManager.alertDao.deleteAlerts(alert)
            }
            true
        }.subscribeOn(Schedulers.io())
    }

    /**
     * The alerts of camera uid in start..end, newest first, after fetching those since start from
     * the cloud (as userName's).
     */
    fun queryAlerts(userName: String, uid: String, start: Long, end: Long): Observable<List<Alert>> {
        return Observable.fromCallable {
            val store = AlertManager.alertDao
            syncFromCloud(store, userName, start)
            store.queryAlertsInRange(userName, arrayOf(uid), start, end)
        }
    }

    /**
     * Reads the alert again from the cloud (its image and video URLs may have expired) and stores
     * what comes back; gives the alert as it now is.
     */
    fun updateAlertFromServer(alert: Alert): Observable<Alert> {
        return Observable.fromCallable {
            for (fresh in fetchFromCloud(alert.userid, alert.time)) {
                if (fresh.mid == alert.mid) {
                    alert.imageUrl = fresh.imageUrl
                    alert.videoUrl = fresh.videoUrl
                    alert.photoPwd = fresh.photoPwd
                    alert.videoPwd = fresh.videoPwd
                    alert.expireTime = fresh.expireTime
                    AlertManager.alertDao.updateAlerts(alert)
                }
            }
            alert
        }.subscribeOn(Schedulers.io())
    }

    private fun syncFromCloud(store: AlertStore, userid: String, beginTime: Long) {
        val fetched = fetchFromCloud(userid, beginTime)
        if (fetched.isNotEmpty()) {
            store.insertAlerts(*fetched.toTypedArray())
        }
    }

    /**
     * The account's alerts at or after beginTime as v2/alert/list gives them, as rows of userid.
     * A refused request gives none.
     */
    private fun fetchFromCloud(userid: String, beginTime: Long): List<Alert> {
        val params = HashMap<String, String>()
        params["begin_time"] = beginTime.toString()
        val reply = CloudApi.requestSigned("v2/alert/list", CloudApi.METHOD_GET, params).execute().body()
        if (reply == null || reply.optInt("code", -1) != 20000) {
            return emptyList()
        }
        val list = reply.optJSONArray("data") ?: return emptyList()
        val alerts = ArrayList<Alert>()
        for (i in 0 until list.length()) {
            alerts.add(toAlert(list.getJSONObject(i), userid))
        }
        return alerts
    }

    private fun toAlert(json: JSONObject, userid: String): Alert {
        val alert = Alert()
        alert.userid = userid
        alert.alertId = json.optString("alertId")
        alert.mid = json.optString("alertId")
        alert.did = json.optString("uid")
        alert.time = json.optLong("time")
        alert.type = json.optInt("type")
        alert.subtype = json.optInt("subType")
        alert.category = json.optInt("category", json.optInt("type"))
        alert.imageUrl = json.optString("imageUrl", null)
        alert.videoUrl = json.optString("videoUrl", null)
        alert.photoPwd = json.optString("photoPwd", "")
        alert.videoPwd = json.optString("videoPwd", "")
        alert.expireTime = json.optLong("expireTime")
        alert.faceCount = json.optInt("faceCount")
        return alert
    }

    private fun pagedList(factory: DataSource.Factory<Int, Alert>): PagedList<Alert> {
        val config = PagedList.Config.Builder()
                .setPageSize(AlertViewModel.pageSize)
                .setEnablePlaceholders(false)
                .build()
        // The table's invalidation (after the insert of the fetched alerts) reaches a data source
        // late: one it invalidates loads nothing, so the page is built again from a fresh one.
        while (true) {
            val source = factory.create()
            val list = PagedList.Builder(source, config)
                    .setFetchExecutor(ArchTaskExecutor.getIOThreadExecutor())
                    .setNotifyExecutor(ArchTaskExecutor.getMainThreadExecutor())
                    .build()
            if (!source.isInvalid) {
                return list
            }
        }
    }
}
