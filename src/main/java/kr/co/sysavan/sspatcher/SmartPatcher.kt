/*
 * Checks a patch server for a newer app version and a resource list, then removes and downloads
 * the files the game picks from that list, and shows event image popups. Everything lives in one
 * shared instance driven by startCheck: the info request fills listInfo and events and may show an
 * update dialog, loadListTask reuses the cached list or downloads it, and
 * moveToState(StateDiffList) hands the new and previous list data to a listener that fills the
 * DownloadQueue. retryDownloads then runs downloadTask, which ends in StateEnd. init must run
 * before startCheck, since prefs reads the application with a non-null assertion. Once state is
 * StateEnd, moveToState ignores every later transition until startCheck or retryDownloads resets
 * state.
 */
package kr.co.sysavan.sspatcher

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import java.io.File
import java.util.Locale
import java.util.concurrent.ThreadPoolExecutor
import kr.co.sysavan.sscore.GameContext
import kr.co.sysavan.sspatcher.popup.DefaultImagePopupView
import org.json.JSONException
import org.json.JSONObject

/**
 * Patcher Class
 */
open class SmartPatcher protected constructor() {

    /**
     * Bound to the main looper, so loadListTask, downloadTask and the executor shutdown all run on
     * the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var application: Application? = null

    private var closedListener: ClosedListener? = null

    /**
     * startCheck replaces this with a fresh queue, so items and removes from an earlier check
     * never carry over.
     */
    private var downloadQueue = DownloadQueue()

    /**
     * True only when the server info gave the list a non-empty md5; when false, any existing
     * cached list file counts as a match.
     */
    private var isCheckEnabled: Boolean = false

    private var downloadStatusListener: DownloadStatusListener? = null

    /**
     * Both start as the same cached config; prev is then replaced with the list of the last check
     * when that file differs, so listeners can compare old and new data.
     */
    private var prevListConfig: ListConfig? = null
    private var latestListConfig: ListConfig? = null

