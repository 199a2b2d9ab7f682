/*
 * Maps the xUtils table TemplatesInfo, which describes one template by name, gif and image URLs,
 * archive and video sources, local paths, media type, audio and video URLs, and two counters. All
 * fifteen fields are columns, so unlike EffectsInfo nothing is held only in memory. The class is
 * Serializable rather than Parcelable. No method derives or checks a value; each getter and setter
 * reads or writes one field.
 */
package com.velteren.callerscreen.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "TemplatesInfo")
public class TemplatesInfo implements Serializable {
    /**
     * autoGen makes the database assign id on insert, and until then the object holds the int
     * default 0.
     */
    @Column(name = "id", isId = true, autoGen = true, property = "NOT NULL")
    private int    id;
    @Column(name = "data_id")
    private String data_id;
    @Column(name = "name")
    private String name;
    @Column(name = "gif_url")
    private String gif_url;
    @Column(name = "image_url")
    private String image_url;
    /**
     * zip_source and video_source are kept apart from zip_path and video_path, so a row can hold a
     * source without a local path. Nothing here fills one from the other.
     */
    @Column(name = "zip_source")
    private String zip_source;
    @Column(name = "video_source")
    private String video_source;
    /**
     * duration is the only numeric column besides id. It is a long and defaults to 0 when unset.
     */
    @Column(name = "duration")
    private long   duration;

    @Column(name = "zip_path")
    private String zip_path;
    @Column(name = "video_path")
    private String video_path;

    /**
     * type is free text with no values defined in this class, so the meaning of each value lives
     * with the code that sets it.
     */
    @Column(name = "type")
    private String type;    //多媒体类型
    @Column(name = "audio_url")
    private String audio_url;

    @Column(name = "video_url")
    private String video_url;

    /**
     * download_counts and snippet_counts are stored as strings, so they sort as text in queries
     * (for example, 10 sorts before 9). They must be parsed before any arithmetic.
     */
    @Column(name = "download_counts")
    private String download_counts;

    @Column(name = "snippet_counts")
    private String snippet_counts;

    public String getAudio_url() {
        return audio_url;
    }

    public String getData_id() {
        return data_id;
    }

    public String getDownload_counts() {
        return download_counts;
    }

    public long getDuration() {
        return duration;
    }

    public String getGif_url() {
        return gif_url;
    }

    public int getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getName() {
        return name;
    }

    public String getSnippet_counts() {
        return snippet_counts;
    }

    public String getType() {
        return type;
    }

    public String getVideo_path() {
        return video_path;
    }

    public String getVideo_source() {
        return video_source;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getZip_path() {
        return zip_path;
    }

    public String getZip_source() {
        return zip_source;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public void setDownload_counts(String download_counts) {
        this.download_counts = download_counts;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setGif_url(String gif_url) {
        this.gif_url = gif_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSnippet_counts(String snippet_counts) {
        this.snippet_counts = snippet_counts;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public void setVideo_source(String video_source) {
        this.video_source = video_source;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public void setZip_path(String zip_path) {
        this.zip_path = zip_path;
    }

    public void setZip_source(String zip_source) {
        this.zip_source = zip_source;
    }


    @Override
    public String toString() {
        // toString lists all fifteen fields in declaration order, which gives a whole row in one
        // log line.
        return "TemplatesInfo{" +
                "id=" + id +
                ", data_id='" + data_id + '\'' +
                ", name='" + name + '\'' +
                ", gif_url='" + gif_url + '\'' +
                ", image_url='" + image_url + '\'' +
                ", zip_source='" + zip_source + '\'' +
                ", video_source='" + video_source + '\'' +
                ", duration=" + duration +
                ", zip_path='" + zip_path + '\'' +
                ", video_path='" + video_path + '\'' +
                ", type='" + type + '\'' +
                ", audio_url='" + audio_url + '\'' +
                ", video_url='" + video_url + '\'' +
                ", download_counts='" + download_counts + '\'' +
                ", snippet_counts='" + snippet_counts + '\'' +
                '}';
    }
}
