/*
 * Drives one template from preview to finished video: it shows the template's thumbnail and sample
 * video, downloads and unpacks its package, and copies the user's chosen photos into the package's
 * Lottie JSON. It then re-zips the package and plays it as a looping preview over an effects
 * layer, with optional looping audio, and exports it to an MP4. After export it offers sharing,
 * handing the video to ResultsActivity, or uploading it, which needs a Firebase sign-in through
 * Google or Facebook. The state that links these steps lives in fields: templatesInfo, noEffects,
 * selectedaudioPath, outputPathMp4, isPreView and isSaveFinished. Click handlers, activity results
 * and thread-pool tasks read and write these fields, and the pool tasks return to the UI through
 * runOnUiThread. onViewPosted reads views that initView binds, so initView must run first.
 */
package com.velteren.callerscreen.activity;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.bumptech.glide.Glide;
import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.ShareAppInfo;
import com.velteren.callerscreen.bean.TemplatesInfo;
import com.velteren.callerscreen.bean.UploadInfo;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.db.TemplatesDb;
import com.velteren.callerscreen.db.UploadDb;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.dialog.DialogUploading;
import com.velteren.callerscreen.dialog.ShareDialog;
import com.velteren.callerscreen.module.effects.TemplatesActionManager;
import com.velteren.callerscreen.module.share.LoadShareCallBack;
import com.velteren.callerscreen.module.share.ReadShareAppManager;
import com.velteren.callerscreen.module.upload.UploadCallScreenManager;
import com.velteren.callerscreen.module.user.SignInCallBack;
import com.velteren.callerscreen.module.user.SignInManager;
import com.velteren.callerscreen.module.user.SyncData;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.CheckNet;
import com.velteren.callerscreen.utils.DisplayUtil;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FileUtil;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.GlideEngine;
import com.velteren.callerscreen.utils.JsonDataUtil;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.callerscreen.utils.ZipUtil;
import com.velteren.callerscreen.view.CirclePercentView;
import com.velteren.callerscreen.view.RoundedProgressBar;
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
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.style.PictureCropParameterStyle;
import com.luck.picture.lib.style.PictureParameterStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick method serves every view that registers this activity as its listener and dispatches
 * on the view id, so a new clickable view needs both a setOnClickListener(this) call and a
 * matching case.
 */
