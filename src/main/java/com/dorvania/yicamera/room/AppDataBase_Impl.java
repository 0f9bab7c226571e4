/*
 * Defines the concrete Room database behind AppDataBase: it declares ten app tables with their
 * exact columns, creates them on a new file and checks that an existing file still matches them
 * after a migration. The delegate built in createOpenHelper is handed to RoomOpenHelper, which
 * drives the create, migrate, validate and open steps. When the database opens, the delegate
 * stores it in the inherited mDatabase, starts the invalidation tracker and then runs the
 * registered callbacks. Each DAO getter creates its implementation once, under a lock on this
 * database object, and hands the same instance back on later calls; clearAllTables empties every
 * table inside one transaction.
 */
package com.dorvania.yicamera.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dorvania.yicamera.alert.AlertDaoImpl;
import com.dorvania.yicamera.alert.AlertStore;
import com.dorvania.yicamera.db.AlertTimeDao;
import com.dorvania.yicamera.db.AlertTimeDao_Impl;
import com.dorvania.yicamera.db.InvitationDao;
import com.dorvania.yicamera.db.InvitationDao_Impl;
import com.dorvania.yicamera.facetag.AlertFaceTagDao;
import com.dorvania.yicamera.facetag.AlertFaceTagDao_Impl;
import com.dorvania.yicamera.facetag.FaceFeatureDao;
import com.dorvania.yicamera.facetag.FaceFeatureDao_Impl;
import com.dorvania.yicamera.facetag.FaceTagDao;
import com.dorvania.yicamera.facetag.FaceTagDao_Impl;
import com.dorvania.yicamera.soundfile.VoiceDaoImpl;
import com.dorvania.yicamera.soundfile.VoiceStore;
import com.syvolin.babycam.BabyInfoDAO;
import com.syvolin.babycam.BabyInfoDAO_Impl;
import com.syvolin.babycam.voice.BabyVoiceDao;
import com.syvolin.babycam.voice.BabyVoiceDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Subclass of AppDataBase that supplies the open helper, the invalidation tracker, table clearing
 * and one lazily created DAO per accessor. Each DAO implementation is given this object as its
 * constructor argument.
 */
public final class AppDataBase_Impl extends AppDataBase {
  /**
   * All ten DAO fields are volatile because the getters read them outside any lock. Without
   * volatile, a thread on the lock-free fast path could see a non-null reference before the
   * object's construction is visible to it. Each field stays null until its getter runs for the
   * first time.
   */
  private volatile DeviceInfoDao deviceInfoDao;

  /**
   * Typed as the AlertStore interface but always filled with an AlertDaoImpl by getAlertDao.
   */
  private volatile AlertStore alertDao;

  private volatile BabyInfoDAO babyInfoDao;

  private volatile BabyVoiceDao babyVoiceDao;

  /**
   * Typed as VoiceStore and filled with a VoiceDaoImpl by getSoundFileDao.
   */
  private volatile VoiceStore voiceDao;

  private volatile FaceFeatureDao faceFeatureDao;

  private volatile FaceTagDao faceTagDao;

  private volatile AlertFaceTagDao alertFaceTagDao;

  private volatile InvitationDao invitationDao;

  /**
   * The field type is the nested AlertTimeDao.Dao, while getAlertTimeDao stores an
   * AlertTimeDao_Impl in it.
   */
  private volatile AlertTimeDao.Dao alertTimeDao;

