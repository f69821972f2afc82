package kr.co.sysavan.sscore;

import android.util.Log;

/**
 * 태그 하나에 묶인 로거. android.util.Log 로 보낸다.
 */
public final class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public final void debug(String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public final void warn(String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public final void error(String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
