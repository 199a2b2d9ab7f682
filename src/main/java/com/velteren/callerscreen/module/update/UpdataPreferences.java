/*
 * Stores, through MmkvUtil under the callscreenmain store, the millisecond time a forced update
 * was first reported. 0 means none is recorded.
 */
package com.velteren.callerscreen.module.update;

import com.velteren.callerscreen.utils.MmkvUtil;

public class UpdataPreferences {

    public static long getSevenDaysAgoForceUpdateTime() {
        return MmkvUtil.getLong("callscreenmain", "SevenDaysAgoForceUpdateTime",0L);
    }

    public static void setSevenDaysAgoForceUpdateTime(long seconds) {
        MmkvUtil.putLong("callscreenmain", "SevenDaysAgoForceUpdateTime", seconds);
    }
}
