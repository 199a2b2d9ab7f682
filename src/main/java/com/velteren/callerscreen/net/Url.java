/*
 * Collects the remote addresses the app calls as string constants, grouped by feature: account,
 * user content and search, call-screen sources, downloads, video caller ID and feed data. Most
 * point at one host's v2 API path, and each fits the url argument of the NetRequest helpers. The
 * constant names and the script names they point to do not always match; for example, USER_SIGN_IN
 * points at the register script. When matching a constant to a server endpoint, go by the path
 * rather than the name.
 */
package com.velteren.callerscreen.net;

public class Url {
    public static final String DELETE_ACCOUNT                   = "https://main.ringtheme.example/api/v2/user_account_del.php";
    public static final String LOGIN_OUT_ACCOUNT                = "https://main.ringtheme.example/api/v2/user_login_out.php";
    public static final String USER_SIGN_IN                     = "https://main.ringtheme.example/api/v2/user_register.php";
    public static final String VERIFY_SIGN_IN_STATUS            = "https://main.ringtheme.example/api/v2/user_login_check.php";
    public static final String USER_UPLOAD_STATUS               = "https://main.ringtheme.example/api/v2/u_upload_l.php";//获取登录用户上传状态
    public static final String USER_INFO_SEARCH                 = "https://main.ringtheme.example/api/v2/get_user_info.php";
    public static final String USER_INFO_UPDATE                 = "https://main.ringtheme.example/api/v2/user_info_update.php";//更新用户信息

    /**
     * User content and search endpoints; the short script names such as u_sou_l and sea_tag_dat
     * are used as the server spells them.
     */
    public static final String USER_ACTION_DATA                 = "https://main.ringtheme.example/api/v2/u_sou_l.php";//获取用户动作数据
    public static final String MANAGE_USER_PUBLISH              = "https://main.ringtheme.example/api/v2/u_sou_p.php";//管理用户发布
    public static final String TAG_MATCH_RECOMMEND              = "https://main.ringtheme.example/api/v2/tag_mat_rec.php";
    /**
     * Unlike its neighbours, this statistics endpoint lives on a separate search host and outside
     * the v2 path, so changing the main host does not move it.
     */
    public static final String SEARCH_STATISTICS                = "https://search.ringtheme.example/sea_sta_pro.php";
    public static final String SEARCH_DEFAULT_HOT_TAG           = "https://main.ringtheme.example/api/v2/sea_def_hot_tag.php";
    public static final String SEARCH_TAG_DATA                  = "https://main.ringtheme.example/api/v2/sea_tag_dat.php";

    /**
     * Action and upload endpoints for call-screen sources; GRAVITY_ACTION differs from
     * CALL_SCREEN_ACTION only by the _g suffix on the same updsou script name.
     */
    public static final String CALL_SCREEN_ACTION               = "https://main.ringtheme.example/api/v2/updsou.php";
    public static final String CALL_SCREEN_UPLOAD               = "https://main.ringtheme.example/api/v2/source_upload.php";
    public static final String GRAVITY_ACTION                   = "https://main.ringtheme.example/api/v2/updsou_g.php";

    /**
     * Download endpoints follow the updsou naming with _eff and _tem suffixes, mirroring
     * EFFECTS_DATA and TEMPLATES_DATA below, which use getsou with the same suffixes.
     */
    public static final String EFFECTS_DOWNLOAD                 = "https://main.ringtheme.example/api/v2/updsou_eff.php"; //效果下载
    public static final String TEMPLATES_DOWNLOAD               = "https://main.ringtheme.example/api/v2/updsou_tem.php"; //模版下载
    public static final String SERVERTIME                       = "https://main.ringtheme.example/api/v2/sertim.php"; //获取服务器时间

    /**
     * Unlike the surrounding constants, this is not an endpoint address, so it cannot be passed to
     * the request helpers as a url.
     */
    public static final String OFFLINE_PARSER                   = "aIT3gHN8O29ieKEuZo0tbnfmcWyubbBxNpRvcUCAaYCyf3SqcbIvgppw";

    /**
     * Video caller ID endpoints share the per_sou prefix and cover query, upload, report, and show
     * or hide.
     */
    public static final String VIDEO_CALLER_ID_QUERY            = "https://main.ringtheme.example/api/v2/per_sou_lis.php";//查询数据
    public static final String VIDEO_CALLER_ID_UPLOAD           = "https://main.ringtheme.example/api/v2/per_sou_upl.php";// upload data
    public static final String VIDEO_CALLER_ID_REPORT           = "https://main.ringtheme.example/api/v2/per_sou_ban.php";//report data
    public static final String VIDEO_CALLER_ID_MANAGE           = "https://main.ringtheme.example/api/v2/per_sou_sho.php";//显示隐藏数据

    /**
     * Feed endpoints; each getsou variant here has an updsou counterpart above with the same
     * suffix.
     */
    public static final String DATA_HOME                        = "https://main.ringtheme.example/api/v2/getsou.php"; //获取首页数据
    public static final String DATA_GRAVITY                     = "https://main.ringtheme.example/api/v2/getsou_g.php"; // 获取重力数据
    public static final String EFFECTS_DATA                     = "https://main.ringtheme.example/api/v2/getsou_eff.php"; //获取效果数据
    public static final String TEMPLATES_DATA                   = "https://main.ringtheme.example/api/v2/getsou_tem.php"; // 获取模版数据
}
