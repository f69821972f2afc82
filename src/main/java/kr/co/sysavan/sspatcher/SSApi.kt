/*
 * Wraps a server's player API for an Android app. It registers a player by device id or by a
 * Facebook or Kakao account, keeps the returned keys in memory and in the "SSApiPreference" shared
 * preferences, and sends meta, counter, event and payment requests. Every network method first
 * asks SmartPatcher.isNetworkConnected and, when that is false, calls its listener at once on the
 * caller's thread; otherwise it builds a URL from baseUrl, and optionally form parameters, and
 * hands them to an HttpRequestTask. That task runs in a GlobalScope coroutine, so its result
 * reaches the listener off the caller's thread. setApplication must run before any method that
 * reads preferences, and the registration methods fill the key fields that the later request
 * builders read.
 */
package kr.co.sysavan.sspatcher

import android.app.Application
import android.content.Context
import android.net.Uri
import android.text.TextUtils

import java.io.IOException
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kr.co.sysavan.sscore.GameContext

import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/**
 * Shared through getInstance. The nullable String fields are only ever assigned non-null values in
 * this class, which the !! reads below rely on.
 */
class SSApi {
    private lateinit var application: Application
    private var publicKey: String? = ""
    private var privateKey: String? = ""
    private var playerName: String? = ""
    private var realm: String? = ""
    /**
     * Default server root, replaced in setApplication when the app's metadata supplies a value
     * under API_URL_KEY.
     */
    private var baseUrl: String? = "https://api.sysavan.co.kr"

    interface NameValue {
        val name: String

        val value: String?

    }

    /**
     * Rejects an empty name with IllegalArgumentException; the try blocks around the adds catch
     * that exception.
     */
    private class NameValuePair(override val name: String, override val value: String) : NameValue {
        init {
            require(!TextUtils.isEmpty(name)) { "Name must not be null" }
        }
    }

    /**
     * Edits only when the key exists; apply() updates the in-memory preferences at once and writes
     * to disk later.
     */
    private fun removePreference(key: String) {
        val settings = application.getSharedPreferences("SSApiPreference", Context.MODE_PRIVATE)
        if (settings.contains(key)) {
            val settingsEditor = settings.edit()
            settingsEditor.remove(key)
            settingsEditor.apply()
        }
    }

    /**
     * Returns defaultValue both when the key is absent and when the stored value reads as null, so
     * callers never get null.
     */
    private fun getPreference(key: String, defaultValue: String): String {
        val settings = application.getSharedPreferences("SSApiPreference", Context.MODE_PRIVATE)
        var res: String? = defaultValue
        if (settings != null) {
            res = settings.getString(key, defaultValue)
        }
        if (res == null) {
            res = defaultValue
        }
        return res
    }

    interface ResponseListener {
        fun onResponse(success: Boolean, resBody: String)
    }

    /**
     * One-shot request: call setRequest first, then execute. A null params list makes a GET
     * request; any non-null list, even an empty one, makes a form POST.
     */
    inner class HttpRequestTask {

        private var listener: ResponseListener? = null
        private var url: String? = ""
        private var params: List<NameValue>? = null

        fun execute() {
            GlobalScope.launch {
                val resBody: String
                try {
                    val builder = Request.Builder()
                    // With the empty default url (execute called before setRequest) the builder
                    // throws, and the catch below reports failure.
                    builder.url(url!!)
                    if (params != null) {
                        val formBuilder = FormBody.Builder()
                        for (p in params!!) {
                            val name = p.name
                            var value = p.value
                            // FormBody.Builder.add takes non-null strings, so a null value is sent
                            // as an empty field.
                            if (value == null) {
                                value = ""
                            }
                            formBuilder.add(name, value)
                        }
                        builder.post(formBuilder.build())
                    }

                    // use() closes the response. A non-2xx status is turned into an IOException so
                    // it follows the same failure path as a network error, and a missing body
                    // becomes "".
                    resBody = NetworkClient.getHttpClient().newCall(builder.build()).execute().use { response: Response ->
                        if (!response.isSuccessful)
                            throw IOException("Unexpected HTTP response: " + response.code + " " + response.message)
                        response.body?.string() ?: ""
                    }
                } catch (e: Exception) {
                    // Any failure (bad URL, I/O, HTTP status) is logged and reported once as
                    // (false, ""); an exception thrown by the listener here is swallowed.
                    val log = String.format("httpRequest exception : %s", e.message)
                    Logger.log(TAG, log)
                    try {
                        if (listener != null) {
                            listener!!.onResponse(false, "")
                        }
                    } catch (ignored: Exception) {
                    }
                    // Leaves the coroutine so the success call below does not also run after a
                    // failure.
                    return@launch
                }
                // the listener's own failure is not a failed request
                listener?.onResponse(true, resBody)
            }
        }

        fun setRequest(url: String, params: List<NameValue>?, res: ResponseListener) {
            this.params = params
            this.url = url
            this.listener = res
        }
    }

