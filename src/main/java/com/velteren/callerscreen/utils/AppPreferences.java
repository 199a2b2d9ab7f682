/*
 * Persists the app's settings, flags, counters and timestamps as typed key-value entries through
 * static MmkvUtil calls. Each setting is a setter that writes one fixed key and a getter that
 * reads the same key with a hard-coded default, so a getter called before its setter returns that
 * default (true, false, 0, "" or a computed value). The class holds no values in fields; each
 * method makes one MmkvUtil call. Setter and getter pairs share data only through identical key
 * strings, so both must spell the key the same way to see each other's value.
 */
package com.velteren.callerscreen.utils;

import android.content.Context;

public class AppPreferences {
  /**
   * Passed as the first argument of every MmkvUtil call here, so all keys below sit under this one
   * name. Keys must stay unique within it, because two methods using the same key string read and
   * write the same entry.
   */
  public static final String CALLSCREENMAIN = "callscreenmain";

  public static void setShowCallerVideo(boolean data) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "show_caller_video", data);
  }

  public static boolean getShowCallerVideo() {
    // Defaults to true, so caller video counts as on until false is stored.
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "show_caller_video", true);
  }

  public static void setOpenMissCall(boolean data) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "OpenMissCall", data);
  }

  public static boolean isOpenMissCall() {
    // Like the other on/off switches nearby, this defaults to true when nothing has been written
    // under "OpenMissCall".
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "OpenMissCall", true);
  }

  public static void setCallScreen(boolean isOpen) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "isOpenCallScreen", isOpen);
  }

  public static boolean isOpenCallScreen() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "isOpenCallScreen", true);
  }

  public static void setLEDFlash(boolean isOpen) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "isOpenLEDFlash", isOpen);
  }

  public static boolean isOpenLEDFlash() {
    // Unlike the neighbouring switches, LED flash defaults to false, so it stays off until
    // setLEDFlash(true) is called.
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "isOpenLEDFlash", false);
  }

  public static void setShowGuidelines(boolean isShow) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "show_guidelines", isShow);
  }

  public static boolean getShowGuidelines() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "show_guidelines", true);
  }

  public static void setShowManageDialog(boolean isShow) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "show_manage_dialog", isShow);
  }

  public static boolean getShowManageDialog() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "show_manage_dialog", true);
  }

  public static void setUpdateTime() {
    // Takes no argument and always stores the wall-clock milliseconds at the moment of the call.
    MmkvUtil.putLong(CALLSCREENMAIN, "APPUPDATETIME", System.currentTimeMillis());
  }

  public static long getLastUpdateTime() {
    // Returns 0 when setUpdateTime has never run, so System.currentTimeMillis() minus this value
    // equals the full current epoch time, and any "longer than N ms ago" check passes on first
    // use.
    return MmkvUtil.getLong(CALLSCREENMAIN, "APPUPDATETIME", (long) 0);
  }

  public static void setSwitchLanguage(String language) {
    MmkvUtil.putString(CALLSCREENMAIN, "switchl", language);
  }

  public static String getSwitchLanguage() {
    // Utils.whatLanguage() runs on every call, even when a language is already stored, because
    // Java evaluates the default argument before getString is entered.
    return MmkvUtil.getString(CALLSCREENMAIN, "switchl",
        Utils.whatLanguage());
  }

  public static void SetCurrentUuid(String value) {
    MmkvUtil.putString(CALLSCREENMAIN, "current_uuid", value);
  }

  public static String GetCurrentUuid() {
    // An empty string means no uuid has been saved, so callers can test isEmpty before using it.
    return MmkvUtil.getString(CALLSCREENMAIN, "current_uuid", "");
  }

  public static void SetShowNotifi(boolean value) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "show_notifi", value);
  }

  public static boolean GetShowNotifi() {
    // "show_notifi" and the "is_show_notifi" key below are separate entries, so SetShowNotifi and
    // setIsShowNotifi change different flags, both defaulting to true.
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "show_notifi", true);
  }

  public static void setIsShowNotifi(boolean value) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "is_show_notifi", value);
  }

  public static boolean getIsShowNotifi() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "is_show_notifi", true);
  }

  public static void setFirstSetVideoCallerId(boolean isFirstSetVideoCallerId) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "first_set_videocallerid",
        isFirstSetVideoCallerId);
  }

  public static boolean getFirstSetVideoCallerId() {
    // Reads true until false is stored, so it works as a first-time flag for its key.
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "first_set_videocallerid", true);
  }

  public static void setRandomUUID(String uuid) {
    MmkvUtil.putString(CALLSCREENMAIN, "random_uuid", uuid);
  }

  public static String getRandomUUID() {
    // Uses "random_uuid", a different key from "current_uuid", so the two uuid values are stored
    // independently.
    return MmkvUtil.getString(CALLSCREENMAIN, "random_uuid", "");
  }

  public static void setIsWifiAutoDownload(boolean isWifiAutoDownload) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "is_wifi_auto", isWifiAutoDownload);
  }

  public static boolean getIsWifiAutoDownload() {
    // "is_wifi_auto" defaults to true while the separate "is_auto" key below defaults to false, so
    // the two download settings start with opposite values.
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "is_wifi_auto", true);
  }

  public static void setIsLeftAnswer(boolean isLeftAnswer) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "is_left_answer", isLeftAnswer);
  }

  public static boolean getIsLeftAnswer() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "is_left_answer", false);
  }

  public static void setIsSilent(boolean isSilent) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "is_silent", isSilent);
  }

  public static boolean getIsSilent() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "is_silent", false);
  }

  public static void setAlwaysAllowDownload(boolean alwaysAllowDownload) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "always_allow_download", alwaysAllowDownload);
  }

  public static boolean getAlwaysAllowDownload() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "always_allow_download", false);
  }

  public static void setIsAutoDownload(boolean isAutoDwonload) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "is_auto", isAutoDwonload);
  }

  public static boolean getIsAutoDownload() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "is_auto", false);
  }

  public static void setShowIntroducing(boolean isShow) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "show_introducing", isShow);
  }

  public static boolean getShowIntroducing() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "show_introducing", true);
  }

  public static void setExitApp(boolean isExistApp) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "exit_app", isExistApp);
  }

  public static boolean getExitApp() {
    // Defaults to false when nothing is stored under "exit_app".
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "exit_app", false);
  }

  public static void setCurrentUserId(String id) {
    MmkvUtil.putString(CALLSCREENMAIN, "current_user_id", id);
  }

  public static String getCurrentUserId() {
    return MmkvUtil.getString(CALLSCREENMAIN, "current_user_id", "");
  }

  public static void setCurrentFcmToken(String token) {
    MmkvUtil.putString(CALLSCREENMAIN, "current_fcm_token", token);
  }

  public static String getCurrentFcmToken() {
    // Returns "" when no token has been stored, the same empty default used by the user id and
    // phone number getters.
    return MmkvUtil.getString(CALLSCREENMAIN, "current_fcm_token", "");
  }

  public static void setLoginStatus(boolean isLogin) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "login_status", isLogin);
  }

  public static boolean getLoginStatus() {
    // Login status reads false until setLoginStatus(true) has been called.
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "login_status", false);
  }

  public static void setCurrentTelNumber(String number) {
    MmkvUtil.putString(CALLSCREENMAIN, "current_tel_number", number);
  }

  public static String getCurrentTelNumber() {
    return MmkvUtil.getString(CALLSCREENMAIN, "current_tel_number", "");
  }

  public static void setOfflineDownloaded(boolean isDownloaded) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "offline_phone", isDownloaded);
  }

  public static boolean getOfflineDownloaded() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "offline_phone", false);
  }

  public static void setShowRate(boolean rate) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "can_show_rate_dialog", rate);
  }

  public static boolean getShowRate() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "can_show_rate_dialog", true);
  }

  public static void setLastDays(long num) {
    MmkvUtil.putLong(CALLSCREENMAIN, "LastDays", num);
  }

  public static long getLastDays() {
    // Stored as a long under "LastDays" and read back as 0 when absent.
    return MmkvUtil.getLong(CALLSCREENMAIN, "LastDays", (long) 0);
  }

  public static void setADTime(Context context, long count) {
    MmkvUtil.putLong(CALLSCREENMAIN, "ADTime", count);
  }

  public static long getADTime(Context context) {
    // The int literal 0 is widened to long for the default.
    return MmkvUtil.getLong(CALLSCREENMAIN, "ADTime", 0);
  }

  public static void setNewVersion(String value) {
    MmkvUtil.putString(CALLSCREENMAIN, "SaveLastVersion", value);
  }

  public static String getLastVersion() {
    return MmkvUtil.getString(CALLSCREENMAIN, "SaveLastVersion", "");
  }

  public static void setContactsAnsweredTime(Context mContext, long count) {
    MmkvUtil.putLong(CALLSCREENMAIN, "contacts_answered", count);
  }

  public static long getContactsAnsweredTime(Context mContext) {
    // "contacts_answered" holds a long and "contacts_answered_count" below holds an int; each key
    // is written and read with the same typed accessor.
    return MmkvUtil.getLong(CALLSCREENMAIN, "contacts_answered", 0);
  }

  public static void setContactsAnsweredCountTime(Context mContext, int count) {
    MmkvUtil.putInt(CALLSCREENMAIN, "contacts_answered_count", count);
  }

  public static int getContactsAnsweredCountTime(Context mContext) {
    return MmkvUtil.getInt(CALLSCREENMAIN, "contacts_answered_count", 0);
  }

  public static boolean getHasStatistics() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "has_statistics", false);
  }

  public static void setHasStatistics(boolean hasStatistics) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "has_statistics", hasStatistics);
  }

  public static boolean getFirstStatistics(String str) {
    // The key comes from the caller and sits in the same namespace as the fixed keys here, so it
    // must not match any of them. An unseen key reads true; for example, getFirstStatistics("x")
    // is true until setFirstStatistics("x", false) is called.
    return MmkvUtil.getBoolean(CALLSCREENMAIN, str, true);
  }

  public static void setFirstStatistics(String st, boolean fs) {
    // Writes under whatever key the caller passes, so it can overwrite any other boolean entry in
    // this namespace that uses the same string.
    MmkvUtil.putBoolean(CALLSCREENMAIN, st, fs);
  }

  public static boolean getFirstClickBack() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "click_back", true);
  }

  public static void setFirstClickBack(boolean fs) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "click_back", fs);
  }

  public static void setSetCallScreen(boolean set) {
    // "set_call_screen" is a boolean and "set_callscreen" below is a long; the two near-identical
    // strings are distinct keys.
    MmkvUtil.putBoolean(CALLSCREENMAIN, "set_call_screen", set);
  }

  public static boolean getSetCallScreen() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "set_call_screen", false);
  }

  public static void setSetCallScreenTime(long time) {
    // Holds a time in a separate long entry from the boolean above; it reads 0 until set.
    MmkvUtil.putLong(CALLSCREENMAIN, "set_callscreen", time);
  }

  public static long getSetCallScreenTime() {
    return MmkvUtil.getLong(CALLSCREENMAIN, "set_callscreen", (long) 0);
  }

  // call end 新界面
  public static void setUseNewCallEnd(boolean bn) {
    // Defaults to false, so the new call-end screen is used only after setUseNewCallEnd(true) is
    // called.
    MmkvUtil.putBoolean(CALLSCREENMAIN, "use_new_call_end", bn);
  }

  public static boolean getUseNewCallEnd() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "use_new_call_end", false);
  }

  public static void setOldCallEndUsable(boolean b) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "old_call_end_usable", b);
  }

  public static boolean getOldCallEndUsable() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "old_call_end_usable", false);
  }

  public static Boolean getNewCallEndFailed() {
    // The boolean read here is boxed into a Boolean on return, while the matching setter takes a
    // primitive.
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "new_call_end_failed", false);
  }

  public static void setNewCallEndFailed(boolean b) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "new_call_end_failed", b);
  }

  public static void setLastShowNotifiGuideTime(long time) {
    MmkvUtil.putLong(CALLSCREENMAIN, "last_show_notifi_guide", time);
  }

  public static long getLastShowNotifiGuideTime() {
    return MmkvUtil.getLong(CALLSCREENMAIN, "last_show_notifi_guide", (long) 0);
  }

  public static boolean getShowVoiceDialog() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "show_voice_dialog", true);
  }

  public static void setShowVoiceDialog(boolean b) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "show_voice_dialog", b);
  }

  public static int getShowContactsGuideCounts() {
    // The counter starts at 0. Callers advance it by reading here, adding one and storing with the
    // setter, which takes two separate calls.
    return MmkvUtil.getInt(CALLSCREENMAIN, "show_contacts_counts", 0);
  }

  public static void setShowContactsGuideCounts(int count) {
    MmkvUtil.putInt(CALLSCREENMAIN, "show_contacts_counts", count);
  }

  public static long getLastShowContactsTime() {
    return MmkvUtil.getLong(CALLSCREENMAIN, "last_show_contacts_time", (long) 0);
  }

  public static void setLastShowContactsTime(long time) {
    MmkvUtil.putLong(CALLSCREENMAIN, "last_show_contacts_time", time);
  }

  // 引导推送开关时间
  public static long getLastShowGuideNotifiTime() {
    // "last_show_guide_notifi_time" is separate from the "last_show_notifi_guide" key above, and
    // each returns 0 until it is written.
    return MmkvUtil.getLong(CALLSCREENMAIN, "last_show_guide_notifi_time", (long) 0);
  }

  public static void setLastShowGuideNotifiTime(long time) {
    MmkvUtil.putLong(CALLSCREENMAIN, "last_show_guide_notifi_time", time);
  }

  public static boolean getCanShowGuideNotifi() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "can_show_guide_notifi", true);
  }

  public static void setCanShowGuideNotifi(boolean b) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "can_show_guide_notifi", b);
  }

  public static boolean getCanStatistics() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "can_statistics", true);
  }

  public static void setCanStatistics(boolean b) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "can_statistics", b);
  }

  public static long getFirstInstallTime() {
    return MmkvUtil.getLong(CALLSCREENMAIN, "first_install_time", (long) 0);
  }

  public static void setFirstInstallTime(long time) {
    MmkvUtil.putLong(CALLSCREENMAIN, "first_install_time", time);
  }

  public static boolean getFirstShowPerDialog() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "first_show_per_dialog", false);
  }

  public static void setFirstShowPerDialog(boolean b) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "first_show_per_dialog", b);
  }

  public static boolean getCanShowAd() {
    // Reads false until setCanShowAd(true) is called.
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "can_show_ad", false);
  }

  public static void setCanShowAd(boolean b) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "can_show_ad", b);
  }

  public static boolean getCanRecordCalllog() {
    // Defaults to true when nothing has been stored.
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "can_record_calllog", true);
  }

  public static void setCanRecordCalllog(boolean b) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "can_record_calllog", b);
  }

  public static void setCacheVideo(boolean b) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "cache_video", b);
  }

  public static boolean getCacheVideo() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "cache_video", true);
  }

  public static boolean getShowDiyGuide() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "show_diy_guide", false);
  }

  public static void setShowDiyGuide(boolean b) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "show_diy_guide", b);
  }

  public static int closeCallScreenCount() {
    // This getter and setCloseCallScreen share the "closeCallScreenCount" key despite their
    // different names, and the count starts at 0.
    return MmkvUtil.getInt(CALLSCREENMAIN, "closeCallScreenCount", 0);
  }

  public static void setCloseCallScreen(int count) {
    MmkvUtil.putInt(CALLSCREENMAIN, "closeCallScreenCount", count);
  }

  public static int closeLEDFlashCount() {
    // Pairs with setCloseLEDFlashCount on "closeLEDFlashCount", starting at 0.
    return MmkvUtil.getInt(CALLSCREENMAIN, "closeLEDFlashCount", 0);
  }

  public static void setCloseLEDFlashCount(int count) {
    MmkvUtil.putInt(CALLSCREENMAIN, "closeLEDFlashCount", count);
  }

  public static String getVideoWallpaperService() {
    // The default is a fully qualified class name string, so this returns that name until
    // setVideoWallpaperService stores another one.
    return MmkvUtil.getString(CALLSCREENMAIN, "video_wallpaper_service",
        "com.velteren.callerscreen.service.VideoLiveWallpaper");
  }

  public static void setVideoWallpaperService(String service) {
    MmkvUtil.putString(CALLSCREENMAIN, "video_wallpaper_service", service);
  }

  public static String getVideoWallpaperPath() {
    // An empty string means no wallpaper path has been saved.
    return MmkvUtil.getString(CALLSCREENMAIN, "video_wallpaper_path",
        "");
  }

  public static void setVideoWallpaperPath(String path) {
    MmkvUtil.putString(CALLSCREENMAIN, "video_wallpaper_path", path);
  }

  public static boolean getVideoWallpaperVoice() {
    // Wallpaper voice defaults to true, so sound is on until false is stored.
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "video_wallpaper_voice", true);
  }

  public static void setVideoWallpaperVoice(boolean voice) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "video_wallpaper_voice", voice);
  }

  public static boolean getSetVideoWallpaper() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "set_video_wallpaper", false);
  }

  public static void setSetVideoWallpaper(boolean set) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "set_video_wallpaper", set);
  }

  public static boolean getCanShowNoSetGuide() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "can_show_no_set_guide", true);
  }

  public static void setCanShowNoSetGuide(boolean b) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "can_show_no_set_guide", b);
  }

  public static long getNoSetGuideTime() {
    return MmkvUtil.getLong(CALLSCREENMAIN, "no_set_guide_time", (long) 0);
  }

  public static void setNoSetGuideTime(long time) {
    MmkvUtil.putLong(CALLSCREENMAIN, "no_set_guide_time", time);
  }

  public static boolean getCanShowOnlySetGuide() {
    return MmkvUtil.getBoolean(CALLSCREENMAIN, "can_show_only_set_guide", true);
  }

  public static void setCanShowOnlySetGuide(boolean b) {
    MmkvUtil.putBoolean(CALLSCREENMAIN, "can_show_only_set_guide", b);
  }

  public static int getSelectPriority() {
    // Defaults to 1 rather than 0 when nothing is stored.
    return MmkvUtil.getInt(CALLSCREENMAIN, "select_priority", 1);
  }

  public static void setSelectPriority(int count) {
    MmkvUtil.putInt(CALLSCREENMAIN, "select_priority", count);
  }

  public static long getMainBackAddTime() {
    return MmkvUtil.getLong(CALLSCREENMAIN, "setMainBackAddTime", (long) 0);
  }

  public static void setMainBackAddTime(long time) {
    MmkvUtil.putLong(CALLSCREENMAIN, "setMainBackAddTime", time);
  }

  public static long getApplyInterstitialAdCacheTime() {
    // Each cached-ad time uses its own key (apply, back, gift, rewarded), and each reads 0 until
    // written.
    return MmkvUtil.getLong(CALLSCREENMAIN, "applyinterstitialadcachetime", (long) 0);
  }

  public static void setApplyInterstitialAdCacheTime(long time) {
    MmkvUtil.putLong(CALLSCREENMAIN, "applyinterstitialadcachetime", time);
  }

  public static long getBackInterstitialAdCacheTime() {
    return MmkvUtil.getLong(CALLSCREENMAIN, "backinterstitialadcachetime", (long) 0);
  }

  public static void setBackInterstitialAdCacheTime(long time) {
    MmkvUtil.putLong(CALLSCREENMAIN, "backinterstitialadcachetime", time);
  }

  public static long getGiftInterstitialAdCacheTime() {
    return MmkvUtil.getLong(CALLSCREENMAIN, "giftinterstitialadcachetime", (long) 0);
  }

  public static void setGiftInterstitialAdCacheTime(long time) {
    MmkvUtil.putLong(CALLSCREENMAIN, "giftinterstitialadcachetime", time);
  }

  public static long getRewardedAdAdCacheTime() {
    // The getter and setter names differ, but both use the "rewardedadadcachetime" key, so they
    // read and write the same entry.
    return MmkvUtil.getLong(CALLSCREENMAIN, "rewardedadadcachetime", (long) 0);
  }

  public static void setRewardedAdCacheTime(long time) {
    MmkvUtil.putLong(CALLSCREENMAIN, "rewardedadadcachetime", time);
  }
}
