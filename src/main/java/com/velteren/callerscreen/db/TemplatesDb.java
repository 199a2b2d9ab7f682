/*
 * Caches template metadata and local file paths in the xUtils database templatesdb, keyed by the
 * data_id column. A single lazily created instance opens the manager once in its constructor.
 * addOrUpdateUserInfoDB either rewrites a fixed set of columns on the existing row or inserts a
 * new row, and getTemplatesData reads one row back by data_id. Failures are printed, and also
 * logged through LogE when it is enabled, instead of being thrown.
 */
package com.velteren.callerscreen.db;

import com.velteren.callerscreen.bean.TemplatesInfo;
import com.velteren.callerscreen.utils.LogE;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

public class TemplatesDb {
    /**
     * Manager opened once by the constructor; it stays null if that open threw.
     */
    private DbManager db;
    /**
     * Lazily created single instance returned by get.
     */
    private static TemplatesDb sTemplatesDb;
    public static TemplatesDb get() {
        if (sTemplatesDb == null) {
            sTemplatesDb = new TemplatesDb();

        }
        return sTemplatesDb;
    }
    /**
     * Opens templatesdb at version 2 with WAL; the table-creation callback is registered but does
     * nothing.
     */
    private TemplatesDb() {
        try {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                    .setDbName("templatesdb")
                    .setDbVersion(2)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // 开启WAL
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            // Runs whenever xUtils reports an upgrade, without comparing versions:
                            // rows are read, the table dropped and the rows re-saved under the
                            // current layout.
                            try {
                                // 重新挪数据
                                List<TemplatesInfo> templatesInfos = db.selector(TemplatesInfo.class).findAll();
                                db.dropTable(TemplatesInfo.class);
                                db.save(templatesInfos);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    })
                    .setTableCreateListener(new DbManager.TableCreateListener() {
                        @Override
                        public void onTableCreated(DbManager db, TableEntity<?> table) {

                        }
                    });
            db = x.getDb(daoConfig);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    /**
     * Upsert keyed by data_id: if a row with data_id "42" exists, its descriptive fields and paths
     * are overwritten; otherwise the given object is saved as a new row. Null input is ignored.
     */
    public void addOrUpdateUserInfoDB(TemplatesInfo templatesInfo) {
        if (templatesInfo != null) {
            try {
                TemplatesInfo templatesInfo2 = db.selector(TemplatesInfo.class).where("data_id", "=", templatesInfo.getData_id()).findFirst();
                if (templatesInfo2 != null) {
                    templatesInfo2.setName(templatesInfo.getName());
                    templatesInfo2.setGif_url(templatesInfo.getGif_url());
                    templatesInfo2.setImage_url(templatesInfo.getImage_url());
                    templatesInfo2.setZip_source(templatesInfo.getZip_source());
                    templatesInfo2.setVideo_source(templatesInfo.getVideo_source());
                    templatesInfo2.setDuration(templatesInfo.getDuration());
                    templatesInfo2.setVideo_path(templatesInfo.getVideo_path());
                    templatesInfo2.setZip_path(templatesInfo.getZip_path());


                    // Only these eight columns are rewritten, matching the eight setters above;
                    // data_id and any other column keep their stored values.
                    db.update(templatesInfo2, "name", "gif_url", "image_url", "zip_source", "video_source",
                            "duration", "zip_path", "video_path");
                    if (LogE.isLog) {
                        LogE.e("templates","更新数据库");
                    }
                } else {
                    // Saves the caller's object as a new row when no stored row shares its
                    // data_id.
                    db.save(templatesInfo);
                    if (LogE.isLog) {
                        LogE.e("templates","添加到数据库");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (LogE.isLog) {
                    LogE.e("templates","Exception: "+e.getMessage());
                }
            }
        }
    }

    /**
     * Returns the first row whose data_id matches, or null when none exists or the query throws.
     */
    public TemplatesInfo getTemplatesData(String data_id){
        try {
            TemplatesInfo templatesInfo = db.selector(TemplatesInfo.class).where("data_id", "=", data_id).findFirst();
            if(templatesInfo!=null)
            {
                return templatesInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
