/*
 * Caches effect metadata and local file paths in an xUtils database named "effectsdb", shared
 * through a lazily created instance from get(). addOrUpdateUserInfoDB upserts by data_id, and
 * getEffectsData reads a record back by the same key. Exceptions are printed, optionally logged,
 * and never thrown to callers.
 */
package com.velteren.callerscreen.db;

import com.velteren.callerscreen.bean.EffectsInfo;
import com.velteren.callerscreen.utils.LogE;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

public class EffectsDb {
    /**
     * Holds the instance that get() creates on its first call.
     */
    private static EffectsDb effectsDb;
    private DbManager db;

    private EffectsDb() {
        try {
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName("effectsdb")
                    .setDbVersion(1)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // 开启WAL
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        // Unlike the other databases here, this listener has no version
                        // comparison. Whenever it is called, it copies all rows, drops the table
                        // and saves them back.
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            try {
                                List<EffectsInfo> list = db.selector(EffectsInfo.class).findAll();
                                db.dropTable(EffectsInfo.class);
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
            // If this throws, db stays null and later calls fail inside their own try blocks.
            e.printStackTrace();
        }
    }

    public static EffectsDb get() {
        if (effectsDb == null) {
            effectsDb = new EffectsDb();
        }

        return effectsDb;
    }

    /**
     * 添加或者修改特效信息
     */
    public void addOrUpdateUserInfoDB(EffectsInfo effectsInfo) {
        // Null input is ignored without any write.
        if (effectsInfo != null) {
            try {
                // Looks up by data_id. When found, the ten content and path fields are copied from
                // the argument and only those columns are updated, so the row's other columns keep
                // their stored values.
                EffectsInfo tempEffectsInfo = db.selector(EffectsInfo.class).where
                        ("data_id", "=", effectsInfo.getData_id()).findFirst();
                if (tempEffectsInfo != null) {
                    tempEffectsInfo.setName(effectsInfo.getName());
                    tempEffectsInfo.setIcon_url(effectsInfo.getIcon_url());
                    tempEffectsInfo.setGif_url(effectsInfo.getGif_url());
                    tempEffectsInfo.setZip_source(effectsInfo.getZip_source());
                    tempEffectsInfo.setVideo_source(effectsInfo.getVideo_source());
                    tempEffectsInfo.setDuration(effectsInfo.getDuration());
                    tempEffectsInfo.setIcon_path(effectsInfo.getIcon_path());
                    tempEffectsInfo.setGif_path(effectsInfo.getGif_path());
                    tempEffectsInfo.setVideo_path(effectsInfo.getVideo_path());
                    tempEffectsInfo.setZip_path(effectsInfo.getZip_path());

                    db.update(tempEffectsInfo, "name", "icon_url", "gif_url", "zip_source", "video_source",
                            "duration", "icon_path", "gif_path", "zip_path", "video_path");
                    if (LogE.isLog)
                        LogE.e("effects", "更新数据库");
                } else {
                    // No row has this data_id yet, so the whole object is inserted.
                    db.save(effectsInfo);
                    if (LogE.isLog)
                        LogE.e("effects", "添加到数据库");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Logs only when LogE.isLog is enabled.
                if (LogE.isLog)
                    LogE.e("effects", "Exception: " + e.getMessage());
            }
        }
    }

    public EffectsInfo getEffectsData(String data_id) {
        try {
            // Returns the record whose data_id matches, or null when none does or the query fails.
            EffectsInfo effectsInfo = db.selector(EffectsInfo.class).where
                    ("data_id", "=", data_id).findFirst();
            if (effectsInfo != null) {
                return effectsInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
