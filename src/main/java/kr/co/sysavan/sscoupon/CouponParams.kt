/*
 * Collects coupon-service request parameters as a string map whose keys and values are trimmed on
 * insertion, and holds the result and URL-override listeners outside the map so they are never
 * sent. The setters and the URI and JSON importers all store through put. buildQuery copies the
 * map, fills in platform, version, device and app values, and joins the entries into a URL-encoded
 * query string. The constructor presets the url entry.
 */
package kr.co.sysavan.sscoupon

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import kr.co.sysavan.sspatcher.UdidManager
import java.net.URLEncoder
import java.util.HashMap
import org.json.JSONObject

/***
 * 쿠폰 관련 요청시 필요한 파라메터 정의
 */
class CouponParams : HashMap<String, String>() {
    // 모듈을 사용하는 애플리케이션의 id
    fun setAppId(cmsId: String): CouponParams {
        put("app_id", cmsId)
        return this
    }

    // 쿠폰을 제공하는 서비스 중 자신과 맞추어진 퍼블리셔 선택
    fun setPartner(pub: String): CouponParams {
        put("partner", pub)
        return this
    }

    // 쿠폰받기 결과에 따른 액션정의하기 위해 필요
    fun setResultListener(registerResultListener: CouponListener): CouponParams {
        resultListener = registerResultListener
        return this
    }

    fun setPlayerKey(playerKey: String): CouponParams {
        put("player_key", playerKey)
        return this
    }

    // 쿠폰 API를 사용하기 위해 필요한 쿠폰서비스 URL
    fun setUrl(url: String): CouponParams {
        put("url", url)
        return this
    }

    // 인증된 사용자 구분을 위한 자신의 서비스와 연결된 사용자 id
    fun setDeviceId(userId: String): CouponParams {
        put("device_id", userId)
        return this
    }

    /**
     * Kept as a field rather than a map entry, so buildQuery never serializes it.
     */
    @JvmField
    var resultListener: CouponListener? = null

    @JvmField
    var listener: UrlOverrideListener? = null

    override fun containsKey(key: String) = super.containsKey(key)

    override fun containsValue(value: String) = super.containsValue(value)

    override val entries: MutableSet<MutableMap.MutableEntry<String, String>>
        get() = super.entries

    override fun get(key: String) = super.get(key)

    override fun getOrDefault(key: String, defaultValue: String) = super.getOrDefault(key, defaultValue)

    // 키와 값의 앞뒤 공백/제어문자를 제거하여 저장
    override fun put(key: String, value: String) = super.put(key.trim { it <= ' ' }, value.trim { it <= ' ' })

    /**
     * Routes each pair through put so bulk inserts are trimmed the same way.
     */
    override fun putAll(from: Map<out String, String>) {
        for ((key, value) in from) {
            put(key, value)
        }
    }

    override fun remove(key: String) = super.remove(key)

    override fun remove(key: String, value: String) = super.remove(key, value)

    override val keys: MutableSet<String>
        get() = super.keys

    // 쿠폰서비스 요청용 쿼리 문자열 생성
    fun buildQuery(context: Context): String {
        // Works on a copy so the defaults added below never persist in this object, and each call
        // recomputes them.
        val params: HashMap<String, String> = HashMap(this)

        //쿠폰서비스 필수 파라메터
        params["os"] = "android"
        // os and os_ver overwrite any caller value, unlike the next three keys, which are filled
        // only when absent.
        params["os_ver"] = sdkVersion
        if (!params.containsKey("app_ver")) {
            try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                params["app_ver"] = pInfo.versionName ?: ""
            } catch (e: Exception) {
                // If the package lookup fails, app_ver is simply left out of the query.
                Log.e(TAG, "", e)
            }
        }
        if (!params.containsKey("device_id")) {
            val udid = UdidManager.getUdid(context)
            params["device_id"] = udid
        }
        if (!params.containsKey("app_id")) {
            params["app_id"] = CouponManager.getAppId() ?: ""
        }

        val builder = StringBuilder()
        for ((key, value) in params.entries) {
            // These keys, compared case-insensitively, are excluded from the query string.
            if (!"url".equals(key, ignoreCase = true)
                && !"overview".equals(key, ignoreCase = true)
                && !"overwriteuseragent".equals(key, ignoreCase = true)
            ) {
                try {
                    builder.append("&")
                        .append(
                            String.format(
                                "%s=%s",
                                URLEncoder.encode(key, "utf-8"),
                                URLEncoder.encode(value, "utf-8")
                            )
                        )
                } catch (e: Exception) {
                    Log.e(TAG, "", e)
                }
            }
        }
        var query = builder.toString()
        // Removes the leading separator: "&os=android&app_id=x" becomes "os=android&app_id=x".
        // Entry order follows HashMap iteration.
        if (query.contains("&")) query = query.substring(1)

        return query
    }

    fun addUriParams(uri: Uri) {
        for (key in uri.queryParameterNames) {
            val param = uri.getQueryParameter(key)
            // getQueryParameter yields only the first value of a repeated key.
            if (param != null) {
                put(key, param)
            }
        }
    }

    fun addJsonParams(obj: JSONObject) {
        for (key in obj.keys()) {
            // Non-string JSON values are stored in their string form, and the JSON value replaces
            // any existing entry with the same trimmed key.
            val value = obj.optString(key, "")
            put(key, value)
        }
    }

    companion object {
        private const val TAG = "sscoupon"
        private val sdkVersion = Build.VERSION.SDK_INT.toString()
    }

    init {
        setUrl("https://coupon.example/webview/v1/")
    }
}