  /**
   * Builds a RoomOpenHelper from the delegate below and two hash strings, then wraps that helper
   * as the callback of a SupportSQLiteOpenHelper that is created by the factory in the
   * configuration. All schema work for the file goes through the delegate's methods.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 25 given to the delegate is the schema version. It, the CREATE statements below, the
    // hash written into room_master_table and the first hash string passed after the delegate have
    // to change together, because the table check further down throws when the tables on disk
    // differ from what is declared here.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(25) {
      // Every statement uses IF NOT EXISTS, so a table that already exists keeps its current
      // columns unchanged. A table that already differs from this declaration is caught by
      // validateMigration after a migration, not here.
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // UID is the only primary key and is TEXT NOT NULL, so every row needs a non-null UID.
        // Each boolean-like flag is stored as INTEGER NOT NULL and latitude and longitude as REAL
        // NOT NULL, so those columns cannot hold NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_info` (`UID` TEXT NOT NULL, `DID` TEXT, `P2PID` TEXT, `showDid` TEXT, `UUID` TEXT, `viewAccount` TEXT, `viewPassword` TEXT, `nickName` TEXT, `online` INTEGER NOT NULL, `lastOnlineTime` INTEGER NOT NULL, `description` TEXT, `isPrivate` INTEGER NOT NULL, `isPublic` INTEGER NOT NULL, `isShare` INTEGER NOT NULL, `isMy` INTEGER NOT NULL, `isLightOn` INTEGER NOT NULL, `isLiveOn` INTEGER NOT NULL, `isMotionDetect` INTEGER NOT NULL, `isReverse` INTEGER NOT NULL, `isMonitorOn` INTEGER NOT NULL, `type` INTEGER NOT NULL, `tnpServerString` TEXT, `tnpLicenseKey` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `model` TEXT, `sName` TEXT, `localIp` TEXT, `mac` TEXT, `ssid` TEXT, `rssi` INTEGER NOT NULL, `signalQuality` TEXT, `battery` TEXT, `battery_chg` TEXT, `productId` TEXT, `parentDid` TEXT, `parentModel` TEXT, `timeZone` TEXT, `language` TEXT, `isMediaEncrypted` INTEGER NOT NULL, `isVerifyCode` INTEGER NOT NULL, `pinCode` TEXT, `sdStatus` INTEGER NOT NULL, `frameRate` INTEGER NOT NULL, `isSetPincode` INTEGER NOT NULL, `resolution` INTEGER NOT NULL, `inloss` INTEGER NOT NULL, `outloss` INTEGER NOT NULL, `shareType` INTEGER NOT NULL, `shareCount` INTEGER NOT NULL, `fromUser` TEXT, `accessRight` INTEGER NOT NULL, `accessCount` INTEGER NOT NULL, `sharedBy` INTEGER NOT NULL, `sharedTime` INTEGER NOT NULL, `lastAccessTime` INTEGER NOT NULL, `lastSnapTimeMillis` INTEGER NOT NULL, `isUtc` INTEGER NOT NULL, `state` INTEGER NOT NULL, `state_type` INTEGER NOT NULL, `state_subtype` INTEGER NOT NULL, `state_time` INTEGER NOT NULL, `hasFreeTrialActivated` INTEGER NOT NULL, `cloudStartTime` INTEGER NOT NULL, `cloudEndTime` INTEGER NOT NULL, `cloudServiceType` INTEGER NOT NULL, `maxVideoActiveDays` INTEGER NOT NULL, `cloudOrderType` INTEGER NOT NULL, `queryingState` INTEGER NOT NULL, `isNotTried` INTEGER NOT NULL, `isGroupBindable` INTEGER NOT NULL, `isTalkMode` INTEGER NOT NULL, `isSupportSmartService` INTEGER NOT NULL, `wakeup` INTEGER NOT NULL, `isSupportScene` INTEGER NOT NULL, `stateAway` INTEGER NOT NULL, `stateStay` INTEGER NOT NULL, `subDeviceUids` TEXT, PRIMARY KEY(`UID`))");
        // The primary key is mid, a TEXT NOT NULL column declared sixteenth rather than first.
        // Inserting a second row with the same mid hits the primary key constraint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alert_info` (`category` INTEGER NOT NULL, `userid` TEXT, `did` TEXT, `time` INTEGER NOT NULL, `type` INTEGER NOT NULL, `subtype` INTEGER NOT NULL, `video_url` TEXT, `image_url` TEXT, `expire_time` INTEGER NOT NULL, `clicked` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `ismy` INTEGER NOT NULL, `download_progress` INTEGER NOT NULL, `video_pwd` TEXT, `photo_pwd` TEXT, `mid` TEXT NOT NULL, `alert_id` TEXT, `name` TEXT, `content` TEXT, `face_count` INTEGER NOT NULL, PRIMARY KEY(`mid`))");
        // Every column is NOT NULL, and id is the INTEGER primary key, so rows are keyed by id
        // rather than by userid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `baby_info` (`headpath` TEXT NOT NULL, `name` TEXT NOT NULL, `gender` INTEGER NOT NULL, `birthtime` INTEGER NOT NULL, `id` INTEGER NOT NULL, `userid` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // name uses the UNICODE collation, so comparisons and ORDER BY on name follow that
        // collation instead of plain byte order. id is a plain INTEGER primary key without
        // AUTOINCREMENT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `baby_voice` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL COLLATE UNICODE, `length` INTEGER NOT NULL, `url` TEXT NOT NULL, `userid` TEXT NOT NULL, `path` TEXT NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Has the same first seven columns as baby_voice, including the UNICODE collation on name,
        // plus a nullable description and a NOT NULL fileSize.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `_voice` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL COLLATE UNICODE, `length` INTEGER NOT NULL, `url` TEXT NOT NULL, `userid` TEXT NOT NULL, `path` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `description` TEXT, `fileSize` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // AUTOINCREMENT makes SQLite assign featureid values that only ever increase and are never
        // reused after a delete. SQLite records the counter in its sqlite_sequence table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `facefeature` (`featureid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `faceid` INTEGER NOT NULL, `faceFeatureMd5` TEXT, `faceFeatureName` TEXT, `userId` TEXT)");
        // faceid is the primary key but has no AUTOINCREMENT, so a row inserted with an existing
        // faceid conflicts with the row already stored.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `facetag` (`faceurl` TEXT, `facealertswitch` INTEGER NOT NULL, `facepwd` TEXT, `localPath` TEXT, `faceid` INTEGER NOT NULL, `facename` TEXT, `uid` TEXT, `alertid` TEXT, `facetag` TEXT, PRIMARY KEY(`faceid`))");
        // Links a faceid to an alertid through an auto-numbered id. No foreign key ties these
        // values to facetag or alert_info, so deleting a face or an alert leaves rows here in
        // place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alert_facetag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `faceid` INTEGER NOT NULL, `alertid` TEXT)");
        // The invitation table is keyed by the uid text, with status and displayState stored as
        // NOT NULL integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `invitation` (`uid` TEXT NOT NULL, `code` TEXT, `fromUser` TEXT, `deviceName` TEXT, `status` INTEGER NOT NULL, `displayState` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        // Holds one row per userId, because userId is the primary key, with a NOT NULL
        // lastAlertTime.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alert_time` (`userId` TEXT NOT NULL, `lastAlertTime` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // room_master_table stores the schema hash that RoomOpenHelper reads back when it opens
        // the file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A fixed id together with INSERT OR REPLACE keeps a single row in the table, and writing
        // it again overwrites that row. The literal must equal the first hash string passed to
        // RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7c2f4b9e1a0d43f6b8e5a2c71d9f0e64\")");
      }

      // RoomOpenHelper calls this when it rebuilds the file instead of migrating it, and then
      // calls createAllTables.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // This drops the ten app tables but leaves room_master_table in place, and every row in
        // the dropped tables is lost.
        _db.execSQL("DROP TABLE IF EXISTS `device_info`");
        _db.execSQL("DROP TABLE IF EXISTS `alert_info`");
        _db.execSQL("DROP TABLE IF EXISTS `baby_info`");
        _db.execSQL("DROP TABLE IF EXISTS `baby_voice`");
        _db.execSQL("DROP TABLE IF EXISTS `_voice`");
        _db.execSQL("DROP TABLE IF EXISTS `facefeature`");
        _db.execSQL("DROP TABLE IF EXISTS `facetag`");
        _db.execSQL("DROP TABLE IF EXISTS `alert_facetag`");
        _db.execSQL("DROP TABLE IF EXISTS `invitation`");
        _db.execSQL("DROP TABLE IF EXISTS `alert_time`");
      }

      // RoomOpenHelper calls this after createAllTables on a newly created file. It is not called
      // when an existing file is opened.
      @Override
      protected void onCreate(final SupportSQLiteDatabase _db) {
        // When mCallbacks is not null, each element is cast to RoomDatabase.Callback and given the
        // database. The size is read once before the loop, so an element added while the loop runs
        // is not called.
        if (AppDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDataBase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      // Runs on every open, whether the file was just created, migrated or already current.
      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // mDatabase is assigned before internalInitInvalidationTracker(_db) is called and before
        // any callback receives _db. Moving this line later changes what those calls find in
        // mDatabase.
        AppDataBase_Impl.this.mDatabase = _db;
        // Sets up the invalidation tracker built by createInvalidationTracker on this connection,
        // so that later writes to the tracked tables can reach its observers.
        AppDataBase_Impl.this.internalInitInvalidationTracker(_db);
        // Callbacks receive the database only after the tracker has been set up on it.
        if (AppDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDataBase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      // Runs before any migration step, so that the triggers removed here cannot fire while tables
      // are being changed. None of the tables created above is declared as an FTS table.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares each table on disk with the schema the entities expect
      @Override
      protected void validateMigration(final SupportSQLiteDatabase _db) {
        // The capacity of 78 matches the number of device_info columns. Each Column takes a name,
        // a type, a not-null flag and a primary key position. For example, "UID", "TEXT", true, 1
        // means NOT NULL and first in the key, while "DID", "TEXT", false, 0 means nullable and
        // not part of the key.
        final HashMap<String, TableInfo.Column> _columnsDeviceInfo = new HashMap<String, TableInfo.Column>(78);
        _columnsDeviceInfo.put("UID", new TableInfo.Column("UID", "TEXT", true, 1));
        _columnsDeviceInfo.put("DID", new TableInfo.Column("DID", "TEXT", false, 0));
        _columnsDeviceInfo.put("P2PID", new TableInfo.Column("P2PID", "TEXT", false, 0));
        _columnsDeviceInfo.put("showDid", new TableInfo.Column("showDid", "TEXT", false, 0));
        _columnsDeviceInfo.put("UUID", new TableInfo.Column("UUID", "TEXT", false, 0));
        _columnsDeviceInfo.put("viewAccount", new TableInfo.Column("viewAccount", "TEXT", false, 0));
        _columnsDeviceInfo.put("viewPassword", new TableInfo.Column("viewPassword", "TEXT", false, 0));
        _columnsDeviceInfo.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0));
        _columnsDeviceInfo.put("online", new TableInfo.Column("online", "INTEGER", true, 0));
        _columnsDeviceInfo.put("lastOnlineTime", new TableInfo.Column("lastOnlineTime", "INTEGER", true, 0));
        _columnsDeviceInfo.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsDeviceInfo.put("isPrivate", new TableInfo.Column("isPrivate", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isPublic", new TableInfo.Column("isPublic", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isShare", new TableInfo.Column("isShare", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isMy", new TableInfo.Column("isMy", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isLightOn", new TableInfo.Column("isLightOn", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isLiveOn", new TableInfo.Column("isLiveOn", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isMotionDetect", new TableInfo.Column("isMotionDetect", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isReverse", new TableInfo.Column("isReverse", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isMonitorOn", new TableInfo.Column("isMonitorOn", "INTEGER", true, 0));
        _columnsDeviceInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsDeviceInfo.put("tnpServerString", new TableInfo.Column("tnpServerString", "TEXT", false, 0));
        _columnsDeviceInfo.put("tnpLicenseKey", new TableInfo.Column("tnpLicenseKey", "TEXT", false, 0));
        _columnsDeviceInfo.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsDeviceInfo.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsDeviceInfo.put("model", new TableInfo.Column("model", "TEXT", false, 0));
        _columnsDeviceInfo.put("sName", new TableInfo.Column("sName", "TEXT", false, 0));
        _columnsDeviceInfo.put("localIp", new TableInfo.Column("localIp", "TEXT", false, 0));
        _columnsDeviceInfo.put("mac", new TableInfo.Column("mac", "TEXT", false, 0));
        _columnsDeviceInfo.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0));
        _columnsDeviceInfo.put("rssi", new TableInfo.Column("rssi", "INTEGER", true, 0));
        _columnsDeviceInfo.put("signalQuality", new TableInfo.Column("signalQuality", "TEXT", false, 0));
        _columnsDeviceInfo.put("battery", new TableInfo.Column("battery", "TEXT", false, 0));
        _columnsDeviceInfo.put("battery_chg", new TableInfo.Column("battery_chg", "TEXT", false, 0));
        _columnsDeviceInfo.put("productId", new TableInfo.Column("productId", "TEXT", false, 0));
        _columnsDeviceInfo.put("parentDid", new TableInfo.Column("parentDid", "TEXT", false, 0));
        _columnsDeviceInfo.put("parentModel", new TableInfo.Column("parentModel", "TEXT", false, 0));
        _columnsDeviceInfo.put("timeZone", new TableInfo.Column("timeZone", "TEXT", false, 0));
        _columnsDeviceInfo.put("language", new TableInfo.Column("language", "TEXT", false, 0));
        _columnsDeviceInfo.put("isMediaEncrypted", new TableInfo.Column("isMediaEncrypted", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isVerifyCode", new TableInfo.Column("isVerifyCode", "INTEGER", true, 0));
        _columnsDeviceInfo.put("pinCode", new TableInfo.Column("pinCode", "TEXT", false, 0));
        _columnsDeviceInfo.put("sdStatus", new TableInfo.Column("sdStatus", "INTEGER", true, 0));
        _columnsDeviceInfo.put("frameRate", new TableInfo.Column("frameRate", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isSetPincode", new TableInfo.Column("isSetPincode", "INTEGER", true, 0));
        _columnsDeviceInfo.put("resolution", new TableInfo.Column("resolution", "INTEGER", true, 0));
        _columnsDeviceInfo.put("inloss", new TableInfo.Column("inloss", "INTEGER", true, 0));
        _columnsDeviceInfo.put("outloss", new TableInfo.Column("outloss", "INTEGER", true, 0));
        _columnsDeviceInfo.put("shareType", new TableInfo.Column("shareType", "INTEGER", true, 0));
        _columnsDeviceInfo.put("shareCount", new TableInfo.Column("shareCount", "INTEGER", true, 0));
        _columnsDeviceInfo.put("fromUser", new TableInfo.Column("fromUser", "TEXT", false, 0));
        _columnsDeviceInfo.put("accessRight", new TableInfo.Column("accessRight", "INTEGER", true, 0));
        _columnsDeviceInfo.put("accessCount", new TableInfo.Column("accessCount", "INTEGER", true, 0));
        _columnsDeviceInfo.put("sharedBy", new TableInfo.Column("sharedBy", "INTEGER", true, 0));
        _columnsDeviceInfo.put("sharedTime", new TableInfo.Column("sharedTime", "INTEGER", true, 0));
        _columnsDeviceInfo.put("lastAccessTime", new TableInfo.Column("lastAccessTime", "INTEGER", true, 0));
        _columnsDeviceInfo.put("lastSnapTimeMillis", new TableInfo.Column("lastSnapTimeMillis", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isUtc", new TableInfo.Column("isUtc", "INTEGER", true, 0));
        _columnsDeviceInfo.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsDeviceInfo.put("state_type", new TableInfo.Column("state_type", "INTEGER", true, 0));
        _columnsDeviceInfo.put("state_subtype", new TableInfo.Column("state_subtype", "INTEGER", true, 0));
        _columnsDeviceInfo.put("state_time", new TableInfo.Column("state_time", "INTEGER", true, 0));
        _columnsDeviceInfo.put("hasFreeTrialActivated", new TableInfo.Column("hasFreeTrialActivated", "INTEGER", true, 0));
        _columnsDeviceInfo.put("cloudStartTime", new TableInfo.Column("cloudStartTime", "INTEGER", true, 0));
        _columnsDeviceInfo.put("cloudEndTime", new TableInfo.Column("cloudEndTime", "INTEGER", true, 0));
        _columnsDeviceInfo.put("cloudServiceType", new TableInfo.Column("cloudServiceType", "INTEGER", true, 0));
        _columnsDeviceInfo.put("maxVideoActiveDays", new TableInfo.Column("maxVideoActiveDays", "INTEGER", true, 0));
        _columnsDeviceInfo.put("cloudOrderType", new TableInfo.Column("cloudOrderType", "INTEGER", true, 0));
        _columnsDeviceInfo.put("queryingState", new TableInfo.Column("queryingState", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isNotTried", new TableInfo.Column("isNotTried", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isGroupBindable", new TableInfo.Column("isGroupBindable", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isTalkMode", new TableInfo.Column("isTalkMode", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isSupportSmartService", new TableInfo.Column("isSupportSmartService", "INTEGER", true, 0));
        _columnsDeviceInfo.put("wakeup", new TableInfo.Column("wakeup", "INTEGER", true, 0));
        _columnsDeviceInfo.put("isSupportScene", new TableInfo.Column("isSupportScene", "INTEGER", true, 0));
        _columnsDeviceInfo.put("stateAway", new TableInfo.Column("stateAway", "INTEGER", true, 0));
        _columnsDeviceInfo.put("stateStay", new TableInfo.Column("stateStay", "INTEGER", true, 0));
        _columnsDeviceInfo.put("subDeviceUids", new TableInfo.Column("subDeviceUids", "TEXT", false, 0));
        // The foreign key set and the index set are empty because the CREATE statement for
        // device_info declares neither.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceInfo = new TableInfo("device_info", _columnsDeviceInfo, _foreignKeysDeviceInfo, _indicesDeviceInfo);
        // Reads the live shape of device_info from the open database so it can be compared with
        // the expected shape built above.
        final TableInfo _existingDeviceInfo = TableInfo.read(_db, "device_info");
        // A mismatch in any column name, type, nullability or key position throws, and the message
        // shows both shapes. The open then fails rather than letting the DAOs run against the
        // wrong columns.
        if (!_infoDeviceInfo.equals(_existingDeviceInfo)) {
          throw new IllegalStateException("Migration didn't properly handle device_info(com.dorvania.yicamera.bean.DeviceInfo).\n"
                  + " Expected:\n" + _infoDeviceInfo + "\n"
                  + " Found:\n" + _existingDeviceInfo);
        }
        // Expects 20 columns. mid carries primary key position 1 even though it is declared
        // sixteenth, because the position counts only the columns that belong to the key.
        final HashMap<String, TableInfo.Column> _columnsAlertInfo = new HashMap<String, TableInfo.Column>(20);
        _columnsAlertInfo.put("category", new TableInfo.Column("category", "INTEGER", true, 0));
        _columnsAlertInfo.put("userid", new TableInfo.Column("userid", "TEXT", false, 0));
        _columnsAlertInfo.put("did", new TableInfo.Column("did", "TEXT", false, 0));
        _columnsAlertInfo.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsAlertInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsAlertInfo.put("subtype", new TableInfo.Column("subtype", "INTEGER", true, 0));
        _columnsAlertInfo.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0));
        _columnsAlertInfo.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0));
        _columnsAlertInfo.put("expire_time", new TableInfo.Column("expire_time", "INTEGER", true, 0));
        _columnsAlertInfo.put("clicked", new TableInfo.Column("clicked", "INTEGER", true, 0));
        _columnsAlertInfo.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0));
        _columnsAlertInfo.put("ismy", new TableInfo.Column("ismy", "INTEGER", true, 0));
        _columnsAlertInfo.put("download_progress", new TableInfo.Column("download_progress", "INTEGER", true, 0));
        _columnsAlertInfo.put("video_pwd", new TableInfo.Column("video_pwd", "TEXT", false, 0));
        _columnsAlertInfo.put("photo_pwd", new TableInfo.Column("photo_pwd", "TEXT", false, 0));
        _columnsAlertInfo.put("mid", new TableInfo.Column("mid", "TEXT", true, 1));
        _columnsAlertInfo.put("alert_id", new TableInfo.Column("alert_id", "TEXT", false, 0));
        _columnsAlertInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsAlertInfo.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsAlertInfo.put("face_count", new TableInfo.Column("face_count", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlertInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlertInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlertInfo = new TableInfo("alert_info", _columnsAlertInfo, _foreignKeysAlertInfo, _indicesAlertInfo);
        final TableInfo _existingAlertInfo = TableInfo.read(_db, "alert_info");
        if (!_infoAlertInfo.equals(_existingAlertInfo)) {
          throw new IllegalStateException("Migration didn't properly handle alert_info(com.dorvania.yicamera.alert.Alert).\n"
                  + " Expected:\n" + _infoAlertInfo + "\n"
                  + " Found:\n" + _existingAlertInfo);
        }
        // In baby_info every column has the not-null flag set to true, which matches the all NOT
        // NULL CREATE statement, and id is the single key column.
        final HashMap<String, TableInfo.Column> _columnsBabyInfo = new HashMap<String, TableInfo.Column>(6);
        _columnsBabyInfo.put("headpath", new TableInfo.Column("headpath", "TEXT", true, 0));
        _columnsBabyInfo.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsBabyInfo.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0));
        _columnsBabyInfo.put("birthtime", new TableInfo.Column("birthtime", "INTEGER", true, 0));
        _columnsBabyInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBabyInfo.put("userid", new TableInfo.Column("userid", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBabyInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBabyInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBabyInfo = new TableInfo("baby_info", _columnsBabyInfo, _foreignKeysBabyInfo, _indicesBabyInfo);
        final TableInfo _existingBabyInfo = TableInfo.read(_db, "baby_info");
        if (!_infoBabyInfo.equals(_existingBabyInfo)) {
          throw new IllegalStateException("Migration didn't properly handle baby_info(com.syvolin.babycam.BabyInfo).\n"
                  + " Expected:\n" + _infoBabyInfo + "\n"
                  + " Found:\n" + _existingBabyInfo);
        }
        // The expected baby_voice shape lists the name column as TEXT NOT NULL. The collation is
        // not passed to Column here.
        final HashMap<String, TableInfo.Column> _columnsBabyVoice = new HashMap<String, TableInfo.Column>(7);
        _columnsBabyVoice.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBabyVoice.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsBabyVoice.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
        _columnsBabyVoice.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsBabyVoice.put("userid", new TableInfo.Column("userid", "TEXT", true, 0));
        _columnsBabyVoice.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsBabyVoice.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBabyVoice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBabyVoice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBabyVoice = new TableInfo("baby_voice", _columnsBabyVoice, _foreignKeysBabyVoice, _indicesBabyVoice);
        final TableInfo _existingBabyVoice = TableInfo.read(_db, "baby_voice");
        if (!_infoBabyVoice.equals(_existingBabyVoice)) {
          throw new IllegalStateException("Migration didn't properly handle baby_voice(com.syvolin.babycam.voice.BabyVoice).\n"
                  + " Expected:\n" + _infoBabyVoice + "\n"
                  + " Found:\n" + _existingBabyVoice);
        }
        // Out of the nine _voice columns, only description is expected to allow NULL.
        final HashMap<String, TableInfo.Column> _columnsVoice = new HashMap<String, TableInfo.Column>(9);
        _columnsVoice.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVoice.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsVoice.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
        _columnsVoice.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsVoice.put("userid", new TableInfo.Column("userid", "TEXT", true, 0));
        _columnsVoice.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsVoice.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsVoice.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsVoice.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVoice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVoice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVoice = new TableInfo("_voice", _columnsVoice, _foreignKeysVoice, _indicesVoice);
        final TableInfo _existingVoice = TableInfo.read(_db, "_voice");
        if (!_infoVoice.equals(_existingVoice)) {
          throw new IllegalStateException("Migration didn't properly handle _voice(com.dorvania.yicamera.soundfile.Voice).\n"
                  + " Expected:\n" + _infoVoice + "\n"
                  + " Found:\n" + _existingVoice);
        }
        // featureid is expected as INTEGER NOT NULL at key position 1, matching its INTEGER
        // PRIMARY KEY AUTOINCREMENT declaration.
        final HashMap<String, TableInfo.Column> _columnsFacefeature = new HashMap<String, TableInfo.Column>(6);
        _columnsFacefeature.put("featureid", new TableInfo.Column("featureid", "INTEGER", true, 1));
        _columnsFacefeature.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsFacefeature.put("faceid", new TableInfo.Column("faceid", "INTEGER", true, 0));
        _columnsFacefeature.put("faceFeatureMd5", new TableInfo.Column("faceFeatureMd5", "TEXT", false, 0));
        _columnsFacefeature.put("faceFeatureName", new TableInfo.Column("faceFeatureName", "TEXT", false, 0));
        _columnsFacefeature.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFacefeature = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFacefeature = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFacefeature = new TableInfo("facefeature", _columnsFacefeature, _foreignKeysFacefeature, _indicesFacefeature);
        final TableInfo _existingFacefeature = TableInfo.read(_db, "facefeature");
        if (!_infoFacefeature.equals(_existingFacefeature)) {
          throw new IllegalStateException("Migration didn't properly handle facefeature(com.dorvania.yicamera.facetag.FaceFeature).\n"
                  + " Expected:\n" + _infoFacefeature + "\n"
                  + " Found:\n" + _existingFacefeature);
        }
        // faceid is the key here, so it carries position 1 even though it is the fifth column of
        // facetag.
        final HashMap<String, TableInfo.Column> _columnsFacetag = new HashMap<String, TableInfo.Column>(9);
        _columnsFacetag.put("faceurl", new TableInfo.Column("faceurl", "TEXT", false, 0));
        _columnsFacetag.put("facealertswitch", new TableInfo.Column("facealertswitch", "INTEGER", true, 0));
        _columnsFacetag.put("facepwd", new TableInfo.Column("facepwd", "TEXT", false, 0));
        _columnsFacetag.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0));
        _columnsFacetag.put("faceid", new TableInfo.Column("faceid", "INTEGER", true, 1));
        _columnsFacetag.put("facename", new TableInfo.Column("facename", "TEXT", false, 0));
        _columnsFacetag.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsFacetag.put("alertid", new TableInfo.Column("alertid", "TEXT", false, 0));
        _columnsFacetag.put("facetag", new TableInfo.Column("facetag", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFacetag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFacetag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFacetag = new TableInfo("facetag", _columnsFacetag, _foreignKeysFacetag, _indicesFacetag);
        final TableInfo _existingFacetag = TableInfo.read(_db, "facetag");
        if (!_infoFacetag.equals(_existingFacetag)) {
          throw new IllegalStateException("Migration didn't properly handle facetag(com.dorvania.yicamera.facetag.FaceTag).\n"
                  + " Expected:\n" + _infoFacetag + "\n"
                  + " Found:\n" + _existingFacetag);
        }
        // alert_facetag has three columns: the auto-numbered id as key, a NOT NULL faceid and a
        // nullable alertid.
        final HashMap<String, TableInfo.Column> _columnsAlertFacetag = new HashMap<String, TableInfo.Column>(3);
        _columnsAlertFacetag.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAlertFacetag.put("faceid", new TableInfo.Column("faceid", "INTEGER", true, 0));
        _columnsAlertFacetag.put("alertid", new TableInfo.Column("alertid", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlertFacetag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlertFacetag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlertFacetag = new TableInfo("alert_facetag", _columnsAlertFacetag, _foreignKeysAlertFacetag, _indicesAlertFacetag);
        final TableInfo _existingAlertFacetag = TableInfo.read(_db, "alert_facetag");
        if (!_infoAlertFacetag.equals(_existingAlertFacetag)) {
          throw new IllegalStateException("Migration didn't properly handle alert_facetag(com.dorvania.yicamera.facetag.AlertFaceTagRelation).\n"
                  + " Expected:\n" + _infoAlertFacetag + "\n"
                  + " Found:\n" + _existingAlertFacetag);
        }
        final HashMap<String, TableInfo.Column> _columnsInvitation = new HashMap<String, TableInfo.Column>(6);
        _columnsInvitation.put("uid", new TableInfo.Column("uid", "TEXT", true, 1));
        _columnsInvitation.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        _columnsInvitation.put("fromUser", new TableInfo.Column("fromUser", "TEXT", false, 0));
        _columnsInvitation.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0));
        _columnsInvitation.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsInvitation.put("displayState", new TableInfo.Column("displayState", "INTEGER", true, 0));
        // The empty foreign key and index sets are built inline here. They mean the same as the
        // separate variables used for the earlier tables.
        final TableInfo _infoInvitation = new TableInfo("invitation", _columnsInvitation, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingInvitation = TableInfo.read(_db, "invitation");
        if (!_infoInvitation.equals(_existingInvitation)) {
          throw new IllegalStateException("Migration didn't properly handle invitation(com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee).\n"
                  + " Expected:\n" + _infoInvitation + "\n"
                  + " Found:\n" + _existingInvitation);
        }
        // alert_time is expected to have exactly two columns, with userId as the sole key.
        final HashMap<String, TableInfo.Column> _columnsAlertTime = new HashMap<String, TableInfo.Column>(2);
        _columnsAlertTime.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        _columnsAlertTime.put("lastAlertTime", new TableInfo.Column("lastAlertTime", "INTEGER", true, 0));
        final TableInfo _infoAlertTime = new TableInfo("alert_time", _columnsAlertTime, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingAlertTime = TableInfo.read(_db, "alert_time");
        if (!_infoAlertTime.equals(_existingAlertTime)) {
          throw new IllegalStateException("Migration didn't properly handle alert_time(com.dorvania.yicamera.db.AlertTimeDao).\n"
                  + " Expected:\n" + _infoAlertTime + "\n"
                  + " Found:\n" + _existingAlertTime);
        }
      }
    }, "7c2f4b9e1a0d43f6b8e5a2c71d9f0e64", "430804c130b03db5297be763542b9d25");
    // The file name comes from the configuration. Android's open helper treats a null name as an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqlBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqlBuilder.name(configuration.name);
    // Connects the RoomOpenHelper lifecycle, and through it the delegate above, to the helper that
    // the factory builds.
    _sqlBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqlBuilder.build();
    // The factory in the configuration decides which helper implementation is used. This method
    // only builds the helper and does not open the database itself.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * RoomDatabase uses the returned tracker, and onOpen later calls internalInitInvalidationTracker
   * to attach it to the open connection.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these ten table names are tracked, so a table added to the schema but left out here
    // produces no invalidation for its observers. The empty maps mean there are no shadow tables
    // and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "device_info","alert_info","baby_info","baby_voice","_voice","facefeature","facetag","alert_facetag","invitation","alert_time");
  }

  @Override
  public void clearAllTables() {
    // This removes every row from all ten tables but keeps the tables themselves and
    // room_master_table. The DELETEs run between super.beginTransaction() and
    // super.setTransactionSuccessful(), and super.endTransaction() in finally runs after both
    // success and a failing DELETE. A failing DELETE skips the statements after it.
    super.assertNotMainThread();
    // Getting the writable database may open the file first, which runs the delegate's create,
    // migrate and open steps before any DELETE. assertNotMainThread has already run at this point.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // No foreign keys link these tables, so the order of the DELETEs does not matter for
      // constraints.
      _db.execSQL("DELETE FROM `device_info`");
      _db.execSQL("DELETE FROM `alert_info`");
      _db.execSQL("DELETE FROM `baby_info`");
      _db.execSQL("DELETE FROM `baby_voice`");
      _db.execSQL("DELETE FROM `_voice`");
      _db.execSQL("DELETE FROM `facefeature`");
      _db.execSQL("DELETE FROM `facetag`");
      _db.execSQL("DELETE FROM `alert_facetag`");
      _db.execSQL("DELETE FROM `invitation`");
      _db.execSQL("DELETE FROM `alert_time`");
      // This line is reached only if all ten DELETEs succeed. Without it, endTransaction rolls
      // every DELETE back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Flush the write-ahead log, then reclaim space unless an outer transaction is still open,
      // since VACUUM cannot run inside one
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DeviceInfoDao getDeviceInfoDao() {
    // This is the fast path and takes no lock. The second null check inside synchronized(this)
    // keeps two threads from each building a DeviceInfoDaoImpl, so at most one exists per database
    // object. All ten getters lock on the same object, so creating one DAO briefly blocks the
    // others.
    if (deviceInfoDao != null) {
      return deviceInfoDao;
    } else {
      synchronized(this) {
        if(deviceInfoDao == null) {
          deviceInfoDao = new DeviceInfoDaoImpl(this);
        }
        return deviceInfoDao;
      }
    }
  }

  /**
   * Follows the same lazy, locked creation as getDeviceInfoDao. Callers see only the AlertStore
   * interface.
   */
  @Override
  public AlertStore getAlertDao() {
    if (alertDao != null) {
      return alertDao;
    } else {
      synchronized(this) {
        if(alertDao == null) {
          alertDao = new AlertDaoImpl(this);
        }
        return alertDao;
      }
    }
  }

