/*
 * RxJava error consumer that logs the throwable from a failed delete.
 */
package com.dorvania.yicamera.fragment

import com.syvolin.log.AntsLog
import io.reactivex.functions.Consumer

object DeleteFailureHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AntsLog.E("delete failed $t")
    }

}
