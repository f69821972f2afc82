package push

/** SSPush.init 의 설정: 앱이 앞에 있어도 알림을 띄울지, 알림을 누르면 열 Activity (null 이면 meta-data 나 launcher). */
data class SSPushConfig @JvmOverloads constructor(
    val alwaysNotify: Boolean = false,
    val targetClassName: String? = null,
)
