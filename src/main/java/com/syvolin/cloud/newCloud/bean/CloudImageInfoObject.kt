package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

/**
 * The server's answer to a cloud image query for one camera and time window. CloudRepository
 * hands it on as it came; nothing in the app reads its contents yet.
 */
@Keep
class CloudImageInfoObject
