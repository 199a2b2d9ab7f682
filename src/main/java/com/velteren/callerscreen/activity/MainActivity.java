/*
 * MainActivity is the home screen: a ViewPager of tab fragments switched by a custom bottom bar,
 * where users whose saved language is "en" get an extra search tab that shifts the templates and
 * me pages up by one index. The DIY and templates tabs are gated behind the on-demand "manage"
 * feature module, which the activity offers to download through a Play Core split install and
 * tracks with a session listener. A permission dialog covers phone and contacts, either
 * notification-listener access or the default call screening role, and the overlay permission.
 * After sending the user to a settings screen, a Timer polls every 500 ms and starts MainActivity
 * again with isRequestPer once the grant appears. Launch extras from notifications are read in
 * onViewPosted, initView and onNewIntent, and UMP consent is gathered before Mobile Ads is
 * initialized a single time.
 */
package com.velteren.callerscreen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.ad.AdMobExitTool;
import com.velteren.callerscreen.adapter.HomeViewPagerAdapter;
import com.velteren.callerscreen.bean.TemplatesInfo;
import com.velteren.callerscreen.dialog.DialogToRate;
import com.velteren.callerscreen.dialog.DialogUtils;
import com.velteren.callerscreen.fragment.MainFragment;
import com.velteren.callerscreen.fragment.MeFragment;
import com.velteren.callerscreen.fragment.SearchFragment;
import com.velteren.callerscreen.fragment.TemplatesFragment;
import com.velteren.callerscreen.module.effects.TemplatesManager;
import com.velteren.callerscreen.module.update.AutoUpdateCallBack;
import com.velteren.callerscreen.module.update.UpdateCallBack;
import com.velteren.callerscreen.module.update.UpdateManager;
import com.velteren.callerscreen.offlinephone.OfflineDownloadTask;
import com.velteren.callerscreen.service.MyBinder;
import com.velteren.callerscreen.service.MyService;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.CheckNet;
import com.velteren.callerscreen.utils.DisplayUtil;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.HomeListener;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.callerscreen.view.CustomViewPager;
import com.velteren.callerscreen.view.RoundedProgressBar;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bottom-bar tab containers. For English users mFlDiyRed is shown in place of mFlDiy, and both
     * run the same click logic. mFlModuleDownload is the module download panel, and its visibility
     * doubles as the marker that a download is underway.
     */
    private FrameLayout mFlHome, mFlDiy, mFlTemplate, mFlModuleDownload, mFlMe,mFlSearch,mFlDiyRed;
    private TextView mTvHome, mTvDiy, mTvTemplate, mTvDownload,mTvMe,mTvSearch;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ImageView mImHome,mImSearch, mImTemplate,mImMe;
    /**
     * The page index depends on isEnglishUser: home is 0, search is 1 (English only), templates is
     * 1 or 2, and me is 2 or 3. Every setCurrentItem call in this class follows that layout.
     */
    private CustomViewPager mMainViewpager;
    private RoundedProgressBar mProgressbar;
    /**
     * Created in initView. onClick reads the installed module set from it, and downloadModule
     * starts installs through it.
     */
    private SplitInstallManager splitInstallManager;
    /**
     * The one state listener currently registered. Keeping it lets downloadModule swap in a new
     * listener and onDestroy remove it.
     */
    private SplitInstallStateUpdatedListener mInstallListener;
    /**
     * Holds the session id returned by startInstall. It stays 0 until onSuccess runs, so any state
     * update that arrives earlier fails the session check and is dropped.
     */
    private int mySessionId;
    /**
     * Set in initView when "manage" is not installed and cleared on INSTALLED. onKeyDown uses it
     * to decide whether to offer the module dialog on back.
     */
    private boolean notInstallManage;
    private View mDiyRed;
    private View mTemplateRed;
    private Typeface typeface;
    private AlertDialog moduleDialog;
    private AlertDialog permisionDialog;
    private ProgressBar mMainProgress;
    private int clickKeyBack;
    private MainFragment mainFragment;
    /**
     * Both the consent callback and the direct check in initAdmobAndGDPR can reach
     * initializeMobileAdsSdk. The flag's getAndSet makes sure only the first caller initializes.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Set in initView and consumed by the first onResume, so the POST_NOTIFICATIONS request is
     * made at most once per activity creation.
     */
    private boolean isOnCreate;
    /**
     * Records which tab opened the module dialog: true for templates, false for DIY.
     * downloadModule uses it to place the download panel on the left or the right.
     */
    private boolean isTemplateClick;
    private boolean isEnglishUser;
    /**
     * Next page for loadEffectsData to request. It starts at 1 and only grows while the server
     * reports more pages.
     */
    private int page = 1;
    private LinearLayout mLlDefaultCallscreeningPer;
    private TextView mTvDefaultTitle,mTvDefaultMassage,mTvDefalutSet;
    private FrameLayout mFlDefaultCallscreeningSetClick;
    private ImageView mIvDefaultSetImage;

    /**
     * timerTask is the 500 ms permission poll currently scheduled. timer is the Timer for the
     * latest permission dialog, and showPermissionDialog replaces it each time the dialog is
     * built.
     */
    TimerTask timerTask;
    Timer timer;
    private TextView mDialogPermissionTitle;
    //第一个位置（电话，联系人）
    private TextView mDialogPermissionPhoneTitle;
    private TextView mDialogPermissionPhoneMassage;
    private FrameLayout mDialogPermissionPhoneSettingClick;
    private TextView mDialogPermissionPhoneSetting;
    private ImageView mDialogPermissionPhoneSetImage;
    //第二个位置（来电秀）
    private TextView mDialogPermissionCallTitle;
    private TextView mDialogPermissionCallMassage;
    private FrameLayout mDialogPermissionPhoneCallSetClick;
    private TextView mDialogPermissionPhoneCallSet;
    private ImageView mDialogPermissionCallSetImage;
    //第三个位置（悬浮框）
    private TextView mDialogPermissionOverlayTitle;
    private TextView mDialogPermissionOverlayMassage;
    private FrameLayout mDialogPermissionOverlaySetClick;
    private TextView mDialogPermissionOverlaySet;
    private ImageView mDialogPermissionOverlaySetImage;
    //关闭
    private ImageView mDialogPermissionClose;
    private HomeListener mHomeWatcher;
    //用来判断用户点击后说明是第一次请求
    boolean isUserFirst = false;
    /**
     * Set when a dialog row sends the user to a settings screen. onRestart clears it and cancels
     * the poll task once the user comes back.
     */
    boolean isRequest;
    private ConstraintLayout mClNotifi;
    private ConstraintLayout ll_overlay;
    private ConstraintLayout mLlDefaultCallscreening;
    private ConsentInformation consentInformation;
    /**
     * Makes the notification-permission-open event in onResume fire at most once for this activity
     * instance.
     */
    private boolean isTongjiGuo = false;
    /**
     * Taken from the launch or new intent. It keeps onViewShown from showing DialogUtils'
     * permission dialog, and it tags the grant events in judgeNotifiPer and judgePer.
     */
    private boolean openNotifiPermission;
    /**
     * Read from the "isRequestPer" extra that judgeNotifiPer and judgePer attach when they start
     * MainActivity after a grant.
     */
    private boolean isRequestPer;

    /**
     * Binds to MyService only to get hold of it, asks it to go foreground, and unbinds as soon as
     * the connection arrives. Binding and unbinding both use the application context, because
     * unbindService must be called on the same context that bound.
     */
    private void startForegroundService(){
        try {
            // 创建一个Intent
            Intent intent = new Intent(getApplicationContext(), MyService.class);
            // 绑定MyService
            ServiceConnection mServiceConnection= new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // 获取MyService实例
                    if (service instanceof MyBinder) {
                        // The binder is only used when it is a MyBinder. Otherwise nothing is
                        // called, but the connection is still released below.
                        MyService myService = ((MyBinder) service).getService();
                        // 在这里，你可以安全地调用MyService的方法
                        if (myService != null) {
                            //通知服务去请求发起前台服务
                            myService.forceForeground();
                        }
                    }
                    // 解绑MyService
                    getApplicationContext().unbindService(this);
                }
                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            // 尝试绑定MyService
            getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the download panel, registers a listener filtered to this install session, and asks
     * Play Core to install the "manage" module. Progress, failure and completion are reflected on
     * the panel and the red dots and logged as events. Any exception along the way is caught and
     * printed.
     */
    private void downloadModule() {
        try {
            // Only non-English layouts move the panel. When the templates tab triggered it, the
            // panel gets a 52 dp left margin, otherwise a 52 dp right margin, and in both cases a
            // 56 dp bottom margin. The cast assumes the panel's parent is a FrameLayout.
            if (!"en".equals(AppPreferences.getSwitchLanguage())){
                if (isTemplateClick){
                    ViewGroup.MarginLayoutParams lp = (FrameLayout.LayoutParams) mFlModuleDownload.getLayoutParams();
                    lp.setMargins(DisplayUtil.dip2px(getApplicationContext(),52),0,0,DisplayUtil.dip2px(getApplicationContext(),56));
                    mFlModuleDownload.setLayoutParams(lp);
                }else {
                    ViewGroup.MarginLayoutParams lp = (FrameLayout.LayoutParams) mFlModuleDownload.getLayoutParams();
                    lp.setMargins(0,0,DisplayUtil.dip2px(getApplicationContext(),52),DisplayUtil.dip2px(getApplicationContext(),56));
                    mFlModuleDownload.setLayoutParams(lp);
                }
            }

            mFlModuleDownload.setVisibility(View.VISIBLE);
            SplitInstallStateUpdatedListener listener = new SplitInstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(@NonNull SplitInstallSessionState state) {
                    LogE.e("tony", "id:" + state.sessionId());
                    // Play Core delivers updates for every session to each registered listener, so
                    // updates for any other session are ignored here.
                    if (state.sessionId() == mySessionId) {
                        switch (state.status()){
                            // Confirmation, downloaded, installing, canceling and canceled states
                            // are only logged and counted. Only DOWNLOADING, FAILED and INSTALLED
                            // change the UI.
                            case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
                                LogE.e("tony","confirmation");
                                FirebaseUtils.getInstance().logEvent("module_download_confirmation");
                                break;
                            case SplitInstallSessionStatus.DOWNLOADED:
                                LogE.e("tony","DOWNLOADED");
                                FirebaseUtils.getInstance().logEvent("module_download_success");
                                break;
                            case SplitInstallSessionStatus.DOWNLOADING:
                                try {
                                    LogE.e("tony","正在下载");
                                    // Sizes are converted to KB before taking the ratio, which is
                                    // then scaled to percent. Example: 2048 KB total with 512 KB
                                    // downloaded gives 0.25, so the progress is 25. With a total
                                    // of 0, the 0/0 division yields NaN, which casts to 0.
                                    float total = (float) state.totalBytesToDownload() / 1024;
                                    float downloaded = (float) state.bytesDownloaded() / 1024;
                                    LogE.e("tony","total:"+total);
                                    LogE.e("tony","downloaded:"+downloaded);
                                    float Progress=downloaded/total;
                                    LogE.e("tony","Progress:"+Progress);
                                    mProgressbar.setProgress((int) (Progress*100));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            case SplitInstallSessionStatus.FAILED:
                                try {
                                    // Hiding the panel on failure lets the DIY and templates tabs
                                    // open the module dialog again, since they only do so while
                                    // the panel is GONE.
                                    mFlModuleDownload.setVisibility(View.GONE);
                                    Toast.makeText(MainActivity.this, getResources().getString(R.string.manage_download_failed), Toast.LENGTH_LONG).show();
                                    LogE.e("tony","FAILED");
                                    FirebaseUtils.getInstance().logEvent("module_download_failed");
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            case SplitInstallSessionStatus.INSTALLED:
                                LogE.e("tony","INSTALLED");
                                try {
                                    // The panel stays visible with the completion text after
                                    // install. The next click on a module tab finds the module
                                    // installed and hides the panel.
                                    notInstallManage = false;
                                    mProgressbar.setVisibility(View.GONE);
                                    mTvDownload.setText(getResources().getString(R.string.manage_download_complete));
                                    mDiyRed.setVisibility(View.GONE);
                                    mTemplateRed.setVisibility(View.GONE);
                                    FirebaseUtils.getInstance().logEvent("module_download_installed");
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            case SplitInstallSessionStatus.INSTALLING:
                                LogE.e("tony","INSTALLING");
                                FirebaseUtils.getInstance().logEvent("module_download_installing");
                                break;
                            case SplitInstallSessionStatus.CANCELING:
                                LogE.e("tony","CANCELING");
                                FirebaseUtils.getInstance().logEvent("module_download_canceling");
                                break;
                            case SplitInstallSessionStatus.CANCELED:
                                LogE.e("tony", "CANCELED");
                                FirebaseUtils.getInstance().logEvent("module_download_canceled");
                                break;
                        }
                    }
                }
            };
            // Removing the previous listener means that starting another download does not leave
            // several listeners reacting to updates.
            if (mInstallListener != null) {
                splitInstallManager.unregisterListener(mInstallListener);
            }
            mInstallListener = listener;
            splitInstallManager.registerListener(listener);
            // Creates a request to install a module.
            SplitInstallRequest request =
                    SplitInstallRequest.newBuilder()
                            .addModule("manage")
                            .build();

            // The returned session id is stored on success. On failure, only a
            // SplitInstallException's error code is logged, as a bundle event.
            splitInstallManager.startInstall(request)
                    .addOnSuccessListener(new OnSuccessListener<Integer>() {
                        @Override
                        public void onSuccess(Integer sessionId) {
                            if (sessionId != null){
                                mySessionId = sessionId;
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            try {
                                if (e instanceof SplitInstallException){
                                    SplitInstallException e1 = (SplitInstallException) e;
                                    int errorCode = e1.getErrorCode();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("errorcode",errorCode);
                                    FirebaseUtils.getInstance().logEventBundle("module_failure_errorcode",bundle);
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Manual update check. Every callback hides mMainProgress, and a found update is always shown
     * as a non-forced dialog, whatever isForce reports.
     */
    private void checkUpdate() {
        UpdateManager.checkUpdate(new UpdateCallBack() {
            @Override
            public void onNoUpdate() {
                mMainProgress.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, getResources().getString(R.string.current), Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onUpdate(String version, boolean isForce) {
                mMainProgress.setVisibility(View.GONE);
                DialogUtils.showUpdateDialog(MainActivity.this, version, false);
            }

            @Override
            public void onFailure() {
                mMainProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Automatic check that only reacts when an update exists, passing isForce through so the
     * dialog may be forced.
     */
    private void autoCheckUpdate() {
        UpdateManager.autoCheckUpdate(new AutoUpdateCallBack() {
            @Override
            public void onUpdate(String version, boolean isForce) {
                DialogUtils.showUpdateDialog(MainActivity.this, version, isForce);
            }
        });
    }

    /**
     * Runs the automatic update check, handles launch extras that switch tabs, open the permission
     * dialog or clear notifications, and copies two bundled files to app storage on a pool thread.
     */
    @Override
    protected void onViewPosted() {
        super.onViewPosted();
        autoCheckUpdate();
        // Each extra is checked on its own, so a single intent can trigger several of these
        // branches.
        if (getIntent() != null){
            String push = getIntent().getStringExtra("push");
            if (push != null && "Seven".equals(push)){
                FirebaseUtils.getInstance().logEvent("SevenPushClick");
            }

            if (getIntent().getBooleanExtra("open_notifi_per",false)){
                FirebaseUtils.getInstance().logEvent("guide_notifi_per_click");
                // 获取NotificationManager实例
                try {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // 取消通知
                    if (notificationManager != null){
                        // Both guide extras dismiss the notification posted under the same fixed
                        // id.
                        notificationManager.cancel(20221010);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            if (getIntent().getBooleanExtra("open_notifi_set",false)){
                FirebaseUtils.getInstance().logEvent("guide_notifi_set_click");
                // 获取NotificationManager实例
                try {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // 取消通知
                    if (notificationManager != null){
                        notificationManager.cancel(20221010);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Kept in a field because onViewShown and the grant checks in judgeNotifiPer and
            // judgePer read it later.
            openNotifiPermission = getIntent().getBooleanExtra("open_notifi_permission", false);
            if (LogE.isLog){
                LogE.e("wbb","initData:"+openNotifiPermission);
            }
            // 判断是否是通过消息推送逻辑
            if (openNotifiPermission){
                FirebaseUtils.getInstance().logEvent("per_guide_notifi_click");
                // Opens the permission dialog straight from the push and then dismisses that
                // push's notification, which uses a different fixed id than the guide extras.
                permisionDialog = showPermissionDialog(MainActivity.this,false);

                // 获取NotificationManager实例
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // 取消通知
                if (notificationManager != null){
                    notificationManager.cancel(201922);
                }
            }

            // Jumps to the templates page, which is index 2 when the search tab exists and 1
            // otherwise, and restyles the bottom bar to match.
            if (getIntent().getBooleanExtra("to_templates", false)){
                if (mMainViewpager != null){
                        if (isEnglishUser) {
                            mMainViewpager.setCurrentItem(2);
                        } else {
                            mMainViewpager.setCurrentItem(1);
                        }
                        mImHome.setImageResource(R.drawable.ic_unselect_home);
                        mImTemplate.setImageResource(R.drawable.ic_select_template);
                        mImMe.setImageResource(R.drawable.ic_me);
                        mTvHome.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                        mTvTemplate.setTextColor(getResources().getColor(R.color.white));
                        mTvMe.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                }
            }

            if (getIntent().getBooleanExtra("go_to_main_bg", false)){
                if (LogE.isLog){
                    LogE.e("tony","go_to_main_bg");
                }
                if (mMainViewpager != null){
                    mMainViewpager.setCurrentItem(0);
                }
                FirebaseUtils.getInstance().logEvent("notifi_click_bg");
            }
        }

        // Runs off the UI thread. The watermark image and the share video are written into the
        // external files directory only when missing, so later launches skip the copy.
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String waterMarkPath = FlashApplication.getInstance().getExternalFilesDir("")+"/watermark.png";
                if (!new File(waterMarkPath).exists()){
                    FilePathUtils.saveWaterMark(getApplicationContext());
                }

                String savePathDir = FlashApplication.getInstance().getExternalFilesDir("")+"/share.mp4";
                if (!new File(savePathDir).exists()){
                    FilePathUtils.saveShare(getApplicationContext());
                }
            }
        });
    }

    /**
     * Chooses the permission UI. Without phone permission the full dialog opens. After a grant
     * relaunch (isRequestPer), it reopens only while some permission is still missing, so the user
     * can continue with the rest. Otherwise DialogUtils' dialog is shown, unless the launch came
     * from the notification-permission push.
     */
    @Override
    protected void onViewShown() {
        super.onViewShown();
        if (!PermissionUtil.checkPhonePermission(this)) {
            permisionDialog = showPermissionDialog(MainActivity.this,false);
        }else {
            if (isRequestPer){
                if (!PermissionUtil.checkAllPermission(getApplicationContext())){
                    permisionDialog = showPermissionDialog(MainActivity.this,false);
                }
            }else {
                if (!openNotifiPermission){
                    DialogUtils.openDialogPermissionDialog(MainActivity.this,isUserFirst);
                }
            }
        }
    }

    /**
     * Builds the pager and bottom bar, reads launch extras, records first-run analytics, checks
     * for the "manage" module, and starts consent and ads setup. Everything runs in one try, so an
     * exception skips all of the setup after it.
     */
    @Override
    protected void initView() {
        try {
            isOnCreate = true;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            FlashApplication.getInstance().setListActivity(this);
            setContentView(R.layout.activity_main);
            // Computed before the adapter is filled, because it decides whether the search page
            // exists and so every later page index.
            isEnglishUser = "en".equals(AppPreferences.getSwitchLanguage());
            typeface = TypeFaceUtil.getRobotoRegular();
            mMainProgress = (ProgressBar) findViewById(R.id.main_progress);

            mMainViewpager = findViewById(R.id.main_viewpager);
            // Keeps two pages on each side of the current one attached. With three pages all of
            // them stay alive, and with four the page farthest away may be released.
            mMainViewpager.setOffscreenPageLimit(2);

            HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(getSupportFragmentManager());
            mainFragment = new MainFragment();
            SearchFragment searchFragment = new SearchFragment();
            TemplatesFragment templatesFragment = new TemplatesFragment();
            MeFragment meFragment = new MeFragment();
            // The order of addFragment defines the indices used by setCurrentItem. Home is always
            // 0, search is added only for English users, and templates and me follow it.
            adapter.addFragment(mainFragment, getString(R.string.home));
            if (isEnglishUser){
                adapter.addFragment(searchFragment, getString(R.string.search));
            }
            adapter.addFragment(templatesFragment, getString(R.string.templates));
            adapter.addFragment(meFragment, getString(R.string.me));

            mMainViewpager.setScanScroll(false);
            mMainViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Only logs the selected index. Bottom-bar styling is done by the click
                    // handlers, not here.
                    switch (i) {
                        case 0:
                            if (LogE.isLog) {
                                LogE.e("callscreen", "popularFragment");
                            }
                            break;
                        case 1:
                            if (LogE.isLog) {
                                LogE.e("callscreen", "latestFragment");
                            }
                            break;
                        case 2:
                            if (LogE.isLog) {
                                LogE.e("callscreen", "exploreFragment");
                            }
                            break;
                            default:break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            mMainViewpager.setAdapter(adapter);

        mFlHome = (FrameLayout) findViewById(R.id.fl_home);
        mImHome = (ImageView) findViewById(R.id.im_home);
        mTvHome = (TextView) findViewById(R.id.tv_home);
        mFlDiy = (FrameLayout) findViewById(R.id.fl_diy);
        mTvDiy = (TextView) findViewById(R.id.tv_diy);
        mFlTemplate = (FrameLayout) findViewById(R.id.fl_template);
        mImTemplate = (ImageView) findViewById(R.id.im_template);
        mTvTemplate = (TextView) findViewById(R.id.tv_template);
        mFlMe = (FrameLayout) findViewById(R.id.fl_me);
        mImMe = (ImageView) findViewById(R.id.im_me);
        mTvMe = (TextView) findViewById(R.id.tv_me);
        mDiyRed = (View) findViewById(R.id.diy_red);
        mTemplateRed = (View) findViewById(R.id.template_red);

        mFlModuleDownload = (FrameLayout) findViewById(R.id.fl_module_download);

        mFlSearch = (FrameLayout) findViewById(R.id.fl_search);
        mImSearch = (ImageView) findViewById(R.id.im_search);
        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mFlDiyRed = (FrameLayout) findViewById(R.id.fl_diy_red);

            // English users get the search tab and the alternate DIY button, and the standard DIY
            // button is hidden. Both DIY buttons still get click listeners below.
            if (isEnglishUser){
                mFlSearch.setVisibility(View.VISIBLE);
                mFlDiyRed.setVisibility(View.VISIBLE);
                mFlDiy.setVisibility(View.GONE);
            }

        mTvDownload = (TextView) findViewById(R.id.tv_download);
        mTvDownload.setTypeface(typeface);

        mProgressbar = (RoundedProgressBar) findViewById(R.id.progressbar);
        mProgressbar.setColorBg("#999999");

        mTvHome.setTypeface(typeface);
        mTvDiy.setTypeface(typeface);
        mTvTemplate.setTypeface(typeface);
        mTvMe.setTypeface(typeface);
        mTvSearch.setTypeface(typeface);

        mFlHome.setOnClickListener(this);
        mFlDiy.setOnClickListener(this);
        mFlTemplate.setOnClickListener(this);
        mFlMe.setOnClickListener(this);
            mFlSearch.setOnClickListener(this);
        mFlDiyRed.setOnClickListener(this);
        // When Utils.getIsFirstNew() reports true, logs the first-show events and stores the
        // current version name and install time in preferences.
        if (Utils.getIsFirstNew()) {
            mFirebaseAnalytics.logEvent("home_first_all_show_count_new", null);
            mFirebaseAnalytics.logEvent("home_first_all_show_count_new_m", null);
            if ("en".equals(AppPreferences.getSwitchLanguage())) {
                mFirebaseAnalytics.logEvent("home_first_all_show_count_new_en", null);
            }
            AppPreferences.setNewVersion(Utils.getVersionName(getApplicationContext()));
            AppPreferences.setFirstInstallTime(System.currentTimeMillis());
        }
        mFirebaseAnalytics.logEvent("HOME_MAIN_SHOW", null);

        isRequestPer = getIntent().getBooleanExtra("isRequestPer",false);

        //首页回来判断引导权限弹窗是不是第一次展示，用来埋点用的
        if (AppPreferences.getFirstShowPerDialog()){
            isUserFirst = true;
        }
            if (LogE.isLog) {
                LogE.e("tony", "FirstShowPerDialog:" + isUserFirst);
            }

            // These notification extras only read the launch intent. open_diy opens
            // RecordVideoActivity only when "manage" is installed and is otherwise ignored.
            if (getIntent() != null){
                if ("open_resource_update".equals(getIntent().getStringExtra("resource_update_notifi"))){
                    if (LogE.isLog){
                        LogE.e("fcm","open_resource_update");
                    }
                    if (mMainViewpager != null){
                        mMainViewpager.setCurrentItem(0);
                    }
                }

                if ("open_published".equals(getIntent().getStringExtra("published"))){
                    if (LogE.isLog){
                        LogE.e("fcm","open_published");
                    }
                    FirebaseUtils.getInstance().logEvent("fcm_publisded_open");
                    if (mMainViewpager != null){
                        mMainViewpager.setCurrentItem(0);
                    }
                }

                if ("open_diy".equals(getIntent().getStringExtra("open_diy_notifi"))){
                    if (LogE.isLog){
                        LogE.e("fcm","open_diy_notifi");
                    }
                    if (SplitInstallManagerFactory.create(getApplicationContext()).getInstalledModules().contains("manage")) {
                        startActivity(new Intent(MainActivity.this, RecordVideoActivity.class));
                        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                    }
                }
            }
        // Creates an instance of SplitInstallManager.
        splitInstallManager = SplitInstallManagerFactory.create(getApplicationContext());
        // A missing module shows the red dots on the DIY and templates tabs and arms the back-key
        // module prompt.
        if (!splitInstallManager.getInstalledModules().contains("manage")) {
            mDiyRed.setVisibility(View.VISIBLE);
            mTemplateRed.setVisibility(View.VISIBLE);
            notInstallManage = true;
        }

        registerHomeListener();
        com.android.boom.Utils.startSignatureTrack(this);

        // Android 12 and later limit starting foreground services from the background, so the
        // service is only asked to go foreground while the app is in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (FlashApplication.getInstance().isAppForegrounded) {
                startForegroundService();
            }
        }

            initAdmobAndGDPR();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles the call screening role request (code 1) and the result from RecordVideoActivity
     * (code 456). Any exception is caught so a result never crashes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1) {
                // requestRole is only started from the permission dialog's button, so the dialog's
                // views are already bound when this result arrives.
                if (resultCode == RESULT_OK) {
                    if (LogE.isLog) {
                        LogE.e("wbb", "Your app is now the call screening app");
                    }
                    if (isUserFirst){
                        FirebaseUtils.getInstance().logEvent("frist_request_default_callscreen_per_ok");
                    }
                    FirebaseUtils.getInstance().logEvent("enabledtdefatulcallscreening");

                    if (PermissionUtil.isAllowOnOtherAppsTop()){
                        FirebaseUtils.getInstance().logEvent("enabledtdefatulcallscreeningoverlayper");
                        if (mDialogPermissionOverlaySetImage.getVisibility() == View.GONE) {
                            mDialogPermissionOverlaySet.setVisibility(View.GONE);
                            mDialogPermissionOverlaySetImage.setVisibility(View.VISIBLE);
                        }
                    }
                    // If every permission is now granted, the first-show flag is cleared and the
                    // dialog closes. Otherwise only the default call screening row is marked done.
                    if (PermissionUtil.checkAllPermission(getApplicationContext())){
                        AppPreferences.setFirstShowPerDialog(false);
                        if (permisionDialog != null){
                            if (permisionDialog.isShowing()){
                                permisionDialog.dismiss();
                            }
                        }
                    }else {
                        mTvDefalutSet.setVisibility(View.GONE);
                        mIvDefaultSetImage.setVisibility(View.VISIBLE);
                    }
                    // 创建一个本地广播Intent
                    Intent localIntent = new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST);
                    // 发送本地广播
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
                    if (LogE.isLog){
                        LogE.e("wbb","开启了");
                    }
                } else {
                    if (LogE.isLog) {
                        LogE.e("wbb", "Your app is not the call screening app");
                    }
                }
            }

            // Result code 654 from RecordVideoActivity switches to the templates tab (2 for
            // English, 1 otherwise), but only if that tab is not already selected.
            if (requestCode == 456 && resultCode == 654) {
                if (mMainViewpager != null && mMainViewpager.getCurrentItem() != (isEnglishUser ? 2 : 1)) {
                    if (isEnglishUser) {
                        mMainViewpager.setCurrentItem(2);
                    } else {
                        mMainViewpager.setCurrentItem(1);
                    }
                    mImHome.setImageResource(R.drawable.ic_unselect_home);
                    mImSearch.setImageResource(R.drawable.ic_unselect_search);
                    mImTemplate.setImageResource(R.drawable.ic_select_template);
                    mImMe.setImageResource(R.drawable.ic_me);
                    mTvSearch.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                    mTvHome.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                    mTvTemplate.setTextColor(getResources().getColor(R.color.white));
                    mTvMe.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Bottom-bar clicks. Each branch selects a page and restyles all four icons and labels, so
     * exactly one tab shows as selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_home:
                mMainViewpager.setCurrentItem(0);
                mImHome.setImageResource(R.drawable.ic_select_home);
                mImSearch.setImageResource(R.drawable.ic_unselect_search);
                mImTemplate.setImageResource(R.drawable.ic_unselect_template);
                mImMe.setImageResource(R.drawable.ic_me);
                mTvHome.setTextColor(getResources().getColor(R.color.white));
                mTvSearch.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                mTvTemplate.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                mTvMe.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                break;
            // Index 1 is the search page only for English users. For other users this button stays
            // hidden.
            case R.id.fl_search:
                mMainViewpager.setCurrentItem(1);
                mImSearch.setImageResource(R.drawable.ic_select_search);
                mImHome.setImageResource(R.drawable.ic_unselect_home);
                mImTemplate.setImageResource(R.drawable.ic_unselect_template);
                mImMe.setImageResource(R.drawable.ic_me);
                mTvSearch.setTextColor(getResources().getColor(R.color.white));
                mTvHome.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                mTvTemplate.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                mTvMe.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                FirebaseUtils.getInstance().logEvent("main_search_tab_click");
                break;
            // With "manage" installed, the panel is hidden and RecordVideoActivity opens for
            // result 456 once video recording permission is held or granted. Without it, the
            // module dialog only opens when no download panel is showing, so a running download is
            // not started twice.
            case R.id.fl_diy:
                if (splitInstallManager.getInstalledModules().contains("manage")) {
                    if (mFlModuleDownload.getVisibility() == View.VISIBLE){
                        mFlModuleDownload.setVisibility(View.GONE);
                    }

                    LogE.e("tony", "已下载对应的模块");

                    if (PermissionUtil.checkSelfPermissionRecordVideo(getApplicationContext())) {
                        startActivityForResult(new Intent(getApplicationContext(), RecordVideoActivity.class), 456);
                        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    } else {
                        PermissionUtil.requestRecordVideoPermission(MainActivity.this, new PermissionUtil.PermissionCallBack() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
                                startActivityForResult(intent, 456);
                                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                            }

                            @Override
                            public void onDenied() {

                            }
                        });
                    }
                    FirebaseUtils.getInstance().logEvent("main_diy_tab_click");
                } else {
                    LogE.e("tony", "没有下载模块");
                    if (mFlModuleDownload.getVisibility() == View.GONE){
                        isTemplateClick = false;
                        showModuleDialog();
                    }
                }
                break;
            // Same flow as fl_diy. This is the DIY button shown to English users.
            case R.id.fl_diy_red:
                if (splitInstallManager.getInstalledModules().contains("manage")) {
                    if (mFlModuleDownload.getVisibility() == View.VISIBLE){
                        mFlModuleDownload.setVisibility(View.GONE);
                    }

                    LogE.e("tony", "已下载对应的模块");

                    if (PermissionUtil.checkSelfPermissionRecordVideo(getApplicationContext())) {
                        startActivityForResult(new Intent(getApplicationContext(), RecordVideoActivity.class), 456);
                        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    } else {
                        PermissionUtil.requestRecordVideoPermission(MainActivity.this, new PermissionUtil.PermissionCallBack() {
                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
                                startActivityForResult(intent, 456);
                                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                            }

                            @Override
                            public void onDenied() {

                            }
                        });
                    }
                    FirebaseUtils.getInstance().logEvent("main_diy_tab_click");
                } else {
                    LogE.e("tony", "没有下载模块");
                    if (mFlModuleDownload.getVisibility() == View.GONE){
                        isTemplateClick = false;
                        showModuleDialog();
                    }
                }
                break;
            // Me is index 3 when the search page exists and 2 otherwise.
            case R.id.fl_me:
                if (isEnglishUser){
                    mMainViewpager.setCurrentItem(3);
                } else {
                    mMainViewpager.setCurrentItem(2);
                }
                mImHome.setImageResource(R.drawable.ic_unselect_home);
                mImSearch.setImageResource(R.drawable.ic_unselect_search);
                mImTemplate.setImageResource(R.drawable.ic_unselect_template);
                mImMe.setImageResource(R.drawable.ic_select_me);
                mTvSearch.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                mTvHome.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                mTvTemplate.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                mTvMe.setTextColor(getResources().getColor(R.color.white));
                FirebaseUtils.getInstance().logEvent("main_me_tab_click");
                break;
            // Templates is gated by the module like DIY. isTemplateClick = true makes
            // downloadModule place the panel under this tab.
            case R.id.fl_template:
                if (splitInstallManager.getInstalledModules().contains("manage")) {
                    if (mFlModuleDownload.getVisibility() == View.VISIBLE){
                        mFlModuleDownload.setVisibility(View.GONE);
                    }

                    LogE.e("tony", "已下载对应的模块");

                    if (isEnglishUser) {
                        mMainViewpager.setCurrentItem(2);
                    } else {
                        mMainViewpager.setCurrentItem(1);
                    }
                    mImHome.setImageResource(R.drawable.ic_unselect_home);
                    mImSearch.setImageResource(R.drawable.ic_unselect_search);
                    mImTemplate.setImageResource(R.drawable.ic_select_template);
                    mImMe.setImageResource(R.drawable.ic_me);
                    mTvSearch.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                    mTvHome.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                    mTvTemplate.setTextColor(getResources().getColor(R.color.white));
                    mTvMe.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                    FirebaseUtils.getInstance().logEvent("main_templates_tab_click");
                } else {
                    LogE.e("tony", "没有下载模块");
                    if (mFlModuleDownload.getVisibility() == View.GONE){
                        isTemplateClick = true;
                        showModuleDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by the timer every 500 ms. Once notification-listener access is on, it stops the poll
     * and starts MainActivity with isRequestPer so onViewShown can show the remaining permissions.
     * It touches no views, which matters because it runs on the Timer's thread.
     */
    final void judgeNotifiPer(boolean isBack) {
        try {
            if (PermissionUtil.notificationListenerEnable()) {
                timerTask.cancel();
                Intent intent = new Intent();
                intent.putExtra("isRequestPer", true);
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                if (LogE.isLog) {
                    LogE.e("wbb", "开启了");
                }
                FirebaseUtils.getInstance().logEvent("notification_permission_open_count");
                if (isUserFirst) {
                    FirebaseUtils.getInstance().logEvent("frist_request_notifi_contacts_per_ok");
                }
                if (isBack) {
                    FirebaseUtils.getInstance().logEvent("back_per_dialog_notifi_enabled");
                }
                if (openNotifiPermission){
                    FirebaseUtils.getInstance().logEvent("notifi_per_notifi_enabled");
                }
                // Clears the first-show flag only when every permission is now held, not just this
                // one.
                if (PermissionUtil.checkAllPermission(getApplicationContext())) {
                    AppPreferences.setFirstShowPerDialog(false);
                }
            } else {
                if (LogE.isLog) {
                    LogE.e("wbb", "未开启");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overlay counterpart of judgeNotifiPer, with the same thread rule and relaunch. Its events
     * are tagged for the overlay grant.
     */
    final void judgePer(boolean isBack) {
        try {
            if (PermissionUtil.isAllowOnOtherAppsTop()) {
                timerTask.cancel();
                Intent intent = new Intent();
                intent.putExtra("isRequestPer", true);
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                if (LogE.isLog) {
                    LogE.e("wbb", "开启了");
                }
                FirebaseUtils.getInstance().logEvent("overlay_permission_open_count");
                if (isUserFirst) {
                    FirebaseUtils.getInstance().logEvent("frist_request_overlay_per_ok");
                }
                if (isBack) {
                    FirebaseUtils.getInstance().logEvent("back_per_dialog_overlay_enabled");
                }
                if (openNotifiPermission){
                    FirebaseUtils.getInstance().logEvent("notifi_per_overlay_enabled");
                }
                if (PermissionUtil.checkAllPermission(getApplicationContext())) {
                    AppPreferences.setFirstShowPerDialog(false);
                }
            } else {
                if (LogE.isLog) {
                    LogE.e("wbb", "未开启");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示权限授权弹窗
     */
    public AlertDialog showPermissionDialog(final Activity activity,boolean isBack) {
        try {
            // Timer.cancel drops any poll left from an earlier dialog before this dialog gets its
            // own Timer. The poll tasks below are scheduled on that Timer.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();

            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_permission, null);
            mDialogPermissionTitle = (TextView) view.findViewById(R.id.dialog_permission_title);
            mDialogPermissionPhoneTitle = (TextView) view.findViewById(R.id.dialog_permission_phone_title);
            mDialogPermissionPhoneMassage = (TextView) view.findViewById(R.id.dialog_permission_phone_massage);
            mDialogPermissionPhoneSettingClick = (FrameLayout) view.findViewById(R.id.dialog_permission_phone_setting_click);
            mDialogPermissionPhoneSetting = (TextView) view.findViewById(R.id.dialog_permission_phone_setting);
            mDialogPermissionPhoneSetImage = (ImageView) view.findViewById(R.id.dialog_permission_phone_set_image);
            mDialogPermissionCallTitle = (TextView) view.findViewById(R.id.dialog_permission_call_title);
            mDialogPermissionCallMassage = (TextView) view.findViewById(R.id.dialog_permission_call_massage);
            mDialogPermissionPhoneCallSetClick = (FrameLayout) view.findViewById(R.id.dialog_permission_phone_call_set_click);
            mDialogPermissionPhoneCallSet = (TextView) view.findViewById(R.id.dialog_permission_phone_call_set);
            mDialogPermissionCallSetImage = (ImageView) view.findViewById(R.id.dialog_permission_call_set_image);
            mDialogPermissionClose = (ImageView) view.findViewById(R.id.dialog_permission_close);
            mDialogPermissionOverlayTitle = (TextView) view.findViewById(R.id.dialog_permission_overlay_title);
            mDialogPermissionOverlayMassage = (TextView) view.findViewById(R.id.dialog_permission_overlay_massage);
            mDialogPermissionOverlaySetClick = (FrameLayout) view.findViewById(R.id.dialog_permission_overlay_set_click);
            mDialogPermissionOverlaySet = (TextView) view.findViewById(R.id.dialog_permission_overlay_set);
            mDialogPermissionOverlaySetImage = (ImageView) view.findViewById(R.id.dialog_permission_overlay_set_image);
            mClNotifi = (ConstraintLayout) view.findViewById(R.id.cl_notifi);
            ll_overlay = (ConstraintLayout) view.findViewById(R.id.ll_overlay);
            mLlDefaultCallscreening = (ConstraintLayout) view.findViewById(R.id.ll_default_callscreening);
            mLlDefaultCallscreeningPer = (LinearLayout) view.findViewById(R.id.ll_default_callscreening_per);
            mTvDefaultTitle = (TextView) view.findViewById(R.id.tv_default_title);
            mTvDefaultMassage = (TextView) view.findViewById(R.id.tv_default_massage);
            mFlDefaultCallscreeningSetClick = (FrameLayout) view.findViewById(R.id.fl_default_callscreening_set_click);
            mTvDefalutSet = (TextView) view.findViewById(R.id.tv_defalut_set);
            mIvDefaultSetImage = (ImageView) view.findViewById(R.id.iv_default_set_image);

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

            // Phone and contacts row. On grant it marks the row done and lets the trending
            // fragment match contacts. A null fragment is caught by the surrounding try.
            mDialogPermissionPhoneSettingClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtil.requestPhoneAndContactsPermission(activity, new PermissionUtil.PermissionCallBack() {
                        @Override
                        public void onGranted() {
                            try {
                                if (isUserFirst){
                                    FirebaseUtils.getInstance().logEvent("frist_request_phone_contacts_per_ok");
                                }
                                mDialogPermissionPhoneSetting.setVisibility(View.GONE);
                                mDialogPermissionPhoneSetImage.setVisibility(View.VISIBLE);
                                if (PermissionUtil.checkAllPermission(getApplicationContext())) {
                                    AppPreferences.setFirstShowPerDialog(false);
                                }
                                mainFragment.trendingFragment.isCanMatch = true;
                                mainFragment.trendingFragment.matchContactsVideoCallerId();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDenied() {

                        }
                    });
                    FirebaseUtils.getInstance().logEvent("phone_permission_set_count");
                    if (isUserFirst) {
                        FirebaseUtils.getInstance().logEvent("frist_request_phone_contacts_per");
                    }
                }
            });
            // Notification-access row. It only acts while access is off: it shows tips, opens the
            // system settings page, and starts polling.
            mDialogPermissionPhoneCallSetClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!PermissionUtil.notificationListenerEnable()) {
                            isRequest = true;
                            PermissionUtil.showTips(activity);
                            PermissionUtil.gotoNotificationAccessSetting(activity);

                            // Cancels the previous poll task so only one check runs at a time on
                            // this dialog's Timer.
                            if (timerTask != null) {
                                timerTask.cancel();
                            }

                            // 每500ms检查一次通知使用权是否已开启
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    judgeNotifiPer(isBack);
                                }
                            };
                            // First run with no delay, then every 500 ms, until judgeNotifiPer
                            // sees the grant or onRestart cancels the task.
                            timer.schedule(timerTask, 0, 500);
                        }
                        FirebaseUtils.getInstance().logEvent("not_permission_set_count");
                        if (isUserFirst) {
                            FirebaseUtils.getInstance().logEvent("frist_request_notifi_contacts_per");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
            // The default call screening row is only active on devices where
            // Utils.isSpecialDevices() is true. It starts requestRole, whose result comes back as
            // request code 1.
            mFlDefaultCallscreeningSetClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Utils.isSpecialDevices()) {
                            requestRole();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Overlay row. Request code 10021 has no branch in onActivityResult, so the grant is
            // detected by the judgePer poll and by onResume.
            mDialogPermissionOverlaySetClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!PermissionUtil.isAllowOnOtherAppsTop()) {
                            isRequest = true;

                            PermissionUtil.showOverlayTips(activity);
                            Intent CONTENT_URI = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(CONTENT_URI, 10021);

                            FirebaseUtils.getInstance().logEvent("overlay_permission_set_count");
                            if (isUserFirst) {
                                FirebaseUtils.getInstance().logEvent("frist_request_overlay_per");
                            }

                            if (timerTask != null) {
                                timerTask.cancel();
                            }
                            // 每500ms检查一次悬浮窗权限是否已开启
                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    judgePer(isBack);
                                }
                            };
                            timer.schedule(timerTask, 0, 500);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Initial row state comes from the current permissions, so rows already granted show
            // the done image instead of the set button.
            if (PermissionUtil.checkPhonePermission(activity)) {
                mDialogPermissionPhoneSetting.setVisibility(View.GONE);
                mDialogPermissionPhoneSetImage.setVisibility(View.VISIBLE);
            }

            // On devices where Utils.isSpecialDevices() is true, the call screening role row
            // replaces the notification-access row.
            if (Utils.isSpecialDevices()) {
                mLlDefaultCallscreening.setVisibility(View.VISIBLE);
                mClNotifi.setVisibility(View.GONE);
                if (PermissionUtil.isDefaultCallScreeningApp(getApplicationContext())) {
                    if (LogE.isLog) {
                        LogE.e("wbb", "isDefaultCallScreeningApp");
                    }
                    mTvDefalutSet.setVisibility(View.GONE);
                    mIvDefaultSetImage.setVisibility(View.VISIBLE);
                }
            } else {
                mClNotifi.setVisibility(View.VISIBLE);
            }

            if (PermissionUtil.notificationListenerEnable()) {
                mDialogPermissionPhoneCallSet.setVisibility(View.GONE);
                mDialogPermissionCallSetImage.setVisibility(View.VISIBLE);
            }

            if (PermissionUtil.isAllowOnOtherAppsTop()) {
                if (mDialogPermissionOverlaySetImage.getVisibility() == View.GONE) {
                    mDialogPermissionOverlaySet.setVisibility(View.GONE);
                    mDialogPermissionOverlaySetImage.setVisibility(View.VISIBLE);
                }
            }

            // The key listener returns false, so the back key keeps its default handling by the
            // dialog.
            final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialog)
                    .setView(view)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_UP &&
                                    keyCode == KeyEvent.KEYCODE_BACK) {
                                event.getRepeatCount();
                            }
                            return false;
                        }
                    })
                    .create();

            // A touch outside does not dismiss the dialog. It closes through the close button, the
            // back key, or once every permission is granted.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            if (isBack){
                FirebaseUtils.getInstance().logEvent("back_per_dialog_show");

            }
            if (isUserFirst) {
                FirebaseUtils.getInstance().logEvent("frist_show_permission_dialog_count");
            }

            FirebaseUtils.getInstance().logEvent("show_permission_dialog_count");

            mDialogPermissionClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each home-button press stores an exit flag in preferences. The watcher is stopped in
     * onDestroy.
     */
    private void registerHomeListener() {
        mHomeWatcher = new HomeListener(this);
        mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                AppPreferences.setExitApp(true);
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        mHomeWatcher.startWatch();
    }

    /**
     * Back is always consumed. The first time while "manage" is missing and the preference allows,
     * the module dialog opens and the preference is turned off. After that, a loaded exit native
     * ad opens BackAdActivity, and otherwise the home screen is shown without finishing this
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (LogE.isLog){
                    LogE.e("wbb","onKeyDownclickKeyBack:"+clickKeyBack);
                }
                if (notInstallManage && AppPreferences.getShowManageDialog()) {
                    AppPreferences.setShowManageDialog(false);
                    showModuleDialog();
                    return true;
                }
                if (AdMobExitTool.getInstance().nativeAds != null) {
                    startActivity(new Intent(MainActivity.this, BackAdActivity.class));
                    return true;
                }else {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stops the permission Timer, removes the install listener so Play Core no longer calls into
     * this destroyed activity, and stops the home watcher.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (timer != null){
                timer.cancel();
            }
            if (splitInstallManager != null && mInstallListener != null) {
                splitInstallManager.unregisterListener(mInstallListener);
            }
            mHomeWatcher.stopWatch();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a new module dialog each time and stores it in moduleDialog. The button ids and
     * labels are crossed: fl_continue shows "no thanks" and only dismisses, while fl_no shows the
     * download label and starts downloadModule.
     */
    private void showModuleDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_manage_account, null);
        TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView)view.findViewById(R.id.tv_content);
        FrameLayout contineAuth = (FrameLayout)view.findViewById(R.id.fl_continue);
        TextView tvCon = (TextView)view.findViewById(R.id.tv_continue);
        FrameLayout smsAuth = (FrameLayout)view.findViewById(R.id.fl_no);
        TextView tvSmsAuth = (TextView)view.findViewById(R.id.tv_no);
        tvTitle.setTypeface(typeface);
        tvContent.setTypeface(typeface);
        tvCon.setTypeface(typeface);
        tvSmsAuth.setTypeface(typeface);

        tvTitle.setText(getResources().getString(R.string.manage_dialog_title));
        tvContent.setText(getResources().getString(R.string.manage_dialog_content));
        tvCon.setText(getResources().getString(R.string.no_thanks));
        tvSmsAuth.setText(getResources().getString(R.string.manage_download));

        contineAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moduleDialog != null) {
                    moduleDialog.dismiss();
                }
            }
        });

        smsAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moduleDialog != null) {
                    moduleDialog.dismiss();
                }
                FirebaseUtils.getInstance().logEvent("module_dialog_click");
                downloadModule();
            }
        });

        moduleDialog = new  AlertDialog.Builder(this, R.style.CustomAlertDialogBackground)
                .setView(view)
                .create();
        moduleDialog.show();
        FirebaseUtils.getInstance().logEvent("module_dialog_show");
    }

    /**
     * Asks for the call screening role on Android 10 and later, with result code 1 handled in
     * onActivityResult. Below Android 10 nothing happens.
     */
    public void requestRole() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);

            Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);

            startActivityForResult(intent, 1);
            if (isUserFirst){
                FirebaseUtils.getInstance().logEvent("frist_request_default_callscreen_per");
            }
            FirebaseUtils.getInstance().logEvent("requestdefatulcallscreening");
        }
    }

    /**
     * Preloads template images into Glide page by page. Each successful page with more to come
     * increments page and calls itself again. Example: a page-1 response with hasNext true loads
     * page 2, and so on. An empty or null page stops the chain.
     */
    private void loadEffectsData() {
        try {
            TemplatesManager.loadEffectsData(page, new TemplatesManager.CallBack() {
                @Override
                public void success(ArrayList<TemplatesInfo> effectsInfos, boolean hasNext) {
                    try {
                        if (effectsInfos != null && effectsInfos.size() > 0) {
                            for (TemplatesInfo info : effectsInfos) {
                                Glide.with(getApplicationContext()).load(info.getImage_url()).preload();
                            }

                            if (hasNext) {
                                page = page + 1;
                                loadEffectsData();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same value as the request code requestRole passes as a literal.
     */
    private static final int REQUEST_ID = 1;


    /**
     * Coming back from a settings screen cancels the poll task if one was started, while the Timer
     * itself is kept. The grant is then checked again in onResume.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isRequest) {
            isRequest = false;
            if (timerTask != null) {
                timerTask.cancel();
            }
        }
        if (LogE.isLog) {
            LogE.e("tony", "onRestart");
        }
    }

    /**
     * Refreshes the permission dialog rows when a dialog has been built, dismisses it once
     * everything is granted, starts the offline download on Wi-Fi, and requests notification
     * posting on the first resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mDialogPermissionPhoneCallSet != null){
            if (mDialogPermissionCallSetImage != null) {
                try {
                    if (PermissionUtil.notificationListenerEnable()) {
                        if (mDialogPermissionCallSetImage.getVisibility() == View.GONE) {
                            mDialogPermissionPhoneCallSet.setVisibility(View.GONE);
                            mDialogPermissionCallSetImage.setVisibility(View.VISIBLE);
                            // Guards against logging the notification-access event again on later
                            // resumes of the same instance.
                            if (!isTongjiGuo){
                                isTongjiGuo = true;
                                FirebaseUtils.getInstance().logEvent("notification_permission_open_count");
                            }
                        }

                        if (PermissionUtil.checkAllPermission(this)){
                            if (permisionDialog != null){
                                permisionDialog.dismiss();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        if (mDialogPermissionOverlaySet != null){
            if (mDialogPermissionOverlaySetImage != null) {
                try {
                    if (PermissionUtil.isAllowOnOtherAppsTop()) {
                        if (mDialogPermissionOverlaySetImage.getVisibility() == View.GONE) {
                            mDialogPermissionOverlaySet.setVisibility(View.GONE);
                            mDialogPermissionOverlaySetImage.setVisibility(View.VISIBLE);
                        }
                        FirebaseUtils.getInstance().logEvent("overlay_permission_open_count");
                        if (PermissionUtil.checkAllPermission(this)) {
                            if (permisionDialog != null){
                                permisionDialog.dismiss();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Runs only until the offline download is marked done. On Wi-Fi the download starts, and
        // on mobile data it is only logged. The two checks are independent.
        if (!AppPreferences.getOfflineDownloaded() && CheckNet.isNetworkAvailable(getApplicationContext())){
            if (CheckNet.isWifi(getApplicationContext())){
                FirebaseUtils.getInstance().logEvent("download_offline_parser_wifi");
                new OfflineDownloadTask().startDownload();
            }
            if (CheckNet.isTraffic(getApplicationContext())){
                FirebaseUtils.getInstance().logEvent("download_offline_parser_mobile");
            }
        }

        // On Android 13 (API 33) and later, POST_NOTIFICATIONS is a runtime permission. It is
        // asked for only on the first resume after initView, and both outcomes are ignored.
        if (isOnCreate) {
            isOnCreate = false;
            if (Build.VERSION.SDK_INT >= 33) {
                if (!PermissionUtil.checkSelfPermission(getApplicationContext(), android.Manifest.permission.POST_NOTIFICATIONS)){
                    PermissionUtil.requestPostNotificationsPermission(this, new PermissionUtil.PermissionCallBack() {
                        @Override
                        public void onGranted() {

                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shows the rate dialog with outside-touch dismissal off and logs its display. Failures are
     * caught and printed.
     */
    private void showRateDialog(Context context) {
        try {
            Dialog dialog = new DialogToRate(context, R.style.CustomDialog4);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            FirebaseUtils.getInstance().logEvent("rate_dilog_show");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void requestRateDialog(Activity context){
    }

    /**
     * Builds the consent request with the under-age tag off and asks UMP for an update. On success
     * it shows the consent form if one is required, then initializes ads if consent allows.
     */
    private void initAdmobAndGDPR() {
        try {
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId("725186CF9D80506F89F49B622428530E")
                    .build();
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();

            consentInformation = UserMessagingPlatform.getConsentInformation(MainActivity.this);
            consentInformation.requestConsentInfoUpdate(
                    MainActivity.this,
                    params,
                    () -> {
                        if (LogE.isLog){
                            LogE.e("admob", "OnConsentInfoUpdateSuccessListener");
                        }
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                MainActivity.this,
                                formError -> {
                                    if (formError != null) {
                                        LogE.e("admob", "loadAndShowError:" + String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                    }
                                    // Consent has been gathered.
                                    if (consentInformation.canRequestAds()) {
                                        initializeMobileAdsSdk();
                                    }
                                    if (LogE.isLog){
                                        LogE.e("admob", "Consent has been gathered.");
                                    }
                                });
                    },
                    requestConsentError -> {
                        if (LogE.isLog){
                            LogE.e("admob", "requestConsentError:" + String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
                        }
                    });
            if (LogE.isLog){
                LogE.e("admob", "consentInformation.canRequestAds():" + consentInformation.canRequestAds());
            }

            // Check if you can initialize the Google Mobile Ads SDK in parallel
            // while checking for new consent information. Consent obtained in
            // the previous session can be used to request ads.
            if (consentInformation.canRequestAds()) {
                initializeMobileAdsSdk();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Initializes Mobile Ads once, on a pool thread. It then returns to the UI thread to load the
     * home fragment's interstitial and rewarded ads and the exit native ad that onKeyDown checks.
     */
    private void initializeMobileAdsSdk() {
        try {
            if (isMobileAdsInitializeCalled.getAndSet(true)) {
                return;
            }

            // Initialize the Google Mobile Ads SDK.
            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    MobileAds.initialize(MainActivity.this.getApplicationContext());
                    if (LogE.isLog) {
                        LogE.e("admob", "initialize");
                    }
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mainFragment != null) {
                                mainFragment.giftInterstitial();
                                if (mainFragment.trendingFragment != null) {
                                    mainFragment.trendingFragment.loadRewardedAd();
                                }
                            }
                            AdMobExitTool.getInstance().initMainBackAd(new AdMobExitTool.LoadedAdListener() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles notification extras when an existing instance receives a new intent. setIntent is
     * not called, so getIntent() elsewhere still returns the original launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (intent != null) {
                String push = intent.getStringExtra("push");
                if (push != null && "Seven".equals(push)) {
                    FirebaseUtils.getInstance().logEvent("SevenPushClick");
                }

                if (intent.getBooleanExtra("open_notifi_per",false)){
                    FirebaseUtils.getInstance().logEvent("guide_notifi_per_click");
                    // 获取NotificationManager实例
                    try {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // 取消通知
                        if (notificationManager != null){
                            notificationManager.cancel(20221010);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                if (intent.getBooleanExtra("open_notifi_set",false)){
                    FirebaseUtils.getInstance().logEvent("guide_notifi_set_click");
                    // 获取NotificationManager实例
                    try {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // 取消通知
                        if (notificationManager != null){
                            notificationManager.cancel(20221010);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                // Overwritten on every new intent, so an intent without the extra resets the flag
                // to false.
                openNotifiPermission = intent.getBooleanExtra("open_notifi_permission", false);
                if (LogE.isLog){
                    LogE.e("wbb","onNewIntent:"+openNotifiPermission);
                }
                // 判断是否是通过消息推送逻辑
                if (openNotifiPermission){
                    FirebaseUtils.getInstance().logEvent("per_guide_notifi_click");
                    permisionDialog = showPermissionDialog(MainActivity.this,false);

                    // 获取NotificationManager实例
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // 取消通知
                    if (notificationManager != null){
                        notificationManager.cancel(201922);
                    }
                }

                if ("open_resource_update".equals(intent.getStringExtra("resource_update_notifi"))){
                    if (LogE.isLog){
                        LogE.e("fcm","open_resource_update");
                    }
                    if (mMainViewpager != null){
                        mMainViewpager.setCurrentItem(0);
                    }
                }

                if ("open_published".equals(intent.getStringExtra("published"))){
                    if (LogE.isLog){
                        LogE.e("fcm","open_published");
                    }
                    FirebaseUtils.getInstance().logEvent("fcm_publisded_open");
                    if (mMainViewpager != null){
                        mMainViewpager.setCurrentItem(0);
                    }
                }

                // Opens RecordVideoActivity only when "manage" is installed. Otherwise the extra
                // is ignored.
                if ("open_diy".equals(intent.getStringExtra("open_diy_notifi"))){
                    if (LogE.isLog){
                        LogE.e("fcm","open_diy_notifi");
                    }
                    if (SplitInstallManagerFactory.create(getApplicationContext()).getInstalledModules().contains("manage")) {
                        startActivity(new Intent(MainActivity.this, RecordVideoActivity.class));
                        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                    }
                }

                // Same templates jump as in onViewPosted: index 2 with the search page, 1 without
                // it.
                if (intent.getBooleanExtra("to_templates", false)){
                    if (mMainViewpager != null){
                            if (isEnglishUser) {
                                mMainViewpager.setCurrentItem(2);
                            } else {
                                mMainViewpager.setCurrentItem(1);
                            }
                            mImHome.setImageResource(R.drawable.ic_unselect_home);
                            mImTemplate.setImageResource(R.drawable.ic_select_template);
                            mImMe.setImageResource(R.drawable.ic_me);
                            mTvHome.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                            mTvTemplate.setTextColor(getResources().getColor(R.color.white));
                            mTvMe.setTextColor(getResources().getColor(R.color.color_aaaaaa));
                    }
                }

                if (intent.getBooleanExtra("go_to_main_bg", false)){
                    if (LogE.isLog){
                        LogE.e("tony","go_to_main_bg");
                    }
                    if (mMainViewpager != null){
                        mMainViewpager.setCurrentItem(0);
                    }
                    FirebaseUtils.getInstance().logEvent("notifi_click_bg");
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
