/*
 * Prints the stack trace of any non-null error it is given.
 */
package com.syvolin.babycam.mybaby

import io.reactivex.functions.Consumer

class UnBindDeviceToBabyIdErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        e?.printStackTrace()
    }
}
