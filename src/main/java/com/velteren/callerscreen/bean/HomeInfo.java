package com.velteren.callerscreen.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "HomeInfo")
public class HomeInfo implements Serializable {
    @Column(name = "id", isId = true, autoGen = true, property = "NOT NULL")
    private int id;
    @Column(name = "name")
    private String name;
    @Column(name = "path")
    private String path;
    @Column(name = "type")
    private int type;
    @Column(name = "phone")
    private String phone;
    @Column(name = "iconid")
    private int iconid;
    @Column(name = "has_audio")
    private String has_audio;
    @Column(name = "dataId")
    private String dataId;
    @Column(name = "dataUrl")
    private String dataUrl;
    @Column(name = "dataIconUrl")
    private String dataIconUrl;
    @Column(name = "time")
    private long time;
    @Column(name = "isdefault")
    private boolean isdefault;
    @Column(name = "isselect")
    private boolean isselect;
    @Column(name = "unLock")
    private boolean unLock;
    @Column(name = "isLandscape")
    private boolean isLandscape;
    @Column(name = "isGravity")
    private boolean isGravity;
    private String author_name;
    private String author_photo;
    private String backUrl;
    private String oneUrl;
    private String twoUrl;
    private String threekUrl;
    private String fourkUrl;
    private long dataTime;
    private long dataSize;
    private int downloadCount;
    private int like_count;
    private int uploadStatus;
    private String uploadedResourseId;
    private boolean islike;
    private boolean isreport;
    private boolean isvideocallerid;
    private boolean isuploaded;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIconid() {
        return iconid;
    }

    public void setIconid(int iconid) {
        this.iconid = iconid;
    }

    public String getHas_audio() {
        return has_audio;
    }

    public void setHas_audio(String has_audio) {
        this.has_audio = has_audio;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getDataIconUrl() {
        return dataIconUrl;
    }

    public void setDataIconUrl(String dataIconUrl) {
        this.dataIconUrl = dataIconUrl;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setIsdefault(boolean isdefault) {
        this.isdefault = isdefault;
    }

    public boolean isIsselect() {
        return isselect;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }

    public boolean isUnLock() {
        return unLock;
    }

    public void setUnLock(boolean unLock) {
        this.unLock = unLock;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public boolean isGravity() {
        return isGravity;
    }

    public void setGravity(boolean isGravity) {
        this.isGravity = isGravity;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getAuthor_photo() {
        return author_photo;
    }

    public void setAuthor_photo(String author_photo) {
        this.author_photo = author_photo;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public String getOneUrl() {
        return oneUrl;
    }

    public void setOneUrl(String oneUrl) {
        this.oneUrl = oneUrl;
    }

    public String getTwoUrl() {
        return twoUrl;
    }

    public void setTwoUrl(String twoUrl) {
        this.twoUrl = twoUrl;
    }

    public String getThreekUrl() {
        return threekUrl;
    }

    public void setThreekUrl(String threekUrl) {
        this.threekUrl = threekUrl;
    }

    public String getFourkUrl() {
        return fourkUrl;
    }

    public void setFourkUrl(String fourkUrl) {
        this.fourkUrl = fourkUrl;
    }

    public long getDataTime() {
        return dataTime;
    }

    public void setDataTime(long dataTime) {
        this.dataTime = dataTime;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getUploadedResourseId() {
        return uploadedResourseId;
    }

    public void setUploadedResourseId(String uploadedResourseId) {
        this.uploadedResourseId = uploadedResourseId;
    }

    public boolean isIslike() {
        return islike;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    public boolean isIsreport() {
        return isreport;
    }

    public void setIsreport(boolean isreport) {
        this.isreport = isreport;
    }

    public boolean isIsvideocallerid() {
        return isvideocallerid;
    }

    public void setIsvideocallerid(boolean isvideocallerid) {
        this.isvideocallerid = isvideocallerid;
    }

    public void setIsuploaded(boolean isuploaded) {
        this.isuploaded = isuploaded;
    }

    /**
     * Downloaded means a local path is known: a finished download, a local creation or a built-in
     * animation such as "marquee".
     */
    public boolean isDownloaded() {
        return path != null && !"".equals(path);
    }
}
