/*
 * Observes the device list that onPause requests for one package when leaving the page.
 */
package com.syvolin.cloud.newCloud.activity

import com.syvolin.base.bean.ResultObserver
import com.syvolin.cloud.newCloud.bean.CloudDeviceInfo

class UnimplementedDeviceObserver : ResultObserver<List<CloudDeviceInfo>>() {
    override fun onNext(t: List<CloudDeviceInfo>) {
        TODO("Not yet implemented")
    }
}