  /**
   * Overrides a differently named accessor with the same once-only creation. It returns a
   * BabyInfoDAO_Impl bound to this database.
   */
  @Override
  public BabyInfoDAO obtainBabyInfoDao() {
    if (babyInfoDao != null) {
      return babyInfoDao;
    } else {
      synchronized(this) {
        if(babyInfoDao == null) {
          babyInfoDao = new BabyInfoDAO_Impl(this);
        }
        return babyInfoDao;
      }
    }
  }

  /**
   * Creates the BabyVoiceDao_Impl at most once and returns the cached instance on later calls.
   */
  @Override
  public BabyVoiceDao obtainBabyVoiceDao() {
    if (babyVoiceDao != null) {
      return babyVoiceDao;
    } else {
      synchronized(this) {
        if(babyVoiceDao == null) {
          babyVoiceDao = new BabyVoiceDao_Impl(this);
        }
        return babyVoiceDao;
      }
    }
  }

  /**
   * Returns a VoiceStore that is backed by a VoiceDaoImpl, which is created on the first call
   * only.
   */
  @Override
  public VoiceStore getSoundFileDao() {
    if (voiceDao != null) {
      return voiceDao;
    } else {
      synchronized(this) {
        if(voiceDao == null) {
          voiceDao = new VoiceDaoImpl(this);
        }
        return voiceDao;
      }
    }
  }

