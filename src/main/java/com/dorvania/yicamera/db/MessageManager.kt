/*
 * Keeps a local SQLite store of device-state messages for the signed-in user and fetches pages of
 * them from a cloud API. init must run before any query, save or mark call, because they all use
 * the lateinit database helper. fetchMessages parses the server list into the shared messages
 * buffer, optionally writes it through saveMessages, hands that buffer to the callback and then
 * clears it. queryMessages reads the current user's rows newest first, and getLatestMessage and
 * getLatestTime are built on it. The inner helper creates the table and drops and recreates it
 * whenever the stored schema version differs.
 */
package com.dorvania.yicamera.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Bundle
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.MessageInfo
import com.dorvania.yicamera.callback.CloudApi
import com.dorvania.yicamera.callback.SafeResponseCallback
import com.dorvania.yicamera.network.ResultCallback
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.log.AntsLog
import org.json.JSONObject

/**
 * Singleton reached through instance; the private constructor stops other code from creating a
 * second copy with its own buffer.
 */
class MessageManager private constructor() {

    companion object {
        private const val TAG = "Message Manager"
        /**
         * Kotlin's lazy defaults to synchronized mode, so the first access from any thread creates
         * exactly one manager.
         */
        private val instanceLazy: Lazy<MessageManager> = lazy { MessageManager() }
        val instance: MessageManager by instanceLazy
    }

    private lateinit var messageDbHelper: MessageDbHelper
    /**
     * Shared buffer filled by the fetchMessages callback, read by saveMessages and emptied after
     * the callback's onSuccess returns.
     */
    private val messages: MutableList<MessageInfo> = ArrayList()

    // get
    fun queryMessages(skip: Int, limit: Int): List<MessageInfo> {
        // Collects rows into this list; on any failure the rows gathered so far are still
        // returned.
        val all = ArrayList<MessageInfo>()
        val db = messageDbHelper.readableDatabase
        try {
            val user = UserManager.getInstance().user
            var sql =
                "select * from message where userId = ? order by time DESC"
            // Passing -1 for either argument turns paging off. Otherwise limit acts as an end
            // index: skip=10, limit=30 gives "limit 20 offset 10", which is rows 11 to 30.
            if (skip != -1 && limit != -1) {
                sql += " limit ${limit - skip} offset $skip"
            }
            AntsLog.d(TAG, "get all device state messages $sql")

            // The user id is bound as a query parameter, so only that user's rows are read.
            val cursor = db.rawQuery(sql, arrayOf(user.userId))
            // An unusable cursor yields an empty list.
            if (cursor == null || cursor.isClosed) {
                return all
            }

            while (cursor.moveToNext()) {
                val messageInfo = MessageInfo()
                // Columns are looked up by the names created in onCreate; the "name" column fills
                // deviceName.
                messageInfo.read = cursor.getInt(cursor.getColumnIndex("read"))
                messageInfo.subType = cursor.getInt(cursor.getColumnIndex("messageSubtype"))
                messageInfo.type = cursor.getInt(cursor.getColumnIndex("messageType"))
                messageInfo.time = cursor.getLong(cursor.getColumnIndex("time"))
                messageInfo.uid = cursor.getString(cursor.getColumnIndex("uid"))
                messageInfo.userId = cursor.getString(cursor.getColumnIndex("userId"))
                messageInfo.osName = cursor.getString(cursor.getColumnIndex("osName"))
                messageInfo.osType = cursor.getString(cursor.getColumnIndex("osType"))
                messageInfo.osVersion = cursor.getString(cursor.getColumnIndex("osVersion"))
                messageInfo.ip = cursor.getString(cursor.getColumnIndex("ip"))
                messageInfo.extra = cursor.getString(cursor.getColumnIndex("extra"))
                messageInfo.deviceName = cursor.getString(cursor.getColumnIndex("name"))
                all.add(messageInfo)
            }
            // Closing the database here means the next call to the helper opens it again.
            cursor?.close()
            db?.close()
            AntsLog.d(TAG, "get device state message  size = ${all.size}")
        } catch (ex: Exception) {
            AntsLog.e(TAG, "get device state message error ${ex.toString()}")
        }
        return all
    }

