/*
 * Static wrappers that send a message under the caller's tag to android.util.Log. Each level has
 * two names that do the same thing: log and info write at info, debug and d at debug, warn and w
 * at warn, error and e at error.
 */
package kr.co.sysavan.sspatcher;

import android.util.Log;

/**
 * sspatcher 의 로그 출력 도우미. android.util.Log 로 보낸다.
 */
public final class Logger {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    private Logger() {
    }
}
