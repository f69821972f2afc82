package kr.co.sysavan.ssweblog;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

public final class AutoLogTTSWorker extends CoroutineWorker {
    @Override // androidx.work.CoroutineWorker
    public final ListenableWorker.Result.Success doWork() {
        AutoLogManager.flushTtsLog();
        return new ListenableWorker.Result.Success(Data.EMPTY);
    }

    public AutoLogTTSWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }
}
