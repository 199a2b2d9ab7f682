/*
 * Shows one call-screen entry received through the launching intent in full screen, under a mock
 * incoming-call overlay. From here the user can download the entry, favorite, share, report or
 * upload it, and apply it as the call screen or as a live wallpaper. onViewPosted loads the entry
 * through initDataAll, starts the matching renderer and may start an automatic download. When that
 * download completes, the FileDownloadListener records the file, swaps the download buttons for
 * set buttons and starts the single ExoPlayer held in player. Background taps toggle the overlay
 * through hideLayout and showLayout, using the shared flags isAnimationStarting and mShowing.
 * Actions that need an account open a login dialog whose origin is kept in mScene, and
 * onActivityResult sorts sign-in, contact, role and wallpaper results by request code.
 */
package com.velteren.callerscreen.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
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
import androidx.annotation.Nullable;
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
import com.velteren.callerscreen.module.ActionManager;
import com.velteren.callerscreen.module.animationdb.AnimationManager;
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
import com.velteren.callerscreen.service.VideoLiveWallpaper;
import com.velteren.callerscreen.service.VideoLiveWallpaper2;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.CheckNet;
import com.velteren.callerscreen.utils.DisplayUtil;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.FrameAnimation;
import com.velteren.callerscreen.utils.GlideUtil;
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
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.util.DensityUtil;

/**
 * The activity is the click listener for every view that initView registers with
 * setOnClickListener(this); onClick dispatches on the view id.
 */
