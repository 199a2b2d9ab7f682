// Stand-in for PictureSelector's LocalMedia: one picked image, copied to a local file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    /** The cropped/compressed copy, or null when neither crop nor compress was asked for. */
    public String getCompressPath() {
        return compressPath;
    }
}
