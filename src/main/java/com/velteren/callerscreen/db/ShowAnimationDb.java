/*
 * Persists the default call-screen animation as HomeInfo rows in showanimation.db through xUtils,
 * using one lazily created instance. The config field is built with the object, and every method
 * fetches the manager from it again before running its query. addDefalutAnimatonInfo inserts a row
 * marked isdefault on first use and afterwards overwrites the first stored row. The lookups then
 * query by that flag and by path. Errors are caught in each method and turn into null or false.
 */
package com.velteren.callerscreen.db;

import android.util.Log;

import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.utils.LogE;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

/**
 * 默认来电秀数据保存
 */

public class ShowAnimationDb {
    /**
     * Public manager handle, reassigned from x.getDb(daoConfig) at the start of every data method
     * rather than once in a constructor.
     */
    public DbManager db;
    /**
     * Single instance returned by get, created on first access.
     */
    private static ShowAnimationDb downloadDb;
    /**
     * One configuration per instance: version 6, WAL on open, and an upgrade that copies only the
     * HomeInfo table through read, drop and re-save.
     */
    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("showanimation.db")
            .setDbVersion(6)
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
                    if(newVersion!=oldVersion)
                    {
                        try {
                            if (LogE.isLog) {
                                LogE.e("dblog", "数据库更新");
                            }
                            List<HomeInfo> homeInfos = db.selector(HomeInfo.class).findAll();
                            if (homeInfos != null) {
                                db.dropTable(HomeInfo.class);
                                db.save(homeInfos);
                            }

                            if (LogE.isLog) {
                                LogE.e("dblog", "数据库更新成功");
                            }

                        } catch (Exception ex) {
                            Log.e("dblog", "数据库更新失败:" + ex.getMessage());
                            ex.printStackTrace();
                        }
                    }

                }
            })
            .setTableCreateListener(new DbManager.TableCreateListener() {
                @Override
                public void onTableCreated(DbManager db, TableEntity<?> table) {
                    Log.i("JAVA", "onTableCreated：" + table.getName());
                }
            });


    public static ShowAnimationDb get() {
        if (downloadDb == null) {
            downloadDb = new ShowAnimationDb();
        }
        return downloadDb;
    }

    /**
     * Upserts onto the first stored row. The first call with path A inserts a row flagged
     * isdefault; a later call with path B rewrites that row's path to B, so isDefalutAnimaton then
     * matches B and no longer matches A.
     */
    public void addDefalutAnimatonInfo(HomeInfo homeInfo) {
        if (homeInfo == null) {
            return;
        }
        try {
            db = x.getDb(daoConfig);

            HomeInfo data = db.selector(HomeInfo.class).findFirst();
            if (data != null) {
                if (LogE.isLog) {
                    LogE.e("dblog", "更新数据0");
                }
                data.setIsselect(homeInfo.isIsselect());
                data.setPath(homeInfo.getPath());
                data.setType(homeInfo.getType());
                data.setPhone(homeInfo.getPhone());
                data.setName(homeInfo.getName());
                data.setIconid(homeInfo.getIconid());
                data.setHas_audio(homeInfo.getHas_audio());
                data.setDataId(homeInfo.getDataId());
                data.setLandscape(homeInfo.isLandscape());
                data.setGravity(homeInfo.isGravity());

                // Only these ten columns are written; columns such as isdefault keep the values
                // already stored in the row.
                db.update(data, "isselect", "path", "type", "phone", "name", "iconid", "has_audio", "dataId", "isLandscape", "isGravity");
            } else {
                // The default flag is set only on the insert branch, which is what the isdefault
                // lookups below depend on.
                homeInfo.setIsdefault(true);
                db.save(homeInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null path returns at once; otherwise every row with that exact path is deleted, whether
     * flagged as default or not.
     */
    public void deleteDefalutAnimaton(String path) {
        if (path == null) {
            return;
        }
        try {
            db = x.getDb(daoConfig);
            db.delete(HomeInfo.class, WhereBuilder.b("path", "=", path));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<HomeInfo> getCallScreen() {
        List<HomeInfo> homeInfos = null;
        try {
            db = x.getDb(daoConfig);
            // Returns all stored rows regardless of the isdefault flag, or null on failure.
            homeInfos = db.findAll(HomeInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return homeInfos;
    }

    /**
     * Returns the first row flagged isdefault, or null when none exists or the query throws.
     */
    public HomeInfo getDefalutAnimatonInfo() {
        HomeInfo homeInfo = null;
        try {
            db = x.getDb(daoConfig);
            homeInfo = db.selector(HomeInfo.class)
                    .where("isdefault", "=", true)
                    .findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return homeInfo;
    }

    /**
     * Runs the same isdefault query and reduces it to a boolean.
     */
    public boolean getHasDefaultCallScreen() {
        boolean hasScreen = false;
        try {
            db = x.getDb(daoConfig);
            HomeInfo homeInfo = db.selector(HomeInfo.class)
                    .where("isdefault", "=", true)
                    .findFirst();
            if (homeInfo != null) {
                hasScreen = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasScreen;
    }

    /**
     * A row counts only if it is flagged isdefault and its path equals the given object's path; a
     * null argument returns false without touching the database.
     */
    public boolean isDefalutAnimaton(HomeInfo homeInfo) {
        boolean inAnimaton = false;
        if (homeInfo == null) {
            return inAnimaton;
        }
        try {
            db = x.getDb(daoConfig);

            HomeInfo data = db.selector(HomeInfo.class)
                    .where("isdefault", "=", true)
                    .and("path", "=", homeInfo.getPath())
                    .findFirst();
            if (data != null) {
                inAnimaton = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return inAnimaton;
    }
}