    /**
     * Uses the cached list when its hash still matches, otherwise downloads the list.
     */
    private val loadListTask = Runnable {
        // Stays false when the list file is missing, so a first run always takes the download
        // branch.
        var hashMatched = false
        val info = listInfo
        if (info != null) {
            val md5 = info.md5.trim().toLowerCase(Locale.US)
            val file = FileHelper.getPrivateLocalFile(info.fileName)
            if (file.exists()) {
                // Example: with check enabled, md5 "AB12 " becomes "ab12" and must equal the
                // file's hash, ignoring case; with check disabled, mere existence is enough.
                hashMatched = if (!isCheckEnabled) true else md5.equals(FileHelper.getMD5(file), ignoreCase = true)
            }
            // Keeps empty data when the cached file is missing, empty or not valid JSON.
            val cached = ListConfig()
            var loaded: Boolean
            if (hashMatched) {
                val json = readListJson(null)
                if (json.isNotEmpty()) {
                    try {
                        val jo = JSONObject(json)
                        cached.data = jo.optString(ListConfig.FieldData, "")
                        loaded = true
                    } catch (e: JSONException) {
                        Logger.d("sspatcher", e.toString())
                        loaded = false
                    }
                } else {
                    loaded = false
                }
            } else {
                loaded = false
            }
            prevListConfig = cached
            latestListConfig = cached
            if (hashMatched && loaded) {
                // listFileName still names the list of the previous check here, because it is
                // overwritten only after this comparison.
                val prevFileName = listFileName
                if (prevFileName.isNotEmpty() && !prevFileName.equals(info.fileName, ignoreCase = true)) {
                    val prev = ListConfig()
                    val prevJson = readListJsonFile(prevFileName)
                    if (prevJson.isNotEmpty()) {
                        try {
                            val jo = JSONObject(prevJson)
                            prev.data = jo.optString(ListConfig.FieldData, "")
                            prevListConfig = prev
                        } catch (e: JSONException) {
                            Logger.d("sspatcher", e.toString())
                        }
                    }
                }
                // Stored in preferences, so the next check treats this file as the previous list.
                listFileName = info.fileName
            } else if (info.url.isNotEmpty()) {
                // the list of the last check stays the previous list config while the newer one downloads
                val prevJson = if (listFileName.isNotEmpty()) readListJsonFile(listFileName) else ""
                if (prevJson.isNotEmpty()) {
                    try {
                        prevListConfig = ListConfig().also { it.data = JSONObject(prevJson).optString(ListConfig.FieldData, "") }
                    } catch (e: JSONException) {
                        Logger.d("sspatcher", e.toString())
                    }
                }
                // The list request is retried up to three times before its listener reports
                // failure.
                val downloader = LiteFileDownloadManager(info.url)
                downloader.setMaxRetries(3)
                downloader.setListener(object : LiteFileDownloadManager.DownloadListener {
                    override fun onDownloadFinished(code: Int, success: Boolean, completed: Boolean) {
                        // Only a completed, successful download answered with HTTP 200 goes on;
                        // every other outcome ends the check.
                        if (completed && success) {
                            if (!success || code != 200) {
                                moveToState(PatchState.StateEnd)
                                return
                            }
                            val latest = ListConfig()
                            val json = readListJson(downloader.data)
                            var parsed: Boolean
                            try {
                                val jo = JSONObject(json)
                                latest.data = jo.optString(ListConfig.FieldData, "")
                                parsed = true
                            } catch (e: JSONException) {
                                Logger.d("sspatcher", e.toString())
                                parsed = false
                            }
                            if (!parsed) {
                                Log.d("sspatcher", "Update files are not found.")
                                moveToState(PatchState.StateEnd)
                                return
                            }
                            // A list whose data field is empty ends the check without saving it or
                            // changing listFileName.
                            if (latest.data.isNotEmpty()) {
                                listFileName = info.fileName
                                latestListConfig = latest
                                // Saved only after it parsed, so the next loadListTask finds valid
                                // JSON when the hash matches.
                                FileHelper.writeText(FileHelper.getPrivateLocalFile(info.fileName), json)
                                moveToState(PatchState.StateDiffList)
                            } else {
                                moveToState(PatchState.StateEnd)
                            }
                        } else {
                            moveToState(PatchState.StateEnd)
                        }
                    }
                })
                downloader.startDownload()
                // Returns so that StateDiffList is reached only from the download callback on this
                // branch.
                return@Runnable
            }
            // Reached when the cache matched, or when it did not and the list url is empty; in the
            // latter case both configs hold whatever the cache gave, often empty data.
            moveToState(PatchState.StateDiffList)
        }
    }

