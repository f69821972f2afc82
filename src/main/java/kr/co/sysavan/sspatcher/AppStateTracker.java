package kr.co.sysavan.sspatcher;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * 앱이 지금 앞에 (화면에) 있는지 알려준다: 프로세스의 lifecycle 이 STARTED 이상이면 active.
 */
public final class AppStateTracker {
    public static final AppStateTracker instance = new AppStateTracker();

    public boolean isActive() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    private AppStateTracker() {
    }
}
