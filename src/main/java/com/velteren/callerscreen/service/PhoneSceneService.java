/*
 * Handles one phone-call event per start: the start intent carries a scene code and a number, and
 * onStartCommand passes them to whtaToDo, which picks the handler for ringing, outgoing, answered,
 * missed, answered-then-ended or outgoing-ended calls. For ringing and outgoing calls it looks for
 * a call screen in a set order: a video caller id entry (depending on the stored priority), then a
 * per-contact entry, then a default entry. It shows the screen as an overlay and switches the
 * ringer silent when the entry has audio. The end-of-call handlers close the overlay where they
 * need to, restore the ringer when the shared silent flag in AppPreferences is set, log analytics
 * events and may open guide activities. The service stops itself either right after a handler
 * returns or from inside the lookup callbacks.
 */
package com.velteren.callerscreen.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.GuideSetActivity;
import com.velteren.callerscreen.activity.GuideSetContactsActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.SettingActivity;
import com.velteren.callerscreen.bean.CalllogInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.PersonaliseContact;
import com.velteren.callerscreen.db.CalllogDb;
import com.velteren.callerscreen.db.CalllogGuideDb;
import com.velteren.callerscreen.floatwindow.IncomingCallScreen;
import com.velteren.callerscreen.module.animationdb.ContactsAnimationManager;
import com.velteren.callerscreen.module.animationdb.ContactsDbCallBack;
import com.velteren.callerscreen.module.animationdb.DbCallBack;
import com.velteren.callerscreen.module.animationdb.DefalutAnimationManager;
import com.velteren.callerscreen.module.contacticon.ContactNameMananger;
import com.velteren.callerscreen.module.contacticon.NameCallBack;
import com.velteren.callerscreen.module.status.CallScreenSetCallBack;
import com.velteren.callerscreen.module.status.CallScreenSetStatusManager;
import com.velteren.callerscreen.module.videocallerid.ContactsManager;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.DateUtil;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.NotificationUtils;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.PhoneUtils;
import com.velteren.callerscreen.utils.Utils;

import java.util.Date;

public class PhoneSceneService extends Service {
    /**
     * Scene code from the last start intent; 0 means none, and whtaToDo clears it back to 0 before
     * dispatching.
     */
    private int whereSence;
    /**
     * Number from the last start intent, also passed on as an argument to the handlers.
     */
    private String incomingNumber;
    private long internalDate = 0;

