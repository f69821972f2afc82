/*
 * Records app events as JSON, stores them in the SQLite table "weblog", and posts them to a log
 * server in batches. The logEvent methods build an object with "event" and "time" and pass it to
 * enqueue. enqueue turns it into an INSERT statement, adds it to the shared pendingLogs list and
 * calls sendPending. sendPending first runs the pending inserts through flushQueue, then selects a
 * batch of rows, marks them 'sending', posts them from an IO coroutine, and afterwards deletes or
 * requeues them. init must run first: until it sets dbHelper, statements only pile up in memory,
 * and init also registers the lifecycle callbacks that time sessions.
 */
package kr.co.sysavan.sspatcher

import android.app.Activity
import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteException
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import kr.co.sysavan.sscore.ActivityProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.WeakHashMap
import kotlin.math.sqrt

/**
 * Used through getInstance. Most mutable state is guarded by the instance monitor, while the
 * resumed-activity set and session timing use the activities lock.
 */
class WebLogClient {

    /**
     * Holds copies of the values that init gathers. The lang, model and timezone setters discard
     * their argument, so only the five properties can be read back.
     */
    class DeviceInfo {
        /**
         * Version name of the app
         */
        var appVersion = ""
            set(value) {
                field = value
            }

        /**
         * Current os
         */
        var os = ""
            set(value) {
                field = value
            }

        /**
         * Current os version
         */
        var osVersion = ""
            set(value) {
                field = value
            }

        /**
         * Current country
         */
        var country = ""
            set(value) {
                field = value
            }

        /**
         * Current device
         */
        var device = ""
            set(value) {
                field = value
            }

        // Accepted but not stored.
        fun setLang(s: String) {}
        fun setModel(s: String) {}
        fun setTimezone(s: String) {}
    }

    /**
     * Add a event log to queue
     *
     * @param evt Name of event
     */
    fun logEvent(evt: String) {
        try {
            // On JSONException nothing is queued and only a debug line is written.
            val j = JSONObject()
            j.put("event", evt)
            j.put("time", timestamp)
            enqueue(j.toString())
        } catch (e: JSONException) {
            Logger.debug("ssweblog",
                String.format("invalid json : event_id(%s)", evt))
        }
    }

    /**
     * Add a event log to queue
     *
     * @param evt    Name of event
     * @param key1   Key of json
     * @param value1 Value of json
     */
    fun logEventKeyValue(evt: String, key1: String, value1: Any) {
        try {
            val obj = JSONObject()
            obj.put("event", evt)
            obj.put("time", timestamp)
            // If key1 is "event" or "time", it overwrites that field. A non-finite Double makes
            // JSONObject.put throw, and then the whole event is dropped.
            obj.put(key1, value1)
            enqueue(obj.toString())
        } catch (e: JSONException) {
            Logger.debug("ssweblog",
                String.format("invalid json : event_id(%s)", evt))
        }
    }

    /**
     * Add a event log to queue
     *
     * @param evt    Name of event
     * @param key1   Key1 of json
     * @param value1 Value1 of json
     * @param key2   Key2 of json
     * @param value2 Value2 of json
     */
    fun logEventTwoKeyValues(evt: String, key1: String, value1: Any, key2: String, value2: Any) {
        try {
            val obj = JSONObject()
            obj.put("event", evt)
            obj.put("time", timestamp)
            obj.put(key1, value1)
            // If key2 equals key1, value2 replaces value1.
            obj.put(key2, value2)
            enqueue(obj.toString())
        } catch (e: JSONException) {
            Logger.debug("ssweblog",
                String.format("invalid json : event_id(%s)", evt))
        }
    }

    @Synchronized
    fun enqueue(s: String) {
        // Single quotes are doubled so the data stays inside the SQL string literal.
        val SQL = String.format("INSERT INTO %s (_status, _data) VALUES ('queueing', '%s')", "weblog", s.replace("'", "''"))
        pendingLogs.add(SQL)
        sendPending()
    }

    /**
     * Returns device info
     *
     * @return Instance of DeviceInfo
     */
    val info: DeviceInfo

