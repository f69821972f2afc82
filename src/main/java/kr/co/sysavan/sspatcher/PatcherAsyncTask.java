package kr.co.sysavan.sspatcher;

import java.util.concurrent.Executor;

/**
 * sspatcher 의 백그라운드 작업.
 */
public final class PatcherAsyncTask {
    /** doWork() 를 주어진 Executor 에서 실행하는 작업. */
    public abstract static class SimpleTask {
        protected abstract void doWork();

        public final void executeOn(Executor executor, Void... params) {
            executor.execute(this::doWork);
        }
    }

    private PatcherAsyncTask() {
    }
}
