/*
 * WorkManager worker enqueued by AutoLogManager.recordTtsTime. When run, it flushes the stored
 * foreground time through AutoLogManager.flushTtsLog and always returns success, so WorkManager
 * never retries it, even if nothing was sent.
 */
package kr.co.sysavan.ssweblog;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import kotlin.coroutines.Continuation;

public final class AutoLogTTSWorker extends CoroutineWorker {
    @Override // androidx.work.CoroutineWorker
    public final Object doWork(Continuation<? super ListenableWorker.Result> continuation) {
        AutoLogManager.flushTtsLog();
        return new ListenableWorker.Result.Success(Data.EMPTY);
    }

    public AutoLogTTSWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }
}
