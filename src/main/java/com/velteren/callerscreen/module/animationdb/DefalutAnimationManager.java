/*
 * Reads and sets the default call-screen animation through ShowAnimationDb, with each public
 * method starting one AsyncTask on the shared thread pool and reporting through DbCallBack on the
 * main thread. Checking an entry returns the database's flag along with the same HomeInfo. Getting
 * returns the stored entry. Adding stores the entry, records the current time in AppPreferences
 * and, for types 5 and 6, logs a Firebase event. Only the check task reports a real success flag:
 * the get and add tasks always pass true and signal failure with a null entry.
 */
package com.velteren.callerscreen.module.animationdb;

import android.os.AsyncTask;

import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.db.ShowAnimationDb;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.FirebaseUtils;

public class DefalutAnimationManager {

    public static void isDefalutAnimaton(HomeInfo animationInfo, DbCallBack dbCallBack) {
        isDefalutAnimatonTask isDefalutAnimatonTask = new isDefalutAnimatonTask(animationInfo, dbCallBack);
        isDefalutAnimatonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void addDefalutAnimatonInfo(HomeInfo homeInfo, DbCallBack dbCallBack) {
        AddDefalutAnimatonInfoTask addDefalutAnimatonInfoTask = new AddDefalutAnimatonInfoTask(homeInfo, dbCallBack);
        addDefalutAnimatonInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

      public static void getDefalutAnimatonInfo(DbCallBack dbCallBack) {
        getDefalutAnimatonInfoTask getDefalutAnimatonInfoTask = new getDefalutAnimatonInfoTask(dbCallBack);
        getDefalutAnimatonInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class isDefalutAnimatonTask extends AsyncTask<String, String, Boolean> {
        private HomeInfo homeInfo;
        private DbCallBack dbCallBack;

        public isDefalutAnimatonTask(HomeInfo homeInfo, DbCallBack dbCallBack) {
            this.homeInfo = homeInfo;
            this.dbCallBack = dbCallBack;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean bool = false;
            try {
                // An exception leaves the result false, the same value as a negative answer from
                // the database.
                bool = ShowAnimationDb.get().isDefalutAnimaton(homeInfo);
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

    private static class getDefalutAnimatonInfoTask extends AsyncTask<String, String, HomeInfo> {
        private DbCallBack dbCallBack;

        public getDefalutAnimatonInfoTask(DbCallBack dbCallBack) {
            this.dbCallBack = dbCallBack;
        }

        @Override
        protected HomeInfo doInBackground(String... strings) {
            HomeInfo homeInfo = null;
            try {
                homeInfo = ShowAnimationDb.get().getDefalutAnimatonInfo();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return homeInfo;
        }

        @Override
        protected void onPostExecute(HomeInfo aBoolean) {
            super.onPostExecute(aBoolean);
            if (dbCallBack != null)
                dbCallBack.onResult(true, aBoolean);
        }
    }

    private static class AddDefalutAnimatonInfoTask extends AsyncTask<String, String, HomeInfo> {
        private HomeInfo homeInfo;
        private DbCallBack dbCallBack;

        public AddDefalutAnimatonInfoTask(HomeInfo homeInfo, DbCallBack dbCallBack) {
            this.dbCallBack = dbCallBack;
            this.homeInfo = homeInfo;
        }

        @Override
        protected HomeInfo doInBackground(String... strings) {
            try {
                ShowAnimationDb.get().addDefalutAnimatonInfo(homeInfo);
                // The timestamp is written only after the insert returns, because a throw from the
                // insert skips this line.
                AppPreferences.setSetCallScreenTime(System.currentTimeMillis());
                // Type 6 is the type AnimationManager gives entries saved from a bitmap; both 5
                // and 6 count toward this event.
                if(homeInfo.getType() == 5 || homeInfo.getType() == 6) {
                    FirebaseUtils.getInstance().logEvent("DIY_add_default_animation_count");
                }
            } catch (Exception exception) {
                // Any failure, including one from the preference write or the logging after the
                // insert, gives the callback null, even though the insert may already have
                // happened.
                homeInfo = null;
                exception.printStackTrace();
            }
            return homeInfo;
        }

        @Override
        protected void onPostExecute(HomeInfo why) {
            super.onPostExecute(why);
            // Callers must test the entry for null, not the flag, to detect failure.
            if (dbCallBack != null)
                dbCallBack.onResult(true, why);
        }
    }
}
