package com.syvolin.cloud.e911.activity

import com.syvolin.base.ui.SimpleBarRootActivity

/**
 * TEMP (part purchase): the first-commit EnterAddressActivity (part "e911"), named by the purchase screens, until
 * that part brings it in.
 */
class EnterAddressActivity : SimpleBarRootActivity()
