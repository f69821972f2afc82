/*
 * Runs at process start through androidx.startup, with no initializer dependencies. GameContext is
 * filled first, because the network code reads the application from it. Then store info is loaded,
 * the app holder is set, and activity tracking and a process-lifecycle network observer are
 * registered.
 */
package kr.co.sysavan.sscore;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import kr.co.sysavan.context.AppHolder;

/**
 * androidx.startup 이 앱 시작 때 실행한다: GameContext 와 AppHolder, 스토어 정보, 현재 Activity 추적, 네트워크 상태 감시.
 */
public final class SSCore$AndroidXStartUpInitializer implements Initializer<Unit> {
    @Override
    public Unit create(Context context) {
        GameContext.initialize(context);
        StoreInfo.load(context);
        AppHolder.setApp((Application) context.getApplicationContext());
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(ActivityProvider.INSTANCE);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(NetworkStateObserver.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
