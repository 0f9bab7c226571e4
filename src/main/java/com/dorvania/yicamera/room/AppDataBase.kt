/*
 * Provides the app's single Room database, its DAO accessors, and background wrappers for writes
 * to device records. getOrCreate builds the instance once and caches it in a volatile field, which
 * peekInstance reads without creating anything. Each device write method schedules its DAO call on
 * the RxJava io scheduler and holds the lock on the AppDataBase class, so those writes run one at
 * a time. It logs any exception instead of passing it back, so callers get no result or completion
 * signal. Reads go through queryDeviceInfoList, which also runs on the io scheduler.
 */
package com.dorvania.yicamera.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.dorvania.yicamera.alert.AlertStore
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.AlertTimeDao
import com.dorvania.yicamera.db.InvitationDao
import com.dorvania.yicamera.facetag.AlertFaceTagDao
import com.dorvania.yicamera.facetag.FaceFeatureDao
import com.dorvania.yicamera.facetag.FaceTagDao
import com.dorvania.yicamera.soundfile.VoiceStore
import com.syvolin.babycam.BabyInfoDAO
import com.syvolin.babycam.IBabyDataBase
import com.syvolin.babycam.voice.BabyVoiceDao
import com.syvolin.base.log.AppLogger
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList

abstract class AppDataBase : RoomDatabase(), IBabyDataBase {
    abstract fun getDeviceInfoDao(): DeviceInfoDao
    abstract fun getSoundFileDao(): VoiceStore
    abstract fun getAlertDao(): AlertStore
    abstract fun getFaceFeatureDao(): FaceFeatureDao
    abstract fun getFaceTagDao(): FaceTagDao
    abstract fun getAlertFaceTagDao(): AlertFaceTagDao
    abstract fun obtainBabyInfoDao(): BabyInfoDAO
    abstract fun obtainBabyVoiceDao(): BabyVoiceDao
    abstract fun getInvitationDao(): InvitationDao
    abstract fun getAlertTimeDao(): AlertTimeDao.Dao
    /**
     * Each subscription queries the table on an io thread and emits the full device list as a
     * single item.
     */
    fun queryDeviceInfoList(): Observable<List<DeviceInfo>> {
        return Observable.create(object : ObservableOnSubscribe<List<DeviceInfo>> {
            override fun subscribe(e: ObservableEmitter<List<DeviceInfo>>) {
                e.onNext(getDeviceInfoDao().getAll())
            }
        }).subscribeOn(Schedulers.io())
    }

    companion object {

        /**
         * Volatile, so a thread that skips the lock in getOrCreate still sees a fully built
         * instance.
         */
        @Volatile
        private var sInstance: AppDataBase? = null

        /**
         * Returns null until getOrCreate has run once.
         */
        fun peekInstance(): AppDataBase? {
            return sInstance
        }

        @JvmStatic
        fun getOrCreate(context: Context): AppDataBase {
            // Reading into a local first lets the common path, after creation, return without
            // taking the lock.
            var instance = sInstance
            if (instance == null) {
                synchronized(this) {
                    // Checked again under the lock because another thread may have built the
                    // database while this one waited, which keeps it to a single build.
                    instance = sInstance
                    if (instance == null) {
                        instance = buildDatabase(context)
                        sInstance = instance
                    }
                }
            }
            // Non-null here, because either the first read found an instance or the locked block
            // assigned one.
            return instance!!
        }

        /** getOrCreate, under the name the player calls. */
        @JvmStatic
        fun getInstance(context: Context): AppDataBase = getOrCreate(context)

        private fun buildDatabase(context: Context): AppDataBase {
            val builder = Room.databaseBuilder(
                context.applicationContext,
                AppDataBase::class.java, "ants_yi_home.db"
            )
            // When the stored schema version has no migration path, Room drops and recreates the
            // tables, so stored rows are lost instead of the open failing.
            builder.fallbackToDestructiveMigration()
            // Lets DAO calls run on the main thread without Room's check rejecting them.
            builder.allowMainThreadQueries()

            return builder.build()
        }
    }

