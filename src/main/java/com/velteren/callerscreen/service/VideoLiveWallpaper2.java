package com.velteren.callerscreen.service;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

/**
 * Second component of the same video wallpaper. The system does not reapply a live wallpaper
 * that is already set, so a new video is applied through whichever of the two components is not
 * current. Engines and the voice broadcasts are those of VideoLiveWallpaper.
 */
public class VideoLiveWallpaper2 extends VideoLiveWallpaper {

    /**
     * Opens the live-wallpaper picker with this component preselected; request code 777 as for
     * VideoLiveWallpaper. Failures are only printed.
     */
    public static void setToWallPaper(Activity activity) {
        try {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, VideoLiveWallpaper2.class));
            activity.startActivityForResult(intent, 777);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
