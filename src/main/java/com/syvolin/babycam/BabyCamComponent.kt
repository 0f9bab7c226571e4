package com.syvolin.babycam

/**
 * TEMP (part-baby-controller owns the module's component): the injections of part-baby-info.
 */
interface BabyCamComponent {
    fun inject(manager: BabyInfoManager)

    fun inject(activity: BabyInfoEditActivity)

    fun inject(presenter: BabyInfoEditPresenter)

    fun inject(activity: BabyServiceActivity)
}
