package kr.co.sysavan.ssweblog.db;

import l1.f0_2;

import s9.i_2;

import wb.f_2;

import yb.WebLogEventDao;

/**
 * 로그 데이터를 담아놓기 위한 데이터베이스.
 */
public abstract class WebLogDatabase extends f0_2 {
    public static final i_2 logger = new i_2(f_2.J);

    public abstract WebLogEventDao getWebLogEventDao();
}
