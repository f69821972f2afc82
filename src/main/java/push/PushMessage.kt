package push

/** FCM 으로 받은 메시지: sspush_json (없으면 null) 과 그림, 제목, 본문, 메시지 id. */
data class PushMessage(
    val json: String?,
    val imageUrl: String,
    val title: String,
    val body: String,
    val messageId: String,
)
