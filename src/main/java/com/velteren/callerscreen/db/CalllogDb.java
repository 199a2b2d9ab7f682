/*
 * Counts incoming calls per phone number in a local xUtils database named "calllog", reached
 * through a lazily created shared instance from get(). saveData either creates a row with a count
 * of 1 or bumps the stored count, and queryData reads a row back by number. Errors are printed and
 * swallowed, so a failed query returns null and a failed save writes nothing.
 */
package com.velteren.callerscreen.db;

import com.velteren.callerscreen.bean.CalllogInfo;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.x;

public class CalllogDb {
    /**
     * Holds the shared instance that get() builds on its first call.
     */
    private static CalllogDb adContentDb;
    private DbManager db;

    private CalllogDb() {
        try {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                    .setDbName("calllog")
                    .setDbVersion(1)
                    .setDbOpenListener(new DbListener())
                    .setDbUpgradeListener(new UpgradeListener());

            // If this throws, db remains null and later queries fail inside their own try blocks.
            db = x.getDb(daoConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CalllogDb get() {
        if(adContentDb == null) {
            adContentDb = new CalllogDb();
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
            if (newVersion != oldVersion) {
                try {
                    List<CalllogInfo> list = db.selector(CalllogInfo.class).findAll();
                    db.dropTable(CalllogInfo.class);
                    db.save(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取该电话号码的信息
     */
    public CalllogInfo queryData(String number) {
        CalllogInfo info = null;
        try {
            // Exact match on the number column; returns null when no row matches.
            Selector<CalllogInfo> callerSelector = db.selector(CalllogInfo.class).where("number", "=", number);
            info = callerSelector.findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 保存该电话号码的信息
     */
    public void saveData(String number, long receipt_time) {
        try {
            CalllogInfo info = db.selector(CalllogInfo.class).where("number", "=", number).findFirst();
            if (info != null) {
                // Only call_counts is written back, so call_time keeps the time of the first
                // recorded call. For example, a stored count of 3 becomes 4.
                int call_count = info.getCall_counts();
                info.setCall_counts(++call_count);
                db.update(info, "call_counts");
            } else {
                // For a first call from this number, the row starts with count 1 and the given
                // receipt time.
                CalllogInfo myInfo = new CalllogInfo();
                myInfo.setNumber(number);
                myInfo.setCall_time(receipt_time);
                myInfo.setCall_counts(1);
                db.saveOrUpdate(myInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
