/*
 * Keeps per-contact caller-ID video settings in an xUtils database named "contactsvideocallerid",
 * shared through a lazily built instance from get(). Records are keyed by tel_number. Saving
 * upserts the URL, id and the show and ban flags, saveVideoCallerIdPath later attaches a local
 * file path, and queryVideoCallerIdData turns a visible, unbanned record into a HomeInfo for
 * playback. All methods print and swallow exceptions.
 */
package com.velteren.callerscreen.db;

import com.velteren.callerscreen.bean.ContactsVideoCallerIdInfo;
import com.velteren.callerscreen.bean.HomeInfo;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.x;

public class ContactsVideoCallerIdDb {
    /**
     * Holds the single instance that get() creates on first use.
     */
    private static ContactsVideoCallerIdDb adContentDb;
    private DbManager db;

    private ContactsVideoCallerIdDb() {
        try {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                    .setDbName("contactsvideocallerid")
                    .setDbVersion(1)
                    .setDbOpenListener(new DbListener())
                    .setDbUpgradeListener(new UpgradeListener());

            // If opening fails, db stays null and each method's catch block absorbs the resulting
            // error.
            db = x.getDb(daoConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ContactsVideoCallerIdDb get() {
        if(adContentDb == null) {
            adContentDb = new ContactsVideoCallerIdDb();
        }
        return adContentDb;
    }

    class DbListener implements DbManager.DbOpenListener {
        @Override
        public void onDbOpened(DbManager db) {
            // 开启WAL
            db.getDatabase().enableWriteAheadLogging();
        }
    }

    class UpgradeListener implements DbManager.DbUpgradeListener {
        @Override
        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
            // Copies every row, drops the table and re-saves the rows when the version number
            // changes.
            if (newVersion != oldVersion) {
                try {
                    List<ContactsVideoCallerIdInfo> list = db.selector(ContactsVideoCallerIdInfo.class).findAll();
                    db.dropTable(ContactsVideoCallerIdInfo.class);
                    db.save(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清除所有联系人视频来电数据
     */
    public void deleteCallerIdVideoData() {
        try {
            // Deletes every row of the table, not just one contact's.
            db.delete(ContactsVideoCallerIdInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取该电话号码的信息
     */
    public HomeInfo queryVideoCallerIdData(String telNumber) {
        HomeInfo homeInfo = null;
        ContactsVideoCallerIdInfo info;
        try {
            Selector<ContactsVideoCallerIdInfo> callerSelector = db.selector(ContactsVideoCallerIdInfo.class)
                    .where("tel_number", "=", telNumber);
            info = callerSelector.findFirst();
            // The flags are compared as strings. A record is returned only when is_ban is "0" and
            // is_show is "1"; any other value, a missing row or an error yields null.
            if (info != null && "0".equals(info.getIs_ban()) && "1".equals(info.getIs_show())) {
                homeInfo = new HomeInfo();
                // The result is always type 3 with has_audio "1" and flagged as a video caller ID.
                // The id, time, URL and local path come from the stored row.
                homeInfo.setType(3);
                homeInfo.setHas_audio("1");
                homeInfo.setDataId(info.getData_id());
                homeInfo.setIsvideocallerid(true);
                homeInfo.setDataTime(info.getLast_time());
                homeInfo.setDataUrl(info.getData_url());
                homeInfo.setPath(info.getData_path());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return homeInfo;
    }

    /**
     * 保存该电话号码的信息
     */
    public void saveVideoCallerIdData(ContactsVideoCallerIdInfo contactsVideoCallerIdInfo) {
        try {
            // An existing row for the number gets five columns updated, with last_time set to the
            // current clock. A new number is inserted as passed in.
            ContactsVideoCallerIdInfo info = db.selector(ContactsVideoCallerIdInfo.class)
                    .where("tel_number", "=", contactsVideoCallerIdInfo.getTel_number()).findFirst();
            if (info != null) {
                info.setData_url(contactsVideoCallerIdInfo.getData_url());
                info.setLast_time(System.currentTimeMillis());
                info.setData_id(contactsVideoCallerIdInfo.getData_id());
                info.setIs_show(contactsVideoCallerIdInfo.getIs_show());
                info.setIs_ban(contactsVideoCallerIdInfo.getIs_ban());
                db.update(info, "data_url", "last_time", "data_id", "is_show", "is_ban");
            } else {
                db.saveOrUpdate(contactsVideoCallerIdInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存该电话号码的视频路径
     */
    public void saveVideoCallerIdPath(String telNumber, String path) {
        try {
            ContactsVideoCallerIdInfo info = db.selector(ContactsVideoCallerIdInfo.class)
                    .where("tel_number", "=", telNumber).findFirst();
            // The path is stored only if a row for the number already exists; otherwise the call
            // does nothing.
            if (info != null) {
                info.setData_path(path);
                db.update(info, "data_path");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
