/*
 * String resource ids for the notification channel's id and name; the private constructor blocks
 * instances.
 */
package kr.co.sysavan.sspush;

import kr.co.sysavan.ssgamelib.R;

/**
 * sspush 가 쓰는 리소스.
 */
public final class PushResources {
    public static final int notificationChannelId = R.string.sspush_notification_channel_id;
    public static final int notificationChannelName = R.string.sspush_notification_channel_name;

    private PushResources() {
    }
}
