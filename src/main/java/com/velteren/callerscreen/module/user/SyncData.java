/*
 * Pulls a signed-in user's favourite list and then the unlocked list from the server, page by
 * page, through UserActionManager. Each list starts at page 1 on the fixed thread pool. Each
 * callback asks for the next page only while the server reports more pages and returned items, and
 * the favourite chain hands over to the unlock chain when it ends. A DATA_UPDATE_BROADCAST goes
 * out through LocalBroadcastManager when a chain ends after paging past its first page. The page
 * counters are fields of the single instance, so a second sync started during a running one resets
 * and advances the same counter.
 */
package com.velteren.callerscreen.module.user;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.MyThreadPool;

import java.util.ArrayList;

public class SyncData {

    /**
     * volatile together with the double check in getInstance means a thread never sees a partly
     * built instance.
     */
    private  static volatile SyncData Instance = null;

    /**
     * Next favourite page to request; reset to 1 at each sync start and raised by one for each
     * further page.
     */
    private int fav_page;
    private int unlock_page;

    public static SyncData getInstance(){
        if (Instance == null){
            synchronized (SyncData.class){
                if (Instance == null){
                    Instance = new SyncData();
                }
            }
        }

        return Instance;
    }

    /**
     * Does nothing when AppPreferences reports that no one is logged in.
     */
    public void syncUserFavData(){
        if (AppPreferences.getLoginStatus()){
            fav_page = 1;
            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {

                    UserActionManager.userActionData(fav_page, "f",
                            AppPreferences.getCurrentUserId(), new UserActionManager.CallBack() {
                                @Override
                                public void success(ArrayList<HomeInfo> data,  boolean hasMore) {
                                    // An empty or null first page, or no further pages, moves
                                    // straight on to the unlocked list.
                                    if (data != null && data.size() > 0){
                                        if (hasMore){
                                            fav_page++;
                                            getFavMoreData();
                                        }else {
                                            syncUserUnLockData();
                                        }
                                    }else {
                                        syncUserUnLockData();
                                    }
                                }

                                @Override
                                public void httpListResult(ArrayList<HomeInfo> data) {

                                }
                            });

                }
            });
        }
    }

    /**
     * The next page is requested only after the previous page's callback reports hasMore with
     * items, so at most one fav request is pending at a time.
     */
    private void getFavMoreData(){
        UserActionManager.userActionData(fav_page, "f",
                AppPreferences.getCurrentUserId(), new UserActionManager.CallBack() {
                    @Override
                    public void success(ArrayList<HomeInfo> data, boolean hasMore) {
                        // A failed page comes back empty with hasMore still true; it ends the
                        // paging as the last page does.
                        if (hasMore && data != null && data.size() > 0){
                            fav_page++;
                            getFavMoreData();
                        }else {
                            // The broadcast goes out before the unlocked-list sync starts.
                            LocalBroadcastManager.getInstance(FlashApplication.getInstance()).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            syncUserUnLockData();
                        }
                    }

                    @Override
                    public void httpListResult(ArrayList<HomeInfo> data) {

                    }
                });
    }

    private void syncUserUnLockData(){
        // Reset on every call, including the hand-over from the favourite chain.
        unlock_page = 1;
        // Runs on the fixed pool again rather than on the thread that delivered the callback.
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                UserActionManager.userActionData(unlock_page, "ul",
                        AppPreferences.getCurrentUserId(), new UserActionManager.CallBack() {
                            @Override
                            public void success(ArrayList<HomeInfo> data, boolean hasMore) {
                                // The first unlock page continues only when it has items and more
                                // pages; otherwise the sync ends here.
                                if (data != null && data.size() > 0){
                                    if (hasMore){
                                        unlock_page++;
                                        getUnlockMoreData();
                                    }
                                }
                            }

                            @Override
                            public void httpListResult(ArrayList<HomeInfo> data) {

                            }
                        });
            }
        });
    }

    private void getUnlockMoreData(){
        UserActionManager.userActionData(unlock_page, "ul",
                AppPreferences.getCurrentUserId(), new UserActionManager.CallBack() {
                    @Override
                    public void success(ArrayList<HomeInfo> data, boolean hasMore) {
                        // Example: pages 1 and 2 report hasMore with items and page 3 returns
                        // none, so unlock_page ends at 3 and the broadcast is sent.
                        if (hasMore && data != null && data.size() > 0){
                            unlock_page++;
                            getUnlockMoreData();
                        }else {
                            LocalBroadcastManager.getInstance(FlashApplication.getInstance()).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                        }
                    }

                    @Override
                    public void httpListResult(ArrayList<HomeInfo> data) {

                    }
                });
    }
}
