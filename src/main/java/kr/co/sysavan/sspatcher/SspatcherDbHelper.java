/*
 * Opens the local SQLite database sspatcher.db at schema version 3, which holds a weblog table
 * with text columns _status and _data.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

public final class SspatcherDbHelper extends SQLiteOpenHelper {

    public SspatcherDbHelper(Context context) {
        super(context, "sspatcher.db", null, 3);
    }

    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");

        db.execSQL(String.format("CREATE TABLE %s ( _status TEXT, _data TEXT );", "weblog"));
    }

    public void onOpen(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        super.onOpen(db);
    }

    /**
     * Any upgrade drops the event and weblog tables and recreates an empty weblog, so stored rows
     * are lost whatever the old version was.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");

        db.execSQL("DROP TABLE IF EXISTS event");
        db.execSQL("DROP TABLE IF EXISTS weblog");
        onCreate(db);
    }
}
