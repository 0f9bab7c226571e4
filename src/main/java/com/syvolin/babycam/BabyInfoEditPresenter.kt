/*
 * Backs a screen for creating or editing one baby profile. start() loads a BabyInfo (a fresh one,
 * the cached entry, or one from a refreshed list) and pushes its fields to the view; the setters
 * change that in-memory object, and saveBabyInfo() uploads any chosen avatar before adding or
 * updating the record. setView() must come before start(), and start() before the setters that
 * dereference babyInfo. pause() emits PAUSE, which ends every Single wrapped with lifecycle(), and
 * restores the avatar URL unless a save went through.
 */
package com.syvolin.babycam

import android.text.TextUtils

import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.Account
import com.syvolin.log.AntsLog

import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.SingleSource

import java.io.File

import javax.inject.Inject

class BabyInfoEditPresenter(babyId: Long) : BabyInfoEditContract.Presenter {
    companion object {
        var TAG = "BabyInfoEditPresenter"
    }

    @Inject
    lateinit var babyInfoManager: BabyInfoManager

    @Inject
    lateinit var userManager: Account
    private var userId: String
    private var babyInfo: BabyInfo? = null
    private var view: BabyInfoEditContract.View? = null
    private var saved: Boolean = false
    private var tempAvatarUrl = ""
    private var tempAvatarPath = ""
    /**
     * A PublishSubject does not replay, so only streams already subscribed when pause() fires see
     * PAUSE; they end with an error rather than a value.
     */
    private var lifecycleSubject = PublishSubject.create<ActivityEvent>()
    private var babyId: Long

    /**
     * Injection must run first, because reading userManager before it is set throws
     * UninitializedPropertyAccessException.
     */
    init {
        BabyModuleManager.babyCamComponent.inject(this)
        userId = userManager.profile.userId
        this.babyId = babyId

    }

    enum class ActivityEvent {
        START, PAUSE
    }

    /**
     * Icon precedence is a newly picked local file (tempAvatarPath), then the stored avatarPath,
     * then the stashed server URL. Saving is enabled only while the nickname is non-empty, and the
     * header shows only for a baby not yet saved (BABYID_NOTSET).
     */
    private fun updateBabyInfo() {
        babyInfo?.let {
            if (!TextUtils.isEmpty(it.avatarUrl)) {
                tempAvatarUrl = it.avatarUrl
                // The URL is kept in tempAvatarUrl and blanked on the object; pause() writes it
                // back unless a save succeeded, and a successful upload in saveBabyInfo() sets a
                // new one.
                it.avatarUrl = ""
            }
            view?.updateBabyBirthDay(it.birthDay)
            view?.updateBabyGender(it.gender)
            view?.updateBabyNickName(it.nickName)
            if (tempAvatarPath.isNotEmpty()) {
                view?.updateBabyIcon(tempAvatarPath)
            } else {
                view?.updateBabyIcon(if (it.avatarPath.isEmpty()) tempAvatarUrl else it.avatarPath)
            }
            if (it.nickName.isNotEmpty()) {
                view?.setSaveEnable(true)
            } else {
                view?.setSaveEnable(false)
            }
            view?.showHeader(it.babyId == BabyInfo.BABYID_NOTSET)
        }
    }


    override fun bindBabyToDevice(uid: String, babyId: Long): Single<Boolean> {
        return babyInfoManager.bindBabyIdToDevice(babyId, uid)
    }

