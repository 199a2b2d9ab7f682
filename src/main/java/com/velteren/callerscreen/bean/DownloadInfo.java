package com.velteren.callerscreen.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DownloadInfo")
public class DownloadInfo implements Serializable {
    @Column(name = "id", isId = true, autoGen = true, property = "NOT NULL")
    private int id;
    @Column(name = "dataId")
    private String dataId;
    @Column(name = "name")
    private String name;
    @Column(name = "type")
    private int type;
    @Column(name = "path")
    private String path;
    @Column(name = "dataUrl")
    private String dataUrl;
    @Column(name = "dataIconUrl")
    private String dataIconUrl;
    @Column(name = "dataTime")
    private long dataTime;
    @Column(name = "time")
    private long time;
    @Column(name = "download_status")
    private int downloadStatus;

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public void setDataIconUrl(String dataIconUrl) {
        this.dataIconUrl = dataIconUrl;
    }

    public void setDataTime(long dataTime) {
        this.dataTime = dataTime;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