  /**
   * Creates the FaceFeatureDao_Impl once, under the shared lock on this object.
   */
  @Override
  public FaceFeatureDao getFaceFeatureDao() {
    if (faceFeatureDao != null) {
      return faceFeatureDao;
    } else {
      synchronized(this) {
        if(faceFeatureDao == null) {
          faceFeatureDao = new FaceFeatureDao_Impl(this);
        }
        return faceFeatureDao;
      }
    }
  }

  /**
   * Creates the FaceTagDao_Impl once; a second call returns the same object.
   */
  @Override
  public FaceTagDao getFaceTagDao() {
    if (faceTagDao != null) {
      return faceTagDao;
    } else {
      synchronized(this) {
        if(faceTagDao == null) {
          faceTagDao = new FaceTagDao_Impl(this);
        }
        return faceTagDao;
      }
    }
  }

  /**
   * Creates the AlertFaceTagDao_Impl once, using the same double null check as the other getters.
   */
  @Override
  public AlertFaceTagDao getAlertFaceTagDao() {
    if (alertFaceTagDao != null) {
      return alertFaceTagDao;
    } else {
      synchronized(this) {
        if(alertFaceTagDao == null) {
          alertFaceTagDao = new AlertFaceTagDao_Impl(this);
        }
        return alertFaceTagDao;
      }
    }
  }

  /**
   * Creates the InvitationDao_Impl at most once per database object.
   */
  @Override
  public InvitationDao getInvitationDao() {
    if (invitationDao != null) {
      return invitationDao;
    } else {
      synchronized(this) {
        if(invitationDao == null) {
          invitationDao = new InvitationDao_Impl(this);
        }
        return invitationDao;
      }
    }
  }

  /**
   * The return type is the nested AlertTimeDao.Dao, and the instance is created once as an
   * AlertTimeDao_Impl.
   */
  @Override
  public AlertTimeDao.Dao getAlertTimeDao() {
    if (alertTimeDao != null) {
      return alertTimeDao;
    } else {
      synchronized(this) {
        if(alertTimeDao == null) {
          alertTimeDao = new AlertTimeDao_Impl(this);
        }
        return alertTimeDao;
      }
    }
  }
}
