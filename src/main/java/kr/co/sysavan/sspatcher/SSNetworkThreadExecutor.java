/*
 * A process-wide single-thread executor for network work, created lazily by getOrCreateInstance,
 * whose shutdown only logs an error instead of stopping it.
 */
package kr.co.sysavan.sspatcher;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

/**
 * Network(http) 작업을 수행하기 위해 단일 쓰레드를 사용하여 작업을 수행한다.
 */
public final class SSNetworkThreadExecutor extends SingleThreadExecutor {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Synchronized on the Companion so concurrent first calls create just one executor. Later
         * calls return whatever instance currently holds, including one stored by setInstance.
         */
        public final synchronized SSNetworkThreadExecutor getOrCreateInstance() {
            if (getInstance() == null) {
                setInstance(new SSNetworkThreadExecutor());
            }

            SSNetworkThreadExecutor result = getInstance();
            if (result == null) {
                Intrinsics.throwUninitializedPropertyAccessException("instance");
            }

            return result;
        }
    }

    /**
     * Null until getOrCreateInstance or setInstance runs, so getInstance can return null before
     * then.
     */
    private static SSNetworkThreadExecutor instance;

    private SSNetworkThreadExecutor() {
        // The no-argument parent constructor names the worker SSOneThreadExecutor #n.
        super();
    }

    public static final SSNetworkThreadExecutor getInstance() {
        return instance;
    }

    public static final void setInstance(SSNetworkThreadExecutor executor) {
        instance = executor;
    }

    @Override
    public void shutdown() {
        Log.e("SSNetworkThreadExecutor", "Don't call SSNetworkThreadExecutor.shutdown()");
    }
}
