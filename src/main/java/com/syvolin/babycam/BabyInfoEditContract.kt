package com.syvolin.babycam

import io.reactivex.Single

/**
 * The baby edit screen (BabyInfoEditFragment) and its presenter (BabyInfoEditPresenter).
 */
interface BabyInfoEditContract {

    interface View {
        fun updateBabyBirthDay(birthDay: Long)

        fun updateBabyGender(gender: Int)

        fun updateBabyNickName(nickName: String)

        /**
         * path is a local file or a URL; empty shows the default avatar.
         */
        fun updateBabyIcon(path: String)

        fun setSaveEnable(enable: Boolean)

        /**
         * The header shows while a new baby is created.
         */
        fun showHeader(show: Boolean)

        fun finish()
    }

    interface Presenter {
        fun bindBabyToDevice(uid: String, babyId: Long): Single<Boolean>

        fun deleteBabyInfo()

        fun hasDeviceBindedToBaby(): Boolean

        fun pause()

        /**
         * The baby's id once saved, 0 when adding it failed. It blocks while an avatar uploads,
         * so it is called off the main thread.
         */
        fun saveBabyInfo(): Single<Long>

        fun setBabyBirthDay(birthDay: Long)

        fun setBabyGender(gender: Int)

        fun setBabyIcon(path: String): Single<Boolean>

        fun setBabyNickName(nickname: String)

        fun setView(view: View)

        fun start()
    }
}