    /**
     * Returns variant name of weblog, or the given value if the variant is locked
     *
     * @param invalidVariant Value returned while the variant is locked
     * @return Value
     */
    @Synchronized
    fun getVariant(invalidVariant: String): String {
        return if (!variantLocked) variant else invalidVariant
    }

    private lateinit var application: Application
    private var variantLocked = false
    /**
     * Time the first activity of the current session resumed. It is reset to the pause time when
     * the last activity pauses.
     */
    private var sessionStart: Long = 0
    /**
     * Earliest time the next session-duration event may be logged. It starts at 0, so the first
     * completed session is logged at once.
     */
    private var nextSendAt: Long = 0
    /**
     * Milliseconds of sessions that ended inside the 15-minute window. They are added to the next
     * logged duration.
     */
    private var pendingSessionMillis: Long = 0
    /**
     * Keeps only one batch in flight. It is set in sendPending and cleared by the coroutine or by
     * sendPending's own failure paths.
     */
    private var sending = false
    private lateinit var dbHelper: SspatcherDbHelper
    private var cmsId = ""
    private var appId = ""
    private var url = "http://log-server.example/q.php"
    /**
     * Minimum number of stored rows needed before a batch is sent. 0 turns sending off.
     */
    private var batchSize = 1
    private var appVersion = ""
    private var deviceId = ""
    private var lang = ""
    private var timezone = ""
    private var os = ""
    private var osVersion = ""
    private var device = ""
    private var model = ""
    private var variant = ""
    private var country = ""
    /**
     * Used as a set of currently resumed activities; the values are always null. Weak keys let an
     * activity that has been collected drop out.
     */
    private val activities = WeakHashMap<Any, Any?>()

    private val client: OkHttpClient

    @Synchronized
    fun flushQueue() {
        // Statements that throw are kept for the next call and the ones that succeed are
        // discarded. The database is opened and closed for each statement.
        val retryLogs = ArrayList<String>()
        for (str in pendingLogs) {
            Logger.debug("ssweblog",
                String.format("insert :%s", str))
            try {
                val db = dbHelper.writableDatabase
                db.execSQL(str)
                db.close()
            } catch (e: SQLiteException) {
                retryLogs.add(str)
                Logger.debug("ssweblog",
                    String.format("addLog - SQLiteException : %s", e.message))
            } catch (e: Exception) {
                retryLogs.add(str)
                Logger.debug("ssweblog",
                    String.format("addLog - Exception : %s", e.message))
            }
        }
        pendingLogs.clear()
        pendingLogs.addAll(retryLogs)
    }

    fun onActivityResumed(activity: Any) {
        synchronized(activities) {
            if (activities.isEmpty()) {
                // Timing starts only when the set goes from empty to one activity. Moving between
                // activities therefore does not restart the session.
                sessionStart = System.currentTimeMillis()
            }
            activities[activity] = null
        }
    }

    fun onActivityPaused(activity: Any) {
        val endAt = System.currentTimeMillis()
        // Computed before taking the lock. It is used only if this pause turns out to end the
        // session.
        var duration = endAt - sessionStart
        synchronized(activities) {
            var isLast = false
            // A pause for an activity never recorded as resumed leaves the session untouched.
            if (activities.containsKey(activity)) {
                activities.remove(activity)
                isLast = activities.isEmpty()
            }
            if (isLast) {
                sessionStart = endAt
                // At most one duration event is logged per 15 minutes. For example, the first
                // session of 90 s logs 90 and sets the window. A 120 s session ending inside the
                // window adds 120000 to pendingSessionMillis. A 30 s session after the window then
                // logs (30000+120000)/1000 = 150.
                if (nextSendAt < endAt) {
                    nextSendAt = endAt + 15 * 60 * 1000
                    duration += pendingSessionMillis
                    duration /= 1000
                    // Integer division drops sub-second parts, so a session under 1 s gives 0 and
                    // is skipped, as is anything of 86400 s or more. The pending total is cleared
                    // either way.
                    if (0 < duration && duration < 24 * 60 * 60) {
                        logEventKeyValue("tts", "stime", duration)
                    }
                    pendingSessionMillis = 0
                } else {
                    pendingSessionMillis += duration
                }
            }
        }
    }

