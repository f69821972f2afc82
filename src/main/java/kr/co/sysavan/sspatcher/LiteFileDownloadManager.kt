/*
 * Downloads one URL into memory over OkHttp on a background coroutine, retries failed attempts and
 * reports the outcome on the main thread. startDownload runs a loop on the IO dispatcher. Each
 * attempt builds a forced-network request, reads the body, unzipping it when gzip is used, and
 * stores the bytes in data. The fields succeeded, finished and statusCode carry each attempt's
 * result out of the loop to the listener call. Set the listener and the retry limit before
 * startDownload, because the coroutine reads both while it runs.
 */
package kr.co.sysavan.sspatcher

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.SocketTimeoutException
import java.util.Locale
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

class LiteFileDownloadManager(url: String) {
    private var url = ""
    /**
     * Replaced only when an attempt reads a body, so it stays an empty array until a download
     * succeeds. It is written from the IO thread.
     */
    var data = ByteArray(0)
        private set
    /**
     * Counts attempts and is not reset by startDownload, so a second call on the same object
     * starts with the attempts already used.
     */
    private var retryCount = 0
    /**
     * Number of retries after the first attempt. With 1, the loop runs at most twice: retryCount
     * becomes 1, then 2, and 2 > 1 ends it. With 0 there is only one attempt.
     */
    private var maxRetries = 1
    private var listener: DownloadListener? = null
    /**
     * HTTP code of the latest attempt, or -1 if that attempt threw before a response arrived.
     */
    private var statusCode = -1
    private var succeeded = false
    /**
     * True when an attempt ended with an HTTP response or a socket timeout, false when any other
     * exception was caught. It is passed to the listener as isCompleted.
     */
    private var finished = false
    /**
     * The constructor sets this to true through setUrl, so every request asks for gzip.
     */
    private var urlSet = false
    /**
     * With 10000 for both timeouts the shared client is used. Any other value makes each attempt
     * build its own client.
     */
    private var readTimeout = 10000
    private var connectTimeout = 10000
    private val stats = DownloadStats()

    init {
        setUrl(url)
    }

    fun setListener(cb: DownloadListener) {
        listener = cb
    }

    fun setMaxRetries(cnt: Int) {
        maxRetries = cnt
    }

    // ByteArray => String
    val dataString: String
        get() = String(data, Charsets.UTF_8)

