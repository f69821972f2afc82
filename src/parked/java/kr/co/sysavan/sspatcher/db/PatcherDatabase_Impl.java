/*
 * Room implementation of PatcherDatabase. It registers the DownloadedFile and EventPopupRecord
 * tables for invalidation tracking and builds the SQLite open helper from Room's configuration. It
 * declares no auto-migrations and no type converters, and it creates each DAO lazily, once per
 * database instance.
 */
package kr.co.sysavan.sspatcher.db;

import android.content.Context;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import workimpl.OpenHelperDelegate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import patcherdb.DownloadedFileDao;
import patcherdb.EventPopupRecordDao;

public final class PatcherDatabase_Impl extends PatcherDatabase {
  /**
   * Volatile, so the unsynchronized first read in the accessor sees a DAO fully published by
   * another thread.
   */
  public volatile DownloadedFileDao _downloadedFileDao;

  public volatile EventPopupRecordDao _eventPopupRecordDao;

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two table names can be observed for changes; no shadow tables or views are
    // registered, hence the empty maps.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DownloadedFile","EventPopupRecord");
  }

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new OpenHelperDelegate(this, 1, 1), "91996c43266cfb4992ce44781d33b0d8", "c3de08fa826f524d3172aacfd72ef716");
    final Context _context = config.context;
    // A configuration without a context fails here, before any helper is created.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, config.name, _openCallback, false);
    // The helper implementation comes from the factory in the configuration, so it can be swapped
    // without changing this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public final List<Migration> getAutoMigrations() {
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO maps to an empty list, meaning neither needs a type converter.
    _typeConvertersMap.put(DownloadedFileDao.class, Collections.emptyList());
    _typeConvertersMap.put(EventPopupRecordDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final DownloadedFileDao downloadedFileDao() {
    // Double-checked locking: once the DAO exists, the fast path skips the lock. The second null
    // check inside the lock stops two threads that both saw null from building two DAOs.
    if (_downloadedFileDao != null) {
      return _downloadedFileDao;
    } else {
      synchronized(this) {
        if(_downloadedFileDao == null) {
          _downloadedFileDao = new DownloadedFileDao(this);
        }
        return _downloadedFileDao;
      }
    }
  }

  @Override
  public final EventPopupRecordDao eventPopupRecordDao() {
    if (_eventPopupRecordDao != null) {
      return _eventPopupRecordDao;
    } else {
      synchronized(this) {
        if(_eventPopupRecordDao == null) {
          _eventPopupRecordDao = new EventPopupRecordDao(this);
        }
        return _eventPopupRecordDao;
      }
    }
  }
}
