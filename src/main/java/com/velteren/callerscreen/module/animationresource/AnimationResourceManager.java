/*
 * Supplies the built-in home-feed entries and prunes stale ones from ResourceDb.
 * getAnimationResource builds a new in-memory list on each call. initAnimationResource runs
 * AnimationResourceTask on the shared thread pool, which deletes stored rows whose path contains
 * an android.resource URI or whose type is 1, the type the marquee entry uses. The string
 * constants are animation names, and only Marquee is used in this class.
 */
package com.velteren.callerscreen.module.animationresource;

import android.os.AsyncTask;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.db.ResourceDb;

import java.util.ArrayList;
import java.util.List;

public class AnimationResourceManager {
    //动画资源
    public static final String Panda = "Panda";
    public static final String Chick = "Chick";
    public static final String Flower = "Flower";
    public static final String Light = "Light";
    public static final String Marquee = "Marquee";
    public static final String Rotate = "Rotate";
    public static final String Raining = "Raining";
    public static final String Petal = "Petal";
    public static final String Cloud = "Cloud";
    public static final String Love = "Love";

    /**
     * Builds a fresh list on each call: the marquee entry, with its time set to now, and the DIY
     * card.
     */
    public static ArrayList<HomeInfo> getAnimationResource() {

        ArrayList<HomeInfo> animationResources = new ArrayList<>();

        HomeInfo marquee = new HomeInfo();
        marquee.setName(Marquee);
        marquee.setIconid(R.drawable.bg_marquee);
        marquee.setType(1);
        // The time is stamped when the list is built, so each call yields a different value.
        marquee.setTime(System.currentTimeMillis());
        marquee.setUnLock(true);
        // The marquee's path is the fixed string "marquee", not a file path.
        marquee.setPath("marquee");
        animationResources.add(marquee);

        // Type 4 is the DIY card: the feeds draw it, and a tap opens the DIY hub.
        HomeInfo diy = new HomeInfo();
        diy.setType(4);
        diy.setUnLock(true);
        animationResources.add(diy);

        return animationResources;
    }

    public static class AnimationResourceTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Rows come from getDiyAnimationNoDiyInfos, and a null list means nothing is pruned.
            List<HomeInfo> resource = ResourceDb.get().getDiyAnimationNoDiyInfos();
            if (resource != null) {
                for (HomeInfo homeInfo : resource) {
                    String path = homeInfo.getPath();
                    // Drop bundled resource entries and built-in animation entries
                    if (path != null && path.contains("android.resource://")) {
                        ResourceDb.get().deleteData(path);
                    } else if (homeInfo.getType() == 1) {
                        ResourceDb.get().deleteData(path);
                    }
                }
            }
            // The result is unused; the task runs only for its deletions.
            return null;
        }
    }

    public static void initAnimationResource() {
        AnimationResourceTask animationResourceTask = new AnimationResourceTask();
        animationResourceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
