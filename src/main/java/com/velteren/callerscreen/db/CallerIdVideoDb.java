/*
 * Stores caller-ID video records in a local xUtils database named "calleridvideo" and exposes them
 * through a lazily created shared instance. Callers obtain the instance with get(), then save a
 * record keyed by telephone number, read back the first stored record, or clear the table. Every
 * operation catches its own exceptions and prints them, so failures show up as a null result or a
 * skipped write rather than a thrown error.
 */
package com.velteren.callerscreen.db;

import com.velteren.callerscreen.bean.CallerIdVideoInfo;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.x;

public class CallerIdVideoDb {
    /**
     * Holds the single instance that get() creates on first use.
     */
    private static CallerIdVideoDb adContentDb;
    private DbManager db;

    /**
     * If opening the database throws, db stays null. Each later method then fails inside its own
     * try block, and the exception is printed there.
     */
    private CallerIdVideoDb() {
        try {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                    .setDbName("calleridvideo")
                    .setDbVersion(1)
                    .setDbOpenListener(new DbListener())
                    .setDbUpgradeListener(new UpgradeListener());

            db = x.getDb(daoConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static CallerIdVideoDb get() {
        if(adContentDb == null) {
            adContentDb = new CallerIdVideoDb();
        }
        return adContentDb;
    }

    class DbListener implements DbManager.DbOpenListener {
        @Override
        public void onDbOpened(DbManager db) {
            // 开启WAL
            db.getDatabase().enableWriteAheadLogging();
        }
    }

    class UpgradeListener implements DbManager.DbUpgradeListener {
        @Override
        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
            // Reads all rows, drops the table and saves the rows again, so existing records carry
            // over when the configured version changes.
            if (newVersion != oldVersion) {
                try {
                    List<CallerIdVideoInfo> list = db.selector(CallerIdVideoInfo.class).findAll();
                    db.dropTable(CallerIdVideoInfo.class);
                    db.save(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清除所有视频来电数据
     */
    public void deleteCallerIdVideoData() {
        try {
            db.delete(CallerIdVideoInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取第一条信息
     */
    public CallerIdVideoInfo queryCallerIdVideoData() {
        CallerIdVideoInfo info = null;
        try {
            Selector<CallerIdVideoInfo> callerSelector = db.selector(CallerIdVideoInfo.class);
            // No ordering or filter is applied, so this returns whichever row the query yields
            // first, or null when the table is empty or the query fails.
            info = callerSelector.findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 保存该电话号码的信息
     */
    public void saveCallerIdVideoData(CallerIdVideoInfo contactsVideoCallerIdInfo) {
        try {
            // Matches on tel_number. An existing row gets only data_url, data_id and a fresh
            // last_time, which is the current clock rather than the incoming value. An unknown
            // number is inserted as given.
            CallerIdVideoInfo info = db.selector(CallerIdVideoInfo.class)
                    .where("tel_number", "=", contactsVideoCallerIdInfo.getTel_number()).findFirst();
            if (info != null) {
                info.setData_url(contactsVideoCallerIdInfo.getData_url());
                info.setLast_time(System.currentTimeMillis());
                info.setData_id(contactsVideoCallerIdInfo.getData_id());
                db.update(info, "data_url", "last_time", "data_id");
            } else {
                db.saveOrUpdate(contactsVideoCallerIdInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
