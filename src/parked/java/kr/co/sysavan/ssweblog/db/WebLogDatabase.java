/*
 * Declares the abstract Room database, which exposes its data only through the WebLogEvent DAO and
 * holds a shared static logger.
 */
package kr.co.sysavan.ssweblog.db;

import androidx.room.RoomDatabase;

import s9.i_2;

import wb.f_2;

/**
 * 로그 데이터를 담아놓기 위한 데이터베이스.
 */
public abstract class WebLogDatabase extends RoomDatabase {
    public static final i_2 logger = new i_2(f_2.J);

    public abstract WebLogEventDao getWebLogEventDao();
}