    /**
     * Removes listed files and downloads the files that are missing or outdated.
     */
    private val downloadTask = Runnable {
        Logger.d("sspatcher", String.format(Locale.US, "download list cnt(%d)", downloadQueue.items.size))
        // Removals run before any download; the names come from the "remove" array read in
        // moveToState.
        for (r in downloadQueue.removeList) {
            Logger.d("sspatcher", String.format("remove file(%s)", r))
            FileHelper.getPrivateLocalFile(r).delete()
        }
        updateProgress(0, downloadQueue.items.size)
        if (downloadStatusListener != null) {
            downloadStatusListener?.onDownloadStatus(0, downloadQueue.items.size)
        }
        // Captured once so the shutdown in the last callback matches the pool chosen here: a
        // dedicated pool of one to four threads, or the shared network executor.
        val ownExecutor = useOwnExecutor
        val executor: ThreadPoolExecutor? = if (ownExecutor) BoundedThreadPoolExecutor(1, 4, 1000L) else SSNetworkThreadExecutor.getInstance()
        for (item in downloadQueue.items) {
            val md5 = FileHelper.getMD5(FileHelper.getPrivateLocalFile(item.fileName))
            val needDownload: Boolean
            if (md5.isNotEmpty()) {
                // A local file whose hash already matches counts as downloaded without any
                // request.
                if (md5.equals(item.md5, ignoreCase = true)) {
                    Logger.d("sspatcher", String.format("already downloaded(%s,%s,%s)", item.url, item.fileName, item.md5))
                    downloadQueue.downloadedCount++
                    updateProgress(downloadQueue.downloadedCount, downloadQueue.items.size)
                    downloadStatusListener?.onDownloadStatus(downloadQueue.downloadedCount, downloadQueue.items.size)
                    needDownload = false
                } else {
                    // With removeOld, a mismatched local file is deleted before its replacement is
                    // fetched.
                    if (item.removeOld) {
                        Logger.d("sspatcher", String.format("old file. delete(%s,%s,%s)", item.url, item.fileName, item.md5))
                        FileHelper.getPrivateLocalFile(item.fileName).delete()
                    }
                    needDownload = true
                }
            } else {
                needDownload = true
            }
            if (needDownload) {
                val downloader = LiteFileDownloadManager(item.url)
                downloader.setListener(object : LiteFileDownloadManager.DownloadListener {
                    override fun onDownloadFinished(code: Int, success: Boolean, completed: Boolean) {
                        val fileInfo = String.format("download file (%s,%s,%s)", item.url, item.fileName, item.md5)
                        Logger.d("sspatcher", "Result: $code $success $completed $fileInfo")
                        // Writes only on success with HTTP 200, and deletes the file again if its
                        // hash differs, so the next run fetches it again.
                        if (success && code == 200) {
                            val file = FileHelper.getPrivateLocalFile(item.fileName)
                            FileHelper.writeBytes(file, downloader.data)
                            if (!FileHelper.getMD5(file).equals(item.md5, ignoreCase = true)) {
                                Logger.d("sspatcher", String.format("download file but old. delete it (%s,%s,%s)", item.url, item.fileName, item.md5))
                                file.delete()
                            }
                        }
                        // Counted on every outcome, failures included, so the finish check below
                        // is always reached once each item reports.
                        downloadQueue.downloadedCount++
                        updateProgress(downloadQueue.downloadedCount, downloadQueue.items.size)
                        downloadStatusListener?.onDownloadStatus(downloadQueue.downloadedCount, downloadQueue.items.size)
                        if (downloadQueue.downloadedCount >= downloadQueue.items.size) {
                            // Posted to the main handler so the pool is shut down after this
                            // callback returns.
                            handler.post {
                                if (ownExecutor) {
                                    executor?.shutdown()
                                }
                            }
                            Logger.d("sspatcher", "download finish")
                            moveToState(PatchState.StateEnd)
                        }
                    }
                })
                downloader.startDownload()
            }
        }
        // Example: three items that all match locally leave the count at 3 with no requests, so
        // the check ends here; if callbacks also reach StateEnd, moveToState ignores the repeat.
        if (downloadQueue.downloadedCount >= downloadQueue.items.size) {
            Logger.d("sspatcher", "download finish")
            moveToState(PatchState.StateEnd)
        }
    }

    private var activity: Activity? = null
    private var cmsId = ""
    private var appId = ""
    /**
     * When set, configure starts the check right after the ids are stored.
     */
    private var startEnabled = false
    private var suppressAlert = false
    private var manualCheck = false
    /**
     * Read by downloadTask to pick the dedicated pool over the shared executor.
     */
    private var useOwnExecutor = false
    private var state = PatchState.StateIdle
    private var listInfo: ListInfo? = null
    /**
     * Filled by readInfo and read by showPopup.
     */
    private val events = ArrayList<PopupItem>()
    private var listConfigListener: PrevCheckListener? = null
    private var listCheckListener: ListCheckListener? = null
    private var completeListener: CompleteListener? = null
    private var firstTimeListener: FirstTimeListener? = null

    /**
     * Fails when init has not run, since application is asserted non-null.
     */
    private val prefs: SharedPreferences
        get() = application!!.getSharedPreferences("sspatcher", Context.MODE_PRIVATE)

