package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep

/**
 * The server's WeChat payment parameters for an order. CloudRepository hands it on as it came;
 * nothing in the app reads its contents yet.
 */
@Keep
class WechatPayInfo
