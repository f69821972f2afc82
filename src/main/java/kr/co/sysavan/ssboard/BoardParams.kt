/*
 * Collects board page settings in a string map through chained setters that each return the same
 * instance, then turns them into a page URL. Every insertion goes through the overridden put, so
 * values from setters, putAll, Uri query parameters and JSON objects are all trimmed the same way.
 * buildUrl puts url, boardset_uid and board_uid into the path, adds "/write" when write mode is
 * on, and gets the rest from buildQuery. The close listener and the write flag are kept in fields
 * outside the map, so neither reaches the URL.
 */
package kr.co.sysavan.ssboard

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import org.json.JSONObject
import java.net.URLEncoder

class BoardParams : HashMap<String, String>() {

    /**
     * Only enableWriteMode sets this, and nothing shown resets it.
     */
    private var writeMode:Boolean = false
    private var resultListener: OnCloseListener? = null

    init {
        // Each instance starts with this base URL; a later setUrl, or a put of "url" from parsed
        // input, replaces it.
        setUrl("https://forum.example/")
    }

    fun setAppId(cmsId:String):BoardParams {
        put ("app_id", cmsId)
        return this
    }

    fun setBoardImageUrl(imageUrl: String):BoardParams {
        put("board_image_url", imageUrl)
        return this
    }

    fun setBoardTitle(title:String):BoardParams {
        put("board_title", title)
        return this
    }

    fun setBoardUid(boardUid: String):BoardParams {
        put("board_uid", boardUid)
        return this
    }

    fun setBoardsetUid(boardsetUid: String):BoardParams {
        put("boardset_uid", boardsetUid)
        return this
    }

    fun setImageUrl(url:String):BoardParams {
        put("image_url", url)
        return this
    }

    fun setName(name:String):BoardParams {
        put("name", name)
        return this
    }

    fun setPlayerKey(playerKey: String):BoardParams {
        put("player_key", playerKey)
        return this
    }

    fun setResultListener(resultListener: OnCloseListener):BoardParams {
        this.resultListener = resultListener
        return this
    }

    fun setUrl(url: String):BoardParams {
        put("url", url)
        return this
    }

    fun setTitle(title:String):BoardParams {
        put("title", title)
        return this
    }

    fun getResultListener():OnCloseListener? = resultListener
    fun buildUrl(context: Context) :String {
        val url = get("url")?.trimEnd('/')
        val boardsetUid = get("boardset_uid")
        val boardUid = get("board_uid")
        val writeMode = if (this.writeMode) { "/write" } else {""}
        val query = buildQuery(context)
        return String.format("%s/%s/%s%s?%s", url, boardsetUid, boardUid, writeMode, query)
    }
    fun buildQuery(context: Context):String {
        // The copy keeps os, os_ver and app_ver out of this map, so repeated builds never store
        // them.
        val params = HashMap<String, String>(this)
        params["os"] = "android"
        params["os_ver"] = sdkVersion
        // A caller-supplied app_ver wins; when the package lookup fails the key is left out.
        if (!params.containsKey("app_ver")) {
            try {
                val info =
                    context.packageManager.getPackageInfo(context.packageName, 0)
                params["app_ver"] = info.versionName ?: ""
            } catch (ex: Exception) {
                // 실패하면 그냥 얻을 수 있는 파라미터만 보낸다.
                Log.e("ssboard", "", ex)
            }
        }
        val sb = StringBuilder()
        val entries = params.entries
        for (entry in entries) {
            val key = entry.key
            val value = entry.value
            // url, boardset_uid and board_uid already appear in the path, so they are skipped
            // here; the key checks ignore case. Pair order follows HashMap iteration, not
            // insertion order.
            if (key.equals("url", true)) {
                continue
            }
            if (key.equals("overview", true)) {
                continue
            }
            if (key.equals("boardset_uid", true)) {
                continue
            }
            if (key.equals("board_uid", true)) {
                continue
            }
            if (key.equals("overwriteuseragent", true)) {
                continue
            }

            try {
                // Each pair is prefixed with "&", and the leading one is stripped afterwards.
                sb.append("&")
                // URLEncoder uses form encoding, so a space becomes "+".
                sb.append(String.format("%s=%s",URLEncoder.encode(key, "utf-8"), URLEncoder.encode(value, "utf-8")))
            } catch (ex: Exception) {
                Log.e("ssboard", "", ex)
            }
        }

        var query = sb.toString()
        if (query.startsWith("&")) {
            query = query.substring(1)
        }

        return query
    }

    // 키와 값의 앞뒤 공백(제어 문자 포함)을 제거해서 저장한다.
    override fun put(key: String, value:String):String? = super.put(key.trim { it <= ' ' }, value.trim { it <= ' ' })
    @SuppressLint("deprecation")
    fun parseQueryParams(uri:Uri) {
        // For a repeated name, getQueryParameter returns only the first value.
        val names = uri.queryParameterNames
        for (key in names) {
            val value = uri.getQueryParameter(key)
            if (value != null) {
                put (key, value)
            }
        }
    }
    fun putJson(obj: JSONObject) {
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            put(key, obj.optString(key, ""))
        }
    }
    fun enableWriteMode():BoardParams{
        writeMode = true
        return this
    }

    /**
     * Overridden so bulk inserts are trimmed by put like single ones.
     */
    override fun putAll(from: Map<out String, String>) {
        for (entry in from) {
            put (entry.key, entry.value)
        }
    }

    companion object {
        /**
         * Read once, when the companion is first used.
         */
        private val sdkVersion = Build.VERSION.SDK_INT.toString()
    }
}