    // public key 발급
    interface PlayerRegisteredListener {
        /**
         * isFirst is true only when the server's "new" flag is true; the cached path and every
         * failure pass false.
         */
        fun onSSApiPlayerRegistered(result: Boolean, isFirst: Boolean)
    }

    /**
     * Cached keys win: if they exist, no request is made and the realm argument is not used.
     * Otherwise it sends realm and a persisted device id, and on a full reply it caches and stores
     * the four player fields.
     */
    fun registerPlayer(realm: String, listener: PlayerRegisteredListener) {
        val publicKey = getPreference("SSAPI_PUBLIC_KEY", "")
        val privateKey = getPreference("SSAPI_PRIVATE_KEY", "")
        val realmLocal = getPreference("SSAPI_REALM", "")

        // The stored player name is not part of this check; the listener is called synchronously
        // with (true, false).
        if (publicKey.isNotEmpty() && privateKey.isNotEmpty() && realmLocal.isNotEmpty()) {
            this.publicKey = publicKey
            this.privateKey = privateKey
            this.realm = realmLocal
            this.playerName = getPreference("SSAPI_PLAYER_INFO_NAME", "")
            val log = String.format("Already registered. Call listener with local data, user_id=%s", playerName)
            Logger.log("ssapi", log)

            listener.onSSApiPlayerRegistered(true, false)
            return
        }

        val updateLib = SmartPatcher.getInstance()
        if (!updateLib.isNetworkConnected(application)) {
            listener.onSSApiPlayerRegistered(false, false)
            return
        }

        // The device id is generated once and persisted, so later registrations send the same id;
        // clearLocalData does not remove it.
        var udid = getPreference("SSAPI_DEVICE_ID", "")
        if (udid.isEmpty()) {
            val context = application.applicationContext
            udid = UdidManager.getUdid(context)
            savePreference("SSAPI_DEVICE_ID", udid)
        }

        val params = ArrayList<NameValue>()
        // The URL is baseUrl followed by /player/register/. Both parameters go in a form POST.
        val url: String = String.format("%s/player/register/", baseUrl)
        try {
            params.add(NameValuePair("realm", realm))
            params.add(NameValuePair("device_id", udid))
        } catch (ignored: Exception) {

        }

        val httpTask = HttpRequestTask()
        httpTask.setRequest(url, params, object : ResponseListener {
            override fun onResponse(success: Boolean, response: String) {
                // optString returns "" for a missing key, so a partial reply fails the check
                // below. If parsing throws, the fields keep the values they held before the call.
                if (success && response.isNotEmpty()) {
                    var isNew = false
                    try {
                        val responseObject = JSONObject(response)
                        this@SSApi.publicKey = responseObject.optString("public_key")
                        this@SSApi.privateKey = responseObject.optString("private_key")
                        playerName = responseObject.optString("name")
                        this@SSApi.realm = responseObject.optString("realm")
                        isNew = responseObject.optBoolean("new")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // All four values must be non-empty before anything is stored. The in-memory
                    // fields have already been overwritten even when this check fails.
                    if (this@SSApi.publicKey!!.isNotEmpty() && this@SSApi.privateKey!!.isNotEmpty() && this@SSApi.realm!!.isNotEmpty() && playerName!!.isNotEmpty()) {
                        savePreference("SSAPI_PUBLIC_KEY", this@SSApi.publicKey!!)
                        savePreference("SSAPI_PRIVATE_KEY", this@SSApi.privateKey!!)
                        savePreference("SSAPI_REALM", this@SSApi.realm!!)
                        savePreference("SSAPI_PLAYER_INFO_NAME", playerName!!)
                        listener.onSSApiPlayerRegistered(true, isNew)
                        return
                    }
                }
                listener.onSSApiPlayerRegistered(false, false)
            }
        })
        httpTask.execute()
    }

    /**
     * Same flow as registerPlayer, against the Facebook connect endpoint, with user_id,
     * access_token and client_id in place of device_id.
     */
    fun registerFacebook(realm: String, userId: String, accToken: String, clientId: String, listener: PlayerRegisteredListener) {
        val publicKey = getPreference("SSAPI_PUBLIC_KEY", "")
        val privateKey = getPreference("SSAPI_PRIVATE_KEY", "")
        val realmLocal = getPreference("SSAPI_REALM", "")
        val userLocal = getPreference("SSAPI_FACEBOOK_USERID", "")

        // Also needs a stored Facebook user id, so a player cached only through registerPlayer
        // still goes to the network. Any stored id passes; it is not compared with userId.
        if (publicKey.isNotEmpty() && privateKey.isNotEmpty() && realmLocal.isNotEmpty() && userLocal.isNotEmpty()) {
            this.publicKey = publicKey
            this.privateKey = privateKey
            this.realm = realmLocal
            this.playerName = getPreference("SSAPI_PLAYER_INFO_NAME", "")
            val log = String.format("Already registered. Call listener with local data, user_id=%s", playerName)
            Logger.log("ssapi", log)

            listener.onSSApiPlayerRegistered(true, false)
            return
        }

        val updateLib = SmartPatcher.getInstance()
        if (!updateLib.isNetworkConnected(application)) {
            Logger.log("ssapi", "network is not activated.")
            listener.onSSApiPlayerRegistered(false, false)
            return
        }

        var udid = getPreference("SSAPI_DEVICE_ID", "")
        if (udid.isEmpty()) {
            val context = application.applicationContext
            udid = UdidManager.getUdid(context)
            savePreference("SSAPI_DEVICE_ID", udid)
        }

        val log = String.format("device id = %s", udid)
        Logger.log("ssapi", log)

        val params = ArrayList<NameValue>()
        var url = ""
        try {
            url = String.format("%s/player/connect/facebook/register/", baseUrl)
            params.add(NameValuePair("realm", realm))
            params.add(NameValuePair("user_id", userId))
            params.add(NameValuePair("access_token", accToken))
            params.add(NameValuePair("client_id", clientId))
        } catch (ignored: Exception) {

        }

        val httpTask = HttpRequestTask()
        httpTask.setRequest(url, params, object : ResponseListener {
            override fun onResponse(success: Boolean, response: String) {

                if (success && response.isNotEmpty()) {
                    var isNew = false
                    try {
                        val responseObject = JSONObject(response)
                        this@SSApi.publicKey = responseObject.optString("public_key")
                        this@SSApi.privateKey = responseObject.optString("private_key")
                        playerName = responseObject.optString("name")
                        this@SSApi.realm = responseObject.optString("realm")
                        isNew = responseObject.optBoolean("new")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    if (this@SSApi.publicKey!!.isNotEmpty() && this@SSApi.privateKey!!.isNotEmpty() && this@SSApi.realm!!.isNotEmpty() && playerName!!.isNotEmpty()) {

                        savePreference("SSAPI_PUBLIC_KEY", this@SSApi.publicKey!!)
                        savePreference("SSAPI_PRIVATE_KEY", this@SSApi.privateKey!!)
                        savePreference("SSAPI_REALM", this@SSApi.realm!!)
                        savePreference("SSAPI_PLAYER_INFO_NAME", playerName!!)
                        // Storing userId is what lets the next call take the cached path above.
                        savePreference("SSAPI_FACEBOOK_USERID", userId)
                        listener.onSSApiPlayerRegistered(true, isNew)
                        return
                    }
                }
                listener.onSSApiPlayerRegistered(false, false)
            }
        })
        httpTask.execute()
    }

    /**
     * Same flow as registerFacebook, against the Kakao endpoint, adding sdkVer as "sdkver" and
     * using the Kakao user id key.
     */
    fun registerKakao(realm: String, userId: String, accToken: String, clientId: String, sdkVer: String, listener: PlayerRegisteredListener) {
        val publicKey = getPreference("SSAPI_PUBLIC_KEY", "")
        val privateKey = getPreference("SSAPI_PRIVATE_KEY", "")
        val realmLocal = getPreference("SSAPI_REALM", "")
        val userLocal = getPreference("SSAPI_KAKAO_USERID", "")

        if (publicKey.isNotEmpty() && privateKey.isNotEmpty() && realmLocal.isNotEmpty() && userLocal.isNotEmpty()) {
            this.publicKey = publicKey
            this.privateKey = privateKey
            this.realm = realmLocal
            this.playerName = getPreference("SSAPI_PLAYER_INFO_NAME", "")
            val log = String.format("Already registered. Call listener with local data, user_id=%s", playerName)
            Logger.log("ssapi", log)

            listener.onSSApiPlayerRegistered(true, false)
            return
        }

        val updateLib = SmartPatcher.getInstance()
        if (!updateLib.isNetworkConnected(application)) {
            listener.onSSApiPlayerRegistered(false, false)
            return
        }

        var udid = getPreference("SSAPI_DEVICE_ID", "")
        if (udid.isEmpty()) {
            val context = application.applicationContext
            udid = UdidManager.getUdid(context)
            savePreference("SSAPI_DEVICE_ID", udid)
        }

        val params = ArrayList<NameValue>()
        var url = ""
        try {
            url = String.format("%s/player/connect/kakao/register/", baseUrl)
            params.add(NameValuePair("realm", realm))
            params.add(NameValuePair("user_id", userId))
            params.add(NameValuePair("access_token", accToken))
            params.add(NameValuePair("client_id", clientId))
            params.add(NameValuePair("sdkver", sdkVer))
        } catch (ignored: Exception) {

        }

        val httpTask = HttpRequestTask()
        httpTask.setRequest(url, params, object : ResponseListener {
            override fun onResponse(success: Boolean, response: String) {

                if (success && response.isNotEmpty()) {
                    var isNew = false
                    try {
                        val responseObject = JSONObject(response)
                        this@SSApi.publicKey = responseObject.optString("public_key")
                        this@SSApi.privateKey = responseObject.optString("private_key")
                        playerName = responseObject.optString("name")
                        this@SSApi.realm = responseObject.optString("realm")
                        isNew = responseObject.optBoolean("new")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    if (this@SSApi.publicKey!!.isNotEmpty() && this@SSApi.privateKey!!.isNotEmpty() && this@SSApi.realm!!.isNotEmpty() && playerName!!.isNotEmpty()) {

                        savePreference("SSAPI_PUBLIC_KEY", this@SSApi.publicKey!!)
                        savePreference("SSAPI_PRIVATE_KEY", this@SSApi.privateKey!!)
                        savePreference("SSAPI_REALM", this@SSApi.realm!!)
                        savePreference("SSAPI_PLAYER_INFO_NAME", playerName!!)
                        // Marks the Kakao link, so the cached check above passes next time.
                        savePreference("SSAPI_KAKAO_USERID", userId)
                        listener.onSSApiPlayerRegistered(true, isNew)
                        return
                    }
                }
                listener.onSSApiPlayerRegistered(false, false)
            }
        })
        httpTask.execute()
    }

    /**
     * Must be called before any other method: application is lateinit, and reading it earlier
     * throws UninitializedPropertyAccessException. When the metadata has no API_URL_KEY entry, the
     * previous baseUrl stays.
     */
    fun setApplication(app: Application) {
        this.application = app
        baseUrl = GameContext.metaData(app).getString(API_URL_KEY) ?: baseUrl
    }

    /**
     * Public, so other code can write into the same preference file that the registration checks
     * read.
     */
    fun savePreference(key: String, value: String) {
        val settings = application.getSharedPreferences("SSApiPreference", Context.MODE_PRIVATE)

        val editor = settings.edit()
        editor.putString(key, value)
        editor.apply()
    }

    // Set meta
    interface PlayerSetMetaListener {
        fun onSSApiPlayerSetMeta(res: Boolean)
    }

    /**
     * Authenticates with getPrivateKey(); before any registration that yields "", which is still
     * sent as private_key.
     */
    fun setMeta(key: String, value: String, listener: PlayerSetMetaListener) {
        val updateLib = SmartPatcher.getInstance()
        if (!updateLib.isNetworkConnected(application)) {
            listener.onSSApiPlayerSetMeta(false)
            return
        }

        val url: String = String.format("%s/player/set_meta/", baseUrl)
        val params = ArrayList<NameValue>()
        try {
            params.add(NameValuePair("value", value))
            params.add(NameValuePair("private_key", getPrivateKey()))
            params.add(NameValuePair("key", key))
        } catch (e: Exception) {
            listener.onSSApiPlayerSetMeta(false)
            return
        }

        val httpTask = HttpRequestTask()
        httpTask.setRequest(url, params, SetMetaCallback(listener))
        httpTask.execute()
    }

    // Get player info(메타정보)
    interface PlayerMetaListener {
        fun onSSApiPlayerGetMeta(res: Boolean, meta: Any?)
    }

    /**
     * A GET request authenticated by the public key read straight from preferences, not from the
     * field. Uri.encode escapes reserved characters, e.g. key "a b&c" becomes "a%20b%26c".
     */
    fun getMeta(key: String, listener: PlayerMetaListener) {
        val updateLib = SmartPatcher.getInstance()
        if (!updateLib.isNetworkConnected(application)) {
            listener.onSSApiPlayerGetMeta(false, null)
            return
        }

        val url = String.format("%s/player/get_meta?public_key=%s&key=%s", baseUrl, Uri.encode(getPreference("SSAPI_PUBLIC_KEY", "")), Uri.encode(key))

        // GET 요청이라 파라미터는 전달할 필요없고 URL에 태워서 보낸다.
        val httpTask = HttpRequestTask()
        httpTask.setRequest(url, null, PlayerGetMetaCallback(listener))
        httpTask.execute()
    }

    // Clear meta data
    interface PlayerClearMetaListener {
        fun onSSApiPlayerClearMeta(res: Boolean, tag: String)
    }

    /**
     * The tag is echoed back to the listener on every path, so callers can match replies to
     * requests.
     */
    fun clearMeta(key: String, tag: String, listener: PlayerClearMetaListener) {
        val updateLib = SmartPatcher.getInstance()
        if (!updateLib.isNetworkConnected(application)) {
            listener.onSSApiPlayerClearMeta(false, tag)
            return
        }

        val params = ArrayList<NameValue>()
        params.add(NameValuePair("private_key", getPrivateKey()))
        params.add(NameValuePair("key", key))
        // trim { it <= ' ' } strips spaces and control characters, so a tag of "  " is not sent
        // while the listener still receives "  ".
        if (tag.trim { it <= ' ' }.isNotEmpty()) {
            params.add(NameValuePair("_tag", tag))
        }

        val url = String.format("%s/player/clear_meta/", baseUrl)
        val httpTask = HttpRequestTask()
        httpTask.setRequest(url, params, PlayerClearMetaCallback(listener, tag))
        httpTask.execute()
    }

    interface KakaoPaymentListener {
        fun onSSApiConnectkakaoSendPayment(res: Boolean)
    }

    /**
     * Sends no player key; the Kakao user and client ids identify the payer, and every value is
     * sent as the given string.
     */
    fun sendKakaoPayment(userId: String, clientId: String, platform: String, os: String, price: String, currency: String, countryIso: String, listener: KakaoPaymentListener) {
        val updateLib = SmartPatcher.getInstance()
        if (!updateLib.isNetworkConnected(application)) {
            listener.onSSApiConnectkakaoSendPayment(false)
            return
        }

        val params = ArrayList<NameValue>()
        val url = String.format("%s/player/connect/kakao/payment/", baseUrl)

        try {
            params.add(NameValuePair("user_id", userId))
            params.add(NameValuePair("client_id", clientId))
            params.add(NameValuePair("platform", platform))
            params.add(NameValuePair("os", os))
            params.add(NameValuePair("price", price))
            params.add(NameValuePair("currency", currency))
            params.add(NameValuePair("country_iso", countryIso))
        } catch (e: Exception) {
            listener.onSSApiConnectkakaoSendPayment(false)
            return
        }

        val httpTask = HttpRequestTask()
        httpTask.setRequest(url, params, SendPaymentCallback(listener))
        httpTask.execute()
    }

    interface PlayerMetaByConnectIdListener {
        fun onSSApiPlayerGetMetaByConnectId(result: Boolean, meta: Any?, tag: String)
    }

    /**
     * Identifies the player by Facebook user id and client id rather than by the stored keys, so
     * it works without a prior registration.
     */
    fun getFacebookMeta(userId: String, clientId: String, key: String, tag: String, listener: PlayerMetaByConnectIdListener) {
        val updateLib = SmartPatcher.getInstance()
        if (!updateLib.isNetworkConnected(application)) {
            listener.onSSApiPlayerGetMetaByConnectId(false, null, tag)
            return
        }

        val params = ArrayList<NameValue>()
        val url = String.format("%s/player/connect/facebook/meta/", baseUrl)

        try {
            params.add(NameValuePair("key", key))
            params.add(NameValuePair("user_id", userId))
            params.add(NameValuePair("client_id", clientId))

            if (tag.trim { it <= ' ' }.isNotEmpty()) {
                params.add(NameValuePair("_tag", tag))
            }

        } catch (e: Exception) {
            listener.onSSApiPlayerGetMetaByConnectId(false, null, tag)
            return
        }

        val httpTask = HttpRequestTask()
        httpTask.setRequest(url, params, PlayerGetMetaByConnectIdCallback(listener, tag))
        httpTask.execute()
    }

    /**
     * Same as getFacebookMeta, posted to the Kakao meta endpoint.
     */
    fun getKakaoMeta(userId: String, clientId: String, key: String, tag: String, listener: PlayerMetaByConnectIdListener) {
        val updateLib = SmartPatcher.getInstance()
        if (!updateLib.isNetworkConnected(application)) {
            listener.onSSApiPlayerGetMetaByConnectId(false, null, tag)
            return
        }

        val params = ArrayList<NameValue>()
        val url = String.format("%s/player/connect/kakao/meta/", baseUrl)

        try {
            params.add(NameValuePair("key", key))
            params.add(NameValuePair("user_id", userId))
            params.add(NameValuePair("client_id", clientId))

            if (tag.trim { it <= ' ' }.isNotEmpty()) {
                params.add(NameValuePair("_tag", tag))
            }

        } catch (e: Exception) {
            listener.onSSApiPlayerGetMetaByConnectId(false, null, tag)
            return
        }

        val httpTask = HttpRequestTask()
        httpTask.setRequest(url, params, PlayerGetMetaByConnectIdCallback(listener, tag))
        httpTask.execute()
    }

    // Resets the cached keys and removes the stored registration data.
    fun clearLocalData() {
        publicKey = ""
        privateKey = ""
        playerName = ""
        realm = ""
        removePreference("SSAPI_PUBLIC_KEY")
        removePreference("SSAPI_PRIVATE_KEY")
        removePreference("SSAPI_REALM")
        removePreference("SSAPI_PLAYER_INFO_NAME")
        removePreference("SSAPI_KAKAO_USERID")
        removePreference("SSAPI_FACEBOOK_USERID")
    }

    companion object {
        private const val TAG = "ssapi"
        const val API_URL_KEY = "kr.co.sysavan.sspatcher.API_URL"
        /**
         * Created lazily by getInstance and kept for the life of the process.
         */
        private var instance: SSApi? = null

        @JvmStatic
        fun getInstance(): SSApi {
            if (instance == null)
                instance = SSApi()
            return instance!!
        }
    }

    interface CounterDetailGetListener {
        fun onSSApiCounterDetailGet(result: Boolean, key: String, data: Any?)
    }

    /**
     * A GET request to counter/<encoded key>. The key is passed to the callback so replies can be
     * told apart.
     */
    fun getCounterDetail(key: String, listener: CounterDetailGetListener) {
        val updateLib = SmartPatcher.getInstance()
        if (!updateLib.isNetworkConnected(application)) {
            listener.onSSApiCounterDetailGet(false, key, null)
            return
        }

        val url = String.format("%s/counter/%s", baseUrl, Uri.encode(key))
        val http = HttpRequestTask()
        http.setRequest(url, null, CounterDetailGetCallback(listener, key))
        http.execute()
    }

    interface CounterDetailSetListener {
        fun onSSApiCounterDetailSet(result: Boolean, key: String, data: Any?)
    }

    /**
     * Uses the same URL as getCounterDetail, but the non-null params make it a POST. Title and
     * password are checked only for emptiness, not trimmed like tags, so " " is sent.
     */
    fun setCounterDetail(key: String, count: Int, title: String, password: String, listener: CounterDetailSetListener) {

        val updateLib = SmartPatcher.getInstance()
        if (!updateLib.isNetworkConnected(application)) {
            listener.onSSApiCounterDetailSet(false, key, null)
            return
        }

        val url = String.format("%s/counter/%s", baseUrl, Uri.encode(key))
        val params = ArrayList<NameValue>()
        // Locale.US keeps the digits ASCII whatever the device locale; for example -5 becomes
        // "-5".
        val value = String.format(Locale.US, "%d", count)
        params.add(NameValuePair("value", value))

        if (title.isNotEmpty()) {
            params.add(NameValuePair("title", title))
        }

        if (password.isNotEmpty()) {
            params.add(NameValuePair("password", password))
        }

        val http = HttpRequestTask()
        http.setRequest(url, params, CounterDetailSetCallback(listener, key))
        http.execute()
    }


    interface EventListListener {
        fun onSSApiEventList(result: Boolean, events: Any?)
    }

    /**
     * Builds the query from stored preferences, not from the fields. all is sent as "true" or
     * "false".
     */
    fun getEventList(all: Boolean, listener: EventListListener) {
        val updateLib = SmartPatcher.getInstance()
        if (!updateLib.isNetworkConnected(application)) {
            listener.onSSApiEventList(false, null)
            return
        }

        val timeZone = TimeZone.getDefault()
        // Offset in seconds at the current instant, daylight saving included. For UTC+9: 32400000
        // ms / 1000 = 32400, formatted "+32400" and encoded "%2B32400".
        val offset = timeZone.getOffset(System.currentTimeMillis()) / 1000
        val timezone = String.format(Locale.US, "%+d", offset)

        val url = String.format("%s/event/?public_key=%s&realm=%s&tz_offset=%s&all=%s", baseUrl, Uri.encode(getPreference("SSAPI_PUBLIC_KEY", "")), Uri.encode(getPreference("SSAPI_REALM", "")), Uri.encode(timezone), all.toString())
        val http = HttpRequestTask()
        http.setRequest(url, null, EventListCallback(listener))
        http.execute()
    }

    interface EventAppliedListener {
        fun onSSApiEventApplied(result: Boolean, count: Int)
    }

    /**
     * A GET request carrying the private key and event id in the query, with the same signed
     * timezone offset as getEventList.
     */
    fun applyEvent(eventId: Int, listener: EventAppliedListener) {
        val updateLib = SmartPatcher.getInstance()
        if (!updateLib.isNetworkConnected(application)) {
            listener.onSSApiEventApplied(false, 0)
            return
        }

        val timeZone = TimeZone.getDefault()
        val offset = timeZone.getOffset(System.currentTimeMillis()) / 1000
        val timezone = String.format(Locale.US, "%+d", offset)

        val url = String.format(Locale.US, "%s/event/apply/?private_key=%s&event_id=%d&tz_offset=%s", baseUrl, Uri.encode(getPrivateKey()), eventId, Uri.encode(timezone))
        val http = HttpRequestTask()
        http.setRequest(url, null, EventAppliedCallback(listener))
        http.execute()
    }

    /**
     * Falls back to the stored key while the field is empty, e.g. in a new process before any
     * register call has filled it.
     */
    fun getPrivateKey(): String {
        return if (this.privateKey!!.isEmpty()) getPreference("SSAPI_PRIVATE_KEY", "") else this.privateKey!!
    }

    /**
     * Same fallback as getPrivateKey, for the player name.
     */
    fun getPlayerName(): String {
        return if (this.playerName!!.isEmpty()) getPreference("SSAPI_PLAYER_INFO_NAME", "") else this.playerName!!
    }


    interface PlayerSetMetaExtensionListener {
        fun onSSApiPlayerSetMetaExtension(result: Boolean, meta: Any?, tag: String)
    }

    /**
     * Posts to the same set_meta endpoint as setMeta, adding an optional _tag and operator and an
     * always-present getkey. Example: key "gold" with getKey "" sends getkey "gold"; getKey "gems"
     * sends "gems", and the callback receives "gems".
     */
    fun setMetaExtension(key: String, value: String, tag: String, getKey: String, oper: String, listener: PlayerSetMetaExtensionListener) {
        val updateLib = SmartPatcher.getInstance()
        if (!updateLib.isNetworkConnected(application)) {
            listener.onSSApiPlayerSetMetaExtension(false, null, tag)
            return
        }

        // Sent as "getkey" and handed to the callback; replaced by getKey when one is given.
        var callbackGetKey = key

        val params = ArrayList<NameValue>()
        try {
            params.add(NameValuePair("value", value))
            params.add(NameValuePair("private_key", getPrivateKey()))
            params.add(NameValuePair("key", key))

            if (tag.trim { it <= ' ' }.isNotEmpty()) {
                params.add(NameValuePair("_tag", tag))
            }
            if (getKey.trim { it <= ' ' }.isNotEmpty()) {
                callbackGetKey = getKey
            }
            if (oper.trim { it <= ' ' }.isNotEmpty()) {
                params.add(NameValuePair("operator", oper))
            }
            // Added after the optional fields so that it carries the final choice between key and
            // getKey.
            params.add(NameValuePair("getkey", callbackGetKey))
        } catch (ignored: Exception) {
            listener.onSSApiPlayerSetMetaExtension(false, null, tag)
            return
        }

        val url = String.format("%s/player/set_meta/", baseUrl)
        val httpTask = HttpRequestTask()

        httpTask.setRequest(url, params, SetMetaExtensionCallback(callbackGetKey, listener, tag))
        httpTask.execute()
    }
}