    /** The list file of the last check; its data is the previous list config of the next check. */
    private var listFileName: String
        get() = prefs.getString("list_file_name", "") ?: ""
        set(value) = prefs.edit().putString("list_file_name", value).apply()

    fun init(app: Application) {
        application = app
    }

    fun setActivity(act: Activity) {
        activity = act
    }

    /**
     * Sets the ids the patch server knows this app by, and starts the web log with them.
     */
    fun configure(cmsId: String, appId: String) {
        this.cmsId = cmsId
        this.appId = appId
        // Skipped when init has not run yet.
        application?.let { WebLogClient.getInstance().init(it, cmsId, appId, "") }
        if (startEnabled) {
            startCheck()
        }
    }

    fun setStartEnabled(enabled: Boolean) {
        startEnabled = enabled
    }

    /** Starts without the version info and without alerts when the check can't be made. */
    fun setSuppressAlert(suppressed: Boolean) {
        suppressAlert = suppressed
    }

    /** In manual mode the list goes to the list config listener, and the game resumes the downloads. */
    fun setManualCheck(manual: Boolean) {
        manualCheck = manual
    }

    fun setListConfigListener(listener: PrevCheckListener) {
        listConfigListener = listener
    }

    fun setListCheckListener(listener: ListCheckListener) {
        listCheckListener = listener
    }

    fun setDownloadStatusListener(listener: DownloadStatusListener) {
        downloadStatusListener = listener
    }

    fun setClosedListener(listener: ClosedListener) {
        closedListener = listener
    }

    fun setCompleteListener(listener: CompleteListener) {
        completeListener = listener
    }

    fun setFirstTimeListener(listener: FirstTimeListener) {
        firstTimeListener = listener
    }

    fun getDownloadQueueInstance(): DownloadQueue = downloadQueue

    fun getPrevListConfigInstance(): ListConfig? = prevListConfig

    /**
     * Gets the version and list info of this app from the patch server, then loads the list.
     */
    fun startCheck() {
        // Does nothing until init has supplied the application.
        val app = application ?: return
        // Resetting state lets moveToState work again after an earlier StateEnd.
        state = PatchState.StateCheck
        downloadQueue = DownloadQueue()
        // The "installed" flag is written before the listener runs, so onFirstTime fires once per
        // install.
        if (!prefs.getBoolean("installed", false)) {
            prefs.edit().putBoolean("installed", true).apply()
            firstTimeListener?.onFirstTime()
        }
        // The base URL comes from manifest meta-data, with a built-in default when the key is
        // absent.
        val base = GameContext.metaData(app).getString(SERVER_URL_KEY) ?: "https://patch.example"
        val downloader = LiteFileDownloadManager(
            Uri.parse("$base/info").buildUpon().appendQueryParameter("cms_id", cmsId).appendQueryParameter("app_id", appId).toString()
        )
        downloader.setListener(object : LiteFileDownloadManager.DownloadListener {
            override fun onDownloadFinished(res: Int, succeeded: Boolean, isCompleted: Boolean) {
                // Null on a failed request or bad JSON; readInfo also replaces listInfo and events
                // as it parses.
                val latestVersion = if (succeeded && res == 200) readInfo(downloader.dataString) else null
                val act = activity
                if (latestVersion == null) {
                    // Without a dialog the check simply ends; otherwise the non-cancelable dialog
                    // offers only Retry, which runs startCheck again.
                    if (suppressAlert || act == null) {
                        moveToState(PatchState.StateEnd)
                    } else {
                        AlertDialog.Builder(act).setMessage("Could not check for updates.").setCancelable(false)
                            .setPositiveButton("Retry") { _, _ -> startCheck() }.show()
                    }
                } else if (!suppressAlert && act != null && isNewer(latestVersion, WebLogClient.getAppVersion(app))) {
                    // The dismiss listener loads the list whichever button closed the dialog,
                    // including after the store was opened.
                    AlertDialog.Builder(act).setMessage("A new version is available.")
                        .setPositiveButton("Update") { _, _ ->
                            val market = MarketLauncher.findMarketByCmsId(cmsId) ?: MarketLauncher.Market.GOOGLEPLAY
                            MarketLauncher.INSTANCE.launch(act, market, app.packageName, false, true, null)
                        }
                        .setNegativeButton("Later", updateCancelClickListener)
                        .setOnCancelListener(updateCancelListener)
                        .setOnDismissListener { loadList() }
                        .show()
                } else {
                    loadList()
                }
            }
        })
        downloader.startDownload()
    }

