/*
 * Exposes paged alert lists by delegating every query to AlertRepository and keeping the latest
 * resulting stream in one field. Construction already builds a default stream; each later fetch
 * call replaces that field, so holders of an earlier Observable keep the old query.
 */
package com.dorvania.yicamera.alert

import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.util.TimeUtil
import io.reactivex.Observable

class AlertViewModel : ViewModel() {
    private var uidList: MutableList<String> = mutableListOf()
    private var alerts: Observable<PagedList<Alert>>

    companion object {
        var pageSize = 20
            private set
    }

    init {
        // Only enabled devices that have alerts contribute uids; if none qualify, the query runs
        // with an empty uid array.
        DeviceManager.getInstance().deviceListCopy.forEach {
            if (it.isEnabled && it.hasAlert()) {
                uidList.add(it.uid)
            }
        }
        val userInfo = UserManager.getInstance().user
        // The end time is today's start plus 86,400,000 ms, which is the first moment of tomorrow,
        // and the empty category array is passed through unchanged.
        alerts = fetchAlertPage(userInfo.userId, true, uidList.toTypedArray(), Alert.getQueryStartTime(), TimeUtil.getTodayStartTime() + 24 * 3600 * 1000, intArrayOf())
    }

    fun fetchAlerts(userid: String, clientUserId: Long, w102List: Array<String>, onlyVisitor: Boolean, did: Array<String>, beginTime: Long, endTime: Long, categories: IntArray): Observable<PagedList<Alert>> {
        alerts = AlertRepository.fetchAlerts(userid, clientUserId, w102List, onlyVisitor, did, beginTime, endTime, categories)
        return alerts
    }

    fun fetchAlertPage(userid: String, onlyVisitor: Boolean, did: Array<String>, beginTime: Long, endTime: Long, categories: IntArray): Observable<PagedList<Alert>> {
        alerts = AlertRepository.fetchAlertPage(userid, onlyVisitor, did, beginTime, endTime, categories)
        return alerts
    }

    fun deleteAlert(alert: Alert) {
        AlertRepository.deleteAlerts(alert)
    }
}
