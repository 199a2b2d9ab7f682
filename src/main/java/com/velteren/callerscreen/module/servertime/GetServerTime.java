/*
 * Keeps the offset, in whole seconds, between the device clock and a timestamp returned by a
 * remote endpoint, and persists it in an MMKV store. getServerTime posts device, uid and version
 * on a pool thread, passes the body through HappyBase64.happy_base64_decode and parses it as JSON.
 * When status is 1, it subtracts the returned timestamp from local epoch seconds and hands the
 * difference to setMidTime. getMidTime reads the same store and key back, so its value changes
 * only after a successful response.
 */
package com.velteren.callerscreen.module.servertime;

import android.content.Context;

import com.velteren.callerscreen.utils.HappyBase64;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MmkvUtil;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONObject;

public class GetServerTime {

    //读取本地保存的ServerTime
    public static long getMidTime(Context context) {
        // Store name and key must match setMidTime, or reads never see the saved offset.
        return MmkvUtil.getLong("callscreenmain", "mid_time", 0);
    }

    //获取服务器端时间
    public static void getServerTime(final Context context) {
        // Runs on the shared fixed pool so the blocking execute() below stays off the caller's
        // thread; the method returns before the request completes.
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("device", "android");
                    params.put("uid", Utils.getUID(context));
                    params.put("version", Utils.getVersionName(context));
                    response = OkHttpUtils.post().url("https://app.example/api/v2/sertim.php")
                            .params(params)
                            .build().execute();
                    if(response != null && response.isSuccessful()) {
                        String result = response.body().string();
                        if(result != null && !"".equals(result)) {
                            result = HappyBase64.happy_base64_decode(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if(jsonObject.getInt("status") == 1) {
                                    if (LogE.isLog)
                                        LogE.e("servertime", "result: " + result);
                                    String time = jsonObject.getString("timestamp");
                                    if (LogE.isLog) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                        // Appending "000" turns the seconds timestamp into
                                        // milliseconds for Date; this is used only for the log
                                        // line.
                                        LogE.e("servertime", "time="+time+"日期："+simpleDateFormat.format(new Date(Long.parseLong(time+"000"))));
                                    }
                                    // Offset is local seconds minus server seconds: local 1000 and
                                    // server 990 give 10, and a device clock behind the server
                                    // gives a negative value. A non-numeric timestamp throws here,
                                    // and nothing is saved.
                                    long mTime = System.currentTimeMillis()/1000 - Long.parseLong(time);
                                    setMidTime(context, mTime);
                                    if (LogE.isLog)
                                        LogE.e("servertime", "midtime=" + String.valueOf(mTime));
                                }
                            } catch (Exception e) {
                                // Any JSON or number error is swallowed, leaving the previously
                                // stored offset in place.
                                e.printStackTrace();
                            }
                        }
                        try{
                            Headers headers=response.headers();
                            if(null!=headers){
                                headers.get("cf-server");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the body on every path, including after an exception, so the
                    // connection is released.
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    //保存
    public static void setMidTime(Context context, long midtime) {
        MmkvUtil.putLong("callscreenmain", "mid_time", midtime);
    }
}
