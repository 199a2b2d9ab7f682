/*
 * Runs the editing screen for one video: it plays the video, optionally inside a trimmed range and
 * under a separately chosen audio track, overlays an animated effect the user can download and
 * preview, and exports the result on a background task after an optional resolution choice. After
 * export the same activity shows a second layout from which the file can be shared, uploaded, set
 * as the call screen, or uploaded as a video caller id. Actions that need an account first run
 * Google or Facebook sign-in through Firebase, and the caller-id path also needs phone
 * verification. onViewPosted fills the shared paths and flags from the Intent, and
 * onActivityResult routes the clip, audio and sign-in results back into playback or upload.
 * mStartTime, mEndTime and selectedaudioPath are shared by the player callbacks and the range
 * poller, and outputPathMp4 is read by every post-export action.
 */
package com.velteren.callerscreen.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.adapter.SelectEffectsAdapter;
import com.velteren.callerscreen.bean.CallerIdVideoInfo;
import com.velteren.callerscreen.bean.EffectsInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.ShareAppInfo;
import com.velteren.callerscreen.bean.UploadInfo;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.db.CallerIdVideoDb;
import com.velteren.callerscreen.db.EffectsDb;
import com.velteren.callerscreen.db.UploadDb;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.dialog.DialogUploading;
import com.velteren.callerscreen.dialog.ShareDialog;
import com.velteren.callerscreen.ffmpeg.FFmpegKitInterface;
import com.velteren.callerscreen.module.effects.EffectManager;
import com.velteren.callerscreen.module.effects.EffectsActionManager;
import com.velteren.callerscreen.module.share.LoadShareCallBack;
import com.velteren.callerscreen.module.share.ReadShareAppManager;
import com.velteren.callerscreen.module.upload.UploadCallScreenManager;
import com.velteren.callerscreen.module.user.SignInCallBack;
import com.velteren.callerscreen.module.user.SignInManager;
import com.velteren.callerscreen.module.user.SyncData;
import com.velteren.callerscreen.module.videocallerid.UploadVideoCallerIdManager;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.CheckNet;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.GlideUtil;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.callerscreen.view.CirclePercentView;
import com.velteren.callerscreen.view.video.ScalableVideoView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One onClick switch on the view id serves the buttons of all three panels: the editing controls,
 * the export result layout and the uploaded notice.
 */
public class ProcessActivity extends BaseActivity implements View.OnClickListener {

    private Typeface regular;

    /*--------------------------------play_video layout start------------  */
    private ScalableVideoView mVideoView;

    private ImageView mIvClipBlack, mIvClip, mIvEffects, mIvAudio;
    private TextView mTvClip, mTvEffects, mTvAudio, mTvSave;
    private FrameLayout mFlSave;
    private FrameLayout mFlEffects;
    private ImageView mIvEffectsCancel, mIvEffectsDone;
    private RecyclerView mRecycleview;
    private SelectEffectsAdapter selectEffectsAdapter;
    private ProgressBar mProgress;
    private FrameLayout mFlLottie;
    private LottieAnimationView mLottieAnimationView;
    /**
     * Effect whose animation is being previewed. It is set from the "EffectsInfo" Intent extra or
     * a grid tap, and set back to null by cancelPreviewEffects.
     */
    EffectsInfo currentEffectsInfo;
    /**
     * Next page passed to EffectManager.loadEffectsData. It starts at 1 and is raised only while
     * the server reports more pages.
     */
    private int page = 1;
    /**
     * True when the video was opened from drafts. The "yes" button of showBackDialog then finishes
     * without copying the file into drafts a second time.
     */
    private boolean isDrafts;
    /**
     * First value of video_path read from the Intent. When a recorded video is discarded, the file
     * at this path is deleted along with the one at video_path.
     */
    private String oldPath;
    /**
     * Set from the "is_record" extra. Only when it is true does discarding in showBackDialog
     * delete the video files.
     */
    private boolean isRecord;
    FrameLayout mFlSetVideocallerid;
    boolean videocallerid;
    private TextView mTvSetvideocallerid;

    /*--------------------------------------play_video layout end------------ */

    /*--------------------------------export layout start------------  */
    private RelativeLayout mFlExport;

    ImageView mIvBack;
    TextView mTvExportTitle, mTvExportContent;
    private FrameLayout mFlExportView;
    ImageView mIvImage;
    CirclePercentView mCircleProgressBar;
    TextView mTvPercent;
    ImageView mIvSavedPlay;
    LinearLayout mLlShare;
    private FrameLayout mFlWhatsapp, mFlFacebook, mFlInstagram;
    private ImageView mIvWhatsapp, mIvFacebook, mIvInstagram;
    private TextView mTvWhatsapp, mTvFacebook, mTvInstagram;
    FrameLayout mFlShare;
    private TextView mTvShare;
    LinearLayout mLlAction;
    private FrameLayout mFlUpload;
    private TextView mTvUpload;
    FrameLayout mFlSetCallscreen;
    private TextView mTvSetcallscreen;
    /**
     * Share targets found by the installed-app scan in onViewPosted. Each stays null unless its
     * package is found, and the share click handlers read them without a null check inside their
     * try blocks.
     */
    private ShareAppInfo whatsAppShare;
    private ShareAppInfo facebookShare;
    private ShareAppInfo instagramShare;
    /**
     * Current uploading dialog. showUploadingDialog replaces it, and the upload callbacks dismiss
     * it when the server answers.
     */
    private DialogUploading uploadingDialog;
    /*--------------------------------export layout end------------  */

    String video_path;
    /**
     * Screen width read at save time. judgeVideoDpi compares it with mVideoWidth to choose the
     * resolutions it offers.
     */
    private int mScreenWidth;

    /**
     * Built from video_path with Uri.parse. It stays null when the Intent carries no path, and
     * then the player is never set up.
     */
    Uri selectedVideoUri;
    /**
     * Audio file returned by SelectAudioActivity. When it is non-empty, each restart of the video
     * mutes the video view and plays this file on mediaPlayer instead.
     */
    String selectedaudioPath;
    String inputVideoPath;
    String clipFilePath;
    String scaleFilePath;
    String outputPathMp4;
    String outputPathExtract;
    /**
     * True after ClipActivity returns a trimmed range. It decides whether the range poller is
     * posted and whether save and audio clicks remove it.
     */
    boolean isClip;
    /**
     * Bounds of the trimmed range in milliseconds, as returned by ClipActivity. mStartTime stays 0
     * until a trim is returned, so completion and the audio result seek to the start of the video.
     */
    int mStartTime;
    int mEndTime;

    private String mVideoRotation;
    /**
     * Frame size read by initVideoInfo. The width drives the resolution tiers in judgeVideoDpi,
     * and both values set the landscape export height in showChooseDialog.
     */
    int mVideoWidth;
    int mVideoHeight;
    /**
     * Bitrate from the file metadata. It keeps its previous value when the file reports none.
     */
    int mBitrate;
    int mVideoDuration;
    /**
     * Progress bar layout of the export (ExportTask): 4 for the whole video, 5 once a clip
     * was cut, which then fills the first part of the bar.
     */
    int step = 4;
    /**
     * Request code used when SelectAudioActivity is started. onActivityResult accepts the answer
     * only when it comes with result code 899.
     */
    private static final int REQUEST_MUSIC = 234;

    /**
     * Player for the chosen audio track. It is created in onViewPosted, reset and prepared again
     * by each playAudio call, and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Resolution picker dialog. Each row's delayed task dismisses it after calling saveVideo.
     */
    private AlertDialog chooseDialog;
    /**
     * In this class these two values are set only by the picker rows in showChooseDialog. When
     * judgeVideoDpi saves without showing the picker, they keep their previous values, which is 0
     * before any choice.
     */
    int explorVideoWidth;   //导出视频的宽度
    int explorVideoHeight;  //导出视频的高度

    /**
     * Set to true by initVideoInfo when the height is below the width, and never set back to false
     * here. It selects the aspect-preserving export height and is passed to PlayVideoActivity.
     */
    boolean isLandscape;

    private LinearLayout mLlUploaded;
    private FrameLayout mFlUploadedGotit;
    private TextView mTvUploadedTitle, mTvUploadedContent, mTvUploadedGotit;

    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the Google sign-in Intent that signIn(0) starts.
     */
    private int RC_SIGN_IN = 970;
    /**
     * Provider chosen in the login dialog: 0 for Google, 1 for Facebook. onActivityResult reads it
     * to forward results to the Facebook callback manager, and handleLoginSuccess reads it to
     * decide which id field to fill.
     */
    private int selectLoginType;
    private Dialog loginDialog;
    /**
     * Created again on each Facebook sign-in. onActivityResult forwards results to it while
     * selectLoginType is 1.
     */
    private CallbackManager mCallbackManager;
    /**
     * Set when the caller-id button opens the login dialog. handleLoginSuccess clears it and goes
     * straight on to phone verification.
     */
    private boolean isVideoCallerIdLogin;
    /**
     * Request code for the phone verification flow started by verifyPhone.
     */
    private int PHONE_SIGN_IN = 978;
    FFmpegKitInterface fFmpegKitInterface;

