/*
 * Gives callers a logger bound to one tag that forwards each message to android.util.Log at the
 * matching level. The tag is either a plain string or taken from a Kotlin lambda's class, so the
 * class that declares the lambda names the log. The static log always writes at info level.
 */
package kr.co.sysavan.sscore;

import android.util.Log;

import kotlin.jvm.functions.Function0;

/**
 * 태그 하나에 묶인 로그 출력 도우미. android.util.Log 로 보낸다.
 */
public final class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    /**
     * Kotlin 의 `Logger.getLogger {}`: 람다를 선언한 클래스의 이름이 태그가 된다.
     */
    public static Logger getLogger(Function0<?> owner) {
        // The package is cut off and then everything from the first '$', so kr.co.Foo$init$1 gives
        // Foo; a name with no '$', or one starting with it, is kept whole.
        String name = owner.getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        return new Logger(inner > 0 ? name.substring(0, inner) : name);
    }

    public static void log(Logger logger, String msg) {
        Log.i(logger.tag, msg);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void e(String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public void info(String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public void error(String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public void debug(String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public void warn(String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
