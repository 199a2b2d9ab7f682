/*
 * Saves a finished download record to the local database off the main thread and reports the
 * outcome back. addDownloadedData starts an AsyncTask on the shared thread pool. The task's
 * background step calls DownloadDb, and its completion step, on the main thread, hands the boolean
 * result and the same DownloadInfo to the optional callback.
 */
package com.velteren.callerscreen.module.download;

import android.os.AsyncTask;

import com.velteren.callerscreen.bean.DownloadInfo;
import com.velteren.callerscreen.db.DownloadDb;

public class DownloadDbManager {

    /**
     * 提交下载成功的新数据到本地db
     *
     * @param info 数据
     */
    public static void addDownloadedData(DownloadInfo info, DbCallBack res) {
        new AddDownloadTask(info, res).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class AddDownloadTask extends AsyncTask<String, String, Boolean> {
        private DownloadInfo downloadInfo;
        private DbCallBack dbCallBack;

        public AddDownloadTask(DownloadInfo downloadInfo, DbCallBack dbCallBack) {
            this.downloadInfo = downloadInfo;
            this.dbCallBack = dbCallBack;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                return DownloadDb.get().addDownloadedDataToDB(downloadInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception thrown by the database write is printed and reported as a failure.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (dbCallBack != null) {
                dbCallBack.onResult(aBoolean, downloadInfo);
            }
        }
    }

}
