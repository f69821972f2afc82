package kr.co.sysavan.sscore;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * sscore 의 로그 출력 도우미: 태그를 들고 android.util.Log 로 보낸다.
 */
public final class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    /** The tag is the simple name of the class the (empty) lambda is written in. */
    public static Logger getLogger(Function0<Unit> owner) {
        String name = owner.getClass().getName();
        name = name.substring(name.lastIndexOf('.') + 1);
        int cut = name.indexOf('$');
        return new Logger(cut > 0 ? name.substring(0, cut) : name);
    }

    public void info(String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public void error(String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void e(String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
