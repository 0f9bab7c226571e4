/*
 * Wraps one warn-mode request for the device's uid as an RxJava source: the request callback emits
 * true on success and false on failure. Each subscription emits a single value and never calls
 * onComplete or onError.
 */
package com.dorvania.yicamera.util

import android.os.Bundle
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.network.DeviceApi
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class DeviceStatusSource(private val info: DeviceInfo) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        DeviceApi.WarnModeRequester.create(false).request(info.uid, object : DeviceApi.ResultCallback<Void>() {
            override fun onSuccess(code: Int, result: Void?) {
                emitter.onNext(true)
            }

            override fun onFailure(code: Int, extra: Bundle?) {
                emitter.onNext(false)
            }
        })
    }
}
