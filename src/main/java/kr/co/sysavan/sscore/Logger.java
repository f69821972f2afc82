package kr.co.sysavan.sscore;

import android.util.Log;

/**
 * sscore 의 로그 출력 도우미: 태그를 들고 android.util.Log 로 보낸다.
 */
public final class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void info(String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public void error(String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
