/*
 * Coroutine body for the game's permission check. It hands the activity to
 * SSPermissionManager.checkPermissions and does no waiting or result reporting of its own.
 */
package kr.co.sysavan.cocos2dx.common

import androidx.activity.ComponentActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kr.co.sysavan.sspermission.SSPermissionManager

/** 게임의 "check_permission" 메시지: 필수 퍼미션을 확인하고 거부된 것을 요청한다. */
class CheckPermissionTask(private val activity: ComponentActivity, completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SSPermissionManager.checkPermissions(activity)
    }
}