    @Synchronized
    fun sendPending() {
        // Without init there is no database, so pendingLogs keeps the statements until a later
        // call.
        if (!::dbHelper.isInitialized) {
            return
        }
        // Flushing first lets the rows just enqueued count toward batchSize.
        flushQueue()
        val connected = SmartPatcher.getInstance().isNetworkConnected(application)
        if (batchSize == 0 || !connected) {
            return
        }
        // Re-entering the monitor this method already holds. The sending check makes a second
        // caller return while a batch is in flight.
        synchronized(this) {
            if (sending) {
                return
            }
            sending = true
        }
        // At least 50 rows are read, or batchSize rows if that is larger. For example, batchSize 1
        // gives LIMIT 50 and batchSize 80 gives LIMIT 80. Rows are picked by rowid only, whatever
        // their _status.
        val getRowsSQL = String.format(
            Locale.US, "SELECT _rowid_, _data FROM %s ORDER BY _rowid_ ASC LIMIT %d",
            "weblog", maxOf(batchSize, 50))
        try {
            val db = dbHelper.readableDatabase
            val cursor = db.rawQuery(getRowsSQL, null)
            var launched = false
            // With fewer rows than batchSize nothing is sent and the flag is cleared below.
            if (cursor.count >= batchSize) {
                cursor.moveToFirst()
                try {
                    val data = JSONObject()
                    // putOpt leaves out keys whose value is null.
                    data.putOpt("id", deviceId)
                    data.putOpt("cms_id", cmsId)
                    data.putOpt("app_id", appId)
                    data.putOpt("lang", lang)
                    data.putOpt("timezone", timezone)
                    data.putOpt("os", os)
                    data.putOpt("device", device)
                    data.putOpt("model", model)
                    data.putOpt("os_ver", osVersion)
                    data.putOpt("app_ver", appVersion)
                    data.putOpt("country", country)
                    data.putOpt("variant", variant)
                    val log = JSONArray()
                    var firstRowId = 0
                    var lastRowId = 0
                    // The first and last rowids bound an inclusive range that the later UPDATE and
                    // DELETE statements target.
                    for (i in 0 until cursor.count) {
                        val _data = cursor.getString(1)
                        if (i == 0) {
                            firstRowId = cursor.getInt(0)
                        }
                        if (i == cursor.count - 1) {
                            lastRowId = cursor.getInt(0)
                        }
                        // A row whose _data is not valid JSON throws JSONException, which ends the
                        // batch before any coroutine is launched.
                        log.put(JSONObject(_data))
                        cursor.moveToNext()
                    }
                    data.putOpt("log", log)
                    val updateToSendingSQL = String.format(Locale.US,
                        "UPDATE %s SET _status = 'sending' WHERE _rowid_ >= %d and _rowid_ <= %d",
                        "weblog", firstRowId, lastRowId)
                    val writableDb = dbHelper.writableDatabase
                    // Rows are marked before the request so their state shows a send is under way.
                    writableDb.execSQL(updateToSendingSQL)
                    writableDb.close()
                    // The request runs after sendPending has returned and released its lock. The
                    // coroutine therefore takes the instance monitor again for its database write.
                    // It reads url when it runs, so a later setUrl affects it.
                    GlobalScope.launch(Dispatchers.IO) {
                        var succeed = false
                        val formBody = FormBody.Builder()
                            .add("data", data.toString())
                            .build()
                        val request = Request.Builder()
                            .url(url)
                            .post(formBody)
                            .build()
                        try {
                            val response = client.newCall(request).execute()
                            // isSuccessful means a 2xx status. Any thrown error leaves succeed
                            // false.
                            succeed = response.isSuccessful
                            response.close()
                        } catch (e: Throwable) {
                            Logger.error("ssweblog", "", e)
                        }

                        // By default the rows go back to 'queueing' to be retried. Only a
                        // successful response deletes them.
                        var resultSQL = String.format(Locale.US,
                            "UPDATE %s SET _status = 'queueing' WHERE _rowid_ >= %d and _rowid_ <= %d",
                            "weblog", firstRowId, lastRowId)
                        if (succeed) {
                            resultSQL = String.format(Locale.US,
                                "DELETE FROM %s WHERE _rowid_ >= %d and _rowid_ <= %d",
                                "weblog", firstRowId, lastRowId)
                        }
                        synchronized(getInstance()) {
                            try {
                                val resultDB = dbHelper.writableDatabase
                                resultDB.execSQL(resultSQL)
                                resultDB.close()
                            } catch (e: SQLiteException) {
                                Logger.debug("ssweblog", String.format("sqliteexception in sendLogToServer : %s", e.message))
                            } finally {
                                // In finally so a failed database write still frees the flag for
                                // the next batch.
                                setSending(false)
                            }
                        }
                    }
                    launched = true
                } catch (e: JSONException) {
                } catch (e: SQLiteException) {
                    Logger.debug("ssweblog", String.format("sqliteexception in sendLogToServer : %s", e.message))
                }
            }
            // When no coroutine was started (too few rows, bad JSON or a database error), the flag
            // is cleared here. Otherwise the coroutine clears it.
            if (!launched) {
                sending = false
            }
            cursor.close()
            db.close()
        } catch (e: SQLiteException) {
            val message = String.format("sqliteexception in sendLogToServer : %s", e.message)
            Logger.debug("ssweblog", message)
            // A failure while opening or querying also frees the flag, so later events can try
            // again.
            sending = false
        }
    }

