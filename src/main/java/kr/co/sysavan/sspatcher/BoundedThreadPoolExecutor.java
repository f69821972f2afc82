/*
 * A thread pool whose workers come from a named factory that runs them at priority 4, one below
 * Thread.NORM_PRIORITY, with keep-alive given in milliseconds. The second constructor fills in
 * defaults by bit mask: bit 1 sets core size 3, bit 2 sets max size 3 and bit 4 sets keep-alive 0.
 * For example mask 5 with (7, 9, 100) gives (3, 9, 0).
 */
package kr.co.sysavan.sspatcher;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BoundedThreadPoolExecutor extends ThreadPoolExecutor {

    public BoundedThreadPoolExecutor(int coreSize, final int maxSize, long keepAliveMillis) {
        // The queue has no capacity limit, so surplus tasks wait for a thread instead of being
        // rejected.
        super(coreSize, maxSize, keepAliveMillis, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(null, 1, null));
    }

    public BoundedThreadPoolExecutor(int coreSize, int maxSize, long keepAliveMillis, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 3 : coreSize, (mask & 2) != 0 ? 3 : maxSize, (mask & 4) != 0 ? 0L : keepAliveMillis);
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final String namePrefix;
        /**
         * Static, so numbering is shared by all factory instances; names run SSThreadExecutor #1,
         * #2 and so on across every pool built here.
         */
        private static final AtomicInteger threadCounter;

        public NamedThreadFactory(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.namePrefix = name;
        }

        public Thread newThread(Runnable r) {
            Intrinsics.checkNotNullParameter(r, "r");
            Thread thr = new Thread(r, namePrefix + " #" + threadCounter.getAndIncrement());
            thr.setPriority(4);
            return thr;
        }

        public NamedThreadFactory(String name, int mask, DefaultConstructorMarker marker) {
            // Mask bit 1 replaces the given name with the default prefix.
            this((mask & 1) != 0 ? "SSThreadExecutor" : name);
        }

        static {
            threadCounter = new AtomicInteger(1);
        }
    }
}
