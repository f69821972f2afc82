/*
 * Waits for a task's download job to end, then reports to the task: Done status after normal
 * completion, or cancellation handling if the job was cancelled.
 */
package kr.co.sysavan.ssgamelib

import kotlinx.coroutines.Job

internal class JobWatcher(private val job: Job, private val task: SSDownloadTask) {
    suspend fun watch() {
        if (!job.isActive) {
            job.start()
        }
        job.join()

        if (job.isCompleted && !job.isCancelled) {
            if (task.downloadStatus == SSDownloadTask.DownloadStatus.Done) {
                task.notifyStatus(task.downloadStatus, task.downloadedVal, task.totalFileSize)
            }
        } else if (job.isCancelled) { //Streaming job is cancelled
            task.onCancelled()
        }
    }
}
