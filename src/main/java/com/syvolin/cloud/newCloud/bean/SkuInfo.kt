package com.syvolin.cloud.newCloud.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The product (SKU) a cloud service was bought as. Serializable because ServiceInfo is.
 */
@Keep
class SkuInfo : Serializable
