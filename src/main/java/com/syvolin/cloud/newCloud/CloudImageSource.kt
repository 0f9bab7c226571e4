/*
 * Lets the host app supply cloud image records for a device, time range and list of days,
 * delivered as an Observable.
 */
package com.syvolin.cloud.newCloud

import com.syvolin.cloud.newCloud.bean.CloudImageInfo
import io.reactivex.Observable

interface CloudImageSource {
    // 从外部获取图片信息
    fun loadImages(
        deviceId: String,
        startTime: Long,
        endTime: Long,
        days: List<Int>
    ): Observable<List<CloudImageInfo>>
}
