/*
 * Stores user profiles in userinfo.db through xUtils, using the same pattern as the upload
 * database. get() hands out one lazily created shared instance, and rows are located by the
 * user_id column. addOrUpdateUserInfoDB inserts a new profile or merges one into the stored row.
 * The two update methods each change a single column, and getUserData returns the stored row or
 * null. Failures are printed and logged, never thrown.
 */
package com.velteren.callerscreen.db;

import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.utils.LogE;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

/**
 * description：用户信息数据库
 */
public class UserDb {

    /**
     * Stays null if getDb throws; every later call then fails inside its try block and returns
     * null or writes nothing.
     */
    private DbManager db;
    private static UserDb sUserDb;

    public static UserDb get() {
        if (sUserDb == null) {
            sUserDb = new UserDb();
        }
        return sUserDb;
    }

    private UserDb() {
        try {
            // Schema version 1, so the upgrade listener runs only after this number is raised
            // above the version stored on the device.
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName("userinfo.db")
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
                            try {
                                // Same copy, drop and resave sequence as the upload database: rows
                                // are read before the drop, so recreating the table keeps them.
                                List<UserInfo> list = db.selector(UserInfo.class).findAll();
                                db.dropTable(UserInfo.class);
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
     * 新增或更新数据
     *
     * @param userInfo
     */
    public void addOrUpdateUserInfoDB(UserInfo userInfo) {
        if (userInfo != null) {
            try {
                // If a row exists, seven profile fields are copied onto it and only those columns
                // are updated, so user_id and any other column keep their stored values. If
                // nothing matches, the whole object is saved as a new row.
                UserInfo info = db.selector(UserInfo.class).where("user_id", "=", userInfo.getUser_id()).findFirst();
                if (info != null) {
                    info.setUserName(userInfo.getUserName());
                    info.setUser_email(userInfo.getUser_email());
                    info.setToken(userInfo.getToken());
                    info.setUser_photo(userInfo.getUser_photo());
                    info.setGoogle_id(userInfo.getGoogle_id());
                    info.setFacebook_id(userInfo.getFacebook_id());
                    info.setLogin_type(userInfo.getLogin_type());
                    // These names must match the columns UserInfo maps; a field set above but
                    // missing from this list would not reach the database.
                    db.update(info, "userName", "token", "user_photo", "user_email", "facebook_id", "google_id", "login_type");
                    if (LogE.isLog) {
                        LogE.e("dev", "更新数据库");
                    }
                } else {
                    db.save(userInfo);
                    if (LogE.isLog) {
                        LogE.e("dev", "添加到数据库");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (LogE.isLog) {
                    LogE.e("dev", "Exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 获取数据
     */
    public UserInfo getUserData(String userId) {
        try {
            // Returns null for an unknown userId and also when the query throws.
            UserInfo info = db.selector(UserInfo.class).where("user_id", "=", userId).findFirst();
            if (info != null) {
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新用户名
     *
     * @param userId
     * @param userName
     */
    public void updateUserNameDB(String userId, String userName) {
        if (userId != null) {
            try {
                // Changes only userName on the first row with this user_id; if no row matches,
                // nothing is written.
                UserInfo info = db.selector(UserInfo.class).where("user_id", "=", userId).findFirst();
                if (info != null) {
                    info.setUserName(userName);
                    db.update(info, "userName");
                    if (LogE.isLog) {
                        LogE.e("dev", "更新用户名");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (LogE.isLog) {
                    LogE.e("dev", "Exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 更新用户头像
     *
     * @param userId
     * @param user_photo
     */
    public void updateUserPhotoDB(String userId, String user_photo) {
        if (userId != null) {
            try {
                // Same pattern as updateUserNameDB, writing only the user_photo column.
                UserInfo info = db.selector(UserInfo.class).where("user_id", "=", userId).findFirst();
                if (info != null) {
                    info.setUser_photo(user_photo);
                    db.update(info, "user_photo");
                    if (LogE.isLog) {
                        LogE.e("dev", "更新用户头像");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (LogE.isLog) {
                    LogE.e("dev", "Exception: " + e.getMessage());
                }
            }
        }
    }
}
