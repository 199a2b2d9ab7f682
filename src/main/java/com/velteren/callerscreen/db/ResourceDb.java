/*
 * Stores installed call-screen resources (HomeInfo rows) and per-contact call-screen choices
 * (PersonaliseContact rows) in the local SQLite file resourcedb.db through xUtils. One lazily
 * created instance owns a single DbManager, opened by the constructor. Every data method first
 * calls initDb when that manager is still null, so a failed first open is retried on later calls.
 * Each method catches its own exceptions and returns null, false or 0 instead of throwing.
 * HomeInfo rows are timestamped on insert, and that time is later used to order the list, which is
 * stamped with the signed-in user's name and photo.
 */
package com.velteren.callerscreen.db;

import android.util.Log;

import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.PersonaliseContact;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

/**
 * 本地安装的资源文件数据库保存
 */

public class ResourceDb {
    /**
     * Shared manager for resourcedb.db; it stays null if the constructor's open threw, and each
     * data method then reopens it through initDb before querying.
     */
    private DbManager db;
    /**
     * Lazily created single instance returned by get; creating it opens the database.
     */
    private static ResourceDb resourceDb;

    /**
     * Builds the instance on the first call; there is no locking, so callers are expected to reach
     * it from one thread at a time.
     */
    public static ResourceDb get() {
        if (resourceDb == null) {
            resourceDb = new ResourceDb();
        }
        return resourceDb;
    }

