package com.velteren.callerscreen.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "PersonaliseContact")
public class PersonaliseContact implements Serializable {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "num")
    private String number;
    @Column(name = "name")
    private String name;
    @Column(name = "themtname")
    private String themtname;
    @Column(name = "type")
    private int type;
    @Column(name = "path")
    private String path;
    @Column(name = "iconid")
    private int iconid;
    @Column(name = "isGravity")
    private boolean isGravity;
    @Column(name = "sortLetters")
    private String sortLetters;
    public boolean isselect;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThemtname() {
        return themtname;
    }

    public void setThemtname(String themtname) {
        this.themtname = themtname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getIconid() {
        return iconid;
    }

    public void setIconid(int iconid) {
        this.iconid = iconid;
    }

    public boolean isGravity() {
        return isGravity;
    }

    public void setGravity(boolean isGravity) {
        this.isGravity = isGravity;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