    /**
     * delete all device infos in db
     */
    fun deleteAllDeviceInfos() {
        Schedulers.io().scheduleDirect {
            // This is the lock shared by all the write methods here, so their tasks never overlap;
            // it is the class object, not the companion that getOrCreate locks.
            synchronized(AppDataBase::class.java) {
                try {
                    getDeviceInfoDao().deleteAll()
                } catch (e: Exception) {
                    AppLogger.logger.error("DAO", "delete list error $e")
                }
            }
        }
    }

    fun replaceDeviceInfos(deviceList: List<DeviceInfo>){
        Schedulers.io().scheduleDirect {
            synchronized(AppDataBase::class.java) {
                try {
                    // The copy is taken when the task runs on the io thread, not when
                    // replaceDeviceInfos is called.
                    val list = CopyOnWriteArrayList<DeviceInfo>(deviceList)
                    // Delete and insert run under one hold of the lock, so no other write method
                    // here can land between them and be wiped by the delete.
                    getDeviceInfoDao().deleteAll()
                    getDeviceInfoDao().insertAll(list)
                } catch (e: Exception) {
                    AppLogger.logger.error("DAO", "replace list error $e")
                }
            }
        }
    }

    /**
     * update device info in db
     */
    fun updateDeviceInfo(deviceInfo: DeviceInfo) {
        Schedulers.io().scheduleDirect {
            synchronized(AppDataBase::class.java) {
                try {
                    getDeviceInfoDao().update(deviceInfo)
                } catch (e: Exception) {
                    AppLogger.logger.error("DAO", "update deviceinfo error $e")
                }
            }
        }
    }

    /**
     * update the device list
     */
    fun updateDeviceInfos(deviceList: List<DeviceInfo>) {
        Schedulers.io().scheduleDirect {
            synchronized(AppDataBase::class.java) {
                try {
                    val list = CopyOnWriteArrayList<DeviceInfo>(deviceList)
                    getDeviceInfoDao().updateAll(list)
                } catch (e: Exception) {
                    AppLogger.logger.error("DAO", "update list error $e")
                }
            }
        }
    }

    /**
     * update device name based on UID
     */
    fun updateDeviceName(uid: String, name: String) {
        Schedulers.io().scheduleDirect {
            synchronized(AppDataBase::class.java) {
                try {
                    getDeviceInfoDao().updateName(uid, name)
                } catch (e: Exception) {
                    AppLogger.logger.error("DAO", "update device name error $e")
                }
            }
        }
    }

    /**
     * update device password based on UID
     */
    fun updateDevicePassword(uid: String, password: String) {
        Schedulers.io().scheduleDirect {
            synchronized(AppDataBase::class.java) {
                try {
                    getDeviceInfoDao().updatePassword(uid, password)
                } catch (e: Exception) {
                    AppLogger.logger.error("DAO", "update device password error $e")
                }
            }
        }
    }

    /**
     * update device timezone based on UID
     */
    fun updateDeviceTimeZone(uid: String, timeZone: String) {
        Schedulers.io().scheduleDirect {
            synchronized(AppDataBase::class.java) {
                try {
                    getDeviceInfoDao().updateTimeZone(uid, timeZone)
                } catch (e: Exception) {
                    AppLogger.logger.error("DAO", "update timezone error $e")
                }
            }
        }
    }

    /**
     * Satisfies IBabyDataBase by returning the DAO from obtainBabyInfoDao.
     */
    override fun getBabyInfoDAO(): BabyInfoDAO {
        return obtainBabyInfoDao()
    }

    /**
     * Same delegation, to obtainBabyVoiceDao.
     */
    override fun getBabyVoiceDAO(): BabyVoiceDao {
        return obtainBabyVoiceDao()
    }

    /** updateDeviceInfo, under the name the player calls. */
    fun updateDevice(deviceInfo: DeviceInfo) {
        // Goes through the same background, lock-serialized, log-on-error path as
        // updateDeviceInfo.
        updateDeviceInfo(deviceInfo)
    }
}
