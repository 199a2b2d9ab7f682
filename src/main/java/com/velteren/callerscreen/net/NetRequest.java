/*
 * Blocking HTTP helpers built on OkHttpUtils. Each sends the map as request parameters to the
 * given address and returns the response body as a string. Only the POST variant passes that body
 * through HappyBase64 before returning it.
 */
package com.velteren.callerscreen.net;

import com.velteren.callerscreen.utils.HappyBase64;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.Map;

public class NetRequest {

    public static String postSync(String url, Map<String, String> params) throws Exception {
        return HappyBase64.happy_base64_decode(OkHttpUtils.post()//
                .url(url)//
                .params(params)//
                .build()//
                .execute().body().string());
    }

    public static String getSync(String url, Map<String, String> params) throws Exception {
        return OkHttpUtils.get()//
                .url(url)//
                .params(params)//
                .build()//
                .execute().body().string();
    }
}
