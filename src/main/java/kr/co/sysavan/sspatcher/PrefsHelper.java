package kr.co.sysavan.sspatcher;

import android.content.Context;

/**
 * 사용자 속성 (paid_user, purchased_item_ids ...) 을 앱의 sspatcher 설정에 적는다.
 */
public final class PrefsHelper {
    public static void put(Context context, String key, String value) {
        context.getSharedPreferences("sspatcher", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private PrefsHelper() {
    }
}
