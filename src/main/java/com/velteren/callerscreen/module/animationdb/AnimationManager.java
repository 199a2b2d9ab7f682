/*
 * Runs home-feed database writes off the main thread. Each public method starts one AsyncTask on
 * the shared thread pool: its doInBackground does the ResourceDb or ShowAnimationDb work, and its
 * onPostExecute reports back through DbCallBack on the main thread. Adding with a bitmap first
 * saves the image to a file and fills the entry's path, type and name from it. Deleting removes
 * the path from both ResourceDb and ShowAnimationDb. Each task holds its own state, so calls can
 * overlap and their callbacks can arrive in any order.
 */
package com.velteren.callerscreen.module.animationdb;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.cameralibrary.util.FileUtil;
import com.velteren.callerscreen.db.ResourceDb;
import com.velteren.callerscreen.db.ShowAnimationDb;
import com.velteren.callerscreen.utils.Utils;

import java.io.File;

public class AnimationManager {


    /**
     * The task keeps the HomeInfo it was given and changes it in place, so the caller's object
     * gains the path, type and name when a bitmap is saved.
     */
    public static void addAnimationData(HomeInfo infos, Bitmap bitmap, DbCallBack dbCallBack) {
        AddAnimationTask addAnimationTask = new AddAnimationTask(infos, bitmap, dbCallBack);
        addAnimationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void deleteData( String  path, DbCallBack dbCallBack) {
        DeleteDataTask deleteDataTask = new DeleteDataTask(path, dbCallBack);
        deleteDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class AddAnimationTask extends AsyncTask<String, String, Boolean> {
        private HomeInfo homeInfo;
        private DbCallBack dbCallBack;
        private Bitmap bitmap;

        public AddAnimationTask(HomeInfo homeInfo, Bitmap bitmap,DbCallBack dbCallBack) {
            this.homeInfo = homeInfo;
            this.dbCallBack = dbCallBack;
            this.bitmap = bitmap;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean bool = false;
            try {
                // With no bitmap, the entry is stored as given and the callback gets true with the
                // caller's HomeInfo unchanged.
                if (bitmap == null) {
                    ResourceDb.get().addHomeInfo(homeInfo);
                    return true;
                }
                String iconPath = FileUtil.saveBitmap(bitmap);
                // A null or empty path means the save failed, so homeInfo is cleared and the
                // callback gets false with null.
                if (iconPath == null || "".equals(iconPath)) {
                    homeInfo = null;
                    return false;
                }
                homeInfo.setPath(iconPath);
                // Type 6 marks entries built from a saved bitmap, and DefalutAnimationManager
                // checks for it when logging DIY adds.
                homeInfo.setType(6);
                String name = Utils.getFileNameNoEx(new File(iconPath).getName());
                homeInfo.setName(name);
                ResourceDb.get().addHomeInfo(homeInfo);
                bool = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return bool;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (dbCallBack != null)
                dbCallBack.onResult(aBoolean, homeInfo);
        }
    }


     private static class DeleteDataTask extends AsyncTask<String, String, Boolean> {
         private DbCallBack dbCallBack;
         private String path;

         public DeleteDataTask( String  path, DbCallBack dbCallBack) {
             this.dbCallBack = dbCallBack;
             this.path = path;
         }

         @Override
         protected Boolean doInBackground(String... strings) {
             boolean bool = false;
             try {
                 // ResourceDb is cleared before ShowAnimationDb. If the first call throws, the
                 // second is skipped and the result is false.
                 ResourceDb.get().deleteData(path);
                 ShowAnimationDb.get().deleteDefalutAnimaton(path);
                 bool = true;
             } catch (Exception exception) {
                 exception.printStackTrace();
             }
             return bool;
         }

         @Override
         protected void onPostExecute(Boolean aBoolean) {
             super.onPostExecute(aBoolean);
             // Deletion always reports a null HomeInfo, even on success.
             if (dbCallBack != null)
                 dbCallBack.onResult(aBoolean, null);
         }
     }
}
