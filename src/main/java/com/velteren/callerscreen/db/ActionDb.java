package com.velteren.callerscreen.db;

import com.velteren.callerscreen.bean.ActionInfo;
import com.velteren.callerscreen.utils.LogE;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

/**
 * description：点赞和举报记录数据库，一条数据对应一个dataId
 */
public class ActionDb {

    private DbManager db;
    private static ActionDb sActionDb;

    public static ActionDb get() {
        if (sActionDb == null) {
            sActionDb = new ActionDb();
        }
        return sActionDb;
    }

    /**
     * If opening fails, db stays null and every method below falls back to its default inside its
     * own try.
     */
    private ActionDb() {
        try {
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName("actioninfo.db")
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
                                List<ActionInfo> list = db.selector(ActionInfo.class).findAll();
                                db.dropTable(ActionInfo.class);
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
     * 查询数据，无记录或出错时返回null
     */
    public ActionInfo queryActionData(String dataId) {
        try {
            return db.selector(ActionInfo.class).where("dataId", "=", dataId).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存点赞状态和点赞数量
     */
    public void saveLikeActionData(String dataId, boolean isLike, int likeCounts) {
        // A null dataId is ignored. An existing row keeps its report columns.
        if (dataId != null) {
            try {
                ActionInfo info = db.selector(ActionInfo.class).where("dataId", "=", dataId).findFirst();
                if (info != null) {
                    info.setLike(isLike);
                    info.setLike_counts(likeCounts);
                    db.update(info, "isLike", "like_counts");
                } else {
                    info = new ActionInfo();
                    info.setDataId(dataId);
                    info.setLike(isLike);
                    info.setLike_counts(likeCounts);
                    db.save(info);
                }
                if (LogE.isLog) {
                    LogE.e("dev", "保存点赞: " + dataId + " " + isLike);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存举报状态，举报时间记为当前时间
     */
    public void saveReportActionData(String dataId, boolean isReport) {
        // The report time is stamped on every call, so a repeated report restarts the 24 h hide.
        if (dataId != null) {
            try {
                ActionInfo info = db.selector(ActionInfo.class).where("dataId", "=", dataId).findFirst();
                if (info != null) {
                    info.setReport(isReport);
                    info.setReportTime(System.currentTimeMillis());
                    db.update(info, "isReport", "reportTime");
                } else {
                    info = new ActionInfo();
                    info.setDataId(dataId);
                    info.setReport(isReport);
                    info.setReportTime(System.currentTimeMillis());
                    db.save(info);
                }
                if (LogE.isLog) {
                    LogE.e("dev", "保存举报: " + dataId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