public class ResultsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mResultsImage;
    private ImageView mResultsIcon;
    private ImageView mResultsBlack;
    private FrameLayout mResultsDownloadClick;
    private FrameLayout mResultsDownloadClickPreview;
    private ImageView mResultsDelete;
    private ImageView mIvHasAudio;
    private ImageView mIvPerview;
    private RoundedProgressBar mResultsProgressBar;
    private TextView mResultsProgressBarText;
    private TextView mResultsName;
    private TextView mResultsPhone;
    private FrameLayout mFlCall;
    private FrameLayout mResultsBtBg;
    private FrameLayout mFlFav;
    private FrameLayout mFlDownloadCount;
    private FrameLayout mFlShare;
    private TextView mTvFav;
    private TextView mTvDownloadCount;
    private TextView mTvShare;
    private ImageView mIvFav;
    private ImageView mIvShare;
    private ImageView mIvDownloadCount;
    private ImageView mIvReport;
    /**
     * Report-reason dialog, kept in a field so its Cancel and Report buttons can dismiss it.
     */
    private AlertDialog selectReport;
    /**
     * Passed to ShareDialog to decide whether a report entry appears; initDataAll recomputes it
     * from the entry type and the upload flags.
     */
    private boolean isShowReport;
    /**
     * Set as soon as any reason row in the report dialog is tapped. It is a field, so it is not
     * reset when the dialog is built again.
     */
    private boolean isCanReport;
    private FrameLayout mFlSet;
    private TextView mTvSet;
    private ImageView mIvAvatar;
    private TextView mTvAuthorName;
    private LinearLayout mLlAction;
    private FrameLayout mFlSetPerview;
    private TextView mTvSetPerview;
    private ShareDialog shareDialog;
    /**
     * Intent extra; the delete icon is made visible only for types 5 and 6 when this is true.
     */
    private boolean show_delete_botton;
    /**
     * Set when the user applies the entry to all calls from the set dialog; showBackInterstitialAd
     * then skips the back-navigation ad.
     */
    private boolean isSetCallScreen;
    private RoundedProgressBar mResultsProgressBarPreview;
    private TextView mResultsProgressBarTextPreview;
    private TextView mTvDownloadPreview;
    private TextView mTvDownload;
    private Dialog loginDialog;
    private FirebaseAuth mAuth;
    /**
     * 0 for Google and 1 for Facebook. signIn writes it, and both onActivityResult and
     * handleLoginSuccess read it to route results and analytics events.
     */
    private int selectLoginType;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager mCallbackManager;
    private ImageView mIvUpload;
    /**
     * Intent extra that shows the upload button and hides the report entry and the counters before
     * the type rules in initDataAll run.
     */
    private boolean can_upload;
    /**
     * Intent extra; together with upload status 1 it enables the unpublish entry and forces the
     * counters visible.
     */
    private boolean diy_video;
    private TextView mTvUpload;
    private FrameLayout mFlUpload;
    /**
     * Passed to ShareDialog so that it offers an unpublish action.
     */
    private boolean isShowUnpublish;
    private AlertDialog setDialog;
    private boolean isRequest;
    private FrameLayout mFlDefaultCallscreeningSetClick;
    private ImageView mIvDefaultSetImage;
    private TextView mTvDefalutSet;
    /**
     * Drives the 500 ms permission polling started from the permission dialog.
     * showPermissionDialog recreates it, and onDestroy cancels it.
     */
    private Timer timer;
    /**
     * The single active polling task; each new task cancels the previous one, so the overlay poll
     * and the notification poll never run together.
     */
    private TimerTask timerTask;
    /**
     * Permission dialog, kept so onResume, onActivityResult and the polling methods can update or
     * dismiss it.
     */
    private AlertDialog permisionDialog;
    private FrameLayout adContainerView;
    private AdView adView;
    private boolean initialLayoutComplete = false;

    /**
     * The permission dialog views below are bound in showPermissionDialog and stay null until that
     * dialog has been shown at least once.
     */
    private TextView mDialogPermissionTitle;
    private TextView mDialogPermissionPhoneTitle;
    private TextView mDialogPermissionPhoneMassage;
    private TextView mDialogPermissionPhoneSetting;
    private ImageView mDialogPermissionPhoneSetImage;
    private TextView mDialogPermissionCallTitle;
    private TextView mDialogPermissionCallMassage;
    private TextView mDialogPermissionPhoneCallSet;
    private ImageView mDialogPermissionCallSetImage;
    private TextView mDialogPermissionOverlayTitle;
    private TextView mDialogPermissionOverlayMassage;
    private TextView mDialogPermissionOverlaySet;
    private ImageView mDialogPermissionOverlaySetImage;
    private FrameLayout mDialogPermissionPhoneSettingClick;
    private FrameLayout mDialogPermissionPhoneCallSetClick;
    private FrameLayout mDialogPermissionOverlaySetClick;
    private ImageView mDialogPermissionClose;
    private ConstraintLayout mClPhoneContacts;
    private ConstraintLayout mClNotifi;
    private ConstraintLayout mLlDefaultCallscreening;
    private LinearLayout mLlDefaultCallscreeningPer;
    private TextView mTvDefaultTitle;
    private TextView mTvDefaultMassage;

    /**
     * True once this entry is already the default call screen, either found by initDataAll or set
     * from the set dialog; it stops the "all calls" button from adding it again.
     */
    private boolean isDefalut = false;
    /**
     * True while the full control overlay is visible. It flips only when a slide animation
     * finishes, so it lags the tap by about 300 ms.
     */
    private boolean mShowing = true;
    /**
     * Set after a type 6 entry has been applied, so hideLayout no longer shows the preview set
     * button.
     */
    private boolean isHideSet;
    /**
     * Slide distance in dp for the side icons. onViewPosted negates it for right-to-left layouts
     * so every offset mirrors.
     */
    private int startW = 52;

    /**
     * Enters preview mode. The bottom bar drops 108 dp, the back icon moves by -startW, the delete
     * icon by twice startW, the audio icon by startW and the action column 64 dp, all over 300 ms.
     * With startW at 52 the delete icon travels 104 dp. The mock call views are then shown.
     */
    private void hideLayout() {
        try {

        // Ignores taps while a slide is still running; onStop clears the flag, so overlapping show
        // and hide animations cannot start.
        if (!isAnimationStarting) {
            isAnimationStarting = true;
            ViewAnimator
                    .animate(mResultsBtBg)
                    .dp().translationY(0, 108)
                    .andAnimate(mResultsBlack)
                    .dp().translationX(0, -startW)
                    .andAnimate(mResultsDelete)
                    .dp().translationX(0, startW * 2)
                    .andAnimate(mIvHasAudio)
                    .dp().translationX(0, startW)
                    .andAnimate(mLlAction)
                    .dp().translationX(0, 64)
                    .decelerate()
                    .duration(300)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            isAnimationStarting = false;
                            mShowing = false;
                        }
                    })
                    .start();// .start() is important to run the animation
            // Reveals the fake caller name, number, icon and call frame that make up the preview
            // of an incoming call.
            mResultsPhone.setVisibility(View.VISIBLE);
            mResultsName.setVisibility(View.VISIBLE);
            mResultsIcon.setVisibility(View.VISIBLE);
            mFlCall.setVisibility(View.VISIBLE);
            // A downloaded entry gets the preview set button unless it was already applied as type
            // 6. Anything else, including a null entry, gets the preview download button instead.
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
     * Leaves preview mode by running the hideLayout offsets in reverse, then hides every
     * preview-only view. It uses the same isAnimationStarting guard, and onStop sets mShowing back
     * to true.
     */
    private void showLayout() {
        try {
        if (!isAnimationStarting) {
            isAnimationStarting = true;
            ViewAnimator
                    .animate(mResultsBtBg)
                    .dp().translationY(108, 0)
                    .andAnimate(mResultsBlack)
                    .dp().translationX(-startW, 0)
                    .andAnimate(mResultsDelete)
                    .dp().translationX(startW * 2, 0)
                    .andAnimate(mIvHasAudio)
                    .dp().translationX(startW, 0)
                    .andAnimate(mLlAction)
                    .dp().translationX(64, 0)
                    .decelerate()
                    .duration(300)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            isAnimationStarting = false;
                            mShowing = true;

                        }
                    })
                    .start();// .start() is important to run the animation
            mResultsPhone.setVisibility(View.GONE);
            mResultsName.setVisibility(View.GONE);
            mResultsIcon.setVisibility(View.GONE);
            mFlCall.setVisibility(View.GONE);
            // Both preview buttons are hidden whatever the download state, because only one of
            // them was shown by hideLayout.
            mFlSetPerview.setVisibility(View.GONE);
            mResultsDownloadClickPreview.setVisibility(View.GONE);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAnimationStarting;


    private HomeInfo homeInfo;
    private RequestOptions options;
    private ExoPlayer player;//播放器
    private StyledPlayerView mPlayerView;
    private boolean is_open_voice;
    private ImageView mIvLeft;
    private ImageView mIvRight;
    private ViewAnimator viewAnimator;

    private ViewAnimator alphaAnimator;
    private Animation animiation_like, animiation_like_scale;
    private Animation animiation_unlike, animiation_unlike_scale;
    private boolean isSetLeftAnswer;
    private DialogUploading uploadingDialog;
    private ImageView mIvExchange;
    private Typeface typeface;

    private Typeface mediumTypeface;
    private FrameLayout mFlWallpaper;
    private ImageView mIvWallpaper;
    private String currentService = "com.velteren.callerscreen.service.VideoLiveWallpaper";
    private FrameAnimation frameAnimation;
    private AlertDialog closeVoiceDialog;

    @Override
    protected void onViewPosted() {
        super.onViewPosted();
        try {
            // Mirrors the back arrow and flips the sign of the slide distance, so the animations
            // move toward the opposite edge in right-to-left layouts.
            if (arabicLayout) {
                mResultsBlack.setRotation(180);
                startW = -52;
            }
            // Must run before the auto-download block below, because that block dereferences
            // homeInfo, which initDataAll fills from the intent.
            initDataAll();
            FirebaseUtils.getInstance().logEvent("results_show_count");
            if (CheckNet.isWifi(getApplicationContext())) {
                FirebaseUtils.getInstance().logEvent("results_net_wifi");
            }
            if (CheckNet.isTraffic(getApplicationContext())) {
                FirebaseUtils.getInstance().logEvent("results_net_mobile");
            }
            initAnimator();

            // The Wi-Fi rule is checked first. The mobile-data rule applies only when the Wi-Fi
            // rule does not match. Within either rule, a download starts only for an entry that
            // has not been downloaded and has a non-empty URL.
            if (AppPreferences.getIsWifiAutoDownload() &&
                    CheckNet.isWifi(getApplicationContext()) && !isDownloading) {
                if (!homeInfo.isDownloaded() && homeInfo.getDataUrl() != null && !"".equals(homeInfo.getDataUrl())) {
                    startDownload(homeInfo.getDataUrl());
                    // Marks the download as running so the download buttons cannot start a second
                    // task for the same file.
                    isDownloading = true;
                }
            } else if (AppPreferences.getIsAutoDownload() &&
                    CheckNet.isTraffic(getApplicationContext()) && !isDownloading) {
                if (!homeInfo.isDownloaded() && homeInfo.getDataUrl() != null && !"".equals(homeInfo.getDataUrl())) {
                    startDownload(homeInfo.getDataUrl());
                    isDownloading = true;
                }
            }

            // Preloads the ad shown when leaving the screen; the load outcome is not used here.
            AdMobBackInterstitialTool.getInstance().initBackInterstitialAd(new AdMobBackInterstitialTool.LoadedAdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailed() {

                }
            });
            // Preloads the ad shown after applying the call screen or the wallpaper.
            AdMobApplyInterstitialTool.getInstance().initApplyInterstitialAd(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the back ad only if nothing was applied on this screen and the stored preference
     * allows ads.
     */
    private void showBackInterstitialAd() {
        if (!isSetCallScreen && AppPreferences.getCanShowAd()) {
            AdMobBackInterstitialTool.getInstance().showBackInterstitialAd(ResultsActivity.this);
        }
    }

    /**
     * Bounces whichever icon currently sits on the answer side, 5 dp up and down every 400 ms
     * without end. It records that side in isSetLeftAnswer so exchangeAnimator can tell whether
     * the icons have been swapped since.
     */
    private void initAnimator() {
        if (AppPreferences.getIsLeftAnswer()) {
            isSetLeftAnswer = true;
            viewAnimator = ViewAnimator
                    .animate(mIvLeft)
                    .dp().translationY(5, -5, 5)
                    .decelerate()
                    .duration(400)
                    .repeatCount(ValueAnimator.INFINITE)
                    .start();
        } else {
            viewAnimator = ViewAnimator
                    .animate(mIvRight)
                    .dp().translationY(5, -5, 5)
                    .decelerate()
                    .duration(400)
                    .repeatCount(ValueAnimator.INFINITE)
                    .start();
        }
    }

    /**
     * Builds homeInfo from the intent and sets every view that depends on it: audio toggle, author
     * row, counters, favorite icon, renderer by type and visibility of the buttons. Any exception
     * thrown here, such as a non-numeric count, is caught by onViewPosted.
     */
    private void initDataAll() {
        homeInfo = (HomeInfo) getIntent().getSerializableExtra("homeinfo");
        show_delete_botton = getIntent().getBooleanExtra("show_delete_botton", false);
        diy_video = getIntent().getBooleanExtra("diy_video", false);
        can_upload = getIntent().getBooleanExtra("can_upload", false);

        Intent intent = getIntent();
        // A "play_video" extra replaces any serialized entry with one built from string extras,
        // treated as a type 3 video with sound.
        if (intent != null && "play_video".equals(intent.getStringExtra("play_video"))) {
            homeInfo = new HomeInfo();
            homeInfo.setType(3);
            homeInfo.setHas_audio("1");
            homeInfo.setName("");
            homeInfo.setDataId(intent.getStringExtra("data_id"));
            homeInfo.setDataUrl(intent.getStringExtra("data_url"));
            homeInfo.setDataIconUrl(intent.getStringExtra("icon_url"));

            homeInfo.setAuthor_name(intent.getStringExtra("nickname"));

            homeInfo.setAuthor_photo(intent.getStringExtra("avatar"));
            String download_count = intent.getStringExtra("download_count");
            // Counts are parsed only when present and non-empty, so a missing count keeps the
            // HomeInfo default.
            if (download_count != null && !"".equals(download_count)) {
                homeInfo.setDownloadCount(Integer.parseInt(download_count));
            }
            String favorite_count = intent.getStringExtra("favorite_count");
            if (favorite_count != null && !"".equals(favorite_count)) {
                homeInfo.setLike_count(Integer.parseInt(favorite_count));
            }
            if (LogE.isLog)
            LogE.e("tony", "fcm_homeInfo:" + homeInfo.toString());
        }
        if (LogE.isLog)
            LogE.e("wbb", "homeInfo:" + homeInfo.toString());
        // Rounds all four corners of the author avatar with a 32 dp radius; options is reused for
        // every avatar load on this screen.
        RoundedCornersTransform transform = new RoundedCornersTransform(getApplicationContext(), DensityUtil.dip2px(32));
        transform.setNeedCorner(true, true, true, true);
        options = new RequestOptions().transform(transform);

        if (homeInfo != null) {

            // Sound starts on only when has_audio is "1"; the audio toggle is hidden for any other
            // value.
            if ("1".equals(homeInfo.getHas_audio())) {
                is_open_voice = true;
                mIvHasAudio.setVisibility(View.VISIBLE);
            } else {
                mIvHasAudio.setVisibility(View.GONE);
            }
            if (homeInfo.getAuthor_name() != null && !"".equals(homeInfo.getAuthor_name())) {
                mTvAuthorName.setText("@" + homeInfo.getAuthor_name());
            } else {
                mTvAuthorName.setText("");
            }

            if (homeInfo.getAuthor_photo() != null && !"".equals(homeInfo.getAuthor_photo())) {
                mIvAvatar.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext()).load(homeInfo.getAuthor_photo()).skipMemoryCache(false)
                        .apply(options)
                        .placeholder(R.drawable.default_photo)
                        .into(mIvAvatar);
            } else {
                mIvAvatar.setVisibility(View.GONE);
            }

            // A zero count leaves the layout's own text in place instead of showing a formatted
            // zero.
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


            // For a downloaded entry the type picks the renderer: 2 and 6 load an image, 3 and 5
            // start the player, and 1 runs a frame animation and hides the wallpaper button. Only
            // 5 and 6 can show the delete icon.
            if (homeInfo.isDownloaded()) {

                mFlSet.setVisibility(View.VISIBLE);
                mResultsDownloadClick.setVisibility(View.GONE);
                if (homeInfo.getDataIconUrl() != null && !"".equals(homeInfo.getDataIconUrl())) {
                    GlideUtil.glideOriginalImageLoading(this, homeInfo.getDataIconUrl(), mResultsImage);
                }
                if (homeInfo.getType() == 2) {
                    playGif(homeInfo);
                    mResultsImage.setVisibility(View.VISIBLE);
                } else if (homeInfo.getType() == 3) {
                    mResultsImage.setVisibility(View.GONE);
                    playVideo(homeInfo);
                } else if (homeInfo.getType() == 1) {
                    mFlWallpaper.setVisibility(View.GONE);
                    palyDiy(homeInfo);
                    mResultsImage.setVisibility(View.VISIBLE);
                } else if (homeInfo.getType() == 5) {
                    playVideo(homeInfo);
                    if (show_delete_botton) {
                        mResultsDelete.setVisibility(View.VISIBLE);
                    }
                } else if (homeInfo.getType() == 6) {
                    playGif(homeInfo);
                    mResultsImage.setVisibility(View.VISIBLE);
                    if (show_delete_botton) {
                        mResultsDelete.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any other type closes the screen at once and skips the remaining setup.
                    finish();
                    return;
                }


            } else {

                // For an entry not yet downloaded, only its icon is shown as a placeholder, and
                // the download button replaces the set button.
                if (homeInfo.getDataIconUrl() != null && !"".equals(homeInfo.getDataIconUrl())) {
                    mResultsImage.setVisibility(View.VISIBLE);
                    GlideUtil.glideOriginalImageLoading(this, homeInfo.getDataIconUrl(), mResultsImage);
                }
                mFlSet.setVisibility(View.GONE);
                mResultsDownloadClick.setVisibility(View.VISIBLE);

            }


            //判断是否已经默认
            DefalutAnimationManager.isDefalutAnimaton(homeInfo, new com.velteren.callerscreen.module.animationdb.DbCallBack() {
                @Override
                public void onResult(boolean hasDefault, final HomeInfo homeInfo_Temp) {

                    if (hasDefault) {
                        isDefalut = true;
                    }

                }
            });

            // The visibility rules below run in order and later rules override earlier ones. For
            // example, with can_upload true and type 3, the upload button stays visible, but the
            // next rule turns the counters and isShowReport back on.
            if (can_upload) {
                mFlUpload.setVisibility(View.VISIBLE);
                isShowReport = false;
                isShowUnpublish = false;
                mFlFav.setVisibility(View.GONE);
                mFlDownloadCount.setVisibility(View.GONE);
            } else {
                mFlUpload.setVisibility(View.GONE);
                isShowReport = true;
                mFlFav.setVisibility(View.VISIBLE);
                mFlDownloadCount.setVisibility(View.VISIBLE);
                if (diy_video && homeInfo.getUploadStatus() == 1) {
                    isShowUnpublish = true;
                }
            }

            //动画则没有download和action按钮
            if (homeInfo.getType() == 5 || homeInfo.getType() == 6) {
                isShowReport = false;
                mFlFav.setVisibility(View.GONE);
                mFlDownloadCount.setVisibility(View.GONE);
            } else {
                isShowReport = true;
                mFlFav.setVisibility(View.VISIBLE);
                mFlDownloadCount.setVisibility(View.VISIBLE);
            }

            // Type 1 hides upload outright and makes share and the counters INVISIBLE, which keeps
            // the space they take in the layout.
            if (homeInfo.getType() == 1) {
                mFlUpload.setVisibility(View.GONE);
                mFlShare.setVisibility(View.INVISIBLE);
                mFlDownloadCount.setVisibility(View.INVISIBLE);
                mFlFav.setVisibility(View.INVISIBLE);
            }

            // An uploaded DIY video that cannot be uploaded again shows its counters, even after
            // the type 1 rule.
            if (!can_upload && diy_video && homeInfo.getUploadStatus() == 1) {
                mFlDownloadCount.setVisibility(View.VISIBLE);
                mFlFav.setVisibility(View.VISIBLE);
            }

        }

        // Starts loading the list of share targets; both callbacks are empty here, so the result
        // is not used by this screen.
        ReadShareAppManager.loadShareApps(getApplicationContext(), new LoadShareCallBack() {
            @Override
            public void onError() {

            }

            @Override
            public void onResult(ArrayList<ShareAppInfo> shareAppInfos) {

            }
        });
    }

    /**
     * Only the "marquee" path starts a frame animation on the results image, using the frames from
     * Utils.getMarqueeRes. Any other path leaves the image as initDataAll set it.
     */
    private void palyDiy(HomeInfo homeInfo) {
        if ("marquee".equals(homeInfo.getPath())) {
            if (LogE.isLog)
                LogE.e("wbb", "播放自定义动画");
            FirebaseUtils.getInstance().logEvent("frist_callshow_click_count");
            frameAnimation = new FrameAnimation(mResultsImage, Utils.getMarqueeRes(this), 200, true);
        }
    }

    /**
     * Alternates between the two wallpaper services. If the stored service is the second one, the
     * first is requested; for any other stored value, the second is requested. currentService
     * records the request so onActivityResult can confirm it with isLiveWallpaperChanged.
     */
    private void setVideoWallpaper() {
        // The path is stored before the service is requested, so the wallpaper service can find
        // the video through the preferences.
        AppPreferences.setVideoWallpaperPath(homeInfo.getPath());
        if (LogE.isLog) {
            LogE.e("tony", "VideoWallpaperPath:" + AppPreferences.getVideoWallpaperPath());
            LogE.e("tony", "VideoWallpaperService:" + AppPreferences.getVideoWallpaperService());
        }
        if (AppPreferences.getVideoWallpaperService().equals("com.velteren.callerscreen.service.VideoLiveWallpaper2")) {
            VideoLiveWallpaper.setToWallPaper(this);
            currentService = "com.velteren.callerscreen.service.VideoLiveWallpaper";
        } else {
            VideoLiveWallpaper2.setToWallPaper(this);
            currentService = "com.velteren.callerscreen.service.VideoLiveWallpaper2";
        }
    }


    /**
     * Returns true only when a live wallpaper is active, it belongs to this package and its
     * service matches currentService. A static wallpaper yields no WallpaperInfo and so returns
     * false.
     */
    public boolean isLiveWallpaperChanged() {
        WallpaperManager manager = WallpaperManager.getInstance(this);
        WallpaperInfo wallpaperInfo = manager.getWallpaperInfo();
        if (wallpaperInfo != null) {
            String packageName = wallpaperInfo.getPackageName();
            String serviceName = wallpaperInfo.getServiceName();
            if (packageName.equals(getPackageName()) && currentService.equals(serviceName)) {
                // liveWallpaper changed
                return true;
            }
        }
        return false;
    }

    /**
     * Without a network connection, only an analytics event is logged and nothing is shown to the
     * user. On mobile data, a Yes/No dialog asks first and No does nothing. On any other
     * connection the upload starts directly.
     */
    private void uploadVideo(final String videoPath) {
        if (CheckNet.isNetworkAvailable(getApplicationContext())) {
            FirebaseUtils.getInstance().logEvent("upload_net_has");
            if (CheckNet.isTraffic(getApplicationContext())) {
                // Ask before uploading over mobile data
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.reminding));
                builder.setMessage(getResources().getString(R.string.upload_not_wifi_tips));
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        goUploadVideo(videoPath);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                });
                Dialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.show();
            } else {
                goUploadVideo(videoPath);
            }
        } else {
            FirebaseUtils.getInstance().logEvent("upload_net_none");
        }
    }

    /**
     * Shows the upload progress dialog, then uploads the file. The callback dismisses the dialog
     * and branches on the outcome. The sizeTooBig flag is checked only when isSuccess is false.
     */
    private void goUploadVideo(final String filePath) {
        showUploadingDialog(this);
        FirebaseUtils.getInstance().logEvent("click_upload");
        if (CheckNet.isTraffic(getApplicationContext())) {
            FirebaseUtils.getInstance().logEvent("upload_net_mobile");
        }
        UploadCallScreenManager.uploadCallScreen(filePath, new UploadCallScreenManager.CallBack() {
            @Override
            public void success(boolean isSuccess, final String resourceId, boolean sizeTooBig) {
                try {


                    if (uploadingDialog != null) {
                        uploadingDialog.dismiss();
                    }
                    if (isSuccess) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.upload_ok), Toast.LENGTH_LONG).show();
                        FirebaseUtils.getInstance().logEvent("click_upload_success");
                        //保存DB 传递广播，刷新我上传的界面
                        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                UploadInfo uploadInfo = new UploadInfo();
                                // The record uses the file name without its extension; for
                                // "clip.mp4" the saved name is "clip".
                                uploadInfo.setFileName(Utils.getFileNameNoEx(new File(filePath).getName()));
                                uploadInfo.setResourceId(resourceId);
                                UploadDb.get().addOrUpdateUserInfoDB(uploadInfo);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.UPLOAD_VIDEO_SAVED));
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DIY_VIDEO_SAVED));
                                    }
                                });

                            }
                        });
                    } else if (sizeTooBig) {
                        FirebaseUtils.getInstance().logEvent("upload_size_big");
                        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.video_size_too_big), Toast.LENGTH_LONG).show();
                    } else {
                        FirebaseUtils.getInstance().logEvent("upload_failed");
                        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private AlertDialog alertNetNoWifiDialog;
    /**
     * Creates a new ExoPlayer, attaches it to the player view and loops the media at homeInfo's
     * path from position zero. Playback starts by itself once prepared, because playWhenReady is
     * set before prepare. Errors during setup are printed and leave no player playing.
     */
    private void playVideo(HomeInfo homeInfo) {
        try {
        player = new ExoPlayer.Builder(this).build();  //1、设置播放器

        // Every override only forwards to the default implementation, except onIsPlayingChanged
        // and the logging in onPlayWhenReadyChanged.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                Player.Listener.super.onPlaybackStateChanged(state);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
            }

            @Override
            public void onPlayerErrorChanged(@Nullable PlaybackException error) {
                Player.Listener.super.onPlayerErrorChanged(error);
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                Player.Listener.super.onTracksChanged(tracks);
            }

            @Override
            public void onCues(List<Cue> cues) {
                Player.Listener.super.onCues(cues);
            }

            @Override
            public void onCues(CueGroup cueGroup) {
                Player.Listener.super.onCues(cueGroup);
            }

            @Override
            public void onVolumeChanged(float volume) {
                Player.Listener.super.onVolumeChanged(volume);
            }

            @Override
            public void onMetadata(Metadata metadata) {
                Player.Listener.super.onMetadata(metadata);
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
                Player.Listener.super.onEvents(player, events);
            }

            @Override
            public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
                Player.Listener.super.onAudioAttributesChanged(audioAttributes);
            }

            @Override
            public void onDeviceVolumeChanged(int volume, boolean muted) {
                Player.Listener.super.onDeviceVolumeChanged(volume, muted);
            }

            @Override
            public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
                Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {
                Player.Listener.super.onRepeatModeChanged(repeatMode);
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.Listener.super.onIsLoadingChanged(isLoading);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Player.Listener.super.onLoadingChanged(isLoading);
            }

            @Override
            public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
                Player.Listener.super.onDeviceInfoChanged(deviceInfo);
            }

            @Override
            public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
                Player.Listener.super.onTrackSelectionParametersChanged(parameters);
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                Player.Listener.super.onSurfaceSizeChanged(width, height);
            }

            @Override
            public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
                Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, @Player.PlayWhenReadyChangeReason int reason) {
                if (LogE.isLog)
                    LogE.e("tony", "playWhenReady:" + playWhenReady);
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands availableCommands) {
                Player.Listener.super.onAvailableCommandsChanged(availableCommands);
            }

            @Override
            public void onMediaItemTransition(@Nullable MediaItem mediaItem, @Player.MediaItemTransitionReason int reason) {
                Player.Listener.super.onMediaItemTransition(mediaItem, reason);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
            }

            @Override
            public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, int reason) {
                Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
            }

            @Override
            public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
                Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
                if (LogE.isLog)
                    LogE.e("tony", "isPlaying:" + isPlaying);
                try {
                    // The thumbnail stays over the video until playback really starts, then it is
                    // removed so the video shows through.
                    if (isPlaying) {
                        mResultsImage.setVisibility(View.GONE);
                    }
                    // A player that starts playing after the activity was destroyed is stopped and
                    // released here.
                    if (isDestroyed()) {
                        if (LogE.isLog)
                        LogE.e("tony", "isDestroyed");
                        if (player != null) {
                            player.stop();
                            player.release();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
                Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
            }

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Player.Listener.super.onPositionDiscontinuity(reason);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.Listener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
                Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }

            @Override
            public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
                Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
            }

            @Override
            public void onAudioSessionIdChanged(int audioSessionId) {
                Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
            }
        });

        // The view must be bound before prepare, so the first frame renders into it.
        mPlayerView.setPlayer(player);
        MediaItem mediaItem = MediaItem.fromUri(homeInfo.getPath());
        player.setMediaItem(mediaItem);
        player.setPlayWhenReady(true);
        player.seekTo(0, 0);
        // REPEAT_MODE_ALL loops the single item without end, like a ringing call screen.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Types 2 and 6 render the downloaded file at homeInfo's path as an image through GlideUtil.
     */
    private void playGif(HomeInfo homeInfo) {
        GlideUtil.glideOriginalImageLoading(this, homeInfo.getPath(), mResultsImage);
    }

    /**
     * Moves the answer and hang-up icons by width pixels across the screen. width is the screen
     * width minus 164 dp; for example, 1080 px minus 492 px at density 3 gives 588 px. When the
     * current preference equals the side recorded at start, the icons are still in their original
     * spots and slide to swapped spots; otherwise they slide back.
     */
    private void exchangeAnimator(Context context, boolean isLeftAnswer) {

        int width = Utils.getScreenWidth(context) - DisplayUtil.dip2px(context, 164);

        // Example trace: the screen opens with answer on the left, so isSetLeftAnswer is true. The
        // first tap reads true and moves the icons out, and the pref flips to false. The second
        // tap reads false and moves them home.
        if (isSetLeftAnswer) {
            if (isLeftAnswer) {
                // These translations are in pixels because .dp() is not called, unlike the dp
                // offsets used by the layout animations.
                ViewAnimator
                        .animate(mIvLeft)
                        .translationX(0, width)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();
                ViewAnimator
                        .animate(mIvRight)
                        .translationX(0, -width)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();
            } else {
                ViewAnimator
                        .animate(mIvLeft)
                        .translationX(width, 0)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();
                ViewAnimator
                        .animate(mIvRight)
                        .translationX(-width, 0)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();
            }


        } else {
            if (isLeftAnswer) {
                ViewAnimator
                        .animate(mIvLeft)
                        .translationX(width, 0)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();
                ViewAnimator
                        .animate(mIvRight)
                        .translationX(-width, 0)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();
            } else {
                ViewAnimator
                        .animate(mIvLeft)
                        .translationX(0, width)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();
                ViewAnimator
                        .animate(mIvRight)
                        .translationX(0, -width)
                        .decelerate()
                        .duration(500)
                        .repeatCount(0)
                        .start();
            }

        }

    }

    /**
     * Request code for the Google sign-in intent, matched in onActivityResult.
     */
    private int RC_SIGN_IN = 970;
    /**
     * Which action opened the login dialog: 0 upload, 1 report, 2 favorite. It stays -1 until one
     * of them does. handleLoginSuccess uses it to choose the analytics events.
     */
    private int mScene = -1;

    @Override
    protected void initView() {
        // Binds every view and registers the click handlers. Then it starts the pulsing swap hint,
        // sets fonts and chains the favorite animations. Data-dependent setup is left to
        // initDataAll, which runs later from onViewPosted.
        setContentView(R.layout.activity_results);
        mResultsImage = (ImageView) findViewById(R.id.results_image);
        mPlayerView = (StyledPlayerView) findViewById(R.id.player_view);
        mResultsIcon = (ImageView) findViewById(R.id.results_icon);
        mResultsName = (TextView) findViewById(R.id.results_name);
        mResultsPhone = (TextView) findViewById(R.id.results_phone);
        mResultsBlack = (ImageView) findViewById(R.id.results_black);
        mResultsBtBg = (FrameLayout) findViewById(R.id.results_bt_bg);
        mIvHasAudio = (ImageView) findViewById(R.id.iv_has_audio);
        mIvPerview = (ImageView) findViewById(R.id.iv_perview);
        mFlCall = (FrameLayout) findViewById(R.id.fl_call);
        mFlFav = (FrameLayout) findViewById(R.id.fl_fav);
        mTvFav = (TextView) findViewById(R.id.tv_fav);
        mFlDownloadCount = (FrameLayout) findViewById(R.id.fl_download_count);
        mTvDownloadCount = (TextView) findViewById(R.id.tv_download_count);
        mFlShare = (FrameLayout) findViewById(R.id.fl_share);
        mTvShare = (TextView) findViewById(R.id.tv_share);
        mFlUpload = (FrameLayout) findViewById(R.id.fl_upload);
        mTvUpload = (TextView) findViewById(R.id.tv_upload);
        mIvFav = (ImageView) findViewById(R.id.iv_fav);
        mIvShare = (ImageView) findViewById(R.id.iv_share);
        mIvDownloadCount = (ImageView) findViewById(R.id.iv_download_count);
        mIvReport = (ImageView) findViewById(R.id.iv_report);
        mIvUpload = (ImageView) findViewById(R.id.iv_upload);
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
        mFlWallpaper = (FrameLayout) findViewById(R.id.fl_wallpaper);
        mIvWallpaper = (ImageView) findViewById(R.id.iv_wallpaper);
        mIvLeft = (ImageView) findViewById(R.id.iv_left);
        mIvRight = (ImageView) findViewById(R.id.iv_right);

        // The icon images follow the stored answer side. A later swap moves the icons by
        // translation and does not change these images.
        if (AppPreferences.getIsLeftAnswer()) {
            mIvLeft.setImageResource(R.drawable.answer_56dp);
            mIvRight.setImageResource(R.drawable.hang_up_56dp);
        } else {
            mIvLeft.setImageResource(R.drawable.hang_up_56dp);
            mIvRight.setImageResource(R.drawable.answer_56dp);
        }
        mResultsDelete = (ImageView) findViewById(R.id.results_delete);
        mResultsDownloadClick = (FrameLayout) findViewById(R.id.results_download_click);
        mResultsProgressBar = (RoundedProgressBar) findViewById(R.id.results_progressBar);
        mResultsProgressBarText = (TextView) findViewById(R.id.results_progressBar_text);

        mIvExchange = (ImageView) findViewById(R.id.iv_exchange);

        mIvExchange.setOnClickListener(this);

        // Fades the swap icon out and back in over 3000 ms without end; onDestroy cancels it.
        alphaAnimator = ViewAnimator
                .animate(mIvExchange)
                .alpha(1, 0, 1)
                .duration(3000)
                .repeatCount(ValueAnimator.INFINITE)
                .start();


        // Both bars use a 0 to 100 scale, which matches the progress fraction times 100 set by the
        // download listener.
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
        mTvUpload.setTypeface(typeface);
        mTvSet.setTypeface(typeface);
        mTvAuthorName.setTypeface(typeface);
        mTvSetPerview.setTypeface(typeface);
        mResultsProgressBarTextPreview.setTypeface(typeface);
        mTvDownload.setTypeface(typeface);
        mTvDownloadPreview.setTypeface(typeface);


        mResultsBlack.setOnClickListener(this);
        mResultsDelete.setOnClickListener(this);
        mResultsDownloadClick.setOnClickListener(this);
        mResultsDownloadClickPreview.setOnClickListener(this);

        mIvHasAudio.setOnClickListener(this);
        mIvFav.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvDownloadCount.setOnClickListener(this);
        mIvReport.setOnClickListener(this);
        mIvUpload.setOnClickListener(this);
        mFlSet.setOnClickListener(this);

        mIvPerview.setOnClickListener(this);
        mFlSetPerview.setOnClickListener(this);

        mFlWallpaper.setOnClickListener(this);


        animiation_like = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.like);
        animiation_like_scale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.like_scale);
        // Chains the two like animations, so the scale-up starts only when the first animation
        // ends; the unlike pair below works the same way.
        animiation_like.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIvFav.startAnimation(animiation_like_scale);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animiation_unlike = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.unlike);
        animiation_unlike_scale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.unlike_scale);
        animiation_unlike.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIvFav.startAnimation(animiation_unlike_scale);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Firebase Auth instance shared by the Facebook flow and handleLoginSuccess.
        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.results_black:
                try {
                    // Video types release the player before leaving. Otherwise playback could keep
                    // sounding during the exit transition.
                    if (homeInfo != null && (homeInfo.getType() == 3 || homeInfo.getType() == 5)) {
                        if (player != null) {
                            player.stop();
                            player.release();
                        }
                    }
                    showBackInterstitialAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            case R.id.fl_wallpaper:
                FirebaseUtils.getInstance().logEvent("video_wallpaper_set_click");
                // The sound-warning dialog appears only on the first wallpaper tap. The flag is
                // cleared right away, so later taps set the wallpaper directly.
                if (AppPreferences.getShowVoiceDialog()) {
                    showCloseVoiceDialog();
                    AppPreferences.setShowVoiceDialog(false);
                } else {

                    setVideoWallpaper();
                }
                break;
            case R.id.results_download_click:
                // isDownloading stops a second tap from starting another task. On mobile data, the
                // download waits for the dialog unless the user chose "always allow" earlier.
                if (!isDownloading) {
                    if (CheckNet.isTraffic(getApplicationContext()) && !AppPreferences.getAlwaysAllowDownload()) {
                        showNoWifiDialog(this);
                    } else {

                        FirebaseUtils.getInstance().logEvent("click_download");
                        startDownload(homeInfo.getDataUrl());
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
                        startDownload(homeInfo.getDataUrl());
                        isDownloading = true;
                    }
                }
                break;
            case R.id.results_delete:
                if (homeInfo != null && homeInfo.getPath() != null) {
                    // Deletes the stored animation by its path. Broadcasting the change and
                    // closing the screen happen only in the callback, once the removal has
                    // reported back.
                    AnimationManager.deleteData(homeInfo.getPath(), new com.velteren.callerscreen.module.animationdb.DbCallBack() {
                        @Override
                        public void onResult(boolean success, HomeInfo homes) {
                            LocalBroadcastManager.getInstance(ResultsActivity.this).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            FirebaseUtils.getInstance().logEvent("DIY_delete_animation_count");
                            finish();
                        }
                    });
                }
                break;
            case R.id.iv_has_audio:
                // Toggles between mute and full volume. The flag and the icon change even when no
                // player exists, because setVolume absorbs that case.
                if (is_open_voice) {
                    mIvHasAudio.setImageResource(R.drawable.ic_close_voice);
                    is_open_voice = false;
                    setVolume(0.0f);
                } else {
                    mIvHasAudio.setImageResource(R.drawable.ic_open_voice);
                    is_open_voice = true;
                    setVolume(1.0f);
                }
                break;
            case R.id.iv_exchange:
                // The pre-toggle value is passed to exchangeAnimator; the preference is flipped
                // only afterwards, and the animation direction depends on that order.
                boolean isLeftAnswer = AppPreferences.getIsLeftAnswer();
                exchangeAnimator(getApplicationContext(), isLeftAnswer);
                AppPreferences.setIsLeftAnswer(!isLeftAnswer);
                break;
            case R.id.iv_fav:
                // Favoriting needs a signed-in user. The count and icon update at once, before the
                // action is saved. For example, an entry with 10 likes shows 9 after unliking, and
                // the new count is then stored and sent.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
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
                                LocalBroadcastManager.getInstance(ResultsActivity.this.getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            }
                        });
                        // "uf" and "f" are the action codes sent for unfavorite and favorite.
                        ActionManager.actionUpload(homeInfo.getDataId(), "uf", new ActionManager.CallBack() {
                            @Override
                            public void success() {
                                LocalBroadcastManager.getInstance(ResultsActivity.this).sendBroadcast(new Intent(LocalBroadcastActions.CHECK_FAVORITES_DATA));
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
                                LocalBroadcastManager.getInstance(ResultsActivity.this.getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            }
                        });
                        ActionManager.actionUpload(homeInfo.getDataId(), "f", new ActionManager.CallBack() {
                            @Override
                            public void success() {
                                LocalBroadcastManager.getInstance(ResultsActivity.this).sendBroadcast(new Intent(LocalBroadcastActions.CHECK_FAVORITES_DATA));
                            }
                        });
                    }
                } else {
                    // The scene is stored before the dialog opens, so a later successful login is
                    // logged against favorites. The favorite itself is not applied after login;
                    // the user taps again.
                    mScene = 2;
                    showLoginDialog(2);
                    FirebaseUtils.getInstance().logEvent("favorites_login_dialog_show");
                }

                break;
            case R.id.iv_share:
                FirebaseUtils.getInstance().logEvent("click_share");
                shareVideo();
                break;
            case R.id.iv_report:

                try {
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        // An entry already reported in this session opens no dialog, because
                        // reportVideo sets the flag.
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
            case R.id.iv_download_count:

                try {
                    // Unlike the two download buttons, this one also skips entries already
                    // downloaded and entries without a URL.
                    if (!homeInfo.isDownloaded() && homeInfo.getDataUrl() != null && !"".equals(homeInfo.getDataUrl()) && !isDownloading) {
                        if (CheckNet.isTraffic(getApplicationContext()) && !AppPreferences.getAlwaysAllowDownload()) {
                            showNoWifiDialog(this);
                        } else {
                            FirebaseUtils.getInstance().logEvent("click_download");
                            startDownload(homeInfo.getDataUrl());
                            isDownloading = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_upload:
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    // Uploads the local file at homeInfo's path; signing in first is required.
                    uploadVideo(homeInfo.getPath());
                } else {
                    mScene = 0;
                    showLoginDialog(0);
                    FirebaseUtils.getInstance().logEvent("upload_login_dialog_show");
                }

                break;
            case R.id.fl_set:
            case R.id.fl_set_perview:
                showSetDialog();
                break;
            // The preview icon is the only button that enters preview mode; a background tap
            // toggles it too.
            case R.id.iv_perview:
                hideLayout();
                break;
        }
    }

    /**
     * Reuses the manage-account layout as a two-button prompt. Its continue button, labeled
     * "ignore", sets the wallpaper. Its other button, labeled "settings", opens SettingActivity
     * and does not set the wallpaper.
     */
    private void showCloseVoiceDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_manage_account, null);
        TextView mTvTipsTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView mTvTipsContent = (TextView) view.findViewById(R.id.tv_content);
        FrameLayout mFlCancel = (FrameLayout) view.findViewById(R.id.fl_continue);
        TextView mTvCancel = (TextView) view.findViewById(R.id.tv_continue);
        FrameLayout mFlSignOut = (FrameLayout) view.findViewById(R.id.fl_no);
        TextView mTvSignOut = (TextView) view.findViewById(R.id.tv_no);

        mTvSignOut.setAllCaps(false);

        mTvTipsTitle.setTypeface(typeface);
        mTvTipsContent.setTypeface(typeface);
        mTvCancel.setTypeface(typeface);
        mTvSignOut.setTypeface(typeface);

        mTvTipsTitle.setText(getResources().getString(R.string.disable_wallpaper_sound));
        mTvTipsContent.setText(getResources().getString(R.string.disable_wallpaper_sound_contents));
        mTvCancel.setText(getResources().getString(R.string.ignore));
        mTvSignOut.setText(getResources().getString(R.string.settings));

        mFlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeVoiceDialog != null) {
                    closeVoiceDialog.dismiss();
                }
                setVideoWallpaper();
            }
        });

        mFlSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeVoiceDialog != null) {
                    closeVoiceDialog.dismiss();
                }

                startActivity(new Intent(getApplicationContext(), SettingActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }
        });

        closeVoiceDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground)
                .setView(view)
                .create();

        closeVoiceDialog.show();
    }

    /**
     * Mobile-data prompt with three choices. Cancel only closes it. "Always allow" saves the
     * preference so later downloads skip the prompt, then downloads. "Allow" downloads this once.
     */
    private void showNoWifiDialog(Context context) {

        try {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_net_tips, null);
        TextView mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView mTvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView mTvAlwaysAllow = (TextView) view.findViewById(R.id.tv_always_allow);
        TextView mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView mTvAllow = (TextView) view.findViewById(R.id.tv_allow);


        mTvTitle.setTypeface(mediumTypeface);
        mTvTitle.setTypeface(mediumTypeface);
        mTvAlwaysAllow.setTypeface(mediumTypeface);
        mTvCancel.setTypeface(mediumTypeface);
        mTvAllow.setTypeface(mediumTypeface);

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertNetNoWifiDialog != null) {
                    alertNetNoWifiDialog.dismiss();
                }
            }
        });
        mTvAlwaysAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertNetNoWifiDialog != null) {
                    alertNetNoWifiDialog.dismiss();
                }
                AppPreferences.setAlwaysAllowDownload(true);
                FirebaseUtils.getInstance().logEvent("click_download");
                startDownload(homeInfo.getDataUrl());
                isDownloading = true;
            }
        });
        mTvAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertNetNoWifiDialog != null) {
                    alertNetNoWifiDialog.dismiss();
                }
                FirebaseUtils.getInstance().logEvent("click_download");
                startDownload(homeInfo.getDataUrl());
                isDownloading = true;
            }
        });

        // The dialog is kept in alertNetNoWifiDialog so its buttons can dismiss it before starting
        // the download.
        alertNetNoWifiDialog = new AlertDialog.Builder(context, R.style.CustomAlertDialogBackground)
                .setView(view)
                .setCancelable(true)
                .create();

        alertNetNoWifiDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the bottom share sheet for the file at homeInfo's path and passes the report and
     * unpublish flags worked out in initDataAll. Its callbacks handle report, delete and
     * unpublish, and the window is then stretched to full screen width.
     */
    private void shareVideo() {
        try {
        shareDialog = new ShareDialog(this, R.style.CustomDialog4,
                getResources().getString(R.string.video_share_text), 3, homeInfo.getPath(), isShowReport, isShowUnpublish, false,
                new ShareDialog.OnClickListener() {
                    @Override
                    public void onReportClick() {
                        try {
                            // Report from the sheet follows the same login and already-reported
                            // rules as the report icon; the sheet closes only when the report
                            // dialog actually opens.
                            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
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

                    @Override
                    public void onDeleteClick() {
                        if (shareDialog != null && shareDialog.isShowing()) {
                            shareDialog.dismiss();
                        }
                        // The local file and the upload record are removed on a pool thread, while
                        // the server delete is requested in parallel. The screen closes without
                        // waiting for either.
                        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                File temp_file = new File(homeInfo.getPath());
                                temp_file.delete();
                                UploadDb.get().deleteUploadDB(homeInfo.getName());
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DIY_VIDEO_SAVED));
                            }
                        });
                        ManagePublishManager.managePublish(AppPreferences.getCurrentUserId(), homeInfo.getUploadedResourseId(), "delete", new ManagePublishManager.CallBack() {
                            @Override
                            public void onSuccess(Boolean success) {
                            }
                        });
                        finish();
                    }

                    @Override
                    public void onUnpublishClick() {
                        // Unpublish removes only the upload record and tells the server; the local
                        // file and this screen stay.
                        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                UploadDb.get().deleteUploadDB(homeInfo.getName());
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DIY_VIDEO_SAVED));
                            }
                        });
                        ManagePublishManager.managePublish(AppPreferences.getCurrentUserId(), homeInfo.getUploadedResourseId(), "unpublished", new ManagePublishManager.CallBack() {
                            @Override
                            public void onSuccess(Boolean success) {
                            }
                        });
                    }
                });
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
        // Window attributes are changed after show, once the window exists; the width is set to
        // the display width so the sheet spans the screen.
        Window window = shareDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        WindowManager windowManager = (WindowManager) getApplicationContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        attributes.width = width; // 设置Dialog宽度
        window.setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Offers two ways to apply the entry: to all calls, stored as the default animation, or to
     * chosen contacts through SelectContactActivity. Each path closes the dialog.
     */
    private void showSetDialog() {
        try {
        FirebaseUtils.getInstance().logEvent("setcallscreen_button_click");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_callscreen, null);
        FrameLayout mFlAll = (FrameLayout) view.findViewById(R.id.fl_set_all);
        TextView mTvAll = (TextView) view.findViewById(R.id.tv_set_all);
        FrameLayout mFlContact = (FrameLayout) view.findViewById(R.id.fl_set_contact);
        TextView mTvContact = (TextView) view.findViewById(R.id.tv_contact);
        ImageView mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mTvAll.setTypeface(typeface);
        mTvContact.setTypeface(typeface);

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setDialog != null && setDialog.isShowing()) {
                    setDialog.dismiss();
                }
            }
        });

        mFlAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is skipped once isDefalut is true; the tap then only closes the dialog.
                if (homeInfo != null && !isDefalut) {
                    DefalutAnimationManager.addDefalutAnimatonInfo(homeInfo, new com.velteren.callerscreen.module.animationdb.DbCallBack() {
                        @Override
                        public void onResult(boolean success, final HomeInfo homes) {
                            // A null result means nothing was stored, so no toast, broadcast or
                            // follow-up happens.
                            if (homes == null) {
                                return;
                            }
                            isDefalut = true;
                            Toast.makeText(ResultsActivity.this, R.string.Set_successfully, Toast.LENGTH_SHORT).show();
                            // Once a type 6 entry has been applied, both set buttons disappear,
                            // and isHideSet keeps preview mode from showing them again.
                            if (homes.getType() == 6) {
                                mFlSet.setVisibility(View.GONE);
                                mFlSetPerview.setVisibility(View.GONE);
                                isHideSet = true;
                            }

                            LocalBroadcastManager.getInstance(ResultsActivity.this).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            FirebaseUtils.getInstance().logEvent("results_button_count");
                            // With permissions missing, the permission dialog and the apply ad are
                            // shown together. With all of them granted, the rate prompt is shown
                            // once, because the preference is cleared first; after that the ad is
                            // shown instead.
                            if (!PermissionUtil.checkAllPermission(getApplicationContext())) {
                                showPermissionDialog(ResultsActivity.this);
                                AdMobApplyInterstitialTool.getInstance().showApplyInterstitialAd(ResultsActivity.this);
                            } else {
                                if (AppPreferences.getShowRate()) {
                                    AppPreferences.setShowRate(false);
                                    showRateDialog(ResultsActivity.this);
                                } else {
                                    AdMobApplyInterstitialTool.getInstance().showApplyInterstitialAd(ResultsActivity.this);
                                }

                            }
                        }
                    });
                    // Set right away instead of in the callback, so the back ad is suppressed even
                    // before the database reports back.
                    isSetCallScreen = true;
                    if (!AppPreferences.getSetCallScreen()) {
                        AppPreferences.setSetCallScreen(true);
                    }
                    // DIY videos are also added to the animation list, so they appear among the
                    // user's own animations.
                    if (diy_video) {
                        AnimationManager.addAnimationData(homeInfo, null, new com.velteren.callerscreen.module.animationdb.DbCallBack() {
                            @Override
                            public void onResult(boolean success, HomeInfo homees) {
                                if (LogE.isLog)
                                LogE.e("tony", "添加成功");
                                Intent intent = new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST);
                                LocalBroadcastManager.getInstance(ResultsActivity.this).sendBroadcast(intent);
                                FirebaseUtils.getInstance().logEvent("DIY_add_db_animation_success");
                            }
                        });
                    }
                }
                if (setDialog != null && setDialog.isShowing()) {
                    setDialog.dismiss();
                }
            }
        });

        mFlContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResultsActivity.this, SelectContactActivity.class);
                intent.putExtra(SelectContactActivity.LIST, homeInfo);
                // Request 999; onActivityResult handles result code 888 from this activity as a
                // successful set.
                startActivityForResult(intent, 999);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                if (setDialog != null && setDialog.isShowing()) {
                    setDialog.dismiss();
                }
            }
        });
        setDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        Window window = setDialog.getWindow();
        if (window != null) {
            // A transparent background lets the layout's own rounded shape show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        setDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The upload dialog ignores outside taps; only the upload callback in goUploadVideo dismisses
     * it.
     */
    private void showUploadingDialog(Context context) {
        uploadingDialog = new DialogUploading(context, R.style.BottomDialog);
        uploadingDialog.setCanceledOnTouchOutside(false);
        uploadingDialog.show();
    }


    /**
     * Marks the entry reported before sending anything, so the report paths refuse a second report
     * in this session. It then sends the "r" action and stores the report locally, and only the
     * local save triggers a refresh broadcast.
     */
    private void reportVideo() {
        try {
        homeInfo.setIsreport(true);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.has_been_report), Toast.LENGTH_LONG).show();
        FirebaseUtils.getInstance().logEvent("click_report");
        ActionManager.actionUpload(homeInfo.getDataId(), "r", new ActionManager.CallBack() {
            @Override
            public void success() {

            }
        });
        ActionManager.saveReportAction(homeInfo.getDataId(), new ActionManager.CallBack() {
            @Override
            public void success() {
                LocalBroadcastManager.getInstance(ResultsActivity.this.getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
            }
        });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    //获取适合的广告尺寸
    private AdSize getAdSize() {
        //确定与广告一起显示的广告视图的宽度。
        Display display = getWindowManager().getDefaultDisplay();
        // Computes the adaptive banner width in dp as pixel width divided by density; for example,
        // 1080 px at density 2.75 gives 392 dp.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        //返回自适应横幅最适合的宽度。
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Target file of the current download, set by startDownload. onDestroy uses it to pause an
     * unfinished task.
     */
    private String filePath;
    /**
     * Cleared by paused and error so the user can retry; completed leaves it true, so a finished
     * file is not downloaded again.
     */
    private boolean isDownloading = false;
    /**
     * Single listener shared by every task from startDownload. It records a finished file, drives
     * both progress bars and resets the state on failure.
     */
    private FileDownloadListener listener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            isDownloading = false;
        }

        // Download finished: record it, show the set buttons and play the file
        @Override
        protected void completed(BaseDownloadTask task) {

            if (homeInfo != null) {
                try {
                    // The download record is built from the entry and given the real file path
                    // before it is stored; the broadcast lets other screens refresh.
                    DownloadInfo downloadInfo = DownloadDb.get().getDownloadInfo(homeInfo);
                    downloadInfo.setPath(task.getPath());
                    DownloadDbManager.addDownloadedData(downloadInfo, new DbCallBack() {
                        @Override
                        public void onResult(boolean success, DownloadInfo downloadInfo2) {
                            if (LogE.isLog)
                                LogE.e("wbb", "发送广播更新数据");
                            LocalBroadcastManager.getInstance(ResultsActivity.this)
                                    .sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                        }
                    });

                    if (LogE.isLog)
                        LogE.e("wbb", "下载成功： " + task.getPath());
                    if(mFlSet!=null&&mResultsDownloadClick!=null){
                        mFlSet.setVisibility(View.VISIBLE);
                        // After 2 s, the preview set button appears only if the user is still in
                        // preview mode at that moment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!mShowing){
                                    mFlSetPerview.setVisibility(View.VISIBLE);
                                }
                            }
                        },2000);

                        mResultsDownloadClick.setVisibility(View.GONE);
                        mResultsDownloadClickPreview.setVisibility(View.GONE);
                        // The entry now points at the downloaded file, and playback starts from it
                        // through playVideo.
                        homeInfo.setPath(task.getPath());
                        playVideo(homeInfo);
                        if (LogE.isLog)
                            LogE.e("wbb", "播放视频");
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
            FirebaseUtils.getInstance().logEvent("data_download_success");
        }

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
            Toast.makeText(ResultsActivity.this, R.string.download_failed, Toast.LENGTH_SHORT).show();

            // A host-resolution failure also shows a no-connection toast after the generic failure
            // toast.
            if (e != null && e.getMessage() != null && e.getMessage().contains("No address associated with hostname")) {
                Toast.makeText(ResultsActivity.this, R.string.No_internet_connection, Toast.LENGTH_SHORT).show();
            }
            if (LogE.isLog)
                LogE.e("wbb", "Throwable: " + e.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }

        // Progress update for both progress bars
        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Fraction of bytes received; for example, 2,500,000 of 10,000,000 gives 0.25, and
            // both bars show 25. With a total of 0 and nothing received, the fraction is NaN,
            // which casts to 0.
            float progress = (float) task.getSmallFileSoFarBytes() / task.getSmallFileTotalBytes();
            if (LogE.isLog)
                LogE.e("wbb", "progress: " + progress);
            if (mResultsProgressBar != null) {
                mResultsProgressBar.setProgress((int) (progress * 100));
            }
            if (mResultsProgressBarPreview != null) {
                mResultsProgressBarPreview.setProgress((int) (progress * 100));
            }
        }
    };

    /**
     * Names the file from the entry name without spaces, plus "_", the data id and ".mp4", passed
     * through Utils.filenameFilter; "Blue Sky" with id 42 starts as "BlueSky_42.mp4". It then
     * starts the task and reports the "d" action.
     */
    private void startDownload(String url) {
        String fileName = Utils.filenameFilter(homeInfo.getName().replaceAll(" ", "") + "_" + homeInfo.getDataId() + ".mp4");

        // The app's external files directory is preferred; when it is unavailable, the internal
        // files directory is used.
        File callScreenFile = getExternalFilesDir("");

        if (callScreenFile != null) {
            filePath = callScreenFile.getPath() + "/" + fileName;
        } else {
            filePath = getFilesDir().getPath() + "/" + fileName;
        }

        if (LogE.isLog)
            LogE.e("wbb", "filePath: " + filePath);
        if (LogE.isLog)
            LogE.e("wbb", "url: " + url);
        // Progress callbacks come at most once per second. The task retries up to 8 times before
        // error is called, and the entry is attached as tag 0.
        BaseDownloadTask downloadTask = FileDownloader.getImpl().create(url)
                .setPath(filePath)
                .setTag(0, homeInfo)
                .setListener(listener)
                .setAutoRetryTimes(8)
                .setCallbackProgressMinInterval(1000)
                .setCallbackProgressTimes(1000);

        downloadTask.start();

        ActionManager.actionUpload(homeInfo.getDataId(), "d", new ActionManager.CallBack() {
            @Override
            public void success() {

            }
        });
        FirebaseUtils.getInstance().logEvent("data_download_start");
        // An extra analytics event is logged for downloads of one specific URL.
        if (url != null && url.contains("sunrise2018112823.mp4")) {
            FirebaseUtils.getInstance().logEvent("data_download_start_sunrise");
        }

    }

    /**
     * Rebuilds the task id from the same URL and path given to FileDownloader, so the pause
     * reaches the task that startDownload created.
     */
    private void pauseDownload(String url, String path) {
        final int downloadId = FileDownloadUtils.generateId(url, path);
        FileDownloader.getImpl().pause(downloadId);
    }

    /**
     * Releases the player whenever one exists and pauses an unfinished download. The pause runs
     * only when startDownload has set filePath. The frame animation from palyDiy is released for
     * every type.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeInfo != null) {
            if (homeInfo.getType() == 3 || homeInfo.getType() == 5 || player != null) {
                if (player != null) {
                    try {
                        // Stop and release can throw on a player that was already released by the
                        // back paths, so the failure is caught and the field cleared either way.
                        player.stop();
                        player.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    player = null;
                }
            }

            if (filePath != null && homeInfo.getDataUrl() != null) {
                pauseDownload(homeInfo.getDataUrl(), filePath);
            }
        }
        if (viewAnimator != null) {
            viewAnimator.cancel();
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        if (frameAnimation != null) {
            frameAnimation.release();
            frameAnimation = null;
        }
        // Ends any permission polling so the timer thread stops.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Handles Back like the on-screen back arrow: release the video player, possibly show the back
     * ad, then finish with a fade. Returning true keeps the system from handling Back a second
     * time; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
            if (homeInfo != null && (homeInfo.getType() == 3 || homeInfo.getType() == 5)) {
                if (player != null) {
                    player.stop();
                    player.release();
                }
            }
            showBackInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses video types while the screen is not in front; image and frame types keep their state.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (LogE.isLog)
            LogE.e("wbb", "onPause");
        if (homeInfo != null && (homeInfo.getType() == 3 || homeInfo.getType() == 5)) {
            if (player != null) {
                player.pause();
                if (LogE.isLog)
                    LogE.e("wbb", "mResultsVideo.pause();");
            }

        }

    }

    /**
     * Resumes video playback. It also refreshes the overlay row of an open permission dialog,
     * because that permission is granted in system settings while this screen is in the
     * background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (LogE.isLog)
            LogE.e("wbb", "onResume");
        try {


        if (homeInfo != null && (homeInfo.getType() == 3 || homeInfo.getType() == 5)) {
            if (player != null) {
                player.play();

            }
        }

        // The row is updated only if its check image is still hidden, so it is not set twice.
        if(permisionDialog != null && permisionDialog.isShowing() && PermissionUtil.isAllowOnOtherAppsTop()&&mDialogPermissionOverlaySetImage!=null&&mDialogPermissionOverlaySetImage.getVisibility()==View.GONE){
            if(mDialogPermissionOverlaySet!=null){
                mDialogPermissionOverlaySet.setVisibility(View.GONE);
            }
            mDialogPermissionOverlaySetImage.setVisibility(View.VISIBLE);
        }

        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses again on stop, which also covers cases where the player was resumed after onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (LogE.isLog)
            LogE.e("wbb", "onStop");
        if (homeInfo != null && (homeInfo.getType() == 3 || homeInfo.getType() == 5)) {
            if (player != null) {
                player.pause();
            }
        }
    }

    /**
     * Sets the player volume from 0.0 to 1.0; with no player created, the exception is caught and
     * the toggle changes only the icon and flag.
     */
    private void setVolume(float volume) {
        try {
        player.setVolume(volume);
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives only touches that no child view consumed, so a press on bare background toggles
     * preview mode. Move and up events do nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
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

    // 定义识别码
    public static final int REQUEST_LIVE_PAPER = 777;
    /**
     * Request code for the call-screening role request; onActivityResult checks requestCode 1 for
     * it.
     */
    private static final int REQUEST_ID = 1;

    /**
     * Builds a five-reason report dialog where tapping a row marks it as the single selection and
     * enables Report. Report does nothing until some row has been chosen. The chosen row is not
     * passed to reportVideo.
     */
    private void showReportDialog() {
        try {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_report, null);
        TextView mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        FrameLayout mFlType1 = (FrameLayout) view.findViewById(R.id.fl_type_1);
        ImageView mIvType1 = (ImageView) view.findViewById(R.id.iv_type_1);
        TextView mTvType1 = (TextView) view.findViewById(R.id.tv_type_1);

        FrameLayout mFlType2 = (FrameLayout) view.findViewById(R.id.fl_type_2);
        ImageView mIvType2 = (ImageView) view.findViewById(R.id.iv_type_2);
        TextView mTvType2 = (TextView) view.findViewById(R.id.tv_type_2);

        FrameLayout mFlType3 = (FrameLayout) view.findViewById(R.id.fl_type_3);
        ImageView mIvType3 = (ImageView) view.findViewById(R.id.iv_type_3);
        TextView mTvType3 = (TextView) view.findViewById(R.id.tv_type_3);

        FrameLayout mFlType4 = (FrameLayout) view.findViewById(R.id.fl_type_4);
        ImageView mIvType4 = (ImageView) view.findViewById(R.id.iv_type_4);
        TextView mTvType4 = (TextView) view.findViewById(R.id.tv_type_4);

        FrameLayout mFlType5 = (FrameLayout) view.findViewById(R.id.fl_type_5);
        ImageView mIvType5 = (ImageView) view.findViewById(R.id.iv_type_5);
        TextView mTvType5 = (TextView) view.findViewById(R.id.tv_type_5);

        FrameLayout mFlCancel = (FrameLayout) view.findViewById(R.id.fl_cancel);
        TextView mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        FrameLayout mFlReport = (FrameLayout) view.findViewById(R.id.fl_report);
        TextView mTvReport = (TextView) view.findViewById(R.id.tv_report);


        mTvTitle.setTypeface(typeface);
        mTvType1.setTypeface(typeface);
        mTvType2.setTypeface(typeface);
        mTvType3.setTypeface(typeface);
        mTvType4.setTypeface(typeface);
        mTvType5.setTypeface(typeface);
        mTvCancel.setTypeface(typeface);
        mTvReport.setTypeface(typeface);

        // Each row handler sets its own radio icon on and its background highlighted, and resets
        // the other four rows.
        mFlType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanReport = true;
                mTvReport.setTextColor(getResources().getColor(R.color.colorAccent));
                mIvType1.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                mIvType2.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType3.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType4.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType5.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mFlType1.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
                mFlType2.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType3.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType4.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType5.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
        mFlType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanReport = true;
                mTvReport.setTextColor(getResources().getColor(R.color.colorAccent));
                mIvType1.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType2.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                mIvType3.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType4.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType5.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mFlType1.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType2.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
                mFlType3.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType4.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType5.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
        mFlType3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanReport = true;
                mTvReport.setTextColor(getResources().getColor(R.color.colorAccent));
                mIvType1.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType2.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType3.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                mIvType4.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType5.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mFlType1.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType2.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType3.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
                mFlType4.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType5.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
        mFlType4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanReport = true;
                mTvReport.setTextColor(getResources().getColor(R.color.colorAccent));
                mIvType1.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType2.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType3.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType4.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                mIvType5.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mFlType1.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType2.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType3.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType4.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
                mFlType5.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
        mFlType5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanReport = true;
                mTvReport.setTextColor(getResources().getColor(R.color.colorAccent));
                mIvType1.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType2.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType3.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType4.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvType5.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                mFlType1.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType2.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType3.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType4.setBackgroundColor(getResources().getColor(R.color.transparent));
                mFlType5.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
            }
        });
        mFlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectReport != null && selectReport.isShowing()) {
                    selectReport.dismiss();
                }
            }
        });
        // Without a selection, the tap is ignored and the dialog stays open.
        mFlReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanReport) {
                    reportVideo();
                    if (selectReport != null && selectReport.isShowing()) {
                        selectReport.dismiss();
                    }
                }
            }
        });

        selectReport = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        selectReport.show();

        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出登录框
     */
    private void showLoginDialog(final int fromLogin) {
        // fromLogin selects the analytics events for close and provider choice, using the same 0,
        // 1, 2 values as mScene. The dialog closes as soon as a provider is picked, before sign-in
        // finishes.
        try {


        loginDialog = new Dialog(this, R.style.LoginDialog);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);

        TextView mTvSignUp = (TextView) view.findViewById(R.id.tv_sign_up);
        FrameLayout mFlGoogle = (FrameLayout) view.findViewById(R.id.fl_google);
        TextView mTvGoogle = (TextView) view.findViewById(R.id.tv_google);
        FrameLayout mFlFacebook = (FrameLayout) view.findViewById(R.id.fl_facebook);
        TextView mTvFacebook = (TextView) view.findViewById(R.id.tv_facebook);
        TextView mTvPolicy = (TextView) view.findViewById(R.id.tv_policy);
        ImageView mIvClose = (ImageView) view.findViewById(R.id.iv_close);

        // Makes the links in the policy text clickable, and the underlines are stripped from them.
        mTvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        Utils.stripUnderlines(mTvPolicy);

        mTvSignUp.setTypeface(typeface);
        mTvGoogle.setTypeface(typeface);
        mTvFacebook.setTypeface(typeface);
        mTvPolicy.setTypeface(typeface);

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                    if (fromLogin == 0) {
                        FirebaseUtils.getInstance().logEvent("upload_login_dialog_close");
                    } else if (fromLogin == 1) {
                        FirebaseUtils.getInstance().logEvent("report_login_dialog_close");
                    } else if (fromLogin == 2) {
                        FirebaseUtils.getInstance().logEvent("favorites_login_dialog_close");
                    }
                }
            }
        });

        mFlGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(0);
                if (fromLogin == 0) {
                    FirebaseUtils.getInstance().logEvent("upload_login_select_google");
                } else if (fromLogin == 1) {
                    FirebaseUtils.getInstance().logEvent("report_login_select_google");
                } else if (fromLogin == 2) {
                    FirebaseUtils.getInstance().logEvent("favorites_login_select_google");
                }
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
            }
        });

        mFlFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(1);
                if (fromLogin == 0) {
                    FirebaseUtils.getInstance().logEvent("upload_login_select_facebook");
                } else if (fromLogin == 1) {
                    FirebaseUtils.getInstance().logEvent("report_login_select_facebook");
                } else if (fromLogin == 2) {
                    FirebaseUtils.getInstance().logEvent("favorites_login_select_facebook");
                }
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
            }
        });

        loginDialog.setContentView(view);
        // The view is sized to the full display, so the login sheet covers the screen; the layout
        // params exist only after setContentView.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = this.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = this.getResources().getDisplayMetrics().heightPixels;
        view.setLayoutParams(layoutParams);
        loginDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录
     * 选择登录方式（0 = Google，1 = Facebook）
     */
    private void signIn(int selectLoginType) {
        // Google sign-in asks for an ID token for the configured web client and the email, then
        // returns under RC_SIGN_IN. Facebook login logs out any valid session first, then
        // registers a new CallbackManager that onActivityResult feeds.
        try {

        this.selectLoginType = selectLoginType;
        if (selectLoginType == 0) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else if (selectLoginType == 1) {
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
                            if (LogE.isLog)
                                LogE.e("tony", "facebook:onSuccess");
                            handleFacebookAccessToken(loginResult.getAccessToken());
                            // The callback is removed after a success, so a later login registers
                            // a fresh one without stacking handlers.
                            LoginManager.getInstance().unregisterCallback(mCallbackManager);
                        }

                        @Override
                        public void onCancel() {
                            if (LogE.isLog)
                                LogE.e("tony", "facebook:onCancel");
                            FirebaseUtils.getInstance().logEvent("fb_login_cancel");
                        }

                        @Override
                        public void onError(@NonNull FacebookException error) {
                            if (LogE.isLog)
                                LogE.e("tony", "facebook:onError:" + error);
                            FirebaseUtils.getInstance().logEvent("fb_login_error");
                        }
                    });
            // Requests the email and public profile permissions named here; the result returns
            // through mCallbackManager.
            LoginManager.getInstance().logIn(this, Arrays.asList("email", "public_profile"));

        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
            if (requestCode == RC_SIGN_IN) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    // Google Sign In was successful, authenticate with Firebase
                    if (LogE.isLog)
                    LogE.e("tony", "firebaseAuthWithGoogle:" + account.getId());
                    firebaseAuthWithGoogle(account.getIdToken());
                } catch (ApiException e) {
                    if (LogE.isLog)
                    LogE.e("tony", "Sign in failed.");
                    AppPreferences.setLoginStatus(false);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                    if (LogE.isLog)
                    LogE.e("tony", "failed:" + e.getLocalizedMessage());
                    if (e.getStatus().isCanceled() || e.getStatusCode() == 12501) {
                        FirebaseUtils.getInstance().logEvent("google_login_cancel");
                    } else {
                        FirebaseUtils.getInstance().logEvent("google_login_error");
                    }
                }
            }
            // Facebook results use their own request code, so every result is forwarded whenever
            // the last chosen provider was Facebook. signIn(1) creates mCallbackManager in the
            // same call that sets this type.
            if (selectLoginType == 1) {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
            if (requestCode == 999 && resultCode == 888) {
                Toast.makeText(this, R.string.Set_successfully, Toast.LENGTH_SHORT).show();
                if (homeInfo.getType() == 6) {
                    mFlSet.setVisibility(View.GONE);
                    mFlSetPerview.setVisibility(View.GONE);
                    isHideSet = true;
                }
            }
            //默认来电筛选应用
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    if (LogE.isLog)
                        LogE.e("wbb", "Your app is now the call screening app");
                    FirebaseUtils.getInstance().logEvent("enabledtdefatulcallscreening");
                    mTvDefalutSet.setVisibility(View.GONE);
                    mIvDefaultSetImage.setVisibility(View.VISIBLE);

                    if (PermissionUtil.isAllowOnOtherAppsTop() && mDialogPermissionOverlaySetImage.getVisibility() == View.GONE) {
                        mDialogPermissionOverlaySet.setVisibility(View.GONE);
                        mDialogPermissionOverlaySetImage.setVisibility(View.VISIBLE);
                    }

                    // The permission dialog closes only once every permission is granted;
                    // otherwise the user stays on it to finish the remaining rows.
                    if (PermissionUtil.checkAllPermission(getApplicationContext())) {
                        permisionDialog.dismiss();
                    }

                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                    if (LogE.isLog)
                        LogE.e("wbb", "开启了");
                } else {
                    if (LogE.isLog)
                        LogE.e("wbb", "Your app is not the call screening app");
                }
            }


            // The wallpaper counts as set only if the active live wallpaper is the service this
            // screen just requested. The confirmed service is then saved, so the next request
            // alternates to the other one.
            if (requestCode == REQUEST_LIVE_PAPER && isLiveWallpaperChanged()) {
                if(LogE.isLog) LogE.e("tony", "currentService:" + currentService);
                FirebaseUtils.getInstance().logEvent("video_wallpaper_set_done");
                AppPreferences.setVideoWallpaperService(currentService);
                AdMobApplyInterstitialTool.getInstance().showApplyInterstitialAd(ResultsActivity.this);
                AppPreferences.setSetVideoWallpaper(true);
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the Google ID token into a Firebase credential with no access token and signs in. The
     * listener is tied to this activity, and only success goes on to handleLoginSuccess.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            if (LogE.isLog)
                                LogE.e("tony", "signInWithCredential:success");
                            handleLoginSuccess();
                        } else {
                            // If sign in fails, display a message to the user.
                            if (LogE.isLog)
                                LogE.e("tony", "Sign in failed.");
                            if (LogE.isLog)
                                LogE.e("tony", "signInWithCredential:failure:" + task.getException());
                            AppPreferences.setLoginStatus(false);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Signs in to Firebase with the Facebook access token, using the mAuth instance from initView;
     * on failure it clears the login status and shows a toast.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        if (LogE.isLog)
            LogE.e("tony", "handleFacebookAccessToken:" + token.toString());

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            handleLoginSuccess();
                        } else {
                            // If sign in fails, display a message to the user.
                            if (LogE.isLog)
                                LogE.e("tony", "Sign in failed.");
                            if (LogE.isLog)
                                LogE.e("tony", "signInWithCredential:failure:" + task.getException());
                            AppPreferences.setLoginStatus(false);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Runs after Firebase sign-in. It logs scene and provider events, builds a UserInfo from the
     * Firebase user and registers it with the app server through SignInManager.
     */
    private void handleLoginSuccess() {
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            if (LogE.isLog)
                LogE.e("tony", "email:" + user.getEmail());
            if (LogE.isLog)
                LogE.e("tony", "displayName:" + user.getDisplayName());
            if (LogE.isLog)
                LogE.e("tony", "photoUrl:" + user.getPhotoUrl());
            if (LogE.isLog)
                LogE.e("tony", "phoneNumber:" + user.getPhoneNumber());
            if (LogE.isLog)
                LogE.e("tony", "uid:" + user.getUid());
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
            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(user.getDisplayName());
            if (user.getPhotoUrl() != null) {
                userInfo.setUser_photo(user.getPhotoUrl().toString());
            }

            String userEmail = user.getEmail();
            if (userEmail != null && !"".equals(userEmail)) {
                userInfo.setUser_email(user.getEmail());
            }
            userInfo.setLogin_type(selectLoginType);
            if (selectLoginType == 0) {
                // The Firebase uid is stored in the provider-specific id field that matches
                // selectLoginType.
                userInfo.setGoogle_id(user.getUid());
            } else if (selectLoginType == 1) {
                userInfo.setFacebook_id(user.getUid());
            }
            SignInManager.signIn(userInfo, selectLoginType, new SignInCallBack() {
                @Override
                public void onSuccess(final UserInfo userInfo, boolean success) {
                    // A failed server sign-in ends the Firebase session and stores the login
                    // status as false.
                    if (success) {
                        AppPreferences.setLoginStatus(true);
                        AppPreferences.setCurrentUserId(userInfo.getUser_id());
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_ok), Toast.LENGTH_LONG).show();
                        // The user record is saved on a pool thread. Favorites are synced and the
                        // sign-in broadcast is sent afterwards on the UI thread, so listeners see
                        // a stored user.
                        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                UserDb.get().addOrUpdateUserInfoDB(userInfo);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SyncData.getInstance().syncUserFavData();
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                                                new Intent(LocalBroadcastActions.SIGNINOK));
                                    }
                                });
                            }
                        });

                    } else {
                        AppPreferences.setLoginStatus(false);
                        mAuth.signOut();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }

    /**
     * Asks the system to make this app the call-screening role holder; below Android Q nothing
     * happens. The answer returns under REQUEST_ID.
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
     * 弹出权限设置框
    */
    public AlertDialog showPermissionDialog(Activity activity) {
        try {
        if (timer != null) {
            timer.cancel();
        }
        // A fresh Timer per dialog; cancelling the old one stops polling left over from an earlier
        // dialog.
        timer = new Timer();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_permission, null);
        // The views are stored in fields so onResume, onActivityResult and the polling methods can
        // mark rows granted later.
        mClPhoneContacts = (ConstraintLayout) view.findViewById(R.id.cl_phone_contacts);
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

        mLlDefaultCallscreening = (ConstraintLayout) view.findViewById(R.id.ll_default_callscreening);
        mLlDefaultCallscreeningPer = (LinearLayout) view.findViewById(R.id.ll_default_callscreening_per);
        mTvDefaultTitle = (TextView) view.findViewById(R.id.tv_default_title);
        mTvDefaultMassage = (TextView) view.findViewById(R.id.tv_default_massage);
        mFlDefaultCallscreeningSetClick = (FrameLayout) view.findViewById(R.id.fl_default_callscreening_set_click);
        mTvDefalutSet = (TextView) view.findViewById(R.id.tv_defalut_set);
        mIvDefaultSetImage = (ImageView) view.findViewById(R.id.iv_default_set_image);

        final Typeface typeface = TypeFaceUtil.getRobotoRegular();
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
                // On a grant, the phone row switches to its check image; a denial leaves the row
                // unchanged.
                PermissionUtil.requestPhoneAndContactsPermission(activity, new PermissionUtil.PermissionCallBack() {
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
                    // Opens notification-access settings and polls every 500 ms on the timer
                    // thread through judgeNotifiPer until access is on.
                    if (!PermissionUtil.notificationListenerEnable()) {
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
                        //跳转到设置页面进行授权
                        PermissionUtil.showOverlayTips(activity);

                        // Opens the overlay settings page for this package. onActivityResult has
                        // no branch for request 10021, so the 500 ms judgePer poll detects the
                        // grant.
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

        // An already granted phone permission hides its whole row.
        if (PermissionUtil.checkPhonePermission(activity)) {
            mClPhoneContacts.setVisibility(View.GONE);
            mDialogPermissionPhoneSetting.setVisibility(View.GONE);
            mDialogPermissionPhoneSetImage.setVisibility(View.VISIBLE);
        }

        if (Utils.isSpecialDevices()) {
            mLlDefaultCallscreening.setVisibility(View.VISIBLE);
            mClNotifi.setVisibility(View.GONE);
            if (PermissionUtil.isDefaultCallScreeningApp(getApplicationContext())) {
                if (LogE.isLog)
                    LogE.e("wbb", "isDefaultCallScreeningApp");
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
        // The overlay check is also done here, so a permission granted earlier shows as done on
        // first display.
        if (PermissionUtil.isAllowOnOtherAppsTop() && mDialogPermissionOverlaySetImage.getVisibility() == View.GONE) {
            mDialogPermissionOverlaySet.setVisibility(View.GONE);
            mDialogPermissionOverlaySetImage.setVisibility(View.VISIBLE);
        }
        permisionDialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogBackground)
                .setView(view)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back acts once per press, on key up with no repeat, and closes the
                        // dialog only when every permission is granted. Otherwise a hint toast
                        // appears. The key is consumed in both cases, so Back cannot dismiss the
                        // dialog early.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            if (PermissionUtil.checkAllPermission(activity)) {
                                dialog.dismiss();
                            }
                            else {
                                Toast.makeText(activity, R.string.per_contents, Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                        return false;
                    }
                })
                .create();
        // Outside taps are ignored, so the close icon and Back are the only ways out, and both
        // apply the same all-granted rule.
        permisionDialog.setCanceledOnTouchOutside(false);
        permisionDialog.show();
        mDialogPermissionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionUtil.checkAllPermission(activity)) {
                    if (permisionDialog != null) {
                        permisionDialog.dismiss();
                    }
                } else {
                    Toast.makeText(activity, R.string.per_contents, Toast.LENGTH_SHORT).show();
                }

            }
        });
        return permisionDialog;
    } catch ( Exception e) {
        e.printStackTrace();
    }
        return null;
    }

    /**
     * Polling step for the overlay permission, run on the timer thread. A grant ends polling and
     * closes the dialog if nothing else is missing; otherwise the next tick checks again in 500
     * ms.
     */
    private void judgePer() {
        try {
        if (PermissionUtil.isAllowOnOtherAppsTop()) {
            timerTask.cancel();
            if (PermissionUtil.checkAllPermission(getApplicationContext())) {

                permisionDialog.dismiss();
            }
            if (LogE.isLog)
                LogE.e("wbb", "开启了");
        } else {
            if (LogE.isLog)
                LogE.e("wbb", "未开启");
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polling step for notification access. Once it is enabled, polling stops and SettingActivity
     * opens with isRequestPer set to true; the permission dialog stays open here.
     */
    private void judgeNotifiPer() {
        try {
        if (PermissionUtil.notificationListenerEnable()) {
            timerTask.cancel();
            Intent intent = new Intent();
            intent.putExtra("isRequestPer", true);
            intent.setClass(ResultsActivity.this, SettingActivity.class);
            startActivity(intent);
            if (LogE.isLog)
                LogE.e("wbb", "开启了");
        } else {
            if (LogE.isLog)
                LogE.e("wbb", "未开启");
        }
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the rating prompt, which ignores outside taps, and logs its display.
     */
    private void showRateDialog(Context context) {
        try {
        DialogToRate otherDialog = new DialogToRate(context, R.style.CustomDialog4);
        otherDialog.setCanceledOnTouchOutside(false);
        otherDialog.show();

        FirebaseUtils.getInstance().logEvent("rate_dilog_show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
