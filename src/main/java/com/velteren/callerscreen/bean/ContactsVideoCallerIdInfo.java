/*
 * Maps the xUtils table ContactsVideoCallerIdInfo, which carries the same number-to-video fields
 * as CallerIdVideoInfo plus data_path. Here every field is a stored column, is_show and is_ban
 * included. The class is Serializable, so a whole row can be passed on as one object, and toString
 * prints all eight fields for logging.
 */
package com.velteren.callerscreen.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="ContactsVideoCallerIdInfo")
public class ContactsVideoCallerIdInfo implements Serializable {
    @Column(name = "id", isId = true, autoGen = true, property = "NOT NULL")
    private int id;
    @Column(name = "data_id")
    private String  data_id;
    @Column(name = "tel_number")
    private String  tel_number;
    @Column(name = "data_url")
    private String  data_url;
    /**
     * data_path is a column separate from data_url, so the two are stored and updated
     * independently. Nothing in this class keeps them in step.
     */
    @Column(name = "data_path")
    private String data_path;
    @Column(name = "last_time")
    private long    last_time;
    /**
     * is_show and is_ban are stored as text rather than booleans, so callers compare string
     * values. A null means the column was never set.
     */
    @Column(name = "is_show")
    private String is_show;
    @Column(name = "is_ban")
    private String is_ban;

    public String getData_id() {
        return data_id;
    }

    public String getData_path() {
        return data_path;
    }

    public String getData_url() {
        return data_url;
    }

    public int getId() {
        return id;
    }

    public String getIs_ban() {
        return is_ban;
    }

    public String getIs_show() {
        return is_show;
    }

    public long getLast_time() {
        return last_time;
    }

    public String getTel_number() {
        return tel_number;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public void setData_path(String data_path) {
        this.data_path = data_path;
    }

    public void setData_url(String data_url) {
        this.data_url = data_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_ban(String is_ban) {
        this.is_ban = is_ban;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public void setTel_number(String tel_number) {
        this.tel_number = tel_number;
    }

    @Override
    public String toString() {
        return "ContactsVideoCallerIdInfo{" +
                "id=" + id +
                ", data_id='" + data_id + '\'' +
                ", tel_number='" + tel_number + '\'' +
                ", data_url='" + data_url + '\'' +
                ", data_path='" + data_path + '\'' +
                ", last_time=" + last_time +
                ", is_show='" + is_show + '\'' +
                ", is_ban='" + is_ban + '\'' +
                '}';
    }
}
