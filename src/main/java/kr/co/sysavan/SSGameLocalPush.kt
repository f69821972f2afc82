/*
 * Schedules and cancels local notifications through SSLocalPush, identified by string keys that
 * the game supplies. Each key maps to an integer request code, so adding under a key first cancels
 * whatever that key scheduled before. The Application must be stored with setApplication
 * beforehand. Until it is, removals return at once and the background add step quits without
 * scheduling. Times are 14-digit yyyyMMddHHmmss strings, read in the device's default time zone.
 */
package kr.co.sysavan

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kr.co.sysavan.sspush.LocalPushItem
import kr.co.sysavan.sspush.SSLocalPush
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

object SSGameLocalPush {
    var app: Application? = null

    @JvmStatic
    fun addLocalPush(
        key: String,
        time: String?,
        msg: String,
        extra: Int,
        picturePath: String,
    ) {
        val calnow = Calendar.getInstance()
        val format = SimpleDateFormat("yyyyMMddHHmmss")
        try {
            // A null or malformed string makes parse throw, which leads to the early return.
            format.parse(time)
        } catch (e: Exception) {
            // no valid time (or none): nothing is scheduled
            return
        }
        // The formatter's own calendar holds the fields that parse just set, so it serves as the
        // trigger moment.
        val calset = format.calendar
        // Times already in the past are not scheduled
        if (calset.before(calnow)) {
            return
        }
        // The cancel runs at once on the calling thread, while the new entry is added later on an
        // IO thread.
        removeLocalPush(key)
        CoroutineScope(Dispatchers.IO).launch {
            // The Application is read when the coroutine runs, not when addLocalPush was called.
            val app = SSGameLocalPush.app ?: return@launch
            val jsonStr: String = try {
                // The payload is a JSON object whose only field is "extra", or "{}" if building it
                // fails.
                JSONObject().put("extra", extra).toString()
            } catch (e: Exception) {
                "{}"
            }
            val requestCode: Int = convertKeyToReqCode(key)
            SSLocalPush.addLocalPush(
                app,
                LocalPushItem(
                    requestCode,
                    calset,
                    msg,
                    jsonStr,
                    picturePath,
                    false,
                )
            )
        }
    }

    @JvmStatic
    private fun convertKeyToReqCode(key: String): Int {
        // Equal keys always give the same code, which is what lets removeLocalPush cancel an entry
        // added earlier under that key.
        return key.hashCode()
    }

    @JvmStatic
    fun removeAllLocalPushes() {
        val app = this.app ?: return
        // Every entry that SSLocalPush reports is cancelled using its own request code.
        val datas = SSLocalPush.getLocalPushes(app)
        for (it in datas) {
            SSLocalPush.removeLocalPush(app, it.requestCode)
        }
    }

    @JvmStatic
    fun removeLocalPush(key: String) {
        val app = this.app ?: return
        val requestCode: Int = convertKeyToReqCode(key)
        SSLocalPush.removeLocalPush(app, requestCode)
    }

    @JvmStatic
    fun setApplication(mApplication: Application) {
        this.app = mApplication
    }
}
