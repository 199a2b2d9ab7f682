/*
 * Keeps records of uploaded files in uploadinfo.db through xUtils, so later calls can check
 * whether a file was already uploaded and read its resource id, upload status and download count.
 * get() hands out one shared instance, and all of its methods share the single DbManager it
 * opened. Writes and reads match rows either by fileName or by resourceId. Every method catches
 * its own exceptions and prints them, then either does nothing or returns a default: false, "" or
 * 0.
 */
package com.velteren.callerscreen.db;

import com.velteren.callerscreen.bean.UploadInfo;
import com.velteren.callerscreen.utils.LogE;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

/**
 * description：存储已上传id数据库
 */
public class UploadDb {

    /**
     * Left null if opening the database throws in the constructor; each method's query then throws
     * inside its try block, and the method falls back to its default result.
     */
    private DbManager db;
    private static UploadDb sUploadDb;

    /**
     * Builds the instance on the first call and returns that same instance afterwards.
     */
    public static UploadDb get() {
        if (sUploadDb == null) {
            sUploadDb = new UploadDb();
        }
        return sUploadDb;
    }

    private UploadDb() {
        try {
            // Schema version 2: when the database on the device has a lower stored version, the
            // upgrade listener below runs once while the database opens.
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName("uploadinfo.db")
                    .setDbVersion(2)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // Write-ahead logging is switched on at each open, so reads can
                            // proceed while a write is in progress.
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    })
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            try {
                                // The order matters: all rows are read before the drop, and save
                                // recreates the table from the current UploadInfo mapping before
                                // it reinserts them. If any step throws, the error is only
                                // printed.
                                List<UploadInfo> list = db.selector(UploadInfo.class).findAll();
                                db.dropTable(UploadInfo.class);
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
     * @param uploadInfo
     */
    public void addOrUpdateUserInfoDB(UploadInfo uploadInfo) {
        // A null argument is ignored. Rows are matched on fileName. When a match exists, that row
        // is replaced by uploadInfo, so all of its fields are stored.
        if (uploadInfo != null) {
            try {
                UploadInfo info = db.selector(UploadInfo.class).where("fileName", "=", uploadInfo.getFileName()).findFirst();
                if (info != null) {
                    // Only the first row with this fileName is deleted before the new object is
                    // saved as a fresh row.
                    db.delete(info);
                    db.save(uploadInfo);
                    if (LogE.isLog) {
                        LogE.e("dev", "更新已上传数据库");
                    }
                } else {
                    db.save(uploadInfo);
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
     * 删除数据
     *
     * @param fileName
     */
    public void deleteUploadDB(String fileName) {
        if (fileName != null) {
            try {
                // Removes only the first row whose fileName matches; an unknown name leaves the
                // table unchanged.
                UploadInfo info = db.selector(UploadInfo.class).where("fileName", "=", fileName).findFirst();
                if (info != null) {
                    db.delete(info);
                    if (LogE.isLog) {
                        LogE.e("dev", "删除已上传");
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
     * 更新发布状态
     *
     * @param resourceId
     * @param uploadStatus
     */
    public void updateUploadStatus(String resourceId, int uploadStatus, int downloadCount) {
        if (resourceId != null) {
            try {
                // This lookup uses resourceId, not fileName, and only the two named columns are
                // written back. Example: updateUploadStatus(id, 1, 5) sets uploadStatus to 1 and
                // downloadCount to 5 on the first matching row.
                UploadInfo info = db.selector(UploadInfo.class).where("resourceId", "=", resourceId).findFirst();
                if (info != null) {
                    info.setUploadStatus(uploadStatus);
                    info.setDownloadCount(downloadCount);
                    db.update(info, "uploadStatus", "downloadCount");
                    if (LogE.isLog) {
                        LogE.e("dev", "更新发布状态");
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
     * 更新本地名称
     *
     * @param oldFileName
     * @param fileName
     */
    public void updateFileNameDB(String oldFileName, String fileName) {
        if (oldFileName != null) {
            try {
                // Renames the first row stored under oldFileName; the new name is written exactly
                // as given.
                UploadInfo info = db.selector(UploadInfo.class).where("fileName", "=", oldFileName).findFirst();
                if (info != null) {
                    info.setFileName(fileName);
                    db.update(info, "fileName");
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
     * 数据库是否存在指定文件
     *
     * @param fileName
     */
    public boolean getUploadData(String fileName) {
        try {
            // fileName goes into the query unchecked. The result is true only when a matching row
            // exists, and false on no match or on any exception.
            UploadInfo info = db.selector(UploadInfo.class).where("fileName", "=", fileName).findFirst();
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取已数据库存在的资源id
     *
     * @param fileName
     */
    public String getUploadedResourceId(String fileName) {
        try {
            // Returns the empty string when no row matches or when the query throws.
            UploadInfo info = db.selector(UploadInfo.class).where("fileName", "=", fileName).findFirst();
            if (info != null) {
                return info.getResourceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取资源的发布状态
     *
     * @param resourceId
     */
    public int getUploadedStatus(String resourceId) {
        try {
            // A result of 0 comes from an unknown resourceId, a failed query or a stored status of
            // 0.
            UploadInfo info = db.selector(UploadInfo.class).where("resourceId", "=", resourceId).findFirst();
            if (info != null) {
                return info.getUploadStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 获取下载数量
     *
     * @param resourceId
     */
    public int getDownloadCount(String resourceId) {
        try {
            // Same lookup as getUploadedStatus; 0 also stands for a missing row or a failed query.
            UploadInfo info = db.selector(UploadInfo.class).where("resourceId", "=", resourceId).findFirst();
            if (info != null) {
                return info.getDownloadCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
