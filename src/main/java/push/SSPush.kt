/*
 * Sets up FCM push and talks to the push server. init must run before requireClient. It copies
 * settings into PushManager, creates the notification channel, builds the Client and registers a
 * process lifecycle observer. Client stores the last sent token and on/off pair in its own
 * preferences. Each post runs on the IO dispatcher.
 */
package push

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.sysavan.sscore.GameContext
import kr.co.sysavan.sscore.Logger
import kr.co.sysavan.sspatcher.NetworkClient
import kr.co.sysavan.sspush.PushManager
import kr.co.sysavan.sspush.SSPushProcessLifecycleObserver
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * FCM 푸시의 시작점. init 은 알림 채널을 만들고, 푸시 서버의 client 를 두고, 앱이 앞으로 나올 때마다 토큰을 맞춘다.
 * 푸시 서버의 주소는 manifest meta-data kr.co.sysavan.sspush.SERVER_URL (없으면 서버에 보내지 않는다).
 */
object SSPush {
    const val SERVER_URL_KEY = "kr.co.sysavan.sspush.SERVER_URL"
    private val logger = Logger(PushManager.TAG)

    /**
     * Null until init runs. EventTracker checks it for null, so events tracked before init are
     * only logged.
     */
    @JvmField
    var client: Client? = null

    @JvmStatic
    fun logger(): Logger = logger

    @JvmStatic
    fun init(config: SSPushConfig) {
        val context = GameContext.get()
        PushManager.alwaysNotify = config.alwaysNotify
        // A null target leaves PushManager's current target class in place rather than clearing
        // it.
        if (config.targetClassName != null) {
            PushManager.targetClassName = config.targetClassName
        }
        PushManager.createNotificationChannel(context)
        client = Client(context)
        ProcessLifecycleOwner.get().lifecycle.addObserver(SSPushProcessLifecycleObserver())
    }

    @JvmStatic
    fun requireClient(): Client = client ?: throw IllegalStateException("SSPush.init() has not been called")

    /** 푸시 서버의 client: 이 기기의 FCM 토큰과 푸시 on/off, 그리고 푸시의 일을 보낸다. */
    class Client(private val context: Context) {
        private val prefs = context.getSharedPreferences("kr.co.sysavan.sspush", Context.MODE_PRIVATE)

        /** 토큰과 on/off 가 지난번 보낸 것과 다르거나 force 면 POST <server>/token. */
        fun sync(foreground: Boolean, force: Boolean) {
            // While the stored token is missing or empty, sync posts nothing, even when force is
            // set.
            val token = prefs.getString("fcm_token", "") ?: ""
            val enabled = !PushManager.isNotificationDisabled(context)
            // Example: token abc with notifications on gives abc/true. Turning notifications off
            // gives abc/false, which no longer matches synced, so sync posts.
            val state = "$token/$enabled"
            if (token.isEmpty() || (!force && state == prefs.getString("synced", ""))) {
                return
            }
            val body = JSONObject().put("app_id", context.packageName).put("token", token)
                .put("push_enabled", enabled).put("foreground", foreground)
            // synced is written only after a 2xx answer, so a post that failed or threw is sent
            // again on the next sync.
            post("/token", body) { prefs.edit().putString("synced", state).apply() }
        }

        /** POST <server>/event {app_id, token, event}. */
        fun report(event: SSPushEvent) {
            val body = JSONObject().put("app_id", context.packageName)
                .put("token", prefs.getString("fcm_token", "")).put("event", event.name.lowercase())
            post("/event", body) {}
        }

        private fun post(path: String, body: JSONObject, done: () -> Unit) {
            // With no server URL meta-data, the call returns before launching anything, and done
            // never runs.
            val base = GameContext.metaData(context).getString(SERVER_URL_KEY) ?: return
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val request = Request.Builder().url(base.trimEnd('/') + path)
                        .post(body.toString().toRequestBody("application/json".toMediaType())).build()
                    // use closes the response whether or not it succeeded. done runs on the IO
                    // thread.
                    NetworkClient.getSharedHttpClient().newCall(request).execute().use {
                        if (it.isSuccessful) done()
                    }
                } catch (e: Exception) {
                    logger.error("POST $path", e)
                }
            }
        }
    }
}