    /**
     * Uses the column names from onCreate. _id is never put, so SQLite assigns it on insert.
     */
    fun toContentValues(messageInfo: MessageInfo): ContentValues {
        val cv = ContentValues()
        cv.put("messageType", messageInfo.type)
        cv.put("messageSubtype", messageInfo.subType)
        cv.put("time", messageInfo.time)
        cv.put("read", messageInfo.read)
        cv.put("uid", messageInfo.uid)
        cv.put("userId", messageInfo.userId)
        cv.put("osName", messageInfo.osName)
        cv.put("osType", messageInfo.osType)
        cv.put("osVersion", messageInfo.osVersion)
        cv.put("ip", messageInfo.ip)
        cv.put("extra", messageInfo.extra)
        cv.put("name", messageInfo.deviceName)
        return cv
    }

    fun getLatestMessage(type: Int): MessageInfo? {
        // Reads the newest row of the given type for the current user only, since rows are
        // ordered by time descending.
        val all = queryMessages(-1, -1).filter { it.type == type }
        // The whole user history is loaded and filtered in memory; the first match is the newest
        // because queryMessages sorts by time descending.
        return if (all.isEmpty()) {
            null
        } else {
            all.first()
        }
    }

    fun getLatestTime(): Long {
        // skip 0 and limit 1 produce "limit 1 offset 0", which reads only the newest row. The
        // result is -1 when there are no rows or the query failed.
        return queryMessages(0, 1).firstOrNull()?.time ?: -1L
    }

    // online
    fun fetchMessages(
        beginTime: Long,
        endTime: Long,
        page: Int,
        pageSize: Int,
        save: Boolean,
        callback: ResultCallback<List<MessageInfo>>
    ) {
        CloudApi.getMessages(beginTime, endTime, page, pageSize)
            .enqueue(object : SafeResponseCallback<JSONObject>() {
                override fun onSafeResponse(response: JSONObject) {
                    AntsLog.D("get device state messages " + response.toString())
                    val code = response.optInt("code", -1)
                    // Only code 20000 counts as success; every other code, including the -1 used
                    // when the key is missing, goes to onFailure with a null bundle.
                    if (code == 20000) {
                        val dataJson = response.optJSONObject("data")
                        if (dataJson != null) {
                            val array = dataJson.optJSONArray("list")
                            // A missing or empty list skips parsing, but onSuccess is still called
                            // with the buffer, which may be empty.
                            if (array != null && array.length() > 0) {
                                val length = array.length()
                                for (index in 0 until length) {
                                    val item = array.optJSONObject(index)
                                    val msgType = item.optInt("msg_type")
                                    val msgSubType = item.optInt("msg_sub_type")
                                    val time = item.optLong("time")
                                    val uid = item.optString("uid")
                                    val userId = item.optString("user_id")
                                    val osName = item.optString("os_name")
                                    val osType = item.optString("os_type")
                                    val osVersion = item.optString("os_version")
                                    val ip = item.optString("ip")
                                    val extra = item.optString("extra")
                                    val deviceName = item.optString("name", "")
                                    // Read state is set to 0, so fetched messages start unread.
                                    val messageInfo = MessageInfo(
                                        msgType,
                                        msgSubType,
                                        0,
                                        time,
                                        uid,
                                        userId,
                                        osName,
                                        osType,
                                        osVersion,
                                        ip,
                                        "",
                                        extra,
                                        deviceName
                                    )
                                    messages.add(messageInfo)
                                }
                            }
                            // hasMore is only logged; callers must request further pages
                            // themselves.
                            AntsLog.d(
                                TAG,
                                "has more data ${dataJson.optBoolean("hasMore", false)}"
                            )

                            // With save set, the buffer is written to the database before the
                            // callback runs, so a query made inside onSuccess already sees these
                            // rows.
                            if (save) {
                                saveMessages()
                            }
                            // The callback gets the shared buffer itself, which is cleared right
                            // after this call, so a callback that keeps the list must copy it.
                            callback.onSuccess(code, messages)
                            messages.clear()
                        } else {
                            callback.onFailure(code, null)
                        }
                    } else {
                        callback.onFailure(code, null)
                    }
                }

                override fun onSafeFailure(e: OkHttpException) {
                    // The server's error text is passed under "key_error_response" together with
                    // the error code.
                    val args = Bundle()
                    args.putString("key_error_response", e.errorMessage)
                    callback.onFailure(e.errorCode, args)
                }

            })
    }

