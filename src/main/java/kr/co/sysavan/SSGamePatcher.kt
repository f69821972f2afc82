/*
 * Connects a game to SmartPatcher: the game's side is either the external functions or a
 * registered Unity handler, chosen by isUnity. Callers set the application, activity and queue
 * message, then call initPatcher. initPatcher posts InitPatcher to a main-looper handler, which
 * configures WebLogClient and SmartPatcher, registers listeners and starts the check. Every
 * patcher callback is passed through commonQueueMessage.run to the game. The file-list check lets
 * the game return a filtered JSON list whose entries are queued for download, then ResumePatcher
 * retries downloads. The local-file helpers map each URL to the same flattened file name that
 * downloads use.
 */
package kr.co.sysavan

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.DigestInputStream
import java.security.MessageDigest

import kr.co.sysavan.sscore.GameContext
import kr.co.sysavan.ssgamelib.CommonGLQueueMessage
import kr.co.sysavan.sspatcher.FileHelper
import kr.co.sysavan.sspatcher.SmartPatcher
import kr.co.sysavan.sspatcher.WebLogClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The singleton keeps Application and Activity references in static fields, so the lint warning
 * about static context fields is suppressed.
 */
@SuppressLint("StaticFieldLeak")
object SSGamePatcher {

//region Var.
    private const val webLogUrl = "http://weblog.example/q.php"
    /**
     * Meta-data key whose value becomes the WebLogClient URL; webLogUrl is used when app is null
     * or the lookup yields null.
     */
    const val WEBLOG_URL_KEY = "kr.co.sysavan.sspatcher.WEBLOG_URL"

    /**
     * Stored by initPatcher and passed to SmartPatcher.configure only when the InitPatcher message
     * is handled.
     */
    var cmsId: String = ""
    var appId: String = ""

    var app: Application? = null
    var act: Activity? = null
    /**
     * Chooses, for every forwarded callback, between the patcherUnityHandler path and the external
     * functions; set through setUnityMode.
     */
    var isUnity: Boolean = false
    /**
     * Every listener callback is delivered through this; while it is null, callbacks reach neither
     * the game nor the Unity handler.
     */
    var commonQueueMessage: CommonGLQueueMessage? = null
    var patcherUnityHandler: SSGamePatcherUnityHandler? = null

    /**
     * Senders use Msg.X.ordinal as Message.what, and handleMessage indexes values() with it, so
     * the order of these constants is the message protocol.
     */
    enum class Msg {
        InitPatcher,
        ResumePatcher,
        ShowEvents
    }

    @SuppressLint("HandlerLeak")
    var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A what value outside 0..2 makes the values() lookup throw.
            val msg1 = Msg.values()[msg.what]
            when (msg1) {
                Msg.InitPatcher -> initPatcherInternal()
                Msg.ResumePatcher -> SmartPatcher.getInstance().retryDownloads()
                Msg.ShowEvents -> showEventsInternal()
                else -> {}
            }
        }
    }

    /** Tells the game that an event popup closed. */
    private val eventPopupClosedListener = object : SmartPatcher.ClosedListener {
        override fun onClosed(appExitIntended: Boolean) {
            commonQueueMessage?.let {
                // Runs on the game's queue rather than on the thread SmartPatcher calls back on.
                it.run(Runnable {
                    if (isUnity) {
                        onUnityEventPopupClosed(appExitIntended)
                    } else {
                        onEventPopupClosed(appExitIntended)
                    }
                })
            }
        }
    }
//endregion