    fun startDownload() {
        // Starts on Default and switches to IO for the blocking call and the stream reads. The
        // listener call is launched on Main only after the IO block returns.
        CoroutineScope(Dispatchers.Default).launch {
            withContext(Dispatchers.IO) {
                do {
                    var res = -1
                    var stream: InputStream? = null
                    var body: ResponseBody? = null
                    try {
                        var dataRead = false
                        val startTime = System.currentTimeMillis()
                        // Shadows the companion client so that a custom-timeout client replaces it
                        // for this attempt only.
                        var client = client
                        if ((readTimeout != 10000) || (connectTimeout != 10000)) {
                            client = NetworkClient.createHttpClient(
                                readTimeout.toLong(), connectTimeout.toLong()
                            )
                        }
                        val request = Request.Builder()
                        request.url(url)
                        // FORCE_NETWORK skips any cached response, so every attempt reaches the
                        // server.
                        request.cacheControl(CacheControl.FORCE_NETWORK)

                        // Ask the server for gzip-compressed content
                        if (urlSet) {
                            request.addHeader("Accept-Encoding", "gzip")
                        }
                        // Blocks this IO thread. Connection failures throw here, and the catches
                        // below sort them into timeouts and other errors.
                        val response = client.newCall(request.build()).execute()
                        res = response.code
                        val requestTime = System.currentTimeMillis() - startTime
                        stats.recordRequestTime(requestTime)
                        // HTTP 응답 성공 여부 확인
                        if (response.isSuccessful) {
                            // Times only the body read, separately from the request time recorded
                            // above.
                            val startWriteTime = System.currentTimeMillis()
                            body = response.body
                            // A missing body or stream leaves dataRead false, so a 2xx reply with
                            // no content still counts as failure and is retried.
                            if (body != null) {
                                val contentStream = body.byteStream()
                                if (contentStream != null) {
                                    stream = contentStream
                                    val contentEncoding = response.header("Content-Encoding")
                                    var zipStream: InputStream = contentStream
                                    // Server 가 GZip 을 사용해서 압축 중인지 확인하고 GZipInputStream 으로 처리
                                    if (contentEncoding != null && contentEncoding.equals("gzip", ignoreCase = true)) {
                                        try {
                                            // GZIPInputStream reads the header as it is built. A
                                            // bad header throws here, is logged and rethrown, and
                                            // the general catch then marks the attempt unfinished.
                                            zipStream = GZIPInputStream(contentStream)
                                        } catch (e: Exception) {
                                            Logger.error(
                                                "sspatcher",
                                                "",
                                                e
                                            )
                                            throw e
                                        }
                                    }
                                    // 서버로 부터 응답을 produce
                                    data = readStream(zipStream)
                                    dataRead = true
                                    val writeTime = System.currentTimeMillis() - startWriteTime
                                    stats.recordWriteTime(writeTime)
                                }
                            }
                        } else {
                            // Non-2xx replies are closed unread. succeeded stays false, the loop
                            // retries, and statusCode keeps the error code.
                            response.close()
                        }
                        // Success depends on whether bytes were read, not only on the HTTP status.
                        succeeded = dataRead
                        finished = true
                    } catch (e: SocketTimeoutException) {
                        // A timeout counts as a finished but failed attempt, unlike the other
                        // exceptions below.
                        succeeded = false
                        finished = true
                    } catch (e: Exception) {
                        Logger.error(
                            "sspatcher",
                            "",
                            e
                        )
                        // Any other error, including a gzip or read failure, reports finished as
                        // false.
                        succeeded = false
                        finished = false
                    } finally {
                        // Each close has its own try, so a failure closing one still lets the
                        // other close. Both are null unless a successful response supplied a body.
                        try {
                            stream?.close()
                        } catch (e: Exception) {
                            Logger.error(
                                "sspatcher",
                                "",
                                e
                            )
                        }
                        try {
                            body?.close()
                        } catch (e: Exception) {
                            Logger.error(
                                "sspatcher",
                                "",
                                e
                            )
                        }
                    }
                    // Incremented after every attempt, successful or not.
                    retryCount++
                    statusCode = res
                    // Success stops retrying at once, and a first-try success leaves retryCount at
                    // 1.
                    if (succeeded) {
                        break
                    }
                    // Logs only when another attempt will follow. With maxRetries 1, the message
                    // shows (1/1) before the second try.
                    if (retryCount <= maxRetries) {
                        val msg = String.format(
                            Locale.US,
                            "Retry donwload. (%d/%d) url: %s",
                            retryCount,
                            maxRetries,
                            url
                        )
                        Logger.debug("sspatcher", msg)
                    }
                } while (retryCount <= maxRetries)
            }
            // The listener sees the statusCode, succeeded and finished values of the last attempt.
            // If no listener is set, nothing is reported.
            launch(Dispatchers.Main) {
                listener?.onDownloadFinished(statusCode, succeeded, finished)
            }
        }
    }

    private fun setUrl(url: String) {
        this.url = url
        setUrlSet(true)
    }

    private fun setUrlSet(set: Boolean) {
        urlSet = set
    }

    @Throws(IOException::class)
    fun readStream(inputStream: InputStream): ByteArray {
        val byteArrayOutputStream: ByteArrayOutputStream = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        var bytesRead: Int
        while ((inputStream.read(buffer).also { bytesRead = it }) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead)
        }
        return byteArrayOutputStream.toByteArray()
    }

    interface DownloadListener {
        /**
         * res is the last attempt's HTTP code or -1, and isCompleted carries the finished flag.
         */
        fun onDownloadFinished(res: Int, succeeded: Boolean, isCompleted: Boolean)
    }

    class DownloadStats {
        fun recordRequestTime(time: Long) {
        }

        fun recordWriteTime(time: Long) {
        }
    }

    companion object {
        /**
         * One client for all instances. Every attempt with the default timeouts reuses it.
         */
        private val client: OkHttpClient = NetworkClient.createHttpClient(10000, 10000)
    }
}
