/*
 * Records a search keyword on the shared fixed thread pool, first in the local search-history
 * database and then as a GET request to the statistics server, whose reply is only logged.
 */
package com.velteren.callerscreen.module.search;

import com.velteren.callerscreen.db.SearchHistoryDb;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;

import java.util.HashMap;

public class SearchStatistics {
    public static void statistics(final String keyword) {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                //搜索记录存入本地数据库
                SearchHistoryDb.get().saveData(keyword);
                //搜索记录向服务器发送
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("search_keyword", keyword);
                    String requestStr = NetRequest.getSync("https://search-host.example/sea_sta_pro.php", params);
                    if (LogE.isLog)
                        LogE.e("search", "statistics_request: " + requestStr);
                } catch (Exception e) {
                    // Only the server call is guarded, and its failures are printed and ignored;
                    // the local save above runs outside the try.
                    e.printStackTrace();
                }
            }
        });
    }
}
