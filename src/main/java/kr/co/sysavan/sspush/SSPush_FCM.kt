package kr.co.sysavan.sspush

import kr.co.sysavan.sscore.GameContext
import kr.co.sysavan.sscore.Logger
import push.SSPush

/** FCM 의 토큰을 받아 두고 (preferences "kr.co.sysavan.sspush" 의 fcm_token) 푸시 서버에 보낸다. */
class SSPush_FCM {
    fun updateToken(token: String) {
        PushPreferences.putString(GameContext.get(), "fcm_token", token)
        SSPush.client?.sync(false, true)
    }

    companion object {
        @JvmField
        val logger: Lazy<Logger> = lazy { Logger("SSPush_FCM") }
    }
}
