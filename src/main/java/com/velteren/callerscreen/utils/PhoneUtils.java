/*
 * Handles two jobs: deciding when to post one of PermissionUtil's guide notifications, and
 * silencing the ringer and later restoring it. The static fields are shared between silentSwitchOn
 * and silentSwitchOff. On saves the current ringer mode and ring volume, silences the phone and
 * sets the flag. Off restores the saved values only while the flag is set, so each On must be
 * followed by an Off. A second On before the Off would save the already silenced values.
 */
package com.velteren.callerscreen.utils;

import android.content.Context;
import android.media.AudioManager;

import com.velteren.callerscreen.module.status.CallScreenSetCallBack;
import com.velteren.callerscreen.module.status.CallScreenSetStatusManager;

import java.util.Date;

public class PhoneUtils {
    /**
     * Ringer mode and ring-stream volume saved by silentSwitchOn for silentSwitchOff to restore.
     */
    private static int ringerMode;
    private static int volume;
    /**
     * True from silentSwitchOn until silentSwitchOff has restored the saved values.
     */
    private static boolean isRingerMode;

    public static void showGuideNotifi(Context context){
        // Three gates must all pass: the guide is still enabled, today is not the install day, and
        // more than 604,800,000 ms (seven days) have passed since the last guide.
        if (AppPreferences.getCanShowGuideNotifi()&&!DateUtil.isSameDay(new Date(AppPreferences.getFirstInstallTime()),new Date(System.currentTimeMillis()))&&System.currentTimeMillis()-AppPreferences.getLastShowGuideNotifiTime()>7*24*60*60*1000){
            // Missing permissions lead to the permission guide. With every permission granted, the
            // answer about the call-screen setup decides what happens. The last-shown time is
            // updated only when a notification is actually posted.
            if (!PermissionUtil.checkAllPermission(context)) {
                PermissionUtil.showPerNotifi(context);
                AppPreferences.setLastShowGuideNotifiTime(System.currentTimeMillis());
            } else{
                CallScreenSetStatusManager.getHasSetCallScreen(new CallScreenSetCallBack() {
                    @Override
                    public void onResult(boolean showGuide) {
                        if(showGuide){
                            // Once the call screen is set up, the guide is disabled for good and
                            // no notification is posted.
                            AppPreferences.setCanShowGuideNotifi(false);
                        }else {
                            PermissionUtil.showSetNotifi(context);
                            AppPreferences.setLastShowGuideNotifiTime(System.currentTimeMillis());
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless silentSwitchOn ran first. The ringer mode is restored before the ring
     * volume.
     */
    public static void silentSwitchOff(Context context){
        try{
            if (isRingerMode) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    // restore the saved ringer mode and ring volume
                    audioManager.setRingerMode(ringerMode);
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);

                    if (LogE.isLog) LogE.e("ringlog", "RINGING 取消静音");

                    // The flag is cleared only after both restore calls succeed, so a thrown
                    // exception leaves it set and a later call retries.
                    isRingerMode = false;

                }
            }
        }catch (Exception e){
            if (LogE.isLog) LogE.e("ringlog", "Exception:"+e.getMessage());
            e.printStackTrace();
        }

    }

    public static void silentSwitchOn(Context context){
        if (LogE.isLog) LogE.e("ringlog", "静音");
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // The current values are saved before anything is changed, so silentSwitchOff can
                // put them back.
                ringerMode = audioManager.getRingerMode();
                volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                if (LogE.isLog) LogE.e("ringlog", "模式: "+ringerMode);
                if (LogE.isLog) LogE.e("ringlog", "初始音量: "+volume);
                //设置为静音

                audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                if (LogE.isLog) LogE.e("ringlog", "RINGING 已被静音");

            }
        }catch (Exception e){
            if (LogE.isLog) LogE.e("ringlog", "Exception:"+e.getMessage());
            e.printStackTrace();
        }
        // The flag is set even when no AudioManager was obtained or saving failed. In that case
        // silentSwitchOff applies whatever values the fields last held.
        isRingerMode = true;

    }


}
