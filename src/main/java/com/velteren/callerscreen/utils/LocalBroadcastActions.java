/*
 * Action strings for broadcasts sent between the app's components, all prefixed with the package
 * name. Sender and receiver must use the same constant.
 */
package com.velteren.callerscreen.utils;

public class LocalBroadcastActions {
    public static String DELETE_FOREGROUND_NOTIFICATION = "com.velteren.callerscreen.DELETE_FOREGROUND_NOTIFICATION";

    public static String UPDATE_USERINFO = "com.velteren.callerscreen.UPDATE_USERINFO";

    public static String SEARCH_USERINFO = "com.velteren.callerscreen.SEARCH_USERINFO";

    public static String SIGNINOK = "com.velteren.callerscreen.SIGNINOK";

    public static String LOGOUT = "com.velteren.callerscreen.LOGOUT";

    public static String DIY_VIDEO_SAVED = "com.velteren.callerscreen.DIY_VIDEO_SAVED";
    public static String DRAFT_VIDEO_SAVED = "com.velteren.callerscreen.DRAFT_VIDEO_SAVED";
    public static String UPLOAD_VIDEO_SAVED = "com.velteren.callerscreen.UPLOAD_VIDEO_SAVED";

    public static String REFRESH_TEMPLATES_DATA = "com.velteren.callerscreen.REFRESH_TEMPLATES_DATA";
    public static String CHECK_UNLOCKED_DATA = "com.velteren.callerscreen.CHECK_UNLOCKED_DATA";
    public static String CHECK_FAVORITES_DATA = "com.velteren.callerscreen.CHECK_FAVORITES_DATA";

    public static String CHECK_DATA_UPDATE = "com.velteren.callerscreen.CHECK_DATA_UPDATE";

    /**
     * The constant name and the string differ: the string ends in DATA_UPDATE_ACTION. Receivers
     * match on the string value.
     */
    public static String DATA_UPDATE_BROADCAST = "com.velteren.callerscreen.DATA_UPDATE_ACTION";

    /**
     * As above, the string ends in END_CALL_ACTION, not END_CALL_BROADCAST.
     */
    public static String END_CALL_BROADCAST = "com.velteren.callerscreen.END_CALL_ACTION";
}
