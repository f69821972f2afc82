package kr.co.sysavan.sspush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import org.json.JSONObject
import java.io.File

/**
 * 로컬 푸시의 알람이 울리면 그 예약을 PushNotifier 로 띄우고 지운다. 기기가 다시 켜지면 남은 예약을 다시 건다.
 */
class LocalPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            SSLocalPush.getLocalPushes(context).forEach { SSLocalPush.schedule(context, it) }
            return
        }
        val requestCode = intent.getIntExtra(SSLocalPush.EXTRA_REQUEST_CODE, 0)
        val item = SSLocalPush.getLocalPush(context, requestCode) ?: return
        SSLocalPush.removeLocalPush(context, requestCode)
        val json = JSONObject(item.json)
        if (item.picturePath.isNotEmpty()) {
            // a bare file path gets the file scheme that PushNotifier's ContentResolver reads
            json.put("img_url", if (item.picturePath.startsWith("/")) Uri.fromFile(File(item.picturePath)).toString() else item.picturePath)
        }
        val message = PushMessage.create(context, "local_${requestCode}_${item.time.timeInMillis}", null, item.msg, json.toString())
        val options = Bundle()
        options.putString("sspush_json", json.toString())
        PushNotifier.show(context, message, requestCode, options, null)
    }
}
