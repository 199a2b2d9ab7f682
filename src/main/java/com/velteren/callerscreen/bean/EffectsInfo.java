/*
 * Serves both as the xUtils table EffectsInfo and as an Android Parcelable, so the same object can
 * be stored in the database and passed through a Parcel. Twelve fields are columns. isSelected and
 * isDownloading are not stored in the table but are written to and read from the Parcel.
 * writeToParcel, the Parcel constructor and readFromParcel must handle the fields in exactly the
 * same order, because a Parcel carries values without names.
 */
package com.velteren.callerscreen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "EffectsInfo")
public class EffectsInfo implements Parcelable {
    @Column(name = "id", isId = true, autoGen = true, property = "NOT NULL")
    private int    id;
    @Column(name = "data_id")
    private String data_id;
    @Column(name = "name")
    private String name;
    @Column(name = "icon_url")
    private String icon_url;
    @Column(name = "gif_url")
    private String gif_url;
    @Column(name = "zip_source")
    private String zip_source;
    @Column(name = "video_source")
    private String video_source;
    @Column(name = "duration")
    private long   duration;

    @Column(name = "icon_path")
    private String icon_path;
    @Column(name = "gif_path")
    private String gif_path;
    @Column(name = "zip_path")
    private String zip_path;
    @Column(name = "video_path")
    private String video_path;

    private boolean isSelected;
    private boolean isDownloading;

    /**
     * Android requires a static CREATOR to rebuild Parcelable objects. createFromParcel delegates
     * to the Parcel constructor, and newArray returns an array of the requested size filled with
     * nulls.
     */
    public static final Creator<EffectsInfo> CREATOR = new Creator<EffectsInfo>() {
        @Override
        public EffectsInfo createFromParcel(Parcel in) {
            return new EffectsInfo(in);
        }

        @Override
        public EffectsInfo[] newArray(int size) {
            return new EffectsInfo[size];
        }
    };

    public String getData_id() {
        return data_id;
    }

    public long getDuration() {
        return duration;
    }

    public String getGif_path() {
        return gif_path;
    }

    public String getGif_url() {
        return gif_url;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVideo_path() {
        return video_path;
    }

    public String getVideo_source() {
        return video_source;
    }

    public String getZip_path() {
        return zip_path;
    }

    public String getZip_source() {
        return zip_source;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Refills an existing object from a Parcel in the same order that writeToParcel uses,
     * duplicating the Parcel constructor. A field added to any one of these three methods must be
     * added at the same position in the other two.
     */
    public void readFromParcel(Parcel in) {
        id = in.readInt();
        data_id = in.readString();
        name = in.readString();
        icon_url = in.readString();
        gif_url = in.readString();
        zip_source = in.readString();
        video_source = in.readString();
        duration = in.readLong();
        icon_path = in.readString();
        gif_path = in.readString();
        zip_path = in.readString();
        video_path = in.readString();
        // A byte of 0 reads as false and any other value reads as true, matching the 1 or 0 that
        // writeToParcel writes.
        isSelected = in.readByte() != 0;
        isDownloading = in.readByte() != 0;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setGif_path(String gif_path) {
        this.gif_path = gif_path;
    }

    public void setGif_url(String gif_url) {
        this.gif_url = gif_url;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public void setVideo_source(String video_source) {
        this.video_source = video_source;
    }

    public void setZip_path(String zip_path) {
        this.zip_path = zip_path;
    }

    public void setZip_source(String zip_source) {
        this.zip_source = zip_source;
    }

    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument constructor. This
     * explicit empty one is what lets code write new EffectsInfo() and lets xUtils instantiate
     * rows.
     */
    public EffectsInfo() {
    }

    @Override
    public String toString() {
        return "EffectsInfo{" +
                "id=" + id +
                ", data_id='" + data_id + '\'' +
                ", name='" + name + '\'' +
                ", icon_url='" + icon_url + '\'' +
                ", gif_url='" + gif_url + '\'' +
                ", zip_source='" + zip_source + '\'' +
                ", video_source='" + video_source + '\'' +
                ", duration=" + duration +
                ", icon_path='" + icon_path + '\'' +
                ", gif_path='" + gif_path + '\'' +
                ", zip_path='" + zip_path + '\'' +
                ", video_path='" + video_path + '\'' +
                ", isSelected=" + isSelected +
                ", isDownloading=" + isDownloading +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so there are no special objects to
        // flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is int id, six strings from data_id to video_source, long duration, four
        // path strings, then two flag bytes. For example, a selected effect that is not
        // downloading ends with byte 1 then byte 0.
        dest.writeInt(id);
        dest.writeString(data_id);
        dest.writeString(name);
        dest.writeString(icon_url);
        dest.writeString(gif_url);
        dest.writeString(zip_source);
        dest.writeString(video_source);
        dest.writeLong(duration);
        dest.writeString(icon_path);
        dest.writeString(gif_path);
        dest.writeString(zip_path);
        dest.writeString(video_path);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isDownloading ? 1 : 0));
    }

    /**
     * Reads the fields back in the write order above. Reading duration before video_source, for
     * instance, would consume string bytes as a long and misalign every later field.
     */
    protected EffectsInfo(Parcel in) {
        id = in.readInt();
        data_id = in.readString();
        name = in.readString();
        icon_url = in.readString();
        gif_url = in.readString();
        zip_source = in.readString();
        video_source = in.readString();
        duration = in.readLong();
        icon_path = in.readString();
        gif_path = in.readString();
        zip_path = in.readString();
        video_path = in.readString();
        isSelected = in.readByte() != 0;
        isDownloading = in.readByte() != 0;
    }

}
