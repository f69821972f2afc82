/*
 * A ThreadPoolExecutor fixed at one worker thread with an unbounded queue, so tasks run one at a
 * time in submission order. Its thread factory records each new worker in the thread field and
 * gives it the stored priority, which both constructors set to 5, Thread.NORM_PRIORITY. getThread
 * throws UninitializedPropertyAccessException until the pool creates its first worker, which
 * happens when the first task is submitted.
 */
package kr.co.sysavan.sspatcher;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;

public class SingleThreadExecutor extends ThreadPoolExecutor {

    private int priority;
    /**
     * Overwritten each time the factory runs, so it names the latest worker; if a task throws and
     * the pool replaces its worker, this field changes.
     */
    public Thread thread;
    public final Thread getThread() {
        Thread thread = this.thread;
        if (thread == null) {
            Intrinsics.throwUninitializedPropertyAccessException("thread");
        }

        return thread;
    }

    public final void setThread(Thread thread) {
        Intrinsics.checkNotNullParameter(thread, "<set-?>");
        this.thread = thread;
    }

    public SingleThreadExecutor(String executorName) {
        super(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue());
        Intrinsics.checkNotNullParameter(executorName, "executorName");
        this.priority = 5;
        // Set right after super so the custom factory is in place before any task starts a thread.
        useThreadName(executorName);
    }

    private final void useThreadName(String executorName) {
        this.setThreadFactory(new ThreadFactory() {
            public final Thread newThread(Runnable runnable) {
                // Every worker from this factory gets the same name, executorName.
                setThread(new Thread(runnable, executorName));
                getThread().setPriority(getPriority(SingleThreadExecutor.this));
                return getThread();
            }
        });
    }

    public static final int getPriority(SingleThreadExecutor executor) {
        return executor.priority;
    }

    public SingleThreadExecutor() {
        super(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue());
        this.priority = 5;
        this.setThreadFactory(new ThreadFactory() {
            // Counter belongs to this factory, so each executor numbers its own workers from 1.
            private final AtomicInteger threadCounter;

            public Thread newThread(Runnable r) {
                Intrinsics.checkNotNullParameter(r, "r");
                setThread(new Thread(r, "SSOneThreadExecutor #" + this.threadCounter.getAndIncrement()));
                getThread().setPriority(getPriority(SingleThreadExecutor.this));
                return getThread();
            }

            {
                this.threadCounter = new AtomicInteger(1);
            }
        });
    }
}
