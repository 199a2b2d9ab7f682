/*
 * Tracks how many times each number has called on the current calendar day, in a separate xUtils
 * database named "calllogguide" reached through get(). saveData compares the new call's time with
 * the stored last-call time and either increments the count or restarts it at 1. It then stores
 * the new time, so each comparison is made against the most recent call. queryData returns the row
 * for a number, or null.
 */
package com.velteren.callerscreen.db;

import com.velteren.callerscreen.bean.CalllogInfo;
import com.velteren.callerscreen.utils.DateUtil;

import java.util.Date;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.x;

public class CalllogGuideDb {
    /**
     * Holds the shared instance that get() creates lazily.
     */
    private static CalllogGuideDb adContentDb;
    private DbManager db;

    private CalllogGuideDb() {
        try {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                    .setDbName("calllogguide")
                    .setDbVersion(1)
                    .setDbOpenListener(new DbListener())
                    .setDbUpgradeListener(new UpgradeListener());

            // On failure db stays null, and later calls print the resulting exception instead of
            // throwing it.
            db = x.getDb(daoConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CalllogGuideDb get() {
        if(adContentDb == null) {
            adContentDb = new CalllogGuideDb();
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
            // Looks up a number by exact match; returns null if it is absent or the query fails.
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
                int call_count = info.getCall_counts();
                long last_receipt_time = info.getCall_time();
                // Same day means the count continues. For example, two earlier calls today plus
                // this one give 3. A last call at 23:00 followed by one at 01:00 the next day
                // resets the count to 1.
                if (DateUtil.isSameDay(new Date(last_receipt_time), new Date(receipt_time))) {
                    info.setCall_counts(++call_count);
                }else {
                    info.setCall_counts(1);
                }
                // The time is replaced on every call, so the next same-day check compares against
                // this call, not the first one.
                info.setCall_time(receipt_time);
                db.update(info, "call_counts", "call_time");
            } else {
                // A number seen for the first time starts with a count of 1 at the given time.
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
