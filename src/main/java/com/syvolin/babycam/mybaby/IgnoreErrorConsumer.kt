/*
 * Discards every error it receives, so using it as the error callback silences failures.
 */
package com.syvolin.babycam.mybaby

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        //ignore
    }
}
