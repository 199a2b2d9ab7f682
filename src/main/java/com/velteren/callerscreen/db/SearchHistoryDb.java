/*
 * Keeps the user's search keywords in the local xUtils database searchhistory, created once
 * through a lazily built single instance. saveData adds a keyword only if no row already holds it,
 * and deleteData removes one keyword's row. queryAllData reads all rows back, and deleteAllData
 * clears them. If the constructor failed, db stays null, and each method's catch then swallows the
 * resulting exception.
 */
package com.velteren.callerscreen.db;

import com.velteren.callerscreen.bean.SearchHistoryInfo;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 搜索历史数据保存
 */

public class SearchHistoryDb {
    private DbManager db;
    /**
     * Lazily created single instance handed out by get.
     */
    private static SearchHistoryDb adContentDb;

    public static SearchHistoryDb get() {
        if (adContentDb == null) {
            adContentDb = new SearchHistoryDb();
        }
        return adContentDb;
    }

    /**
     * Opens searchhistory at version 1 with WAL and a copy-based upgrade; an error is printed and
     * leaves db null.
     */
    private SearchHistoryDb() {
        try {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
            daoConfig.setDbName("searchhistory");
            daoConfig.setDbVersion(1);
            daoConfig.setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // 开启WAL
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    });
                    daoConfig.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            // On a version change the rows are read, the table dropped and the
                            // rows saved back so the table picks up the current column layout.
                            if (newVersion != oldVersion) {
                                try {
                                    // 重新挪数据
                                    List<SearchHistoryInfo> searchHistories = db.selector(SearchHistoryInfo.class).findAll();
                                    db.dropTable(SearchHistoryInfo.class);
                                    db.save(searchHistories);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        }
                    });
                    db = x.getDb(daoConfig);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除全部搜索历史
     */
    public void deleteAllData() {
        try {
            db.delete(SearchHistoryInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除某个搜索关键字
     */
    public void deleteData(String searchTag) {
        try {
            // Removes only the first row whose search_tag matches; nothing happens when no row
            // matches.
            SearchHistoryInfo searchHistoryInfo = db.selector(SearchHistoryInfo.class).where("search_tag", "=", searchTag).findFirst();

            if (searchHistoryInfo != null) {
                db.delete(searchHistoryInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有本地搜索记录
     *
     * @return 获取所有本地搜索记录
     */
    public List<SearchHistoryInfo> queryAllData() {
        // No ordering is requested, so rows come back in the database's default order; null
        // signals a failure.
        List<SearchHistoryInfo> tmpDatas;
        try {
            tmpDatas = db.selector(SearchHistoryInfo.class).findAll();
        } catch (Exception e) {
            tmpDatas = null;
            e.printStackTrace();
        }
        return tmpDatas;
    }

    /**
     * 保存本次搜索的关键字到本地数据库
     */
    public void saveData(String keyword) {
        try {
            // Deduplicates by keyword: saving "cat" twice leaves one row, because the second call
            // finds the first row and skips the insert.
            SearchHistoryInfo searchHistoryInfo1 = db.selector(SearchHistoryInfo.class).where("search_tag", "=", keyword).findFirst();
            if (searchHistoryInfo1 == null) {
                SearchHistoryInfo searchHistoryInfo = new SearchHistoryInfo();
                searchHistoryInfo.setSearch_tag(keyword);
                db.saveOrUpdate(searchHistoryInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