    /**
     * Initialize web log client
     *
     * @param application Current Application instance
     * @param cmsId       CMS ID of the application
     * @param appId       Application ID
     * @param variant     Variant name of web log
     */
    fun init(application: Application, cmsId: String, appId: String, variant: String) {
        synchronized(this) {
            // application and dbHelper are set here. Only after this can sendPending and
            // sendUbidIfNeeded work.
            this.application = application
            this.cmsId = cmsId
            this.appId = appId
            appVersion = getAppVersion(application)
            AppContextWrapper.updateContexts(application)
            dbHelper = SspatcherDbHelper(application)

            deviceId = UdidManager.getUdid(application)
            val locale = Locale.getDefault()
            var lower = locale.language.lowercase(Locale.US)
            // Maps the older language codes that Java's Locale can report to their current forms.
            lower = when (lower) {
                "iw" -> "he"
                "in" -> "id"
                else -> lower
            }
            lang = lower

            // Lowercased with Locale.US so the result does not depend on the default locale.
            country = locale.country.lowercase(Locale.US)
            // Raw offset in seconds, ignoring daylight saving. For example, UTC+9 gives 32400000
            // ms, stored as "32400".
            timezone = (TimeZone.getDefault().rawOffset / 1000).toString()
            os = "android"
            osVersion = Build.VERSION.RELEASE
            device = Build.DEVICE
            model = Build.MODEL
            // An explicit variant wins. Otherwise the value is chosen by isTablet, with a warning
            // if a previously computed value differs.
            if (variant.isNotEmpty()) {
                this.variant = variant
            } else {
                lower = if (isTablet(application)) "galtab" else "gals"
                if (this.variant.isNotEmpty() && this.variant != lower) {
                    Logger.warn("ssweblog",
                        String.format("Previous Variant is %s and new Variant is %s. Check it!",
                            this.variant,
                            lower))
                }
                this.variant = lower
            }
            info.appVersion = appVersion
            info.country = country
            info.setLang(lang)
            info.os = os
            info.osVersion = osVersion
            info.setTimezone(timezone)
            info.device = device
            info.setModel(model)
            // Unregistering first keeps repeated init calls from registering the callbacks twice.
            application.unregisterActivityLifecycleCallbacks(SessionTimeCallbacks)
            application.registerActivityLifecycleCallbacks(SessionTimeCallbacks)
            // the session under way counts from now
            ActivityProvider.getCurrentActivity()?.takeIf { ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }?.let { onActivityResumed(it) }
        }
    }

