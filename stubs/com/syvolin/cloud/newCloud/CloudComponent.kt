package com.syvolin.cloud.newCloud

import com.syvolin.cloud.newCloud.pay.PayResultActivity

/**
 * TEMP (part purchase): the member of the first-commit CloudComponent that PayResultActivity
 * calls, in the inject(...) form DaggerCloudComponent implements.
 */
interface CloudComponent {
    fun inject(payResultActivity: PayResultActivity)
}
