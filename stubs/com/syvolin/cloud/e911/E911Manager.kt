package com.syvolin.cloud.e911

import com.syvolin.base.ui.BaseActivity
import com.syvolin.cloud.newCloud.bean.E911Info
import io.reactivex.Observable

/**
 * TEMP (part purchase): the members the purchase screens call of the first-commit E911Manager
 * (part "e911"), until that part brings it in.
 */
class E911Manager private constructor() {
    interface AlertCallback

    companion object {
        val instance = E911Manager()
    }

    fun fetchE911Info(): Observable<E911Info> = Observable.empty()

    fun handleE911Click(baseActivity: BaseActivity, uid: String?, callback: AlertCallback?, fromEntry: Int) {}

    fun setFinishOnAuth(finish: Boolean) {}
}
