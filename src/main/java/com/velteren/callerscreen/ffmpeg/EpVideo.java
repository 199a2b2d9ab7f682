package com.velteren.callerscreen.ffmpeg;

import java.util.ArrayList;
import java.util.List;

/**
 * One input video for EpEditor, with the pictures to draw over it in the order they were added.
 */
public class EpVideo {
    final String videoPath;
    final List<EpDraw> draws = new ArrayList<>();

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public void addDraw(EpDraw epDraw) {
        draws.add(epDraw);
    }
}
