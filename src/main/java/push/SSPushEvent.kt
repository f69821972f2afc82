package push

/** 푸시 서버에 알리는 일: 알림을 받음, 알림을 누름, 앱이 앞으로 나옴. */
enum class SSPushEvent {
    RECEIVED,
    CLICKED,
    FOREGROUND,
}
