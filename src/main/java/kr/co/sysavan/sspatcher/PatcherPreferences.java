package kr.co.sysavan.sspatcher;

import android.content.Context;

/**
 * sspatcher 의 설정값 (preferences "sspatcher", SmartPatcher 와 같은 파일).
 */
public final class PatcherPreferences {
    public static void putString(Context context, String key, String value) {
        context.getApplicationContext().getSharedPreferences("sspatcher", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private PatcherPreferences() {
    }
}
