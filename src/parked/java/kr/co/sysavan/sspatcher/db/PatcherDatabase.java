/*
 * Room database declaration that exposes DAOs for downloaded files and event popup records, plus a
 * static slot for a shared instance.
 */
package kr.co.sysavan.sspatcher.db;

import androidx.room.RoomDatabase;

import patcherdb.DownloadedFileDao;
import patcherdb.EventPopupRecordDao;

public abstract class PatcherDatabase extends RoomDatabase {
    public abstract DownloadedFileDao downloadedFileDao();
    public abstract EventPopupRecordDao eventPopupRecordDao();

    public static PatcherDatabase instance;
}