    /**
     * Opens resourcedb.db at schema version 6 with WAL, a copy-based upgrade and a table-creation
     * log line; any failure is logged and leaves db null.
     */
    private ResourceDb() {
        try {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                    .setDbName("resourcedb.db")
                    .setDbVersion(6)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        // Runs whenever the database is opened, so WAL is switched on before this
                        // class issues any query.
                        @Override
                        public void onDbOpened(DbManager db) {
                            // 开启WAL
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            // When versions differ (for example 5 to 6), each table is read with
                            // the old schema, dropped, and the rows are saved again so xUtils
                            // recreates the table from the current bean definition.
                            if(newVersion!=oldVersion)
                            {
                                try {
                                    if (LogE.isLog) {
                                        LogE.e("dblog", "数据库更新");
                                    }
                                    List<HomeInfo> homeInfos = db.selector(HomeInfo.class).findAll();
                                    // A null result from findAll skips that table, so no drop or
                                    // re-save is attempted for it.
                                    if (homeInfos != null) {
                                        db.dropTable(HomeInfo.class);
                                        db.save(homeInfos);
                                    }
                                    List<PersonaliseContact> contacts = db.selector(PersonaliseContact.class).findAll();
                                    if (contacts != null) {
                                        db.dropTable(PersonaliseContact.class);
                                        db.save(contacts);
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
            // Creates or opens the database file and triggers the open, upgrade and table-creation
            // listeners above as needed.
            db = x.getDb(daoConfig);

        } catch (Exception e) {
            if (LogE.isLog) {
                LogE.e("dblog", "Exception:" + e.getMessage());
            }
            e.printStackTrace();
        }

    }

    /**
     * Repeats the constructor's configuration and reassigns db; the data methods call it only when
     * db is null.
     */
    private void initDb() {
        try {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                    .setDbName("resourcedb.db")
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
                                    List<PersonaliseContact> contacts = db.selector(PersonaliseContact.class).findAll();
                                    if (contacts != null) {
                                        db.dropTable(PersonaliseContact.class);
                                        db.save(contacts);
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
            db = x.getDb(daoConfig);

        } catch (Exception e) {
            if (LogE.isLog) {
                LogE.e("dblog", "Exception:" + e.getMessage());
            }
            e.printStackTrace();
        }

    }

    /**
     * Ignores null input, then stamps the current time and an unlocked flag before saving; the
     * time is the primary sort key in getDiyAnimationInfos, and any save error is caught here
     * instead of reaching the caller.
     */
    public void addHomeInfo(HomeInfo homeInfo) throws Exception {
        if (homeInfo == null) {
            return;
        }
        try {

            homeInfo.setTime(System.currentTimeMillis());
            homeInfo.setUnLock(true);

            if (db == null) {
                initDb();
            }
            db.save(homeInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bulk-saves the list in one call; a null or empty list returns before the database is
     * touched.
     */
    public void addHomeInfoList(List<HomeInfo> datas) {
        if (datas == null || datas.size() <= 0) {
            return;
        }

        try {
            if (db == null) {
                initDb();
            }
            db.save(datas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Saves per-contact selections in bulk; null or empty input is ignored and failures are only
     * logged.
     */
    public void addSelectContact(List<PersonaliseContact> datas) {
        if (datas == null || datas.size() <= 0) {
            return;
        }

        try {
            if (db == null) {
                initDb();
            }
            db.save(datas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes every HomeInfo row whose path column equals the argument and returns the number
     * removed, which is 0 when nothing matched or the delete threw.
     */
    public int deleteData(String path) {
        int count = 0;

        try {
            if (db == null) {
                initDb();
            }
            WhereBuilder whereBuilder = WhereBuilder.b("path", "=", path);
            count = db.delete(HomeInfo.class, whereBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * Issues one delete per item, matching on id; an exception for one item is logged and the loop
     * goes on with the next.
     */
    public void deleteSelectContact(List<PersonaliseContact> datas) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            PersonaliseContact data = datas.get(i);
            WhereBuilder whereBuilder = WhereBuilder.b();
            whereBuilder.and("id", "=", data.getId());
            try {
                if (db == null) {
                    initDb();
                }
                db.delete(PersonaliseContact.class, whereBuilder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns every stored contact, or null when the query fails.
     */
    public List<PersonaliseContact> getAllContact() {
        List<PersonaliseContact> tmpList=null;
        try {
            if (db == null) {
                initDb();
            }
            tmpList=db.selector(PersonaliseContact.class).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmpList;
    }


    /**
     * Looks the contact up by the num column, with the same query as getContactByNumber; returns
     * the first match or null.
     */
    public PersonaliseContact getContactById(String id) {
        PersonaliseContact data = null;
        try {
            if (db == null) {
                initDb();
            }
            data = db.selector(PersonaliseContact.class).where("num", "=", id).findFirst();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns the first contact whose num column equals the argument, or null when none matches or
     * the query fails.
     */
    public PersonaliseContact getContactByNumber(String id) {
        PersonaliseContact data = null;
        try {
            if (db == null) {
                initDb();
            }
            data = db.selector(PersonaliseContact.class).where("num", "=", id).findFirst();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 判断是否设置来电秀
     */
    public boolean getContactHasSet() {
        // True only when the contact table holds at least one row; an empty table, a null result
        // or an error gives false.
        boolean isAdd = false;
        try {
            if (db == null) {
                initDb();
            }
            List<PersonaliseContact> data2 = db.selector(PersonaliseContact.class).findAll();
            if (data2 != null && data2.size() > 0) {
                isAdd = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAdd;
    }

    /**
     * 获取本地安装的主题特效等数据
     */
    public List<HomeInfo> getDiyAnimationInfos() {
        List<HomeInfo> datas = null;
        try {
            if (db == null) {
                initDb();
            }
            // The true flag sorts time descending, then id ascending breaks ties: rows with times
            // 200, 100 and 100 (ids 7 and 3) come back as 200, then id 3, then id 7.
            datas = db.selector(HomeInfo.class).orderBy("time", true).orderBy("id", false).findAll();

            if (datas != null && datas.size() > 0) {
                // Author fields default to empty strings and are filled in only when a Firebase
                // user is signed in and UserDb holds a record for the current user id.
                String author_name = "";
                String author_photo = "";
                //查询是否登录
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    UserInfo userData = UserDb.get().getUserData(AppPreferences.getCurrentUserId());
                    if (userData != null) {
                        author_name = userData.getUserName();
                        author_photo = userData.getUser_photo();
                    }
                }

                // The author values are set on the returned objects only; nothing is written back
                // to the table.
                for (int i = 0; i < datas.size(); i++) {
                    HomeInfo meun_shuoming = datas.get(i);
                    meun_shuoming.setAuthor_name(author_name);
                    meun_shuoming.setAuthor_photo(author_photo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including the user lookup, yields null rather than a partly stamped
            // list.
            datas = null;
        }

        return datas;
    }

    /**
     * 获取本地安装的电话特效等数据
     */
    public List<HomeInfo> getDiyAnimationNoDiyInfos() {
        List<HomeInfo> datas = null;
        try {
            if (db == null) {
                initDb();
            }
            // Returns the HomeInfo rows whose type is neither 6 nor 5, or null if the query fails.
            datas = db.selector(HomeInfo.class).where("type", "!=", 6).and("type", "!=", 5).findAll();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * 判断是否已有主题特效
     */
    public boolean isAdded() {
        // True as soon as any HomeInfo row exists; only the first row is fetched.
        boolean isAdd = false;
        try {
            if (db == null) {
                initDb();
            }
            HomeInfo data = db.selector(HomeInfo.class).findFirst();

            if (data != null) {
                isAdd = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAdd;
    }

    public boolean isContactAdded(PersonaliseContact data) {
        // Checks for a stored row with the same id; because data.getId() runs inside the try, a
        // null argument ends in the catch and returns false.
        boolean isAdd = false;
        try {
            if (db == null) {
                initDb();
            }
            List<PersonaliseContact> data2 = db.selector(PersonaliseContact.class).where("id", "=", data.getId()).findAll();
            if (data2 != null && data2.size() > 0) {
                isAdd = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAdd;
    }

    /**
     * The argument must be non-null, since its getters run before the try. Only the five listed
     * columns are rewritten on rows matching its id; other columns keep their values, and no
     * matching row means no change.
     */
    public void updateSelectContact(PersonaliseContact data) {
        WhereBuilder whereBuilder = WhereBuilder.b();
        whereBuilder.and("id", "=", data.getId());
        KeyValue themtname = new KeyValue("themtname", data.getThemtname());
        KeyValue type = new KeyValue("type", data.getType());
        KeyValue path = new KeyValue("path", data.getPath());
        KeyValue iconid = new KeyValue("iconid", data.getIconid());
        KeyValue isGravity = new KeyValue("isGravity", data.isGravity());
        try {
            if (db == null) {
                initDb();
            }
            db.update(PersonaliseContact.class, whereBuilder,themtname,type,path,iconid,isGravity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
