/*
 * Receives task outcomes; some tasks always pass true and signal failure with null.
 */
package com.velteren.callerscreen.module.animationdb;

import com.velteren.callerscreen.bean.HomeInfo;

public interface DbCallBack {
   public void onResult(boolean success, HomeInfo homeInfo );
}