    // local
    fun init(context: Context) {
        // Must be called before any other local method, otherwise the lateinit helper throws on
        // access.
        messageDbHelper = MessageDbHelper(context)
    }

    fun saveMessages() {
        // An empty buffer returns at once without opening the database.
        if (messages.isEmpty()) {
            return
        }

        try {
            val db = messageDbHelper.writableDatabase
            // All inserts run in one transaction, so either the whole batch is committed or none
            // of it is.
            db.beginTransaction()
            messages.forEach {
                AntsLog.d(TAG, "insert or update $it")
                val cv = toContentValues(it)
                // The only key is the autoincrement _id, which the values never set, so each row
                // is inserted with a fresh _id.
                db.insertWithOnConflict(
                    "message",
                    null,
                    cv,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
            AntsLog.d(TAG, "insert or update size ${messages.size}")
            // Marking the transaction successful before endTransaction is what commits it; without
            // this step endTransaction rolls the batch back.
            db.setTransactionSuccessful()
            db.endTransaction()
            db.close()
        } catch (ex: SQLiteCantOpenDatabaseException) {
            AntsLog.e(TAG, "insert or update error ${ex.toString()}")
        }
    }

    fun markAllRead() {
        val db = messageDbHelper.writableDatabase
        try {
            val user = UserManager.getInstance().user
            // read is an INTEGER column, so SQLite's type affinity stores the literal '1' as the
            // integer 1.
            val sql = "update message set read = '1' where userId = ?"
            AntsLog.d(TAG, "update sql = $sql")
            db.execSQL(sql, arrayOf<Any?>(user.userId))
            db.close()
        } catch (ex: Exception) {
            AntsLog.e(TAG, "update db error ${ex.toString()}")
        }
    }

    /**
     * Opens the database file "message" at schema version 2.
     */
    inner class MessageDbHelper(context: Context) :
        SQLiteOpenHelper(context, "message", null, 2) {

        override fun onCreate(db: SQLiteDatabase) {
            // Every text column is declared VARCHAR(32); SQLite does not enforce that length.
            val messageDbSql =
                "CREATE TABLE message(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, messageType INTEGER, " +
                        "messageSubtype INTEGER, read INTEGER, time INTEGER, uid VARCHAR(32), userId VARCHAR(32), " +
                        "osName VARCHAR(32), osType VARCHAR(32), osVersion VARCHAR(32), extra VARCHAR(32), " +
                        "name VARCHAR(32), ip VARCHAR(32) );"
            AntsLog.d(TAG, "db sql = $messageDbSql")
            db.execSQL(messageDbSql)
        }

        /**
         * Moving to an older version drops every stored message and rebuilds an empty table.
         */
        override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            if (oldVersion != newVersion) {
                AntsLog.d(TAG, "onDowngrade form $oldVersion to $newVersion")
                db.execSQL("drop table if exists message;")
                onCreate(db)
            }
        }

        /**
         * Upgrades do not migrate data either: the table is dropped and created again empty.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            if (oldVersion != newVersion) {
                AntsLog.d(TAG, "onUpgrade form $oldVersion to $newVersion")
                db.execSQL("drop table if exists message;")
                onCreate(db)
            }
        }
    }
}
