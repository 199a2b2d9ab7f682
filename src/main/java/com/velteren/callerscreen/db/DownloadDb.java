/*
 * Records downloads in an xUtils database named "download.db", reached through a lazily created
 * shared instance from get(). A HomeInfo is first converted with getDownloadInfo. It is then
 * inserted once per dataId, with status 1 via addDownloadedDataToDB or status 2 via
 * addDownloadingDataToDB. Later, updateDownloaded switches a row found by file path to status 1,
 * and getDownloaded returns only rows with status 1. Errors are printed and reported as false or
 * null.
 */
package com.velteren.callerscreen.db;

import com.velteren.callerscreen.bean.DownloadInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.utils.LogE;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.table.TableEntity;
import org.xutils.x;

public class DownloadDb {

    /**
     * Public, so other code can run its own queries against the same database.
     */
    public DbManager db;
    private static DownloadDb downloadDb;

    private DownloadDb() {
        try {
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName("download.db")
                    .setDbVersion(1)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // 开启WAL
                            db.getDatabase().enableWriteAheadLogging();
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

    public static DownloadDb get() {
        if (downloadDb == null) {
            // Built on the first call; later calls reuse it.
            downloadDb = new DownloadDb();
        }
        return downloadDb;
    }

    /**
     * 增加被下载的数据的信息
     */
    public boolean addDownloadedDataToDB(DownloadInfo downloadInfo) {
        // Inserts only when no row with this dataId exists, stamping status 1 and the current
        // time. It returns true only after a save. It returns false for null input, an existing
        // row or an exception.
        if (downloadInfo != null) {
            try {
                List<DownloadInfo> lst = db.selector(DownloadInfo.class).where("dataId",
                        "=", downloadInfo.getDataId()).findAll();
                if (lst == null || lst.size() == 0) {
                    downloadInfo.setDownloadStatus(1);
                    downloadInfo.setTime(System.currentTimeMillis());
                    db.save(downloadInfo);
                    if (LogE.isLog) {
                        // Logs only when LogE.isLog is set.
                        LogE.e("wbb", "添加下载中数据到数据库");
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (LogE.isLog) {
                    LogE.e("wbb", "Exception: " + e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * 增加正在被下载的数据的信息
     */
    public boolean addDownloadingDataToDB(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            try {
                List<DownloadInfo> lst = db.selector(DownloadInfo.class).where("dataId",
                        "=", downloadInfo.getDataId()).findAll();
                // Same insert-once rule as above, but the row starts at status 2, which
                // updateDownloaded later changes to 1.
                if (lst == null || lst.size() == 0) {
                    downloadInfo.setDownloadStatus(2);
                    downloadInfo.setTime(System.currentTimeMillis());
                    db.save(downloadInfo);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 删除所有下载记录
     */
    public DownloadInfo deleteDownloaded() {
        // Removes every download row and always returns null.
        try {
            db.delete(DownloadInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the display, path, time and id fields from a HomeInfo. The download status is not
     * copied; the add methods set it.
     */
    public DownloadInfo getDownloadInfo(HomeInfo downloadInfo) {
        if (downloadInfo != null) {
            DownloadInfo downloadInfo1 = new DownloadInfo();

            downloadInfo1.setDataIconUrl(downloadInfo.getDataIconUrl());
            downloadInfo1.setDataTime(downloadInfo.getDataTime());
            downloadInfo1.setDataUrl(downloadInfo.getDataUrl());
            downloadInfo1.setName(downloadInfo.getName());
            downloadInfo1.setType(downloadInfo.getType());
            downloadInfo1.setPath(downloadInfo.getPath());
            downloadInfo1.setTime(downloadInfo.getTime());
            downloadInfo1.setDataId(downloadInfo.getDataId());

            return downloadInfo1;
        }
        return null;
    }

    public DownloadInfo getDownloaded(String dataId) {
        try {
            // Requires both a matching dataId and download_status 1, so rows still at status 2 are
            // not returned.
            DownloadInfo downloadedInfo
                    = db.selector(DownloadInfo.class).where("dataId", "=", dataId)
                    .and("download_status", "=", 1).findFirst();
            if (downloadedInfo != null) {
                return downloadedInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean updateDownloaded(String path) {
        try {
            DownloadInfo downloadInfo
                    = db.selector(DownloadInfo.class).where("path", "=", path).findFirst();
            if (downloadInfo != null) {
                downloadInfo.setDownloadStatus(1);
                db.update(downloadInfo);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
