/*
 * Builds and caches lists of installed apps that accept video shares. Each public entry either
 * returns the cached static list at once through the callback, or starts an AsyncTask on the
 * thread pool. That task queries the PackageManager through the private getShareApps overload,
 * keeps a fixed set of known packages and appends a trailing "more" entry. It then stores the
 * result in a static field and reports it from onPostExecute. The two tasks differ only in which
 * packages they keep and which field they fill, and a failed load leaves the field null so the
 * next call retries.
 */
package com.velteren.callerscreen.module.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.ShareAppInfo;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ReadShareAppManager {
    /**
     * Cache for LoadShareAppTask; it is null until a load succeeds and is not reset anywhere here,
     * so later calls reuse it even if installed apps change.
     */
    private static volatile ArrayList<ShareAppInfo> mAllList;//分享app的list
    /**
     * Cache for LoadShareAppFilterTask, independent of mAllList, with the same rule that null
     * means not loaded.
     */
    private static volatile ArrayList<ShareAppInfo> mShareAllList;//分享app的filterlist

    public static void getShareApps(Context ctx, LoadShareCallBack callBack){
        // On a cache hit the callback runs synchronously on the calling thread; on a miss it runs
        // later on the main thread from onPostExecute.
        if (mAllList != null) {
            if(LogE.isLog)LogE.e("tony","mAllList");
            callBack.onResult(mAllList);
        } else {
            if(LogE.isLog)LogE.e("tony","LoadContactTask");
            try {
                // Two calls made before the first task finishes each start a task, and whichever
                // finishes last overwrites the cache. A launch that throws is only logged, and the
                // callback is then never called.
                new LoadShareAppTask(ctx, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void getShareFilterList(Context ctx, LoadShareCallBack callBack){
        if (mShareAllList != null) {
            if(LogE.isLog)LogE.e("tony","mAllList");
            callBack.onResult(mShareAllList);
        } else {
            if(LogE.isLog)LogE.e("tony","LoadContactTask");
            try {
                new LoadShareAppFilterTask(ctx, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Preload entry that starts LoadShareAppTask only when nothing is cached; unlike getShareApps,
     * it never calls the callback on a cache hit.
     */
    public static void loadShareApps(Context ctx, LoadShareCallBack callBack){
        try {
            if(mAllList == null)
                new LoadShareAppTask(ctx,callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 0=text,1=image,2=audio,3=video
     */
    private static List<ResolveInfo> getShareApps(Context context, int type) {
        // Returns the activities that handle ACTION_SEND with the MIME type chosen by type; any
        // other type leaves the intent without a type. On exception, the empty starting list is
        // returned.
        List<ResolveInfo> mApps = new ArrayList<>();
        try {
            Intent intent = new Intent(Intent.ACTION_SEND, null);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            switch (type) {
                case 0://text
                    intent.setType("text/plain");

                    break;
                case 1://image
                    intent.setType("image/*");
                    break;
                case 2://audio
                    intent.setType("audio/*");

                    break;
                case 3://video
                    intent.setType("video/*");
                    break;
            }
            PackageManager pManager = context.getPackageManager();
            mApps = pManager.queryIntentActivities(intent, 0);
            return mApps;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mApps;
    }

    /**
     * Loads the unfiltered list into mAllList; the String result only signals success (non-null)
     * or failure (null).
     */
    private static class LoadShareAppTask extends AsyncTask<String, Void, String> {

        private Context ctx;
        private LoadShareCallBack callBack;

        LoadShareAppTask(Context context, LoadShareCallBack allContract) {
            this.ctx = context;
            this.callBack = allContract;
        }

        /**
         * Runs off the main thread and builds into a local list that shadows the static field. The
         * list is published only at the end, so an exception midway never leaves a partial cache.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                ArrayList<ShareAppInfo> mAllList = new ArrayList<>();
                PackageManager pManager = ctx.getPackageManager();
                ShareAppInfo mShare;
                List<ResolveInfo> apps = getShareApps(ctx,3);
                if (apps.size()>0) {
                    for (ResolveInfo info : apps) {
                        mShare = new ShareAppInfo();
                        // Skips this app's own share activities; an entry is created for each
                        // resolve result, but it is used only if a case below matches.
                        if (!info.activityInfo.packageName.equals(Utils.getPackageNameString(ctx))) {
                            mShare.setAppPkgName(info.activityInfo.packageName);
                            mShare.setAppLauncherClassName(info.activityInfo.name);
                            mShare.setAppName(info.loadLabel(pManager).toString());
                            mShare.setAppIcon(info.loadIcon(pManager));
                            // Only the listed packages are kept, each inserted at index 0, so the
                            // final order is the reverse of query order. For example, whatsapp
                            // then twitter, resolved in that order, give [twitter, whatsapp,
                            // more]. Unlisted packages are dropped.
                            switch (info.activityInfo.packageName){
                                case "com.facebook.katana":
                                    // Of the Facebook package's share activities, only this alias
                                    // is kept; the others from that package are dropped.
                                    if("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias".equals(info.activityInfo.name)){
                                        mAllList.add(0,mShare);
                                    }
                                    break;
                                case "com.whatsapp":
                                    mAllList.add(0,mShare);
                                    break;
                                case "com.facebook.orca":
                                    mAllList.add(0,mShare);
                                    break;
                                case "com.android.mms":
                                    mAllList.add(0,mShare);
                                    break;
                                case "com.google.android.apps.messaging":
                                    mAllList.add(0,mShare);
                                    break;
                                case "com.samsung.android.messaging":
                                    mAllList.add(0,mShare);
                                    break;
                                case "com.google.android.youtube":
                                    mAllList.add(0,mShare);
                                    break;
                                case "com.instagram.android":
                                    mAllList.add(0,mShare);
                                    break;
                                case "com.twitter.android":
                                    mAllList.add(0,mShare);
                                    break;
                            }
                        }
                    }
                    // The "more" entry is appended last, and only when the query found at least
                    // one activity; no launcher class or icon is set on it. If none of the found
                    // apps are listed, the result is just [more].
                    ShareAppInfo share = new ShareAppInfo();
                    share.setAppPkgName("more");
                    share.setAppName(ctx.getResources().getString(R.string.more));
                    mAllList.add(share);
                }
                // An empty query still caches an empty, non-null list, so later calls return it
                // without querying again.
                ReadShareAppManager.mAllList = mAllList;
                // Any non-null marker works here, since onPostExecute only checks for null.
                return "777";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strings) {
            super.onPostExecute(strings);
            if (strings != null){
                // mAllList here is the static field, not the local from doInBackground, so the
                // callback receives the cached list.
                callBack.onResult(mAllList);
            } else {
                callBack.onError();
            }
        }
    }

    /**
     * Works like LoadShareAppTask but keeps a narrower package set and fills mShareAllList; every
     * Facebook activity maps to code 0, with no alias check.
     */
    private static class LoadShareAppFilterTask extends AsyncTask<String, Void, String> {

        private Context ctx;
        private LoadShareCallBack callBack;

        LoadShareAppFilterTask(Context context, LoadShareCallBack allContract) {
            this.ctx = context;
            this.callBack = allContract;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Local list shadowing the static field, published in one assignment once
                // complete.
                ArrayList<ShareAppInfo> mShareAllList = new ArrayList<>();
                PackageManager pManager = ctx.getPackageManager();
                ShareAppInfo mShare;
                List<ResolveInfo> list = getShareApps(ctx,3);
                if (list.size()>0) {
                    for (ResolveInfo info : list) {
                        mShare = new ShareAppInfo();
                        if (!info.activityInfo.packageName.equals(Utils.getPackageNameString(ctx))) {
                            mShare.setAppPkgName(info.activityInfo.packageName);
                            mShare.setAppLauncherClassName(info.activityInfo.name);
                            mShare.setAppName(info.loadLabel(pManager).toString());
                            mShare.setAppIcon(info.loadIcon(pManager));
                            int shareType = -1;
                            // Maps known packages to codes 0 to 8 and any other package to -1. The
                            // next switch decides membership from the code, so changing what is
                            // listed means editing its cases.
                            switch (info.activityInfo.packageName){
                                case "com.facebook.katana":
                                    shareType = 0;
                                    break;
                                case "com.twitter.android":
                                    shareType = 1;
                                    break;
                                case "com.whatsapp":
                                    shareType = 2;
                                    break;
                                case "com.facebook.orca":
                                    shareType = 3;
                                    break;
                                case "com.google.android.apps.messaging":
                                    shareType = 4;
                                    break;
                                case "com.android.mms":
                                    shareType = 5;
                                    break;
                                case "com.samsung.android.messaging":
                                    shareType = 6;
                                    break;
                                case "com.google.android.youtube":
                                    shareType = 7;
                                    break;
                                case "com.instagram.android":
                                    shareType = 8;
                                    break;
                            }
                            // only twitter, the SMS apps and youtube are listed
                            switch (shareType){
                                case 0://facebook
                                    break;
                                case 1://twitter
                                    mShareAllList.add(0,mShare);
                                    break;
                                case 2://whatsapp
                                    break;
                                case 3://messenger
                                    break;
                                case 4://google sms
                                    mShareAllList.add(0,mShare);
                                    break;
                                case 5://mms
                                    mShareAllList.add(0,mShare);
                                    break;
                                case 6://samsung sms
                                    mShareAllList.add(0,mShare);
                                    break;
                                case 7://youtube
                                    mShareAllList.add(0,mShare);
                                    break;
                                case 8://instagram
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // Same trailing "more" rule as the unfiltered task: it is added only when the
                    // query returned something.
                    ShareAppInfo share = new ShareAppInfo();
                    share.setAppPkgName("more");
                    share.setAppName(ctx.getResources().getString(R.string.more));
                    mShareAllList.add(share);
                }
                ReadShareAppManager.mShareAllList = mShareAllList;
                return "777";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strings) {
            super.onPostExecute(strings);
            if (strings != null){
                // Reads the static mShareAllList that doInBackground just assigned.
                callBack.onResult(mShareAllList);
            } else {
                callBack.onError();
            }
        }
    }
}
