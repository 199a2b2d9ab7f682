// Stand-in for okhttputils' RequestCall: runs the built request on the shared OkHttp client.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Response execute() throws IOException {
        return OkHttpUtils.getOkHttpClient().newCall(request).execute();
    }
}
