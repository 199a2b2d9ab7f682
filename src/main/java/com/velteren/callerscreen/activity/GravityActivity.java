/*
 * Shows one gravity-style call screen: a background and four foreground layers that
 * GravityRotationHelper tilts with the device, plus a mock incoming call that the user reaches by
 * tapping. initView binds the views and onViewPosted fills them from the HomeInfo in the launch
 * intent, loading local files once the item is downloaded and remote URLs before that. Downloading
 * is a chain of five FileDownloader tasks, back, one, two, three and four, that share one progress
 * bar split into fifths; only the last one records the item in DownloadDb and broadcasts the
 * change. Favoriting and reporting need a Firebase user, so without one they open a Google or
 * Facebook sign-in dialog, and mScene with selectLoginType decide which analytics events are
 * logged. Setting the screen as the call screen may then open a permission dialog whose rows a
 * Timer polls every 500 ms while the user is away in system settings.
 */
package com.velteren.callerscreen.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.ad.AdMobApplyInterstitialTool;
import com.velteren.callerscreen.ad.AdMobBackInterstitialTool;
import com.velteren.callerscreen.bean.DownloadInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.ShareAppInfo;
import com.velteren.callerscreen.bean.UploadInfo;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.db.DownloadDb;
import com.velteren.callerscreen.db.UploadDb;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.dialog.DialogToRate;
import com.velteren.callerscreen.dialog.DialogUploading;
import com.velteren.callerscreen.dialog.ShareDialog;
import com.velteren.callerscreen.gravity.GravityRotationHelper;
import com.velteren.callerscreen.gravity.GravityRotationImageView;
import com.velteren.callerscreen.module.ActionManager;
import com.velteren.callerscreen.module.GravityActionManager;
import com.velteren.callerscreen.module.animationdb.DefalutAnimationManager;
import com.velteren.callerscreen.module.download.DbCallBack;
import com.velteren.callerscreen.module.download.DownloadDbManager;
import com.velteren.callerscreen.module.share.LoadShareCallBack;
import com.velteren.callerscreen.module.share.ReadShareAppManager;
import com.velteren.callerscreen.module.upload.UploadCallScreenManager;
import com.velteren.callerscreen.module.user.ManagePublishManager;
import com.velteren.callerscreen.module.user.SignInCallBack;
import com.velteren.callerscreen.module.user.SignInManager;
import com.velteren.callerscreen.module.user.SyncData;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.CheckNet;
import com.velteren.callerscreen.utils.DisplayUtil;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.FrameAnimation;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.RoundedCornersTransform;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.callerscreen.view.RoundedProgressBar;
import com.velteren.callerscreen.viewanimator.AnimationListener;
import com.velteren.callerscreen.viewanimator.ViewAnimator;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.DensityUtil;

/**
 * The activity is also the click listener for most of its own views; onClick picks the action by
 * view id, so a newly added clickable view needs both a setOnClickListener call in initView and a
 * case there.
 */