//region Internal.
    @JvmStatic
    fun calcMD5(path: String): String {
        val file = File(path)
        // Returns "" for a missing, unreadable or non-regular file instead of throwing.
        if (file.exists() && file.canRead() && file.isFile) {
            var fis: FileInputStream? = null
            try {
                fis = FileInputStream(path)
                val md = MessageDigest.getInstance("MD5")
                val dis = DigestInputStream(fis, md)
                val buffer = ByteArray(8192)
                while (dis.read(buffer) != -1);
                // The DigestInputStream updated md while the loop read the file in 8192-byte
                // chunks, so the digest covers the whole file.
                val md5data = md.digest()
                // BigInteger(1, ...) treats the bytes as positive and %032x left-pads with zeros,
                // e.g. a digest starting 0x00 0x0f still gives 32 hex characters starting "000f".
                return String.format("%032x", BigInteger(1, md5data))
            } catch (e: Exception) {
            } finally {
                try {
                    fis?.close()
                } catch (ignore: Exception) {
                }
            }
        }
        // Reached on a rejected file or on any exception while reading.
        return ""
    }

    @JvmStatic
    fun convertUrlToLocalPath(url: String): String {
        var localPath = ""
        val length = url.length
        // An empty url gives an empty path.
        if (length > 0) {
            val uri: Uri = Uri.parse(url)
            uri.path?.let {
                val path: String = it.substring(1)
                localPath = path.replace("/", "_")
            }
        }
        return localPath
    }

    @JvmStatic
    fun initPatcherInternal() {
        val webLogClient = WebLogClient.getInstance()
        // Set before the patcher starts, so any logs from the check go to this URL.
        webLogClient.setUrl(app?.let { GameContext.metaData(it).getString(WEBLOG_URL_KEY) } ?: webLogUrl)

        val instance = SmartPatcher.getInstance()
        act?.let { instance.setActivity(it) }
        app?.let { instance.init(it) }

        instance.configure(cmsId, appId)
        // All listeners below are registered before startCheck, so no early callback is missed.
        instance.setStartEnabled(false)

        // Sends the list to the Unity handler whatever isUnity says; resumeCheckToBeUpdatedFile is
        // the matching entry point for the filtered result.
        instance.setListConfigListener(object : SmartPatcher.PrevCheckListener {
            override fun onCheck(jsonData: String, prevJsonData: String): Boolean {
                commonQueueMessage?.let {
                    it.run(Runnable { onUnityCheckToBeUpdatedFileUnity(jsonData) })
                }
                return true
            }
        })

        instance.setListCheckListener(object : SmartPatcher.ListCheckListener {
            // Returns true at once; filtering and enqueueing happen later on the game queue, and
            // ResumePatcher is then posted.
            override fun onCheck(jsonData: String, prevJsonData: String, listToUpdate: SmartPatcher.DownloadQueue): Boolean {
                commonQueueMessage?.let {
                    it.run(Runnable {
                        // The external function gets the whole list and returns a JSON array of
                        // {"url","checksum"} objects to download; an empty string queues nothing.
                        onCheckToBeUpdatedFile(jsonData).also { jsonToBeFiltered ->
                            val length = jsonToBeFiltered.length
                            if (length > 0) {
                                try {
                                    val arr = JSONArray(jsonToBeFiltered)
                                    val c = arr.length()
                                    for (i in 0 until c) {
                                        // A non-object element throws JSONException, which stops
                                        // the loop; entries queued before it stay queued.
                                        val obj: JSONObject? = arr.getJSONObject(i)
                                        obj?.let {
                                            // Missing keys become "" through optString.
                                            val url: String = obj.optString("url");
                                            val md5: String = obj.optString("checksum");
                                            val localPath: String = convertUrlToLocalPath(url);
                                            val dq = listToUpdate
                                            dq.enqueue(url, md5, localPath, true);
                                        }
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        // Posted even when nothing was queued or the JSON failed, so the patcher
                        // always resumes after filtering.
                        handler.sendEmptyMessage(Msg.ResumePatcher.ordinal)
                    })
                }
                return true
            }
        })

        instance.setDownloadStatusListener(object : SmartPatcher.DownloadStatusListener {
            override fun onDownloadStatus(current: Int, total: Int) {
                commonQueueMessage?.let {
                    it.run(Runnable {
                        if (isUnity) {
                            onUnityNotiDownloadStatus(current, total)
                        } else {
                            onNotiDownloadStatus(current, total)
                        }
                    })
                }
            }
        })

        // Default closed listener; showEventsInternal replaces it with one that also removes its
        // overlay.
        instance.setClosedListener(eventPopupClosedListener)

        instance.setCompleteListener(object : SmartPatcher.CompleteListener {
            override fun onComplete() {
                // Pending web logs are flushed on the callback thread before the game is told the
                // patch finished.
                WebLogClient.getInstance().sendPending()
                commonQueueMessage?.let {
                    it.run(Runnable {
                        if (isUnity) {
                            onUnityPatchComplete()
                        } else {
                            onPatchComplete()
                        }
                    })
                }
            }
        })

        instance.setFirstTimeListener(object : SmartPatcher.FirstTimeListener {
            override fun onFirstTime() {
                commonQueueMessage?.let {
                    it.run(Runnable {
                        if (isUnity) {
                            onUnityFirstTimeAppInstall()
                        } else {
                            onFirstTimeAppInstall()
                        }
                    })
                }
            }
        })

        // Started last, once activity, ids and all listeners are in place.
        instance.startCheck()
    }

    @JvmStatic
    fun showEventsInternal() {
        // Does nothing while no activity is set.
        act?.let { activity ->
            val window = activity.window
            val rootView: View? = window.decorView.findViewById(android.R.id.content)
            // The cast requires the content view to be a FrameLayout; otherwise it throws.
            val root = rootView as FrameLayout
            val rlp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // A full-size overlay added on top of the game content, which gives the popup its own
            // container.
            val eventLayout = RelativeLayout(act).also { it.layoutParams = rlp }
            root.addView(eventLayout)
            val success: Boolean = SmartPatcher.getInstance().showPopup(eventLayout)
            if (success) {
                // This replacement stays registered after the popup closes; it removes the overlay
                // before running the shared close handling.
                SmartPatcher.getInstance().setClosedListener(object : SmartPatcher.ClosedListener {
                    override fun onClosed(appExitIntended: Boolean) {
                        root.removeView(eventLayout)
                        eventPopupClosedListener.onClosed(appExitIntended)
                    }
                })
            } else {
                // Nothing was shown, so the empty overlay is taken away at once.
                root.removeView(eventLayout)
            }
        }
    }
//endregion

//region For Android.

    @JvmStatic
    external fun onFirstTimeAppInstall()

    /**
     * Takes the full file list JSON and returns the filtered JSON array to download, or "" for
     * none.
     */
    @JvmStatic
    external fun onCheckToBeUpdatedFile(jsonData: String): String

    @JvmStatic
    external fun onNotiDownloadStatus(current: Int, total: Int)

    @JvmStatic
    external fun onPatchComplete()

    @JvmStatic
    external fun onEventPopupClosed(appExitIntended: Boolean)

    interface SSGamePatcherQueueMessage : CommonGLQueueMessage

//endregion

//region For Unity.
    @JvmStatic
    fun setUnityMode(unityMode: Boolean) {
        isUnity = unityMode
        // The same flag also puts SmartPatcher into manual-check mode.
        SmartPatcher.getInstance().setManualCheck(unityMode)
    }

    @JvmStatic
    fun setQueueMessage(q: CommonGLQueueMessage) {
        // Must be set before patcher callbacks arrive, or they are not delivered.
        commonQueueMessage = q
    }

    @JvmStatic
    fun resumeCheckToBeUpdatedFile(jsonToBeFiltered: String) {
        // Mirrors the list-check filtering, but enqueues into SmartPatcher's own download queue;
        // with no queue message set, nothing is queued and ResumePatcher is not posted.
        commonQueueMessage?.let {
            it.run(Runnable {
                val length = jsonToBeFiltered.length
                if (length > 0) {
                    try {
                        val dq = SmartPatcher.getInstance().getDownloadQueueInstance()
                        val arr = JSONArray(jsonToBeFiltered)
                        val c = arr.length()
                        for (i in 0 until c) {
                            val obj: JSONObject? = arr.getJSONObject(i)
                            obj?.let {
                                val url: String = obj.optString("url");
                                val md5: String = obj.optString("checksum");
                                val localPath: String = convertUrlToLocalPath(url);
                                dq.enqueue(url, md5, localPath, true);
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                handler.sendEmptyMessage(Msg.ResumePatcher.ordinal)
            })
        }
    }

    interface SSGamePatcherUnityHandler {
        fun onUnityCheckToBeUpdatedFileUnity(jsonData: String)
        fun onUnityEventPopupClosed(intended: Boolean)
        fun onUnityFirstTimeAppInstall()
        fun onUnityNotiDownloadStatus(current: Int, total: Int)
        fun onUnityPatchComplete()
    }

    @JvmStatic
    fun setUnityHandler(h: SSGamePatcherUnityHandler) {
        patcherUnityHandler = h
    }

    @JvmStatic
    fun onUnityCheckToBeUpdatedFileUnity(jsonData: String) {
        // Each forwarding method does nothing while no Unity handler is set.
        patcherUnityHandler?.onUnityCheckToBeUpdatedFileUnity(jsonData)
    }

    @JvmStatic
    fun onUnityEventPopupClosed(intended: Boolean) {
        patcherUnityHandler?.onUnityEventPopupClosed(intended)
    }

    @JvmStatic
    fun onUnityFirstTimeAppInstall() {
        patcherUnityHandler?.onUnityFirstTimeAppInstall()
    }

    @JvmStatic
    fun onUnityNotiDownloadStatus(current: Int, total: Int) {
        patcherUnityHandler?.onUnityNotiDownloadStatus(current, total)
    }

    @JvmStatic
    fun onUnityPatchComplete() {
        patcherUnityHandler?.onUnityPatchComplete()
    }
//endregion

//region Misc. Methods.
    @JvmStatic
    fun getListConfig(): String {
        // Returns "" when no previous list config is stored.
        return SmartPatcher.getInstance().getPrevListConfigInstance()?.data ?: ""
    }

    @JvmStatic
    fun getPatchFilePath(url: String): String {
        // Uses the same name mapping as queued downloads, so a URL finds its downloaded file, e.g.
        // ".../a/b.txt" maps to private file "a_b.txt".
        return FileHelper.getPrivateLocalFile(convertUrlToLocalPath(url)).absolutePath
    }

    @JvmStatic
    fun isPatchFileExist(url: String): Boolean {
        return FileHelper.getPrivateLocalFile(convertUrlToLocalPath(url)).exists()
    }

    @JvmStatic
    fun getTextDataFromUrl(url: String): String {
        // Returns "" when FileHelper.readTextFile yields null.
        return FileHelper.readTextFile(FileHelper.getPrivateLocalFile(convertUrlToLocalPath(url))) ?: ""
    }
//endregion

//region Interface Methods.
    @JvmStatic
    fun setApplication(application: Application): Unit {
        app = application
        // SmartPatcher is initialised here and again in initPatcherInternal while app is set.
        SmartPatcher.getInstance().init(application)
    }

    @JvmStatic
    fun setActivity(activity: Activity): Unit {
        act = activity
    }

    @JvmStatic
    fun initPatcher(cmsId: String, appId: String): Unit {
        this.cmsId = cmsId
        this.appId = appId
        // Only stores ids and posts a message; the setup reads app, act and isUnity as they stand
        // when the main thread handles it.
        handler.sendEmptyMessage(Msg.InitPatcher.ordinal)
    }

    @JvmStatic
    fun setStartWithoutVersionInfo(suppressed: Boolean): Unit {
        // Suppressing SmartPatcher's alert is what this setter controls.
        SmartPatcher.getInstance().setSuppressAlert(suppressed)
    }

    @JvmStatic
    fun showEvents(): Unit {
        // Posted so the overlay is built on the main thread.
        handler.sendEmptyMessage(Msg.ShowEvents.ordinal)
    }

//endregion
}