    private fun loadList() {
        // A missing list object in the info means there is nothing to patch, so the check ends.
        if (listInfo == null) {
            moveToState(PatchState.StateEnd)
        } else {
            handler.post(loadListTask)
        }
    }

    /** Reads the info: the list to load, the events to show; returns the latest app version, or null. */
    private fun readInfo(json: String): String? {
        // Sets listInfo, isCheckEnabled and events as side effects; the returned version is ""
        // when the field is missing.
        return try {
            val jo = JSONObject(json)
            listInfo = jo.optJSONObject("list")?.let { ListInfo(it.optString("url"), it.optString("md5"), it.optString("file")) }
            isCheckEnabled = listInfo?.md5?.isNotEmpty() == true
            events.clear()
            val arr = jo.optJSONArray("events")
            // Each event image download starts right away; a failed one leaves no image file, so
            // showPopup skips that event.
            for (i in 0 until (arr?.length() ?: 0)) {
                val e = arr!!.getJSONObject(i)
                val item = PopupItem(e.optString("id"), e.optString("image"), e.optString("link"))
                events.add(item)
                val image = LiteFileDownloadManager(item.image)
                image.setListener(object : LiteFileDownloadManager.DownloadListener {
                    override fun onDownloadFinished(res: Int, succeeded: Boolean, isCompleted: Boolean) {
                        if (succeeded) {
                            FileHelper.writeBytes(item.imageFile(), image.data)
                        }
                    }
                })
                image.startDownload()
            }
            jo.optString("version")
        } catch (e: JSONException) {
            Logger.d("sspatcher", e.toString())
            null
        }
    }

