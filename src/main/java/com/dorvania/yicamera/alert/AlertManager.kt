package com.dorvania.yicamera.alert

/**
 * Process-wide access to the stored alerts. AntsApplication hands it the AlertStore of the app
 * database at start; reading alertDao before that throws.
 */
object AlertManager {
    lateinit var alertDao: AlertStore
}
