package tracking

import push.SSPush
import push.SSPushEvent

/** 푸시의 일 (받음, 누름, 앞으로 나옴) 을 로그에 남기고 푸시 서버에 알린다. */
class EventTracker {
    fun track(event: SSPushEvent) {
        SSPush.logger().info("track($event)", null)
        SSPush.client?.report(event)
    }
}