    /** Hands activity resumes and pauses on to the session-time (tts) log. */
    private object SessionTimeCallbacks : Application.ActivityLifecycleCallbacks {
        /**
         * Forwards to the shared instance, which keeps the resumed-activity set.
         */
        override fun onActivityResumed(activity: Activity) = getInstance().onActivityResumed(activity)
        override fun onActivityPaused(activity: Activity) = getInstance().onActivityPaused(activity)
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Sets URL for web log server
     *
     * @param url URL
     */
    @Synchronized
    fun setUrl(url: String) {
        // Batches launched earlier but not yet running also use the new value.
        this.url = url
    }

    /**
     * Sets batch size
     *
     * @param n Value
     */
    @Synchronized
    fun setBatchSize(n: Int) {
        // Triggers an immediate send attempt under the new threshold. Setting 0 stops sending.
        batchSize = n
        sendPending()
    }

    /**
     * Sends UBID if is not sent. It will be sent only once.
     */
    fun sendUbidIfNeeded() {
        synchronized(this) {
            // The flag in preferences makes the event go out once per app data set. apply writes
            // it asynchronously. logEvent re-enters this lock.
            val pref = application.getSharedPreferences("ssweblog", Context.MODE_PRIVATE)
            if (!pref.getBoolean("sent_ubid", false)) {
                logEvent("ubid")
                val editor = pref.edit()
                editor.putBoolean("sent_ubid", true)
                editor.apply()
            }
        }
    }

    fun setSending(sending: Boolean) {
        // Called from the send coroutine while it holds the instance monitor.
        this.sending = sending
    }

    init {
        SingleThreadExecutor("SSWebLog")
        // Requests go through the shared client returned by NetworkClient.
        client = NetworkClient.getSharedHttpClient()
        info = DeviceInfo()
    }

    companion object {
        /**
         * Created by the first getInstance call.
         */
        private lateinit var instance: WebLogClient
        /**
         * INSERT statements not yet written to the database. They are kept across flushes when a
         * write fails.
         */
        private val pendingLogs = ArrayList<String>()

        /**
         * Returns the shared instance, creating it on first use.
         *
         * @return Instance of Singleton
         */
        @JvmStatic
        fun getInstance(): WebLogClient {
            if (!::instance.isInitialized) {
                instance = WebLogClient()
            }
            return instance
        }

        /**
         * Local wall-clock time in the default zone. Locale.US keeps the digits ASCII.
         * Calendar.MONTH is zero-based, hence the +1. It returns "" if formatting throws.
         */
        val timestamp: String
            get() {
                try {
                    val calendar = Calendar.getInstance()
                    return String.format(Locale.US,
                        "%04d-%02d-%02d %02d:%02d:%02d",
                        calendar[Calendar.YEAR],
                        calendar[Calendar.MONTH] + 1,
                        calendar[Calendar.DAY_OF_MONTH],
                        calendar[Calendar.HOUR_OF_DAY],
                        calendar[Calendar.MINUTE],
                        calendar[Calendar.SECOND])
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return ""
            }

        /**
         * Returns the version name of the app
         *
         * @param context Current Context
         * @return Version name, or "0.0" if it cannot be read
         */
        @Synchronized
        fun getAppVersion(context: Context): String {
            return try {
                // A null versionName and any lookup failure both give "0.0".
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0.0"
            } catch (e: Exception) {
                "0.0"
            }
        }

        /**
         * Checks Whether a device is tablet or not
         *
         * @param context Current Context
         * @return If the device is tablet, returns true.
         */
        fun isTablet(context: Context): Boolean {
            // Pixels divided by dpi gives inches, and the threshold applies to the screen
            // diagonal. For example, 1200x1920 px at 240 dpi is 5x8 in, the diagonal is sqrt(89) ≈
            // 9.43, and the device counts as a tablet.
            val metrics = context.resources.displayMetrics
            val width = metrics.widthPixels / metrics.xdpi
            val height = metrics.heightPixels / metrics.ydpi
            val x = sqrt(width * width + height * height)
            return x >= 6.9f
        }
    }
}
