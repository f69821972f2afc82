package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class SspatcherDbHelper extends SQLiteOpenHelper {

    public SspatcherDbHelper(Context context) {
        super(context, "sspatcher.db", null, 3);
    }

    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");

        String query;

        String format = "CREATE TABLE %s ( _status TEXT, _data TEXT );";

        Object[] args = new Object[]{"weblog"};

        query = String.format(format, Arrays.copyOf(args, args.length));
        db.execSQL(query);
    }

    public void onOpen(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        super.onOpen(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");

        db.execSQL("DROP TABLE IF EXISTS event");
        db.execSQL("DROP TABLE IF EXISTS weblog");
        onCreate(db);
    }
}