    /**
     * Created while the activity is constructed, so its posts run on the main thread together with
     * the video view calls in runnable.
     */
    private Handler handler = new Handler();
    /**
     * Poller that keeps playback inside the trimmed range. Every 500 ms it checks the position,
     * and once the position reaches mEndTime it seeks back to mStartTime and restarts the audio.
     * Example: with range 2000–7000 ms, a poll that reads 7100 seeks to 2000.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // While the video is paused, nothing is checked, but the poller still posts itself
                // again, so the loop resumes on its own when playback restarts.
                if (mVideoView.isPlaying()) {
                    int current = mVideoView.getCurrentPosition();
                    if (LogE.isLog) {
                        LogE.e("logtag", "current:" + current);
                    }
                    // Checks happen only every 500 ms, so playback can run up to about half a
                    // second past mEndTime before the jump.
                    if (current >= mEndTime) {
                        mVideoView.seekTo(mStartTime);
                        playAudio();
                    }
                }
                // The poller posts itself again at the end of each run, so it goes on until
                // removeCallbacks is called. An exception thrown before this line skips the new
                // post and ends the loop.
                handler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the Intent extras, starts any effect passed in, prepares the player and reads the
     * video metadata. It then starts the paged effect load, creates the audio player and scans the
     * installed apps to find share targets.
     */
    @Override
    protected void onViewPosted() {
        super.onViewPosted();
        Intent intent = getIntent();
        videocallerid = intent.getBooleanExtra("videocallerid", false);
        // Both fields start with the same string. Only video_path is used afterwards for playback,
        // metadata, drafts and clipping.
        oldPath = video_path = intent.getStringExtra("video_path");
        isDrafts = intent.getBooleanExtra("is_drafts", false);
        isRecord = intent.getBooleanExtra("is_record", false);
        // An effect passed by the caller is previewed at once, before the effects grid has loaded.
        // Its zip must already be on disk under its name.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            currentEffectsInfo = bundle.getParcelable("EffectsInfo");
            if (currentEffectsInfo != null) {
                previewEffects(currentEffectsInfo);
            }
        }
        // Uri.parse takes plain file paths as well as content URIs. With no path there is no
        // playback, and initVideoInfo still runs, but its own catch absorbs the failure.
        if (video_path != null) {
            selectedVideoUri = Uri.parse(video_path);
        }
        if (LogE.isLog) {
            LogE.e("logtag", "video_paht:" + video_path);
            LogE.e("logtag", "selectedVideoUri:" + selectedVideoUri);
        }
        // initVideo starts playback from the prepared callback. That callback always begins at
        // position 0, because no trim has been returned yet.
        if (selectedVideoUri != null) {
            initVideo(selectedVideoUri);
        }
        initVideoInfo();
        loadEffectsData();
        // The audio player only needs to exist before the first clip or audio result calls
        // playAudio.
        mediaPlayer = new MediaPlayer();
        //分享应用
        ReadShareAppManager.getShareApps(getApplicationContext(), new LoadShareCallBack() {
            @Override
            public void onResult(ArrayList<ShareAppInfo> shareAppInfos) {
                try {
                    // Each share button is made visible only when its package appears in the scan.
                    // An empty list or an error leaves all three buttons in their layout state and
                    // all three fields null.
                    if (shareAppInfos != null && shareAppInfos.size() > 0) {
                        for (ShareAppInfo item : shareAppInfos) {
                            if (item != null && item.getAppPkgName() != null) {
                                // Matching uses three exact package names. One item can fill at
                                // most one target, and a later item with the same package
                                // overwrites an earlier one.
                                if ("com.whatsapp".equals(item.getAppPkgName())) {
                                    whatsAppShare = item;
                                    mFlWhatsapp.setVisibility(View.VISIBLE);
                                }
                                if ("com.facebook.katana".equals(item.getAppPkgName())) {
                                    facebookShare = item;
                                    mFlFacebook.setVisibility(View.VISIBLE);
                                }
                                if ("com.instagram.android".equals(item.getAppPkgName())) {
                                    instagramShare = item;
                                    mFlInstagram.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    protected void initView() {
        // Binds every view of the editing, export and uploaded panels, applies the regular
        // typeface and click listeners, and sets up the effects grid. It also creates the Firebase
        // auth instance and logs the screen event.
        setContentView(R.layout.activity_process);
        // When Utils.isArabic returns true, the whole window is laid out right to left.
        if (Utils.isArabic(getApplicationContext())) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        //字体
        regular = TypeFaceUtil.getRobotoRegular();
        mVideoView = (ScalableVideoView) findViewById(R.id.videoView);
        mIvClipBlack = (ImageView) findViewById(R.id.iv_clip_black);
        mIvClip = (ImageView) findViewById(R.id.iv_clip);
        mTvClip = (TextView) findViewById(R.id.tv_clip);
        mIvEffects = (ImageView) findViewById(R.id.iv_effects);
        mTvEffects = (TextView) findViewById(R.id.tv_effects);
        mIvAudio = (ImageView) findViewById(R.id.iv_audio);
        mTvAudio = (TextView) findViewById(R.id.tv_audio);
        mFlSave = (FrameLayout) findViewById(R.id.fl_save);
        mTvSave = (TextView) findViewById(R.id.tv_save);
        mFlEffects = (FrameLayout) findViewById(R.id.fl_effects);
        mIvEffectsCancel = (ImageView) findViewById(R.id.iv_effects_cancel);
        mIvEffectsDone = (ImageView) findViewById(R.id.iv_effects_done);
        mRecycleview = (RecyclerView) findViewById(R.id.recycleview);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mFlLottie = (FrameLayout) findViewById(R.id.fl_lottie);
        mFlSetVideocallerid = (FrameLayout) findViewById(R.id.fl_set_videocallerid);
        mTvSetvideocallerid = (TextView) findViewById(R.id.tv_setvideocallerid);
        mTvSetvideocallerid.setTypeface(regular);
        mFlSetVideocallerid.setOnClickListener(this);

        mTvClip.setTypeface(regular);
        mTvEffects.setTypeface(regular);
        mTvAudio.setTypeface(regular);
        mTvSave.setTypeface(regular);

        mIvClipBlack.setOnClickListener(this);
        mIvClip.setOnClickListener(this);
        mIvEffects.setOnClickListener(this);
        mIvAudio.setOnClickListener(this);
        mFlSave.setOnClickListener(this);

        mIvEffectsCancel.setOnClickListener(this);
        mIvEffectsDone.setOnClickListener(this);

        //设置RecycleView
        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(getApplicationContext(), 4);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        gridLayoutManager.setScrollEnabled(true);
        // The grid has four columns, matching the column check in the item decoration below.
        mRecycleview.setLayoutManager(gridLayoutManager);
        mRecycleview.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.top = convertDpToPixel(4);
                outRect.bottom = 0;

                // The remainder by 4 is the column. Every cell gets 4dp of top and left space, and
                // only the last column also gets 4dp on the right. Example: position 7 gives
                // column 3, so the cell has 4dp on both sides, and a row has five 4dp gaps.
                switch (parent.getChildLayoutPosition(view) % 4) {
                    case 0:
                        outRect.left = convertDpToPixel(4);
                        outRect.right = convertDpToPixel(0);
                        break;
                    case 1:
                        outRect.left = convertDpToPixel(4);
                        outRect.right = convertDpToPixel(0);
                        break;
                    case 2:
                        outRect.left = convertDpToPixel(4);
                        outRect.right = convertDpToPixel(0);
                        break;
                    case 3:
                        outRect.left = convertDpToPixel(4);
                        outRect.right = convertDpToPixel(4);
                        break;
                }
            }
        });
        selectEffectsAdapter = new SelectEffectsAdapter(this);
        // Stable ids must be set before the adapter is attached to the RecyclerView.
        selectEffectsAdapter.setHasStableIds(true);
        mRecycleview.setAdapter(selectEffectsAdapter);

        // A tap on an effect with no video_path starts its zip download and does nothing else. The
        // grid is refreshed once the unpacked effect has been stored.
        selectEffectsAdapter.setOnItemClickListener(new SelectEffectsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(EffectsInfo effectsInfo) {
                try {
                    if (LogE.isLog) {
                        LogE.e("logtag", "effectsInfo:" + effectsInfo.toString());
                    }
                    if (effectsInfo.getVideo_path() == null || "".equals(effectsInfo.getVideo_path())) {   //需要下载
                        startDownloadZip(effectsInfo);
                    } else {
                        // The adapter's own selection flag decides between toggling the preview
                        // off and starting it. This listener reads that flag and does not change
                        // it.
                        if (effectsInfo.isSelected()) {
                            cancelPreviewEffects();
                        } else {
                            previewEffects(effectsInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mFlExport = (RelativeLayout) findViewById(R.id.fl_export);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvExportTitle = (TextView) findViewById(R.id.tv_export_title);
        mTvExportContent = (TextView) findViewById(R.id.tv_export_content);
        mFlExportView = (FrameLayout) findViewById(R.id.fl_export_view);
        mIvImage = (ImageView) findViewById(R.id.iv_image);
        mCircleProgressBar = (CirclePercentView) findViewById(R.id.circleProgressBar);
        mTvPercent = (TextView) findViewById(R.id.tv_percent);
        mIvSavedPlay = (ImageView) findViewById(R.id.iv_saved_play);
        mLlShare = (LinearLayout) findViewById(R.id.ll_share);
        mFlWhatsapp = (FrameLayout) findViewById(R.id.fl_whatsapp);
        mIvWhatsapp = (ImageView) findViewById(R.id.iv_whatsapp);
        mTvWhatsapp = (TextView) findViewById(R.id.tv_whatsapp);
        mFlFacebook = (FrameLayout) findViewById(R.id.fl_facebook);
        mIvFacebook = (ImageView) findViewById(R.id.iv_facebook);
        mTvFacebook = (TextView) findViewById(R.id.tv_facebook);
        mFlInstagram = (FrameLayout) findViewById(R.id.fl_instagram);
        mIvInstagram = (ImageView) findViewById(R.id.iv_instagram);
        mTvInstagram = (TextView) findViewById(R.id.tv_instagram);

        mFlShare = (FrameLayout) findViewById(R.id.fl_share);
        mTvShare = (TextView) findViewById(R.id.tv_share);
        mLlAction = (LinearLayout) findViewById(R.id.ll_action);
        mFlUpload = (FrameLayout) findViewById(R.id.fl_upload);
        mTvUpload = (TextView) findViewById(R.id.tv_upload);
        mFlSetCallscreen = (FrameLayout) findViewById(R.id.fl_set_callscreen);
        mTvSetcallscreen = (TextView) findViewById(R.id.tv_setcallscreen);

        mTvExportTitle.setTypeface(regular);
        mTvExportContent.setTypeface(regular);
        mTvPercent.setTypeface(regular);
        mTvWhatsapp.setTypeface(regular);
        mTvFacebook.setTypeface(regular);
        mTvInstagram.setTypeface(regular);

        mTvShare.setTypeface(regular);
        mTvUpload.setTypeface(regular);
        mTvSetcallscreen.setTypeface(regular);
        mIvBack.setOnClickListener(this);
        mIvSavedPlay.setOnClickListener(this);
        mFlWhatsapp.setOnClickListener(this);
        mFlFacebook.setOnClickListener(this);
        mFlInstagram.setOnClickListener(this);
        mFlShare.setOnClickListener(this);
        mFlUpload.setOnClickListener(this);
        mFlSetCallscreen.setOnClickListener(this);

        mLlUploaded = (LinearLayout) findViewById(R.id.ll_uploaded);
        mTvUploadedTitle = (TextView) findViewById(R.id.tv_uploaded_title);
        mTvUploadedContent = (TextView) findViewById(R.id.tv_uploaded_content);
        mFlUploadedGotit = (FrameLayout) findViewById(R.id.fl_uploaded_gotit);
        mTvUploadedGotit = (TextView) findViewById(R.id.tv_uploaded_gotit);
        mTvUploadedTitle.setTypeface(regular);
        mTvUploadedContent.setTypeface(regular);
        mTvUploadedGotit.setTypeface(regular);
        mFlUploadedGotit.setOnClickListener(this);

        //初始化user
        mAuth = FirebaseAuth.getInstance();
        FirebaseUtils.getInstance().logEvent("process_show");
    }

    /**
     * Replaces any running preview with a new Lottie view built from the effect's zip in
     * ZIPFILEPAHT. Parsing runs asynchronously, and the view is added to mFlLottie only when the
     * listener receives the composition.
     */
    final void previewEffects(EffectsInfo effectsInfo) {
        try {
            FirebaseUtils.getInstance().logEvent("preview_effects");
            currentEffectsInfo = effectsInfo;
            // The old view is taken out of the container before the zip is opened. If the zip then
            // cannot be read, no preview is shown and currentEffectsInfo still points at the new
            // effect.
            if (mLottieAnimationView != null) {
                mFlLottie.removeView(mLottieAnimationView);
            }
            // A fresh view is created on each call. The listener compares its own captured view
            // with this field to tell whether it is still the current one.
            mLottieAnimationView = new LottieAnimationView(ProcessActivity.this);
            mLottieAnimationView.setScaleType(ImageView.ScaleType.FIT_XY);
            final LottieAnimationView lottieView = mLottieAnimationView;
            // The file name depends only on the effect name. For an effect named "snow", the
            // stream is ZIPFILEPAHT + "snow.zip".
            String path = FilePathUtils.ZIPFILEPAHT + effectsInfo.getName() + ".zip";
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            ZipInputStream zipInputStream = new ZipInputStream(fis);

            // The cache key is null, so each preview parses the zip again and nothing is cached
            // under a key.
            LottieCompositionFactory.fromZipStream(zipInputStream, null).addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition composition) {
                    try {
                        // cancelPreviewEffects or a newer preview may have replaced the view before
                        // parsing finished. The check stops a cancelled or outdated preview from
                        // being attached.
                        if (lottieView == mLottieAnimationView && mFlLottie != null) {
                            lottieView.setComposition(composition);
                            lottieView.setProgress(0f);
                            lottieView.loop(true);
                            lottieView.playAnimation();
                            mFlLottie.setVisibility(View.VISIBLE);
                            mFlLottie.addView(lottieView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the effect's video_source into WEBMFILEPAHT as name + ".webm", with up to eight
     * automatic retries. Error, pause and warning callbacks are empty, so a failed download leaves
     * video_path unset and gives no message.
     */
    final void startDownloadWebm(EffectsInfo effectsInfo) {
        File filePath = new File(FilePathUtils.WEBMFILEPAHT);
        // The target folder has to exist before the downloader writes the file into it.
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        String path = FilePathUtils.WEBMFILEPAHT + effectsInfo.getName() + ".webm";
        if (LogE.isLog) {
            LogE.e("effects", "webmFilePath: " + path);
            LogE.e("effects", "url: " + effectsInfo.getVideo_source());
        }
        // The effect is stored as the task tag at index 0. The callbacks close over effectsInfo
        // directly, so the tag is not read here.
        FileDownloader.getImpl().create(effectsInfo.getVideo_source())
                .setPath(path)
                .setTag(0, effectsInfo)
                .setListener(new FileDownloadListener() {
                    // Writes the path on the clicked item, and on currentEffectsInfo when it is this
                    // same effect. The DB write is on the pool, and the grid refresh then runs on
                    // the UI thread.
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        try {
                            effectsInfo.setVideo_path(path);
                            if (currentEffectsInfo != null && (currentEffectsInfo == effectsInfo
                                    || (effectsInfo.getName() != null && effectsInfo.getName().equals(currentEffectsInfo.getName())))) {
                                currentEffectsInfo.setVideo_path(path);
                            }
                            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    EffectsDb.get().addOrUpdateUserInfoDB(effectsInfo);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshEffectsData();
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {

                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (LogE.isLog) {
                            // Logging only, from the small-file byte counts. Example: 512 of 2048
                            // bytes logs 25%.
                            LogE.e("effects", "progress: " + (int) (((float) task.getSmallFileSoFarBytes() / task.getSmallFileTotalBytes()) * 100) + "%");
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                })
                .setAutoRetryTimes(8)
                .setCallbackProgressMinInterval(1000)
                .setCallbackProgressTimes(1000)
                .start();
    }

    /**
     * Downloads the effect zip into ZIPFILEPAHT as name + ".zip", and on completion queues an
     * UnzipEffectTask on the shared pool. Download errors are ignored, so the effect stays without
     * a path and a later tap starts the download again.
     */
    private void startDownloadZip(EffectsInfo effectsInfo) {
        File filePath = new File(FilePathUtils.ZIPFILEPAHT);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        String path = FilePathUtils.ZIPFILEPAHT + effectsInfo.getName() + ".zip";
        if (LogE.isLog) {
            LogE.e("effects", "zipFilePath: " + path);
            LogE.e("effects", "url: " + effectsInfo.getZip_source());
        }
        // The downloader gets the same retry and progress-interval settings as the webm download.
        FileDownloader.getImpl().create(effectsInfo.getZip_source())
                .setPath(path)
                .setTag(0, effectsInfo)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {

                        // Zip path is stored first because the unzip task reads it from effectsInfo.
                        effectsInfo.setZip_path(path);
                        // The unzip target is the zip path without its extension: an effect named
                        // "snow" goes from ZIPFILEPAHT + "snow.zip" into the folder ZIPFILEPAHT +
                        // "snow".
                        MyThreadPool.getInstance().fixedThreadPool.execute(new UnzipEffectTask(ProcessActivity.this, FilePathUtils.ZIPFILEPAHT + effectsInfo.getName(), effectsInfo));
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {

                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (LogE.isLog) {
                            LogE.e("effects", "progress: " + (int) (((float) task.getSmallFileSoFarBytes() / task.getSmallFileTotalBytes()) * 100) + "%");
                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                })
                .setAutoRetryTimes(8)
                .setCallbackProgressMinInterval(1000)
                .setCallbackProgressTimes(1000)
                .start();
        // The action is reported as soon as the download is queued, whatever its outcome, and the
        // success callback does nothing.
        EffectsActionManager.actionUpload(effectsInfo.getData_id(), new EffectsActionManager.CallBack() {
            @Override
            public void success() {

            }
        });
    }


    /**
     * Hands the adapter's current list to EffectManager and puts the returned list back through
     * the two-argument addDataList. Downloads and unzips call it after their database write, so
     * the grid shows the new local paths.
     */
    final void refreshEffectsData() {
        try {
            EffectManager.refreshEffectsData(selectEffectsAdapter.getAdapterData(), new EffectManager.CallBack() {
                @Override
                public void success(ArrayList<EffectsInfo> list, boolean hasMore) {
                    // A null or empty result leaves the grid as it is.
                    if (list != null && list.size() > 0) {
                        selectEffectsAdapter.addDataList(list, true);
                        selectEffectsAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads one page of effects into the grid and, while the server reports more, calls itself for
     * the next page, so every page is fetched one after another when the screen opens. Example:
     * with three pages, requests go out for pages 1, 2 and 3, and page ends at 3.
     */
    private void loadEffectsData() {
        try {
            // The spinner is shown again for each page and hidden when that page's answer arrives.
            mProgress.setVisibility(View.VISIBLE);
            EffectManager.loadEffectsData(page, new EffectManager.CallBack() {
                @Override
                public void success(ArrayList<EffectsInfo> list, boolean hasMore) {
                    try {
                        mProgress.setVisibility(View.GONE);
                        if (list != null && list.size() > 0) {
                            selectEffectsAdapter.addDataList(list);
                            selectEffectsAdapter.notifyDataSetChanged();
                            // An empty page ends the paging even when hasMore is true, because
                            // this check sits inside the non-empty branch.
                            if (hasMore) {
                                page++;
                                loadEffectsData();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts the zip at effectsInfo.getZip_path() into unZipDir on the shared pool, skipping
     * entries that would land outside that folder. It then stores the effect in the database on a
     * second pool task and refreshes the grid on the UI thread.
     */
    private void unZip(EffectsInfo effectsInfo, String unZipDir) {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The target folder is created first, because isInsideDir compares each entry
                    // against this folder's canonical path.
                    File file = new File(unZipDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The zip path must already be set on the effect, which startDownloadZip does
                    // before any unzip is queued.
                    ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(effectsInfo.getZip_path()));
                    ZipEntry zipEntry;
                    String szName;
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        szName = zipEntry.getName();
                        if (LogE.isLog) {
                            LogE.e("effects", "szName: " + szName);
                        }
                        // Directory names arrive with a trailing "/", which is cut off before the
                        // folder is built. A file entry's parent folders are created before it is
                        // written.
                        if (zipEntry.isDirectory()) {
                            //获取部件的文件夹名
                            szName = szName.substring(0, szName.length() - 1);
                            // The empty string between the two separators gives a doubled
                            // separator, which java.io.File collapses when it builds the path.
                            File folder = new File(unZipDir + File.separator + "" + File.separator + szName);
                            // An entry such as "../x" resolves outside unZipDir and is skipped
                            // without an error, and extraction goes on with the next entry.
                            if (!isInsideDir(file, folder)) {
                                continue;
                            }
                            folder.mkdirs();
                        } else {
                            File file1 = new File(unZipDir + File.separator + "" + File.separator + szName);
                            if (!isInsideDir(file, file1)) {
                                continue;
                            }
                            // Missing parent folders are created first. An existing file is
                            // truncated and overwritten when the output stream opens it.
                            if (!file1.exists()) {
                                file1.getParentFile().mkdirs();
                                file1.createNewFile();
                            }
                            // 获取文件的输出流
                            FileOutputStream out = new FileOutputStream(file1);
                            int len;
                            // The file is copied in 1024-byte chunks and flushed after each chunk,
                            // until the stream returns -1 at the end of the entry.
                            byte[] buffer = new byte[1024];
                            // 读取（字节）字节到缓冲区
                            while ((len = zipInputStream.read(buffer)) != -1) {
                                // 从缓冲区（0）位置写入（字节）字节
                                out.write(buffer, 0, len);
                                out.flush();
                            }
                            out.close();
                            // If the archive holds several .webm or .mp4 entries, the last one
                            // extracted becomes video_path.
                            if (szName.endsWith(".webm") || szName.endsWith(".mp4")) {
                                effectsInfo.setVideo_path(unZipDir + File.separator + "" + File.separator + szName);
                            }
                        }
                    }
                    zipInputStream.close();
                    // The database write runs on its own pool task after the stream is closed, and
                    // only then is the refresh handed to the UI thread.
                    MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            //需要保存数据库
                            EffectsDb.get().addOrUpdateUserInfoDB(effectsInfo);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshEffectsData();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the comparison. The
     * separator is added to the base so that a sibling folder sharing the prefix does not pass:
     * with base /data/fx, the path /data/fx2/a fails.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        // The folder itself counts as inside, which is how a zip entry naming the root folder is
        // accepted.
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    /**
     * 把压缩包内的相对路径解析为 baseDir 下的文件，并创建所需的父目录
     */
    static File getRealFileName(String baseDir, String entryName) {
        // Backslashes are turned into forward slashes before splitting, so "a\\b\\c.png" becomes
        // the segments a, b and c.png.
        String normalizedName = entryName.replace("\\", "/");
        String[] dirs = normalizedName.split("/");
        // Any ".." segment throws IllegalArgumentException before anything is created on disk.
        for (String part : dirs) {
            if ("..".equals(part)) {
                throw new IllegalArgumentException("Entry is outside of the target dir: " + entryName);
            }
        }
        File ret = new File(baseDir);
        // With several segments, all but the last become folders under baseDir and are created.
        // Example: segments a, b, c.png create baseDir/a/b and return baseDir/a/b/c.png.
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                String dir = dirs[i];
                ret = new File(ret, dir);
            }
            if (!ret.exists()) {
                ret.mkdirs();
            }
            String fileName = dirs[dirs.length - 1];
            return new File(ret, fileName);
        }
        // A name without a slash resolves directly under baseDir and creates no folders.
        return new File(ret, normalizedName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each block below tests its own codes in a separate if rather than an else-if chain, so
        // one result can reach several of them. Any exception is caught once at the end.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            //谷歌登录
            if (requestCode == RC_SIGN_IN) {
                // Result of the Google sign-in Intent. The account's ID token goes on to Firebase,
                // and a failure clears the stored login status and shows the failed toast.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (LogE.isLog) {
                        LogE.e("logtag", "firebaseAuthWithGoogle:" + account.getId());
                    }
                    firebaseAuthWithGoogle(account.getIdToken());
                } catch (ApiException e) {
                    if (LogE.isLog) {
                        LogE.e("logtag", "Sign in failed.");
                    }
                    AppPreferences.setLoginStatus(false);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                    if (LogE.isLog) {
                        LogE.e("logtag", "failed:" + e.getLocalizedMessage());
                    }
                    // A cancelled sign-in and any other error differ only in the analytics event
                    // logged. Both show the same toast.
                    if (e.getStatus().isCanceled() || e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                        FirebaseUtils.getInstance().logEvent("google_login_cancel");
                    } else {
                        FirebaseUtils.getInstance().logEvent("google_login_error");
                    }
                }
            }
            //脸书登录
            if (selectLoginType == 1) {
                // While Facebook was the chosen provider, every result is forwarded to the
                // callback manager, whatever its request code.
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
            // 789 is the request code used when ClipActivity is started. Only result code 987
            // restarts playback, so any other answer leaves the video paused as the clip click
            // left it.
            if (requestCode == 789) {
                if (resultCode == 987) {
                    if (data != null) {
                        isClip = data.getBooleanExtra("is_clip", false);
                        if (isClip) {
                            mStartTime = data.getIntExtra("startTime", 0);
                            // When the extra is missing, the range ends at the full duration read
                            // by initVideoInfo.
                            mEndTime = data.getIntExtra("endTime", mVideoDuration);
                            if (LogE.isLog) {
                                LogE.e("logtag", "startTime:" + mStartTime);
                                LogE.e("logtag", "endTime:" + mEndTime);
                            }
                            // Metadata is read again from video_path, which the clip result does
                            // not change.
                            initVideoInfo();
                            // The video's own sound is muted whenever a separate audio file is
                            // chosen, so only mediaPlayer is heard.
                            if (selectedaudioPath != null && !"".equals(selectedaudioPath)) {
                                mVideoView.setVolume(0, 0);
                            }
                            mVideoView.seekTo(mStartTime);
                            mVideoView.start();
                            playAudio();
                            // Only a trimmed range starts the poll loop. An earlier post is removed
                            // before it is posted again.
                            handler.removeCallbacks(runnable);
                            // The poller's first check comes 500 ms after playback restarts at
                            // mStartTime.
                            handler.postDelayed(runnable, 500);
                        } else {
                            if (selectedaudioPath != null && !"".equals(selectedaudioPath)) {
                                mVideoView.setVolume(0, 0);
                            }
                            // An untrimmed result plays from 0. In this branch mStartTime keeps
                            // its previous value, and the completion listener returns to it.
                            mVideoView.seekTo(0);
                            mVideoView.start();
                            playAudio();
                        }

                    } else {
                        if (selectedaudioPath != null && !"".equals(selectedaudioPath)) {
                            mVideoView.setVolume(0, 0);
                        }
                        mVideoView.seekTo(0);
                        mVideoView.start();
                        playAudio();
                    }
                }
            }
            //判断是否选择了音频文件  音频文件路径
            if (resultCode == 899) {
                // Audio picker result, accepted only with result code 899. Playback restarts only
                // while the export layout is hidden and the video is not already playing.
                if (requestCode == REQUEST_MUSIC) {
                    if (data != null) {
                        selectedaudioPath = data.getStringExtra("audio_path");
                        if (LogE.isLog) {
                            LogE.e("logtag", "selectedaudioPath:" + selectedaudioPath);
                        }
                        if (mFlExport.getVisibility() == View.GONE && !mVideoView.isPlaying()) {
                            if (selectedaudioPath != null && !"".equals(selectedaudioPath)) {
                                mVideoView.setVolume(0, 0);
                            }
                            // Playback restarts at mStartTime so that a trimmed range is kept. The
                            // poller is posted with no delay because the audio click removed it
                            // before opening the picker.
                            mVideoView.seekTo(mStartTime);
                            mVideoView.start();
                            playAudio();
                            if (isClip) {
                                handler.postDelayed(runnable, 0);
                            }
                        }
                    }
                }
            }

            // Phone verification result. On success the verified number is stored and the
            // caller-id upload starts at once for outputPathMp4, so this flow only makes sense
            // after an export.
            if (requestCode == PHONE_SIGN_IN) {
                IdpResponse response = IdpResponse.fromResultIntent(data);

                // Successfully signed in
                if (resultCode == RESULT_OK) {
                    // A failed or cancelled verification only logs, and the user has to tap the
                    // caller-id button again.
                    if (LogE.isLog) {
                        LogE.e("logtag", "Successfully signed in");
                    }
                    FirebaseUtils.getInstance().logEvent("videocallerid_verify_success");

                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        if (LogE.isLog) {
                            LogE.e("logtag", "number:" + user.getPhoneNumber());
                        }
                        AppPreferences.setCurrentTelNumber(user.getPhoneNumber());
                        // The upload is named with the value Utils.getFileNameNoEx returns for the
                        // exported file's name.
                        File file = new File(outputPathMp4);
                        String oldname = Utils.getFileNameNoEx(file.getName());
                        uploadVideoCallerId(oldname, outputPathMp4);
                    }
                } else {
                    if (LogE.isLog) {
                        LogE.e("logtag", "Sign in failed.");
                    }
                    if (response != null) {
                        if (LogE.isLog) {
                            LogE.e("logtag", "failed:" + response.getError().getErrorCode());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放音乐
     */
    private void playAudio() {
        try {
            // Nothing happens when no audio is chosen. Each call starts the file again from the
            // beginning, which is how the range poller and the clip result bring the audio back in
            // step with the video.
            if (selectedaudioPath != null && !"".equals(selectedaudioPath)) {
                // Reset and re-prepare with the selected file. Looping keeps audio going when the
                // video range repeats, and all errors are swallowed.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(selectedaudioPath);
                mediaPlayer.setLooping(true);
                // prepare() is synchronous and runs on the calling thread, which for every caller
                // in this class is the UI thread.
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取视频信息
     */
    private void initVideoInfo() {
        // A new retriever is opened on each call and released in the finally block, even after a
        // failed read.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            // video_path goes through Uri.parse, so a null path throws here and every field keeps
            // its earlier value.
            retr.setDataSource(getApplicationContext(), Uri.parse(video_path));
            mVideoRotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Each key is parsed in order. A missing bitrate is skipped; any other missing key
            // makes parseInt throw, and the catch leaves every later field at its earlier value.
            mVideoWidth = Integer.parseInt(retr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            String bitrate = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (bitrate != null) {
                mBitrate = Integer.parseInt(bitrate);
            }
            mVideoHeight = Integer.parseInt(retr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            mVideoDuration = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // When Utils.isVivo() returns true, the width and height from the metadata are
            // replaced by the sizes the video view reports.
            if (Utils.isVivo()) {
                mVideoWidth = mVideoView.getVideoWidth();
                mVideoHeight = mVideoView.getVideoHeight();
                if (LogE.isLog) {
                    LogE.e("logtag", "width:" + mVideoView.getVideoWidth());
                    LogE.e("logtag", "height:" + mVideoView.getVideoHeight());
                }
            }
            if (LogE.isLog) {
                LogE.e("logtag", "bitrate:" + mBitrate);
                LogE.e("logtag", "mVideoWidth:" + mVideoWidth + "mVideoHeight:" + mVideoHeight);
            }
            // The raw frame sizes are compared. Example: 1920×1080 counts as landscape, and
            // 1080×1920 leaves isLandscape as it was.
            if (mVideoHeight < mVideoWidth) {
                isLandscape = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // release() is wrapped in its own try, so a failure while releasing cannot escape
                // the finally block.
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the thumbnail into the export layout's image, prepares the video view with the given
     * Uri and starts it once prepared. A completion listener keeps looping from mStartTime.
     */
    private void initVideo(Uri uri) {
        try {
            // The same thumbnail is shown later behind the export progress circle.
            GlideUtil.glideOriginalImageLoading(this, video_path, mIvImage);
            mVideoView.setDataSource(this, uri);
            mVideoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mVideoView.start();
                }
            });
            // When the end of the file is reached, playback goes back to mStartTime. For the full
            // video that is 0. In a trimmed range the poller usually jumps back before the end.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        if (LogE.isLog) {
                            LogE.e("logtag", "onCompletion");
                        }
                        mVideoView.seekTo(mStartTime);
                        mVideoView.start();
                        if (selectedaudioPath != null && !"".equals(selectedaudioPath)) {
                            // The audio is rewound only while it plays, so paused audio stays
                            // paused through the loop.
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.seekTo(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The video view is shown only after the data source and listeners are set. A failure
            // earlier in the method leaves it in its layout state.
            mVideoView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clip_black:
                //提示弹窗
                showBackDialog();
                FirebaseUtils.getInstance().logEvent("clip_activity_click_close");
                break;
            case R.id.iv_clip:
                FirebaseUtils.getInstance().logEvent("process_clip_click");
                // The video is paused before the clip screen opens. It restarts only if
                // ClipActivity answers with result code 987.
                mVideoView.pause();
                Intent clip_intent = new Intent(getApplicationContext(), ClipActivity.class);
                clip_intent.putExtra("video_path", video_path);
                startActivityForResult(clip_intent, 789);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.fl_save:
                //保存视频
                try {
                    // Before the resolution decision, both players are paused and the range poller
                    // is removed, so nothing moves while the export runs.
                    FirebaseUtils.getInstance().logEvent("process_save_click");
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                        // The poller is removed only in trimmed mode. It is not posted in
                        // untrimmed mode unless a trim has been applied earlier.
                        if (isClip) {
                            handler.removeCallbacks(runnable);
                        }
                    }
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    judgeVideoDpi();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_effects:
                //特效
                try {
                    FirebaseUtils.getInstance().logEvent("process_effects_click");
                    // Opening the effects panel does not pause the video, so the preview animation
                    // plays over the running video.
                    mFlEffects.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_effects_cancel:
                //取消特效
                try {
                    // The adapter's selection and the live preview are both cleared, while the
                    // panel stays open.
                    selectEffectsAdapter.cancelEffects();
                    cancelPreviewEffects();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_effects_done:
                //特效完成
                try {
                    // Done only takes effect while a preview view exists. It closes the panel and
                    // clears the grid selection, and keeps currentEffectsInfo and the animation
                    // for the export.
                    if (mLottieAnimationView != null) {
                        if (LogE.isLog) {
                            LogE.e("effects", "currentEffectsInfo:" + currentEffectsInfo.toString());
                        }
                        selectEffectsAdapter.cancelEffects();
                        mFlEffects.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_audio:
                //声音
                try {
                    FirebaseUtils.getInstance().logEvent("process_audio_click");
                    // Both players and the poller are stopped before SelectAudioActivity opens.
                    // The audio result restarts them only while the editing layout is showing.
                    mVideoView.pause();
                    if (isClip) {
                        handler.removeCallbacks(runnable);
                    }
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    Intent intent = new Intent(this, SelectAudioActivity.class);
                    // The current choice is passed to the picker only when one exists.
                    if (selectedaudioPath != null && !"".equals(selectedaudioPath)) {
                        intent.putExtra("selectedaudioPath", selectedaudioPath);
                    }
                    startActivityForResult(intent, REQUEST_MUSIC);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_saved_play:
                //播放视频
                Intent play_intent = new Intent(this, PlayVideoActivity.class);
                // Plays the exported file in PlayVideoActivity. isLandscape is passed so that the
                // player can lay out the video.
                play_intent.putExtra("video_path", outputPathMp4);
                play_intent.putExtra("isLandscape", isLandscape);
                startActivity(play_intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            case R.id.iv_back:
                //保存成功页面返回
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            // The three share buttons run the same steps with different targets. Each builds an
            // explicit ACTION_SEND to the app found by the scan, with the exported file and the
            // share text. A target that was never found makes the constructor throw inside the
            // try, and the tap does nothing.
            case R.id.fl_facebook:
                // facebook分享
                try {
                    FirebaseUtils.getInstance().logEvent("click_share_facebook");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    ComponentName cn = new ComponentName(facebookShare.getAppPkgName(), facebookShare.getAppLauncherClassName());
                    intent.setComponent(cn);
                    intent.setType("video/*");
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), Utils.getPackageNameString(getApplicationContext()), new File(outputPathMp4)));
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPathMp4)));
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.video_share_text));
                    // NEW_TASK is set on the share Intent before it is started.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fl_instagram:
                // instagram分享
                try {
                    FirebaseUtils.getInstance().logEvent("click_share_instagram");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    ComponentName cn = new ComponentName(instagramShare.getAppPkgName(), instagramShare.getAppLauncherClassName());
                    intent.setComponent(cn);
                    intent.setType("video/*");
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), Utils.getPackageNameString(getApplicationContext()), new File(outputPathMp4)));
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPathMp4)));
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.video_share_text));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fl_whatsapp:
                //WhatsApp分享
                try {
                    FirebaseUtils.getInstance().logEvent("click_share_whatsapp");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    ComponentName cn = new ComponentName(whatsAppShare.getAppPkgName(), whatsAppShare.getAppLauncherClassName());
                    intent.setComponent(cn);
                    intent.setType("video/*");
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), Utils.getPackageNameString(getApplicationContext()), new File(outputPathMp4)));
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(outputPathMp4)));
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.video_share_text));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Setting the video caller id has three stages: without a Firebase user, the login
            // dialog opens and phone verification follows the login; without a stored number,
            // phone verification starts; otherwise the exported file is uploaded.
            case R.id.fl_set_videocallerid:
                //设置视频来电，视频上传
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    // The flag makes handleLoginSuccess go straight on to verifyPhone, so the user
                    // does not need to tap again.
                    isVideoCallerIdLogin = true;
                    showLoginDialog();
                } else {
                    if (AppPreferences.getCurrentTelNumber() == null || "".equals(AppPreferences.getCurrentTelNumber())) {
                        verifyPhone();
                        FirebaseUtils.getInstance().logEvent("videocallerid_verify");
                    } else {
                        File file = new File(outputPathMp4);
                        String oldname = Utils.getFileNameNoEx(file.getName());
                        uploadVideoCallerId(oldname, outputPathMp4);
                    }
                }
                break;
            case R.id.fl_share:
                shareVideo();
                FirebaseUtils.getInstance().logEvent("clip_finish_click_share");
                break;
            case R.id.fl_upload:
                // 上传视频
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    //弹出登录弹框
                    showLoginDialog();
                } else {
                    File file = new File(outputPathMp4);
                    String oldname = Utils.getFileNameNoEx(file.getName());
                    uploadVideo(oldname, outputPathMp4);
                }
                break;
            case R.id.fl_set_callscreen:
                try {
                    // Passes the exported file to ResultsActivity as a HomeInfo with type 5 and
                    // has_audio "1", plus the diy_video and can_upload flags, and then finishes
                    // this screen.
                    FirebaseUtils.getInstance().logEvent("clip_finish_click_setcallscreen");
                    HomeInfo homeInfo = new HomeInfo();
                    homeInfo.setPath(outputPathMp4);
                    File file = new File(outputPathMp4);
                    String oldname = Utils.getFileNameNoEx(file.getName());
                    homeInfo.setName(oldname);
                    homeInfo.setType(5);
                    homeInfo.setHas_audio("1");
                    Intent intent = new Intent(ProcessActivity.this, ResultsActivity.class);
                    intent.putExtra("homeinfo", homeInfo);
                    intent.putExtra("diy_video", true);
                    intent.putExtra("can_upload", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // finish() comes after startActivity, so going back from the results screen
                    // does not return to this editor.
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.fl_uploaded_gotit:
                // Leaves for VideoCallerActivity with the "videocallerid_uploaded" flag and closes
                // this screen.
                Intent gotit_intent = new Intent(ProcessActivity.this, VideoCallerActivity.class);
                gotit_intent.putExtra("videocallerid_uploaded", true);
                startActivity(gotit_intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    /**
     * 上传视频
     */
    private void uploadVideo(final String oldname, final String path) {
        // With no network, only an analytics event is logged and no message is shown. On a network
        // that CheckNet.isTraffic reports, a confirmation dialog asks first, and "no" does
        // nothing.
        if (CheckNet.isNetworkAvailable(getApplicationContext())) {
            FirebaseUtils.getInstance().logEvent("upload_net_has");
            if (CheckNet.isTraffic(getApplicationContext())) {
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground);
                confirmDialog.setTitle(getResources().getString(R.string.reminding));
                confirmDialog.setMessage(getResources().getString(R.string.upload_not_wifi_tips));
                confirmDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goUploadVideo(oldname, path);
                    }
                });
                confirmDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                Dialog dialog = confirmDialog.create();
                dialog.setCancelable(true);
                dialog.show();
            } else {
                goUploadVideo(oldname, path);
            }
        } else {
            FirebaseUtils.getInstance().logEvent("upload_net_none");
        }
    }

    /**
     * 上传视频来电数据
     */
    private void uploadVideoCallerId(final String oldname, final String path) {
        // Same network gate as uploadVideo, with its own analytics events. It ends in
        // goUploadVideoCallerId.
        if (CheckNet.isNetworkAvailable(getApplicationContext())) {
            FirebaseUtils.getInstance().logEvent("videocallerid_upload_net_has");
            if (CheckNet.isTraffic(getApplicationContext())) {
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground);
                confirmDialog.setTitle(getResources().getString(R.string.reminding));
                confirmDialog.setMessage(getResources().getString(R.string.upload_not_wifi_tips));
                confirmDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goUploadVideoCallerId(oldname, path);
                    }
                });
                confirmDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                Dialog dialog = confirmDialog.create();
                dialog.setCancelable(true);
                dialog.show();
            } else {
                goUploadVideoCallerId(oldname, path);
            }
        } else {
            FirebaseUtils.getInstance().logEvent("videocallerid_upload_net_none");
        }
    }

    /**
     * Shows the resolution picker. dpi is the highest tier offered: 720 hides the 2k and 1080
     * rows, 1080 hides the 2k row, and 1440 shows all four. Each row sets the export size, marks
     * itself and calls saveVideo after 800 ms.
     */
    private void showChooseDialog(int dpi) {
        try {
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_choose_dpi, null);
            FrameLayout fl_2k = (FrameLayout) v.findViewById(R.id.fl_2k);
            TextView tv_2k = (TextView) v.findViewById(R.id.tv_2k);
            FrameLayout fl_1080 = (FrameLayout) v.findViewById(R.id.fl_1080);
            TextView tv_1080 = (TextView) v.findViewById(R.id.tv_1080);
            FrameLayout fl_720 = (FrameLayout) v.findViewById(R.id.fl_720);
            TextView tv_720 = (TextView) v.findViewById(R.id.tv_720);
            FrameLayout fl_480 = (FrameLayout) v.findViewById(R.id.fl_480);
            TextView tv_480 = (TextView) v.findViewById(R.id.tv_480);
            ImageView iv_2k = (ImageView) v.findViewById(R.id.iv_2k);
            ImageView iv_1080 = (ImageView) v.findViewById(R.id.iv_1080);
            ImageView iv_720 = (ImageView) v.findViewById(R.id.iv_720);
            ImageView iv_480 = (ImageView) v.findViewById(R.id.iv_480);
            tv_2k.setTypeface(regular);
            tv_1080.setTypeface(regular);
            tv_720.setTypeface(regular);
            tv_480.setTypeface(regular);

            // Any other value, such as 1440, leaves every row visible.
            if (dpi == 720) {
                fl_2k.setVisibility(View.GONE);
                fl_1080.setVisibility(View.GONE);
            } else if (dpi == 1080) {
                fl_2k.setVisibility(View.GONE);
            }

            fl_2k.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The export width is fixed by the chosen row. A portrait source gets a fixed
                    // 16:9 height, and a landscape source gets a height that keeps its own aspect
                    // ratio.
                    explorVideoWidth = 1440;
                    if (isLandscape) {
                        // Example: a 1920×1080 source at 1440 gives 1440 / 1920 × 1080 = 810.
                        explorVideoHeight = (int) ((1440.0 / mVideoWidth) * mVideoHeight);
                    } else {
                        explorVideoHeight = 2560;
                    }
                    iv_2k.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                    fl_2k.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
                    // The dialog stays up for 800 ms with the chosen row marked before the export
                    // starts and the dialog is dismissed.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveVideo();
                            if (chooseDialog != null && chooseDialog.isShowing()) {
                                chooseDialog.dismiss();
                            }
                        }
                    }, 800);
                }
            });
            fl_1080.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    explorVideoWidth = 1080;
                    if (isLandscape) {
                        // The result is truncated to an int. Example: a 1920×1080 source at 1080
                        // gives 607.5, stored as 607.
                        explorVideoHeight = (int) ((1080.0 / mVideoWidth) * mVideoHeight);
                    } else {
                        explorVideoHeight = 1920;
                    }
                    iv_1080.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                    fl_1080.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveVideo();
                            if (chooseDialog != null && chooseDialog.isShowing()) {
                                chooseDialog.dismiss();
                            }
                        }
                    }, 800);
                }
            });
            fl_720.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    explorVideoWidth = 720;
                    if (isLandscape) {
                        explorVideoHeight = (int) ((720.0 / mVideoWidth) * mVideoHeight);
                    } else {
                        explorVideoHeight = 1080;
                    }
                    iv_720.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                    fl_720.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveVideo();
                            if (chooseDialog != null && chooseDialog.isShowing()) {
                                chooseDialog.dismiss();
                            }
                        }
                    }, 800);
                }
            });
            fl_480.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    explorVideoWidth = 480;
                    if (isLandscape) {
                        explorVideoHeight = (int) ((480.0 / mVideoWidth) * mVideoHeight);
                    } else {
                        explorVideoHeight = 720;
                    }
                    iv_480.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                    fl_480.setBackgroundColor(getResources().getColor(R.color.color_3e3e3e));
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveVideo();
                            if (chooseDialog != null && chooseDialog.isShowing()) {
                                chooseDialog.dismiss();
                            }
                        }
                    }, 800);
                }
            });

            chooseDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground).setView(v).create();
            chooseDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断屏幕分辨率和 视频分辨率
     */
    private void judgeVideoDpi() {
        // Chooses between saving directly and offering resolutions, from the screen width and the
        // source width. The highest tier offered is the highest that both the screen and the
        // source reach.
        mScreenWidth = Utils.getScreenWidth(getApplicationContext());
        if (LogE.isLog) {
            LogE.e("logtag", "mScreenWidth:" + mScreenWidth);
            LogE.e("logtag", "mVideoWidth:" + mVideoWidth);
        }
        // On screens up to 480 px wide, the export starts without a choice.
        if (mScreenWidth <= 480) {
            //直接保存视频
            saveVideo();
        } else if (mScreenWidth <= 720) {
            // A 720-class screen offers a choice only for sources 480 to 720 wide. Example: a
            // 1080-wide source on a 720 screen saves directly.
            if (mVideoWidth >= 480 && mVideoWidth <= 720) {
                showChooseDialog(720);
            } else {
                //直接保存视频
                saveVideo();
            }
        } else if (mScreenWidth <= 1080) {
            // On a 1080-class screen: sources 720 to 1079 wide get the 720 tier, sources 1080 or
            // wider get the 1080 tier, and narrower ones save directly. Example: a 1920-wide
            // source offers 1080, 720 and 480.
            if (mVideoWidth >= 720 && mVideoWidth < 1080) {
                showChooseDialog(720);
            } else if (mVideoWidth >= 1080) {
                showChooseDialog(1080);
            } else {
                //直接保存视频
                saveVideo();
            }
        } else {
            // On wider screens the 1440 tier is added for sources at least 1440 wide. Sources
            // under 720 save directly.
            if (mVideoWidth >= 720 && mVideoWidth < 1080) {
                showChooseDialog(720);
            } else if (mVideoWidth >= 1080 && mVideoWidth < 1440) {
                showChooseDialog(1080);
            } else if (mVideoWidth >= 1440) {
                showChooseDialog(1440);
            } else {
                //直接保存视频
                saveVideo();
            }
        }
    }

    /**
     * 保存视频
     */
    private void saveVideo() {
        // Nothing happens, and no message is shown, unless the "manage" split module is reported
        // as installed.
        try {
            // 只有在 "manage" 功能模块已安装时才导出
            boolean ison = false;
            SplitInstallManager splitInstallManager = SplitInstallManagerFactory.create(getApplicationContext());
            Set<String> managedModules = splitInstallManager.getInstalledModules();
            if (managedModules.contains("manage")) {
                ison = true;
            }
            if (ison) {
                // The export layout covers the editor and its back arrow is disabled. onKeyDown
                // also ignores back while the arrow is disabled.
                mFlExport.setVisibility(View.VISIBLE);
                mIvBack.setEnabled(false);
                // The export runs as an ExportTask on the shared pool, with this activity passed
                // in.
                MyThreadPool.getInstance().fixedThreadPool.execute(new ExportTask(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享到其他应用
     */
    private void shareVideo() {
        try {
            // ShareDialog receives the share text, the exported file and fixed flags, and its
            // delete, unpublish and report callbacks are left empty.
            ShareDialog dialog = new ShareDialog(this, R.style.CustomDialog4, getResources().getString(R.string.video_share_text), 3, outputPathMp4, false, false, true, new ShareDialog.OnClickListener() {
                @Override
                public void onDeleteClick() {

                }

                @Override
                public void onUnpublishClick() {

                }

                @Override
                public void onReportClick() {

                }
            });
            // The dialog is shown first and its window is then pinned to the bottom at the full
            // display width.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            WindowManager wm = (WindowManager) getApplicationContext().getApplicationContext().getSystemService(WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            lp.width = width;
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new uploading dialog replaces the field each time. Touching outside does not close it, so
     * it stays until the upload callback dismisses it.
     */
    private void showUploadingDialog(Context context) {
        uploadingDialog = new DialogUploading(context, R.style.BottomDialog);
        uploadingDialog.setCanceledOnTouchOutside(false);
        uploadingDialog.show();
    }

    /**
     * Shows the uploading dialog, uploads the file and handles the answer. On success the upload
     * button is disabled, the file name and resource id are stored in UploadDb on the pool, and
     * two local broadcasts announce the saved video.
     */
    private void goUploadVideo(String oldname, String path) {
        showUploadingDialog(ProcessActivity.this);
        FirebaseUtils.getInstance().logEvent("click_upload");
        if (CheckNet.isTraffic(getApplicationContext())) {
            FirebaseUtils.getInstance().logEvent("upload_net_mobile");
        }
        UploadCallScreenManager.uploadCallScreen(path, new UploadCallScreenManager.CallBack() {
            @Override
            public void success(final boolean isSuccess, final String resourceId, boolean isSizeTooBig) {
                try {
                    if (uploadingDialog != null) {
                        uploadingDialog.dismiss();
                    }
                    if (isSuccess) {
                        Toast.makeText(ProcessActivity.this, getApplicationContext().getResources().getString(R.string.upload_ok), Toast.LENGTH_LONG).show();
                        // The button is greyed and made unclickable, so the same export cannot be
                        // uploaded twice from this screen.
                        mFlUpload.setBackgroundResource(R.drawable.bg_uploaded);
                        mFlUpload.setClickable(false);
                        mTvUpload.setTextColor(getResources().getColor(R.color.vp_unselect));
                        FirebaseUtils.getInstance().logEvent("click_upload_success");
                        // The database write runs on the pool, and the broadcasts are sent from
                        // the UI thread only after it finishes.
                        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                //保存到数据库
                                UploadInfo uploadInfo = new UploadInfo();
                                uploadInfo.setFileName(oldname);
                                uploadInfo.setResourceId(resourceId);
                                UploadDb.get().addOrUpdateUserInfoDB(uploadInfo);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //发送广播
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.UPLOAD_VIDEO_SAVED));
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DIY_VIDEO_SAVED));
                                    }
                                });
                            }
                        });
                    } else {
                        // A failure tells a file that is too large apart from any other failure,
                        // with different toasts and events.
                        if (isSizeTooBig) {
                            FirebaseUtils.getInstance().logEvent("upload_size_big");
                            Toast.makeText(ProcessActivity.this, getApplicationContext().getResources().getString(R.string.video_size_too_big), Toast.LENGTH_LONG).show();
                        } else {
                            FirebaseUtils.getInstance().logEvent("upload_failed");
                            Toast.makeText(ProcessActivity.this, getApplicationContext().getResources().getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads the exported file as the video caller id. On success it changes the export title,
     * hides the caller-id button, shows the uploaded panel and stores a CallerIdVideoInfo for the
     * verified number.
     */
    private void goUploadVideoCallerId(String oldname, String path) {
        showUploadingDialog(ProcessActivity.this);
        FirebaseUtils.getInstance().logEvent("videocallerid_click_upload");
        if (CheckNet.isTraffic(getApplicationContext())) {
            FirebaseUtils.getInstance().logEvent("videocallerid_upload_net_mobile");
        }
        UploadVideoCallerIdManager.uploadVideoCallerId(path, new UploadVideoCallerIdManager.CallBack() {
            @Override
            public void success(final boolean isSuccess, final String resourceId, boolean isSizeTooBig) {
                try {
                    if (uploadingDialog != null) {
                        uploadingDialog.dismiss();
                    }
                    if (isSuccess) {
                        Toast.makeText(ProcessActivity.this, getApplicationContext().getResources().getString(R.string.setup_successfully), Toast.LENGTH_LONG).show();
                        FirebaseUtils.getInstance().logEvent("videocallerid_upload_success");
                        mTvExportTitle.setText(getApplicationContext().getResources().getString(R.string.my_upload));
                        mTvExportContent.setVisibility(View.GONE);
                        mFlSetVideocallerid.setVisibility(View.GONE);
                        // The first successful set only clears the first-time flag and keeps the
                        // layout's title. Every later set shows the "updated" title.
                        if (AppPreferences.getFirstSetVideoCallerId()) {
                            AppPreferences.setFirstSetVideoCallerId(false);
                        } else {
                            mTvUploadedTitle.setText(getApplicationContext().getResources().getString(R.string.video_caller_id_updated));
                        }
                        mLlUploaded.setVisibility(View.VISIBLE);
                        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                //保存到数据库
                                CallerIdVideoInfo callerIdVideoInfo = new CallerIdVideoInfo();
                                callerIdVideoInfo.setData_url(path);
                                callerIdVideoInfo.setLast_time(System.currentTimeMillis());
                                callerIdVideoInfo.setData_id(resourceId);
                                callerIdVideoInfo.setTel_number(AppPreferences.getCurrentTelNumber());
                                callerIdVideoInfo.setIs_show("1");
                                callerIdVideoInfo.setIs_ban("0");
                                // The record holds the local path, the current time, the server
                                // resource id and the stored number, with is_show "1" and is_ban
                                // "0".
                                CallerIdVideoDb.get().saveCallerIdVideoData(callerIdVideoInfo);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        });
                    } else {
                        if (isSizeTooBig) {
                            FirebaseUtils.getInstance().logEvent("videocallerid_upload_size_big");
                            Toast.makeText(ProcessActivity.this, getApplicationContext().getResources().getString(R.string.video_size_too_big), Toast.LENGTH_LONG).show();
                        } else {
                            FirebaseUtils.getInstance().logEvent("videocallerid_upload_failed");
                            Toast.makeText(ProcessActivity.this, getApplicationContext().getResources().getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Multiplies dp by the display density and truncates. Example: 3dp at density 2.625 is 7.875,
     * which becomes 7 px.
     */
    private int convertDpToPixel(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = (float) dp * ((float) metrics.density);
        return (int) px;
    }


    /**
     * Copies the current video into DRAFTVIDEOFILEPAHT under a new name on the shared pool. The
     * DRAFT_VIDEO_SAVED broadcast goes out only after the copy succeeds.
     */
    private void draftVideo() {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File filePath = new File(FilePathUtils.DRAFTVIDEOFILEPAHT);
                    if (!filePath.exists()) {
                        filePath.mkdirs();
                    }
                    // The folder is created before the copy. The file name comes from
                    // FilePathUtils.getVideoName.
                    String path = FilePathUtils.DRAFTVIDEOFILEPAHT + FilePathUtils.getVideoName() + ".mp4";
                    //复制到草稿箱中
                    FilePathUtils.copyFile(video_path, path);
                    // A failed copy is only logged, and no broadcast is sent.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //发送广播
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DRAFT_VIDEO_SAVED));
                        }
                    });
                } catch (Exception e) {
                    if (LogE.isLog) {
                        LogE.e("logtag", "Exception:" + e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 取消预览特效
     */
    private void cancelPreviewEffects() {
        // Clears the effect and removes the preview view. Because the field is set to null, a
        // composition still being parsed for the old view fails the check in previewEffects and is
        // never attached.
        try {
            currentEffectsInfo = null;
            if (mLottieAnimationView != null) {
                mFlLottie.removeView(mLottieAnimationView);
                // mFlLottie keeps its visibility and is left empty.
                mLottieAnimationView.cancelAnimation();
                mLottieAnimationView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-screen login dialog with Google and Facebook buttons. Each button starts
     * signIn with its provider number and closes the dialog at once, so the sign-in result arrives
     * later through onActivityResult.
     */
    private void showLoginDialog() {
        try {
            loginDialog = new Dialog(ProcessActivity.this, R.style.LoginDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
            TextView tvSignUp = (TextView) view.findViewById(R.id.tv_sign_up);
            FrameLayout mFlGoogle = (FrameLayout) view.findViewById(R.id.fl_google);
            TextView tvGoogle = (TextView) view.findViewById(R.id.tv_google);
            FrameLayout mFlFacebook = (FrameLayout) view.findViewById(R.id.fl_facebook);
            TextView tvFacebook = (TextView) view.findViewById(R.id.tv_facebook);
            TextView tvPolicy = (TextView) view.findViewById(R.id.tv_policy);
            ImageView mIvClose = (ImageView) view.findViewById(R.id.iv_close);
            // LinkMovementMethod makes the links in the policy text clickable, and
            // Utils.stripUnderlines is applied to the same text.
            tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            Utils.stripUnderlines(tvPolicy);
            tvSignUp.setTypeface(regular);
            tvGoogle.setTypeface(regular);
            tvFacebook.setTypeface(regular);
            tvPolicy.setTypeface(regular);
            mIvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();
                    }
                }
            });
            mFlGoogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn(0);
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();
                    }
                }
            });

            mFlFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn(1);
                    if (loginDialog != null && loginDialog.isShowing()) {
                        loginDialog.dismiss();
                    }
                }
            });
            loginDialog.setContentView(view);
            // Layout params exist once setContentView has attached the view. They are set to the
            // display's full pixel size.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = getResources().getDisplayMetrics().heightPixels;
            view.setLayoutParams(layoutParams);
            loginDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the chosen provider and starts its flow. Google builds options that ask for an ID
     * token for the web client id and for email, then starts the sign-in Intent. Facebook
     * registers a new callback manager and starts a login with email and public_profile.
     */
    private void signIn(int loginType) {
        try {
            selectLoginType = loginType;
            if (loginType == 0) {  //Google
                // Configure Google Sign In
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();
                mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            } else if (loginType == 1) {  //Facebook
                boolean isLoggedIn = false;
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null && !accessToken.isExpired()) {
                    isLoggedIn = true;
                }
                // A still-valid Facebook token is logged out first, so the login screen always
                // runs and returns a fresh token.
                if (isLoggedIn) {
                    //登录过
                    LoginManager.getInstance().logOut();
                }
                mCallbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        if (LogE.isLog) {
                            LogE.e("logtag", "facebook:onSuccess");
                        }
                        handleFacebookAccessToken(loginResult.getAccessToken());
                        // The callback is unregistered only on success. After a cancel or error,
                        // the next signIn(1) registers a new manager.
                        LoginManager.getInstance().unregisterCallback(mCallbackManager);
                    }

                    @Override
                    public void onCancel() {
                        if (LogE.isLog) {
                            LogE.e("logtag", "facebook:onCancel");
                        }
                        FirebaseUtils.getInstance().logEvent("fb_login_cancel");
                    }

                    @Override
                    public void onError(@NonNull FacebookException error) {
                        if (LogE.isLog) {
                            LogE.e("logtag", "facebook:onError:" + error);
                        }
                        FirebaseUtils.getInstance().logEvent("fb_login_error");
                    }
                });
                LoginManager.getInstance().logIn(this, Arrays.asList("email", "public_profile"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the FirebaseUI sign-in with the phone provider only. Its result arrives in
     * onActivityResult under PHONE_SIGN_IN.
     */
    private void verifyPhone() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.PhoneBuilder().build()
        );

        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setLogo(R.mipmap.ic_launcher)
                        .setTosAndPrivacyPolicyUrls("https://www.legal-pages.example/terms.html", "https://www.legal-pages.example/privacy.html")
                        .build(),
                PHONE_SIGN_IN);

    }

    /**
     * Signs out through AuthUI and only logs when it completes.
     */
    private void signOut() {
        AuthUI.getInstance()
                .signOut(this)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (LogE.isLog) {
                            LogE.e("logtag", "signOut ok");
                        }
                    }
                });
    }


    /**
     * Exchanges the Google ID token for a Firebase credential. Because the listener is scoped to
     * this activity, it is removed when the activity stops. On failure the stored login status is
     * cleared and a toast is shown.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if (LogE.isLog) {
                                LogE.e("logtag", "signInWithCredential:success");
                            }
                            //登陆成功
                            handleLoginSuccess();
                        } else {
                            // If sign in fails, display a message to the user.
                            if (LogE.isLog) {
                                LogE.e("logtag", "Sign in failed.");
                                LogE.e("logtag", "signInWithCredential:failure:" + task.getException());
                            }
                            AppPreferences.setLoginStatus(false);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    private void handleFacebookAccessToken(AccessToken token) {
        if (LogE.isLog) {
            LogE.e("logtag", "handleFacebookAccessToken:" + token.toString());
        }
        // Same exchange as for Google, using the Facebook access token string.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            handleLoginSuccess();
                        } else {
                            // If sign in fails, display a message to the user.
                            if (LogE.isLog) {
                                LogE.e("logtag", "Sign in failed.");
                                LogE.e("logtag", "signInWithCredential:failure:" + task.getException());
                            }
                            AppPreferences.setLoginStatus(false);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Builds a UserInfo from the Firebase user, with the uid stored as the Google or Facebook id
     * according to selectLoginType, and registers it through SignInManager. Success stores the
     * login status and user id, writes UserDb on the pool, then syncs favorites and broadcasts
     * SIGNINOK.
     */
    private void handleLoginSuccess() {
        try {
            FirebaseUser user = mAuth.getCurrentUser();
            if (user != null) {
                if (LogE.isLog) {
                    LogE.e("logtag", "email:" + user.getEmail());
                    LogE.e("logtag", "displayName:" + user.getDisplayName());
                    LogE.e("logtag", "photoUrl:" + user.getPhotoUrl());
                    LogE.e("logtag", "phoneNumber:" + user.getPhoneNumber());
                    LogE.e("logtag", "uid:" + user.getUid());
                }
                UserInfo userInfo = new UserInfo();
                userInfo.setUserName(user.getDisplayName());
                if (user.getPhotoUrl() != null) {
                    userInfo.setUser_photo(user.getPhotoUrl().toString());
                }
                String email = user.getEmail();
                if (email != null && !"".equals(email)) {
                    userInfo.setUser_email(user.getEmail());
                }
                // The uid goes into a provider-specific field only for types 0 and 1. Any other
                // value leaves both fields empty.
                userInfo.setLogin_type(selectLoginType);
                if (selectLoginType == 0) { //谷歌登录
                    userInfo.setGoogle_id(user.getUid());
                } else if (selectLoginType == 1) { //Facebook登录
                    userInfo.setFacebook_id(user.getUid());
                }
                SignInManager.signIn(userInfo, selectLoginType, new SignInCallBack() {
                    @Override
                    public void onSuccess(final UserInfo user, boolean isSuccess) {
                        if (isSuccess) {
                            AppPreferences.setLoginStatus(true);
                            AppPreferences.setCurrentUserId(user.getUser_id());
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_ok), Toast.LENGTH_LONG).show();
                            //登录成功，更新user表
                            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    UserDb.get().addOrUpdateUserInfoDB(user);  //更新userinfo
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
                            // A rejection by the server also signs out of Firebase, so the next
                            // protected action opens the login dialog again.
                            AppPreferences.setLoginStatus(false);
                            mAuth.signOut();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Phone verification starts right after the sign-in request is sent, without
                // waiting for the SignInManager answer.
                if (isVideoCallerIdLogin) {
                    isVideoCallerIdLogin = false;
                    verifyPhone();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back is handled in layers. An open effects panel is cancelled and closed. The export layout
     * finishes the screen only while its back arrow is enabled, so back is swallowed during an
     * export. Otherwise the draft dialog opens.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFlEffects.getVisibility() == View.VISIBLE) {
                selectEffectsAdapter.cancelEffects();
                cancelPreviewEffects();
                mFlEffects.setVisibility(View.GONE);
            } else if (mFlExport.getVisibility() == View.VISIBLE) {
                if (mIvBack.isEnabled()) {
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            } else {
                showBackDialog();
                FirebaseUtils.getInstance().logEvent("clip_activity_click_close");
            }
            // The back key is always consumed, so it never closes the activity directly.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks whether to keep the video as a draft. Yes copies the video to drafts unless it came
     * from drafts, then finishes. Cancel deletes a recorded video's files on the pool, then
     * finishes. Dismissing the dialog any other way does nothing.
     */
    private void showBackDialog() {
        new AlertDialog.Builder(this, R.style.NormalDialog)
                .setTitle(getResources().getString(R.string.do_you_want_draft))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The draft copy runs on the pool and can still be running after finish()
                        // is called.
                        if (!isDrafts) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.draft_ok), Toast.LENGTH_LONG).show();
                            draftVideo();
                        }
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除本录屏的录制视频文件
                        if (isRecord) {
                            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // oldPath and video_path start out equal. The exists checks
                                    // keep the second delete from failing once the first has
                                    // removed the file.
                                    File oldfile = new File(oldPath);
                                    if (oldfile.exists()) {
                                        oldfile.delete();
                                    }
                                    File nUsefile = new File(video_path);
                                    if (nUsefile.exists()) {
                                        nUsefile.delete();
                                    }
                                }
                            });
                        }
                        finish();
                        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    }
                })
                .create()
                .show();
        FirebaseUtils.getInstance().logEvent("process_exit_dialog_show");
    }

    /**
     * Both players are paused here. onResume does not start them again, so playback stays paused
     * until an action such as a clip or audio result restarts it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mVideoView != null && mVideoView.isPlaying()) {
                mVideoView.pause();
            }
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The range poller is removed first so it cannot touch the video view after teardown. The
        // audio player is then released and the field set to null.
        handler.removeCallbacks(runnable);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
