/*
 * Queued Runnable that passes an event-list success flag and its text, which eventList never
 * leaves null, to native onEventList.
 */
package kr.co.sysavan;

final class EventListNotifier implements Runnable {
    final boolean success;
    final String eventList;

    EventListNotifier(boolean success, String eventList) {
        this.success = success;
        this.eventList = eventList;
    }

    public final void run() {
        SSGameIServiceAPI.INSTANCE.onEventList(this.success, this.eventList);
    }
}
