package com.syvolin.cloud.newCloud.activity

import com.syvolin.base.ui.BaseActivity

/**
 * TEMP (part purchase): the first-commit CloudManagementActivity (part "services"), named by the purchase screens,
 * until that part brings it in.
 */
class CloudManagementActivity : BaseActivity()
