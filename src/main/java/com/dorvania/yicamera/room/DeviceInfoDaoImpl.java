/*
 * Keeps camera device records in one SQLite table through Room, mapping each DeviceInfo object to
 * a 78-column row and back. Full-row writes go through two adapters: insert-or-replace for lists
 * and update-by-UID for one object or a list. Three narrow statements change one column each for a
 * given UID, and one statement empties the table. Reads load the whole table into new DeviceInfo
 * objects. The column order in the insert and update SQL, the bind indices, and the column names
 * read back in getAll must all change together, because nothing here checks that they agree.
 */
package com.dorvania.yicamera.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorvania.yicamera.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO over the device_info table. Writes use the adapters and statements built in the
 * constructor; getAll maps columns to DeviceInfo fields by name. Every write wraps its work so
 * endTransaction() in finally always follows beginTransaction(), and setTransactionSuccessful()
 * only runs when the work returned normally.
 */
public final class DeviceInfoDaoImpl implements DeviceInfoDao {
    /**
     * Database handle shared by every adapter and statement below. Each write opens and ends its
     * own transaction on it; getAll reads through it without one.
     */
    private final RoomDatabase __db;
    /**
     * Built once and reused for every insertAll call; its bind code fills one row per list item.
     */
    private final EntityInsertionAdapter<DeviceInfo> __insertionAdapterOfDeviceInfo;
    /**
     * Reused for both update and updateAll; its SQL matches rows on the UID carried by the object
     * itself.
     */
    private final EntityDeletionOrUpdateAdapter<DeviceInfo> __updateAdapterOfDeviceInfo;
    /**
     * Takes no parameters, so the same compiled statement can run again without rebinding.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Two parameters, the new value first and the UID second; the order is fixed by the SQL text
     * below.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePassword;
    /**
     * Same two-parameter layout as the password statement: new value first, then UID.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateName;
    /**
     * Same two-parameter layout again, with the time zone text as the first parameter.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateTimeZone;

    /**
     * Only builds the adapters and shared statements; no SQL runs here. Each anonymous subclass
     * just supplies its query text and, for the adapters, the code that binds an object's fields,
     * which Room uses when a write method calls it.
     */
    public DeviceInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The adapter turns each DeviceInfo into one execution of the statement below, so a list
        // of n items runs it n times inside the caller's transaction.
        this.__insertionAdapterOfDeviceInfo = new EntityInsertionAdapter<DeviceInfo>(__db) {
            @Override
            public String createQuery() {
                // The position of each column in this list is the bind index used in bind(): UID
                // is 1 and subDeviceUids is 78. Several Java fields go to columns with other
                // names, for example password to viewPassword, lastSeenTime to lastOnlineTime,
                // configName to model and macAddress to mac. Because REPLACE writes every column
                // from the object, any field the caller left at its default overwrites the stored
                // value, for example false becomes 0 and null becomes NULL.
                return "INSERT OR REPLACE INTO `device_info`(`UID`,`DID`,`P2PID`,`showDid`,`UUID`,`viewAccount`,`viewPassword`,`nickName`,`online`,`lastOnlineTime`,`description`,`isPrivate`,`isPublic`,`isShare`,`isMy`,`isLightOn`,`isLiveOn`,`isMotionDetect`,`isReverse`,`isMonitorOn`,`type`,`tnpServerString`,`tnpLicenseKey`,`latitude`,`longitude`,`model`,`sName`,`localIp`,`mac`,`ssid`,`rssi`,`signalQuality`,`battery`,`battery_chg`,`productId`,`parentDid`,`parentModel`,`timeZone`,`language`,`isMediaEncrypted`,`isVerifyCode`,`pinCode`,`sdStatus`,`frameRate`,`isSetPincode`,`resolution`,`inloss`,`outloss`,`shareType`,`shareCount`,`fromUser`,`accessRight`,`accessCount`,`sharedBy`,`sharedTime`,`lastAccessTime`,`lastSnapTimeMillis`,`isUtc`,`state`,`state_type`,`state_subtype`,`state_time`,`hasFreeTrialActivated`,`cloudStartTime`,`cloudEndTime`,`cloudServiceType`,`maxVideoActiveDays`,`cloudOrderType`,`queryingState`,`isNotTried`,`isGroupBindable`,`isTalkMode`,`isSupportSmartService`,`wakeup`,`isSupportScene`,`stateAway`,`stateStay`,`subDeviceUids`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills index n with the value for the n-th column above. Every String field is
            // checked for null so NULL is bound instead of text, while primitive fields are bound
            // directly and so are never NULL.
            @Override
            public void bind(SupportSQLiteStatement statement, DeviceInfo deviceInfo) {
                // uid fills column 1; a null uid is still bound, as NULL, rather than rejected
                // here.
                if (deviceInfo.uid == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, deviceInfo.uid);
                }
                if (deviceInfo.did == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, deviceInfo.did);
                }
                if (deviceInfo.p2pId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, deviceInfo.p2pId);
                }
                if (deviceInfo.showDid == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, deviceInfo.showDid);
                }
                if (deviceInfo.uuid == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, deviceInfo.uuid);
                }
                if (deviceInfo.viewAccount == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, deviceInfo.viewAccount);
                }
                // The Java field is password but the column is viewPassword; getAll reads it back
                // into the same field.
                if (deviceInfo.password == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, deviceInfo.password);
                }
                if (deviceInfo.nickName == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, deviceInfo.nickName);
                }
                // Booleans are stored as integers, true as 1 and false as 0. For example, online
                // == true writes 1, and getAll turns any non-zero value back into true.
                statement.bindLong(9, deviceInfo.online ? 1L : 0L);
                // A Java long stored in the lastOnlineTime column; getAll reads it back with
                // getLong so the full 64-bit value round-trips.
                statement.bindLong(10, deviceInfo.lastSeenTime);
                if (deviceInfo.description == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, deviceInfo.description);
                }
                statement.bindLong(12, deviceInfo.isPrivate ? 1L : 0L);
                statement.bindLong(13, deviceInfo.isPublic ? 1L : 0L);
                statement.bindLong(14, deviceInfo.isShare ? 1L : 0L);
                statement.bindLong(15, deviceInfo.isMy ? 1L : 0L);
                statement.bindLong(16, deviceInfo.lightOn ? 1L : 0L);
                statement.bindLong(17, deviceInfo.liveOn ? 1L : 0L);
                statement.bindLong(18, deviceInfo.isMotionDetect ? 1L : 0L);
                statement.bindLong(19, deviceInfo.isReverse ? 1L : 0L);
                statement.bindLong(20, deviceInfo.isMonitorOn ? 1L : 0L);
                // The int type widens to long for binding; a value such as -1 is stored as -1.
                statement.bindLong(21, deviceInfo.type);
                if (deviceInfo.tnpServerString == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, deviceInfo.tnpServerString);
                }
                // The field tnpLicense is written to the tnpLicenseKey column.
                if (deviceInfo.tnpLicense == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, deviceInfo.tnpLicense);
                }
                // Latitude and longitude are primitive doubles, so they are always bound as REAL
                // values and never as NULL; an unset field stores 0.0.
                statement.bindDouble(24, deviceInfo.latitude);
                statement.bindDouble(25, deviceInfo.longitude);
                // configName goes to the column named model; getAll maps model back to configName,
                // so both sides must be renamed together.
                if (deviceInfo.configName == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, deviceInfo.configName);
                }
                if (deviceInfo.sName == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, deviceInfo.sName);
                }
                if (deviceInfo.localIp == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, deviceInfo.localIp);
                }
                // macAddress and wifiSsid are written to the shorter column names mac and ssid.
                if (deviceInfo.macAddress == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, deviceInfo.macAddress);
                }
                if (deviceInfo.wifiSsid == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindString(30, deviceInfo.wifiSsid);
                }
                // wifiRssi is an int written to rssi unchanged, so a negative reading such as -60
                // is stored as -60.
                statement.bindLong(31, deviceInfo.wifiRssi);
                if (deviceInfo.signalQuality == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, deviceInfo.signalQuality);
                }
                // batteryText is a String stored in the battery column as text, not as a number.
                if (deviceInfo.batteryText == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindString(33, deviceInfo.batteryText);
                }
                if (deviceInfo.batteryChg == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, deviceInfo.batteryChg);
                }
                if (deviceInfo.productId == null) {
                    statement.bindNull(35);
                } else {
                    statement.bindString(35, deviceInfo.productId);
                }
                if (deviceInfo.parentDid == null) {
                    statement.bindNull(36);
                } else {
                    statement.bindString(36, deviceInfo.parentDid);
                }
                if (deviceInfo.parentModel == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindString(37, deviceInfo.parentModel);
                }
                if (deviceInfo.timeZone == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindString(38, deviceInfo.timeZone);
                }
                if (deviceInfo.language == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindString(39, deviceInfo.language);
                }
                // Flags at indices 40 and 41 use the same 1/0 encoding as the other booleans.
                statement.bindLong(40, deviceInfo.isMediaEncrypted ? 1L : 0L);
                statement.bindLong(41, deviceInfo.isVerifyCode ? 1L : 0L);
                if (deviceInfo.pinCode == null) {
                    statement.bindNull(42);
                } else {
                    statement.bindString(42, deviceInfo.pinCode);
                }
                // Indices 43 to 50 take int fields unchanged, widened to long.
                statement.bindLong(43, deviceInfo.sdStatus);
                statement.bindLong(44, deviceInfo.frameRate);
                // isSetPincode is an int, not a boolean, so it is bound as whatever integer it
                // holds rather than reduced to 1/0.
                statement.bindLong(45, deviceInfo.isSetPincode);
                statement.bindLong(46, deviceInfo.resolution);
                statement.bindLong(47, deviceInfo.inloss);
                statement.bindLong(48, deviceInfo.outloss);
                statement.bindLong(49, deviceInfo.shareType);
                statement.bindLong(50, deviceInfo.shareCount);
                if (deviceInfo.fromUser == null) {
                    statement.bindNull(51);
                } else {
                    statement.bindString(51, deviceInfo.fromUser);
                }
                statement.bindLong(52, deviceInfo.accessRight);
                statement.bindLong(53, deviceInfo.accessCount);
                // sharedBy is an int field, while sharedTime and the next two are longs; getAll
                // reads each back with the matching getter.
                statement.bindLong(54, deviceInfo.sharedBy);
                statement.bindLong(55, deviceInfo.sharedTime);
                statement.bindLong(56, deviceInfo.lastAccessTime);
                statement.bindLong(57, deviceInfo.lastSnapTimeMillis);
                // isUtc goes through the boolean 1/0 encoding; the state fields that follow are
                // plain numbers.
                statement.bindLong(58, deviceInfo.isUtc ? 1L : 0L);
                statement.bindLong(59, deviceInfo.state);
                statement.bindLong(60, deviceInfo.stateType);
                statement.bindLong(61, deviceInfo.stateSubtype);
                statement.bindLong(62, deviceInfo.stateTime);
                // hasFreeTrialActivated is a 1/0 flag between the numeric state and cloud fields.
                statement.bindLong(63, deviceInfo.hasFreeTrialActivated ? 1L : 0L);
                statement.bindLong(64, deviceInfo.cloudStartTime);
                statement.bindLong(65, deviceInfo.cloudEndTime);
                statement.bindLong(66, deviceInfo.cloudServiceType);
                statement.bindLong(67, deviceInfo.maxVideoActiveDays);
                statement.bindLong(68, deviceInfo.cloudOrderType);
                statement.bindLong(69, deviceInfo.queryingState);
                // Indices 70 to 77 are all boolean flags written as 1/0.
                statement.bindLong(70, deviceInfo.isNotTried ? 1L : 0L);
                statement.bindLong(71, deviceInfo.isGroupBindable ? 1L : 0L);
                statement.bindLong(72, deviceInfo.isTalkMode ? 1L : 0L);
                statement.bindLong(73, deviceInfo.isSupportSmartService ? 1L : 0L);
                statement.bindLong(74, deviceInfo.wakeup ? 1L : 0L);
                statement.bindLong(75, deviceInfo.isSupportScene ? 1L : 0L);
                statement.bindLong(76, deviceInfo.stateAway ? 1L : 0L);
                statement.bindLong(77, deviceInfo.stateStay ? 1L : 0L);
                // subDeviceIds is written as one text value to subDeviceUids; any list inside it
                // must already be encoded in the string.
                if (deviceInfo.subDeviceIds == null) {
                    statement.bindNull(78);
                } else {
                    statement.bindString(78, deviceInfo.subDeviceIds);
                }
            }
        };
        // The update adapter shares the column-to-index layout of the insertion adapter for
        // indices 1 to 78 and adds index 79 for the WHERE clause.
        this.__updateAdapterOfDeviceInfo = new EntityDeletionOrUpdateAdapter<DeviceInfo>(__db) {
            @Override
            public String createQuery() {
                // UID is both set and matched, so the WHERE clause selects the row using the
                // object's current uid and the key itself is never changed by this statement. An
                // object whose uid matches no row changes nothing. OR ABORT makes a constraint
                // violation throw, which skips setTransactionSuccessful in the caller.
                return "UPDATE OR ABORT `device_info` SET `UID` = ?,`DID` = ?,`P2PID` = ?,`showDid` = ?,`UUID` = ?,`viewAccount` = ?,`viewPassword` = ?,`nickName` = ?,`online` = ?,`lastOnlineTime` = ?,`description` = ?,`isPrivate` = ?,`isPublic` = ?,`isShare` = ?,`isMy` = ?,`isLightOn` = ?,`isLiveOn` = ?,`isMotionDetect` = ?,`isReverse` = ?,`isMonitorOn` = ?,`type` = ?,`tnpServerString` = ?,`tnpLicenseKey` = ?,`latitude` = ?,`longitude` = ?,`model` = ?,`sName` = ?,`localIp` = ?,`mac` = ?,`ssid` = ?,`rssi` = ?,`signalQuality` = ?,`battery` = ?,`battery_chg` = ?,`productId` = ?,`parentDid` = ?,`parentModel` = ?,`timeZone` = ?,`language` = ?,`isMediaEncrypted` = ?,`isVerifyCode` = ?,`pinCode` = ?,`sdStatus` = ?,`frameRate` = ?,`isSetPincode` = ?,`resolution` = ?,`inloss` = ?,`outloss` = ?,`shareType` = ?,`shareCount` = ?,`fromUser` = ?,`accessRight` = ?,`accessCount` = ?,`sharedBy` = ?,`sharedTime` = ?,`lastAccessTime` = ?,`lastSnapTimeMillis` = ?,`isUtc` = ?,`state` = ?,`state_type` = ?,`state_subtype` = ?,`state_time` = ?,`hasFreeTrialActivated` = ?,`cloudStartTime` = ?,`cloudEndTime` = ?,`cloudServiceType` = ?,`maxVideoActiveDays` = ?,`cloudOrderType` = ?,`queryingState` = ?,`isNotTried` = ?,`isGroupBindable` = ?,`isTalkMode` = ?,`isSupportSmartService` = ?,`wakeup` = ?,`isSupportScene` = ?,`stateAway` = ?,`stateStay` = ?,`subDeviceUids` = ? WHERE `UID` = ?";
            }

            // Binding order must stay identical to the insertion adapter's for indices 1 to 78,
            // since both SQL strings list the columns in the same order.
            @Override
            public void bind(SupportSQLiteStatement statement, DeviceInfo deviceInfo) {
                // A null uid here means the WHERE clause becomes UID = NULL, which in SQL matches
                // no row, so the update silently does nothing.
                if (deviceInfo.uid == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, deviceInfo.uid);
                }
                if (deviceInfo.did == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, deviceInfo.did);
                }
                if (deviceInfo.p2pId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, deviceInfo.p2pId);
                }
                if (deviceInfo.showDid == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, deviceInfo.showDid);
                }
                if (deviceInfo.uuid == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, deviceInfo.uuid);
                }
                if (deviceInfo.viewAccount == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, deviceInfo.viewAccount);
                }
                if (deviceInfo.password == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, deviceInfo.password);
                }
                if (deviceInfo.nickName == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, deviceInfo.nickName);
                }
                // The same 1/0 boolean encoding as the insert path, so rows written by either
                // adapter read back the same way.
                statement.bindLong(9, deviceInfo.online ? 1L : 0L);
                statement.bindLong(10, deviceInfo.lastSeenTime);
                if (deviceInfo.description == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, deviceInfo.description);
                }
                statement.bindLong(12, deviceInfo.isPrivate ? 1L : 0L);
                statement.bindLong(13, deviceInfo.isPublic ? 1L : 0L);
                statement.bindLong(14, deviceInfo.isShare ? 1L : 0L);
                statement.bindLong(15, deviceInfo.isMy ? 1L : 0L);
                statement.bindLong(16, deviceInfo.lightOn ? 1L : 0L);
                statement.bindLong(17, deviceInfo.liveOn ? 1L : 0L);
                statement.bindLong(18, deviceInfo.isMotionDetect ? 1L : 0L);
                statement.bindLong(19, deviceInfo.isReverse ? 1L : 0L);
                statement.bindLong(20, deviceInfo.isMonitorOn ? 1L : 0L);
                statement.bindLong(21, deviceInfo.type);
                if (deviceInfo.tnpServerString == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, deviceInfo.tnpServerString);
                }
                if (deviceInfo.tnpLicense == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, deviceInfo.tnpLicense);
                }
                // Coordinates are bound as REAL here too, never NULL.
                statement.bindDouble(24, deviceInfo.latitude);
                statement.bindDouble(25, deviceInfo.longitude);
                if (deviceInfo.configName == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, deviceInfo.configName);
                }
                if (deviceInfo.sName == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, deviceInfo.sName);
                }
                if (deviceInfo.localIp == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindString(28, deviceInfo.localIp);
                }
                if (deviceInfo.macAddress == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, deviceInfo.macAddress);
                }
                if (deviceInfo.wifiSsid == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindString(30, deviceInfo.wifiSsid);
                }
                statement.bindLong(31, deviceInfo.wifiRssi);
                if (deviceInfo.signalQuality == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, deviceInfo.signalQuality);
                }
                if (deviceInfo.batteryText == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindString(33, deviceInfo.batteryText);
                }
                if (deviceInfo.batteryChg == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, deviceInfo.batteryChg);
                }
                if (deviceInfo.productId == null) {
                    statement.bindNull(35);
                } else {
                    statement.bindString(35, deviceInfo.productId);
                }
                if (deviceInfo.parentDid == null) {
                    statement.bindNull(36);
                } else {
                    statement.bindString(36, deviceInfo.parentDid);
                }
                if (deviceInfo.parentModel == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindString(37, deviceInfo.parentModel);
                }
                if (deviceInfo.timeZone == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindString(38, deviceInfo.timeZone);
                }
                if (deviceInfo.language == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindString(39, deviceInfo.language);
                }
                statement.bindLong(40, deviceInfo.isMediaEncrypted ? 1L : 0L);
                statement.bindLong(41, deviceInfo.isVerifyCode ? 1L : 0L);
                if (deviceInfo.pinCode == null) {
                    statement.bindNull(42);
                } else {
                    statement.bindString(42, deviceInfo.pinCode);
                }
                statement.bindLong(43, deviceInfo.sdStatus);
                statement.bindLong(44, deviceInfo.frameRate);
                // As in the insert path, isSetPincode is bound as a plain integer.
                statement.bindLong(45, deviceInfo.isSetPincode);
                statement.bindLong(46, deviceInfo.resolution);
                statement.bindLong(47, deviceInfo.inloss);
                statement.bindLong(48, deviceInfo.outloss);
                statement.bindLong(49, deviceInfo.shareType);
                statement.bindLong(50, deviceInfo.shareCount);
                if (deviceInfo.fromUser == null) {
                    statement.bindNull(51);
                } else {
                    statement.bindString(51, deviceInfo.fromUser);
                }
                statement.bindLong(52, deviceInfo.accessRight);
                statement.bindLong(53, deviceInfo.accessCount);
                statement.bindLong(54, deviceInfo.sharedBy);
                statement.bindLong(55, deviceInfo.sharedTime);
                statement.bindLong(56, deviceInfo.lastAccessTime);
                statement.bindLong(57, deviceInfo.lastSnapTimeMillis);
                statement.bindLong(58, deviceInfo.isUtc ? 1L : 0L);
                statement.bindLong(59, deviceInfo.state);
                statement.bindLong(60, deviceInfo.stateType);
                statement.bindLong(61, deviceInfo.stateSubtype);
                statement.bindLong(62, deviceInfo.stateTime);
                statement.bindLong(63, deviceInfo.hasFreeTrialActivated ? 1L : 0L);
                statement.bindLong(64, deviceInfo.cloudStartTime);
                statement.bindLong(65, deviceInfo.cloudEndTime);
                statement.bindLong(66, deviceInfo.cloudServiceType);
                statement.bindLong(67, deviceInfo.maxVideoActiveDays);
                statement.bindLong(68, deviceInfo.cloudOrderType);
                statement.bindLong(69, deviceInfo.queryingState);
                statement.bindLong(70, deviceInfo.isNotTried ? 1L : 0L);
                statement.bindLong(71, deviceInfo.isGroupBindable ? 1L : 0L);
                statement.bindLong(72, deviceInfo.isTalkMode ? 1L : 0L);
                statement.bindLong(73, deviceInfo.isSupportSmartService ? 1L : 0L);
                statement.bindLong(74, deviceInfo.wakeup ? 1L : 0L);
                statement.bindLong(75, deviceInfo.isSupportScene ? 1L : 0L);
                statement.bindLong(76, deviceInfo.stateAway ? 1L : 0L);
                statement.bindLong(77, deviceInfo.stateStay ? 1L : 0L);
                // Index 78 is the last SET column; the WHERE parameter follows at 79.
                if (deviceInfo.subDeviceIds == null) {
                    statement.bindNull(78);
                } else {
                    statement.bindString(78, deviceInfo.subDeviceIds);
                }
                // The UID once more, for the WHERE clause
                if (deviceInfo.uid == null) {
                    statement.bindNull(79);
                } else {
                    statement.bindString(79, deviceInfo.uid);
                }
            }
        };
        // Has no WHERE clause, so it removes every row; on an empty table it simply affects zero
        // rows.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM device_info";
            }
        };
        // Changes only viewPassword; all other columns of the matched row keep their values.
        this.__preparedStmtOfUpdatePassword = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE device_info SET viewPassword = ? WHERE UID = ?";
            }
        };
        // Changes only nickName for the row whose UID matches.
        this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE device_info SET nickName = ? WHERE UID = ?";
            }
        };
        // Changes only the timeZone text for the row whose UID matches.
        this.__preparedStmtOfUpdateTimeZone = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE device_info SET timeZone = ? WHERE UID = ?";
            }
        };
    }

    /**
     * Writes every item with the INSERT OR REPLACE statement. setTransactionSuccessful() is reached
     * only when every insert returned normally; endTransaction() sits in finally and runs even when
     * an insert throws. An empty list writes nothing. If two items collide on a unique key, the one later in the list is the
     * row that remains.
     */
    @Override
    public void insertAll(List<? extends DeviceInfo> deviceInfoList) {
        // This Room check runs before beginTransaction, so if it throws, no transaction is left
        // open.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The adapter binds and executes its statement once per list element in list order,
            // all within the transaction opened above.
            this.__insertionAdapterOfDeviceInfo.insert(deviceInfoList);
            // Marks the transaction for commit. Without this call, endTransaction rolls back, so
            // if the third of five inserts throws, the first two are undone as well.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Writes every column of one object into the row with the same UID. The count of changed rows
     * that the adapter returns is discarded, so callers cannot tell whether any row matched.
     */
    @Override
    public void update(DeviceInfo deviceInfo) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle binds the object into the update statement and executes it once.
            this.__updateAdapterOfDeviceInfo.handle(deviceInfo);
            // Reached only if handle returned normally; an OR ABORT failure throws past this line,
            // and endTransaction then rolls back.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Runs the update statement once per item. An exception from any item skips
     * setTransactionSuccessful() and goes straight to endTransaction(); an empty list runs no
     * statement.
     */
    @Override
    public void updateAll(List<? extends DeviceInfo> deviceInfoList) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Executes one update per list element in order; an element whose uid matches no row
            // changes nothing and does not stop the others.
            this.__updateAdapterOfDeviceInfo.handleMultiple(deviceInfoList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Reads every row of device_info into a new DeviceInfo each time it is called. It runs without
     * a transaction and returns an empty list, not null, when the table is empty.
     */
    @Override
    public List<DeviceInfo> getAll() {
        // These locals are reassigned on every row before use, so no value carries over from one
        // row to the next.
        boolean lightOn;
        boolean liveOn;
        boolean motionDetect;
        boolean reverse;
        boolean monitorOn;
        boolean utc;
        boolean freeTrialActivated;
        boolean notTried;
        boolean groupBindable;
        boolean talkMode;
        boolean supportSmartService;
        boolean wakeup;
        boolean supportScene;
        // The query has no parameters, hence 0 bind arguments. The pooled query object must be
        // released, which the finally block below does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM device_info ", 0);
        // The check comes before the cursor is opened, so a failure here leaves nothing to close
        // or release.
        this.__db.assertNotSuspendingTransaction();
        // The cursor is opened outside the try, so if opening fails there is no cursor to close.
        // From here on, the finally block closes it.
        Cursor cursor = DBUtil.query(this.__db, query, false);
        try {
            // Indices are looked up by column name once, before the loop, so the physical column
            // order returned by SELECT * does not matter. A missing column throws here, before any
            // row is read.
            int uidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "UID");
            int didIndex = CursorUtil.getColumnIndexOrThrow(cursor, "DID");
            int p2pIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "P2PID");
            int showDidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "showDid");
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "UUID");
            int viewAccountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewAccount");
            int viewPasswordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewPassword");
            int nickNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nickName");
            int onlineIndex = CursorUtil.getColumnIndexOrThrow(cursor, "online");
            int lastOnlineTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastOnlineTime");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int isPrivateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isPrivate");
            int isPublicIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isPublic");
            int isShareIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isShare");
            int isMyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isMy");
            int isLightOnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isLightOn");
            int isLiveOnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isLiveOn");
            int isMotionDetectIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isMotionDetect");
            int isReverseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isReverse");
            int isMonitorOnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isMonitorOn");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int tnpServerStringIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tnpServerString");
            int tnpLicenseKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tnpLicenseKey");
            int latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            int longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            int modelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "model");
            int sNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sName");
            int localIpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localIp");
            int macIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mac");
            int ssidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int rssiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "rssi");
            int signalQualityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "signalQuality");
            int batteryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "battery");
            int batteryChgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "battery_chg");
            int productIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "productId");
            int parentDidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parentDid");
            int parentModelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parentModel");
            int timeZoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timeZone");
            int languageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "language");
            int isMediaEncryptedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isMediaEncrypted");
            int isVerifyCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isVerifyCode");
            int pinCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pinCode");
            int sdStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sdStatus");
            int frameRateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "frameRate");
            int isSetPincodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSetPincode");
            int resolutionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "resolution");
            int inlossIndex = CursorUtil.getColumnIndexOrThrow(cursor, "inloss");
            int outlossIndex = CursorUtil.getColumnIndexOrThrow(cursor, "outloss");
            int shareTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shareType");
            int shareCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shareCount");
            int fromUserIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fromUser");
            int accessRightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessRight");
            int accessCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessCount");
            int sharedByIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sharedBy");
            int sharedTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sharedTime");
            int lastAccessTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastAccessTime");
            int lastSnapTimeMillisIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastSnapTimeMillis");
            int isUtcIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isUtc");
            int stateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int stateTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state_type");
            int stateSubtypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state_subtype");
            int stateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state_time");
            int hasFreeTrialActivatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasFreeTrialActivated");
            int cloudStartTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloudStartTime");
            int cloudEndTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloudEndTime");
            int cloudServiceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloudServiceType");
            int maxVideoActiveDaysIndex = CursorUtil.getColumnIndexOrThrow(cursor, "maxVideoActiveDays");
            int cloudOrderTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloudOrderType");
            int queryingStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "queryingState");
            int isNotTriedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isNotTried");
            int isGroupBindableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isGroupBindable");
            int isTalkModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isTalkMode");
            int isSupportSmartServiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSupportSmartService");
            int wakeupIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wakeup");
            int isSupportSceneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSupportScene");
            int stateAwayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stateAway");
            int stateStayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "stateStay");
            int subDeviceUidsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subDeviceUids");
            // Pre-sizes the list to the row count, so adding one object per row never needs to
            // grow it.
            ArrayList<DeviceInfo> arrayList = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so each moveToNext call reads one row. On an
            // empty table the loop body never runs.
            while (cursor.moveToNext()) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.uid = cursor.getString(uidIndex);
                deviceInfo.did = cursor.getString(didIndex);
                deviceInfo.p2pId = cursor.getString(p2pIdIndex);
                deviceInfo.showDid = cursor.getString(showDidIndex);
                deviceInfo.uuid = cursor.getString(uuidIndex);
                deviceInfo.viewAccount = cursor.getString(viewAccountIndex);
                // The viewPassword column fills the field named password, mirroring index 7 of the
                // write adapters.
                deviceInfo.password = cursor.getString(viewPasswordIndex);
                deviceInfo.nickName = cursor.getString(nickNameIndex);
                // Any non-zero integer reads as true, so a stored 2 would come back as true and be
                // rewritten as 1 on the next save.
                deviceInfo.online = cursor.getInt(onlineIndex) != 0;
                deviceInfo.lastSeenTime = cursor.getLong(lastOnlineTimeIndex);
                deviceInfo.description = cursor.getString(descriptionIndex);
                deviceInfo.isPrivate = cursor.getInt(isPrivateIndex) != 0;
                deviceInfo.isPublic = cursor.getInt(isPublicIndex) != 0;
                deviceInfo.isShare = cursor.getInt(isShareIndex) != 0;
                deviceInfo.isMy = cursor.getInt(isMyIndex) != 0;
                // The if/else gives the same result as the != 0 form used for other flags:
                // non-zero means true.
                if (cursor.getInt(isLightOnIndex) != 0) {
                    lightOn = true;
                } else {
                    lightOn = false;
                }
                deviceInfo.lightOn = lightOn;
                if (cursor.getInt(isLiveOnIndex) != 0) {
                    liveOn = true;
                } else {
                    liveOn = false;
                }
                deviceInfo.liveOn = liveOn;
                if (cursor.getInt(isMotionDetectIndex) != 0) {
                    motionDetect = true;
                } else {
                    motionDetect = false;
                }
                deviceInfo.isMotionDetect = motionDetect;
                if (cursor.getInt(isReverseIndex) != 0) {
                    reverse = true;
                } else {
                    reverse = false;
                }
                deviceInfo.isReverse = reverse;
                if (cursor.getInt(isMonitorOnIndex) != 0) {
                    monitorOn = true;
                } else {
                    monitorOn = false;
                }
                deviceInfo.isMonitorOn = monitorOn;
                // Numeric columns are read with getInt or getLong to match the int or long field
                // they fill.
                deviceInfo.type = cursor.getInt(typeIndex);
                deviceInfo.tnpServerString = cursor.getString(tnpServerStringIndex);
                deviceInfo.tnpLicense = cursor.getString(tnpLicenseKeyIndex);
                // Coordinates come back with getDouble, matching the REAL values bound on write.
                deviceInfo.latitude = cursor.getDouble(latitudeIndex);
                deviceInfo.longitude = cursor.getDouble(longitudeIndex);
                // The model column fills configName, the reverse of index 26 on write.
                deviceInfo.configName = cursor.getString(modelIndex);
                deviceInfo.sName = cursor.getString(sNameIndex);
                deviceInfo.localIp = cursor.getString(localIpIndex);
                // mac and ssid map back to macAddress and wifiSsid.
                deviceInfo.macAddress = cursor.getString(macIndex);
                deviceInfo.wifiSsid = cursor.getString(ssidIndex);
                deviceInfo.wifiRssi = cursor.getInt(rssiIndex);
                deviceInfo.signalQuality = cursor.getString(signalQualityIndex);
                // The battery column is read as a String into batteryText, matching how it was
                // written.
                deviceInfo.batteryText = cursor.getString(batteryIndex);
                deviceInfo.batteryChg = cursor.getString(batteryChgIndex);
                deviceInfo.productId = cursor.getString(productIdIndex);
                deviceInfo.parentDid = cursor.getString(parentDidIndex);
                deviceInfo.parentModel = cursor.getString(parentModelIndex);
                deviceInfo.timeZone = cursor.getString(timeZoneIndex);
                deviceInfo.language = cursor.getString(languageIndex);
                deviceInfo.isMediaEncrypted = cursor.getInt(isMediaEncryptedIndex) != 0;
                deviceInfo.isVerifyCode = cursor.getInt(isVerifyCodeIndex) != 0;
                deviceInfo.pinCode = cursor.getString(pinCodeIndex);
                deviceInfo.sdStatus = cursor.getInt(sdStatusIndex);
                deviceInfo.frameRate = cursor.getInt(frameRateIndex);
                // isSetPincode is read as a plain int, not converted to a boolean, matching how it
                // is written.
                deviceInfo.isSetPincode = cursor.getInt(isSetPincodeIndex);
                deviceInfo.resolution = cursor.getInt(resolutionIndex);
                deviceInfo.inloss = cursor.getInt(inlossIndex);
                deviceInfo.outloss = cursor.getInt(outlossIndex);
                deviceInfo.shareType = cursor.getInt(shareTypeIndex);
                deviceInfo.shareCount = cursor.getInt(shareCountIndex);
                deviceInfo.fromUser = cursor.getString(fromUserIndex);
                deviceInfo.accessRight = cursor.getInt(accessRightIndex);
                deviceInfo.accessCount = cursor.getInt(accessCountIndex);
                deviceInfo.sharedBy = cursor.getInt(sharedByIndex);
                // Time columns are read with getLong, so the 64-bit values written by bindLong
                // come back whole.
                deviceInfo.sharedTime = cursor.getLong(sharedTimeIndex);
                deviceInfo.lastAccessTime = cursor.getLong(lastAccessTimeIndex);
                deviceInfo.lastSnapTimeMillis = cursor.getLong(lastSnapTimeMillisIndex);
                // isUtc uses the same non-zero-means-true rule as the other flags.
                if (cursor.getInt(isUtcIndex) != 0) {
                    utc = true;
                } else {
                    utc = false;
                }
                deviceInfo.isUtc = utc;
                deviceInfo.state = cursor.getInt(stateIndex);
                deviceInfo.stateType = cursor.getInt(stateTypeIndex);
                deviceInfo.stateSubtype = cursor.getInt(stateSubtypeIndex);
                deviceInfo.stateTime = cursor.getLong(stateTimeIndex);
                if (cursor.getInt(hasFreeTrialActivatedIndex) != 0) {
                    freeTrialActivated = true;
                } else {
                    freeTrialActivated = false;
                }
                deviceInfo.hasFreeTrialActivated = freeTrialActivated;
                deviceInfo.cloudStartTime = cursor.getLong(cloudStartTimeIndex);
                deviceInfo.cloudEndTime = cursor.getLong(cloudEndTimeIndex);
                deviceInfo.cloudServiceType = cursor.getInt(cloudServiceTypeIndex);
                deviceInfo.maxVideoActiveDays = cursor.getInt(maxVideoActiveDaysIndex);
                deviceInfo.cloudOrderType = cursor.getInt(cloudOrderTypeIndex);
                // queryingState is a plain int; the 1/0 flags that follow use the if/else form.
                deviceInfo.queryingState = cursor.getInt(queryingStateIndex);
                if (cursor.getInt(isNotTriedIndex) != 0) {
                    notTried = true;
                } else {
                    notTried = false;
                }
                deviceInfo.isNotTried = notTried;
                if (cursor.getInt(isGroupBindableIndex) != 0) {
                    groupBindable = true;
                } else {
                    groupBindable = false;
                }
                deviceInfo.isGroupBindable = groupBindable;
                if (cursor.getInt(isTalkModeIndex) != 0) {
                    talkMode = true;
                } else {
                    talkMode = false;
                }
                deviceInfo.isTalkMode = talkMode;
                if (cursor.getInt(isSupportSmartServiceIndex) != 0) {
                    supportSmartService = true;
                } else {
                    supportSmartService = false;
                }
                deviceInfo.isSupportSmartService = supportSmartService;
                if (cursor.getInt(wakeupIndex) != 0) {
                    wakeup = true;
                } else {
                    wakeup = false;
                }
                deviceInfo.wakeup = wakeup;
                if (cursor.getInt(isSupportSceneIndex) != 0) {
                    supportScene = true;
                } else {
                    supportScene = false;
                }
                deviceInfo.isSupportScene = supportScene;
                // The last two flags use the direct != 0 form; the result is the same as the
                // if/else form above.
                deviceInfo.stateAway = cursor.getInt(stateAwayIndex) != 0;
                deviceInfo.stateStay = cursor.getInt(stateStayIndex) != 0;
                // The subDeviceUids text goes straight into subDeviceIds, with no parsing done
                // here.
                deviceInfo.subDeviceIds = cursor.getString(subDeviceUidsIndex);
                arrayList.add(deviceInfo);
            }
            // One object per row, in the order the cursor returned them. With no ORDER BY clause,
            // SQL does not fix that order.
            return arrayList;
        } finally {
            // The cursor is closed and query.release() called in finally, so both happen even when
            // reading a row throws partway through the loop; the partly built list is then
            // dropped.
            cursor.close();
            query.release();
        }
    }

    /**
     * Removes every row inside its own transaction; on an empty table it succeeds and changes
     * nothing.
     */
    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the try and handed back in the finally after
        // endTransaction(), so it is released whether execution succeeds or throws, and the next caller can
        // reuse it.
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            // The count of deleted rows returned here is discarded.
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Releasing after endTransaction lets the next deleteAll call reuse the same compiled
            // statement.
            this.__preparedStmtOfDeleteAll.release(statement);
        }
    }

    /**
     * Replaces the viewPassword of one row. The parameters are bound before the transaction
     * begins, and the statement is handed back in the finally block whether or not execution
     * succeeds.
     */
    @Override
    public void updatePassword(String uid, String password) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfUpdatePassword.acquire();
        // A null password binds NULL, so the column is cleared rather than left unchanged.
        if (password == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, password);
        }
        // A null uid makes the WHERE clause UID = NULL, which matches no row, so nothing changes
        // and nothing is thrown.
        if (uid == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, uid);
        }
        this.__db.beginTransaction();
        try {
            // The changed-row count is discarded, so an unknown uid returns normally, just as a
            // matching one does.
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Runs after endTransaction so the statement goes back for reuse even when the update
            // threw.
            this.__preparedStmtOfUpdatePassword.release(statement);
        }
    }

    /**
     * Sets nickName for one UID, with the same bind-then-transaction order and the same release in
     * finally as updatePassword.
     */
    @Override
    public void updateName(String uid, String deviceName) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfUpdateName.acquire();
        // A null deviceName clears nickName to NULL.
        if (deviceName == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, deviceName);
        }
        // As in updatePassword, a null uid matches no row.
        if (uid == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, uid);
        }
        this.__db.beginTransaction();
        try {
            // Zero matched rows is not an error here; the result count is ignored.
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Hands the shared statement back so later updateName calls can reuse it.
            this.__preparedStmtOfUpdateName.release(statement);
        }
    }

    /**
     * Sets the timeZone text of one row; the value is stored as given, with no check that it is a
     * valid zone id.
     */
    @Override
    public void updateTimeZone(String uid, String deviceTimezoneId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfUpdateTimeZone.acquire();
        // A null deviceTimezoneId writes NULL into timeZone.
        if (deviceTimezoneId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, deviceTimezoneId);
        }
        // A null or unknown uid leaves every row unchanged and raises nothing.
        if (uid == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, uid);
        }
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            // Marks the transaction for commit only after executeUpdateDelete has returned
            // normally.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Released last, after endTransaction, mirroring the other single-column updates.
            this.__preparedStmtOfUpdateTimeZone.release(statement);
        }
    }
}
