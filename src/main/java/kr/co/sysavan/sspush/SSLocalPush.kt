/*
 * Keeps local push reservations in private shared preferences, one JSON string per request code,
 * and sets a wake-up alarm that broadcasts the request code to LocalPushReceiver at the reserved
 * time. Adding writes the entry and then schedules it; removing cancels the alarm and then drops
 * the entry; the getters rebuild items from the stored JSON. The request code is both the
 * preferences key and the PendingIntent request code, so a second add with the same code replaces
 * both the stored entry and the pending alarm.
 */
package kr.co.sysavan.sspush

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import org.json.JSONObject
import java.util.Calendar

/**
 * 로컬 푸시: 예약을 preferences "kr.co.sysavan.sspush.local" 에 두고 AlarmManager 로 LocalPushReceiver 를 깨운다.
 */
object SSLocalPush {
    private const val PREFS = "kr.co.sysavan.sspush.local"
    const val EXTRA_REQUEST_CODE = "request_code"

    @JvmStatic
    fun addLocalPush(context: Context, item: LocalPushItem) {
        val json = JSONObject().put("requestCode", item.requestCode).put("time", item.time.timeInMillis).put("msg", item.msg)
            .put("json", item.json).put("picturePath", item.picturePath).put("flag", item.flag)
        // commit writes synchronously, so the entry is stored before the alarm is set.
        prefs(context).edit().putString(item.requestCode.toString(), json.toString()).commit()
        schedule(context, item)
    }

    @JvmStatic
    fun removeLocalPush(context: Context, requestCode: Int) {
        alarmManager(context).cancel(alarmIntent(context, requestCode))
        prefs(context).edit().remove(requestCode.toString()).commit()
    }

    @JvmStatic
    fun getLocalPushes(context: Context): List<LocalPushItem> = prefs(context).all.values.map { fromJson(it as String) }

    fun getLocalPush(context: Context, requestCode: Int): LocalPushItem? =
        prefs(context).getString(requestCode.toString(), null)?.let { fromJson(it) }

    fun schedule(context: Context, item: LocalPushItem) {
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, item.time.timeInMillis, alarmIntent(context, item.requestCode))
    }

    private fun alarmIntent(context: Context, requestCode: Int): PendingIntent {
        val intent = Intent(context, LocalPushReceiver::class.java).putExtra(EXTRA_REQUEST_CODE, requestCode)
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun fromJson(text: String): LocalPushItem {
        val o = JSONObject(text)
        val time = Calendar.getInstance().apply { timeInMillis = o.getLong("time") }
        return LocalPushItem(o.getInt("requestCode"), time, o.getString("msg"), o.getString("json"), o.getString("picturePath"), o.getBoolean("flag"))
    }

    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun alarmManager(context: Context) = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
}
