/*
 * Accepts a list of services and ignores it, so a fetch runs without using its result.
 */
package com.syvolin.cloud.newCloud.activity

import com.syvolin.cloud.newCloud.bean.ServiceInfo
import io.reactivex.functions.Consumer

class EmptyListConsumer : Consumer<List<ServiceInfo>> {
    override fun accept(t: List<ServiceInfo>?) {

    }
}
