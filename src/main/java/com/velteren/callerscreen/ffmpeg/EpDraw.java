package com.velteren.callerscreen.ffmpeg;

/**
 * A picture drawn over a video: its file, its top-left corner and its size, in output pixels.
 * An animated picture (such as a GIF) is looped for the whole video.
 */
public class EpDraw {
    final String picPath;
    final int x;
    final int y;
    final float width;
    final float height;
    final boolean isAnimation;

    public EpDraw(String picPath, int x, int y, float width, float height, boolean isAnimation) {
        this.picPath = picPath;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.isAnimation = isAnimation;
    }
}