    /**
     * Compares dot-separated parts as numbers, padding the shorter with zeros and reading
     * non-numeric parts as 0. Examples: "1.10" against "1.9" is newer; "1.2" against "1.2.0" is
     * not; "" against "1.0" is not.
     */
    private fun isNewer(latest: String, current: String): Boolean {
        val l = latest.split(".").map { it.toIntOrNull() ?: 0 }
        val c = current.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(l.size, c.size)) {
            val diff = l.getOrElse(i) { 0 } - c.getOrElse(i) { 0 }
            if (diff != 0) {
                return diff > 0
            }
        }
        return false
    }

    private fun readListJson(bytes: ByteArray?): String {
        // Null bytes mean the cached file of the current listInfo; otherwise the bytes are decoded
        // as UTF-8.
        return if (bytes == null) readListJsonFile(listInfo?.fileName ?: "") else String(bytes, Charsets.UTF_8)
    }

    private fun readListJsonFile(fileName: String): String {
        // A missing or unreadable file reads as "".
        return FileHelper.readText(FileHelper.getPrivateLocalFile(fileName)) ?: ""
    }

    private fun moveToState(next: PatchState) {
        // StateEnd is final, so a late download callback cannot reopen a finished check.
        if (state == PatchState.StateEnd) {
            return
        }
        state = next
        when (next) {
            PatchState.StateDiffList -> {
                // Reads the list now named by listFileName, which after a download is the file
                // just saved; bad JSON queues no removals.
                val removes = try {
                    JSONObject(readListJsonFile(listFileName)).optJSONArray("remove")
                } catch (e: JSONException) {
                    null
                }
                for (i in 0 until (removes?.length() ?: 0)) {
                    downloadQueue.removeList.add(removes!!.getString(i))
                }
                val json = latestListConfig?.data ?: ""
                val prevJson = prevListConfig?.data ?: ""
                // In manual mode the listener gets only the two data strings; otherwise it also
                // gets the queue to fill. Neither path starts downloads here.
                if (manualCheck) {
                    listConfigListener?.onCheck(json, prevJson)
                } else {
                    listCheckListener?.onCheck(json, prevJson, downloadQueue)
                }
            }
            PatchState.StateEnd -> completeListener?.onComplete()
            else -> {}
        }
    }

    /** Runs the downloads of the queue, as the game filled it. */
    fun retryDownloads() {
        // Resets state and the count so downloadTask's StateEnd is not blocked, while keeping the
        // items the listener queued.
        state = PatchState.StateDiffList
        downloadQueue.downloadedCount = 0
        handler.post(downloadTask)
    }

    /**
     * Only logs; listeners get progress through downloadStatusListener.
     */
    private fun updateProgress(current: Int, total: Int) {
        Logger.d("sspatcher", String.format(Locale.US, "progress (%d/%d)", current, total))
    }

    /**
     * Shows the popups of the events not confirmed yet over parent; a tap beside one closes it.
     * @return false if there is none to show
     */
    fun showPopup(parent: ViewGroup): Boolean {
        // Adds one view per unconfirmed event whose image decodes; later events are stacked on
        // top.
        for (item in events) {
            val bitmap = BitmapFactory.decodeFile(item.imageFile().path)
            if (prefs.getBoolean(CONFIRMED_KEY + item.id, false) || bitmap == null) {
                continue
            }
            val popup = DefaultImagePopupView(parent.context, bitmap)
            // Gives the popup its own click handler, so a tap on it does not reach the parent's
            // close handler.
            popup.setOnClickListener(emptyClickListener)
            // The whole image area confirms the event and opens its link.
            popup.addClickableArea(Rect(0, 0, bitmap.width, bitmap.height), popupConfirmClickListener(item.link, item, parent))
            (popup.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_IN_PARENT)
            parent.addView(popup)
        }
        // A tap on the parent removes the topmost popup, and reports onClosed(false) once the last
        // one is gone.
        parent.setOnClickListener {
            if (parent.childCount > 0) {
                parent.removeViewAt(parent.childCount - 1)
                if (parent.childCount == 0) {
                    closedListener?.onClosed(false)
                }
            }
        }
        // False when every event was confirmed or had no decodable image.
        return parent.childCount > 0
    }

    private fun dismissPopup(parent: ViewGroup) {
        parent.removeAllViews()
    }

    private fun buildLinkUrl(app: Application, link: String, item: PopupItem): String {
        // The link gets the event id and the device's udid as query parameters.
        return Uri.parse(link).buildUpon().appendQueryParameter("event_id", item.id)
            .appendQueryParameter("udid", UdidManager.getUdid(app)).toString()
    }

    private fun openLink(url: String) {
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context.
            application?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Logger.e("sspatcher", url, e)
        }
    }

    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as not connected.
        return cm.activeNetworkInfo?.isConnected == true
    }

    fun isNetworkAvailable(): Boolean = application?.let { isNetworkConnected(it) } ?: false

    fun getCurrentNetworkMode(): NetworkMode {
        val app = application ?: return NetworkMode.None
        // Airplane mode is checked first, so it is reported even while Wi-Fi is on.
        if (Settings.Global.getInt(app.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            return NetworkMode.Airplane
        }
        val info = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return when {
            info == null || !info.isConnected -> NetworkMode.None
            // Mobile maps to ThreeG; any other connected type maps to Wifi.
            info.type == ConnectivityManager.TYPE_MOBILE -> NetworkMode.ThreeG
            else -> NetworkMode.Wifi
        }
    }

    /** Does nothing on click. */
    private val emptyClickListener = View.OnClickListener { }

    /**
     * Logs the same cancel event as the back-key cancel below; the dismiss listener still loads
     * the list after either.
     */
    private val updateCancelClickListener = DialogInterface.OnClickListener { _, _ ->
        WebLogClient.getInstance().logEventKeyValue("patcher_update", "button", "cancel")
    }

    private val updateCancelListener = DialogInterface.OnCancelListener {
        WebLogClient.getInstance().logEventKeyValue("patcher_update", "button", "cancel")
    }

    /**
     * Confirms the popup item, closes the popup and opens the link built from it.
     */
    private fun popupConfirmClickListener(link: String, item: PopupItem, parent: ViewGroup?) = View.OnClickListener {
        item.confirm()
        if (parent != null) {
            dismissPopup(parent)
        }
        closedListener?.onClosed(true)
        val app = application
        if (app != null) {
            val url = buildLinkUrl(app, link, item)
            openLink(url)
        }
    }

    /**
     * Listener for the patcher popup closed event.
     */
    interface ClosedListener {
        /**
         * checked is true after a confirm tap and false when the last popup was closed by a tap
         * beside it.
         */
        fun onClosed(checked: Boolean)
    }

    /**
     * Listener for the download file status.
     */
    interface DownloadStatusListener {
        /**
         * cur counts files already present as well as finished downloads, failures included, up to
         * total.
         */
        fun onDownloadStatus(cur: Int, total: Int)
    }

    enum class NetworkMode { None, Airplane, ThreeG, Wifi }

    /**
     * StateEnd is terminal for moveToState until startCheck or retryDownloads sets state directly.
     */
    enum class PatchState { StateIdle, StateCheck, StateDiffList, StateEnd }

    class ListInfo(val url: String, val md5: String, val fileName: String)

    class ListConfig {
        /**
         * Holds the "data" field of a list JSON, or "" when it could not be read.
         */
        var data: String = ""

        companion object {
            const val FieldData = "data"
        }
    }

    class DownloadItem(val url: String, val md5: String, val fileName: String, val removeOld: Boolean)

    /** The files to download, as the game chose them from the list, and the files to remove. */
    class DownloadQueue {
        val items = ArrayList<DownloadItem>()
        val removeList = ArrayList<String>()
        /**
         * Reset by retryDownloads; downloadTask finishes when it reaches items.size.
         */
        var downloadedCount = 0

        fun enqueue(url: String, md5: String, fileName: String, removeOld: Boolean) {
            items.add(DownloadItem(url, md5, fileName, removeOld))
        }
    }

    class PopupItem(val id: String, val image: String, val link: String) {
        /**
         * The file name derives from the id alone, so events with the same id share one image
         * file.
         */
        fun imageFile(): File = FileHelper.getPrivateLocalFile("event_$id")

        /** A confirmed event is not shown again. */
        fun confirm() {
            // Goes through the shared instance's prefs, so it needs init to have run.
            getInstance().prefs.edit().putBoolean(CONFIRMED_KEY + id, true).apply()
        }
    }

    interface PrevCheckListener {
        /**
         * The returned value is ignored by moveToState.
         */
        fun onCheck(jsonData: String, prevJsonData: String): Boolean
    }

    interface ListCheckListener {
        /**
         * The listener is expected to enqueue items into listToUpdate; the return value is
         * ignored.
         */
        fun onCheck(jsonData: String, prevJsonData: String, listToUpdate: DownloadQueue): Boolean
    }

    interface CompleteListener {
        fun onComplete()
    }

    interface FirstTimeListener {
        fun onFirstTime()
    }

    companion object {
        /** Manifest meta-data: the base URL of the patch server. */
        const val SERVER_URL_KEY = "kr.co.sysavan.sspatcher.SERVER_URL"
        private const val CONFIRMED_KEY = "event_confirmed_"
        /**
         * The only instance, since the constructor is protected.
         */
        private val instance = SmartPatcher()

        @JvmStatic
        fun getInstance(): SmartPatcher = instance
    }
}
