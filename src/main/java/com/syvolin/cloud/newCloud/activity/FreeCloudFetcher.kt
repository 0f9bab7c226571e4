/*
 * Turns each incoming timer value into a free-cloud query for the device names held in the
 * builder. The builder is read when apply runs, not when the fetcher is built, so its text at
 * subscription time is what gets sent.
 */
package com.syvolin.cloud.newCloud.activity

import com.syvolin.cloud.newCloud.bean.FreeCloudInfo
import com.syvolin.cloud.newCloud.image.CloudRepository
import io.reactivex.Observable
import io.reactivex.functions.Function

class FreeCloudFetcher(private val ids: StringBuilder) : Function<Long, Observable<List<FreeCloudInfo>>> {
    override fun apply(signal: Long): Observable<List<FreeCloudInfo>> {
        return CloudRepository.getInstance()
            .queryFreeCloudList(ids.toString()).map { it }
    }
}
