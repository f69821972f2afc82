/*
 * Supplies the concrete Room database. It builds the SQLite open helper around a Room callback
 * that carries schema hash strings, tracks the WebLogEvent table for invalidation, declares no
 * auto-migrations, and lazily creates one WebLogEventDao shared by all callers.
 */
package kr.co.sysavan.ssweblog.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import workimpl.OpenHelperDelegate;

public final class WebLogDatabase_Impl extends WebLogDatabase {
  public static final int RESERVED;

  /**
   * Volatile so that the unlocked first read in getWebLogEventDao sees a fully constructed
   * instance.
   */
  public volatile WebLogEventDao _webLogEventDao;

  static {
    RESERVED = 0;
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewsMap = new HashMap<String, Set<String>>(0);
    // Only the WebLogEvent table is observed, and no shadow tables or views exist, so both maps
    // stay empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewsMap, "WebLogEvent");
  }

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new OpenHelperDelegate(this, 1, 2), "217838cb27a0abeb68556abca1943ace", "5c06d0e64e4b571b41291d76a9f395db");
    final Context _context = configuration.context;
    // Rejects a missing context before anything is handed to the helper factory.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, configuration.name, _openCallback, false);
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public final List<Migration> getAutoMigrations() {
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    return new HashSet();
  }

  @Override
  public final Map getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO is registered with an empty list because it needs no type converters.
    _typeConvertersMap.put(WebLogEventDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final WebLogEventDao getWebLogEventDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock, and the second
    // check inside the lock stops two racing threads from each creating an instance.
    if (_webLogEventDao != null) {
      return _webLogEventDao;
    } else {
      synchronized(this) {
        if(_webLogEventDao == null) {
          _webLogEventDao = new WebLogEventDao(this);
        }
        return _webLogEventDao;
      }
    }
  }
}
