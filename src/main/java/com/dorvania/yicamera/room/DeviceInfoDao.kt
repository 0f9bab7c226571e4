/*
 * Declares the device-record operations that AppDataBase schedules: read all, bulk insert, update
 * and delete, plus per-UID changes of name, password and time zone.
 */
package com.dorvania.yicamera.room

import com.dorvania.yicamera.bean.DeviceInfo

interface DeviceInfoDao {
    fun getAll(): List<DeviceInfo>

    fun insertAll(deviceList: List<DeviceInfo>)

    fun updateAll(deviceList: List<DeviceInfo>)

    fun update(deviceInfo: DeviceInfo)

    fun deleteAll()

    fun updateName(uid: String, name: String)

    fun updatePassword(uid: String, password: String)

    fun updateTimeZone(uid: String, timeZone: String)
}
