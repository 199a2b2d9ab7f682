/*
 * Callback for a contact number load: the numbers, or an error.
 */
package com.velteren.callerscreen.module.videocallerid;

import java.util.ArrayList;

public interface LoadContantCallBack {
    void onResult(ArrayList<String> telNumbers);
    void onError();
}
