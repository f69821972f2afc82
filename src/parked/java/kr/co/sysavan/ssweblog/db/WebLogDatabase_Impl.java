package kr.co.sysavan.ssweblog.db;

import android.content.Context;

import b2.j_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import l1.h_2;
import l1.i0_2;
import l1.q_2;

import m1.a_2;

import p1.d_2;

import yb.WebLogEventDao;

public final class WebLogDatabase_Impl extends WebLogDatabase {
  public static final int RESERVED;

  public volatile WebLogEventDao _webLogEventDao;

  static {
    RESERVED = 0;
  }

  @Override
  public final q_2 d() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewsMap = new HashMap<String, Set<String>>(0);
    return new q_2(this, _shadowTablesMap, _viewsMap, "WebLogEvent");
  }

  @Override
  public final d_2 e(h_2 configuration) {
    i0_2 _openCallback = new i0_2(configuration, new j_2(this, 1, 2), "217838cb27a0abeb68556abca1943ace", "5c06d0e64e4b571b41291d76a9f395db");
    final Context _context = configuration.b;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final p1.b_2 _sqliteConfig = new p1.b_2(_context, configuration.c, _openCallback, false);
    final d_2 _helper = configuration.a.j(_sqliteConfig);
    return _helper;
  }

  @Override
  public final List<a_2> f() {
    return Arrays.asList(new a_2[0]);
  }

  @Override
  public final Set g() {
    return new HashSet();
  }

  @Override
  public final Map h() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WebLogEventDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final WebLogEventDao getWebLogEventDao() {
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
