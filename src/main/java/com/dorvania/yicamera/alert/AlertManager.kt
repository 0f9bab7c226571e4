package com.dorvania.yicamera.alert

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Process-wide access to the stored alerts. AntsApplication hands it the AlertStore of the app
 * database at start; reading alertDao before that throws.
 */
object AlertManager {
    lateinit var alertDao: AlertStore

    /** Reads alert again from the cloud (its URLs may have expired); heard on the main thread. */
    fun refreshAlert(alert: Alert): Observable<Alert> =
        AlertRepository.updateAlertFromServer(alert).observeOn(AndroidSchedulers.mainThread())

    /** Deletes alerts in the cloud and here; true once all are gone, else false; on the main thread. */
    fun deleteAlerts(vararg alerts: Alert): Observable<Boolean> =
        AlertRepository.deleteAlertsRequest(*alerts).onErrorReturnItem(false).observeOn(AndroidSchedulers.mainThread())
}
