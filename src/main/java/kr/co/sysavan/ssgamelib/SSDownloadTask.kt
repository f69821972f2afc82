/*
 * Downloads one file over HTTP into a local directory, resuming from the bytes already on disk,
 * and reports progress to a registered receiver. exec launches the transfer on an IO coroutine.
 * That coroutine opens the file, requests the remaining range, records the expected total size in
 * shared preferences, streams the body and finally sets a DownloadResult. A second coroutine runs
 * JobWatcher to send the final Done or Canceled notification. setRootPath must come before exec
 * and the file checks, since every path is built from rootPath and fileName.
 */
package kr.co.sysavan.ssgamelib

import android.content.Context
import android.content.SharedPreferences

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.math.BigInteger
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import kr.co.sysavan.sspatcher.FileHelper
import kr.co.sysavan.sspatcher.Logger

import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * key is passed back on every receiver callback so a receiver can tell tasks apart; checksum is
 * the expected MD5 hex string, compared without regard to case.
 */
class SSDownloadTask(
    private val context: Context,
    private val key: String,
    private val url: String,
    private val fileName: String,
    @get:Suppress("unused")
    val checksum: String
) {
    /**
     * Ordinal order matters: onProgressUpdate turns a number back into a status by index.
     */
    enum class DownloadStatus {
        None, Pending, DoneGetfileSize, DownloadingNow, Done, Canceled
    }

    /**
     * Outcome of exec, read through getDownloadResult; Ok is also the starting value before any
     * transfer.
     */
    enum class DownloadResult {
        NotFinished, ConnectionFailed, StorageFailed, UnknownFailed, Canceled, Ok
    }

    companion object {
        const val LOGTAG = "SSDownloadTask"
        const val BUFFER_SIZE = 8192
        const val ConnectionFailed = 0
        const val StorageFailed = 1

        /**
         * Shared by every task, so replacing it changes the client for all later exec calls.
         */
        var httpClient: OkHttpClient = OkHttpClient()
    }

    interface IOnDownloadTaskReceiver {
        fun onDownloadTaskStatus(
            task: SSDownloadTask,
            key: String,
            status: DownloadStatus,
            downloadedSize: Long,
            totalSize: Long
        )
    }
    /**
     * Set by exec; cancel and isCancelled check isInitialized, so before exec cancel does nothing
     * and isCancelled returns false.
     */
    private lateinit var downloadJob: Job
    private var downloadTaskReceiver: IOnDownloadTaskReceiver? = null
    /**
     * Volatile because the download coroutine writes it while JobWatcher and callers read it from
     * other threads.
     */
    @Volatile
    internal var downloadedVal: Long = 0
        private set
    @Volatile
    internal var totalFileSize: Long = 0
        private set
    /**
     * Empty until setRootPath is called, in which case realFilePath becomes "/" followed by
     * fileName.
     */
    private var rootPath = ""
    var downloadStatus: DownloadStatus = DownloadStatus.Pending
        internal set
    private var realFilePath = ""
    /**
     * Scale of progress notifications: with 1000, a DownloadingNow callback fires each time the
     * completed per-mille changes.
     */
    private var progressMax = 1000
    /**
     * Holds each file's expected total size under its full path, written by exec and read by
     * isFileDownloadComplete.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(
        "SSDownloadTaskFile",
        Context.MODE_PRIVATE
    )

    /**
     * Returns the file's MD5 as 32 lowercase hex digits, zero-padded by %032x because BigInteger
     * drops leading zeros; returns an empty string if the path is unset, the file is missing or
     * reading fails.
     */
    private fun getFileChecksum(): String {
        var result = ""

        if (realFilePath.isNotEmpty() && File(realFilePath).exists())
            try {
                val inputStream = FileInputStream(realFilePath)
                val md = MessageDigest.getInstance("MD5")
                val dis = DigestInputStream(inputStream, md)
                val buffer = ByteArray(BUFFER_SIZE)
                // reading through the digest stream feeds the whole file into the digest
                dis.use { while (it.read(buffer) != -1); }

                val bytes = md.digest()
                result = String.format("%032x", BigInteger(1, bytes))
            } catch (e: Exception) {
                Logger.error(LOGTAG, "", e)
            }
        return result
    }

    /**
     * Example: rootPath "/sdcard/game/" and fileName "a.pak" give "/sdcard/game//a.pak", collapsed
     * to "/sdcard/game/a.pak".
     */
    private fun makeFilePath() {
        val path = "$rootPath/$fileName"
        realFilePath = path.replace("//", "/")
    }

    fun setDownloadTaskReceiver(receiver: IOnDownloadTaskReceiver) {
        downloadTaskReceiver = receiver
    }

    /**
     * values()[status.ordinal] yields the same status; without a receiver nothing happens, and the
     * callback runs on the calling thread, an IO thread when called from exec.
     */
    internal fun notifyStatus(status: DownloadStatus, downloadedSize: Long, totalSize: Long) {
        downloadTaskReceiver?.onDownloadTaskStatus(
            this,
            key,
            DownloadStatus.values()[status.ordinal],
            downloadedSize,
            totalSize
        )
    }

    /**
     * Called by JobWatcher when the job was cancelled; replaces the Done status that exec sets at
     * its end.
     */
    internal fun onCancelled() {
        downloadStatus = DownloadStatus.Canceled
        notifyStatus(downloadStatus, downloadedVal, totalFileSize)
    }

    private fun onPostExecute() {
        if (downloadStatus == DownloadStatus.Done) {
            notifyStatus(downloadStatus, downloadedVal, totalFileSize)
        }
    }

    fun cancel() {
        if (::downloadJob.isInitialized) {
            downloadJob.cancel()
        }
    }

    /**
     * False when either checksum is empty, so a task with no expected checksum never validates.
     */
    fun checkValidFile(): Boolean {
        makeFilePath()
        val fileChecksum = getFileChecksum()

        val checksumStr = checksum
        return fileChecksum.isNotEmpty() && checksumStr.isNotEmpty() &&
                fileChecksum.equals(checksumStr, true)
    }

    /**
     * Returns at once while the work runs on Dispatchers.IO; each call replaces downloadJob, so
     * cancel affects only the latest launch.
     */
    fun exec() {
        with(CoroutineScope(Dispatchers.IO)) {
            downloadJob = launch {
                downloadResult = DownloadResult.Ok
                var randomAccessFile: RandomAccessFile? = null
                var body: ResponseBody? = null

                // Covers a cancel that arrives before the coroutine body starts.
                if (isCancelled()) {
                    downloadResult = DownloadResult.Canceled
                } else {
                    var errType: DownloadResult? = null
                    try {
                        makeFilePath()
                        // Mode rw creates the file if absent and keeps existing bytes for
                        // resuming.
                        randomAccessFile = RandomAccessFile(realFilePath, "rw")
                    } catch (e: IOException) {
                        errType = DownloadResult.StorageFailed
                    } catch (e: Exception) {
                        errType = DownloadResult.UnknownFailed
                    }
                    if (errType == null) {
                        try {
                            // The bytes already on disk become the resume offset, 0 for a new
                            // file.
                            downloadedVal = randomAccessFile!!.length()

                            val downUrl = url
                            var response: Response?

                            val reqBuilder = Request.Builder()
                            reqBuilder.url(downUrl)

                            with(reqBuilder) {
                                cacheControl(CacheControl.FORCE_NETWORK)
                                if (downloadedVal > 0) {
                                    // resume after the bytes already stored in the file
                                    randomAccessFile.seek(downloadedVal)

                                    // Example: 5000 stored bytes give "bytes=5000-", and a server
                                    // honouring it answers 206 with the remaining bytes.
                                    header(
                                        "Range",
                                        String.format(Locale.US, "bytes=%d-", downloadedVal)
                                    )
                                } else {
                                    header("Accept-Encoding", "deflate")
                                }
                            }

                            response = httpClient.newCall(reqBuilder.build()).execute()

                            // Any non-2xx response becomes an IOException, reported as
                            // ConnectionFailed.
                            if (response?.isSuccessful != true) {
                                response?.close()
                                throw IOException("Unexpected code ${response}")
                            }
                            if (downloadedVal > 0 && response.code != 206) {
                                // the server ignored the range and sends the whole file: write it from the start
                                randomAccessFile.setLength(0)
                                downloadedVal = 0
                            }

                            body = response.body
                            if (body != null) {
                                val len = body.contentLength()
                                // Without a length the total, the progress ratio and the final
                                // size check cannot be computed, so an unknown length fails as
                                // ConnectionFailed.
                                if (len == -1L) {
                                    throw IOException("content length is -1 ${response}")
                                }
                                // Example: 5000 bytes on disk and a 206 body of 15000 bytes give
                                // totalFileSize 20000.
                                totalFileSize = downloadedVal + len
                                // Stored before streaming so isFileDownloadComplete can later tell
                                // a partial file from a finished one.
                                with(preferences.edit()) {
                                    putLong(realFilePath, totalFileSize)
                                    apply()
                                }
                                downloadStatus = DownloadStatus.DoneGetfileSize
                                notifyStatus(downloadStatus, downloadedVal, totalFileSize)

                                // Only the bytes still to come are compared with the free space
                                // FileHelper reports for rootPath.
                                val retVal =
                                    len > FileHelper.getUsableSpace(File(rootPath))
                                if (retVal) {
                                    downloadResult = DownloadResult.StorageFailed
                                }
                            }
                        } catch (e: IOException) {
                            errType = DownloadResult.ConnectionFailed
                        } catch (e: Exception) {
                            errType = DownloadResult.UnknownFailed
                        }
                    }
                    errType?.let { downloadResult = it }
                    if (downloadResult == DownloadResult.ConnectionFailed
                        || downloadResult == DownloadResult.UnknownFailed
                    ) {
                    }
                }
                // Streaming runs only when setup left the result Ok, the job is still active and a
                // body exists.
                if (downloadResult == DownloadResult.Ok
                    && isActive
                    && body != null
                ) {
                    val bytes = ByteArray(BUFFER_SIZE)
                    var bytes_read = 0
                    var progressPercent = -1
                    var inputStream: InputStream? = null
                    try {
                        inputStream = body.byteStream()
                        // isActive is rechecked per chunk so cancel stops the loop between reads.
                        while (isActive) {
                            bytes_read = inputStream.read(bytes, 0, BUFFER_SIZE)
                            if (bytes_read == -1) {
                                break
                            }
                            randomAccessFile!!.write(bytes, 0, bytes_read)
                            downloadedVal += bytes_read

                            // Example: progressMax 1000, totalFileSize 4000000 and downloadedVal
                            // 8192 give 8192000 / 4000000 = 2, and a callback fires only when this
                            // integer changes.
                            val thisProgressPercent = ((downloadedVal * progressMax) / totalFileSize).toInt()
                            if (thisProgressPercent != progressPercent) {
                                progressPercent = thisProgressPercent

                                downloadStatus = DownloadStatus.DownloadingNow
                                notifyStatus(downloadStatus, downloadedVal, totalFileSize)
                            }
                        }
                    } catch (e: IOException) {
                        downloadResult = DownloadResult.ConnectionFailed
                    } catch (e: Exception) {
                        downloadResult = DownloadResult.UnknownFailed
                    } finally {
                        try {
                            inputStream?.close()
                        } catch (e: Exception) {
                        }
                    }
                }

                // Body and file are closed after every outcome, including failure and
                // cancellation.
                try {
                    body?.close()
                } catch (e: Exception) {
                    Logger.error(LOGTAG, "", e)
                }

                try {
                    randomAccessFile?.close()
                } catch (e: Exception) {
                    Logger.error(LOGTAG, "", e)
                }

                // Cancellation overrides any earlier result; otherwise an Ok transfer that stopped
                // short of the total becomes UnknownFailed.
                if (!isActive) {
                    downloadResult = DownloadResult.Canceled
                } else if (downloadResult == DownloadResult.Ok) {
                    if (downloadedVal != totalFileSize) {
                        downloadResult = DownloadResult.UnknownFailed
                    }
                }
                // Set on every outcome, so the result, not the status, tells success from failure;
                // JobWatcher sends the final notification once the job ends.
                downloadStatus = DownloadStatus.Done
            }

            // The watcher runs in its own scope, so cancelling downloadJob does not cancel it and
            // it can still report Canceled.
            downloadJob.let {
                CoroutineScope(Dispatchers.IO).launch {
                    JobWatcher(it, this@SSDownloadTask).watch()
                }
            }
        }
    }

    private var downloadResult: DownloadResult = DownloadResult.Ok
    /**
     * Returns the value exec last stored, which is Ok before exec runs and while the transfer is
     * still in progress.
     */
    fun getDownloadResult(): DownloadResult {
        val result: DownloadResult
        try {
            result = downloadResult
        } catch (e: CancellationException) {
            return DownloadResult.Canceled
        } catch (e: Exception) {
            return DownloadResult.NotFinished
        }
        return result
    }

    fun isCancelled(): Boolean {
        return if (!::downloadJob.isInitialized) {
            false
        } else {
            downloadJob.isCancelled
        }
    }

    /**
     * The default -1 never equals a file length, so a file with no stored total counts as
     * incomplete; a partial file stays false until its length matches the stored total.
     */
    fun isFileDownloadComplete(): Boolean {
        makeFilePath()

        val file = File(realFilePath)
        if (file.exists()) {
            return file.length() == preferences.getLong(realFilePath, -1)
        }
        return false
    }

    fun isFileExist(): Boolean {
        makeFilePath()

        val file = File(realFilePath)
        return file.exists()
    }

    /**
     * Expects at least three values: a DownloadStatus ordinal, the downloaded size and the total
     * size; fewer values, or an ordinal outside 0..5, throws.
     */
    fun onProgressUpdate(vararg values: Long) {
        downloadTaskReceiver?.onDownloadTaskStatus(
            this,
            key,
            DownloadStatus.values()[values[0].toInt()],
            values[1],
            values[2]
        )
    }

    fun setProgressMax(progressMax: Int) {
        this.progressMax = progressMax
    }

    fun setRootPath(rootPath: String) {
        this.rootPath = rootPath
    }

    /**
     * True only if the job was not cancelled, the result is Ok and the MD5 matches; on a mismatch
     * with deleteIfInvalid the file is removed, and any exception yields false.
     */
    fun validateCheckSum(deleteIfInvalid: Boolean): Boolean {
        try {
            if (!isCancelled()) {
                if (getDownloadResult() == DownloadResult.Ok) {
                    if (!checkValidFile()) {
                        if (deleteIfInvalid) {
                            val f = File(realFilePath)
                            if (f.exists()) {
                                f.delete()
                            }
                        }
                    } else {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
        }
        return false
    }
}
