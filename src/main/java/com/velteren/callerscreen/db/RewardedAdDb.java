package com.velteren.callerscreen.db;

import com.velteren.callerscreen.bean.RewardedAdInfo;
import com.velteren.callerscreen.utils.LogE;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

/**
 * description：永久解锁的资源数据库，有记录即表示该dataId已解锁
 */
public class RewardedAdDb {

    private DbManager db;
    private static RewardedAdDb sRewardedAdDb;

    public static RewardedAdDb get() {
        if (sRewardedAdDb == null) {
            sRewardedAdDb = new RewardedAdDb();
        }
        return sRewardedAdDb;
    }

    /**
     * If opening fails, db stays null and every method below falls back to its default inside its
     * own try.
     */
    private RewardedAdDb() {
        try {
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName("rewardedad.db")
                    .setDbVersion(1)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            // Rows are read out before the drop and saved back afterwards.
                            try {
                                List<RewardedAdInfo> list = db.selector(RewardedAdInfo.class).findAll();
                                db.dropTable(RewardedAdInfo.class);
                                db.save(list);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setTableCreateListener(new DbManager.TableCreateListener() {
                        @Override
                        public void onTableCreated(DbManager db, TableEntity<?> table) {

                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加解锁记录
     */
    public boolean addRewardedDataToDB(RewardedAdInfo rewardedAdInfo) {
        // Inserts only when no row has this dataId, stamped with now. Returns false for null input,
        // an existing dataId or a database error.
        if (rewardedAdInfo != null) {
            try {
                RewardedAdInfo info = db.selector(RewardedAdInfo.class).where("dataId", "=", rewardedAdInfo.getDataId()).findFirst();
                if (info == null) {
                    rewardedAdInfo.setTime(System.currentTimeMillis());
                    db.save(rewardedAdInfo);
                    if (LogE.isLog) {
                        LogE.e("dev", "添加解锁数据: " + rewardedAdInfo.getDataId());
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 是否已永久解锁
     */
    public boolean getUnLock(String dataId) {
        // Returns false both when no row matches and when the query throws.
        try {
            return db.selector(RewardedAdInfo.class).where("dataId", "=", dataId).findFirst() != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
