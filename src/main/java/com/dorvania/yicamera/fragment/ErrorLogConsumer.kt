/*
 * Rx error consumer that writes each received throwable to the app log under a fixed message.
 */
package com.dorvania.yicamera.fragment

import com.syvolin.base.log.AppLogger
import io.reactivex.functions.Consumer

internal class ErrorLogConsumer: Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppLogger.error("load baby status error $t")
    }
}
