package kr.co.sysavan.sspermission

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kr.co.sysavan.SSGamePermission
import kr.co.sysavan.sscore.GameContext

/** 게임 쪽 런타임 퍼미션: 허용 여부, 요청, "다시 묻지 않기" 뒤의 설정 화면 안내. */
object SSPermissionManager {
    @JvmStatic
    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(GameContext.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED

    /** 안드로이드는 한 번에 한 요청만 묻는다: 요청은 앞의 답을 기다려 차례로 간다. */
    private val turn = Mutex()

    /** 게임 Activity 의 launcher 로 요청하고 사용자의 답을 기다린다. */
    suspend fun request(launcher: PermissionRequester, permission: String): Boolean = turn.withLock {
        // The mutex is held until the user answers, so PermissionRequester's single pending
        // callback is never overwritten.
        suspendCancellableCoroutine { cont -> launcher.request(permission) { granted -> cont.resume(granted) } }
    }

    /** 앱이 요청하는 필수 퍼미션(매니페스트와 필수 목록 둘 다에 있는 것)을 확인하고, 거부된 것을 요청한다. */
    suspend fun checkPermissions(activity: ComponentActivity): Boolean {
        // With no delegate or launcher, the result is false and nothing is requested.
        val launcher = SSGamePermission.INSTANCE.getPermissionDelegate().get()?.launcher ?: return false
        val requested = activity.packageManager
            .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions ?: emptyArray()
        val required = activity.resources.getStringArray(ArrayRes.requiredPermissions)
        // Permissions are checked in manifest order, and only those also in the required array.
        for (permission in requested.filter { it in required }) {
            // The request is made only when the permission is not already granted.
            if (isGranted(permission) || request(launcher, permission)) continue
            // 한 번 거부: 게임이 다시 물을 수 있다. "다시 묻지 않기": 설정 화면에서만 허용할 수 있다.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) return false
            // The permission is checked again after the return from settings, since the user may
            // come back without granting it.
            if (!showMoveToSystemSettingsAlert(activity) || !isGranted(permission)) return false
        }
        return true
    }

    /** 설정 화면으로 갈지 묻고, 가면 사용자가 돌아올 때까지 기다린다. 가지 않으면 false. */
    suspend fun showMoveToSystemSettingsAlert(activity: ComponentActivity): Boolean {
        val move = suspendCancellableCoroutine<Boolean> { cont ->
            val dialog = AlertDialog.Builder(activity, StyleRes.dialogTheme)
                .setMessage(StringRes.dialogMessage)
                .setPositiveButton(StringRes.positiveButtonText) { _, _ -> cont.resume(true) }
                .setNegativeButton(StringRes.negativeButtonText) { _, _ -> cont.resume(false) }
                .setCancelable(false)
                .show()
            // The dialog is dismissed if the caller is cancelled, so it does not outlive the wait.
            cont.invokeOnCancellation { dialog.dismiss() }
        }
        if (!move) return false
        // The observer is added before startActivity, so the pause caused by leaving for settings
        // is seen.
        suspendCancellableCoroutine<Unit> { cont ->
            val lifecycle = activity.lifecycle
            lifecycle.addObserver(ComeBackObserver(cont, lifecycle))
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
        }
        return true
    }
}