    private void forceForeground() {
        try {
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.O) {
                if (LogE.isLog)
                    LogE.e("tony", "NotificationManager");
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    NotificationChannel channel = new NotificationChannel("com.velteren.callerscreen_notfication_N",
                            getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_MIN);
                    channel.setShowBadge(false);
                    channel.enableVibration(false);
                    channel.setVibrationPattern(new long[]{0});
                    nm.createNotificationChannel(channel);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.velteren.callerscreen_notfication_N");

                    RemoteViews contentView;
                    if (currentapiVersion >= 31) {
                        contentView = new RemoteViews(getPackageName(), R.layout.notification_12);
                    } else {
                        contentView = new RemoteViews(getPackageName(), R.layout.notification);
                        if (Utils.isVivo()) {
                            contentView.setViewVisibility(R.id.ll_title, View.GONE);
                        }
                    }
                    builder.setCustomContentView(contentView);
                    builder.setCustomBigContentView(contentView);
                    Intent it = new Intent(this, MainActivity.class);
                    it.putExtra("go_to_main_bg", true);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pi = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT |
                            PendingIntent.FLAG_IMMUTABLE);
                    Intent settingIt = new Intent(this, SettingActivity.class);
                    settingIt.putExtra("go_to_settings", true);
                    settingIt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent settingPi = PendingIntent.getActivity(this, 1, settingIt, PendingIntent.FLAG_UPDATE_CURRENT |
                            PendingIntent.FLAG_IMMUTABLE);
                    contentView.setOnClickPendingIntent(R.id.fl_settings, settingPi);
                    contentView.setOnClickPendingIntent(R.id.ll_bg, pi);
                    if (Utils.hasSmallIcon(getApplicationContext())) {
                        builder.setSmallIcon(R.drawable.msg_icon);//小图标
                        builder.setColor(getResources().getColor(R.color.colorIconNotifi));
                    }
                    builder.setPriority(NotificationCompat.PRIORITY_LOW);
                    Intent intent = new Intent(this, MyService.class);
                    ContextCompat.startForegroundService(this, intent);
                    startForeground(970, builder.build());
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (LogE.isLog)
            LogE.e("wbb", "来电操作服务onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored, and so is a missing scene extra, which reads as 0 and is
        // skipped below.
        if (intent != null) {
            whereSence = intent.getIntExtra("telephonering_sence", 0);
            incomingNumber = intent.getStringExtra("telephonering_num");
            if (LogE.isLog)
                LogE.e("wbb", "来电操作服务");
            if (whereSence != 0) {
                whtaToDo(whereSence, incomingNumber);
            }
        }
        // Returns the base Service default, which asks the system to recreate the service after it
        // is killed; such a restart delivers a null intent, which the check above ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    //根据电话场景来做对应的处理
    private void whtaToDo(int sence, String incomingNumber) {
        whereSence = 0;
        switch (sence) {
            case 1://来电
                inComingRingingToDo(getApplicationContext(), incomingNumber);
                break;
            case 2://去电
                if (LogE.isLog)
                    LogE.e("wbb", "去电摘机");
                makeAcallToDo(getApplicationContext(), incomingNumber);
                break;
            // The answered and hang-up cases stop the service at once. Ringing and outgoing calls
            // stop it later, inside the screen search callbacks.
            case 3://被动接挂
                incomingAnswing(getApplicationContext(), incomingNumber);
                stopSelf();
                break;
            case 4://未接
                incomingMissColled(getApplicationContext(), incomingNumber);
                stopSelf();
                break;
            // Scene 5 is an answered call that has since ended; it only shows the notification and
            // reports the outcome of the newer call-end method.
            case 5:
                incomingAnsweredHangUp(getApplicationContext(), incomingNumber);
                stopSelf();
                break;
            case 6://主动拨打电话挂断
                makeCallHangUp(getApplicationContext(), incomingNumber);
                stopSelf();
                break;
            default:
                break;
        }
    }

    /**
     * 回调来电响动问题
     */
    private void inComingRingingToDo(Context context, String incomingnumber) {
        if (LogE.isLog)
            LogE.e("searchNumber", "检测到来电");
        if (LogE.isLog)
            LogE.e("searchNumber", "incomingnumber:" + incomingnumber);
        if (LogE.isLog)
            LogE.e("searchNumber", "SelectPriority:" + AppPreferences.getSelectPriority());
        // Both call-end flags are cleared at each ring, so the missed and answered-ended handlers
        // only report results set during this call.
        AppPreferences.setUseNewCallEnd(false);
        AppPreferences.setNewCallEndFailed(false);
        PhoneUtils.showGuideNotifi(context);
        // Priority 0 goes straight to the contact/default search, 1 tries video caller id first
        // and falls back to that search, and 2 falls back unless the video caller id entry is
        // newer. Any other value shows no screen.
        if (AppPreferences.isOpenCallScreen()) {
            if (AppPreferences.getSelectPriority() == 0) { //指定联系人之后所有
                sarchCallScreen(context, incomingnumber, 0);
            } else if (AppPreferences.getSelectPriority() == 1) {//VideoCallerId优先
                ContactsManager.searchVideoCallerIdInfo(incomingnumber, new DbCallBack() {
                    @Override
                    public void onResult(boolean isSussess, HomeInfo info) {
                        if (info != null) {
                            if ("1".equals(info.getHas_audio())) {
                                PhoneUtils.silentSwitchOn(context);
                                AppPreferences.setIsSilent(true);
                            }
                            FirebaseUtils.getInstance().logEvent("videocallerid_show");
                            showCallScreen(context, incomingnumber, info, 0);
                            // The contact search is skipped on this path, so nothing else would
                            // stop the service; the search path calls stopSelf itself.
                            stopSelf();
                        } else {
                            sarchCallScreen(context, incomingnumber, 0);
                        }
                    }
                });

            } else if (AppPreferences.getSelectPriority() == 2) {
                ContactsManager.searchVideoCallerIdInfo(incomingnumber, new DbCallBack() {
                    @Override
                    public void onResult(boolean isSussess, HomeInfo info) {
                        if (info != null) {
                            // The entry wins only if its data time is later than the time the call
                            // screen was set. For example, 1000 minus 900 is 100, which is greater
                            // than 0, so the video caller id is shown; equal times fall through to
                            // the search.
                            if ((info.getDataTime() - AppPreferences.getSetCallScreenTime()) > 0L) {
                                if ("1".equals(info.getHas_audio())) {
                                    PhoneUtils.silentSwitchOn(context);
                                    AppPreferences.setIsSilent(true);
                                }
                                FirebaseUtils.getInstance().logEvent("videocallerid_show");
                                showCallScreen(context, incomingnumber, info, 0);
                                stopSelf();
                            } else {
                                sarchCallScreen(context, incomingnumber, 0);
                            }
                        } else {
                            sarchCallScreen(context, incomingnumber, 0);
                        }
                    }
                });
            }
        }
        // The counting and call-log recording below run whether or not the call screen is enabled.
        FirebaseUtils.getInstance().logEvent("listening_to_call_all_count");
        ContactNameMananger.loadContactName(incomingnumber, new NameCallBack() {
            @Override
            public void onFailure() {
                FirebaseUtils.getInstance().logEvent("listening_to_call_unkown_count");
            }

            @Override
            public void onSuccess(String s) {
                if (LogE.isLog)
                    LogE.e("wbb", "是联系人");
                FirebaseUtils.getInstance().logEvent("listening_to_call_contacts_count");
            }
        });
        //记录电话 统计
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (AppPreferences.getCanRecordCalllog()) {
                    CalllogGuideDb.get().saveData(incomingnumber, System.currentTimeMillis());
                }
                if (AppPreferences.getCanStatistics()) {
                    // The save happens before the query, so the queried record already includes
                    // this call.
                    CalllogDb.get().saveData(incomingnumber, System.currentTimeMillis());
                    CalllogInfo calllogInfo = CalllogDb.get().queryData(incomingnumber);
                    if (calllogInfo != null) {
                        // A number seen at least twice logs a same-day event if the stored time is
                        // today. Otherwise it logs a three-day event if the stored time is within
                        // 259,200,000 ms (3 days). Otherwise, once any repeat has been logged,
                        // statistics are turned off for good.
                        if (calllogInfo.getCall_counts() >= 2) {
                            if (DateUtil.isSameDay(new Date(System.currentTimeMillis()), new Date(calllogInfo.getCall_time()))) {
                                FirebaseUtils.getInstance().logEvent("same_number_single_day");
                                AppPreferences.setHasStatistics(true);
                            } else {
                                if ((System.currentTimeMillis() - calllogInfo.getCall_time()) < 3 * 24 * 60 * 60 * 1000) {
                                    FirebaseUtils.getInstance().logEvent("same_number_three_day");
                                    AppPreferences.setHasStatistics(true);
                                } else {
                                    if (AppPreferences.getHasStatistics()) {
                                        AppPreferences.setCanStatistics(false);
                                    }
                                }
                            }
                        }

                    }
                }
            }
        });

    }

    /**
     * 被动接听
     */
    private void incomingAnswing(Context context, String incomingnumber) {
        // 发消息告诉 接听页面 关闭
        LocalBroadcastManager.getInstance(context).
                sendBroadcast(new Intent(LocalBroadcastActions.END_CALL_BROADCAST));
        // The overlay is hidden only when one exists; the broadcast above closes the answer page
        // separately.
        if (IncomingCallScreen.getInstance().overlay != null) {
            IncomingCallScreen.getInstance().hide();
        }

        // The ringer is restored only when a lookup path switched it silent and set this flag, and
        // the flag is cleared so the restore happens once.
        if (AppPreferences.getIsSilent()) {
            AppPreferences.setIsSilent(false);
            PhoneUtils.silentSwitchOff(context);
        }
        // The contact lookup only decides which analytics event is logged.
        ContactNameMananger.loadContactName(incomingnumber, new NameCallBack() {
            @Override
            public void onFailure() {
                FirebaseUtils.getInstance().logEvent("unknown_answered_call");
            }

            @Override
            public void onSuccess(String s) {
                FirebaseUtils.getInstance().logEvent("contacts_answered_call_counts");
            }
        });
    }

    //未接挂断
    private void incomingMissColled(Context context, String incomingnumber) {
        NotificationUtils.showSevenDaysNotification(context);
        // 发消息告诉 接听页面 关闭
        LocalBroadcastManager.getInstance(context).
                sendBroadcast(new Intent(LocalBroadcastActions.END_CALL_BROADCAST));
        if (IncomingCallScreen.getInstance().overlay != null) {
            IncomingCallScreen.getInstance().hide();
        }
        if (LogE.isLog)
            LogE.e("wbb", "未接挂断: " + incomingnumber);
        if (AppPreferences.getIsSilent()) {
            AppPreferences.setIsSilent(false);
            PhoneUtils.silentSwitchOff(context);
        }
        // An unknown caller gets the contacts guide with the number used as the name. A contact
        // first gets the global-theme guide check, then the contacts guide with the contact's
        // name.
        ContactNameMananger.loadContactName(incomingnumber, new NameCallBack() {
            @Override
            public void onFailure() {
                FirebaseUtils.getInstance().logEvent("unknown_missed_call");
                guideSetContactsCallScreen(incomingnumber, incomingnumber);
            }

            @Override
            public void onSuccess(String s) {
                FirebaseUtils.getInstance().logEvent("contacts_missed_call");
                guideSetCallScreen();
                guideSetContactsCallScreen(incomingnumber, s);
            }
        });
        // Success takes precedence over failure. Each flag is cleared after it is reported, so one
        // call produces at most one report.
        if (AppPreferences.getUseNewCallEnd()) {
            if (LogE.isLog)
                LogE.e("tony", "NEW_END_CALL_SUCCESS");
            FirebaseUtils.newCallEndSuccess();
            AppPreferences.setUseNewCallEnd(false);
        } else if (AppPreferences.getNewCallEndFailed()) {
            FirebaseUtils.newCallEndFailed();
            if (LogE.isLog)
                LogE.e("tony", "8.0挂断方法失败");
            AppPreferences.setNewCallEndFailed(false);
        }
    }

    //去电摘机
    private void makeAcallToDo(Context context, String incomingnumber) {
        if (LogE.isLog)
            LogE.e("wbb", "去电干的事情： " + incomingnumber);
        FirebaseUtils.getInstance().logEvent("outgoing_call_counts");
        ContactNameMananger.loadContactName(incomingnumber, new NameCallBack() {
            @Override
            public void onFailure() {
                FirebaseUtils.getInstance().logEvent("outgoing_call_unknown");
            }

            @Override
            public void onSuccess(String s) {
                FirebaseUtils.getInstance().logEvent("outgoing_call_contacts");
            }
        });
        //先判断是否是联系人，然后再走流程
        if (AppPreferences.isOpenCallScreen()) {
            // callType 1 marks the call as outgoing for the overlay and picks the outgoing event
            // names.
            sarchCallScreen(context, incomingnumber, 1);
        }
    }

    //主动拨打电话挂断
    private void makeCallHangUp(Context context, String incomingnumber) {
        // Any exception from the overlay is swallowed, so whtaToDo still reaches stopSelf
        // afterwards.
        try {
            if (IncomingCallScreen.getInstance().overlay != null) {
                IncomingCallScreen.getInstance().hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * callType is 0 for incoming and 1 for outgoing. Every branch that completes its lookup ends
     * in stopSelf, including a default lookup that finds nothing, in which case no screen is
     * shown.
     */
    private void sarchCallScreen(Context context, String incomingnumber, int callType) {
        ContactsAnimationManager.getContactByNumber(incomingnumber, new ContactsDbCallBack() {
            @Override
            public void onResult(PersonaliseContact result) {
                if (result != null) {
                    HomeInfo homeInfo = new HomeInfo();
                    homeInfo.setPath(result.getPath());
                    homeInfo.setType(result.getType());
                    homeInfo.setIconid(result.getIconid());
                    homeInfo.setName(result.getName());
                    homeInfo.setPhone(result.getNumber());
                    // Contact screens are always treated as having audio, so the ringer is always
                    // silenced when one matches.
                    homeInfo.setHas_audio("1");
                    PhoneUtils.silentSwitchOn(context);
                    AppPreferences.setIsSilent(true);
                    showCallScreen(context, incomingnumber, homeInfo, callType);
                    if (callType == 0) {
                        FirebaseUtils.getInstance().logEvent("incoming_callscreen_contacts");
                    } else {
                        FirebaseUtils.getInstance().logEvent("incoming_callscreen_contacts_outgoing");
                    }
                    stopSelf();
                } else {
                    // Reached only when the number has no personalised contact entry; the default
                    // entry's own audio flag decides whether to silence the ringer.
                    DefalutAnimationManager.getDefalutAnimatonInfo(new DbCallBack() {
                        @Override
                        public void onResult(boolean isSussess, HomeInfo result) {
                            if (result != null) {
                                try {
                                    if ("1".equals(result.getHas_audio())) {
                                        PhoneUtils.silentSwitchOn(context);
                                        AppPreferences.setIsSilent(true);
                                    }
                                    showCallScreen(context, incomingnumber, result, callType);
                                    if (callType == 0) {
                                        FirebaseUtils.getInstance().logEvent("incoming_callscreen_all");
                                    } else {
                                        FirebaseUtils.getInstance().logEvent("incoming_callscreen_all_outgoing");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs whether or not a default entry was found.
                            stopSelf();
                        }
                    });
                }
            }
        });
    }

    /**
     * The screen is shown only with permission to draw over other apps. Callers silence the ringer
     * before calling this, so the silent flag can be set even when no overlay appears; the
     * end-of-call handlers then restore the ringer.
     */
    final void showCallScreen(Context context, String incomingnumber, HomeInfo info, int phoneType) {
        try {
            if (PermissionUtil.isAllowOnOtherAppsTop()) {
                IncomingCallScreen.getInstance().showCallScreen(context, incomingnumber, info, phoneType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The check needs the guide to still be enabled, today not to be the install day, and more
     * than 604,800,000 ms (7 days) since it was last shown. If the call screen turns out to be set
     * already, the guide is disabled for good; otherwise it opens and its time is recorded.
     */
    private void guideSetCallScreen() {
        if (AppPreferences.getCanShowNoSetGuide() &&
                !DateUtil.isSameDay(new Date(AppPreferences.getFirstInstallTime()), new Date(System.currentTimeMillis()))) {
            if ((System.currentTimeMillis() - AppPreferences.getNoSetGuideTime()) > (7 * 24 * 60 * 60 * 1000)) {
                CallScreenSetStatusManager.getHasSetCallScreen(new CallScreenSetCallBack() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            AppPreferences.setCanShowNoSetGuide(false);
                        } else {
                            showNoSetGuide(getApplicationContext());
                            AppPreferences.setNoSetGuideTime(System.currentTimeMillis());
                        }
                    }
                });
            }

        }
    }

    /**
     * The contacts guide shows at most once per 3 days (259,200,000 ms) and at most three times.
     * With counts 0, 1 and 2 it shows and increments; at a count of 3 the next eligible call
     * disables it instead. The count is checked only after the 3-day gap has passed.
     */
    private void guideSetContactsCallScreen(String phoneNumber, String name) {
        if (AppPreferences.getCanShowOnlySetGuide()) {
            CallScreenSetStatusManager.getOnlySetAllCallScreen(phoneNumber, new CallScreenSetCallBack() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        if ((System.currentTimeMillis() - AppPreferences.getLastShowContactsTime()) > (3 * 24 * 60 * 60 * 1000)) {
                            if (AppPreferences.getShowContactsGuideCounts() < 3) {
                                showSetContactsGuide(getApplicationContext(), name);
                                AppPreferences.setLastShowContactsTime(System.currentTimeMillis());
                                AppPreferences.setShowContactsGuideCounts(AppPreferences.getShowContactsGuideCounts() + 1);
                            } else {
                                AppPreferences.setCanShowOnlySetGuide(false);
                            }
                        }
                    }
                }
            });

        }
    }

    //通知用户设置全局主题
    private void showNoSetGuide(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from a service context, not
        // from an activity.
        Intent intent = new Intent(context, GuideSetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //通知用户设置联系人主题
    private void showSetContactsGuide(Context context, String name) {
        // The name passed here is either a contact name or the raw number for unknown callers.
        Intent intent = new Intent(context, GuideSetContactsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("phone_name", name);
        context.startActivity(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /**
     * Unlike the answered handler, this neither hides the overlay nor restores the ringer; it only
     * shows the notification and reports a failed newer call-end method.
     */
    private void incomingAnsweredHangUp(Context context, String incomingnumber) {
        NotificationUtils.showSevenDaysNotification(context);
        if (AppPreferences.getNewCallEndFailed()) {
            FirebaseUtils.newCallEndFailed();
            if (LogE.isLog)
                LogE.e("tony", "8.0挂断方法失败");
            AppPreferences.setNewCallEndFailed(false);
        }
        if (LogE.isLog)
            LogE.e("wbb", "incomingAnsweredHangUp:" + incomingnumber);
    }
}
