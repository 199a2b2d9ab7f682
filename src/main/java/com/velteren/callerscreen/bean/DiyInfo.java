/*
 * Plain in-memory description of a video item: its name, path, size and duration, plus flags for
 * selection, edit mode, upload state, orientation and draft state. Unlike the other beans in this
 * package, it has no @Table or @Column annotations and is neither Serializable nor Parcelable.
 * Instances therefore live only as long as the objects that hold them. Each field is reached
 * through a matching getter and setter, with no checks or derived values.
 */
package com.velteren.callerscreen.bean;

public class DiyInfo {
    private String  name;
    /**
     * duration is text while videoDuration is a number, and the class never derives one from the
     * other. Code that sets one must also set the other to keep them consistent.
     */
    private String  duration;
    private long    videoDuration;
    /**
     * size is kept as text, so it cannot be compared or summed numerically without parsing first.
     */
    private String  size;
    private long    createTime;
    private int     downloadCount;
    private String  path;
    /**
     * isselect and editModel start false for each new object and nothing here resets them, so any
     * code that reuses objects must clear them itself.
     */
    private boolean isselect;
    private boolean editModel;
    private boolean isuploaded;
    private String  uploadedResourseId;
    private boolean isLandscape;
    /**
     * uploadStatus is a bare int with no constants defined here, and it stays 0 until
     * setUploadStatus is called.
     */
    private int     uploadStatus;
    private boolean isUploadedMoudle;
    private boolean isDraft;  //以草稿形式保存

    public long getCreateTime() {
        return createTime;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public String getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public String getUploadedResourseId() {
        return uploadedResourseId;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public boolean isEditModel() {
        return editModel;
    }

    /**
     * Two getters add a second "is" to fields that already start with it (isIsselect,
     * isIsuploaded), while setDraft, setLandscape and setUploadedMoudle drop the prefix. Callers
     * must use these exact names.
     */
    public boolean isIsselect() {
        return isselect;
    }

    public boolean isIsuploaded() {
        return isuploaded;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public boolean isUploadedMoudle() {
        return isUploadedMoudle;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setDraft(boolean draft) {
        isDraft = draft;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEditModel(boolean editModel) {
        this.editModel = editModel;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }

    public void setIsuploaded(boolean isuploaded) {
        this.isuploaded = isuploaded;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setUploadedMoudle(boolean uploadedMoudle) {
        isUploadedMoudle = uploadedMoudle;
    }

    public void setUploadedResourseId(String uploadedResourseId) {
        this.uploadedResourseId = uploadedResourseId;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    @Override
    public String toString() {
        return "DiyInfo{" +
                "name='" + name + '\'' +
                ", duration='" + duration + '\'' +
                ", videoDuration=" + videoDuration +
                ", size='" + size + '\'' +
                ", createTime=" + createTime +
                ", downloadCount=" + downloadCount +
                ", path='" + path + '\'' +
                ", isselect=" + isselect +
                ", editModel=" + editModel +
                ", isuploaded=" + isuploaded +
                ", uploadedResourseId='" + uploadedResourseId + '\'' +
                ", isLandscape=" + isLandscape +
                ", uploadStatus=" + uploadStatus +
                ", isUploadedMoudle=" + isUploadedMoudle +
                ", isDraft=" + isDraft +
                '}';
    }
}
