/*
 * Launch screen that installs the splash screen, runs setup work, and then either shows a
 * first-use start button or waits for an app-open ad before moving on. onViewPosted does one-time
 * work: a server-time request, a country lookup on a pool thread during first runs, a reset of the
 * notification-listener component, and animation set-up. onResume picks the path: the start button
 * and privacy text on first use, otherwise a 5-second countdown when the app-open manager is at
 * this screen. enterMain forwards notification extras to MainActivity, ResultsActivity or the Play
 * Store page. The static singleton, hasEntered, showLoadingAd and hideLoadingAd are public hooks
 * for other classes.
 */
package com.velteren.callerscreen.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.splashscreen.SplashScreen;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.CountryCode;
import com.velteren.callerscreen.module.animationresource.AnimationResourceManager;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.service.NLService;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.HomeListener;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.SingletonHelper;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class StartActivity extends BaseActivity {
    private Handler mHandler = new Handler();
    private TextView mStartPrivacyPolicy;
    private FrameLayout mStartStart;
    private HomeListener mHomeWatcher;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set in onCreate and returned by getInstance; onDestroy does not reset it.
     */
    private static StartActivity singleton;

    private boolean isArabic;
    private LinearLayout mLlAdTips;
    private TextView mTvAdTips;
    /**
     * Set false when the countdown starts, and true only just before onFinish calls enterMain.
     * enterMain itself leaves it unchanged.
     */
    public static boolean hasEntered;
    /**
     * Created only on the ad-waiting branch of onResume, so enterMain and onDestroy must
     * null-check it before cancelling.
     */
    private CountDownTimer countDownTimer;
    /**
     * Filled on the pool thread just before getCode runs. If getCountryCode returns null, the loop
     * in getCode throws, and the catch reports that as 2.
     */
    private List<CountryCode> allCountryCode;
    /**
     * Assigned only on the first match found, and stays null when nothing matches.
     */
    private CountryCode currentCode;

    // Returns 0 when no country could be determined, 1 when it matched a known code, 2 otherwise.
    private int getCode() {
        try {
            String countryISO = SingletonHelper.getCountryISO(getApplicationContext());
            if (LogE.isLog) {
                LogE.e("country", "countryISO=" + countryISO);
            }
            if (countryISO == null || countryISO.equals("")) {
                String country = Utils.getLocalCountry();
                if (LogE.isLog) {
                    LogE.e("country", "country=" + country);
                }
                if (country == null || country.equals("")) {
                    String networkCountry = Utils.getNetworkCountry(getApplicationContext());
                    // Only an empty string returns 0. A null network country throws here, and the
                    // catch reports that as 2.
                    if (networkCountry.equals("")) {
                        return 0;
                    } else {
                        boolean isNotMatched = true;
                        // The first matching entry wins, and break stops the search.
                        for (CountryCode countryCode : allCountryCode) {
                            String tempISO = countryCode.getIso_code().split("/")[0];
                            if (networkCountry.equals(tempISO)) {
                                if (LogE.isLog) {
                                    LogE.e("country", "countryISO:" + country + "    tempISO:" + tempISO);
                                }
                                isNotMatched = false;
                                currentCode = countryCode;
                                break;
                            }
                        }
                        if (isNotMatched) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }

                } else {
                    // Same matching as the network branch, applied to the local country.
                    boolean isNotMatched = true;
                    for (CountryCode countryCode : allCountryCode) {
                        String tempISO = countryCode.getIso_code().split("/")[0];
                        if (country.equals(tempISO)) {
                            if (LogE.isLog) {
                                LogE.e("country", "countryISO:" + country + "    tempISO:" + tempISO);
                            }
                            isNotMatched = false;
                            currentCode = countryCode;
                            break;
                        }
                    }
                    if (isNotMatched) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            } else {
                // Same matching again, applied to the stored ISO. A non-empty ISO skips both
                // fallbacks even when it matches nothing.
                boolean isNotMatched = true;
                for (CountryCode countryCode : allCountryCode) {
                    String tempISO = countryCode.getIso_code().split("/")[0];
                    if (countryISO.equals(tempISO)) {
                        if (LogE.isLog) {
                            LogE.e("country", "countryISO:" + countryISO + "    tempISO:" + tempISO);
                        }
                        isNotMatched = false;
                        currentCode = countryCode;
                        break;
                    }
                }
                if (isNotMatched) {
                    return 2;
                } else {
                    return 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a null list, is reported as 2, so 2 covers both "unmatched" and
            // "error".
            return 2;
        }
    }

    /**
     * Returns null when SingletonHelper throws; getCode then treats the null list as an error.
     */
    private List<CountryCode> getCountryCode() {
        try {
            return SingletonHelper.getCountryCode(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static StartActivity getInstance() {
        return singleton;
    }

    @Override
    protected void onViewPosted() {
        try {
            GetServerTime.getServerTime(this);
            // The country work runs on the shared fixed pool. It writes allCountryCode and
            // currentCode from that thread, while the rest of onViewPosted continues on the
            // caller's thread.
            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs only while Utils.getIsFirst is true, and only if no country name has
                    // been stored yet.
                    if (Utils.getIsFirst(getApplicationContext())) {
                        allCountryCode = getCountryCode();
                        String country_name = SingletonHelper.getCurrentCode().getCountry_name();
                        if (country_name == null || "".equals(country_name)) {
                            // The result only chooses which analytics event to log. Storing the
                            // code depends on currentCode alone.
                            switch (getCode()) {
                                case 0:
                                    FirebaseUtils.getInstance().logEvent("not_get_countrycode");
                                    break;
                                case 1:
                                    FirebaseUtils.getInstance().logEvent("get_matched_countrycode");
                                    break;
                                case 2:
                                    FirebaseUtils.getInstance().logEvent("get_unmatched_countrycode");
                                    break;
                            }
                            // A code is saved only on a match (result 1). Results 0 and 2 leave
                            // the stored code unchanged.
                            if (currentCode != null) {
                                SingletonHelper.setCurrentCode(currentCode);
                            }
                        }
                    }
                }
            });

            if (PermissionUtil.notificationListenerEnable()) {
                toggleNotificationListenerService();
            }
            // Zero means no time was ever recorded, so the first launch stores the current time in
            // milliseconds and later launches keep it.
            if (AppPreferences.getLastDays() == 0) {
                AppPreferences.setLastDays(System.currentTimeMillis());
            }

            AnimationResourceManager.initAnimationResource();

        } catch (Exception e) {
            // One catch covers every step, so an exception in an earlier step skips the later
            // ones, such as setLastDays and the animation set-up.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // androidx requires installSplashScreen to be called before super.onCreate.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        // Assigned before onStart, where AppOpenManager reaches this activity through getInstance.
        singleton = this;
        // BaseActivity.onCreate has already applied the language, run initView and posted
        // onViewPosted.
        isArabic = Utils.isArabic(this);
        if (isArabic) {
            // Setting the direction on the decor view mirrors the whole window, because child
            // views inherit it unless they set their own.
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void initView() {
        try {
            if (LogE.isLog) {
                LogE.e("tony", "StartActivity--onCreate");
            }
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Hide the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_start);
            TextView mStartName = (TextView) findViewById(R.id.start_name);
            mStartStart = (FrameLayout) findViewById(R.id.start_start);
            TextView mFlBtn = (TextView) findViewById(R.id.fl_btn);
            mStartPrivacyPolicy = (TextView) findViewById(R.id.start_privacy_policy);
            // LinkMovementMethod makes the links in the privacy text tappable. The transparent
            // highlight below hides the tap highlight.
            mStartPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            mLlAdTips = (LinearLayout) findViewById(R.id.ll_ad_tips);
            mTvAdTips = (TextView) findViewById(R.id.tv_ad_tips);
            mStartPrivacyPolicy.setHighlightColor(getResources().getColor(android.R.color.transparent));
            Typeface typface = TypeFaceUtil.getRobotoRegular();
            mStartName.setTypeface(typface);
            mFlBtn.setTypeface(typface);
            mTvAdTips.setTypeface(typface);
            mStartPrivacyPolicy.setTypeface(typface);
            // The start button opens GuideActivity without finishing this screen, so onResume runs
            // again if the user comes back.
            mStartStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(StartActivity.this, GuideActivity.class);
                    startActivity(intent);


                    mFirebaseAnalytics.logEvent("start_first_button_click_count", null);
                }
            });
            registerHomeListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The watcher starts here and is stopped in onDestroy. Its callbacks log only while
     * Utils.getIsFirstNew is true.
     */
    private void registerHomeListener() {
        mHomeWatcher = new HomeListener(this);
        mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (Utils.getIsFirstNew()) {
                    mFirebaseAnalytics.logEvent("start_first_key_home", null);

                }
            }

            @Override
            public void onHomeLongPressed() {
                if (Utils.getIsFirstNew()) {
                    mFirebaseAnalytics.logEvent("start_first_key_long_home", null);

                }
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // During first use, back opens MainActivity and consumes the event without finishing this
        // screen. Otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Utils.getIsFirstNew()) {
                mFirebaseAnalytics.logEvent("start_first_key_back", null);
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps a pending onFinish from calling enterMain after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            if (mHomeWatcher != null) {
                mHomeWatcher.stopWatch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LogE.isLog) {
            LogE.e("tony", "StartActivity--onResume");
        }
        try {
            // A pending video-wallpaper flag is consumed once: it is cleared and nothing else
            // happens on that resume, so the next resume takes the normal path.
            if (AppPreferences.getSetVideoWallpaper()) {
                AppPreferences.setSetVideoWallpaper(false);
            } else {
                if (Utils.getIsFirstNew()) {
                    mStartStart.setVisibility(View.VISIBLE);
                    mStartPrivacyPolicy.setVisibility(View.VISIBLE);
                    mStartPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

                    mFirebaseAnalytics.logEvent("start_first_show_count_new", null);

                    // The first-use branch only shows the start views and logs. Navigation then
                    // waits for the button or the back key.
                    AppPreferences.setFirstShowPerDialog(true);
                } else {
                    if (LogE.isLog) {
                        LogE.e("AppOpenManager", "onResume--StartActivity");
                    }
                    // The timer starts only when the app-open manager reports this screen and its
                    // ad has not been dismissed. Otherwise this resume neither starts a timer nor
                    // navigates.
                    if (FlashApplication.getInstance().appOpenManager.isStartActivity && !FlashApplication.getInstance().appOpenManager.isAdDismissed) {
                        hasEntered = false;
                        // The countdown runs for 5000 ms and ticks every 1000 ms. The logged value
                        // rounds up, so 3999 ms left logs as 3999/1000+1 = 4.
                        countDownTimer = new CountDownTimer(5000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (LogE.isLog) {
                                    LogE.e("AppOpenManager", "millisUntilFinished:" + (millisUntilFinished / 1000 + 1));
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (LogE.isLog) {
                                    LogE.e("AppOpenManager", "onFinish");
                                }
                                // After 5 seconds the app enters main if no ad is loaded, or if an
                                // ad is loaded but not showing. While an ad is showing, nothing
                                // happens here and hasEntered stays false.
                                if (FlashApplication.getInstance().appOpenManager.appOpenAd == null) {
                                    hasEntered = true;
                                    enterMain();
                                } else {
                                    if (!FlashApplication.getInstance().appOpenManager.isShowingAd) {
                                        hasEntered = true;
                                        enterMain();
                                    }
                                }

                            }
                        }.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, so outside code can enter directly. Cancelling the timer first keeps a later
     * onFinish from entering a second time.
     */
    public void enterMain() {
        if (LogE.isLog) {
            LogE.e("AppOpenManager", "enterMain()");
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        startActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (LogE.isLog) {
            LogE.e("tony", "StartActivity--onStart");
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        if (LogE.isLog) {
            LogE.e("tony", "StartActivity--onRestart");
        }
    }

    /**
     * A private no-argument overload, separate from startActivity(Intent). It hides the first-use
     * views, builds an intent to MainActivity, and then applies each notification extra in order.
     */
    private void startActivity() {
        try {
            AppPreferences.setCanShowAd(true);
            mStartStart.setVisibility(View.GONE);
            mStartPrivacyPolicy.setVisibility(View.GONE);
            Intent intent = new Intent(StartActivity.this, MainActivity.class);
            // Each check needs a non-null launching intent and an exact match on the extra's
            // string value.
            if (getIntent() != null && ("open_resource_update").equals(getIntent().getStringExtra("resource_update_notifi"))) {//打开动态资源更新
                if (LogE.isLog) {
                    LogE.e("fcm", "StartActivity_resource_update_notifi");
                }
                intent.putExtra("resource_update_notifi", "open_resource_update");
            }
            if (getIntent() != null && ("open_diy").equals(getIntent().getStringExtra("open_diy_notifi"))) {
                if (LogE.isLog) {
                    LogE.e("fcm", "StartActivity_open_diy_notifi");
                }
                intent.putExtra("open_diy_notifi", "open_diy");
            }
            if (getIntent() != null && ("open_version_update").equals(getIntent().getStringExtra("version_update_notifi"))) {
                if (LogE.isLog) {
                    LogE.e("fcm", "StartActivity_open_version_update");
                }
                String appPackageName = getApplicationContext().getPackageName(); // package name of the app
                // The version-update case replaces the intent with a Play Store view for this
                // package. Extras added by the two earlier checks are dropped, while the published
                // and play_video checks still apply to the replacement.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (getIntent() != null && ("open_published").equals(getIntent().getStringExtra("published"))) {//打开发布者
                if (LogE.isLog) {
                    LogE.e("fcm", "StartActivity_open_published");
                }
                intent.putExtra("published", "open_published");
            }
            if (getIntent() != null && ("play_video").equals(getIntent().getStringExtra("play_video"))) {//打开视频播放
                if (LogE.isLog) {
                    LogE.e("fcm", "StartActivity_open_play_video");
                }
                intent.putExtra("play_video", "play_video");
                intent.putExtra("data_id", getIntent().getStringExtra("data_id"));
                intent.putExtra("data_url", getIntent().getStringExtra("data_url"));
                intent.putExtra("icon_url", getIntent().getStringExtra("icon_url"));
                intent.putExtra("nickname", getIntent().getStringExtra("nickname"));
                intent.putExtra("avatar", getIntent().getStringExtra("avatar"));
                intent.putExtra("download_count", getIntent().getStringExtra("download_count"));
                intent.putExtra("favorite_count", getIntent().getStringExtra("favorite_count"));
                // setClass redirects the intent to ResultsActivity and keeps every extra copied
                // above.
                intent.setClass(StartActivity.this, ResultsActivity.class);
            }
            // This screen is not finished after navigating, so it stays on the back stack.
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showLoadingAd() {
        try {
            // Wrapped in try so that a call before initView, when the view is still null, only
            // prints the exception.
            mLlAdTips.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoadingAd() {
        try {
            mLlAdTips.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the NLService component disabled and then enabled again. DONT_KILL_APP keeps the app
     * process running through both changes.
     */
    private void toggleNotificationListenerService() {
        try {
            PackageManager pm = getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