public class TemplatesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for SelectAudioActivity; onActivityResult accepts the reply only when it pairs
     * with result code 899 and carries a non-null Intent.
     */
    private static final int REQUEST_MUSIC = 234;
    private Typeface regular;
    private ImageView mIvPerview;
    private VideoView mIvVideoView;
    private ImageView mIvPerviewPlay;
    private ImageView mIvBlack;
    private FrameLayout mFlSet;
    private TextView mTvSet;
    private FrameLayout mFlDownload;
    private TextView mTvDownload;
    private RoundedProgressBar mProgressBar;
    private TextView mTvProgressBarText;
    private LottieAnimationView mLottieView;
    LottieAnimationView mLottieViewTemplate;
    private FrameLayout mFlPreview;
    ImageView mIvClose;
    private ImageView mIvExport;
    private FrameLayout mFlAddMusic;
    private TextView mTvAddMusic;

    RelativeLayout mRlExporting;
    LinearLayout mLlExporting;
    TextView mTvExporting;
    FrameLayout mFlShare;
    private TextView mTvShare;
    FrameLayout mFlSetCallscreen;
    private TextView mTvSetcallscreen;
    ImageView mIvImage;
    LinearLayout mLlView;
    LinearLayout mLlAction;
    private FrameLayout mFlUpload;
    private TextView mTvUpload;
    ImageView mIvSavedPlay;
    CirclePercentView mCircleProgressBar;
    TextView mTvPercent;

    private TextView mTvDuration;
    private TextView mTvSnippet;
    private TextView mTvUsage;
    private TextView mTvDescription;

    private FrameLayout mFlTab;
    private FrameLayout mFlWhatsapp;
    private TextView mTvWhatsapp;
    private FrameLayout mFlFacebook;
    private TextView mTvFacebook;
    private FrameLayout mFlInstagram;
    private TextView mTvInstagram;

    private MediaPlayer mediaPlayer;

    /**
     * Set on a pool thread once the exported MP4 exists; from then on the close button and back
     * key leave the activity, and onResume stops restarting the animations.
     */
    boolean isSaveFinished;
    private TextView mTvDefaultAudio;
    /**
     * Becomes true on the first tap of the play button; onPrepared reads it so a video that
     * finishes preparing after the tap keeps playing instead of being paused.
     */
    private boolean isClickPlay;
    /**
     * True only while the composed Lottie preview is on screen; the back key checks it to close
     * the preview rather than the activity, and export and close both clear it.
     */
    private boolean isPreView;
    private ShareAppInfo whatsAppShare;
    private ShareAppInfo facebookShare;
    private ShareAppInfo instagramShare;
    /**
     * Starts as the template's bundled templates/1.mp3 when that file exists in the unpacked
     * folder, and is replaced by the audio picker's result; while it is null or empty, playAudio
     * does nothing.
     */
    String selectedaudioPath;
    private String selectedaudioName;
    /**
     * Temporary templates.mp4 path under the DIY temp folder; saveMovie deletes any old file there
     * before export.
     */
    String templatesFilePath;
    /**
     * Final MP4 path chosen by saveMovie; the share, set-as-screen, upload and saved-play actions
     * all build their File from it, so they rely on saveMovie having assigned it.
     */
    String outputPathMp4;

    private PictureCropParameterStyle mCropParameterStyle;
    private Dialog loginDialog;
    /**
     * Request code for the Google sign-in Intent, matched in onActivityResult.
     */
    private int RC_SIGN_IN = 970;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    private CallbackManager mCallbackManager;
    /**
     * 0 for Google and 1 for Facebook, set by signIn; onActivityResult uses it to decide whether
     * to feed results to the Facebook CallbackManager, and handleLoginSuccess uses it to pick
     * which id field gets the Firebase uid.
     */
    private int selectLoginType;
    private DialogUploading uploadingDialog;

    static {
        // Runs once when the class loads and switches on AppCompat's loading of vector drawables
        // from resources for the whole process, not only for this activity.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    TemplatesInfo templatesInfo;
    /**
     * True when the template has no video_source; in that case no effects JSON is loaded, the webm
     * download is skipped, and zip download progress is shown over the full 0 to 100 range.
     */
    boolean noEffects;
    /**
     * Holds 30 until a photo pick reads the integer under key fr from the template's data.json and
     * overwrites it.
     */
    int fr = 30;

    @Override
    protected void onViewPosted() {
        super.onViewPosted();
        try {
            // Every later step in this activity reads templatesInfo, so the caller must put a
            // TemplatesInfo under the templates_info extra.
            templatesInfo = (TemplatesInfo) getIntent().getSerializableExtra("templates_info");
            if (LogE.isLog) {
                LogE.e("templates", "templatesInfo:" + templatesInfo.toString());
            }

            if (templatesInfo != null) {
                // A null or empty video_source marks the template as having no effects layer;
                // startDownloadZip repeats the same test before downloading.
                if (templatesInfo.getVideo_source() == null || "".equals(templatesInfo.getVideo_source())) {
                    noEffects = true;
                }
            }


            // The thumbnail covers the VideoView until the video is prepared; the same drawable
            // serves as placeholder and error image.
            Glide.with(getApplicationContext()).load(templatesInfo.getImage_url())
                    .skipMemoryCache(false).placeholder(R.drawable.image_loading)
                    .error(R.drawable.image_loading)
                    .into(mIvPerview);

            // The VideoView streams from the URL returned by the application's proxy for the
            // template's video_url rather than from video_url directly.
            String proxyUrl = FlashApplication.getProxy(this).getProxyUrl(templatesInfo.getVideo_url());
            mIvVideoView.setVideoPath(proxyUrl);
            mIvVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(false);

                    // Starting and then pausing right away leaves the video stopped until the play
                    // button is tapped, unless a tap already came in before preparation finished;
                    // either way the thumbnail is hidden next.
                    mIvVideoView.start();
                    if (!isClickPlay) {
                        mIvVideoView.pause();
                    }
                    mIvPerview.setVisibility(View.GONE);
                }
            });
            mIvVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (LogE.isLog) {
                        LogE.e("tony", "onCompletion");
                    }

                    // Shows the play button again after the non-looping video ends; tapping it
                    // calls start, which replays the video because it is no longer playing.
                    mIvPerviewPlay.setVisibility(View.VISIBLE);
                }
            });

            // A non-empty zip_path means the package was downloaded and unpacked earlier, so the
            // download button is swapped for the set button and the bundled audio and effects are
            // reloaded from the unpacked folder.
            if (templatesInfo.getZip_path() != null && !"".equals(templatesInfo.getZip_path())) {
                mFlDownload.setVisibility(View.GONE);
                mFlSet.setVisibility(View.VISIBLE);

                String zipDirectory = FilePathUtils.TEMPLATESZIPFILEPAHT;
                // Picks up the package's bundled track as the default audio; a template without
                // templates/1.mp3 stays silent until the user adds music.
                if (new File(zipDirectory + templatesInfo.getName() + "/templates/1.mp3").exists()) {
                    selectedaudioPath = zipDirectory + templatesInfo.getName() + "/templates/1.mp3";
                }

                // Effects are read from effects/data.json under the template's folder; a missing
                // file just leaves mLottieView without a composition.
                if (!noEffects) {
                    File file = new File(zipDirectory + templatesInfo.getName() + "/effects/data.json");
                    try {
                        if (file.exists()) {
                            FileInputStream inputStream = new FileInputStream(file);
                            // Lottie asks this delegate for each image asset by file name, and it
                            // decodes the file from effects/images/; decodeFile returns null for a
                            // missing or undecodable file.
                            final ImageAssetDelegate imageAssetDelegate = asset -> {
                                Bitmap bitmap = null;
                                bitmap = BitmapFactory.decodeFile(FilePathUtils.TEMPLATESZIPFILEPAHT + templatesInfo.getName() + "/effects/images/" + asset.getFileName());
                                return bitmap;
                            };
                            mLottieView.setImageAssetDelegate(imageAssetDelegate);
                            // The composition loads asynchronously and is set on the view in the
                            // callback, while the progress reset and looping flag below take
                            // effect on the view at once.
                            LottieComposition.Factory.fromInputStream(inputStream, new OnCompositionLoadedListener() {
                                @Override
                                public void onCompositionLoaded(@Nullable LottieComposition composition) {
                                    mLottieView.setComposition(composition);
                                }
                            });
                            mLottieView.setProgress(0);
                            mLottieView.loop(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            mTvDuration.setText(getResources().getString(R.string.duration) + " " + templatesInfo.getDuration() + "s");
            mTvSnippet.setText(templatesInfo.getSnippet_counts() + " " + getResources().getString(R.string.snippet));
            // download_counts must be a decimal integer string because parseInt throws otherwise,
            // and the outer catch would then skip the description text and the share-app lookup
            // that follow.
            mTvUsage.setText(Utils.judgeCounts(Integer.parseInt(templatesInfo.getDownload_counts())) + " " + getResources().getString(R.string.usage));

            // template_des is a format string that receives snippet_counts as its argument.
            mTvDescription.setText(String.format(getResources().getString(R.string.template_des), templatesInfo.getSnippet_counts()));


            // Only this callback makes the WhatsApp, Facebook and Instagram buttons visible, and
            // each one appears only when an installed app with that package name is found; the
            // stored ShareAppInfo later gives the explicit component for the share Intent.
            ReadShareAppManager.getShareApps(getApplicationContext(), new LoadShareCallBack() {
                @Override
                public void onResult(ArrayList<ShareAppInfo> appList) {
                    if (appList != null && appList.size() > 0) {
                        for (ShareAppInfo shareAppInfo : appList) {
                            if ("com.whatsapp".equals(shareAppInfo.getAppPkgName())) {
                                whatsAppShare = shareAppInfo;
                                mFlWhatsapp.setVisibility(View.VISIBLE);
                            }
                            if ("com.facebook.katana".equals(shareAppInfo.getAppPkgName())) {
                                facebookShare = shareAppInfo;
                                mFlFacebook.setVisibility(View.VISIBLE);
                            }
                            if ("com.instagram.android".equals(shareAppInfo.getAppPkgName())) {
                                instagramShare = shareAppInfo;
                                mFlInstagram.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onError() {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        // initView inflates the layout, sets layout direction, binds every view and registers
        // click listeners; onViewPosted fills them with template data afterwards.
        setContentView(R.layout.activity_templates);

        // For Arabic the whole window is mirrored to right-to-left layout.
        if (Utils.isArabic(getApplicationContext())) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        regular = TypeFaceUtil.getRobotoRegular();

        mIvPerview = findViewById(R.id.iv_perview);
        mIvVideoView = findViewById(R.id.iv_video_view);
        mIvPerviewPlay = findViewById(R.id.iv_perview_play);
        mIvBlack = findViewById(R.id.iv_back);
        mFlSet = findViewById(R.id.fl_set);
        mTvSet = findViewById(R.id.tv_set);
        mFlDownload = findViewById(R.id.fl_download);
        mTvDownload = findViewById(R.id.tv_download);
        mProgressBar = findViewById(R.id.progressBar);
        mTvProgressBarText = findViewById(R.id.tv_progressBar_text);
        // The download bar works in percent, so its maximum is 100.
        mProgressBar.setMaxProgress(100);

        mTvSet.setTypeface(regular);
        mTvDownload.setTypeface(regular);
        mTvProgressBarText.setTypeface(regular);

        mFlDownload.setOnClickListener(this);
        mFlSet.setOnClickListener(this);
        mIvBlack.setOnClickListener(this);
        mIvPerviewPlay.setOnClickListener(this);

        mLottieView = findViewById(R.id.lottieView);
        mLottieViewTemplate = findViewById(R.id.lottieView_template);
        mFlPreview = findViewById(R.id.fl_preview);
        mIvClose = findViewById(R.id.iv_close);
        mIvExport = findViewById(R.id.iv_export);
        mFlAddMusic = findViewById(R.id.fl_add_music);
        mTvAddMusic = findViewById(R.id.tv_add_music);
        mTvAddMusic.setTypeface(regular);
        mIvClose.setOnClickListener(this);
        mIvExport.setOnClickListener(this);
        mFlAddMusic.setOnClickListener(this);

        mRlExporting = findViewById(R.id.rl_exporting);
        mLlExporting = findViewById(R.id.ll_exporting);
        mTvExporting = findViewById(R.id.tv_exporting);

        mFlShare = findViewById(R.id.fl_share);
        mTvShare = findViewById(R.id.tv_share);
        mFlSetCallscreen = findViewById(R.id.fl_set_callscreen);
        mTvSetcallscreen = findViewById(R.id.tv_setcallscreen);
        mIvImage = findViewById(R.id.iv_image);
        mLlView = findViewById(R.id.ll_view);
        mLlAction = findViewById(R.id.ll_action);
        mFlUpload = findViewById(R.id.fl_upload);
        mTvUpload = findViewById(R.id.tv_upload);
        mIvSavedPlay = findViewById(R.id.iv_saved_play);
        mCircleProgressBar = findViewById(R.id.circleProgressBar);
        mTvPercent = findViewById(R.id.tv_percent);
        mTvDescription = findViewById(R.id.tv_description);
        mTvDefaultAudio = findViewById(R.id.tv_default_audio);
        Utils.setTextMarquee(mTvDefaultAudio);
        mTvExporting.setTypeface(regular);
        mTvShare.setTypeface(regular);
        mTvSetcallscreen.setTypeface(regular);
        mTvUpload.setTypeface(regular);
        mTvPercent.setTypeface(regular);
        mTvDefaultAudio.setTypeface(regular);

        mFlShare.setOnClickListener(this);
        mFlSetCallscreen.setOnClickListener(this);
        mFlUpload.setOnClickListener(this);
        mIvSavedPlay.setOnClickListener(this);

        mTvDuration = findViewById(R.id.tv_duration);
        mTvSnippet = findViewById(R.id.tv_snippet);
        mTvUsage = findViewById(R.id.tv_usage);
        mTvDuration.setTypeface(regular);
        mTvSnippet.setTypeface(regular);
        mTvUsage.setTypeface(regular);

        mFlTab = findViewById(R.id.fl_tab);
        mFlWhatsapp = findViewById(R.id.fl_whatsapp);
        mTvWhatsapp = findViewById(R.id.tv_whatsapp);
        mFlFacebook = findViewById(R.id.fl_facebook);
        mTvFacebook = findViewById(R.id.tv_facebook);
        mFlInstagram = findViewById(R.id.fl_instagram);
        mTvInstagram = findViewById(R.id.tv_instagram);
        mTvWhatsapp.setTypeface(regular);
        mTvFacebook.setTypeface(regular);
        mTvInstagram.setTypeface(regular);
        mFlWhatsapp.setOnClickListener(this);
        mFlFacebook.setOnClickListener(this);
        mFlInstagram.setOnClickListener(this);


        // One MediaPlayer serves the whole activity: playAudio resets and reuses it, pauseAudio
        // pauses it, and onDestroy releases it and sets the field to null.
        mediaPlayer = new MediaPlayer();

        mAuth = FirebaseAuth.getInstance();

        FirebaseUtils.getInstance().logEvent("templates_show");
    }

    /**
     * Starts a provider sign-in and records the choice in selectLoginType; the result returns
     * through onActivityResult for Google or the registered FacebookCallback for Facebook, and
     * both paths end in a Firebase credential sign-in.
     */
    private void signIn(int selectLoginType) {

        try {
            this.selectLoginType = selectLoginType;
            // The requested ID token is what firebaseAuthWithGoogle later turns into a Firebase
            // credential, so requestIdToken with the web client id must stay in these options.
            if (selectLoginType == 0) {
                // Configure Google Sign In
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();

                // Build a GoogleSignInClient with the options specified by gso.
                mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            } else if (selectLoginType == 1) {
                // An existing unexpired Facebook token is logged out first, so logIn below always
                // starts from a logged-out state.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                if (isLoggedIn) {
                    LoginManager.getInstance().logOut();
                }

                // Initialize the Facebook login callback
                mCallbackManager = CallbackManager.Factory.create();
                // On success the token goes to handleFacebookAccessToken and the callback is
                // unregistered; cancel and error only log an analytics event, and no message is
                // shown.
                LoginManager.getInstance().registerCallback(mCallbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                if (LogE.isLog) {
                                    LogE.e("tony", "facebook:onSuccess");
                                }
                                handleFacebookAccessToken(loginResult.getAccessToken());
                                LoginManager.getInstance().unregisterCallback(mCallbackManager);
                            }

                            @Override
                            public void onCancel() {
                                if (LogE.isLog) {
                                    LogE.e("tony", "facebook:onCancel");
                                }
                                FirebaseUtils.getInstance().logEvent("fb_login_cancel");
                            }

                            @Override
                            public void onError(@NonNull FacebookException e) {
                                if (LogE.isLog) {
                                    LogE.e("tony", "facebook:onError:" + e);
                                }
                                FirebaseUtils.getInstance().logEvent("fb_login_error");
                            }
                        });
                // Requests the email and public_profile permissions; the outcome comes back
                // through onActivityResult, which hands it to mCallbackManager.
                LoginManager.getInstance().logIn(this, Arrays.asList("email", "public_profile"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three flows in turn: Google sign-in by request code, Facebook by the last chosen
        // login type, and the audio and photo pickers by request and result code pairs; the outer
        // catch logs any failure and the screen stays as it was.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == RC_SIGN_IN) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // Google Sign In was successful, authenticate with Firebase
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (LogE.isLog) {
                        LogE.e("tony", "firebaseAuthWithGoogle:" + account.getId());
                    }
                    firebaseAuthWithGoogle(account.getIdToken());
                } catch (ApiException e) {
                    // Google Sign In failed, update UI appropriately
                    if (LogE.isLog) {
                        LogE.e("tony", "Sign in failed.");
                    }
                    // A failed Google sign-in clears the stored login status and shows the failure
                    // toast in both the cancel and the error case.
                    AppPreferences.setLoginStatus(false);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();

                    if (LogE.isLog) {
                        LogE.e("tony", "failed:" + e.getLocalizedMessage());
                    }

                    // A cancelled status or status code 12501 is logged as google_login_cancel;
                    // any other failure is logged as google_login_error.
                    if (e.getStatus().isCanceled() || e.getStatusCode() == 12501) {
                        // User cancelled the login flow
                        FirebaseUtils.getInstance().logEvent("google_login_cancel");
                    } else {
                        FirebaseUtils.getInstance().logEvent("google_login_error");
                    }
                }
            }

            // Forwarding depends on the last chosen login type, not on requestCode, so after a
            // Facebook sign-in every later result also passes through mCallbackManager.
            if (selectLoginType == 1) {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }

            if (resultCode == 899 && requestCode == REQUEST_MUSIC) {
                if (data != null) {
                    mTvAddMusic.setText(getResources().getString(R.string.replace));
                    FirebaseUtils.getInstance().logEvent("templates_select_audio");
                    // The picked file replaces any default or earlier audio, and its name replaces
                    // the default audio label; playAudio then restarts playback from the new file.
                    selectedaudioPath = data.getStringExtra("audio_path");
                    selectedaudioName = data.getStringExtra("audio_name");
                    mTvDefaultAudio.setText(selectedaudioName);

                    Uri musicUri;
                    // On API 24 and later the file is wrapped in a content Uri from the
                    // FileProvider registered under the app's package name; older versions use a
                    // plain file Uri.
                    if (Build.VERSION.SDK_INT >= 24) {
                        musicUri = FileProvider.getUriForFile(getApplicationContext(), Utils.getPackageNameString(getApplicationContext()), new File(selectedaudioPath));
                    } else {
                        musicUri = Uri.fromFile(new File(selectedaudioPath));
                    }

                    playAudio();

                }
            } else if (requestCode == 999 && resultCode == 888) {

                // Photo picker reply (request 999, result 888) with the chosen paths; an empty
                // list does nothing.
                ArrayList<String> photos = data.getStringArrayListExtra("selected_paths");
                if (photos.size() > 0) {
                    if (LogE.isLog) {
                        LogE.e("templates", "photos:" + photos.toString());
                    }

                    // File copying, JSON rewriting and zipping run on the pool thread; only the
                    // Lottie work is posted back to the UI thread.
                    MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // Deletes every file in templates/images first, so photos from an
                                // earlier pick do not stay next to the new ones in the zip built
                                // below.
                                File file = new File(FilePathUtils.TEMPLATESZIPFILEPAHT + templatesInfo.getName() + "/templates/images/");
                                if (file.exists() && file.isDirectory()) {
                                    File[] files = file.listFiles();
                                    if (files != null && files.length > 0) {
                                        for (File file1 : files) {
                                            file1.delete();
                                        }
                                    }
                                }

                                JSONObject jsonObject = new JSONObject(JsonDataUtil.getJson(FilePathUtils.TEMPLATESZIPFILEPAHT + templatesInfo.getName() + "/templates/data.json"));
                                if (LogE.isLog) {
                                    LogE.e("templates", "jsonObject:" + jsonObject);
                                }
                                // The key fr must be present as an integer in data.json, otherwise
                                // getInt throws and the catch below ends the task with no preview.
                                fr = jsonObject.getInt("fr");
                                JSONArray assets = jsonObject.getJSONArray("assets");
                                String fileName;

                                // The index i counts every entry in assets, not only those whose
                                // id starts with image_, so a non-image asset earlier in the array
                                // shifts which photo each image asset receives.
                                for (int i = 0; i < assets.length(); i++) {
                                    JSONObject asset = assets.getJSONObject(i);
                                    String id = asset.getString("id");
                                    if (id.startsWith("image_")) {
                                        // For New_Type_Repeat, image slots past the number of
                                        // photos reuse photos in rotation. With 3 photos and image
                                        // assets at indices 0 to 4, indices 0 to 2 take photos 0
                                        // to 2 under their own names. Index 3 takes photo 0 saved
                                        // as 3 plus its name, and index 4 takes photo 1 saved as 4
                                        // plus its name.
                                        if ("New_Type_Repeat".equals(templatesInfo.getType())) {
                                            if (i < photos.size()) {
                                                File file1 = new File(photos.get(i));
                                                fileName = file1.getName();
                                                asset.put("p", fileName);
                                                FileUtil.copyFile(photos.get(i), FilePathUtils.TEMPLATESZIPFILEPAHT +
                                                        templatesInfo.getName() + "/templates/images/" + file1.getName());
                                            } else {
                                                // The earlier size check guarantees at least one
                                                // photo, so the modulo never divides by zero; the
                                                // index prefix keeps each reused photo under a
                                                // distinct file name.
                                                int index = i % photos.size();
                                                File file1 = new File(photos.get(index));
                                                fileName = file1.getName();
                                                asset.put("p", i + fileName);
                                                FileUtil.copyFile(photos.get(index), FilePathUtils.TEMPLATESZIPFILEPAHT +
                                                        templatesInfo.getName() + "/templates/images/" + i + file1.getName());
                                            }
                                        } else {
                                            // Other types map asset index i directly to photo i,
                                            // so they expect at least as many photos as the
                                            // highest image asset index plus one; a missing photo
                                            // makes get throw, and the catch below ends the task.
                                            File file1 = new File(photos.get(i));
                                            fileName = file1.getName();
                                            asset.put("p", fileName);
                                            FileUtil.copyFile(photos.get(i), FilePathUtils.TEMPLATESZIPFILEPAHT +
                                                    templatesInfo.getName() + "/templates/images/" + file1.getName());
                                        }
                                    }
                                }

                                // The edited JSON, with each image asset's p now naming the copied
                                // file, overwrites the template's data.json in place.
                                String data = jsonObject.toString();
                                JsonDataUtil.exportJson(data, FilePathUtils.TEMPLATESZIPFILEPAHT + templatesInfo.getName() + "/templates/data.json");
                                if (LogE.isLog) {
                                    LogE.e("templates", "jsonObject_new:" + jsonObject);
                                }

                                // The templates folder, with the new JSON and images, is zipped
                                // into data.zip after the old zip is deleted; the UI step below
                                // reads this zip as the Lottie source.
                                File dataFile = new File(FilePathUtils.TEMPLATESZIPFILEPAHT + templatesInfo.getName() + "/data.zip");
                                if (dataFile.exists()) {
                                    dataFile.delete();
                                }
                                ZipUtil.zip(FilePathUtils.TEMPLATESZIPFILEPAHT + templatesInfo.getName() + "/templates",
                                        FilePathUtils.TEMPLATESZIPFILEPAHT + templatesInfo.getName() + "/data.zip");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {

                                            // Listeners are cleared first so repeated photo picks
                                            // do not stack several restart listeners on the same
                                            // view.
                                            mLottieViewTemplate.removeAllAnimatorListeners();
                                            mLottieViewTemplate.addAnimatorListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    if (LogE.isLog) {
                                                        LogE.e("templates", "onAnimationStart");
                                                    }
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    if (LogE.isLog) {
                                                        LogE.e("templates", "onAnimationEnd");
                                                    }
                                                    // When one run of the template animation ends, the
                                                    // animation and the audio both restart from the
                                                    // beginning, because playAudio resets the player,
                                                    // which keeps them in step on each loop.
                                                    mLottieViewTemplate.playAnimation();
                                                    playAudio();
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {

                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {

                                                }
                                            });

                                            // Resets the view to the start before the new
                                            // composition arrives from the zip.
                                            mLottieViewTemplate.setProgress(0);


                                            final FileInputStream inputStream = new FileInputStream(new File(FilePathUtils.TEMPLATESZIPFILEPAHT + templatesInfo.getName() + "/data.zip"));
                                            final ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                                            // fromZipStream parses asynchronously; the images in
                                            // data.zip are resolved from the zip itself, so no
                                            // ImageAssetDelegate is set on this view.
                                            LottieCompositionFactory.fromZipStream(zipInputStream, null).addListener(new LottieListener<LottieComposition>() {
                                                @Override
                                                public void onResult(LottieComposition result) {
                                                    try {
                                                        // Once the composition is ready, both Lottie layers,
                                                        // the audio and the preview controls start together
                                                        // and isPreView turns true, which changes how the
                                                        // back key behaves.
                                                        if (mLottieViewTemplate != null) {
                                                            mLottieViewTemplate.setComposition(result);
                                                            mLottieViewTemplate.playAnimation();
                                                            mLottieViewTemplate.setVisibility(View.VISIBLE);
                                                            isPreView = true;
                                                            mLottieView.playAnimation();
                                                            mLottieView.setVisibility(View.VISIBLE);
                                                            playAudio();
                                                            mFlPreview.setVisibility(View.VISIBLE);
                                                            mIvClose.setVisibility(View.VISIBLE);
                                                            mIvExport.setVisibility(View.VISIBLE);
                                                            mFlAddMusic.setVisibility(View.VISIBLE);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                        } catch (Exception e) {
                                            if (LogE.isLog) {
                                                LogE.e("templates", "Exception:" + e.getMessage());
                                            }
                                            e.printStackTrace();
                                        }
                                    }
                                });


                            } catch (Exception e) {
                                if (LogE.isLog) {
                                    LogE.e("templates", "Exception:" + e.getMessage());
                                }
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        } catch (Exception e) {
            if (LogE.isLog) {
                LogE.e("templates", "Exception:" + e.getLocalizedMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential; success continues in
     * handleLoginSuccess, and failure clears the login status and shows a toast.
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
                            if (LogE.isLog) {
                                LogE.e("tony", "signInWithCredential:success");
                            }

                            handleLoginSuccess();

                        } else {
                            // If sign in fails, display a message to the user.
                            if (LogE.isLog) {
                                LogE.e("tony", "Sign in failed.");
                                LogE.e("tony", "signInWithCredential:failure:" + task.getException());
                            }
                            AppPreferences.setLoginStatus(false);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();

                        }

                    }
                });
    }

    /**
     * Builds a Firebase credential from the Facebook access token string and signs in; the result
     * is handled the same way as the Google path.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        if (LogE.isLog) {
            LogE.e("tony", "handleFacebookAccessToken:" + token.toString());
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
                            // If sign in fails, display a message to the user.

                            if (LogE.isLog) {
                                LogE.e("tony", "Sign in failed.");
                                LogE.e("tony", "signInWithCredential:failure:" + task.getException());
                            }
                            AppPreferences.setLoginStatus(false);

                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();

                        }

                    }
                });
    }


    /**
     * Turns the signed-in Firebase user into a UserInfo and registers it through SignInManager;
     * nothing happens when getCurrentUser returns null.
     */
    private void handleLoginSuccess() {
        try {

            FirebaseUser user = mAuth.getCurrentUser();

            if (user != null) {

                if (LogE.isLog) {
                    LogE.e("tony", "email:" + user.getEmail());
                    LogE.e("tony", "displayName:" + user.getDisplayName());
                    LogE.e("tony", "photoUrl:" + user.getPhotoUrl());
                    LogE.e("tony", "phoneNumber:" + user.getPhoneNumber());
                    LogE.e("tony", "uid:" + user.getUid());
                }

                UserInfo newUserInfo = new UserInfo();
                newUserInfo.setUserName(user.getDisplayName());
                if (user.getPhotoUrl() != null) {
                    // The photo URL and email are copied only when present, so those UserInfo
                    // fields stay unset for accounts without them.
                    newUserInfo.setUser_photo(user.getPhotoUrl().toString());
                }

                String email = user.getEmail();
                if (email != null && !"".equals(email)) {
                    newUserInfo.setUser_email(user.getEmail());
                }
                newUserInfo.setLogin_type(selectLoginType);
                // The provider-specific id field receives the Firebase uid, not the Google or
                // Facebook account id.
                if (selectLoginType == 0) {
                    newUserInfo.setGoogle_id(user.getUid());
                } else if (selectLoginType == 1) {
                    newUserInfo.setFacebook_id(user.getUid());
                }


                SignInManager.signIn(newUserInfo, selectLoginType, new SignInCallBack() {
                    @Override
                    public void onSuccess(UserInfo userInfo, boolean isOk) {
                        if (isOk) {

                            AppPreferences.setLoginStatus(true);
                            AppPreferences.setCurrentUserId(userInfo.getUser_id());
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_ok), Toast.LENGTH_LONG).show();

                            // The user record is written to the local database on a pool thread,
                            // and only after that write finishes does the UI thread start the
                            // favourites sync and broadcast SIGNINOK.
                            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {

                                    UserDb.get().addOrUpdateUserInfoDB(userInfo);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SyncData.getInstance().syncUserFavData();
                                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.SIGNINOK));
                                        }
                                    });

                                }
                            });

                        } else {
                            // When the backend rejects the sign-in, the Firebase session is also
                            // signed out, so getCurrentUser is null again and the upload button
                            // shows the login dialog on the next tap.
                            AppPreferences.setLoginStatus(false);
                            mAuth.signOut();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only a player that is playing; the null check covers calls after onDestroy has
     * released and cleared the player.
     */
    private void pauseAudio() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts audio from the beginning of selectedaudioPath on each call: reset returns the
     * player to idle, then setDataSource, looping, prepare and start follow. prepare is the
     * synchronous variant, so it blocks the calling thread, which here is the UI thread. A failure
     * is only printed and leaves the player silent.
     */
    private void playAudio() {


        try {
            if (selectedaudioPath != null && !"".equals(selectedaudioPath)) {
                if (LogE.isLog) {
                    LogE.e("templates", "selectedaudioPath:" + selectedaudioPath);
                }
                // back to the idle state so a new data source can be set
                mediaPlayer.reset();
                mediaPlayer.setDataSource(selectedaudioPath);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id; each branch catches its own exceptions, so one failing
        // action does not affect the others.
        switch (v.getId()) {
            case R.id.iv_back:
                FirebaseUtils.getInstance().logEvent("templates_close");
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            // The set button reopens the photo picker, which leads to the onActivityResult photo
            // branch and a new preview.
            case R.id.fl_set:
                getPhoto();
                break;
            case R.id.fl_download:
                try {

                    // Hides the download label and shows progress text; the downloader callbacks
                    // update it, and error restores it.
                    mTvDownload.setVisibility(View.GONE);
                    if (mTvProgressBarText != null) {
                        mTvProgressBarText.setText(getString(R.string.Downloading));
                    }

                    FirebaseUtils.getInstance().logEvent("templates_download");
                    startDownloadZip(templatesInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_perview_play:
                // Starts the video only when it is not already playing, and records the tap so
                // onPrepared does not pause a video that is still preparing.
                boolean playing = mIvVideoView.isPlaying();
                if (!playing) {
                    mIvVideoView.start();
                    isClickPlay = true;
                    mIvPerviewPlay.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_export: {
                // Export runs from the preview's export button; see saveMovie for the background
                // steps.
                saveMovie();
            }
            break;
            case R.id.fl_add_music: {
                try {
                    FirebaseUtils.getInstance().logEvent("templates_add_audio");
                    Intent intent = new Intent(this, SelectAudioActivity.class);
                    // Passes the current audio path, when there is one, to SelectAudioActivity;
                    // the reply comes back under REQUEST_MUSIC.
                    if (selectedaudioPath != null && !"".equals(selectedaudioPath)) {
                        intent.putExtra("selectedaudioPath", selectedaudioPath);
                    }
                    startActivityForResult(intent, REQUEST_MUSIC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.iv_close: {
                try {
                    // Ignored while the exporting overlay is visible, so an export in progress
                    // cannot be interrupted by this button.
                    if (mLlExporting.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    // After a finished export, close leaves the activity; before that it only
                    // tears down the preview, stopping both Lottie layers and pausing the audio.
                    if (isSaveFinished) {
                        FirebaseUtils.getInstance().logEvent("templates_saved_close");
                        finish();
                        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    } else {
                        isPreView = false;
                        mLottieView.cancelAnimation();
                        mLottieView.setVisibility(View.GONE);
                        mLottieViewTemplate.cancelAnimation();
                        mLottieViewTemplate.setVisibility(View.GONE);
                        mIvClose.setVisibility(View.GONE);
                        mFlPreview.setVisibility(View.GONE);
                        mIvExport.setVisibility(View.GONE);
                        mFlAddMusic.setVisibility(View.GONE);
                        pauseAudio();
                        mRlExporting.setVisibility(View.GONE);
                        FirebaseUtils.getInstance().logEvent("templates_close_preview");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.iv_saved_play: {
                try {
                    // Opens the exported file in PlayVideoActivity through the video_path extra.
                    Intent intent = new Intent(this, PlayVideoActivity.class);
                    intent.putExtra("video_path", outputPathMp4);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.fl_share:
                // Opens the bottom share sheet for the exported MP4.
                shareVideo();
                FirebaseUtils.getInstance().logEvent("templates_clip_finish_click_share");
                break;

            case R.id.fl_whatsapp:
                try {
                    FirebaseUtils.getInstance().logEvent("click_share_whatsapp");
                    // Sends the exported MP4 straight to WhatsApp's activity named by
                    // whatsAppShare; this button is only made visible after whatsAppShare is
                    // found. API 24 and later use a FileProvider content Uri, older versions a
                    // file Uri, and NEW_TASK starts the target in its own task.
                    Intent waIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    waIntent.setComponent(new ComponentName(whatsAppShare.getAppPkgName(), whatsAppShare.getAppLauncherClassName()));
                    waIntent.setType("video/*");
                    if (Build.VERSION.SDK_INT >= 24) {
                        waIntent.putExtra(
                                android.content.Intent.EXTRA_STREAM,
                                FileProvider.getUriForFile(getApplicationContext(),
                                        Utils.getPackageNameString(getApplicationContext()), new File(outputPathMp4)));
                    } else {
                        waIntent.putExtra(
                                android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPathMp4)));
                    }
                    waIntent.putExtra(
                            android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.video_share_text));
                    waIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(waIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fl_facebook: {
                try {
                    FirebaseUtils.getInstance().logEvent("click_share_facebook");
                    // Same explicit ACTION_SEND as the WhatsApp case, aimed at the activity stored
                    // in facebookShare.
                    Intent fbIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    fbIntent.setComponent(new ComponentName(facebookShare.getAppPkgName(), facebookShare.getAppLauncherClassName()));
                    fbIntent.setType("video/*");
                    if (Build.VERSION.SDK_INT >= 24) {
                        fbIntent.putExtra(
                                android.content.Intent.EXTRA_STREAM,
                                FileProvider.getUriForFile(getApplicationContext(),
                                        Utils.getPackageNameString(getApplicationContext()), new File(outputPathMp4)));
                    } else {
                        fbIntent.putExtra(
                                android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPathMp4)));
                    }
                    fbIntent.putExtra(
                            android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.video_share_text));
                    fbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(fbIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.fl_instagram:
                try {
                    FirebaseUtils.getInstance().logEvent("click_share_instagram");
                    // Same explicit ACTION_SEND as the WhatsApp case, aimed at the activity stored
                    // in instagramShare.
                    Intent insIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    insIntent.setComponent(new ComponentName(instagramShare.getAppPkgName(), instagramShare.getAppLauncherClassName()));
                    insIntent.setType("video/*");
                    if (Build.VERSION.SDK_INT >= 24) {
                        insIntent.putExtra(
                                android.content.Intent.EXTRA_STREAM,
                                FileProvider.getUriForFile(getApplicationContext(),
                                        Utils.getPackageNameString(getApplicationContext()), new File(outputPathMp4)));
                    } else {
                        insIntent.putExtra(
                                android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPathMp4)));
                    }
                    insIntent.putExtra(
                            android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.video_share_text));
                    insIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(insIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.fl_set_callscreen: {
                try {
                    FirebaseUtils.getInstance().logEvent("templates_click_setcallscreen");
                    // Wraps the exported MP4 in a HomeInfo with type 5 and has_audio "1", and
                    // opens ResultsActivity with the diy_video and can_upload flags; this activity
                    // then finishes, so back does not return here.
                    HomeInfo homeInfo = new HomeInfo();
                    homeInfo.setPath(outputPathMp4);
                    homeInfo.setName(Utils.getFileNameNoEx(new File(outputPathMp4).getName()));
                    homeInfo.setType(5);
                    homeInfo.setHas_audio("1");
                    Intent intent = new Intent(this, ResultsActivity.class);
                    intent.putExtra("homeinfo", homeInfo);
                    intent.putExtra("diy_video", true);
                    intent.putExtra("can_upload", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.fl_upload:
                // Upload requires a current Firebase user; without one the login dialog opens and
                // the upload is not queued, so the user taps upload again after signing in.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    uploadVideo(Utils.getFileNameNoEx(new File(outputPathMp4).getName()), outputPathMp4);
                } else {
                    showLoginDialog();
                }
                break;
        }
    }

    private void shareVideo() {
        try {
            // ShareDialog receives the share text, the exported path and fixed options; its
            // unpublish, delete and report callbacks do nothing on this screen.
            Dialog dialog = new ShareDialog(
                    this,
                    R.style.CustomDialog4,
                    getResources().getString(R.string.video_share_text),
                    3,
                    outputPathMp4,
                    false,
                    false,
                    true,
                    new ShareDialog.OnClickListener() {

                        @Override
                        public void onUnpublishClick() {

                        }

                        @Override
                        public void onDeleteClick() {

                        }

                        @Override
                        public void onReportClick() {

                        }
                    });

            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            // Window attributes are changed after show so the sheet sits at the bottom at full
            // screen width.
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            dialogWindow.setGravity(Gravity.BOTTOM);

            WindowManager wm = (WindowManager) getApplicationContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            int screenWidth = wm.getDefaultDisplay().getWidth();
            int screenHeight = wm.getDefaultDisplay().getHeight();

            lp.width = screenWidth;

            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoginDialog() {

        try {
            // Builds a full-screen login dialog with Google and Facebook buttons; each button
            // starts its sign-in and then dismisses the dialog.
            loginDialog = new Dialog(this, R.style.LoginDialog);

            View resultsBottomSheetView = LayoutInflater.from(this).inflate(
                    R.layout.dialog_login, null);

            TextView tvsignUp = resultsBottomSheetView.findViewById(R.id.tv_sign_up);
            FrameLayout flGoogle = resultsBottomSheetView.findViewById(R.id.fl_google);
            TextView tvGoogle = resultsBottomSheetView.findViewById(R.id.tv_google);
            FrameLayout flFacebook = resultsBottomSheetView.findViewById(R.id.fl_facebook);
            TextView tvFacebook = resultsBottomSheetView.findViewById(R.id.tv_facebook);
            TextView tvPolicy = resultsBottomSheetView.findViewById(R.id.tv_policy);
            ImageView ivClose = resultsBottomSheetView.findViewById(R.id.iv_close);

            // LinkMovementMethod makes the links in the policy text clickable, and stripUnderlines
            // removes their underline.
            tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            Utils.stripUnderlines(tvPolicy);

            tvsignUp.setTypeface(regular);
            tvGoogle.setTypeface(regular);
            tvFacebook.setTypeface(regular);
            tvPolicy.setTypeface(regular);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();

                    }
                }
            });

            flGoogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // signIn starts the provider flow before the dismiss; the result still reaches
                    // this activity after the dialog closes.
                    signIn(0);
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();

                    }
                }
            });

            flFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signIn(1);
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();

                    }
                }
            });

            loginDialog.setContentView(resultsBottomSheetView);

            ViewGroup.LayoutParams layoutParams = resultsBottomSheetView
                    .getLayoutParams();
            // Layout params exist only after setContentView, so the size is set afterwards, to the
            // full display width and height.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = getResources().getDisplayMetrics().heightPixels;
            resultsBottomSheetView.setLayoutParams(layoutParams);

            loginDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showUploadingDialog(Context context) {
        // Non-dismissable by outside touch; goUploadVideo's callback dismisses it whatever the
        // outcome.
        uploadingDialog = new DialogUploading(context, R.style.BottomDialog);
        uploadingDialog.setCanceledOnTouchOutside(false);
        uploadingDialog.show();
    }

    // Asks for confirmation before uploading over mobile data
    private void uploadVideo(String fileName, String filePath) {
        // With no network the upload is dropped after logging upload_net_none, and no message is
        // shown. On mobile data the user confirms first, and choosing No does nothing; on other
        // connections the upload starts at once.
        if (CheckNet.isNetworkAvailable(getApplicationContext())) {
            FirebaseUtils.getInstance().logEvent("upload_net_has");
            if (CheckNet.isTraffic(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.reminding));
                builder.setMessage(getResources().getString(R.string.upload_not_wifi_tips));
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        goUploadVideo(fileName, filePath);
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
                goUploadVideo(fileName, filePath);
            }
        } else {
            FirebaseUtils.getInstance().logEvent("upload_net_none");
        }
    }

    private void goUploadVideo(String fileName, String filePath) {
        // Shows the uploading dialog and hands the file to UploadCallScreenManager; the callback
        // distinguishes success, too-big and other failures.
        showUploadingDialog(this);
        FirebaseUtils.getInstance().logEvent("click_upload");
        if (CheckNet.isTraffic(getApplicationContext())) {
            FirebaseUtils.getInstance().logEvent("upload_net_mobile");
        }
        UploadCallScreenManager.uploadCallScreen(filePath, new UploadCallScreenManager.CallBack() {
            @Override
            public void success(boolean isSuccess, String resourceId, boolean isTooBig) {
                try {
                    if (uploadingDialog != null) {
                        uploadingDialog.dismiss();
                    }
                    // isTooBig is checked only when isSuccess is false, so a successful upload
                    // never shows the size message.
                    if (isSuccess) {
                        Toast.makeText(TemplatesActivity.this, getApplicationContext().getResources().getString(R.string.upload_ok), Toast.LENGTH_LONG).show();
                        // A successful upload marks the button as uploaded and makes it
                        // unclickable, so the same file is not uploaded twice from this screen.
                        mFlUpload.setBackgroundResource(R.drawable.bg_uploaded);
                        mFlUpload.setClickable(false);
                        mTvUpload.setTextColor(getResources().getColor(R.color.vp_unselect));
                        FirebaseUtils.getInstance().logEvent("click_upload_success");
                        // Stores the file name and the returned resource id on a pool thread, then
                        // broadcasts UPLOAD_VIDEO_SAVED and DIY_VIDEO_SAVED from the UI thread
                        // once the record is written.
                        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                UploadInfo uploadInfo = new UploadInfo();
                                uploadInfo.setFileName(fileName);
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
                    } else if (isTooBig) {
                        FirebaseUtils.getInstance().logEvent("upload_size_big");
                        Toast.makeText(TemplatesActivity.this, getApplicationContext().getResources().getString(R.string.video_size_too_big), Toast.LENGTH_LONG).show();
                    } else {
                        FirebaseUtils.getInstance().logEvent("upload_failed");
                        Toast.makeText(TemplatesActivity.this, getApplicationContext().getResources().getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Resolves a zip entry name under baseDir, creating its parent folders
    static File getRealFileName(String baseDir, String absFileName) {
        // Backslashes become slashes, so entries written with either separator split the same way.
        String path = absFileName.replace("\\", "/");
        String[] dirs = path.split("/");
        File base = new File(baseDir);
        File file = base;
        // For a multi-part entry, every part but the last becomes a nested folder. With baseDir /b
        // and entry a\c\d.png, file is /b/a/c and target is /b/a/c/d.png. The containment check
        // runs before mkdirs, so an entry that resolves outside the base throws before any folder
        // is created.
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                file = new File(file, dirs[i]);
            }
            File target = new File(file, dirs[dirs.length - 1]);
            requireInsideDir(base, target);
            if (!file.exists()) {
                file.mkdirs();
            }
            return target;
        }
        // A single-part name resolves directly under the base, and no folder is created because
        // the base is the parent.
        File target = new File(file, path);
        requireInsideDir(base, target);
        return target;
    }

    /**
     * Throws IllegalArgumentException unless target's canonical path equals base's or lies beneath
     * it. Canonical paths resolve dot-dot segments and links, so with base /data/t the entry ../x
     * resolves to /data/x and is rejected.
     */
    private static void requireInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Appending the separator stops a sibling such as /data/t2 from passing as inside
            // /data/t by plain prefix match.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
                throw new IllegalArgumentException("Zip entry is outside of the target dir: " + target.getPath());
            }
        } catch (IOException e) {
            // A canonical-path lookup failure is rethrown unchecked, so callers see one exception
            // type for every rejection.
            throw new IllegalArgumentException(e);
        }
    }

    private PictureParameterStyle getDefaultStyle() {
        // Builds the picker's look from app colours and drawables, and as a side effect stores the
        // matching crop style in mCropParameterStyle; callers that read that field must call this
        // method first.
        PictureParameterStyle mPictureParameterStyle = new PictureParameterStyle();
        mPictureParameterStyle.isChangeStatusBarFontColor = false;
        mPictureParameterStyle.isOpenCompletedNumStyle = true;
        mPictureParameterStyle.isOpenCheckNumStyle = false;
        mPictureParameterStyle.pictureStatusBarColor = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark);
        mPictureParameterStyle.pictureTitleBarBackgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark);
        mPictureParameterStyle.pictureContainerBackgroundColor = Color.parseColor("#000000");
        mPictureParameterStyle.pictureTitleUpResId = R.drawable.picture_icon_arrow_up;
        mPictureParameterStyle.pictureTitleDownResId = R.drawable.picture_icon_arrow_down;
        mPictureParameterStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval;
        mPictureParameterStyle.pictureLeftBackIcon = R.drawable.picture_icon_back;
        mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(getApplicationContext(), R.color.picture_color_white);
        mPictureParameterStyle.pictureCancelTextColor = ContextCompat.getColor(getApplicationContext(), R.color.picture_color_white);
        mPictureParameterStyle.pictureAlbumStyle = R.drawable.picture_new_item_select_bg;
        mPictureParameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector;
        mPictureParameterStyle.pictureBottomBgColor = ContextCompat.getColor(getApplicationContext(), R.color.picture_color_grey);
        mPictureParameterStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval;
        mPictureParameterStyle.picturePreviewTextColor = ContextCompat.getColor(getApplicationContext(), R.color.picture_color_fa632d);
        mPictureParameterStyle.pictureUnPreviewTextColor = ContextCompat.getColor(getApplicationContext(), R.color.picture_color_white);
        mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(getApplicationContext(), R.color.progress_pr);
        mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(getApplicationContext(), R.color.picture_color_white);
        mPictureParameterStyle.picturePreviewBottomBgColor = ContextCompat.getColor(getApplicationContext(), R.color.picture_color_grey);
        mPictureParameterStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete;
        mPictureParameterStyle.pictureOriginalControlStyle = R.drawable.picture_original_wechat_checkbox;
        mPictureParameterStyle.pictureOriginalFontColor = ContextCompat.getColor(getApplicationContext(), R.color.app_color_white);
        mPictureParameterStyle.pictureExternalPreviewGonePreviewDelete = true;

        mPictureParameterStyle.pictureNavBarColor = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark);
        mPictureParameterStyle.folderTextColor = Color.parseColor("#4d4d4d");
        mPictureParameterStyle.folderTextSize = 16;


        //裁剪主题样式设置
        mCropParameterStyle = new PictureCropParameterStyle(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark),
                ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark),
                ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark),
                ContextCompat.getColor(getApplicationContext(), R.color.app_color_white),
                mPictureParameterStyle.isChangeStatusBarFontColor);


        return mPictureParameterStyle;
    }

    private void slectPic(int maxSelect) {
        // setPictureStyle(getDefaultStyle()) runs before the argument of setPictureCropStyle is
        // evaluated, so mCropParameterStyle is already filled when the builder reads it. The
        // picker result returns with request code 188.
        PictureSelector.create(TemplatesActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .setPictureStyle(getDefaultStyle())
                .setPictureCropStyle(mCropParameterStyle)
                .imageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
                .isCamera(false)
                .maxSelectNum(maxSelect)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(2)// 多选 or 单选
                .isSingleDirectReturn(true)
                .isPreviewImage(false)// 是否可预览图片
                .isEnableCrop(false)// 是否裁剪
                .circleDimmedLayer(false)// 是否圆形裁剪
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .freeStyleCropEnabled(true)
                .isDragFrame(true)
                .rotateEnabled(false)
                .scaleEnabled(false)
                .isCompress(false)// 是否压缩
                .compressQuality(100)// 图片裁剪质量 0-100
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .cutOutQuality(100)// 裁剪输出质量 默认100
                .cropImageWideHigh(DisplayUtil.dip2px(getApplicationContext(), 70), DisplayUtil.dip2px(getApplicationContext(), 70))// 裁剪宽、高(单位：px)
                .forResult(188); //结果回调onActivityResult code
    }

    /**
     * Stops the preview and shows the exporting overlay, then prepares fresh output paths and runs
     * RecordAndExportTask on a pool thread. Success is judged only by whether outputPathMp4 exists
     * afterwards. Close is disabled and the export button hidden, so no second export can start
     * from this screen.
     */
    private void saveMovie() {
        try {
            mLottieView.pauseAnimation();
            mLottieViewTemplate.pauseAnimation();
            pauseAudio();
            FirebaseUtils.getInstance().logEvent("templates_make");
            isPreView = false;
            mIvExport.setVisibility(View.GONE);
            mIvClose.setEnabled(false);
            mLlExporting.setVisibility(View.VISIBLE);
            // The final folder and the temp folder are created when missing; the final MP4 name
            // comes from FilePathUtils.getVideoName, and a file already at that path is deleted.
            String outputPath = FilePathUtils.DIYVIDEOFILEPAHTNEW;
            File outfile = new File(outputPath);
            if (!outfile.exists()) {
                outfile.mkdirs();
            }
            String outputPathTemp = FilePathUtils.DIYVIDEOFILEPAHT;
            File outfileTemp = new File(outputPathTemp);
            if (!outfileTemp.exists()) {
                outfileTemp.mkdirs();
            }
            outputPathMp4 = outputPath + FilePathUtils.getVideoName() + ".mp4";

            File fileMp4 = new File(outputPathMp4);
            if (fileMp4.exists()) {
                fileMp4.delete();
            }

            // templates.mp4 and merge.mp4 are fixed names in the temp folder, so each export first
            // deletes the files left by the previous one.
            templatesFilePath = outputPathTemp + "templates.mp4";
            File file1 = new File(templatesFilePath);
            if (file1.exists()) {
                file1.delete();
            }

            String mergeFilePath = outputPathTemp + "merge.mp4";
            File fileMerge = new File(mergeFilePath);
            if (fileMerge.exists()) {
                fileMerge.delete();
            }

            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (LogE.isLog) {
                            LogE.e("templates", "mergeFilePath:" + mergeFilePath);
                        }
                        // RecordAndExportTask runs synchronously on the pool thread with the merge
                        // path, so the existence check below sees its finished output.
                        new RecordAndExportTask(TemplatesActivity.this, mergeFilePath).run();

                        // A missing MP4 shows the make_failed toast and returns, leaving
                        // isSaveFinished false.
                        if (!new File(outputPathMp4).exists()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.make_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // Set before the UI update, so back and close treat the export as finished
                        // as soon as the file exists.
                        isSaveFinished = true;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRlExporting.setVisibility(View.GONE);
                                mLottieView.setVisibility(View.GONE);
                                mLottieViewTemplate.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception ex) {
                        if (LogE.isLog) {
                            LogE.e("tony", "Exception:" + ex.getLocalizedMessage());
                        }
                        ex.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            if (LogE.isLog) {
                LogE.e("tony", "Exception:" + e.getLocalizedMessage());
            }
            e.printStackTrace();
        }
    }

    final void startDownloadWebm(TemplatesInfo templatesInfo) {
        // Templates without effects skip the webm download and go straight to the set button and
        // the photo picker.
        if (noEffects) {
            mFlSet.setVisibility(View.VISIBLE);
            mFlDownload.setVisibility(View.GONE);

            getPhoto();
        } else {
            String fileDirectory = FilePathUtils.TEMPLATESWEBMFILEPAHT;
            File file = new File(fileDirectory);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The webm is saved as the template name plus .webm in the webm folder.
            String webmFilePath = fileDirectory + templatesInfo.getName() + ".webm";
            if (LogE.isLog) {
                LogE.e("templates", "webmFilePath: " + webmFilePath);
                LogE.e("templates", "url: " + templatesInfo.getVideo_source());
            }

            // The download is tagged with the template, retried up to 8 times, and reports
            // progress at most once per 1000 ms and at most 1000 times.
            FileDownloader.getImpl().create(templatesInfo.getVideo_source())
                    .setPath(webmFilePath)
                    .setTag(0, templatesInfo)
                    .setListener(new FileDownloadListener() {

                        @Override
                        protected void pending(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {

                        }

                        @Override
                        protected void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {

                            // Progress fills the upper half of the bar, because the zip download
                            // before it fills the lower half: 40 percent of the webm shows as
                            // (0.4/2)*100 + 50 = 70%.
                            final float progress = (float) task.getSmallFileSoFarBytes() / task.getSmallFileTotalBytes();
                            if (LogE.isLog) {
                                LogE.e("templates", "progress: " + (int) (progress * 100) + "%");
                            }
                            if (mTvProgressBarText != null) {
                                mTvProgressBarText.setText(getResources().getString(R.string.Downloading) + "..." + ((int) ((progress / 2) * 100) + 50) + "%");
                            }

                        }


                        @Override
                        protected void completed(final BaseDownloadTask task) {
                            try {
                                // Records the local webm path, shows the set button and opens the
                                // photo picker; the template record is then saved on a pool
                                // thread.
                                templatesInfo.setVideo_path(webmFilePath);

                                mFlSet.setVisibility(View.VISIBLE);
                                mFlDownload.setVisibility(View.GONE);

                                getPhoto();

                                MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {

                                        TemplatesDb.get().addOrUpdateUserInfoDB(templatesInfo);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                Intent intent = new Intent();
                                                intent.setAction(LocalBroadcastActions.REFRESH_TEMPLATES_DATA);
                                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                                // After the database write, the effects composition
                                                // is loaded from the unpacked folder the same way
                                                // onViewPosted does, so the effects layer is ready
                                                // for the preview.
                                                File file = new File(FilePathUtils.TEMPLATESZIPFILEPAHT + templatesInfo.getName() + "/effects/data.json");
                                                try {
                                                    FileInputStream inputStream = new FileInputStream(file);
                                                    final ImageAssetDelegate imageAssetDelegate = asset -> {
                                                        Bitmap bitmap = null;
                                                        bitmap = BitmapFactory.decodeFile(FilePathUtils.TEMPLATESZIPFILEPAHT + templatesInfo.getName() + "/effects/images/" + asset.getFileName());
                                                        return bitmap;
                                                    };
                                                    mLottieView.setImageAssetDelegate(imageAssetDelegate);
                                                    LottieComposition.Factory.fromInputStream(inputStream, new OnCompositionLoadedListener() {
                                                        @Override
                                                        public void onCompositionLoaded(@Nullable LottieComposition composition) {
                                                            mLottieView.setComposition(composition);
                                                        }
                                                    });
                                                    mLottieView.setProgress(0);
                                                    mLottieView.loop(true);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            // On failure the screen returns to its download state, so the user can
                            // tap download again.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                            mFlSet.setVisibility(View.GONE);
                            mFlDownload.setVisibility(View.VISIBLE);
                            mTvDownload.setVisibility(View.VISIBLE);
                            mTvProgressBarText.setText(getString(R.string.download));
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }
                    }).setAutoRetryTimes(8)
                    .setCallbackProgressMinInterval(1000)
                    .setCallbackProgressTimes(1000)
                    .start();
        }
    }

    private void startDownloadZip(TemplatesInfo templatesInfo) {
        // Recomputes noEffects from video_source, because it decides how the progress text below
        // is scaled.
        if (templatesInfo.getVideo_source() == null || "".equals(templatesInfo.getVideo_source())) {
            noEffects = true;
        }
        String fileDirectory = FilePathUtils.TEMPLATESZIPFILEPAHT;
        File file = new File(fileDirectory);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The zip is saved as the template name plus .zip in the templates folder; once complete
        // it is unpacked into a folder of the same name without the extension.
        String zipFilePath = fileDirectory + templatesInfo.getName() + ".zip";
        if (LogE.isLog) {
            LogE.e("templates", "zipFilePath: " + zipFilePath);
            LogE.e("templates", "url: " + templatesInfo.getZip_source());
        }

        FileDownloader.getImpl().create(templatesInfo.getZip_source())
                .setPath(zipFilePath)
                .setTag(0, templatesInfo)
                .setListener(new FileDownloadListener() {

                    @Override
                    protected void pending(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {

                    }

                    @Override
                    protected void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {

                        final float progress = (float) task.getSmallFileSoFarBytes() / task.getSmallFileTotalBytes();
                        if (LogE.isLog) {
                            LogE.e("templates", "progress: " + (int) (progress * 100) + "%");
                        }
                        if (mTvProgressBarText != null) {
                            // Without effects the zip is the only download and fills 0 to 100%;
                            // with effects it fills only 0 to 50%. For example, 0.6 of the zip
                            // shows 60% or 30%.
                            if (noEffects) {
                                mTvProgressBarText.setText(getResources().getString(R.string.Downloading) + "..." + (int) (progress * 100) + "%");
                            } else {
                                mTvProgressBarText.setText(getResources().getString(R.string.Downloading) + "..." + (int) (((progress / 2) * 100)) + "%");
                            }
                        }


                    }


                    @Override
                    protected void completed(final BaseDownloadTask task) {
                        // zip_path is set before unpacking, and onViewPosted takes a non-empty
                        // zip_path as a sign that the template was fetched before.
                        templatesInfo.setZip_path(zipFilePath);

                        // Unpacking into TEMPLATESZIPFILEPAHT plus the template name runs on the
                        // pool as UnzipTemplateTask, which receives this activity and the
                        // template.
                        MyThreadPool.getInstance().fixedThreadPool.execute(new UnzipTemplateTask(TemplatesActivity.this, FilePathUtils.TEMPLATESZIPFILEPAHT + templatesInfo.getName(), templatesInfo));
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                        mFlSet.setVisibility(View.GONE);
                        mFlDownload.setVisibility(View.VISIBLE);
                        mTvDownload.setVisibility(View.VISIBLE);
                        mTvProgressBarText.setText(getString(R.string.download));
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).setAutoRetryTimes(8)
                .setCallbackProgressMinInterval(1000)
                .setCallbackProgressTimes(1000)
                .start();

        // Reports the template's data id through TemplatesActionManager as soon as the download is
        // queued, without waiting for it to finish; the callback does nothing.
        TemplatesActionManager.actionUpload(templatesInfo.getData_id(), new TemplatesActionManager.CallBack() {
            @Override
            public void success() {

            }
        });
    }

    /**
     * Unpacks the template zip into the folder name on a pool thread, with progress shown on the
     * bar. On finish it saves the template record, broadcasts a refresh, shows the set button,
     * loads the effects composition and opens the photo picker. An error or exception returns the
     * screen to its download state.
     */
    private void unZip(TemplatesInfo templatesInfo, String name) {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {


                String zipPath = name + "/data.zip";
                String dataJsonPath = name + "/templates/data.json";

                if (LogE.isLog) {
                    LogE.e("tony", "zipPath:" + zipPath);
                    LogE.e("tony", "dataJsonPath:" + dataJsonPath);
                    LogE.e("tony", "name:" + name);
                }

                try {
                    try {
                        // The false argument is passed through to ZipUtil.unZip as given; the
                        // listener below receives start, progress, finish and error events.
                        ZipUtil.unZip(templatesInfo.getZip_path(), name, false, new ZipUtil.ZipProgressListener() {
                            @Override
                            public void startZip() {
                                if (LogE.isLog) {
                                    LogE.e("templates", "startZip");
                                }
                            }

                            @Override
                            public void zipProgress(int progress) {
                                if (LogE.isLog) {
                                    LogE.e("templates", "zipProgress" + progress);
                                }
                                // The progress value is shown as a percentage after the Unzipping
                                // label.
                                if (mTvProgressBarText != null) {
                                    mTvProgressBarText.setText(getResources().getString(R.string.Unzipping) + "..." + progress + "%");
                                }
                            }

                            @Override
                            public void finishZip() {
                                if (LogE.isLog) {
                                    LogE.e("templates", "finishZip");
                                }
                                // The template record is written before the UI work is posted, so
                                // listeners of REFRESH_TEMPLATES_DATA read the updated record.
                                TemplatesDb.get().addOrUpdateUserInfoDB(templatesInfo);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (LogE.isLog) {
                                            LogE.e("templates", "run");
                                        }

                                        Intent intent = new Intent();
                                        intent.setAction(LocalBroadcastActions.REFRESH_TEMPLATES_DATA);
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                        mFlSet.setVisibility(View.VISIBLE);
                                        mFlDownload.setVisibility(View.GONE);

                                        FirebaseUtils.getInstance().logEvent("templates_zip_success");
                                        if (LogE.isLog) {
                                            LogE.e("templates", "filesize:" + FileUtil.formatFileSize(FileUtil.getFileSise(templatesInfo.getZip_path())));
                                        }


                                        // Loads the effects layer from the unpacked
                                        // effects/data.json, with images resolved from
                                        // effects/images by the asset delegate.
                                        File dataJsonFile = new File(FilePathUtils.TEMPLATESZIPFILEPAHT + templatesInfo.getName() + "/effects/data.json");

                                        try {
                                            FileInputStream inputStream = new FileInputStream(dataJsonFile);
                                            final ImageAssetDelegate imageAssetDelegate = asset -> {
                                                Bitmap bitmap = null;
                                                bitmap = BitmapFactory.decodeFile(FilePathUtils.TEMPLATESZIPFILEPAHT + templatesInfo.getName() + "/effects/images/" + asset.getFileName());
                                                return bitmap;
                                            };
                                            mLottieView.setImageAssetDelegate(imageAssetDelegate);
                                            LottieComposition.Factory.fromInputStream(inputStream, new OnCompositionLoadedListener() {
                                                @Override
                                                public void onCompositionLoaded(@Nullable LottieComposition composition) {
                                                    mLottieView.setComposition(composition);
                                                }
                                            });
                                            mLottieView.setProgress(0);
                                            mLottieView.loop(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        // The photo picker opens only after a successful unpack;
                                        // its result drives the preview build in onActivityResult.
                                        getPhoto();
                                    }
                                });
                            }

                            @Override
                            public void error() {
                                if (LogE.isLog) {
                                    LogE.e("templates", "error");
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (LogE.isLog) {
                                            LogE.e("templates", "run");
                                        }
                                        FirebaseUtils.getInstance().logEvent("templates_zip_error");
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();

                                        mFlSet.setVisibility(View.GONE);
                                        mFlDownload.setVisibility(View.VISIBLE);
                                        mTvDownload.setVisibility(View.VISIBLE);
                                        mTvProgressBarText.setText(getString(R.string.download));
                                    }
                                });
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();

                                mFlSet.setVisibility(View.GONE);
                                mFlDownload.setVisibility(View.VISIBLE);
                                mTvDownload.setVisibility(View.VISIBLE);
                                mTvProgressBarText.setText(getString(R.string.download));
                            }
                        });
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }


    public void getPhoto() {
        // Asks for external storage permission and, once it is granted, opens SelectPhotoActivity
        // with request code 999. The selection limit is snippet_counts, which must parse as an
        // integer. A denied permission does nothing.
        PermissionUtil.requestExternalStoragePermission(TemplatesActivity.this, new PermissionUtil.PermissionCallBack() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(TemplatesActivity.this, SelectPhotoActivity.class);
                intent.putExtra("maxSelectNum", Integer.parseInt(templatesInfo.getSnippet_counts()));
                startActivityForResult(intent, 999);
            }

            @Override
            public void onDenied() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels both Lottie animations and releases the MediaPlayer; the field is set to null so
        // pauseAudio skips it afterwards.
        super.onDestroy();
        try {
            mLottieView.cancelAnimation();
            mLottieViewTemplate.cancelAnimation();
            if( mediaPlayer != null){
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Unlike the close button, this also hides mLlExporting, so a back press after the
            // preview hides the exporting bar as well.
            if (isPreView) {
                isPreView = false;
                mLottieView.cancelAnimation();
                mLottieView.setVisibility(View.GONE);
                mLottieViewTemplate.cancelAnimation();
                mLottieViewTemplate.setVisibility(View.GONE);
                mIvClose.setVisibility(View.GONE);
                mFlPreview.setVisibility(View.GONE);
                mRlExporting.setVisibility(View.GONE);
                mLlExporting.setVisibility(View.GONE);
                mIvExport.setVisibility(View.GONE);
                mFlAddMusic.setVisibility(View.GONE);
                pauseAudio();
                FirebaseUtils.getInstance().logEvent("templates_close_preview");
                return true;
            } else {
                // While the exporting bar is shown, back does nothing, so the export running on
                // the pool thread is not left without its screen.
                if (mLlExporting.getVisibility() == View.VISIBLE) {
                    return true;
                }
                if (isSaveFinished) {
                    FirebaseUtils.getInstance().logEvent("templates_saved_close");
                } else {
                    FirebaseUtils.getInstance().logEvent("templates_close");
                }
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Pauses both Lottie layers and the audio whenever the activity leaves the foreground.
        super.onPause();
        try {
            mLottieView.pauseAnimation();
            mLottieViewTemplate.pauseAnimation();
            pauseAudio();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Until an export finishes, both Lottie views resume on return even if the preview is
        // closed; audio is not restarted here and next plays when playAudio runs, such as at the
        // template animation's end.
        super.onResume();
        try {
            if (!isSaveFinished) {
                mLottieView.playAnimation();
                mLottieViewTemplate.playAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
