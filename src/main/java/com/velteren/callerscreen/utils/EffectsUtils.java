/*
 * Builds ffmpeg argument strings, with no program name, which callers run elsewhere. They cover
 * extracting a video without its audio, scaling a video, muxing a video with looping music for a
 * set duration, and overlaying one, two or three looping VP9 effect clips on a base input. Each
 * overlay is shown only during its own time window.
 */
package com.velteren.callerscreen.utils;

public class EffectsUtils {
    //extract video
    public static String extractVideoCmd(String sourcePath,String filePath) {
        // -vcodec copy keeps the video stream without re-encoding, and -an drops the audio.
        return "-i \"" + sourcePath + "\" -vcodec copy -an " +
                filePath;
    }
    public static String scaleVideoCmd(String sourcePath,String width,String height,String filePath) {
        // The width and height are inserted as given. For example "720" and "1280" produce "-vf
        // scale=720:1280".
        return "-i \"" + sourcePath + "\" -vf scale=" +
                width + ":" + height + " " + filePath;
    }
    //merge video and mp3
    public static String mergeVideoCmd(String videoPath,String strMusic,String duration,String filePath) {
        // -stream_loop -1 repeats the music input without end, and -t duration caps the output
        // length. The music therefore repeats to fill the chosen duration.
        return "-i " + videoPath + " -re -stream_loop -1 -i \"" +
               strMusic + "\" -t " + duration + " " + filePath;
    }
    //add effects
    public static String addOneEffectsCmd(String strPicture, String strEffect, String star1, String end1, String filePath) {
        // The effect input is delayed by -itsoffset star1, looped without end, and decoded with
        // libvpx-vp9. scale2ref matches its size to the base, and overlay draws it at 0:0 only
        // while t is between star1 and end1. For example, "1" and "3" give
        // enable='between(t,1,3)'. The input file names also serve as the filter pad labels.
        return "-i " + strPicture + " -stream_loop -1 -itsoffset" + " " + star1 + " -c:v libvpx-vp9 -i " + strEffect +
                " -filter_complex \"[1]scale2ref[" + strEffect + "][" + strPicture + "];" + "[" + strPicture + "][" + strEffect + "] overlay=0:0:" +
                "enable='between(t," + star1 + "," + end1 + ")':repeatlast=0:shortest=1\" " + filePath;
    }
    //add effects
    public static String addOneEffectsCmd(String videoPath,String strEffect,String star1,String end1,int yuj,String filePath) {
        // Same overlay as the other overload, but it quotes the video path and adds -b with yuj as
        // the output bitrate.
        return "-i \"" + videoPath + "\" -stream_loop -1 -itsoffset" + " " + star1 + " -c:v libvpx-vp9 -i " + strEffect +
                " -filter_complex \"[1]scale2ref[" + strEffect + "][" + videoPath + "];" + "[" + videoPath + "][" + strEffect + "] overlay=0:0:" +
                "enable='between(t," + star1 + "," + end1 + ")':repeatlast=0:shortest=1\""+" -b "+yuj+" " + filePath;
    }
    //add the first and second effects
    public static String addTwoEffectsCmd(String strPicture, String strEffect1, String star1, String end1, String strEffect2, String star2, String end2, String filePath) {
        // Chains two overlays: input [1] in its star1 to end1 window, then input [2] in its star2
        // to end2 window. Each input has its own -itsoffset delay and endless loop.
        return "-i " + strPicture + " -stream_loop -1 -itsoffset" + " " + star1 + " -c:v libvpx-vp9 -i " + strEffect1 + " -stream_loop -1 " +
                "-itsoffset" + " " + star2 + " -c:v libvpx-vp9 -i " + strEffect2 +" -filter_complex \"[1]scale2ref[" + strEffect1 + "][" + strPicture + "];" + "[" + strPicture + "]" +
                "[" + strEffect1 + "] overlay=0:0:enable='between(t," + star1 + "," + end1 + ")':repeatlast=0:shortest=1,[2]scale2ref[" +
                strEffect2 + "][" + strPicture + "];" + "[" + strPicture + "][" + strEffect2 + "] overlay=0:0:enable='between(t," + star2 + "," + end2 + ")'" +
                ":repeatlast=0:shortest=1" + "\" " +  filePath;
    }
    //add the first and second and threeth effects
    public static String addThreeEffectsCmd(String strPicture, String strEffect1, String star1, String end1, String strEffect2, String star2, String end2, String strEffect3, String star3, String end3, String filePath) {

        // Extends the two-effect chain with a third input [3], shown between star3 and end3. Each
        // overlay uses shortest=1, so the output ends with its shortest input.
        return "-i " + strPicture + " -stream_loop -1 -itsoffset" + " " + star1 + " -c:v libvpx-vp9 -i " + strEffect1 + " -stream_loop -1 " +
                "-itsoffset" + " " + star2 + " -c:v libvpx-vp9 -i " + strEffect2 + " -stream_loop -1 -itsoffset" + " " + star3 + " -c:v " +
                "libvpx-vp9 -i " + strEffect3 +" -filter_complex \"[1]scale2ref[" + strEffect1 + "][" + strPicture + "];" + "[" + strPicture + "]" +
                "[" + strEffect1 + "] overlay=0:0:enable='between(t," + star1 + "," + end1 + ")':repeatlast=0:shortest=1,[2]scale2ref[" + strEffect2
                + "][" + strPicture + "];" + "[" + strPicture + "][" + strEffect2 + "] overlay=0:0:enable='between(t," + star2 + "," + end2 + ")':repeatl" +
                "ast=0:shortest=1,[3]scale2ref[" + strEffect3 + "][" + strPicture + "];" + "[" + strPicture + "][" + strEffect3 + "] overlay=0:0:enable=" +
                "'between(t," + star3 + "," + end3 + ")':repeatlast=0:shortest=1" + "\" " + filePath;
    }
}