    override fun deleteBabyInfo() {
        babyInfo?.let {
            // The view closes only when the manager reports true; a failure is only logged, and a
            // pause in between drops the result.
            babyInfoManager.deleteBaby(it).compose(lifecycle()).subscribe(object : Consumer<Boolean> {
                override fun accept(it: Boolean?) {
                    if (it!!) {
                        view?.finish()
                    }
                }

            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    AntsLog.d(TAG, "deleteBaby failed: " + t)
                }
            })
        }
    }

    // Completes the wrapped Single's lifetime once the presenter is paused
    fun <T> lifecycle(): SingleTransformer<T, T> =
        SingleTransformer<T, T> { upstream -> upstream.takeUntil(lifecycleSubject.filter { it == ActivityEvent.PAUSE }.firstOrError()) }


    override fun hasDeviceBindedToBaby(): Boolean{
        // blockingGet() waits on the calling thread; the result is true when at least one device
        // is listed for this babyId.
        return !babyInfoManager.getDeviceOnBaby(babyId).blockingGet().isEmpty()
    }

    override fun pause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE)
        // saved is cleared afterwards, so each later edit session needs its own successful save to
        // keep a blanked URL from being restored.
        if (!saved) {
            babyInfo?.run {
                avatarUrl = tempAvatarUrl
            }
        }
        saved = false
    }

    /**
     * The avatar upload runs synchronously before the Single is returned, so the caller's thread
     * waits on the network. An empty upload URL or a failed upload still lets the profile save go
     * ahead without a new avatar URL.
     */
    override fun saveBabyInfo(): Single<Long> {
        //更新头像
        if (tempAvatarPath.isNotEmpty() && File(tempAvatarPath).exists()) {
            val url = babyInfoManager.getBabyIconUploadUrl().subscribeOn(Schedulers.io()).blockingGet()
            if (url.isNotEmpty()) {
                val uploadResult = babyInfoManager.uploadImage(tempAvatarPath, url).blockingGet()

                AntsLog.d(TAG, "setBabyIcon upload result is " + uploadResult)
                if (uploadResult) {
                    //图片上传完毕后，更新本地的头像路径
                    babyInfo!!.run {
                        generateAvatarPath(BaseApplication.getInstance().baseContext)
                        updateAvatarCache(tempAvatarPath)
                        avatarUrl = url
                    }
                }

            } else {
                AntsLog.d(TAG, "setBabyIcon get upload url path failed")
            }
        }

        // A new baby is added and the Single yields the id from addBaby; an existing one is
        // updated and yields its current babyId. saved becomes true only when a subscriber gets a
        // successful result.
        if (babyInfo!!.babyId == BabyInfo.BABYID_NOTSET) {
            return babyInfoManager.addBaby(babyInfo!!).compose(lifecycle()).map(object : Function<Long, Long> {
                override fun apply(it: Long): Long {
                    saved = true
                    return it
                }
            })
        } else {
            return babyInfoManager.updateBaby(babyInfo!!).compose(lifecycle()).map(object : Function<Boolean, Long> {
                override fun apply(it: Boolean): Long {
                    saved = true
                    return babyInfo!!.babyId
                }
            })
        }
    }

    override fun setBabyBirthDay(birthDay: Long) {
        babyInfo?.run {
            this.birthDay = birthDay
        }
    }

    override fun setBabyGender(gender: Int) {
        babyInfo?.run { this.gender = gender }
    }


    /**
     * This only records the local path when the file exists; nothing is sent to the server until
     * saveBabyInfo().
     */
    override fun setBabyIcon(path: String): Single<Boolean> {
        //本地头像路径, 不更新服务器
        if (File(path).exists()) {
            tempAvatarPath = path
            return Single.just(true)
        } else {
            return Single.just(false)
        }
    }

    override fun setBabyNickName(nickname: String) {
        babyInfo?.run { this.nickName = nickname }

        // babyInfo!! throws if start() has not yet set babyInfo.
        if (babyInfo!!.nickName.isEmpty()) {
            view?.setSaveEnable(false)
        } else {
            view?.setSaveEnable(true)
        }
    }


    override fun setView(view: BabyInfoEditContract.View) {
        this.view = view
    }

    override fun start() {
        if (view == null) {
            throw IllegalStateException("Required value was null.")
        }

        // This replaces the injected manager with the per-user instance for userId.
        babyInfoManager = BabyInfoManager.instance(userId)
        if (babyId == BabyInfo.BABYID_NOTSET) {
            babyInfo = BabyInfo()
            babyInfo!!.userId = userId
        } else {
            // A cached entry with a real id is shown at once and start() returns. Otherwise the
            // list is refreshed asynchronously, and that subscription is not tied to lifecycle().
            babyInfo = babyInfoManager.babylist.get(babyId)
            if (babyInfo != null && babyInfo!!.babyId != BabyInfo.BABYID_NOTSET) {
                updateBabyInfo()
                return
            } else {
                babyInfoManager.updateBabyList().observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<List<BabyInfo>> {

                    override fun accept(t: List<BabyInfo>) {
                        // The first baby with a matching id is taken; if none matches, the view
                        // keeps whatever the update below showed.
                        for (baby: BabyInfo in t) {
                            if (baby.babyId == babyId) {
                                babyInfo = baby
                                updateBabyInfo()
                                break
                            }
                        }

                    }

                })
            }
        }
        // When babyInfo is still null, updateBabyInfo() does nothing; otherwise the fresh or
        // unmatched object is shown before the refresh returns.
        updateBabyInfo()

    }


}
