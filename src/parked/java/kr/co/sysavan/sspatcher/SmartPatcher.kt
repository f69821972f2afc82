package kr.co.sysavan.sspatcher

import android.app.Application
import android.content.DialogInterface
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import java.util.Locale
import java.util.concurrent.ThreadPoolExecutor
import org.json.JSONException
import org.json.JSONObject

/**
 * Patcher Class
 */
open class SmartPatcher protected constructor() {

    private lateinit var handler: Handler

    private var application: Application? = null

    private var closedListener: OnPopupClosedListener? = null

    private lateinit var downloadQueue: DownloadItemQueue

    private var isCheckEnabled: Boolean = false

    private var downloadStatusListener: OnDownloadStatusListener? = null

    private var prevListConfig: ListConfig? = null
    private var latestListConfig: ListConfig? = null

    /**
     * Uses the cached list when its hash still matches, otherwise downloads the list.
     */
    private val loadListTask = Runnable {
        var hashMatched = false
        val info = listInfo
        if (info != null) {
            val md5 = info.md5.trim().toLowerCase(Locale.US)
            val file = PatchFiles.getFile(info.fileName)
            if (file.exists()) {
                hashMatched = if (!isCheckEnabled) true else md5.equals(PatchFiles.md5(file), ignoreCase = true)
            }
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
                        PatcherLog.d("sspatcher", e.toString())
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
                            PatcherLog.d("sspatcher", e.toString())
                        }
                    }
                }
                listFileName = info.fileName
            } else if (info.url.isNotEmpty()) {
                val downloader = HttpDownloader(info.url)
                downloader.setRetryCount(3)
                downloader.setListener(object : HttpDownloader.Listener {
                    override fun onResult(code: Int, success: Boolean, canceled: Boolean) {
                        if (!canceled && success) {
                            if (!success || code != 200) {
                                return
                            }
                            val latest = ListConfig()
                            val json = readListJson(downloader.getData())
                            val parsed: Boolean
                            try {
                                val jo = JSONObject(json)
                                latest.data = jo.optString(ListConfig.FieldData, "")
                                parsed = true
                            } catch (e: JSONException) {
                                PatcherLog.d("sspatcher", e.toString())
                                parsed = false
                            }
                            if (!parsed) {
                                Log.d("sspatcher", "Update files are not found.")
                                moveToState(PatchState.StateEnd)
                                return
                            }
                            if (latest.data.isNotEmpty()) {
                                listFileName = info.fileName
                                latestListConfig = latest
                                PatchFiles.writeText(PatchFiles.getFile(info.fileName), json)
                                moveToState(PatchState.StateDiffList)
                            } else {
                                moveToState(PatchState.StateEnd)
                            }
                        } else {
                            moveToState(PatchState.StateEnd)
                        }
                    }
                })
                downloader.start()
                return@Runnable
            }
            moveToState(PatchState.StateDiffList)
        }
    }

    /**
     * Removes listed files and downloads the files that are missing or outdated.
     */
    private val downloadTask = Runnable {
        PatcherLog.d("sspatcher", String.format(Locale.US, "download list cnt(%d)", downloadQueue.items.size))
        for (r in downloadQueue.removeList) {
            PatcherLog.d("sspatcher", String.format("remove file(%s)", r))
            PatchFiles.getFile(r).delete()
        }
        updateProgress(0, downloadQueue.items.size)
        if (downloadStatusListener != null) {
            downloadStatusListener?.onDownloadStatus(0, downloadQueue.items.size)
        }
        val ownExecutor = useOwnExecutor
        val executor: ThreadPoolExecutor = if (ownExecutor) DownloadExecutor() else SharedExecutors.getDefault()
        for (item in downloadQueue.items) {
            val md5 = PatchFiles.md5(PatchFiles.getFile(item.fileName))
            val needDownload: Boolean
            if (md5.isNotEmpty()) {
                if (md5.equals(item.md5, ignoreCase = true)) {
                    PatcherLog.d("sspatcher", String.format("already downloaded(%s,%s,%s)", item.url, item.fileName, item.md5))
                    downloadQueue.downloadedCount++
                    updateProgress(downloadQueue.downloadedCount, downloadQueue.items.size)
                    downloadStatusListener?.onDownloadStatus(downloadQueue.downloadedCount, downloadQueue.items.size)
                    needDownload = false
                } else {
                    if (item.removeOld) {
                        PatcherLog.d("sspatcher", String.format("old file. delete(%s,%s,%s)", item.url, item.fileName, item.md5))
                        PatchFiles.getFile(item.fileName).delete()
                    }
                    needDownload = true
                }
            } else {
                needDownload = true
            }
            if (needDownload) {
                val downloader = HttpDownloader(item.url)
                downloader.setListener(object : HttpDownloader.Listener {
                    override fun onResult(code: Int, success: Boolean, canceled: Boolean) {
                        val fileInfo = String.format("download file (%s,%s,%s)", item.url, item.fileName, item.md5)
                        PatcherLog.d("sspatcher", "Result: $code $success $canceled $fileInfo")
                        if (success && code == 200) {
                            val file = PatchFiles.getFile(item.fileName)
                            PatchFiles.writeBytes(file, downloader.getData())
                            if (!PatchFiles.md5(file).equals(item.md5, ignoreCase = true)) {
                                PatcherLog.d("sspatcher", String.format("download file but old. delete it (%s,%s,%s)", item.url, item.fileName, item.md5))
                                file.delete()
                            }
                        }
                        downloadQueue.downloadedCount++
                        updateProgress(downloadQueue.downloadedCount, downloadQueue.items.size)
                        downloadStatusListener?.onDownloadStatus(downloadQueue.downloadedCount, downloadQueue.items.size)
                        if (downloadQueue.downloadedCount >= downloadQueue.items.size) {
                            handler.post {
                                if (ownExecutor) {
                                    executor.shutdown()
                                }
                            }
                            PatcherLog.d("sspatcher", "download finish")
                            moveToState(PatchState.StateEnd)
                        }
                    }
                })
                downloader.start()
            }
        }
        if (downloadQueue.downloadedCount >= downloadQueue.items.size) {
            PatcherLog.d("sspatcher", "download finish")
            moveToState(PatchState.StateEnd)
        }
    }

    /** Does nothing on click. */
    private val emptyClickListener = View.OnClickListener { }

    private val updateCancelClickListener = DialogInterface.OnClickListener { _, _ ->
        EventLogger.getInstance().logEvent("patcher_update", "button", "cancel")
    }

    private val updateCancelListener = DialogInterface.OnCancelListener {
        EventLogger.getInstance().logEvent("patcher_update", "button", "cancel")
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
    interface OnPopupClosedListener {
        fun onClosed(checked: Boolean)
    }

    /**
     * Listener for the download file status.
     */
    interface OnDownloadStatusListener {
        fun onDownloadStatus(cur: Int, total: Int)
    }
}
