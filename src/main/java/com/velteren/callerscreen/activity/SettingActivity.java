/*
 * Shows and edits the app's settings. initView looks up every row, assigns fonts and routes all
 * row clicks to onClick; onViewPosted then fills each switch and status label from AppPreferences,
 * so it relies on the views initView found. Each toggle writes AppPreferences and updates its
 * label and switch to match, and some also log Firebase events or send local broadcasts. The
 * permission dialog shares one Timer and one TimerTask with requestPer. They poll every 500 ms
 * until notification access or overlay access is turned on, then relaunch this activity with
 * isRequestPer so the dialog is rebuilt with fresh ticks. A language change restarts this screen
 * and sets Utils.isChangeLanguage, so the later back action also starts MainActivity.
 */
package com.velteren.callerscreen.activity;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.module.user.LoginOutManager;
import com.velteren.callerscreen.service.VideoLiveWallpaper;
import com.velteren.callerscreen.service.VideoLiveWallpaper2;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener: every row registered in initView lands in the single
 * onClick switch, keyed by view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mSettingBlack;
    private TextView mSettingTitle;
    private TextView mTvCallscreen;
    private TextView mTvCallscreenStatus;
    private TextView mTvFlash;
    private TextView mTvFlashStatus;
    private TextView mTvLanguage;
    private TextView mTvLanguageStatus;
    private TextView mTvDownloadNet;
    private TextView mTvDownloadNetStatus;
    private TextView mTvAnswerDeclineType;
    private TextView mTvAnswerDeclineTypeStatus;
    private TextView mTvPermission;
    private TextView mTvPermissionStatus;
    private TextView mTvFeedback;
    private TextView mTvShare;
    private TextView mTvRate;
    private TextView mTvClearCache;
    private TextView mTvClearCacheStatus;
    private TextView mTvManage;

    private TextView mTvAboutTip;
    private TextView mTvLogoutTip;
    private FrameLayout mFlCallscreen;
    private FrameLayout mFlFlash;
    private FrameLayout mFlLanguage;
    private FrameLayout mFlDownloadNet;
    private FrameLayout mFlAnswerDeclineType;
    private FrameLayout mFlPermission;
    private FrameLayout mFlFeedback;
    private FrameLayout mFlShare;
    private FrameLayout mFlRate;
    private FrameLayout mFlClearCache;
    private FrameLayout mFlManage;
    private FrameLayout mFlAbout;
    private FrameLayout mFlLogout;
    /**
     * Kept as a field because the button listeners in showClearCacheDialog are created before the
     * dialog, and they can only reach it through this reference.
     */
    private AlertDialog clearCacheDialog;
    private Switch mSwitchCallscreen;
    private Switch mSwitchFlash;
    private Switch mSwitchDownloadNet;
    private Switch mSwitchNotifi;
    private TextView mTvVideopaperVoice;
    private TextView mTvVideopaperVoiceStatus;
    private Switch mSwitchVideopaperVoice;
    private FrameLayout mFlVideopaperVoice;
    /**
     * typeface and typefaceMedium are set in initView and reused by the dialogs built later, so
     * those dialogs need initView to have run first.
     */
    private Typeface typeface;
    private Typeface typefaceMedium;
    /**
     * These auto-download dialog views are looked up again on every call to
     * showAutoDownloadDialog, so they always point at the newest dialog.
     */
    private TextView mDialogTitle;
    private FrameLayout mFlOnlyWifi;
    private TextView mTvOnlyWifi;
    private FrameLayout mFlAuto;
    private TextView mTvAuto;
    private FrameLayout mFlNever;
    private TextView mTvNever;
    /**
     * Assigned only after the option listeners are attached, but before the dialog is shown, so a
     * click always finds it set.
     */
    private AlertDialog autoDialog;
    /**
     * Reached through this field by the confirm and cancel listeners of the notification-off
     * dialog, for the same reason as clearCacheDialog.
     */
    private AlertDialog closeNotifiDialog;
    private FrameLayout mFlNotifiSet;
    private TextView mTvNotifiTitle;
    private TextView mTvNotifiContent;

    /**
     * Request code for the call-screening role request. requestRole passes the literal 1, so the
     * two must change together or onActivityResult will stop matching the result.
     */
    private static final int REQUEST_ID = 1;
    /**
     * The permission dialog views are rebound on each showPermissionDialog call. onActivityResult
     * also updates some of them, so they must belong to the dialog built last.
     */
    private TextView mDialogPermissionTitle;
    private TextView mDialogPermissionPhoneTitle;
    private TextView mDialogPermissionPhoneMassage;
    private TextView mDialogPermissionPhoneSetting;
    private FrameLayout mDialogPermissionPhoneSettingClick;
    private ImageView mDialogPermissionPhoneSetImage;
    private TextView mDialogPermissionCallTitle;
    private TextView mDialogPermissionCallMassage;
    private TextView mDialogPermissionPhoneCallSet;
    private ImageView mDialogPermissionCallSetImage;
    /**
     * The permission dialog shown most recently. onNewIntent dismisses it before building a new
     * one, so dialogs do not stack.
     */
    private AlertDialog permisionDialog;
    private TextView mDialogPermissionOverlayTitle;
    private TextView mDialogPermissionOverlayMassage;
    private TextView mDialogPermissionOverlaySet;
    private ImageView mDialogPermissionOverlaySetImage;
    private FrameLayout mDialogPermissionPhoneCallSetClick;
    private FrameLayout mDialogPermissionOverlaySetClick;
    private TextView mTvDefalutSet;
    private ImageView mIvDefaultSetImage;
    private ImageView mDialogPermissionClose;
    private ConstraintLayout mClNotifi;
    private LinearLayout mLlDefaultCallscreeningPer;
    private ConstraintLayout mLlDefaultCallscreening;
    private TextView mTvDefaultTitle;
    private TextView mTvDefaultMassage;
    private FrameLayout mFlDefaultCallscreeningSetClick;
    /**
     * Set to true whenever the dialog sends the user to a system settings screen.
     */
    private boolean isRequest;
    /**
     * Copied from the "isRequestPer" extra. When true, the permission dialog opens as soon as the
     * screen is ready.
     */
    private boolean isRequestPer;
    /**
     * One Timer shared by the permission dialog and requestPer. Each of them cancels it and
     * creates a new one, and onDestroy cancels it so polling does not outlive the activity.
     */
    private Timer timer;
    /**
     * Only one polling task is kept; the old task is cancelled before a new one is stored, so two
     * checks never run side by side.
     */
    private TimerTask timerTask;

    @Override
    protected void onViewPosted() {
        super.onViewPosted();

        // In right-to-left layouts the back arrow is turned 180 degrees so it points the right
        // way.
        if(arabicLayout){
            mSettingBlack.setRotation(180f);
        }

        Intent intent = getIntent();
        // The extra is set when the user arrives from the notification; it only logs an analytics
        // event here.
        if(intent.getBooleanExtra("go_to_settings", false)){
            if(LogE.isLog){
                LogE.e("tony", "go_to_settings");
            }

            FirebaseUtils.getInstance().logEvent("notifi_click_settings");
        }


        // The label, switch and accessibility description all follow the stored preference, not
        // the switch's own saved state.
        if(AppPreferences.isOpenCallScreen()){
            mTvCallscreenStatus.setText(getResources().getString(R.string.enable_caller_screen));
            mSwitchCallscreen.setChecked(true);
            mSwitchCallscreen.setContentDescription(getString(R.string.on));
        } else {
            mTvCallscreenStatus.setText(getResources().getString(R.string.disable_callscreen));
            mSwitchCallscreen.setChecked(false);
            mSwitchCallscreen.setContentDescription(getString(R.string.off));
        }

        // Same pattern for wallpaper sound: the on and off strings and the content description are
        // chosen from the stored flag.
        if(AppPreferences.getVideoWallpaperVoice()){
            mTvVideopaperVoiceStatus.setText(getResources().getString(R.string.wallpaper_voice_open));
            mSwitchVideopaperVoice.setChecked(true);
            mSwitchVideopaperVoice.setContentDescription(getString(R.string.on));
        }else {
            mTvVideopaperVoiceStatus.setText(getResources().getString(R.string.wallpaper_voice_close));
            mSwitchVideopaperVoice.setChecked(false);
            mSwitchVideopaperVoice.setContentDescription(getString(R.string.off));
        }

        // On devices without LED support the flash row is hidden entirely. Otherwise both the
        // switch and the label follow isOpenLEDFlash; the content description is not set here.
        if(!Utils.isSupportLED()){
            mFlFlash.setVisibility(View.GONE);
        }else {
            mSwitchFlash.setChecked(AppPreferences.isOpenLEDFlash());

            if(AppPreferences.isOpenLEDFlash()){
                mTvFlashStatus.setText(getResources().getString(R.string.enable_led));
            } else {
                mTvFlashStatus.setText(getResources().getString(R.string.disable_led));
            }
        }

        mTvLanguageStatus.setText(getCurrentLanguage());

        // Auto-download has three states stored as two flags. Wi-Fi-only is checked first, so if
        // both flags were true the label would read Wi-Fi only. For example, (false, true) shows
        // the Wi-Fi-and-mobile text, and (false, false) shows "never" with the switch off.
        if(AppPreferences.getIsWifiAutoDownload()){
            mSwitchDownloadNet.setChecked(true);
            mTvDownloadNetStatus.setText(getResources().getString(R.string.wifi_auto));
        }else if (AppPreferences.getIsAutoDownload()){
            mSwitchDownloadNet.setChecked(true);
            mTvDownloadNetStatus.setText(getResources().getString(R.string.wifi_moblie));
        }else {
            mSwitchDownloadNet.setChecked(false);
            mTvDownloadNetStatus.setText(getResources().getString(R.string.never));
        }

        // The relaunch made by judgePer and judgeNotifiPer puts isRequestPer=true, so a fresh
        // instance reopens the permission dialog on start.
        if(getIntent() != null){
            isRequestPer = getIntent().getBooleanExtra("isRequestPer",false);
            if (LogE.isLog) {
                LogE.e("wbb", "onNewIntent:" + isRequestPer);
            }
            if(isRequestPer){
                showPermissionDialog(SettingActivity.this);
            }
        }
    }

    /**
     * Turns the stored language code into the name shown under the language row, written in that
     * language. "en" and any unknown code both give "English". The codes here must match the ones
     * setLanguage receives from checkLanguage, or the row would read English after a switch.
     */
    private String getCurrentLanguage() {
        String switchLanguage = AppPreferences.getSwitchLanguage();
        String language;

        // The stored value must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch (switchLanguage){
            case "ar":
                language = "العربية";
                break;
            case "hi":
                language = "हिन्दी";
                break;
            case "bn":
                language = "বাংলা ভাষা";
                break;
            case "in":
                language = "Indonesia";
                break;
            case "ru":
                language = "русский";
                break;
            case "tr":
                language = "Türk";
                break;
            case "ro":
                language = "Românesc";
                break;
            case "pt":
                language = "Português";
                break;
            case "fr":
                language = "Français";
                break;
            case "es":
                language = "Español";
                break;
            case "ms":
                language = "Melayu";
                break;
            case "tl":
                language = "Filipino";
                break;
            case "my":
                language = "ဗမာ";
                break;
            case "fa":
                language = "فارسی";
                break;
            case "th":
                language = "ภาษาไทย";
                break;
            case "it":
                language = "Italiano";
                break;
            case "pl":
                language = "Polski";
                break;
            case "vi":
                language = "Tiếng Việt";
                break;
            case "uz":
                language = "O'zbek";
                break;

            case "ta":
                language = "தமிழ்";
                break;
            case "te":
                // This label is written with Unicode escapes. It must match the escaped entry in
                // checkLanguage character for character, or that choice would fall through to
                // English.
                language = "\u09ac\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41";
                break;
            case "mr":
                language = "मराठी";
                break;
            case "kn":
                language = "ಕನ್ನಡ";
                break;
            case "ur":
                language = "اردو";
                break;
            case "de":
                language = "Deutsch";
                break;
            case "sw":
                language = "kiswahili";
                break;
            case "am":
                language = "አማርኛ";
                break;
            case "jv":
                language = "Jawa";
                break;
            case "su":
                language = "Sunda";
                break;
            case "en":
            default:
                language = "English";
                break;
        }
        return language;
    }

    @Override
    protected void initView() {
        // The layout has to be set before any findViewById below, or every lookup would return
        // null.
        setContentView(R.layout.activity_setting);

        mSettingBlack = findViewById(R.id.setting_black);
        mSettingTitle = findViewById(R.id.setting_title);

        // The loaded fonts are kept in fields because the dialogs built later use them again.
        typefaceMedium = TypeFaceUtil.getMedium();
        typeface = TypeFaceUtil.getRobotoRegular();
        mSettingTitle.setTypeface(typeface);
        mSettingBlack.setOnClickListener(this);
        mFlCallscreen = findViewById(R.id.fl_callscreen);
        mTvCallscreen = findViewById(R.id.tv_callscreen);
        mTvCallscreenStatus = findViewById(R.id.tv_callscreen_status);
        mSwitchCallscreen = findViewById(R.id.switch_callscreen);
        mFlFlash = findViewById(R.id.fl_flash);
        mTvFlash = findViewById(R.id.tv_flash);
        mTvFlashStatus = findViewById(R.id.tv_flash_status);
        mSwitchFlash = findViewById(R.id.switch_flash);
        mFlLanguage = findViewById(R.id.fl_language);
        mTvLanguage = findViewById(R.id.tv_language);
        mTvLanguageStatus = findViewById(R.id.tv_language_status);
        mFlDownloadNet = findViewById(R.id.fl_download_net);
        mTvDownloadNet = findViewById(R.id.tv_download_net);
        mTvDownloadNetStatus = findViewById(R.id.tv_download_net_status);
        mSwitchDownloadNet = findViewById(R.id.switch_download_net);
        mFlAnswerDeclineType = findViewById(R.id.fl_answer_decline_type);
        mTvAnswerDeclineType = findViewById(R.id.tv_answer_decline_type);
        mTvAnswerDeclineTypeStatus = findViewById(R.id.tv_answer_decline_type_status);
        mFlPermission = findViewById(R.id.fl_permission);
        mTvPermission = findViewById(R.id.tv_permission);
        mTvPermissionStatus = findViewById(R.id.tv_permission_status);
        mFlFeedback = findViewById(R.id.fl_feedback);
        mTvFeedback = findViewById(R.id.tv_feedback);
        mFlShare = findViewById(R.id.fl_share);
        mTvShare = findViewById(R.id.tv_share);
        mFlRate = findViewById(R.id.fl_rate);
        mTvRate = findViewById(R.id.tv_rate);
        mFlClearCache = findViewById(R.id.fl_clear_cache);
        mTvClearCache = findViewById(R.id.tv_clear_cache);
        mTvClearCacheStatus = findViewById(R.id.tv_clear_cache_status);
        mFlManage = findViewById(R.id.fl_manage);
        mTvManage = findViewById(R.id.tv_manage);
        mFlAbout = findViewById(R.id.fl_about);
        mTvAboutTip = findViewById(R.id.tv_about_tip);
        mFlLogout = findViewById(R.id.fl_logout);
        mTvLogoutTip = findViewById(R.id.tv_logout_tip);
        mFlVideopaperVoice = findViewById(R.id.fl_videopaper_voice);
        mTvVideopaperVoice = findViewById(R.id.tv_videopaper_voice);
        mTvVideopaperVoiceStatus = findViewById(R.id.tv_videopaper_voice_status);
        mSwitchVideopaperVoice = findViewById(R.id.switch_videopaper_voice);
        mFlNotifiSet = findViewById(R.id.fl_notifi_set);
        mTvNotifiTitle = findViewById(R.id.tv_notifi_title);
        mTvNotifiContent = findViewById(R.id.tv_notifi_content);
        mSwitchNotifi = findViewById(R.id.switch_notifi);

        // All rows share this activity as listener. A row's click does nothing unless onClick has
        // a case for its id.
        mFlCallscreen.setOnClickListener(this);
        mFlFlash.setOnClickListener(this);
        mFlLanguage.setOnClickListener(this);
        mFlDownloadNet.setOnClickListener(this);
        mFlAnswerDeclineType.setOnClickListener(this);
        mFlPermission.setOnClickListener(this);
        mFlFeedback.setOnClickListener(this);
        mFlShare.setOnClickListener(this);
        mFlRate.setOnClickListener(this);
        mFlClearCache.setOnClickListener(this);
        mFlManage.setOnClickListener(this);
        mFlLogout.setOnClickListener(this);
        mFlAbout.setOnClickListener(this);
        mFlVideopaperVoice.setOnClickListener(this);
        mFlNotifiSet.setOnClickListener(this);

        mTvCallscreen.setTypeface(typeface);
        mTvCallscreenStatus.setTypeface(typeface);
        mTvFlash.setTypeface(typeface);
        mTvFlashStatus.setTypeface(typeface);
        mTvLanguage.setTypeface(typeface);
        mTvLanguageStatus.setTypeface(typeface);
        mTvDownloadNet.setTypeface(typeface);
        mTvDownloadNetStatus.setTypeface(typeface);
        mTvAnswerDeclineType.setTypeface(typeface);
        mTvAnswerDeclineTypeStatus.setTypeface(typeface);
        mTvPermission.setTypeface(typeface);
        mTvPermissionStatus.setTypeface(typeface);
        mTvFeedback.setTypeface(typeface);
        mTvShare.setTypeface(typeface);
        mTvRate.setTypeface(typeface);
        mTvClearCache.setTypeface(typeface);
        mTvClearCacheStatus.setTypeface(typeface);
        mTvManage.setTypeface(typeface);
        mTvAboutTip.setTypeface(typeface);
        mTvLogoutTip.setTypeface(typeface);
        mTvVideopaperVoice.setTypeface(typeface);
        mTvVideopaperVoiceStatus.setTypeface(typeface);
        mTvNotifiTitle.setTypeface(typeface);
        mTvNotifiContent.setTypeface(typeface);

        // The manage-account and logout rows are only made visible while Firebase reports a
        // signed-in user. Otherwise they keep the visibility the layout gives them.
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            if(LogE.isLog){
                LogE.e("tony", "already signed in");
            }
            mFlManage.setVisibility(View.VISIBLE);
            mFlLogout.setVisibility(View.VISIBLE);
        }

        // The notification row exists only on API 26 and later. There it shows the stored
        // GetShowNotifi value; on older versions it is hidden.
        if (Build.VERSION.SDK_INT >= 26) {
            mFlNotifiSet.setVisibility(View.VISIBLE);
            boolean showNotifi = AppPreferences.GetShowNotifi();
            if(showNotifi){
                mSwitchNotifi.setChecked(true);
            }else {
                mSwitchNotifi.setChecked(false);
            }
        }else {
            mFlNotifiSet.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fl_callscreen:
                // Each toggle is decided from the stored preference rather than the switch,
                // because the click arrives on the whole row.
                if(AppPreferences.isOpenCallScreen()){
                    mTvCallscreenStatus.setText(getResources().getString(R.string.disable_callscreen));
                    mSwitchCallscreen.setChecked(false);
                    mSwitchCallscreen.setContentDescription(getString(R.string.off));
                    AppPreferences.setCallScreen(false);

                    // The counter works as a once-only marker: the "first close" event fires only
                    // while it is 0, and it is set to 1 right after. Every close logs the "all
                    // close" event.
                    if(AppPreferences.closeCallScreenCount() == 0){
                        //如果是首次关闭
                        FirebaseUtils.getInstance().logEvent("call_screen_frist_close");
                        AppPreferences.setCloseCallScreen(1);
                    }

                    FirebaseUtils.getInstance().logEvent("call_screen_all_close");
                } else {
                    mTvCallscreenStatus.setText(getResources().getString(R.string.enable_caller_screen));
                    mSwitchCallscreen.setChecked(true);
                    mSwitchCallscreen.setContentDescription(getString(R.string.on));
                    AppPreferences.setCallScreen(true);
                }
                break;

            case R.id.fl_flash:
                if(AppPreferences.isOpenLEDFlash()){
                    mTvFlashStatus.setText(getResources().getString(R.string.disable_led));
                    mSwitchFlash.setChecked(false);
                    mSwitchFlash.setContentDescription(getString(R.string.off));
                    AppPreferences.setLEDFlash(false);
                } else {
                    // If camera permission is already held, the flash is enabled and saved at
                    // once.
                    if(PermissionUtil.checkSelfPermissionCamera(this)){
                        mTvFlashStatus.setText(getResources().getString(R.string.enable_led));
                        mSwitchFlash.setChecked(true);
                        mSwitchFlash.setContentDescription(getString(R.string.on));
                        AppPreferences.setLEDFlash(true);
                    }else {
                        // Here the switch is shown on before the request returns, but the
                        // preference is only written in onGranted. onDenied turns the label and
                        // switch back off.
                        mTvFlashStatus.setText(getResources().getString(R.string.enable_led));
                        mSwitchFlash.setChecked(true);
                        PermissionUtil.requestCameraPermission(this, new PermissionUtil.PermissionCallBack() {
                            @Override
                            public void onDenied() {
                                //未给权限
                                if(LogE.isLog){
                                    LogE.e("wbb","未给权限");
                                }

                                mTvFlashStatus.setText(getResources().getString(R.string.disable_led));
                                mSwitchFlash.setChecked(false);
                                mSwitchFlash.setContentDescription(getString(R.string.off));
                                FirebaseUtils.getInstance().logEvent("LED_Flash_not_get_permission");
                            }

                            @Override
                            public void onGranted() {
                                mTvFlashStatus.setText(getResources().getString(R.string.enable_led));
                                mSwitchFlash.setChecked(true);
                                mSwitchFlash.setContentDescription(getString(R.string.on));
                                AppPreferences.setLEDFlash(true);
                                FirebaseUtils.getInstance().logEvent("LED_Flash_all_open");

                                //判断是否首次开启
                                if(AppPreferences.closeLEDFlashCount() == 0){
                                    FirebaseUtils.getInstance().logEvent("LED_Flash_frist_open");
                                    AppPreferences.setCloseLEDFlashCount(1);
                                }

                                //给过权限
                                if(LogE.isLog){
                                    LogE.e("wbb","给了权限");
                                }
                            }
                        });
                    }
                }
                break;

            case R.id.fl_language:
                checkLanguage();
                break;

            case R.id.fl_download_net:
                showAutoDownloadDialog();
                break;

            case R.id.fl_clear_cache: //清理缓存
                showClearCacheDialog();
                break;

            // ACTION_SENDTO with a mailto URI targets email apps only. If startActivity throws,
            // for example because no app handles it, the inner block tries ACTION_SEND with a
            // chooser instead. The feedback event is logged either way.
            case R.id.fl_feedback:
                try{
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:feedback@example.com"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "BlingCall-Feedback");
                    intent.putExtra(Intent.EXTRA_TEXT, Utils.getUserContent());
                    startActivity(intent);
                }catch (Exception e){
                    try{
                        String subject = "BlingCall-Feedback";
                        String emailBody = Utils.getUserContent();
                        String[] emails = {"feedback@example.com"};
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("message/rfc822");
                        email.putExtra(Intent.EXTRA_EMAIL, emails);
                        email.putExtra(Intent.EXTRA_SUBJECT, subject);
                        email.putExtra(Intent.EXTRA_TEXT, emailBody);
                        startActivity(Intent.createChooser(email, "E-mail"));

                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }

                FirebaseUtils.getInstance().logEvent("reedback_click");
                break;

            // A plain-text share of the share_content string. A failure to start is caught and
            // only printed.
            case R.id.fl_share:
                try{
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_content));
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(shareIntent);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case R.id.fl_rate:
                Utils.showMarket(getApplicationContext(), getPackageName());

                FirebaseUtils.getInstance().logEvent("rate_us_click");
                break;

            // Started for a result with code 980. onActivityResult hides the manage and logout
            // rows when this screen returns 981.
            case R.id.fl_manage:
                Intent intent = new Intent(this, ManageAccountActivity.class);
                startActivityForResult(intent, 980);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            case R.id.fl_about:
                Intent intent1 = new Intent(this, AboutActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            case R.id.fl_logout: //退出登录
                signOut();
                break;

            // The wallpaper service is chosen by comparing the stored class name. Any value other
            // than the first service's full name, including a renamed class, sends the sound
            // change to VideoLiveWallpaper2.
            case R.id.fl_videopaper_voice://视频壁纸声音
                if(AppPreferences.getVideoWallpaperVoice()){
                    mTvVideopaperVoiceStatus.setText(getResources().getString(R.string.wallpaper_voice_close));
                    mSwitchVideopaperVoice.setChecked(false);
                    mSwitchVideopaperVoice.setContentDescription(getString(R.string.off));
                    AppPreferences.setVideoWallpaperVoice(false);

                    if(AppPreferences.getVideoWallpaperService().equals("com.velteren.callerscreen.service.VideoLiveWallpaper")){
                        VideoLiveWallpaper.voiceSilence(this);
                    }else {
                        VideoLiveWallpaper2.voiceSilence(this);
                    }

                }else {
                    mTvVideopaperVoiceStatus.setText(getResources().getString(R.string.wallpaper_voice_open));
                    mSwitchVideopaperVoice.setChecked(true);
                    mSwitchVideopaperVoice.setContentDescription(getString(R.string.on));
                    AppPreferences.setVideoWallpaperVoice(true);

                    if(AppPreferences.getVideoWallpaperService().equals("com.velteren.callerscreen.service.VideoLiveWallpaper")){
                        VideoLiveWallpaper.voiceNormal(this);
                    }else {
                        VideoLiveWallpaper2.voiceNormal(this);
                    }
                }
                break;

            // Turning notifications on happens at once. Turning them off goes through
            // showCloseDialog, and then closeNotifi, which may first require notification access.
            case R.id.fl_notifi_set: { //推送
                boolean showNotifi = AppPreferences.GetShowNotifi();
                if(showNotifi){
                    showCloseDialog();
                }else {
                    FirebaseUtils.getInstance().logEvent("notifi_open");
                    mSwitchNotifi.setChecked(true);
                    FlashApplication.getInstance().foregroundNotifi = true;
                    AppPreferences.SetShowNotifi(true);
                    // The broadcast is sent only after the application flag and the preference are
                    // updated, so a receiver that reads either one sees the new value.
                    Intent intent2 = new Intent(LocalBroadcastActions.DELETE_FOREGROUND_NOTIFICATION);
                    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent2);
                }
                break;
            }

            // After a language change the flag is cleared and a new MainActivity is started before
            // this screen finishes, so the relaunch happens once. Otherwise the screen just
            // closes.
            case R.id.setting_black:
                if(Utils.isChangeLanguage){
                    Utils.isChangeLanguage = false;
                    Intent intent2 = new Intent(this, MainActivity.class);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }

                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            case R.id.fl_permission:
                FirebaseUtils.getInstance().logEvent("setting_per_click");
                showPermissionDialog(this);
                break;
        }
    }

    /**
     * The hardware back key does exactly what the back arrow does, and returning true consumes the
     * event. Every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(Utils.isChangeLanguage){
                    Utils.isChangeLanguage = false;
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }

                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the language picker. List order is the order on screen and differs from the switch in
     * getCurrentLanguage. A choice is mapped back to a code by comparing its text, so labels here,
     * the comparisons in the listener and getCurrentLanguage must stay identical.
     */
    private void checkLanguage() {
        final ArrayList<String> languages = new ArrayList<>();
        languages.add("English");
        languages.add("العربية");
        languages.add("हिन्दी");
        languages.add("বাংলা ভাষা");
        languages.add("Indonesia");
        languages.add("اردو");
        languages.add("русский");
        languages.add("Türk");
        languages.add("Românesc");
        languages.add("Português");
        languages.add("Français");
        languages.add("አማርኛ");
        languages.add("Español");
        languages.add("Melayu");
        languages.add("Jawa");
        languages.add("Sunda");
        languages.add("Filipino");
        languages.add("ဗမာ");
        languages.add("فارسی");
        languages.add("ภาษาไทย");
        languages.add("Italiano");
        languages.add("Polski");
        languages.add("Tiếng Việt");
        languages.add("O'zbek");
        languages.add("தமிழ்");
        languages.add("\u09ac\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41");
        languages.add("मराठी");
        languages.add("ಕನ್ನಡ");
        languages.add("Deutsch");
        languages.add("kiswahili");

        // Each row uses item_language as its layout, and the adapter shows the list exactly as
        // built, 30 entries.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_language, languages);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground);

        AlertDialog alertDialog = builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index guard ignores a position outside the list. The chosen label is then
                // compared in turn against each known name.
                if (which < languages.size()) {
                    String language = languages.get(which);

                    if ("العربية".equals(language)) {
                        if (LogE.isLog) {
                            LogE.e("wbb", "language: " + language);
                        }
                        setLanguage("ar");
                    } else if ("हिन्दी".equals(language)) {
                        setLanguage("hi");
                    } else if ("বাংলা ভাষা".equals(language)) {
                        setLanguage("bn");
                    } else if ("Indonesia".equals(language)) {
                        setLanguage("in");
                    } else if ("русский".equals(language)) {
                        setLanguage("ru");
                    } else if ("Türk".equals(language)) {
                        setLanguage("tr");
                    } else if ("Românesc".equals(language)) {
                        setLanguage("ro");
                    } else if ("Português".equals(language)) {
                        setLanguage("pt");
                    } else if ("Français".equals(language)) {
                        setLanguage("fr");
                    } else if ("አማርኛ".equals(language)) {
                        setLanguage("am");
                    } else if ("Español".equals(language)) {
                        setLanguage("es");
                    } else if ("Melayu".equals(language)) {
                        setLanguage("ms");
                    } else if ("Jawa".equals(language)) {
                        setLanguage("jv");
                    } else if ("Sunda".equals(language)) {
                        setLanguage("su");
                    } else if ("Filipino".equals(language)) {
                        setLanguage("tl");
                    } else if ("ဗမာ".equals(language)) {
                        setLanguage("my");
                    } else if ("فارسی".equals(language)) {
                        setLanguage("fa");
                    } else if ("ภาษาไทย".equals(language)) {
                        setLanguage("th");
                    } else if ("Italiano".equals(language)) {
                        setLanguage("it");
                    } else if ("Polski".equals(language)) {
                        setLanguage("pl");
                    } else if ("Tiếng Việt".equals(language)) {
                        setLanguage("vi");
                    }

                    else if ("O'zbek".equals(language)) {
                        setLanguage("uz");
                    }

                    else if ("தமிழ்".equals(language)) {
                        setLanguage("ta");
                    }

                    else if ("\u09ac\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41".equals(language)) {
                        setLanguage("te");
                    }

                    else if ("मराठी".equals(language)) {
                        setLanguage("mr");
                    }

                    else if ("ಕನ್ನಡ".equals(language)) {
                        setLanguage("kn");
                    }

                    else if ("اردو".equals(language)) {
                        setLanguage("ur");
                    }

                    else if ("Deutsch".equals(language)){
                        setLanguage("de");
                    }

                    else if ("kiswahili".equals(language)){
                        setLanguage("sw");
                    }

                    else {
                        setLanguage("en");
                    }
                }
            }
        }).create();

        alertDialog.show();
    }

    /**
     * Does nothing when the code equals the application's current language, so picking the active
     * language just closes the picker. Otherwise it saves the code, sets the two Utils flags,
     * starts a new SettingActivity, finishes this one and asks the application to refresh. For
     * example, choosing "Deutsch" while "en" is active stores "de", and the new screen's language
     * row reads Deutsch.
     */
    private void setLanguage(String language) {
        if(!language.equals(FlashApplication.getInstance().currentLanguage)){
            Utils.isChangeLanguage = true;
            AppPreferences.setSwitchLanguage(language);
            FlashApplication.getInstance().currentLanguage = language;

            //设置状态
            Utils.isChange = true;
            // The new instance starts before this one finishes, so there is no gap without a
            // settings screen, and it rebuilds its labels from the changed preference.
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            finish();
            FlashApplication.getInstance().refreshActivity();
        }

    }

    /**
     * Each option writes both flags so they never disagree: Wi-Fi only writes (true, false),
     * automatic writes (false, true) and never writes (false, false). These are the same pairs
     * onViewPosted reads back. Any inflate or lookup failure is caught, and then no dialog
     * appears.
     */
    private void showAutoDownloadDialog() {
        try{
            View autoDialogView = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_auto_download, null);

            mDialogTitle = autoDialogView.findViewById(R.id.dialog_title);
            mFlOnlyWifi = autoDialogView.findViewById(R.id.fl_only_wifi);
            mTvOnlyWifi = autoDialogView.findViewById(R.id.tv_only_wifi);
            mFlAuto = autoDialogView.findViewById(R.id.fl_auto);
            mTvAuto = autoDialogView.findViewById(R.id.tv_auto);
            mFlNever = autoDialogView.findViewById(R.id.fl_never);
            mTvNever = autoDialogView.findViewById(R.id.tv_never);

            // The option labels use the regular font loaded in initView, so this dialog must not
            // open before initView has run.
            mTvOnlyWifi.setTypeface(typeface);
            mTvAuto.setTypeface(typeface);
            mTvNever.setTypeface(typeface);

            mFlOnlyWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTvDownloadNetStatus.setText(getResources().getString(R.string.wifi_auto));
                    mSwitchDownloadNet.setChecked(true);
                    AppPreferences.setIsWifiAutoDownload(true);
                    AppPreferences.setIsAutoDownload(false);

                    if(autoDialog != null){
                        autoDialog.dismiss();
                    }
                }
            });

            mFlAuto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTvDownloadNetStatus.setText(getResources().getString(R.string.wifi_moblie));
                    mSwitchDownloadNet.setChecked(true);
                    AppPreferences.setIsWifiAutoDownload(false);
                    AppPreferences.setIsAutoDownload(true);

                    if(autoDialog != null){
                        autoDialog.dismiss();
                    }
                }
            });

            mFlNever.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTvDownloadNetStatus.setText(getResources().getString(R.string.never));
                    mSwitchDownloadNet.setChecked(false);
                    AppPreferences.setIsWifiAutoDownload(false);
                    AppPreferences.setIsAutoDownload(false);

                    if(autoDialog != null){
                        autoDialog.dismiss();
                    }
                }
            });

            // The dialog is created after the listeners but before the first click is possible, so
            // their null checks only guard the case where creation failed.
            autoDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground)
                    .setView(autoDialogView)
                    .create();
            autoDialog.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reuses the manage-account dialog layout. Its "continue" frame works as Cancel and its "no"
     * frame as the confirm button, so these names do not match their roles.
     */
    private void showClearCacheDialog() {
        View viewRoot = LayoutInflater.from(this)
                .inflate(R.layout.dialog_manage_account, null);

        TextView tvDelete = viewRoot.findViewById(R.id.tv_title);
        TextView tvAlert = viewRoot.findViewById(R.id.tv_content);
        FrameLayout flCancel = viewRoot.findViewById(R.id.fl_continue);
        TextView tvCancel = viewRoot.findViewById(R.id.tv_continue);
        FrameLayout flDelete = viewRoot.findViewById(R.id.fl_no);
        TextView tvYes = viewRoot.findViewById(R.id.tv_no);

        tvDelete.setTypeface(typeface);
        tvAlert.setTypeface(typeface);
        tvCancel.setTypeface(typeface);
        tvYes.setTypeface(typeface);

        tvDelete.setText(getResources().getString(R.string.clear_cache));
        tvAlert.setText(getResources().getString(R.string.clear_cache_content));

        tvCancel.setText(getResources().getString(R.string.update_dialog_cancel));
        tvYes.setText(getResources().getString(R.string.update_dialog_ok));


        flCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clearCacheDialog != null){
                    clearCacheDialog.dismiss();
                }
            }
        });

        // The dialog is dismissed before clearing starts. The clearing runs on a worker thread and
        // does not block the click.
        flDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clearCacheDialog != null){
                    clearCacheDialog.dismiss();
                }

                // delete cache
                clearCache();
            }
        });

        clearCacheDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground)
                .setView(viewRoot)
                .create();
        clearCacheDialog.show();
    }


    /**
     * Reuses the same layout with the title hidden. Here fl_continue confirms turning
     * notifications off, and fl_no, labelled cancel, only dismisses. These roles are the reverse
     * of those in showClearCacheDialog.
     */
    private void showCloseDialog() {
        View viewRoot = LayoutInflater.from(this)
                .inflate(R.layout.dialog_manage_account, null);

        TextView tvDelete = viewRoot.findViewById(R.id.tv_title);
        TextView tvAlert = viewRoot.findViewById(R.id.tv_content);
        FrameLayout flCancel = viewRoot.findViewById(R.id.fl_continue);
        TextView tvCancel = viewRoot.findViewById(R.id.tv_continue);
        FrameLayout flDelete = viewRoot.findViewById(R.id.fl_no);
        TextView tvYes = viewRoot.findViewById(R.id.tv_no);

        tvDelete.setVisibility(View.GONE);
        tvDelete.setTypeface(typefaceMedium);
        tvAlert.setTypeface(typeface);
        tvCancel.setTypeface(typeface);
        tvYes.setTypeface(typeface);

        tvAlert.setText(getResources().getString(R.string.notifi_close_content));
        tvYes.setText(getResources().getString(R.string.cancel));


        flCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeNotifiDialog != null){
                    closeNotifiDialog.dismiss();
                }

                closeNotifi();
            }
        });

        flDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeNotifiDialog != null){
                    closeNotifiDialog.dismiss();
                }
            }
        });

        closeNotifiDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground)
                .setView(viewRoot)
                .create();
        closeNotifiDialog.show();

    }

    /**
     * Cache deletion runs on the shared pool thread. The data-update broadcast is sent from the UI
     * thread afterwards, only after deleteCache has returned.
     */
    private void clearCache() {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                FilePathUtils.deleteCache();
                if(LogE.isLog){
                    LogE.e("tony","clearCache---ok");
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(new Intent(LocalBroadcastActions.CHECK_DATA_UPDATE));
                    }
                });
            }
        });
    }

    /**
     * Signs out in a fixed order: clear the saved login status, sign out of Firebase, log out of
     * Facebook only if its token exists and has not expired, hide the account rows, broadcast
     * LOGOUT, show a toast, then tell the server. An exception at any step skips the rest, and
     * earlier steps stay done.
     */
    private void signOut() {
        try{
            AppPreferences.setLoginStatus(false);
            FirebaseAuth.getInstance().signOut();

            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            if(isLoggedIn){
                LoginManager.getInstance().logOut();
            }

            if(LogE.isLog){
                LogE.e("tony","signOut ok");
            }

            mFlManage.setVisibility(View.GONE);
            mFlLogout.setVisibility(View.GONE);

            LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.LOGOUT));

            Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.log_out_ok), Toast.LENGTH_LONG).show();


            // The user id is read from AppPreferences after the local sign-out; nothing here
            // clears it. The callback only logs and does not change the screen.
            LoginOutManager.loginOut(AppPreferences.getCurrentUserId(), new LoginOutManager.CallBack() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    if(LogE.isLog){
                        LogE.e("tony","loginOut ok");
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Handles two results. REQUEST_ID is the call-screening role request: on RESULT_OK it ticks
     * the default row, ticks overlay if already granted, and closes the dialog when phone
     * permission is also held. 980 with result 981 comes from ManageAccountActivity and hides the
     * account rows. Other codes, including 10021 from the overlay screen, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            if(requestCode == REQUEST_ID){
                if(resultCode == Activity.RESULT_OK){
                    //Your app is now the call screening app
                    if(LogE.isLog){
                        LogE.e("wbb","Your app is now the call screening app");
                    }

                    FirebaseUtils.getInstance().logEvent("enabledtdefatulcallscreening");

                    mTvDefalutSet.setVisibility(View.GONE);
                    mIvDefaultSetImage.setVisibility(View.VISIBLE);

                    // The visibility check keeps an overlay row that is already ticked unchanged.
                    if(PermissionUtil.isAllowOnOtherAppsTop()){
                        if(mDialogPermissionOverlaySetImage.getVisibility() == View.GONE){
                            mDialogPermissionOverlaySet.setVisibility(View.GONE);
                            mDialogPermissionOverlaySetImage.setVisibility(View.VISIBLE);
                        }
                    }

                    if(PermissionUtil.checkPhonePermission( this.getApplicationContext())){
                        permisionDialog.dismiss();
                    }

                    // Sent only when the app actually received the role. A refusal only logs.
                    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                    if (LogE.isLog) {
                        LogE.e("wbb", "开启了");
                    }
                }else{
                    //Your app is not the call screening app
                    if (LogE.isLog) {
                        LogE.e("wbb", "Your app is not the call screening app");
                    }
                }

            }else if(requestCode == 980 && resultCode == 981){
                mFlManage.setVisibility(View.GONE);
                mFlLogout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Runs when the relaunch from the polling checks is delivered to this existing instance. The
     * extra is read from the intent passed in, because getIntent still returns the one that
     * started the activity. The old dialog is dismissed before a new one is built, so only one is
     * ever on screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent != null){
            try{
                isRequestPer = intent.getBooleanExtra("isRequestPer",false);
                if (LogE.isLog) {
                    LogE.e("wbb", "onNewIntent:" + isRequestPer);
                }

                if(isRequestPer){
                    if(permisionDialog != null && permisionDialog.isShowing()){
                        permisionDialog.dismiss();
                    }
                    showPermissionDialog(SettingActivity.this);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancelling the Timer also stops any scheduled task, so no polling check starts an activity
     * after this one is gone.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Asks the system to make the app the call-screening app on API 29 and later, and starts for a
     * result with code 1 so onActivityResult can pick it up. On older versions nothing happens and
     * no event is logged.
     */
    public void requestRole() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleMgr = (RoleManager) getSystemService(ROLE_SERVICE);

            // Ask to become the default call screening app
            Intent intent = roleMgr.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
            startActivityForResult(intent, 1);

            FirebaseUtils.getInstance().logEvent("requestdefatulcallscreening");
        }
    }

    /**
     * 显示权限对话框
     */
    public AlertDialog showPermissionDialog(Activity activity) {
        // Inflates a new permission dialog on each call and rebinds all dialog fields. Each row
        // shows either a set button or a tick image, depending on the current permission state.
        // The method returns the shown dialog, or null if anything throws.
        try {
            // A cancelled java.util.Timer cannot schedule again and throws IllegalStateException,
            // so the old one is cancelled and a new one made. Any polling left from an earlier
            // dialog also stops here.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            View viewRoot = LayoutInflater.from(activity)
                    .inflate(R.layout.dialog_permission, null);

            mDialogPermissionTitle = viewRoot.findViewById(R.id.dialog_permission_title);

            mDialogPermissionPhoneTitle = viewRoot.findViewById(R.id.dialog_permission_phone_title);
            mDialogPermissionPhoneMassage = viewRoot.findViewById(R.id.dialog_permission_phone_massage);
            mDialogPermissionPhoneSettingClick = viewRoot.findViewById(R.id.dialog_permission_phone_setting_click);
            mDialogPermissionPhoneSetting = viewRoot.findViewById(R.id.dialog_permission_phone_setting);
            mDialogPermissionPhoneSetImage = viewRoot.findViewById(R.id.dialog_permission_phone_set_image);

            mDialogPermissionCallTitle = viewRoot.findViewById(R.id.dialog_permission_call_title);
            mDialogPermissionCallMassage = viewRoot.findViewById(R.id.dialog_permission_call_massage);
            mDialogPermissionPhoneCallSetClick = viewRoot.findViewById(R.id.dialog_permission_phone_call_set_click);
            mDialogPermissionPhoneCallSet = viewRoot.findViewById(R.id.dialog_permission_phone_call_set);
            mDialogPermissionCallSetImage = viewRoot.findViewById(R.id.dialog_permission_call_set_image);

            mDialogPermissionClose = viewRoot.findViewById(R.id.dialog_permission_close);

            mDialogPermissionOverlayTitle = viewRoot.findViewById(R.id.dialog_permission_overlay_title);
            mDialogPermissionOverlayMassage = viewRoot.findViewById(R.id.dialog_permission_overlay_massage);
            mDialogPermissionOverlaySetClick = viewRoot.findViewById(R.id.dialog_permission_overlay_set_click);
            mDialogPermissionOverlaySet = viewRoot.findViewById(R.id.dialog_permission_overlay_set);
            mDialogPermissionOverlaySetImage = viewRoot.findViewById(R.id.dialog_permission_overlay_set_image);

            mClNotifi = viewRoot.findViewById(R.id.cl_notifi);
            mLlDefaultCallscreening = viewRoot.findViewById(R.id.ll_default_callscreening);
            mLlDefaultCallscreeningPer = viewRoot.findViewById(R.id.ll_default_callscreening_per);
            mTvDefaultTitle = viewRoot.findViewById(R.id.tv_default_title);
            mTvDefaultMassage = viewRoot.findViewById(R.id.tv_default_massage);
            mFlDefaultCallscreeningSetClick = viewRoot.findViewById(R.id.fl_default_callscreening_set_click);
            mTvDefalutSet = viewRoot.findViewById(R.id.tv_defalut_set);
            mIvDefaultSetImage = viewRoot.findViewById(R.id.iv_default_set_image);

            // A local font shadows the typeface field. The dialog uses the regular font loaded
            // again, not the one cached in initView.
            Typeface typeface = TypeFaceUtil.getRobotoRegular();

            mDialogPermissionPhoneTitle.setTypeface(typeface);
            mDialogPermissionPhoneMassage.setTypeface(typeface);
            mDialogPermissionPhoneSetting.setTypeface(typeface);

            mDialogPermissionTitle.setTypeface(typeface);
            mDialogPermissionCallTitle.setTypeface(typeface);
            mDialogPermissionCallMassage.setTypeface(typeface);
            mDialogPermissionPhoneCallSet.setTypeface(typeface);

            mDialogPermissionOverlayTitle.setTypeface(typeface);
            mDialogPermissionOverlayMassage.setTypeface(typeface);
            mDialogPermissionOverlaySet.setTypeface(typeface);
            mTvDefaultTitle.setTypeface(typeface);
            mTvDefaultMassage.setTypeface(typeface);
            mTvDefalutSet.setTypeface(typeface);

            // Asks for phone and contacts permission. Granting swaps the button for a tick; denial
            // leaves the row unchanged.
            mDialogPermissionPhoneSettingClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //请求权限
                    PermissionUtil.requestPhoneAndContactsPermission(activity, new PermissionUtil.PermissionCallBack(){
                        @Override
                        public void onGranted() {
                            mDialogPermissionPhoneSetting.setVisibility(View.GONE);
                            mDialogPermissionPhoneSetImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onDenied() { }
                    });
                }
            });

            // The role request is only made on devices that Utils.isSpecialDevices accepts, the
            // same check that shows this row.
            mFlDefaultCallscreeningSetClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utils.isSpecialDevices()) {
                            requestRole();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mDialogPermissionPhoneCallSetClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If notification access is missing, the method shows a hint, opens the
                        // system access screen and starts polling. When access is already granted,
                        // a click does nothing.
                        if(!PermissionUtil.notificationListenerEnable()){
                            isRequest = true;
                            PermissionUtil.showTips(activity);
                            PermissionUtil.gotoNotificationAccessSetting(activity);

                            if (timerTask != null) {
                                timerTask.cancel();
                            }
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    judgeNotifiPer();
                                }
                            };
                            // A delay of 0 and a period of 500 mean the first check runs at once,
                            // then twice a second on the Timer thread, until judgeNotifiPer
                            // cancels the task or the Timer is cancelled.
                            timer.schedule(timerTask, 0, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mDialogPermissionOverlaySetClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the system overlay screen for this package. Its result code 10021
                        // is not handled, so the return is detected only by the polling judgePer.
                        if(!PermissionUtil.isAllowOnOtherAppsTop()){
                            isRequest = true;

                            //提醒
                            PermissionUtil.showOverlayTips(activity);

                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, 10021);
                            if (timerTask != null) {
                                timerTask.cancel();
                            }
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    judgePer();
                                }
                            };
                            timer.schedule(timerTask, 0, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Initial ticks come from the current permission state, so a dialog rebuilt after a
            // relaunch reflects what was just granted.
            if(PermissionUtil.checkPhonePermission(activity)){
                mDialogPermissionPhoneSetting.setVisibility(View.GONE);
                mDialogPermissionPhoneSetImage.setVisibility(View.VISIBLE);
            }

            // On devices that isSpecialDevices accepts, the default call-screening row is shown in
            // place of the notification-access row. On other devices the notification row is shown
            // and the default row keeps its layout visibility.
            if(Utils.isSpecialDevices()){
                mLlDefaultCallscreening.setVisibility(View.VISIBLE);
                mClNotifi.setVisibility(View.GONE);


                if(PermissionUtil.isDefaultCallScreeningApp(getApplicationContext())){
                    if(LogE.isLog){
                        LogE.e("wbb","isDefaultCallScreeningApp");
                    }

                    mTvDefalutSet.setVisibility(View.GONE);
                    mIvDefaultSetImage.setVisibility(View.VISIBLE);
                }

            } else {
                mClNotifi.setVisibility(View.VISIBLE);
            }

            if(PermissionUtil.notificationListenerEnable()){
                mDialogPermissionPhoneCallSet.setVisibility(View.GONE);
                mDialogPermissionCallSetImage.setVisibility(View.VISIBLE);
            }

            if(PermissionUtil.isAllowOnOtherAppsTop()){
                // The visibility guard avoids touching an overlay row that already shows the tick.
                if(mDialogPermissionOverlaySetImage.getVisibility() == View.GONE){
                    mDialogPermissionOverlaySet.setVisibility(View.GONE);
                    mDialogPermissionOverlaySetImage.setVisibility(View.VISIBLE);
                }
            }

            // Back closes the dialog only when phone permission is held; otherwise it shows a
            // toast. Checking ACTION_UP with repeat count 0 handles each press once, and returning
            // true consumes it.
            permisionDialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogBackground)
                    .setView(viewRoot)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                if(PermissionUtil.checkPhonePermission(activity)){
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(activity,R.string.per_contents,Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            }
                            return false;
                        }
                    })
                    .create();

            // Touching outside does not close the dialog, so the ways out shown here are the back
            // key, the close icon and onActivityResult. Each of them first checks
            // checkPhonePermission.
            permisionDialog.setCanceledOnTouchOutside(false);
            permisionDialog.show();

            // Attached after show(), which is fine because the field was already assigned when the
            // dialog was created.
            mDialogPermissionClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(PermissionUtil.checkPhonePermission(activity)){
                        if(permisionDialog != null){
                            permisionDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(activity,R.string.per_contents,Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return permisionDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Notifications are switched off only while notification access is enabled. Without it,
     * requestPer sends the user to the access screen, and judgeCloseNotifiPer applies the off
     * state once access appears.
     */
    private void closeNotifi() {
        try{
            if(!PermissionUtil.notificationListenerEnable()){
                requestPer();
            }else {
                FirebaseUtils.getInstance().logEvent("notifi_close");
                mSwitchNotifi.setChecked(false);
                FlashApplication.getInstance().foregroundNotifi = false;
                AppPreferences.SetShowNotifi(false);
                Intent intent = new Intent(LocalBroadcastActions.DELETE_FOREGROUND_NOTIFICATION);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates its own new Timer, cancelling the shared one, so any polling started from the
     * permission dialog stops. The access screen is opened through the application context.
     */
    private void requestPer() {
        try{
            PermissionUtil.showTips(this);
            PermissionUtil.gotoNotificationAccessSetting(this.getApplicationContext());

            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();

            if (timerTask != null) {
                timerTask.cancel();
            }

            timerTask = new TimerTask() {
                @Override
                public void run() {
                    judgeCloseNotifiPer();
                }
            };

            // Same timing as the dialog's polling: the first check runs at once, then every 500
            // ms, until access is enabled.
            timer.schedule(timerTask, 0, 500);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer thread. Once overlay access is granted, it cancels the stored task and
     * starts SettingActivity with isRequestPer=true, so the dialog is rebuilt with the new tick.
     * Until then each run only logs, and polling continues.
     */
    private void judgePer() {
        try{
            if (PermissionUtil.isAllowOnOtherAppsTop()) {
                // The task is cancelled first, so the next tick cannot start a second relaunch.
                timerTask.cancel();

                Intent intent = new Intent();
                intent.putExtra("isRequestPer",true);
                intent.setClass(this,SettingActivity.class);
                startActivity(intent);

                if (LogE.isLog) {
                    LogE.e("wbb","开启了");
                }

            } else {
                if (LogE.isLog) {
                    LogE.e("wbb","未开启");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirrors judgePer for notification-listener access. The first check that sees it enabled
     * stops the polling and relaunches with isRequestPer=true.
     */
    private void judgeNotifiPer() {
        try{
            if (PermissionUtil.notificationListenerEnable()) {
                timerTask.cancel();

                Intent intent = new Intent();
                intent.putExtra("isRequestPer",true);
                intent.setClass(this,SettingActivity.class);
                startActivity(intent);

                if (LogE.isLog) {
                    LogE.e("wbb","开启了");
                }
            } else {
                if (LogE.isLog) {
                    LogE.e("wbb","未开启");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Polls for notification access after a request to turn notifications off. Once access is on,
     * it stops polling and applies the same off state that closeNotifi applies directly.
     */
    private void judgeCloseNotifiPer() {
        try{
            if (PermissionUtil.notificationListenerEnable()) {
                timerTask.cancel();
                if (LogE.isLog) {
                    LogE.e("wbb", "开启了");
                }

                // The switch must be changed on the UI thread, while this check runs on the Timer
                // thread, so the off state is posted through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            FirebaseUtils.getInstance().logEvent("notifi_close");
                            mSwitchNotifi.setChecked(false);
                            FlashApplication.getInstance().foregroundNotifi = false;
                            AppPreferences.SetShowNotifi(false);
                            Intent intent = new Intent(LocalBroadcastActions.DELETE_FOREGROUND_NOTIFICATION);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                if (LogE.isLog) {
                    LogE.e("wbb", "未开启");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