public class GravityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the RoleManager call-screening request started by requestRole;
     * onActivityResult compares against it to update the permission dialog.
     */
    private static final int REQUEST_ID = 1;

    /**
     * Becomes true when DefalutAnimationManager reports this item as the default animation, or
     * after the set-for-all path adds it; while true the set-for-all button does nothing but close
     * its dialog.
     */
    private boolean isDefalut = false;

    /**
     * mShowing is true while the detail panel is on screen and false while the mock incoming-call
     * preview is shown. isAnimationStarting blocks a second slide while one is running; both flags
     * change only in the slide's onStop callback, so taps inside the 300 ms slide are ignored.
     */
    private boolean mShowing = true, isAnimationStarting;

    /**
     * Distance in dp that the back button slides out in hideLayout and back in showLayout.
     * onViewPosted makes it -52 for right-to-left layouts so the slide runs the other way.
     */
    private int startW = 52;

    private FrameAnimation frameAnimation;

    /**
     * Request code for the Google sign-in intent; onActivityResult hands the returned data to
     * GoogleSignIn when it matches.
     */
    private int RC_SIGN_IN = 970;

    /**
     * The item on display, read from the "homeinfo" intent extra in initDataAll. Download
     * completion, liking and reporting change it in place, and its path, ids and URLs drive every
     * download and action upload.
     */
    private HomeInfo homeInfo;

    private Typeface typeface, mediumTypeface;

    /**
     * Each download and set control exists twice: the results_* and fl_set views belong to the
     * detail panel, the *_preview and fl_set_perview views to the mock-call preview. Download
     * events update both so either layout shows the right state.
     */
    private FrameLayout mResultsDownloadClick, mResultsBtBg, mFlSet, mFlFav, mFlDownloadCount, mFlShare, mFlSetPerview,
            mResultsDownloadClickPreview, mFlCall;

    private ImageView mResultsBlack, mResultsIcon, mIvFav, mIvShare, mIvDownloadCount, mIvReport, mIvAvatar, mIvPerview,
            mIvLeft, mIvRight, mIvExchange;

    private TextView mResultsName, mResultsPhone, mResultsProgressBarText, mTvFav, mTvDownloadCount, mTvShare, mTvSet,
            mTvAuthorName, mTvSetPerview, mResultsProgressBarTextPreview, mTvDownload, mTvDownloadPreview;

    /**
     * Both bars have a max of 100 and show the whole five-file chain, so each file owns a band of
     * 20: back 0-20, one 20-40, two 40-60, three 60-80 and four 80-100.
     */
    private RoundedProgressBar mResultsProgressBar, mResultsProgressBarPreview;

    /**
     * The endless bobbing of the answer icon started in initAnimator; onDestroy cancels it.
     */
    private ViewAnimator viewAnimator;

    /**
     * The endless fade of the swap icon started in initView; onDestroy cancels it.
     */
    private ViewAnimator alphaAnimator;

    /**
     * Each "like" or "unlike" animation starts its matching *_scale animation from its end
     * listener, so the icon plays both in sequence.
     */
    private Animation animiation_like, animiation_unlike, animiation_like_scale, animiation_unlike_scale;

    /**
     * The background layer; with the four front layers below it, GravityRotationHelper moves it in
     * response to device tilt.
     */
    private GravityRotationImageView mIvBack;

    private GravityRotationImageView mIvFrontOne;

    private GravityRotationImageView mIvFrontTwo;

    private GravityRotationImageView mIvFrontThree;

    private GravityRotationImageView mIvFrontFour;

    private ShareDialog shareDialog;

    /**
     * Runs the permission polling tasks. showPermissionDialog cancels the previous Timer and makes
     * a new one each time it is called, and onDestroy cancels the current one.
     */
    private Timer timer;

    /**
     * isRequest is set when the user is sent to a system settings screen. isShowReport becomes
     * true once homeInfo is known and is handed to ShareDialog. isHideSet keeps the preview set
     * button hidden after a type-6 item has been set. isSetCallScreen, set by the set-for-all
     * button, keeps the back interstitial from showing.
     */
    private boolean isShowUnpublish, isRequest, isShowReport, isHideSet, isSetCallScreen;

    /**
     * 0 for Google and 1 for Facebook, written by signIn before the login starts.
     * handleLoginSuccess uses it to fill the matching id field and event name, and
     * onActivityResult forwards results to the Facebook CallbackManager only while it is 1.
     */
    private int selectLoginType;

    private FirebaseAuth mAuth;

    /**
     * Created in signIn(1) only. selectLoginType becomes 1 in the same call, so onActivityResult's
     * forward never reaches it before it exists.
     */
    private CallbackManager mCallbackManager;

    private GoogleSignInClient mGoogleSignInClient;

    private AlertDialog selectReport;

    /**
     * isCanReport turns true once any reason row in the report dialog is tapped, and until then
     * the report button does nothing. isSetLeftAnswer records whether the answer icon started on
     * the left when initAnimator ran; exchangeAnimator uses it as the origin of the swap.
     */
    private boolean isCanReport, isSetLeftAnswer;

    /**
     * Glide options that round all four corners of the author avatar by 32 dp; built in
     * initDataAll.
     */
    private RequestOptions options;

    private Dialog loginDialog;

    private DialogUploading uploadingDialog;

    private AlertDialog permisionDialog;

    private AlertDialog setDialog;

    /**
     * Which feature asked for sign-in: -1 none yet, 0 upload, 1 report, 2 favorites.
     * handleLoginSuccess picks the event name from it; showLoginDialog takes its own copy as a
     * parameter for the close and select events.
     */
    private int mScene = -1;

    /**
     * Folder for this item's files, created in startDownload; the shared listener's completed
     * callback stores its absolute path as the item's path.
     */
    private File gravityFile;

    /**
     * The permission dialog's views are looked up again each time showPermissionDialog runs.
     * onActivityResult and onResume read them too, so they are null until the dialog has been
     * shown once; onResume checks for that.
     */
    private ConstraintLayout mClPhoneContacts, mLlDefaultCallscreening;

    private TextView mDialogPermissionTitle, mDialogPermissionPhoneTitle,
            mDialogPermissionPhoneMassage, mDialogPermissionPhoneSetting,
            mDialogPermissionCallTitle, mDialogPermissionCallMassage,
            mDialogPermissionPhoneCallSet, mDialogPermissionOverlayTitle,
            mDialogPermissionOverlayMassage, mDialogPermissionOverlaySet,
            mTvDefaultTitle, mTvDefaultMassage, mTvDefalutSet;

    private ImageView mDialogPermissionPhoneSetImage, mDialogPermissionCallSetImage,
            mDialogPermissionClose, mDialogPermissionOverlaySetImage, mIvDefaultSetImage;

    private FrameLayout mDialogPermissionPhoneSettingClick, mDialogPermissionPhoneCallSetClick,
            mDialogPermissionOverlaySetClick, mFlDefaultCallscreeningSetClick;

    private ConstraintLayout mClNotifi;

    private LinearLayout mLlAction, mLlDefaultCallscreeningPer;

    /**
     * Set by every code path that starts the chain and cleared by any segment's error or paused
     * callback. Completion leaves it set, so the download buttons stay inert after a finished
     * chain; the download-count icon also checks isDownloaded.
     */
    private boolean isDownloading;

    /**
     * The polling task currently scheduled on timer. Each settings button cancels the old task
     * before scheduling a new one, so only one poll runs at a time.
     */
    private TimerTask timerTask;

    /**
     * The mobile-data warning shown before a download; its three buttons dismiss it through this
     * field.
     */
    private AlertDialog alertNetNoWifiDialog;



    /**
     * Listener for the last link of the chain, four.png, started by startDownloadFour. Its
     * progress fills the 80-100 band, and its completed callback is the only one that finishes the
     * whole download.
     */
    private FileDownloadListener listener = new FileDownloadListener() {
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // The whole body is wrapped so that a failure in the error path itself, such as a
            // toast after the activity has gone, is only logged.
            try {
                // Clearing the flag lets the download buttons start the chain again from back.jpg
                // after a failure.
                isDownloading = false;
                if (mResultsProgressBar != null) {
                    mResultsProgressBar.setVisibility(View.GONE);
                }

                if (mResultsProgressBarPreview != null) {
                    mResultsProgressBarPreview.setVisibility(View.GONE);
                }

                Toast.makeText(GravityActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();

                // This message text means the host name could not be resolved, so a second toast
                // about the missing connection follows the generic failure toast.
                if (e != null && e.getMessage() != null &&
                        e.getMessage().contains("No address associated with hostname")) {
                    Toast.makeText(GravityActivity.this, R.string.No_internet_connection, Toast.LENGTH_SHORT).show();
                }

                if (LogE.isLog) {
                    LogE.e("mkr", "Throwable: " + e.getMessage());
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // A pause counts as an end of the chain for the buttons, so the next click restarts
            // the download.
            isDownloading = false;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Fraction of this file only, from 0 to 1. Dividing by 5 and scaling by 100 maps it
            // onto 20 points, and 80 is added for the four files already done: half of four.png
            // gives 0.5 / 5 * 100 + 80 = 90.
            float progress = (float) task.getSmallFileSoFarBytes() / task.getSmallFileTotalBytes();

            if (LogE.isLog) {
                LogE.e("mkr", "progress: " + progress);
            }

            if (mResultsProgressBar != null) {
                mResultsProgressBar.setProgress((int) (progress / 5.0F * 100) + 80);
            }

            if (mResultsProgressBarPreview != null) {
                mResultsProgressBarPreview.setProgress((int) (progress / 5.0F * 100) + 80);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // With no item only the success event is logged and the UI is left as it is.
            if (homeInfo != null) {
                try {
                    // The path keeps a trailing slash because initDataAll appends file names such
                    // as "back.jpg" directly to it when it loads the downloaded layers.
                    homeInfo.setPath(gravityFile.getAbsolutePath() + "/");
                    // The download record is built from the item and given the same folder path
                    // before it is saved.
                    DownloadInfo downloadInfo = DownloadDb.get().getDownloadInfo(homeInfo);
                    downloadInfo.setPath(gravityFile.getAbsolutePath() + "/");

                    // The data-update broadcast is sent only after the save reports back, so
                    // listeners see the stored record.
                    DownloadDbManager.addDownloadedData(downloadInfo, new DbCallBack() {

                        @Override
                        public void onResult(boolean isSuccess, DownloadInfo downloadInfo) {
                            if (LogE.isLog) {
                                LogE.e("mkr", "发送广播更新数据");
                            }

                            LocalBroadcastManager.getInstance(GravityActivity.this).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));

                        }
                    });

                    if (LogE.isLog) {
                        LogE.e("mkr", "下载成功： " + task.getPath());
                    }

                    // Only the panel's set button is shown at once. The preview's set button
                    // appears after 2 seconds, and only if the preview is on screen at that
                    // moment.
                    if (mFlSet != null && mResultsDownloadClick != null) {
                        mFlSet.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!mShowing) {
                                    mFlSetPerview.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 2000);
                        // Both download buttons are hidden because the item is now stored locally.
                        mResultsDownloadClick.setVisibility(View.GONE);

                        mResultsDownloadClickPreview.setVisibility(View.GONE);
                    }

                    if (mResultsProgressBar != null) {
                        mResultsProgressBar.setVisibility(View.GONE);
                    }

                    if (mResultsProgressBarPreview != null) {
                        mResultsProgressBarPreview.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Logged once the last file finishes, whether or not homeInfo was present.
            FirebaseUtils.getInstance().logEvent("data_download_success");
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_gravity);

        mResultsIcon = (ImageView) findViewById(R.id.results_icon);
        mResultsName = (TextView) findViewById(R.id.results_name);
        mResultsPhone = (TextView) findViewById(R.id.results_phone);
        mResultsBlack = (ImageView) findViewById(R.id.results_black);
        mResultsBtBg = (FrameLayout) findViewById(R.id.results_bt_bg);
        mIvPerview = (ImageView) findViewById(R.id.iv_perview);
        mFlCall = (FrameLayout) findViewById(R.id.fl_call);

        mIvBack = (GravityRotationImageView) findViewById(R.id.iv_back);
        mIvFrontOne = (GravityRotationImageView) findViewById(R.id.iv_front_one);
        mIvFrontTwo = (GravityRotationImageView) findViewById(R.id.iv_front_two);
        mIvFrontThree = (GravityRotationImageView) findViewById(R.id.iv_front_three);
        mIvFrontFour = (GravityRotationImageView) findViewById(R.id.iv_front_four);

        // new一个帮助类
        GravityRotationHelper gravityRotationHelper = new GravityRotationHelper(this);
        gravityRotationHelper.registerListener(this);
        // 监听View的事件
        gravityRotationHelper.attachViewsFour(mIvFrontOne, mIvFrontTwo, mIvFrontThree, mIvFrontFour, mIvBack, 100);


        mFlFav = (FrameLayout) findViewById(R.id.fl_fav);
        mTvFav = (TextView) findViewById(R.id.tv_fav);
        mFlDownloadCount = (FrameLayout) findViewById(R.id.fl_download_count);
        mTvDownloadCount = (TextView) findViewById(R.id.tv_download_count);
        mFlShare = (FrameLayout) findViewById(R.id.fl_share);
        mTvShare = (TextView) findViewById(R.id.tv_share);
        mIvFav = (ImageView) findViewById(R.id.iv_fav);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mIvDownloadCount = (ImageView) findViewById(R.id.iv_download_count);
        mIvReport = (ImageView) findViewById(R.id.iv_report);
        mFlSet = (FrameLayout) findViewById(R.id.fl_set);
        mTvSet = (TextView) findViewById(R.id.tv_set);
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mTvAuthorName = (TextView) findViewById(R.id.tv_author_name);
        mLlAction = (LinearLayout) findViewById(R.id.ll_action);

        mFlSetPerview = (FrameLayout) findViewById(R.id.fl_set_perview);
        mTvSetPerview = (TextView) findViewById(R.id.tv_set_perview);

        mResultsDownloadClickPreview = (FrameLayout) findViewById(R.id.results_download_click_preview);
        mResultsProgressBarPreview = (RoundedProgressBar) findViewById(R.id.results_progressBar_preview);
        mResultsProgressBarTextPreview = (TextView) findViewById(R.id.results_progressBar_text_preview);

        mTvDownload = (TextView) findViewById(R.id.tv_download);
        mTvDownloadPreview = (TextView) findViewById(R.id.tv_download_preview);

        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mIvLeft = (ImageView) findViewById(R.id.iv_left);

        // The preference decides which side shows the answer icon and which the hang-up icon;
        // exchangeAnimator later moves these same two views rather than swapping their images.
        if (AppPreferences.getIsLeftAnswer()) {
            mIvLeft.setImageResource(R.drawable.answer_56dp);
            mIvRight.setImageResource(R.drawable.hang_up_56dp);
        } else {
            mIvLeft.setImageResource(R.drawable.hang_up_56dp);
            mIvRight.setImageResource(R.drawable.answer_56dp);
        }


        mResultsDownloadClick = (FrameLayout) findViewById(R.id.results_download_click);

        mResultsProgressBar = (RoundedProgressBar) findViewById(R.id.results_progressBar);
        mResultsProgressBarText = (TextView) findViewById(R.id.results_progressBar_text);

        mIvExchange = (ImageView) findViewById(R.id.iv_exchange);

        // Tapping the swap icon moves the answer and hang-up icons; see the iv_exchange case in
        // onClick.
        mIvExchange.setOnClickListener(this);


        // Fades the swap icon out and back in over 3 seconds, without end, to draw the eye to it.
        alphaAnimator = ViewAnimator
                .animate(mIvExchange)
                .alpha(1, 0, 1)
                .duration(3000)
                .repeatCount(ValueAnimator.INFINITE)
                .start();


        // A max of 100 matches the five 20-point bands the download listeners write.
        mResultsProgressBar.setMaxProgress(100);
        mResultsProgressBarPreview.setMaxProgress(100);

        typeface = TypeFaceUtil.getRobotoRegular();
        mediumTypeface = TypeFaceUtil.getMedium();
        mResultsName.setTypeface(typeface);
        mResultsPhone.setTypeface(typeface);
        mResultsProgressBarText.setTypeface(typeface);
        mTvFav.setTypeface(typeface);
        mTvDownloadCount.setTypeface(typeface);
        mTvShare.setTypeface(typeface);
        mTvSet.setTypeface(typeface);
        mTvAuthorName.setTypeface(typeface);
        mTvSetPerview.setTypeface(typeface);
        mResultsProgressBarTextPreview.setTypeface(typeface);
        mTvDownload.setTypeface(typeface);
        mTvDownloadPreview.setTypeface(typeface);

        mResultsBlack.setOnClickListener(this);
        mResultsDownloadClick.setOnClickListener(this);
        mResultsDownloadClickPreview.setOnClickListener(this);
        mIvFav.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvDownloadCount.setOnClickListener(this);
        mIvReport.setOnClickListener(this);
        mFlSet.setOnClickListener(this);
        mIvPerview.setOnClickListener(this);
        mFlSetPerview.setOnClickListener(this);

        animiation_like = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.like);
        animiation_like_scale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.like_scale);

        // When the first "like" animation ends the scale animation starts, so each like tap plays
        // two steps.
        animiation_like.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIvFav.startAnimation(animiation_like_scale);
            }
        });

        animiation_unlike = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.unlike);
        animiation_unlike_scale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.unlike_scale);

        // Same chaining for un-liking, with the unlike and unlike_scale animations.
        animiation_unlike.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIvFav.startAnimation(animiation_unlike_scale);
            }
        });

        // The Firebase auth instance used by the Facebook path and by handleLoginSuccess to read
        // the signed-in user.
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Moves the answer and hang-up icons across each other as a two-position toggle based on where
     * they started. i is the screen width minus 164 dp; at 1080 px and density 3 that is 1080 -
     * 492 = 588 px. isSetLeftAnswer gives the starting layout and isLeft the preference before
     * this tap, so the pair either moves out from 0 to ±i or comes back from ±i to 0.
     */
    private void exchangeAnimator(Context context, boolean isLeft) {
        int i = Utils.getScreenWidth(context) - DisplayUtil.dip2px(context, 164);
        // The icons started with the answer on the left, so isLeft still being true means they are
        // at their start and must move out; otherwise they return.
        if (isSetLeftAnswer) {
            if (isLeft) {
                ViewAnimator.animate(mIvLeft)
                        .translationX(0, i)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();

                ViewAnimator.animate(mIvRight)
                        .translationX(0, -i)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();

            } else {
                ViewAnimator.animate(mIvLeft)
                        .translationX(i, 0)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();

                ViewAnimator.animate(mIvRight)
                        .translationX(-i, 0)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();
            }

        } else {
            // The icons started with the answer on the right, so isLeft true means they have
            // already been swapped once and must come back to 0.
            if (isLeft) {
                ViewAnimator.animate(mIvLeft)
                        .translationX(i, 0)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();

                ViewAnimator.animate(mIvRight)
                        .translationX(-i, 0)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();
            } else {
                ViewAnimator.animate(mIvLeft)
                        .translationX(0, i)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();

                ViewAnimator.animate(mIvRight)
                        .translationX(0, -i)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();

            }
        }
    }

    /**
     * Turns the Google ID token into a Firebase credential and signs in with it. On success
     * handleLoginSuccess registers the user; on failure the stored login status is cleared and a
     * toast is shown.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth = FirebaseAuth.getInstance();
        // Passing the activity ties the listener to its lifecycle, so the Tasks API drops the
        // callback once the activity stops.
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    if (LogE.isLog) {
                        LogE.e("ayla", "signInWithCredential:success");
                    }
                    handleLoginSuccess();
                } else {
                    if (LogE.isLog) {
                        LogE.e("ayla", "Sign in failed.");
                        LogE.e("ayla", "signInWithCredential:failure:" + task.getException());
                    }
                    AppPreferences.setLoginStatus(false);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Uploads the file at filePath and shows a blocking dialog that the callback dismisses
     * whatever the outcome. On success the upload is recorded in UploadDb on the pool thread and
     * two broadcasts follow on the UI thread; on failure the toast tells an oversized file apart
     * from other errors.
     */
    private void goUploadVideo(final String filePath) {
        showUploadingDialog(this);
        FirebaseUtils.getInstance().logEvent("click_upload");
        // Uploads on mobile data get an extra event on top of the click event.
        if (CheckNet.isTraffic(getApplicationContext())) {
            FirebaseUtils.getInstance().logEvent("upload_net_mobile");
        }

        UploadCallScreenManager.uploadCallScreen(filePath, new UploadCallScreenManager.CallBack() {
            @Override
            public void success(boolean isSuccess, final String resourceId, boolean isSizeTooBig) {
                try {
                    if (uploadingDialog != null) {
                        uploadingDialog.dismiss();
                    }
                    if (isSuccess) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.upload_ok), Toast.LENGTH_LONG).show();
                        FirebaseUtils.getInstance().logEvent("click_upload_success");

                        // The database write runs on the pool thread, and the broadcasts are
                        // posted back to the UI thread after it, so receivers see the saved row.
                        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                UploadInfo uploadInfo = new UploadInfo();
                                // The record stores the file name without its extension, for
                                // example "clip" for "/x/clip.mp4", next to the server's resource
                                // id.
                                uploadInfo.setFileName(Utils.getFileNameNoEx(new File(filePath).getName()));
                                uploadInfo.setResourceId(resourceId);
                                UploadDb.get().addOrUpdateUserInfoDB(uploadInfo);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LocalBroadcastManager.getInstance(getApplicationContext()).
                                                sendBroadcast(new Intent(LocalBroadcastActions.UPLOAD_VIDEO_SAVED));

                                        //刷新列表广播
                                        LocalBroadcastManager.getInstance(getApplicationContext()).
                                                sendBroadcast(new Intent(LocalBroadcastActions.DIY_VIDEO_SAVED));
                                    }
                                });
                            }
                        });
                    } else {
                        if (isSizeTooBig) {
                            FirebaseUtils.getInstance().logEvent("upload_size_big");
                            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.video_size_too_big), Toast.LENGTH_LONG).show();
                        } else {
                            FirebaseUtils.getInstance().logEvent("upload_failed");
                            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Facebook counterpart of firebaseAuthWithGoogle: the access token string becomes a Firebase
     * credential, and success and failure are handled the same way.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        if (LogE.isLog) {
            LogE.e("ayla", "handleFacebookAccessToken:" + token.toString());
        }
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            handleLoginSuccess();
                        } else {
                            if (LogE.isLog) {
                                LogE.e("ayla", "Sign in failed.");
                                LogE.e("ayla", "signInWithCredential:failure:" + task.getException());
                            }
                            AppPreferences.setLoginStatus(false);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Turns a Firebase sign-in into an app account. It logs scene- and provider-specific events
     * and builds a UserInfo from the Firebase user; the uid goes into google_id or facebook_id
     * depending on selectLoginType. If SignInManager accepts it, the user id and login flag are
     * stored, the row is saved and favorites are synced. If it refuses, Firebase is signed out
     * again so that the favorite and report checks still see no user.
     */
    private void handleLoginSuccess() {
        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        // With no current Firebase user nothing happens and no message is shown.
        if (firebaseUser != null) {
            if (LogE.isLog) {
                LogE.e("ayla", "email:" + firebaseUser.getEmail());
                LogE.e("ayla", "displayName:" + firebaseUser.getDisplayName());
                LogE.e("ayla", "photoUrl:" + firebaseUser.getPhotoUrl());
                LogE.e("ayla", "phoneNumber:" + firebaseUser.getPhoneNumber());
                LogE.e("ayla", "uid:" + firebaseUser.getUid());
            }

            // The event name combines the scene from mScene with the provider from
            // selectLoginType, for example report plus Facebook gives
            // report_login_success_by_facebook.
            if (mScene == 0) {
                FirebaseUtils.getInstance().logEvent("upload_login_success");
                if (selectLoginType == 0) {
                    FirebaseUtils.getInstance().logEvent("upload_login_success_by_google");
                } else if (selectLoginType == 1) {
                    FirebaseUtils.getInstance().logEvent("upload_login_success_by_facebook");
                }
            } else if (mScene == 1) {
                FirebaseUtils.getInstance().logEvent("report_login_success");
                if (selectLoginType == 0) {
                    FirebaseUtils.getInstance().logEvent("report_login_success_by_google");
                } else if (selectLoginType == 1) {
                    FirebaseUtils.getInstance().logEvent("report_login_success_by_facebook");
                }
            } else if (mScene == 2) {
                FirebaseUtils.getInstance().logEvent("favorites_login_success");
                if (selectLoginType == 0) {
                    FirebaseUtils.getInstance().logEvent("favorites_login_success_by_google");
                } else if (selectLoginType == 1) {
                    FirebaseUtils.getInstance().logEvent("favorites_login_success_by_facebook");
                }
            }

            final UserInfo userInfo = new UserInfo();

            userInfo.setUserName(firebaseUser.getDisplayName());

            if (firebaseUser.getPhotoUrl() != null) {
                userInfo.setUser_photo(firebaseUser.getPhotoUrl().toString());
            }
            String email = firebaseUser.getEmail();
            // An empty email is treated like a missing one and the field is left unset.
            if (email != null && !"".equals(email)) {
                userInfo.setUser_email(firebaseUser.getEmail());
            }

            userInfo.setLogin_type(selectLoginType);
            if (selectLoginType == 0) {
                userInfo.setGoogle_id(firebaseUser.getUid());
            } else if (selectLoginType == 1) {
                userInfo.setFacebook_id(firebaseUser.getUid());
            }

            // The provider type is passed again next to the UserInfo, which already carries it as
            // login_type.
            SignInManager.signIn(userInfo, selectLoginType, new SignInCallBack() {
                @Override
                public void onSuccess(final UserInfo user, boolean isSuccess) {
                    if (isSuccess) {
                        AppPreferences.setLoginStatus(true);

                        AppPreferences.setCurrentUserId(user.getUser_id());
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_ok), Toast.LENGTH_LONG).show();
                        // The UserDb write runs off the main thread; favorite syncing and the
                        // sign-in broadcast wait for it on the UI thread.
                        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                UserDb.get().addOrUpdateUserInfoDB(user);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SyncData.getInstance().syncUserFavData();
                                        LocalBroadcastManager.getInstance(getApplicationContext()).
                                                sendBroadcast(new Intent(LocalBroadcastActions.SIGNINOK));

                                    }
                                });
                            }
                        });
                    } else {
                        AppPreferences.setLoginStatus(false);
                        // Signing out keeps Firebase in step with the stored login status, which
                        // was just set to false.
                        mAuth.signOut();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Switches from the detail panel to the mock incoming call: the bottom panel slides down 108
     * dp, the back button slides sideways by startW and the action column moves 64 dp, all over
     * 300 ms. The caller views appear at once. The preview shows a set button if the item is
     * downloaded and not hidden after setting, or a download button if it is not downloaded.
     */
    private void hideLayout() {
        try {
            // Ignored while any slide is running; the onStop callback clears the flag and records
            // the new state.
            if (!isAnimationStarting) {
                isAnimationStarting = true;
                ViewAnimator.animate(mResultsBtBg)
                        .dp()
                        .translationY(0, 108)
                        .andAnimate(mResultsBlack)
                        .dp()
                        .translationX(0, -startW)
                        .andAnimate(mLlAction)
                        .dp()
                        .translationX(0, 64)
                        .decelerate()
                        .duration(300)
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                isAnimationStarting = false;
                                mShowing = false;
                            }
                        })
                        .start();

                mResultsPhone.setVisibility(View.VISIBLE);
                mResultsName.setVisibility(View.VISIBLE);
                mResultsIcon.setVisibility(View.VISIBLE);
                mFlCall.setVisibility(View.VISIBLE);

                if (homeInfo != null && homeInfo.isDownloaded()) {
                    if (!isHideSet) {
                        mFlSetPerview.setVisibility(View.VISIBLE);
                    }
                } else {
                    mResultsDownloadClickPreview.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an endless 400 ms bob of 5 dp on whichever icon is currently the answer button, and
     * records that side in isSetLeftAnswer for exchangeAnimator. Only that one view bobs, so after
     * a swap the bobbing icon keeps its image but sits on the other side.
     */
    private void initAnimator() {
        if (AppPreferences.getIsLeftAnswer()) {
            isSetLeftAnswer = true;
            viewAnimator = ViewAnimator
                    .animate(mIvLeft)
                    .dp()
                    .translationY(5, -5, 5)
                    .decelerate()
                    .duration(400)
                    .repeatCount(ValueAnimator.INFINITE)
                    .start();
        } else {
            viewAnimator = ViewAnimator
                    .animate(mIvRight)
                    .dp()
                    .translationY(5, -5, 5)
                    .decelerate()
                    .duration(400)
                    .repeatCount(ValueAnimator.INFINITE)
                    .start();
        }
    }

    /**
     * Fills the screen from the intent's HomeInfo: author label and avatar, like and download
     * counts, the like icon, the five layers and the set or download button. Downloaded items load
     * back.jpg and one.png to four.png from the local folder; others load the five remote URLs. It
     * also asks whether the item is already the default animation, preloads share targets and
     * sends a "v" action upload; any exception in here is only logged.
     */
    private void initDataAll() {
        try {
            homeInfo = (HomeInfo) getIntent().getSerializableExtra("homeinfo");
            if (LogE.isLog) {
                LogE.e("mkr", "homeInfo:" + homeInfo.toString());
            }

            // 32 dp corners on all four sides are applied to the avatar through the options field.
            RoundedCornersTransform rct = new RoundedCornersTransform(getApplicationContext(), DensityUtil.dip2px(32));
            rct.setNeedCorner(true, true, true, true);
            options = new RequestOptions()
                    .transform(rct);

            if (homeInfo != null) {
                // A missing or empty author name clears the label rather than showing a bare "@".
                if (homeInfo.getAuthor_name() != null && !"".equals(homeInfo.getAuthor_name())) {
                    mTvAuthorName.setText("@" + homeInfo.getAuthor_name());
                } else {
                    mTvAuthorName.setText("");
                }

                if (homeInfo.getAuthor_photo() != null && !"".equals(homeInfo.getAuthor_photo())) {
                    mIvAvatar.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext())
                            .load(homeInfo.getAuthor_photo())
                            .skipMemoryCache(false)
                            .apply(options)
                            .placeholder(R.drawable.default_photo)
                            .into(mIvAvatar);
                } else {
                    mIvAvatar.setVisibility(View.GONE);
                }

                // Zero counts leave the text from the layout in place; other values are formatted
                // by Utils.judgeCounts.
                if (homeInfo.getLike_count() != 0) {
                    mTvFav.setText(Utils.judgeCounts(homeInfo.getLike_count()));
                }

                if (homeInfo.getDownloadCount() != 0) {
                    mTvDownloadCount.setText(Utils.judgeCounts(homeInfo.getDownloadCount()));
                }

                if (homeInfo.isIslike()) {
                    mIvFav.setImageResource(R.drawable.pdt_fav_selet_40dp);
                } else {
                    mIvFav.setImageResource(R.drawable.pdt_fav_40dp);
                }
                // A downloaded item shows the set button and hides the download button; the else
                // branch does the reverse, and download completion later moves from that state to
                // this one.
                if (homeInfo.isDownloaded()) {
                    mFlSet.setVisibility(View.VISIBLE);
                    mResultsDownloadClick.setVisibility(View.GONE);

                    // These file names are the same ones startDownload and the four follow-up
                    // methods write into the item's folder.
                    Glide.with(getApplicationContext())
                            .load(homeInfo.getPath() + "back.jpg")
                            .optionalFitCenter()
                            .into(mIvBack);

                    Glide.with(getApplicationContext())
                            .load(homeInfo.getPath() + "one.png")
                            .optionalFitCenter()
                            .into(mIvFrontOne);

                    Glide.with(getApplicationContext())
                            .load(homeInfo.getPath() + "two.png")
                            .optionalFitCenter()
                            .into(mIvFrontTwo);

                    Glide.with(getApplicationContext())
                            .load(homeInfo.getPath() + "three.png")
                            .optionalFitCenter()
                            .into(mIvFrontThree);

                    Glide.with(getApplicationContext())
                            .load(homeInfo.getPath() + "four.png")
                            .optionalFitCenter()
                            .into(mIvFrontFour);
                } else {
                    Glide.with(getApplicationContext())
                            .load(homeInfo.getBackUrl())
                            .optionalFitCenter()
                            .into(mIvBack);

                    Glide.with(getApplicationContext())
                            .load(homeInfo.getOneUrl())
                            .optionalFitCenter()
                            .into(mIvFrontOne);

                    Glide.with(getApplicationContext())
                            .load(homeInfo.getTwoUrl())
                            .optionalFitCenter()
                            .into(mIvFrontTwo);

                    Glide.with(getApplicationContext())
                            .load(homeInfo.getThreekUrl())
                            .optionalFitCenter()
                            .into(mIvFrontThree);

                    Glide.with(getApplicationContext())
                            .load(homeInfo.getFourkUrl())
                            .optionalFitCenter()
                            .into(mIvFrontFour);

                    mFlSet.setVisibility(View.GONE);
                    mResultsDownloadClick.setVisibility(View.VISIBLE);
                }

                // The answer comes back through the callback; only a positive result changes
                // isDefalut, so a set-for-all click before it arrives can still try to add the
                // item.
                DefalutAnimationManager.isDefalutAnimaton(homeInfo, new com.velteren.callerscreen.module.animationdb.DbCallBack() {
                    @Override
                    public void onResult(boolean isSuccess, HomeInfo homeInfo) {
                        if (isSuccess) {
                            isDefalut = true;
                        }
                    }
                });

                // From here on the share dialog is told to offer reporting, and the download count
                // row is shown.
                isShowReport = true;
                mFlDownloadCount.setVisibility(View.VISIBLE);
            }
            // Share targets are loaded with empty callbacks, so the result is not used in this
            // activity.
            ReadShareAppManager.loadShareApps(getApplicationContext(), new LoadShareCallBack() {
                @Override
                public void onResult(ArrayList<ShareAppInfo> shareAppInfos) {

                }

                @Override
                public void onError() {

                }
            });

            GravityActionManager.actionUpload(homeInfo.getDataId(), "v", new GravityActionManager.CallBack() {
                @Override
                public void success() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Timer thread every 500 ms after the user is sent to notification access
     * settings. When access is on, it cancels its own task and opens SettingActivity with
     * isRequestPer set to true; until then it only logs.
     */
    private void judgeNotifiPer() {
        try {
            if (PermissionUtil.notificationListenerEnable()) {
                timerTask.cancel();

                Intent intent0 = new Intent();
                intent0.putExtra("isRequestPer", true);
                intent0.setClass(GravityActivity.this, SettingActivity.class);
                startActivity(intent0);

                if (LogE.isLog) {
                    LogE.e("mkr", "开启了");
                }
            } else {
                if (LogE.isLog) {
                    LogE.e("mkr", "未开启");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polled like judgeNotifiPer, but for the draw-over-other-apps permission. Once that is
     * granted it stops polling, and it closes the permission dialog only if every permission the
     * dialog covers is granted.
     */
    private void judgePer() {
        try {
            if (PermissionUtil.isAllowOnOtherAppsTop()) {
                timerTask.cancel();
                if (PermissionUtil.checkAllPermission(getApplicationContext())) {
                    permisionDialog.dismiss();
                }
                if (LogE.isLog) {
                    LogE.e("mkr", "开启了");
                }
            } else {
                if (LogE.isLog) {
                    LogE.e("mkr", "未开启");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FileDownloadUtils.generateId derives a task id from the URL and target path, so pausing
     * works only with the same pair that created the task.
     */
    private void pauseDownload(String url, String filePath) {
        int id = FileDownloadUtils.generateId(url, filePath);
        FileDownloader.getImpl().pause(id);
    }

    /**
     * Marks the item reported locally, which stops both report entry points from opening the
     * dialog again. It then sends an "r" action upload and saves the report, and broadcasts a data
     * update once the save succeeds. Only a missing string resource is caught.
     */
    private void reportVideo() {
        try {
            homeInfo.setIsreport(true);

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.has_been_report), Toast.LENGTH_LONG).show();
            FirebaseUtils.getInstance().logEvent("click_report");

            GravityActionManager.actionUpload(homeInfo.getDataId(), "r", new GravityActionManager.CallBack() {
                @Override
                public void success() {

                }
            });

            ActionManager.saveReportAction(homeInfo.getDataId(), new ActionManager.CallBack() {
                @Override
                public void success() {
                    LocalBroadcastManager.getInstance(getApplicationContext()).
                            sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the bottom share sheet, stretched to the full screen width. Its delete handler closes
     * the sheet, deletes the local file and the UploadDb row on the pool thread, asks the server
     * to delete the published copy and closes the activity. Its report handler applies the same
     * sign-in rule as the report icon, and closes the sheet after opening the report dialog.
     */
    private void shareVideo() {
        try {
            shareDialog = new ShareDialog(this, R.style.CustomDialog4, getResources().getString(R.string.video_share_text), 0, "", isShowReport, isShowUnpublish, false, new ShareDialog.OnClickListener() {
                @Override
                public void onUnpublishClick() {

                }

                @Override
                public void onDeleteClick() {
                    if (shareDialog != null && shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }

                    MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The file at the item's path is removed and the upload record is
                            // found by the item's name; the broadcast is sent from the pool thread
                            // after both steps.
                            File videoFile = new File(homeInfo.getPath());
                            videoFile.delete();
                            UploadDb.get().deleteUploadDB(homeInfo.getName());

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DIY_VIDEO_SAVED));
                        }
                    });


                    ManagePublishManager.managePublish(AppPreferences.getCurrentUserId(), homeInfo.getUploadedResourseId(), "delete", new ManagePublishManager.CallBack() {
                        @Override
                        public void onSuccess(Boolean isSuceess) {

                        }
                    });

                    // The activity closes right away with a fade, without waiting for the local
                    // delete or the server reply.
                    finish();
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }

                @Override
                public void onReportClick() {
                    try {
                        if (!(FirebaseAuth.getInstance().getCurrentUser() == null)) {
                            if (homeInfo != null && !homeInfo.isIsreport()) {
                                showReportDialog();
                                if (shareDialog != null && shareDialog.isShowing()) {
                                    shareDialog.dismiss();
                                }
                            }
                        } else {
                            mScene = 1;
                            showLoginDialog(1);
                            FirebaseUtils.getInstance().logEvent("report_login_dialog_show");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.show();

            // The window is read after show(), when the dialog has created it; gravity and width
            // are then changed to pin it to the bottom at full width.
            Window dialogWindow = shareDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager m = (WindowManager) getApplicationContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay();
            int width = d.getWidth();
            m.getDefaultDisplay().getHeight();

            lp.width = width;

            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back interstitial is skipped once the set-for-all button has been used in this activity,
     * and whenever the stored ad flag forbids ads.
     */
    private void showBackInterstitialAd() {
        if (!isSetCallScreen) {
            if (AppPreferences.getCanShowAd()) {
                AdMobBackInterstitialTool.getInstance().showBackInterstitialAd(this);
            }
        }
    }

    /**
     * Reverses hideLayout: the panel, back button and action column slide back, and every
     * mock-call view is hidden at once, including both preview buttons.
     */
    private void showLayout() {
        try {
            if (!isAnimationStarting) {
                isAnimationStarting = true;
                ViewAnimator.animate(mResultsBtBg)
                        .dp()
                        .translationY(108, 0)
                        .andAnimate(mResultsBlack)
                        .dp()
                        .translationX(-startW, 0)
                        .andAnimate(mLlAction)
                        .dp()
                        .translationX(64, 0)
                        .decelerate()
                        .duration(300)
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                isAnimationStarting = false;
                                mShowing = true;
                            }
                        })
                        .start();

                mResultsPhone.setVisibility(View.GONE);
                mResultsName.setVisibility(View.GONE);
                mResultsIcon.setVisibility(View.GONE);
                mFlCall.setVisibility(View.GONE);
                mFlSetPerview.setVisibility(View.GONE);
                mResultsDownloadClickPreview.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen sign-in dialog with Google and Facebook buttons and a policy text with
     * links. The parameter copies the field so its events name the right scene. A provider button
     * starts signIn before the dialog closes, and closing the dialog only logs an event.
     */
    private void showLoginDialog(final int mScene) {
        try {
            loginDialog = new Dialog(this, R.style.LoginDialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View loginView = inflater.inflate(R.layout.dialog_login, null);
            TextView tvSignUp = (TextView) loginView.findViewById(R.id.tv_sign_up);
            FrameLayout flGoogle = (FrameLayout) loginView.findViewById(R.id.fl_google);
            TextView tvGoogle = (TextView) loginView.findViewById(R.id.tv_google);
            FrameLayout flFacebook = (FrameLayout) loginView.findViewById(R.id.fl_facebook);
            TextView tvFacebook = (TextView) loginView.findViewById(R.id.tv_facebook);
            TextView tvPolicy = (TextView) loginView.findViewById(R.id.tv_policy);
            ImageView ivClose = (ImageView) loginView.findViewById(R.id.iv_close);

            // LinkMovementMethod makes the links in the policy text clickable, and stripUnderlines
            // changes how they look.
            tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            Utils.stripUnderlines(tvPolicy);

            tvSignUp.setTypeface(typeface);
            tvGoogle.setTypeface(typeface);
            tvFacebook.setTypeface(typeface);
            tvPolicy.setTypeface(typeface);


            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();
                        if (mScene == 0) {
                            FirebaseUtils.getInstance().logEvent("upload_login_dialog_close");
                        } else if (mScene == 1) {
                            FirebaseUtils.getInstance().logEvent("report_login_dialog_close");
                        } else if (mScene == 2) {
                            FirebaseUtils.getInstance().logEvent("favorites_login_dialog_close");
                        }
                    }
                }
            });

            flGoogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn(0);
                    if (mScene == 0) {
                        FirebaseUtils.getInstance().logEvent("upload_login_select_google");
                    } else if (mScene == 1) {
                        FirebaseUtils.getInstance().logEvent("report_login_select_google");
                    } else if (mScene == 2) {
                        FirebaseUtils.getInstance().logEvent("favorites_login_select_google");
                    }
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();
                    }
                }
            });

            flFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn(1);
                    if (mScene == 0) {
                        FirebaseUtils.getInstance().logEvent("upload_login_select_facebook");
                    } else if (mScene == 1) {
                        FirebaseUtils.getInstance().logEvent("report_login_select_facebook");
                    } else if (mScene == 2) {
                        FirebaseUtils.getInstance().logEvent("favorites_login_select_facebook");
                    }
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();
                    }
                }
            });

            loginDialog.setContentView(loginView);

            // The inflated view gets layout params only once setContentView has added it to the
            // dialog, so the full-screen size can be set only after that call.
            ViewGroup.LayoutParams params = loginView.getLayoutParams();
            params.width = getResources().getDisplayMetrics().widthPixels;
            params.height = getResources().getDisplayMetrics().heightPixels;
            loginView.setLayoutParams(params);

            loginDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Warns before downloading on mobile data. Cancel only closes the dialog; allow starts the
     * chain once; always-allow also stores the preference, so later download clicks skip this
     * dialog.
     */
    private void showNoWifiDialog(Context context) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View verifyView = inflater.inflate(R.layout.dialog_net_tips, null);
            TextView tvTitle = (TextView) verifyView.findViewById(R.id.tv_title);
            TextView tvContent = (TextView) verifyView.findViewById(R.id.tv_content);
            TextView tvAlwaysAllow = (TextView) verifyView.findViewById(R.id.tv_always_allow);
            TextView tvCancel = (TextView) verifyView.findViewById(R.id.tv_cancel);
            TextView tvAllow = (TextView) verifyView.findViewById(R.id.tv_allow);

            tvTitle.setTypeface(mediumTypeface);
            tvTitle.setTypeface(mediumTypeface);
            tvAlwaysAllow.setTypeface(mediumTypeface);
            tvCancel.setTypeface(mediumTypeface);
            tvAllow.setTypeface(mediumTypeface);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertNetNoWifiDialog != null) {
                        alertNetNoWifiDialog.dismiss();
                    }
                }
            });

            tvAlwaysAllow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertNetNoWifiDialog != null) {
                        alertNetNoWifiDialog.dismiss();
                    }
                    AppPreferences.setAlwaysAllowDownload(true);
                    FirebaseUtils.getInstance().logEvent("click_download");
                    startDownload();
                    // The flag is set after startDownload returns, the same order every other
                    // starter uses.
                    isDownloading = true;
                }
            });

            tvAllow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertNetNoWifiDialog != null) {
                        alertNetNoWifiDialog.dismiss();
                    }
                    FirebaseUtils.getInstance().logEvent("click_download");
                    startDownload();
                    isDownloading = true;
                }
            });


            alertNetNoWifiDialog = new AlertDialog.Builder(context, R.style.CustomAlertDialogBackground).setView(verifyView).setCancelable(true).create();
            alertNetNoWifiDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the rating dialog, which cannot be closed by tapping outside, and logs that it was
     * shown.
     */
    private void showRateDialog(Context context) {
        try {
            DialogToRate dialogToRate = new DialogToRate(context, R.style.CustomDialog4);
            dialogToRate.setCanceledOnTouchOutside(false);
            dialogToRate.show();
            FirebaseUtils.getInstance().logEvent("rate_dilog_show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers five report reasons as radio rows. Tapping a row marks it, clears the other four,
     * gives it a highlight background and colors the report button to show it is now active. The
     * report button calls reportVideo only after a row has been picked, and the chosen row is not
     * passed on.
     */
    private void showReportDialog() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View reportView = inflater.inflate(R.layout.dialog_select_report, null);
            TextView tvTitle = (TextView) reportView.findViewById(R.id.tv_title);
            final FrameLayout flOne = (FrameLayout) reportView.findViewById(R.id.fl_type_1);
            final ImageView ivOne = (ImageView) reportView.findViewById(R.id.iv_type_1);
            TextView tvOne = (TextView) reportView.findViewById(R.id.tv_type_1);
            final FrameLayout flTwo = (FrameLayout) reportView.findViewById(R.id.fl_type_2);
            final ImageView ivTwo = (ImageView) reportView.findViewById(R.id.iv_type_2);
            TextView tvTwo = (TextView) reportView.findViewById(R.id.tv_type_2);
            final FrameLayout flThree = (FrameLayout) reportView.findViewById(R.id.fl_type_3);
            final ImageView ivThree = (ImageView) reportView.findViewById(R.id.iv_type_3);
            TextView tvThree = (TextView) reportView.findViewById(R.id.tv_type_3);
            final FrameLayout flFour = (FrameLayout) reportView.findViewById(R.id.fl_type_4);
            final ImageView ivFour = (ImageView) reportView.findViewById(R.id.iv_type_4);
            TextView tvFour = (TextView) reportView.findViewById(R.id.tv_type_4);
            final FrameLayout flFive = (FrameLayout) reportView.findViewById(R.id.fl_type_5);
            final ImageView ivFive = (ImageView) reportView.findViewById(R.id.iv_type_5);
            TextView tvFive = (TextView) reportView.findViewById(R.id.tv_type_5);
            FrameLayout flCancel = (FrameLayout) reportView.findViewById(R.id.fl_cancel);
            TextView tvCancel = (TextView) reportView.findViewById(R.id.tv_cancel);
            FrameLayout flReport = (FrameLayout) reportView.findViewById(R.id.fl_report);
            final TextView tvReport = (TextView) reportView.findViewById(R.id.tv_report);

            tvTitle.setTypeface(typeface);
            tvOne.setTypeface(typeface);
            tvTwo.setTypeface(typeface);
            tvThree.setTypeface(typeface);
            tvFour.setTypeface(typeface);
            tvFive.setTypeface(typeface);
            tvCancel.setTypeface(typeface);
            tvReport.setTypeface(typeface);

            flOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanReport = true;
                    tvReport.setTextColor(getResources().getColor(R.color.colorAccent));

                    ivOne.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                    ivTwo.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivThree.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivFour.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivFive.setImageResource(R.drawable.ic_radio_button_off_black_24dp);

                    flOne.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
                    flTwo.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flThree.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flFour.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flFive.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            });

            flTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanReport = true;
                    tvReport.setTextColor(getResources().getColor(R.color.colorAccent));

                    ivOne.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivTwo.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                    ivThree.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivFour.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivFive.setImageResource(R.drawable.ic_radio_button_off_black_24dp);

                    flOne.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flTwo.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
                    flThree.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flFour.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flFive.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            });

            flThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanReport = true;
                    tvReport.setTextColor(getResources().getColor(R.color.colorAccent));

                    ivOne.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivTwo.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivThree.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                    ivFour.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivFive.setImageResource(R.drawable.ic_radio_button_off_black_24dp);

                    flOne.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flTwo.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flThree.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
                    flFour.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flFive.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            });

            flFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanReport = true;
                    tvReport.setTextColor(getResources().getColor(R.color.colorAccent));

                    ivOne.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivTwo.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivThree.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivFour.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                    ivFive.setImageResource(R.drawable.ic_radio_button_off_black_24dp);

                    flOne.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flTwo.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flThree.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flFour.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
                    flFive.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            });

            flFive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanReport = true;
                    tvReport.setTextColor(getResources().getColor(R.color.colorAccent));

                    ivOne.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivTwo.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivThree.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivFour.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                    ivFive.setImageResource(R.drawable.ic_radio_button_on_black_24dp);

                    flOne.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flTwo.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flThree.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flFour.setBackgroundColor(getResources().getColor(R.color.transparent));
                    flFive.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
                }
            });

            flCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectReport != null && selectReport.isShowing()) {
                        selectReport.dismiss();
                    }
                }
            });

            flReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a chosen reason the tap does nothing and the dialog stays open.
                    if (isCanReport) {
                        reportVideo();
                        if (selectReport != null && selectReport.isShowing()) {
                            selectReport.dismiss();
                        }
                    }
                }
            });
            selectReport = new AlertDialog.Builder(this).setView(reportView).create();
            selectReport.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers two ways to use the item: set it for every call, or pick contacts in
     * SelectContactActivity, whose result comes back to onActivityResult with request code 999.
     * Set-for-all adds the item as the default animation unless it already is. On success it may
     * hide the set buttons for type 6, broadcasts, and then shows the permission dialog with an ad
     * when permissions are missing, or else the rating dialog once or an ad.
     */
    private void showSetDialog() {
        try {
            FirebaseUtils.getInstance().logEvent("gravity_setcallscreen_button_click");
            LayoutInflater inflater = LayoutInflater.from(this);
            View setView = inflater.inflate(R.layout.dialog_set_callscreen, null);
            FrameLayout flSetAll = (FrameLayout) setView.findViewById(R.id.fl_set_all);
            TextView tvSetAll = (TextView) setView.findViewById(R.id.tv_set_all);
            FrameLayout flSetContact = (FrameLayout) setView.findViewById(R.id.fl_set_contact);
            TextView tvContact = (TextView) setView.findViewById(R.id.tv_contact);
            ImageView ivClose = (ImageView) setView.findViewById(R.id.iv_close);

            tvSetAll.setTypeface(typeface);
            tvContact.setTypeface(typeface);


            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (setDialog != null && setDialog.isShowing()) {
                        setDialog.dismiss();
                    }
                }
            });

            flSetAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (homeInfo != null && !isDefalut) {
                        DefalutAnimationManager.addDefalutAnimatonInfo(homeInfo, new com.velteren.callerscreen.module.animationdb.DbCallBack() {
                            @Override
                            public void onResult(boolean isSuccess, HomeInfo homeInfo) {
                                // A failed add leaves isDefalut false, so the user can try again
                                // from the set button.
                                if (!isSuccess || homeInfo == null) {
                                    return;
                                }

                                isDefalut = true;

                                Toast.makeText(GravityActivity.this, R.string.Set_successfully, Toast.LENGTH_SHORT).show();
                                // Type-6 items hide both set buttons for good; isHideSet stops
                                // hideLayout from showing the preview one again.
                                if (homeInfo.getType() == 6) {
                                    mFlSet.setVisibility(View.GONE);
                                    mFlSetPerview.setVisibility(View.GONE);
                                    isHideSet = true;
                                }

                                LocalBroadcastManager.getInstance(GravityActivity.this).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                                FirebaseUtils.getInstance().logEvent("gravity_results_button_count");

                                if (!PermissionUtil.checkAllPermission(getApplicationContext())) {
                                    showPermissionDialog(GravityActivity.this);
                                    AdMobApplyInterstitialTool.getInstance().showApplyInterstitialAd(GravityActivity.this);
                                } else {
                                    // The rating flag is turned off before the dialog opens, so
                                    // the rating prompt appears at most once across later set
                                    // actions.
                                    if (AppPreferences.getShowRate()) {
                                        AppPreferences.setShowRate(false);
                                        showRateDialog(GravityActivity.this);
                                    } else {
                                        AdMobApplyInterstitialTool.getInstance().showApplyInterstitialAd(GravityActivity.this);
                                    }
                                }
                            }
                        });

                        // Set as soon as the add request goes out, before its result arrives, so a
                        // back press during the wait already skips the back interstitial.
                        isSetCallScreen = true;

                        if (!AppPreferences.getSetCallScreen()) {
                            AppPreferences.setSetCallScreen(true);
                        }
                    }
                    if (setDialog != null && setDialog.isShowing()) {
                        setDialog.dismiss();
                    }

                }
            });

            flSetContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GravityActivity.this, SelectContactActivity.class);
                    intent.putExtra(SelectContactActivity.LIST, homeInfo);
                    startActivityForResult(intent, 999);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    if (setDialog != null && setDialog.isShowing()) {
                        setDialog.dismiss();
                    }
                }
            });

            setDialog = new AlertDialog.Builder(this).setView(setView).create();
            Window window = setDialog.getWindow();
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            setDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A bottom-styled dialog that cannot be closed by tapping outside; goUploadVideo's callback
     * dismisses it.
     */
    private void showUploadingDialog(Context context) {
        uploadingDialog = new DialogUploading(context, R.style.BottomDialog);
        uploadingDialog.setCanceledOnTouchOutside(false);
        uploadingDialog.show();
    }

    /**
     * Starts a Google or Facebook login and stores the choice in selectLoginType first. Google
     * requests an ID token for the configured web client id, which firebaseAuthWithGoogle needs,
     * plus the email, and returns through onActivityResult with RC_SIGN_IN. Facebook logs out any
     * still-valid session so the user goes through a fresh login, then registers a new callback
     * that hands the token to handleFacebookAccessToken and unregisters itself on success.
     */
    private void signIn(int loginType) {
        try {
            GoogleSignInOptions gso;

            selectLoginType = loginType;
            if (loginType == 0) {
                gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();

                mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            } else if (loginType == 1) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                if (isLoggedIn) {
                    LoginManager.getInstance().logOut();
                }
                mCallbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(mCallbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                if (LogE.isLog) {
                                    LogE.e("ayla", "facebook:onSuccess");
                                }
                                handleFacebookAccessToken(loginResult.getAccessToken());
                                LoginManager.getInstance().unregisterCallback(mCallbackManager);
                            }

                            @Override
                            public void onCancel() {
                                if (LogE.isLog) {
                                    LogE.e("ayla", "facebook:onCancel");
                                }
                                FirebaseUtils.getInstance().logEvent("fb_login_cancel");
                            }

                            @Override
                            public void onError(@NonNull FacebookException error) {
                                if (LogE.isLog) {
                                    LogE.e("ayla", "facebook:onError:" + error);
                                }
                                FirebaseUtils.getInstance().logEvent("fb_login_error");
                            }
                        });
                // Asks for the email and public profile permissions; the login result reaches the
                // registered callback only through mCallbackManager in onActivityResult.
                LoginManager.getInstance().logIn(this, Arrays.asList("email", "public_profile"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the five-file chain by creating the item's folder and downloading back.jpg. Each
     * link's completed callback starts the next, from back.jpg through one.png, two.png and
     * three.png to four.png, whose shared listener finishes the job. Any link's error or pause
     * stops the chain. The "d" action upload and the start event are sent as soon as the first
     * task is queued.
     */
    private void startDownload() {
        String rootPath = FilePathUtils.GRAVITY_DATA_PAHT;
        gravityFile = new File(rootPath + homeInfo.getDataId() + "/");
        // mkdirs also creates missing parent folders; the result is not checked.
        if (!gravityFile.exists()) {
            gravityFile.mkdirs();
        }

        String path = rootPath + homeInfo.getDataId() + "/back.jpg";
        FileDownloader.getImpl().create(homeInfo.getBackUrl())
                .setPath(path)
                .setTag(0, homeInfo)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        try {
                            isDownloading = false;
                            if (mResultsProgressBar != null) {
                                mResultsProgressBar.setVisibility(View.GONE);
                            }

                            if (mResultsProgressBarPreview != null) {
                                mResultsProgressBarPreview.setVisibility(View.GONE);
                            }

                            Toast.makeText(GravityActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();

                            if (e != null && e.getMessage() != null &&
                                    e.getMessage().contains("No address associated with hostname")) {
                                Toast.makeText(GravityActivity.this, R.string.No_internet_connection, Toast.LENGTH_SHORT).show();
                            }

                            if (LogE.isLog) {
                                LogE.e("mkr", "Throwable: " + e.getMessage());
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        isDownloading = false;
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // This first link fills band 0-20 with no offset: a quarter of back.jpg
                        // gives 0.25 / 5 * 100 = 5.
                        float progress = (float) task.getSmallFileSoFarBytes() / task.getSmallFileTotalBytes();

                        if (LogE.isLog) {
                            LogE.e("mkr", "progress: " + progress);
                        }

                        if (mResultsProgressBar != null) {
                            mResultsProgressBar.setProgress((int) (progress / 5.0F * 100));
                        }

                        if (mResultsProgressBarPreview != null) {
                            mResultsProgressBarPreview.setProgress((int) (progress / 5.0F * 100));
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }

                    // Going on only from completed keeps the files strictly in order, one task at
                    // a time.
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        startDownloadOne();
                    }
                }).setAutoRetryTimes(8)
                .setCallbackProgressMinInterval(1000)
                .setCallbackProgressTimes(1000)
                .start();

        GravityActionManager.actionUpload(homeInfo.getDataId(), "d", new GravityActionManager.CallBack() {
            @Override
            public void success() {

            }
        });

        FirebaseUtils.getInstance().logEvent("data_download_start");
    }

    /**
     * The last link; it uses the shared listener field, whose completed callback saves the
     * download and updates the UI.
     */
    private void startDownloadFour() {
        String path = FilePathUtils.GRAVITY_DATA_PAHT + homeInfo.getDataId() + "/four.png";
        FileDownloader.getImpl().create(homeInfo.getFourkUrl())
                .setPath(path)
                .setTag(0, homeInfo)
                .setListener(listener).setAutoRetryTimes(8)
                .setCallbackProgressMinInterval(1000)
                .setCallbackProgressTimes(1000)
                .start();
    }

    /**
     * Second link; its progress fills band 20-40 and its completion starts two.png.
     */
    private void startDownloadOne() {
        String path = FilePathUtils.GRAVITY_DATA_PAHT + homeInfo.getDataId() + "/one.png";
        FileDownloader.getImpl().create(homeInfo.getOneUrl())
                .setPath(path)
                .setTag(0, homeInfo)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        try {
                            isDownloading = false;
                            if (mResultsProgressBar != null) {
                                mResultsProgressBar.setVisibility(View.GONE);
                            }

                            if (mResultsProgressBarPreview != null) {
                                mResultsProgressBarPreview.setVisibility(View.GONE);
                            }

                            Toast.makeText(GravityActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();

                            if (e != null && e.getMessage() != null &&
                                    e.getMessage().contains("No address associated with hostname")) {
                                Toast.makeText(GravityActivity.this, R.string.No_internet_connection, Toast.LENGTH_SHORT).show();
                            }

                            if (LogE.isLog) {
                                LogE.e("mkr", "Throwable: " + e.getMessage());
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        isDownloading = false;
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        float progress = (float) task.getSmallFileSoFarBytes() / task.getSmallFileTotalBytes();

                        if (LogE.isLog) {
                            LogE.e("mkr", "progress: " + progress);
                        }

                        if (mResultsProgressBar != null) {
                            // A one-fifth segment plus 20 for back.jpg: the end of one.png gives 1
                            // / 5 * 100 + 20 = 40.
                            mResultsProgressBar.setProgress((int) (progress / 5.0F * 100) + 20);
                        }

                        if (mResultsProgressBarPreview != null) {
                            mResultsProgressBarPreview.setProgress((int) (progress / 5.0F * 100) + 20);
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        startDownloadTwo();
                    }
                }).setAutoRetryTimes(8)
                .setCallbackProgressMinInterval(1000)
                .setCallbackProgressTimes(1000)
                .start();
    }

    /**
     * Fourth link; band 60-80, and its completion hands over to startDownloadFour.
     */
    private void startDownloadThree() {
        String path = FilePathUtils.GRAVITY_DATA_PAHT + homeInfo.getDataId() + "/three.png";
        FileDownloader.getImpl().create(homeInfo.getThreekUrl())
                .setPath(path)
                .setTag(0, homeInfo)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        try {
                            isDownloading = false;
                            if (mResultsProgressBar != null) {
                                mResultsProgressBar.setVisibility(View.GONE);
                            }

                            if (mResultsProgressBarPreview != null) {
                                mResultsProgressBarPreview.setVisibility(View.GONE);
                            }

                            Toast.makeText(GravityActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();

                            if (e != null && e.getMessage() != null &&
                                    e.getMessage().contains("No address associated with hostname")) {
                                Toast.makeText(GravityActivity.this, R.string.No_internet_connection, Toast.LENGTH_SHORT).show();
                            }

                            if (LogE.isLog) {
                                LogE.e("mkr", "Throwable: " + e.getMessage());
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        isDownloading = false;
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        float progress = (float) task.getSmallFileSoFarBytes() / task.getSmallFileTotalBytes();

                        if (LogE.isLog) {
                            LogE.e("mkr", "progress: " + progress);
                        }

                        if (mResultsProgressBar != null) {
                            mResultsProgressBar.setProgress((int) (progress / 5.0F * 100) + 60);
                        }

                        if (mResultsProgressBarPreview != null) {
                            mResultsProgressBarPreview.setProgress((int) (progress / 5.0F * 100) + 60);
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        startDownloadFour();
                    }
                }).setAutoRetryTimes(8)
                .setCallbackProgressMinInterval(1000)
                .setCallbackProgressTimes(1000)
                .start();
    }

    /**
     * Third link; band 40-60, and its completion starts three.png.
     */
    private void startDownloadTwo() {
        String path = FilePathUtils.GRAVITY_DATA_PAHT + homeInfo.getDataId() + "/two.png";
        FileDownloader.getImpl().create(homeInfo.getTwoUrl())
                .setPath(path)
                .setTag(0, homeInfo)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        try {
                            isDownloading = false;
                            if (mResultsProgressBar != null) {
                                mResultsProgressBar.setVisibility(View.GONE);
                            }

                            if (mResultsProgressBarPreview != null) {
                                mResultsProgressBarPreview.setVisibility(View.GONE);
                            }

                            Toast.makeText(GravityActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();

                            if (e != null && e.getMessage() != null &&
                                    e.getMessage().contains("No address associated with hostname")) {
                                Toast.makeText(GravityActivity.this, R.string.No_internet_connection, Toast.LENGTH_SHORT).show();
                            }

                            if (LogE.isLog) {
                                LogE.e("mkr", "Throwable: " + e.getMessage());
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        isDownloading = false;
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        float progress = (float) task.getSmallFileSoFarBytes() / task.getSmallFileTotalBytes();

                        if (LogE.isLog) {
                            LogE.e("mkr", "progress: " + progress);
                        }

                        if (mResultsProgressBar != null) {
                            mResultsProgressBar.setProgress((int) (progress / 5.0F * 100) + 40);
                        }

                        if (mResultsProgressBarPreview != null) {
                            mResultsProgressBarPreview.setProgress((int) (progress / 5.0F * 100) + 40);
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        startDownloadThree();
                    }
                }).setAutoRetryTimes(8)
                .setCallbackProgressMinInterval(1000)
                .setCallbackProgressTimes(1000)
                .start();
    }

    /**
     * Checks the network before uploading. Without a connection only an event is logged; on mobile
     * data a yes/no dialog asks first and only "yes" calls goUploadVideo; on other connections the
     * upload starts at once.
     */
    private void uploadVideo(final String filePath) {
        if (CheckNet.isNetworkAvailable(getApplicationContext())) {
            FirebaseUtils.getInstance().logEvent("upload_net_has");
            if (CheckNet.isTraffic(getApplicationContext())) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(getResources().getString(R.string.reminding));
                builder1.setMessage(getResources().getString(R.string.upload_not_wifi_tips));
                builder1.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        goUploadVideo(filePath);
                    }
                });
                builder1.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alertDialog = builder1.create();
                alertDialog.setCancelable(true);
                alertDialog.show();
            } else {
                goUploadVideo(filePath);
            }
        } else {
            FirebaseUtils.getInstance().logEvent("upload_net_none");
        }
    }

    @Override
    protected void onViewPosted() {
        super.onViewPosted();
        try {
            // In right-to-left layouts the back arrow is turned 180 degrees and startW is negated,
            // so the arrow points and slides the mirrored way.
            if (arabicLayout) {
                mResultsBlack.setRotation(180f);
                startW = -52;
            }

            initDataAll();

            FirebaseUtils.getInstance().logEvent("gravity_show_count");

            if (CheckNet.isWifi(getApplicationContext())) {
                FirebaseUtils.getInstance().logEvent("results_net_wifi");
            }

            if (CheckNet.isTraffic(getApplicationContext())) {
                FirebaseUtils.getInstance().logEvent("results_net_mobile");
            }

            initAnimator();

            // Auto-download runs when the Wi-Fi preference is on and the device is on Wi-Fi, or,
            // failing that, when the mobile preference is on and the device uses mobile data.
            // Already downloaded items and a chain already running are skipped.
            if (AppPreferences.getIsWifiAutoDownload() && CheckNet.isWifi(getApplicationContext())) {
                if (!isDownloading) {
                    if (!homeInfo.isDownloaded()) {
                        startDownload();
                        isDownloading = true;
                    }
                }
            } else if (AppPreferences.getIsAutoDownload() && CheckNet.isTraffic(getApplicationContext())) {
                if (!isDownloading) {
                    if (!homeInfo.isDownloaded()) {
                        startDownload();
                        isDownloading = true;
                    }
                }
            }

            AdMobBackInterstitialTool.getInstance().initBackInterstitialAd(new AdMobBackInterstitialTool.LoadedAdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailed() {

                }
            });
            // The apply interstitial is prepared here so the set-for-all path can show it later.
            AdMobApplyInterstitialTool.getInstance().initApplyInterstitialAd(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_set_perview:
                showSetDialog();
                break;

            case R.id.fl_set:
                showSetDialog();
                break;

            // Unlike the two download buttons, this icon stays visible after a download, so it
            // checks isDownloaded as well as isDownloading. On mobile data without the
            // always-allow preference it asks first through showNoWifiDialog.
            case R.id.iv_download_count:
                try {
                    if (!homeInfo.isDownloaded() && !isDownloading) {
                        if (CheckNet.isTraffic(getApplicationContext()) && !AppPreferences.getAlwaysAllowDownload()) {
                            showNoWifiDialog(this);
                        } else {
                            FirebaseUtils.getInstance().logEvent("click_download");
                            startDownload();
                            isDownloading = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_report:
                // Reporting needs a Firebase user. With one, the dialog opens unless the item was
                // already reported; without one, scene 1 is recorded and the sign-in dialog opens.
                try {
                    if (!(FirebaseAuth.getInstance().getCurrentUser() == null)) {
                        if (homeInfo != null && !homeInfo.isIsreport()) {
                            showReportDialog();
                        }
                    } else {
                        mScene = 1;
                        showLoginDialog(1);
                        FirebaseUtils.getInstance().logEvent("report_login_dialog_show");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_share:
                FirebaseUtils.getInstance().logEvent("click_share");
                FirebaseUtils.getInstance().logEvent("gravity_click_share");
                shareVideo();
                break;
            case R.id.iv_fav:
                // Without a Firebase user, scene 2 is recorded and sign-in is offered instead of
                // changing the favorite.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    mScene = 2;
                    showLoginDialog(2);
                    FirebaseUtils.getInstance().logEvent("favorites_login_dialog_show");
                } else {
                    // The count, icon and flag change at once, before any server call; un-liking
                    // at 10 shows 9 right away. The new count is stored locally and the "uf" or
                    // "f" action is uploaded, and each reply triggers its own broadcast.
                    if (homeInfo.isIslike()) {
                        homeInfo.setIslike(false);
                        homeInfo.setLike_count(homeInfo.getLike_count() - 1);
                        mTvFav.setText(Utils.judgeCounts(homeInfo.getLike_count()));
                        mIvFav.setImageResource(R.drawable.pdt_fav_40dp);

                        mIvFav.startAnimation(animiation_unlike);

                        FirebaseUtils.getInstance().logEvent("click_cancel_favorites");
                        ActionManager.saveLikeAction(homeInfo.getDataId(), homeInfo.getLike_count(), false, new ActionManager.CallBack() {
                            @Override
                            public void success() {
                                LocalBroadcastManager.getInstance(getApplicationContext()).
                                        sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            }
                        });

                        ActionManager.actionUpload(homeInfo.getDataId(), "uf", new ActionManager.CallBack() {

                            @Override
                            public void success() {
                                LocalBroadcastManager.getInstance(GravityActivity.this).sendBroadcast(new Intent(LocalBroadcastActions.CHECK_FAVORITES_DATA));
                            }
                        });
                    } else {
                        homeInfo.setLike_count(homeInfo.getLike_count() + 1);
                        mTvFav.setText(Utils.judgeCounts(homeInfo.getLike_count()));

                        homeInfo.setIslike(true);
                        mIvFav.setImageResource(R.drawable.pdt_fav_selet_40dp);

                        mIvFav.startAnimation(animiation_like);

                        FirebaseUtils.getInstance().logEvent("click_favorites");
                        ActionManager.saveLikeAction(homeInfo.getDataId(), homeInfo.getLike_count(), true, new ActionManager.CallBack() {
                            @Override
                            public void success() {
                                LocalBroadcastManager.getInstance(getApplicationContext()).
                                        sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            }
                        });


                        ActionManager.actionUpload(homeInfo.getDataId(), "f", new ActionManager.CallBack() {
                            @Override
                            public void success() {
                                LocalBroadcastManager.getInstance(GravityActivity.this).sendBroadcast(new Intent(LocalBroadcastActions.CHECK_FAVORITES_DATA));
                            }
                        });
                    }
                }
                break;

            case R.id.results_black:

                // The back interstitial is requested before finish(); showBackInterstitialAd
                // decides whether it really shows.
                showBackInterstitialAd();

                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;

            case R.id.results_download_click://大图片的下载控件
                // These two buttons check only isDownloading, because they are hidden once the
                // item is downloaded.
                if (!isDownloading) {
                    if (CheckNet.isTraffic(getApplicationContext()) && !AppPreferences.getAlwaysAllowDownload()) {
                        showNoWifiDialog(this);
                    } else {
                        FirebaseUtils.getInstance().logEvent("click_download");
                        startDownload();
                        isDownloading = true;
                    }
                }
                break;

            case R.id.results_download_click_preview:
                if (!isDownloading) {
                    if (CheckNet.isTraffic(getApplicationContext()) && !AppPreferences.getAlwaysAllowDownload()) {
                        showNoWifiDialog(this);
                    } else {
                        FirebaseUtils.getInstance().logEvent("click_download");
                        startDownload();
                        isDownloading = true;
                    }
                }
                break;

            case R.id.iv_perview:
                hideLayout();
                break;

            case R.id.iv_exchange:
                // The preference is read before it is flipped, so exchangeAnimator works from the
                // layout as it was before this tap.
                boolean isLeft = AppPreferences.getIsLeftAnswer();
                exchangeAnimator(getApplicationContext(), isLeft);
                AppPreferences.setIsLeftAnswer(!isLeft);
                break;


            default:
                break;
        }
    }

    /**
     * Sorts returning results by request code: Google sign-in, the Facebook login forward, the
     * contact picker's success code 888 for request 999, and the call-screening role request. The
     * role branch updates rows of the permission dialog; in this class requestRole is started only
     * from that dialog, so its views are bound by then.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == RC_SIGN_IN) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException when sign-in failed or was cancelled, and that
                    // is handled below.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (LogE.isLog) {
                        LogE.e("ayla", "firebaseAuthWithGoogle:" + account.getId());
                    }
                    firebaseAuthWithGoogle(account.getIdToken());
                } catch (ApiException e) {
                    if (LogE.isLog) {
                        LogE.e("ayla", "Sign in failed.");
                    }
                    AppPreferences.setLoginStatus(false);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                    if (LogE.isLog) {
                        LogE.e("ayla", "failed:" + e.getLocalizedMessage());
                    }
                    // Status code 12501 is counted as a cancel together with isCanceled(); every
                    // other failure is logged as an error.
                    if (e.getStatus().isCanceled() || e.getStatusCode() == 12501) {
                        FirebaseUtils.getInstance().logEvent("google_login_cancel");
                    } else {
                        FirebaseUtils.getInstance().logEvent("google_login_error");
                    }
                }
            }

            // Every result is passed to the Facebook manager while Facebook was the last provider
            // chosen, since its SDK recognises its own request codes.
            if (selectLoginType == 1) {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }

            if (requestCode == 999 && resultCode == 888) {
                Toast.makeText(this, R.string.Set_successfully, Toast.LENGTH_SHORT).show();
                // The contact picker's success hides the set buttons for type-6 items, just like
                // the set-for-all path.
                if (homeInfo.getType() == 6) {
                    mFlSet.setVisibility(View.GONE);
                    mFlSetPerview.setVisibility(View.GONE);
                    isHideSet = true;
                }
            }

            if (requestCode == REQUEST_ID) {
                if (resultCode != Activity.RESULT_OK) {
                    if (LogE.isLog) {
                        LogE.e("mkr", "Your app is not the call screening app");
                    }
                } else {
                    if (LogE.isLog) {
                        LogE.e("mkr", "Your app is now the call screening app");
                    }
                    FirebaseUtils.getInstance().logEvent("enabledtdefatulcallscreening");
                    mTvDefalutSet.setVisibility(View.GONE);
                    mIvDefaultSetImage.setVisibility(View.VISIBLE);
                    // The overlay row is refreshed too, because that permission may have been
                    // granted while the role screen was open.
                    if (PermissionUtil.isAllowOnOtherAppsTop() &&
                            mDialogPermissionOverlaySetImage.getVisibility() == View.GONE) {
                        mDialogPermissionOverlaySet.setVisibility(View.GONE);
                        mDialogPermissionOverlaySetImage.setVisibility(View.VISIBLE);
                    }

                    // Here only the phone permission decides whether the dialog closes, not the
                    // full set that the close button checks.
                    if (PermissionUtil.checkPhonePermission(getApplicationContext())) {
                        permisionDialog.dismiss();
                    }

                    LocalBroadcastManager.getInstance(getApplicationContext()).
                            sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));

                    if (LogE.isLog) {
                        LogE.e("mkr", "开启了");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //get the touch
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mShowing) {
                    hideLayout();
                } else {
                    showLayout();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * From Android Q on, asks the system to make this app the call-screening app; the answer comes
     * back under REQUEST_ID. On older versions the call does nothing.
     */
    public void requestRole() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager) getSystemService(ROLE_SERVICE);
            Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
            startActivityForResult(intent, REQUEST_ID);
            FirebaseUtils.getInstance().logEvent("requestdefatulcallscreening");
        }
    }

    /**
     * Builds and shows the permission dialog: phone and contacts, then notification access or, on
     * devices that pass Utils.isSpecialDevices, the default call-screening role, and drawing over
     * other apps. Each granted permission swaps its set button for a done image. The buttons that
     * open system settings schedule a 500 ms poll on a fresh Timer. Back and close work only once
     * every permission is granted, and null is returned if building the dialog throws.
     */
    public AlertDialog showPermissionDialog(final Activity mactivity) {
        try {
            // Cancelling the old Timer also drops any poll it still had, so only polls from this
            // new dialog can run.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            LayoutInflater inflater = LayoutInflater.from(mactivity);
            View permissionView = inflater.inflate(R.layout.dialog_permission, null);
            mClPhoneContacts = (ConstraintLayout) permissionView.findViewById(R.id.cl_phone_contacts);
            mDialogPermissionTitle = (TextView) permissionView.findViewById(R.id.dialog_permission_title);
            mDialogPermissionPhoneTitle = (TextView) permissionView.findViewById(R.id.dialog_permission_phone_title);
            mDialogPermissionPhoneMassage = (TextView) permissionView.findViewById(R.id.dialog_permission_phone_massage);

            mDialogPermissionPhoneSettingClick = (FrameLayout) permissionView.findViewById(R.id.dialog_permission_phone_setting_click);
            mDialogPermissionPhoneSetting = (TextView) permissionView.findViewById(R.id.dialog_permission_phone_setting);
            mDialogPermissionPhoneSetImage = (ImageView) permissionView.findViewById(R.id.dialog_permission_phone_set_image);
            mDialogPermissionCallTitle = (TextView) permissionView.findViewById(R.id.dialog_permission_call_title);
            mDialogPermissionCallMassage = (TextView) permissionView.findViewById(R.id.dialog_permission_call_massage);

            mDialogPermissionPhoneCallSetClick = (FrameLayout) permissionView.findViewById(R.id.dialog_permission_phone_call_set_click);

            mDialogPermissionPhoneCallSet = (TextView) permissionView.findViewById(R.id.dialog_permission_phone_call_set);
            mDialogPermissionCallSetImage = (ImageView) permissionView.findViewById(R.id.dialog_permission_call_set_image);
            mDialogPermissionClose = (ImageView) permissionView.findViewById(R.id.dialog_permission_close);
            mDialogPermissionOverlayTitle = (TextView) permissionView.findViewById(R.id.dialog_permission_overlay_title);
            mDialogPermissionOverlayMassage = (TextView) permissionView.findViewById(R.id.dialog_permission_overlay_massage);
            mDialogPermissionOverlaySetClick = (FrameLayout) permissionView.findViewById(R.id.dialog_permission_overlay_set_click);
            mDialogPermissionOverlaySet = (TextView) permissionView.findViewById(R.id.dialog_permission_overlay_set);
            mDialogPermissionOverlaySetImage = (ImageView) permissionView.findViewById(R.id.dialog_permission_overlay_set_image);
            mClNotifi = (ConstraintLayout) permissionView.findViewById(R.id.cl_notifi);

            mLlDefaultCallscreening = (ConstraintLayout) permissionView.findViewById(R.id.ll_default_callscreening);
            mLlDefaultCallscreeningPer = (LinearLayout) permissionView.findViewById(R.id.ll_default_callscreening_per);
            mTvDefaultTitle = (TextView) permissionView.findViewById(R.id.tv_default_title);
            mTvDefaultMassage = (TextView) permissionView.findViewById(R.id.tv_default_massage);
            mFlDefaultCallscreeningSetClick = (FrameLayout) permissionView.findViewById(R.id.fl_default_callscreening_set_click);
            mTvDefalutSet = (TextView) permissionView.findViewById(R.id.tv_defalut_set);
            mIvDefaultSetImage = (ImageView) permissionView.findViewById(R.id.iv_default_set_image);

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

            mDialogPermissionPhoneSettingClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a grant only the row's button and image are swapped; the dialog stays
                    // open until back or close finds every permission granted.
                    PermissionUtil.requestPhoneAndContactsPermission(mactivity, new PermissionUtil.PermissionCallBack() {
                        @Override
                        public void onGranted() {
                            mDialogPermissionPhoneSetting.setVisibility(View.GONE);
                            mDialogPermissionPhoneSetImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onDenied() {

                        }
                    });
                }
            });

            mFlDefaultCallscreeningSetClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The role button acts only on the same device check that shows its row.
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
                        if (!PermissionUtil.notificationListenerEnable()) {
                            isRequest = true;
                            PermissionUtil.showTips(mactivity);
                            PermissionUtil.gotoNotificationAccessSetting(mactivity);

                            if (timerTask != null) {
                                timerTask.cancel();
                            }

                            timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    judgeNotifiPer();
                                }
                            };
                            // The first check runs at once and then every 500 ms on the Timer
                            // thread until judgeNotifiPer sees access turned on.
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
                        if (!PermissionUtil.isAllowOnOtherAppsTop()) {
                            isRequest = true;
                            PermissionUtil.showOverlayTips(mactivity);
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + mactivity.getPackageName()));
                            // The overlay settings screen is opened for this app's package;
                            // request code 10021 has no branch in onActivityResult, so the poll
                            // below and onResume notice the grant.
                            mactivity.startActivityForResult(intent, 10021);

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

            // Phone permission already granted hides that whole row and also marks its button as
            // done.
            if (PermissionUtil.checkPhonePermission(mactivity)) {
                mClPhoneContacts.setVisibility(View.GONE);
                mDialogPermissionPhoneSetting.setVisibility(View.GONE);
                mDialogPermissionPhoneSetImage.setVisibility(View.VISIBLE);
            }

            // On these devices the default call-screening row replaces the notification access
            // row, and is marked done if the app already has the role.
            if (Utils.isSpecialDevices()) {
                mLlDefaultCallscreening.setVisibility(View.VISIBLE);
                mClNotifi.setVisibility(View.GONE);

                if (PermissionUtil.isDefaultCallScreeningApp(getApplicationContext())) {
                    if (LogE.isLog) {
                        LogE.e("mkr", "isDefaultCallScreeningApp");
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

            // Checking the image's visibility keeps this step from repeating; onResume and the
            // role result use the same check.
            if (PermissionUtil.isAllowOnOtherAppsTop() &&
                    mDialogPermissionOverlaySetImage.getVisibility() == View.GONE) {
                mDialogPermissionOverlaySet.setVisibility(View.GONE);
                mDialogPermissionOverlaySetImage.setVisibility(View.VISIBLE);
            }

            permisionDialog = new AlertDialog.Builder(mactivity, R.style.CustomAlertDialogBackground).setView(permissionView)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Only the key-up half of a press is handled, so one press does not
                            // run the check twice.
                            if (event.getAction() != KeyEvent.ACTION_UP) {
                                return false;
                            }

                            // A repeat count of 0 skips auto-repeat events from holding the key.
                            // Back is always consumed: it closes the dialog only when every
                            // permission is granted, and otherwise only shows a toast.
                            if ((keyCode == KeyEvent.KEYCODE_BACK)
                                    && event.getRepeatCount() == 0) {
                                if (PermissionUtil.checkAllPermission(mactivity)) {
                                    dialog.dismiss();
                                    return true;
                                } else {
                                    Toast.makeText(mactivity, R.string.per_contents, Toast.LENGTH_SHORT).show();
                                    return true;
                                }
                            }
                            return false;
                        }
                    }).create();

            // Outside taps are ignored, so back and the close button are the only ways out, and
            // both need every permission granted.
            permisionDialog.setCanceledOnTouchOutside(false);
            permisionDialog.show();

            mDialogPermissionClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PermissionUtil.checkAllPermission(mactivity)) {
                        if (permisionDialog != null) {
                            permisionDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(mactivity, R.string.per_contents, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return permisionDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackInterstitialAd();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The frame animation, the repeating animators and the Timer are released here. The ad
     * tools are not touched.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cancels come after super.onDestroy(); Timer.cancel also throws away any polling task
        // still scheduled.
        if (viewAnimator != null) {
            viewAnimator.cancel();
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (frameAnimation != null) {
            frameAnimation.release();
            frameAnimation = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (LogE.isLog) {
            LogE.e("mkr", "onPause");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LogE.isLog) {
            LogE.e("mkr", "onResume");
        }
        try {
            if (permisionDialog != null && permisionDialog.isShowing()) {
                if (PermissionUtil.isAllowOnOtherAppsTop() &&
                        mDialogPermissionOverlaySetImage != null &&
                        mDialogPermissionOverlaySetImage.getVisibility() == View.GONE) {

                    if (mDialogPermissionOverlaySet != null) {
                        mDialogPermissionOverlaySet.setVisibility(View.GONE);
                    }
                    mDialogPermissionOverlaySetImage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        if (LogE.isLog) {
            LogE.e("mkr", "onStop");
        }
    }


}
