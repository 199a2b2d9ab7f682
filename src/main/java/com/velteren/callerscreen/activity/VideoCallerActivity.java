/*
 * Runs the settings screen for a video caller ID: an on/off switch, a choice of which caller video
 * to show first, a preview image, and the entry point for recording or managing the user's own
 * video. initView binds the views and restores the switch and priority from AppPreferences. Each
 * onResume queries CallerIdVideoDb on a worker thread and then updates the preview and the manage
 * label on the UI thread. Clicks on the preview or the manage text first go through the
 * introducing screen and the guidelines dialog, then open either the preview or the recorder.
 * Recording needs the on-demand "manage" module; if it is missing, a dialog offers to download it
 * through the Play split-install API, and onDestroy unregisters the install listener.
 */
package com.velteren.callerscreen.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velteren.callerscreen.GlideApp;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.CallerIdVideoInfo;
import com.velteren.callerscreen.db.CallerIdVideoDb;
import com.velteren.callerscreen.dialog.DialogGuidelines;
import com.velteren.callerscreen.module.videocallerid.ManageVideoCallerIdManager;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.RoundedCornersTransform;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.callerscreen.view.RoundedProgressBar;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import org.xutils.common.util.DensityUtil;

import java.util.Set;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Acts as the single click listener for eight views registered in initView, and onClick dispatches
 * on the view id.
 */
public class VideoCallerActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIvBlack;
    private TextView mTvTitle;
    private TextView mTvVideoCallerTitle;
    private TextView mTvVideoCallerContents;
    private Switch mSwitchVideoCaller;
    private TextView mTvManageVideoCaller;
    private FrameLayout mFlCallScreenPriority;
    private TextView mTvCallScreenPriority;
    private ImageView mIvPriority;
    private TextView mTvCallScreenPriorityContents;
    private LinearLayout mLlSelectPriority;
    private FrameLayout mFlDisplayMyOwn;
    private TextView mTvDisplayMyOwn;
    private ImageView mIvDisplayMyOwn;
    private FrameLayout mFlDisplayPhonebook;
    private TextView mTvDisplayPhonebook;
    private ImageView mIvDisplayPhonebook;
    private FrameLayout mFlDisplayTheLatest;
    private TextView mTvDisplayTheLatest;
    private ImageView mIvDisplayTheLatest;
    private FrameLayout mFlBg;
    private ImageView mIvPreview;
    private Typeface regular;
    /**
     * Created at the end of initView; downloadModule and onDestroy both use it, so downloadModule
     * must not run before initView has finished.
     */
    private SplitInstallManager splitInstallManager;
    /**
     * Set from the startInstall success callback. The state listener ignores updates for any other
     * session id. Until the first success it holds 0.
     */
    private int mySessionId;
    /**
     * Set to true only by the INSTALLED status. Once true, a tap on the background can hide the
     * download panel; before that, the panel stays on screen while a download runs.
     */
    private boolean moduleInstalled;
    private FrameLayout mFlModuleDownload;
    private TextView mTvDownload;
    private RoundedProgressBar mProgressbar;
    /**
     * The dialog most recently built by showModuleDialog; both of its buttons dismiss it through
     * this field.
     */
    private AlertDialog moduleDialog;
    /**
     * Read from the intent in onViewPosted. When true, leaving this screen by the back arrow or
     * the back key opens MainActivity before finishing.
     */
    private boolean uploaded;
    /**
     * At most one listener is registered at a time. downloadModule replaces it, and onDestroy
     * removes it and clears the field.
     */
    private SplitInstallStateUpdatedListener moduleListener;
    /**
     * Request code passed to startConfirmationDialogForResult when the install needs the user's
     * confirmation.
     */
    private static final int MODULE_CONFIRM_REQUEST_CODE = 1000;


    /**
     * Shows the download panel and installs the "manage" module, reporting progress in
     * mProgressbar. Each call replaces the previously registered state listener.
     */
    private void downloadModule(){
        // Any exception raised while registering the listener or starting the install is printed
        // and not rethrown, so callers never see a failure from this method.
        try{
            mFlModuleDownload.setVisibility(View.VISIBLE);
            // Drops the previous listener so that repeated downloads do not leave several
            // listeners, each updating the same panel and logging the same events.
            if (moduleListener!=null){
                splitInstallManager.unregisterListener(moduleListener);
            }
            moduleListener=new SplitInstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(@NonNull SplitInstallSessionState state) {
                    LogE.e("tony","id:"+state.sessionId());
                    // Play reports states for every split-install session. Only the session
                    // started here is handled. For example, with mySessionId 7, an update for
                    // session 3 is logged and otherwise ignored.
                    if (state.sessionId() == mySessionId) {
                        switch (state.status()) {
                            case SplitInstallSessionStatus.CANCELED:
                                LogE.e("tony","CANCELED");
                                mFlModuleDownload.setVisibility(View.GONE);
                                FirebaseUtils.getInstance().logEvent("module_download_canceled");
                                break;
                            case SplitInstallSessionStatus.CANCELING:
                                LogE.e("tony","CANCELING");
                                FirebaseUtils.getInstance().logEvent("module_download_canceling");
                                break;
                            case SplitInstallSessionStatus.DOWNLOADING:
                                try {
                                    LogE.e("tony","正在下载");
                                    // Both byte counts are divided by 1024, which does not change
                                    // their ratio. For example, 524288 of 2097152 bytes gives 512
                                    // KB of 2048 KB, so progress is 0.25 and the bar is set to 25.
                                    float total= state.totalBytesToDownload()/1024.0F;
                                    float downloaded=state.bytesDownloaded()/1024.0F;
                                    LogE.e("tony","total:"+total);
                                    LogE.e("tony","downloaded:"+downloaded);
                                    float progress=downloaded/total;
                                    LogE.e("tony","Progress:"+progress);
                                    mProgressbar.setProgress((int)(progress*100));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            case SplitInstallSessionStatus.FAILED:
                                try {
                                    mFlModuleDownload.setVisibility(View.GONE);
                                    Toast.makeText(VideoCallerActivity.this,getResources().getString(R.string.manage_download_failed),Toast.LENGTH_LONG).show();
                                    LogE.e("tony","FAILED");
                                    FirebaseUtils.getInstance().logEvent("module_download_failed");
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            case SplitInstallSessionStatus.INSTALLED:
                                LogE.e("tony","INSTALLED");
                                try {
                                    // The panel stays visible, with the progress bar hidden and
                                    // the completion text shown, until the user taps the
                                    // background (see the fl_bg case in onClick).
                                    moduleInstalled=true;
                                    mProgressbar.setVisibility(View.GONE);
                                    mTvDownload.setText(getResources().getString(R.string.manage_download_complete));
                                    FirebaseUtils.getInstance().logEvent("module_download_installed");
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            case SplitInstallSessionStatus.INSTALLING:
                                LogE.e("tony","INSTALLING");
                                FirebaseUtils.getInstance().logEvent("module_download_installing");
                                break;
                            case SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION:
                                LogE.e("tony","confirmation");
                                FirebaseUtils.getInstance().logEvent("module_download_confirmation");
                                try {
                                    // Hands the session state to Play, which shows its own
                                    // confirmation screen. The result comes back with
                                    // MODULE_CONFIRM_REQUEST_CODE; onActivityResult reacts only to
                                    // request code 999.
                                    splitInstallManager.startConfirmationDialogForResult(state, VideoCallerActivity.this, MODULE_CONFIRM_REQUEST_CODE);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                            case SplitInstallSessionStatus.DOWNLOADED:
                                LogE.e("tony","DOWNLOADED");
                                FirebaseUtils.getInstance().logEvent("module_download_success");
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            // The listener is registered before the install request is sent, so state updates for
            // the new session are not missed.
            splitInstallManager.registerListener(moduleListener);
            // 请求下载
            SplitInstallRequest request = SplitInstallRequest.newBuilder()
                    .addModule("manage")
                    .build(); // 批量下载多个Module可以.addModule()多个

            splitInstallManager.startInstall(request)
                    .addOnSuccessListener(new OnSuccessListener<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            // A null result leaves the previous session id in place, and the
                            // listener keeps matching against that id.
                            if (integer!=null) {
                                mySessionId = integer.intValue();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            try {
                                // Only SplitInstallException carries an error code to log. Any
                                // other failure is not logged. In both cases the panel made
                                // visible above is hidden.
                                if (e instanceof SplitInstallException) {
                                    SplitInstallException exception = (SplitInstallException) e;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("errorcode", exception.getErrorCode());
                                    FirebaseUtils.getInstance().logEventBundle("module_failure_errorcode", bundle);
                                }
                                mFlModuleDownload.setVisibility(View.GONE);
                                Toast.makeText(VideoCallerActivity.this,getResources().getString(R.string.manage_download_failed),Toast.LENGTH_LONG).show();
                            }catch (Exception e1){
                                e1.printStackTrace();
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    protected void onViewPosted() {
        super.onViewPosted();
        try{
            // The extra defaults to false when it is absent, so by default leaving the screen just
            // finishes it.
            uploaded=getIntent().getBooleanExtra("videocallerid_uploaded",false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_video_caller);
        // Arabic locales mirror the whole window layout from right to left; the back arrow is
        // rotated later in this method to match.
        if (Utils.isArabic(getApplicationContext())) {
            Window window = getWindow();
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        regular= TypeFaceUtil.getRobotoRegular();
        mIvBlack = (ImageView) findViewById(R.id.iv_black);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvVideoCallerTitle = (TextView) findViewById(R.id.tv_video_caller_title);
        mSwitchVideoCaller = (Switch) findViewById(R.id.switch_video_caller);
        mTvVideoCallerContents = (TextView) findViewById(R.id.tv_video_caller_contents);
        mTvManageVideoCaller = (TextView) findViewById(R.id.tv_manage_video_caller);
        mFlCallScreenPriority = (FrameLayout) findViewById(R.id.fl_call_screen_priority);
        mTvCallScreenPriority = (TextView) findViewById(R.id.tv_call_screen_priority);
        mIvPriority = (ImageView) findViewById(R.id.iv_priority);
        mTvCallScreenPriorityContents = (TextView) findViewById(R.id.tv_call_screen_priority_contents);
        mLlSelectPriority = (LinearLayout) findViewById(R.id.ll_select_priority);
        mFlDisplayMyOwn = (FrameLayout) findViewById(R.id.fl_display_my_own);
        mTvDisplayMyOwn = (TextView) findViewById(R.id.tv_display_my_own);
        mIvDisplayMyOwn = (ImageView) findViewById(R.id.iv_display_my_own);
        mFlDisplayPhonebook = (FrameLayout) findViewById(R.id.fl_display_phonebook);
        mTvDisplayPhonebook = (TextView) findViewById(R.id.tv_display_phonebook);
        mIvDisplayPhonebook = (ImageView) findViewById(R.id.iv_display_phonebook);
        mFlDisplayTheLatest = (FrameLayout) findViewById(R.id.fl_display_the_latest);
        mTvDisplayTheLatest = (TextView) findViewById(R.id.tv_display_the_latest);
        mIvDisplayTheLatest = (ImageView) findViewById(R.id.iv_display_the_latest);
        mFlBg= (FrameLayout) findViewById(R.id.fl_bg);
        mIvPreview= (ImageView) findViewById(R.id.iv_preview);
        mFlModuleDownload= (FrameLayout) findViewById(R.id.fl_module_download);
        mTvDownload= (TextView) findViewById(R.id.tv_download);
        mTvDownload.setTypeface(regular);
        mProgressbar= (RoundedProgressBar) findViewById(R.id.progressbar);
        mProgressbar.setColorBg("#999999");
        // The stored value is applied before the listener is attached, so restoring the switch
        // does not itself trigger an upload.
        mSwitchVideoCaller.setChecked(AppPreferences.getShowCallerVideo());
        mSwitchVideoCaller.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved first, then actionUpload is sent "o" when the switch is
                // on and "c" when it is off. Both callbacks are empty, so the screen does not
                // react when the upload succeeds.
                AppPreferences.setShowCallerVideo(isChecked);
                if (isChecked) {
                    ManageVideoCallerIdManager.actionUpload("o", new ManageVideoCallerIdManager.CallBack() {
                        @Override
                        public void success() {

                        }
                    });
                }else {
                    ManageVideoCallerIdManager.actionUpload("c", new ManageVideoCallerIdManager.CallBack() {
                        @Override
                        public void success() {

                        }
                    });
                }
            }
        });
        // Stored values 0, 1 and 2 select the "my own", "phonebook" and "the latest" radio icons
        // respectively. Any other value leaves the icons as the layout defines them.
        int selectPriority=AppPreferences.getSelectPriority();
        switch (selectPriority){
            case 0:
                mIvDisplayMyOwn.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                mIvDisplayPhonebook.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvDisplayTheLatest.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                break;
            case 1:
                mIvDisplayMyOwn.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvDisplayPhonebook.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                mIvDisplayTheLatest.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                break;
            case 2:
                mIvDisplayMyOwn.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvDisplayPhonebook.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvDisplayTheLatest.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                break;
        }
        if(Utils.isArabic(getApplicationContext())){
            // Turns the back arrow by 180 degrees so it points the right way under the RTL layout
            // set above.
            mIvBlack.setRotation(180f);
        }
        mIvBlack.setOnClickListener(this);
        mTvManageVideoCaller.setOnClickListener(this);
        mFlCallScreenPriority.setOnClickListener(this);
        mFlDisplayMyOwn.setOnClickListener(this);
        mFlDisplayPhonebook.setOnClickListener(this);
        mFlDisplayTheLatest.setOnClickListener(this);
        mFlBg.setOnClickListener(this);
        mIvPreview.setOnClickListener(this);

        mTvTitle.setTypeface(regular);
        mTvVideoCallerTitle.setTypeface(regular);
        mTvVideoCallerContents.setTypeface(regular);
        mTvManageVideoCaller.setTypeface(regular);
        mTvCallScreenPriority.setTypeface(regular);
        mTvCallScreenPriorityContents.setTypeface(regular);
        mTvDisplayMyOwn.setTypeface(regular);
        mTvDisplayPhonebook.setTypeface(regular);
        mTvDisplayTheLatest.setTypeface(regular);

        // Created last in initView; downloadModule and onDestroy depend on this field being
        // non-null.
        splitInstallManager=SplitInstallManagerFactory.create(getApplicationContext());
        FirebaseUtils.getInstance().logEvent("videocallerid_set_show");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 999 matches the IntroducingActivity launches in onClick. Only result code
        // 888 leads on to the guidelines dialog; any other result does nothing here.
        if (requestCode==999&&resultCode==888){
            showGuidelinesDialog(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_black:
                // When the screen was opened after an upload, MainActivity is started with a fade
                // before this activity finishes. Otherwise the activity only finishes.
                if (uploaded){
                    startActivity(new Intent(VideoCallerActivity.this,MainActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            case R.id.tv_manage_video_caller:
                // The checks run in a fixed order: the introducing screen while its flag is set,
                // then the guidelines dialog while its flag is set, then the preview if a video
                // record exists, and otherwise the setup flow.
                if(AppPreferences.getShowIntroducing()){
                    Intent intent = new Intent(VideoCallerActivity.this, IntroducingActivity.class);
                    startActivityForResult(intent,999);
                }else if(AppPreferences.getShowGuidelines()){
                    showGuidelinesDialog(this);
                }else if (isHasCallerIdVideo) {
                    FirebaseUtils.getInstance().logEvent("videocallerid_manage_click");
                    Intent intent = new Intent(getApplicationContext(), PreviewVideoCallerIdActivity.class);
                    intent.putExtra("calleridvideoinfo", mCallerIdVideoInfo);
                    startActivity(intent);
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }else {
                    FirebaseUtils.getInstance().logEvent("videocallerid_setup_click");
                    // Recording needs the installed "manage" module. When the module is absent,
                    // the download dialog is offered instead of the recorder.
                    Set<String> installedModules=SplitInstallManagerFactory.create(getApplicationContext()).getInstalledModules();
                    if(installedModules.contains("manage")){
                        // With the record-video permission already granted, the recorder opens at
                        // once. Otherwise the permission is requested, and it opens only from
                        // onGranted; a denial leaves the screen as it is.
                        if (PermissionUtil.checkSelfPermissionRecordVideo(getApplicationContext())) {
                            Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
                            intent.putExtra("videocallerid",true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                        } else {
                            PermissionUtil.requestRecordVideoPermission(this, new PermissionUtil.PermissionCallBack() {
                                @Override
                                public void onGranted() {
                                    Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
                                    intent.putExtra("videocallerid",true);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                                }

                                @Override
                                public void onDenied() {

                                }
                            });
                        }
                    }else {
                        showModuleDialog();
                    }
                }

                break;
            case R.id.fl_call_screen_priority:

                // Toggles between the expanded option list and the one-line summary, swapping the
                // priority icon to match the state.
                if (mLlSelectPriority.getVisibility()==View.GONE){
                    mLlSelectPriority.setVisibility(View.VISIBLE);
                    mTvCallScreenPriorityContents.setVisibility(View.GONE);
                    mIvPriority.setImageResource(R.drawable.ic_priority_select);

                }else {
                    mLlSelectPriority.setVisibility(View.GONE);
                    mTvCallScreenPriorityContents.setVisibility(View.VISIBLE);
                    mIvPriority.setImageResource(R.drawable.ic_priority_set);
                }
                break;
            case R.id.fl_display_my_own:
                // Each priority option stores its index (0, 1 or 2), logs its own event, moves the
                // radio mark to itself and collapses the list back to the summary.
                AppPreferences.setSelectPriority(0);
                FirebaseUtils.getInstance().logEvent("videocallerid_priority_my");
                mIvDisplayMyOwn.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                mIvDisplayPhonebook.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvDisplayTheLatest.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mLlSelectPriority.setVisibility(View.GONE);
                mTvCallScreenPriorityContents.setVisibility(View.VISIBLE);
                mIvPriority.setImageResource(R.drawable.ic_priority_set);
                break;
            case R.id.fl_display_phonebook:
                AppPreferences.setSelectPriority(1);
                FirebaseUtils.getInstance().logEvent("videocallerid_priority_contacts");
                mIvDisplayMyOwn.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvDisplayPhonebook.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                mIvDisplayTheLatest.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mLlSelectPriority.setVisibility(View.GONE);
                mTvCallScreenPriorityContents.setVisibility(View.VISIBLE);
                mIvPriority.setImageResource(R.drawable.ic_priority_set);
                break;
            case R.id.fl_display_the_latest:
                AppPreferences.setSelectPriority(2);
                FirebaseUtils.getInstance().logEvent("videocallerid_priority_time");
                mIvDisplayMyOwn.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvDisplayPhonebook.setImageResource(R.drawable.ic_radio_button_off_black_24dp);
                mIvDisplayTheLatest.setImageResource(R.drawable.ic_radio_button_on_black_24dp);
                mLlSelectPriority.setVisibility(View.GONE);
                mTvCallScreenPriorityContents.setVisibility(View.VISIBLE);
                mIvPriority.setImageResource(R.drawable.ic_priority_set);
                break;
            case R.id.fl_bg:
                // A tap on the background collapses an open priority list.
                if (mLlSelectPriority.getVisibility()==View.VISIBLE){
                    mLlSelectPriority.setVisibility(View.GONE);
                    mTvCallScreenPriorityContents.setVisibility(View.VISIBLE);
                    mIvPriority.setImageResource(R.drawable.ic_priority_set);
                }
                // The download panel is hidden only after the module has reported INSTALLED, so a
                // tap during a running download leaves the progress visible.
                if (moduleInstalled){
                    if (mFlModuleDownload.getVisibility()==View.VISIBLE){
                        mFlModuleDownload.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.iv_preview:
                // Follows the same order as the manage text above, but logs the preview variants
                // of the analytics events.
                if(AppPreferences.getShowIntroducing()){
                    Intent intent = new Intent(VideoCallerActivity.this, IntroducingActivity.class);
                    startActivityForResult(intent,999);
                }else if(AppPreferences.getShowGuidelines()){
                    showGuidelinesDialog(this);
                }else if (isHasCallerIdVideo) {
                    FirebaseUtils.getInstance().logEvent("videocallerid_manage_preview_click");
                    Intent intent = new Intent(getApplicationContext(), PreviewVideoCallerIdActivity.class);
                    intent.putExtra("calleridvideoinfo", mCallerIdVideoInfo);
                    startActivity(intent);
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }else {
                    FirebaseUtils.getInstance().logEvent("videocallerid_setup_preview_click");
                    Set<String> installedModules=SplitInstallManagerFactory.create(getApplicationContext()).getInstalledModules();
                    if(installedModules.contains("manage")){
                        if (PermissionUtil.checkSelfPermissionRecordVideo(getApplicationContext())) {
                            Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
                            intent.putExtra("videocallerid",true);
                            startActivity(intent);
                            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                        } else {
                            PermissionUtil.requestRecordVideoPermission(this, new PermissionUtil.PermissionCallBack() {
                                @Override
                                public void onGranted() {
                                    Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
                                    intent.putExtra("videocallerid",true);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                                }

                                @Override
                                public void onDenied() {

                                }
                            });
                        }
                    }else {
                        showModuleDialog();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back arrow. Returning true consumes the key, so the default back handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (uploaded){
                startActivity(new Intent(VideoCallerActivity.this,MainActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the install listener so that later session updates do not touch the views of a
        // destroyed activity.
        if (splitInstallManager!=null&&moduleListener!=null){
            splitInstallManager.unregisterListener(moduleListener);
            moduleListener=null;
        }
        super.onDestroy();
    }

    private String callerIdVideoPath;
    private boolean isHasCallerIdVideo;
    private CallerIdVideoInfo mCallerIdVideoInfo;

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries on every resume, so returning from the preview or the recorder shows the
        // current stored video.
        hasSetCallerIdvideo();
    }

    private void hasSetCallerIdvideo() {
        // The database query runs on the shared fixed thread pool, away from the UI thread. The
        // fields are written on that worker thread, and only the view updates are posted back with
        // runOnUiThread.
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                CallerIdVideoInfo callerIdVideoInfo = CallerIdVideoDb.get().queryCallerIdVideoData();
                if (callerIdVideoInfo != null) {
                    mCallerIdVideoInfo = callerIdVideoInfo;
                    isHasCallerIdVideo = true;
                    callerIdVideoPath = callerIdVideoInfo.getData_url();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rounds all four corners of the preview image with a 10 dp radius.
                            RoundedCornersTransform transform = new RoundedCornersTransform(getApplicationContext(), DensityUtil.dip2px(10));//圆角弧度
                            transform.setNeedCorner(true, true, true, true);
                            RequestOptions options = new RequestOptions()
                                    .transform(transform);
                            // Loads the stored data URL into the preview, showing the loading
                            // drawable both while it loads and if loading fails.
                            Glide.with(getApplicationContext())
                                    .load(callerIdVideoPath)
                                    .skipMemoryCache(false)
                                    .centerCrop()
                                    .apply(options)
                                    .error(R.drawable.image_loading)
                                    .placeholder(R.drawable.image_loading)
                                    .into(mIvPreview);

                            mTvManageVideoCaller.setText(getResources().getString(R.string.manage_video_caller_id));
                        }
                    });

                } else {
                    // With no stored record, the fields are cleared, the bundled animated GIF
                    // asset is shown as the preview, and the text switches to the setup label.
                    isHasCallerIdVideo = false;
                    callerIdVideoPath = null;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GlideApp.with(getApplicationContext())
                                    .as(GifDrawable.class)
                                    .load("file:///android_asset/videocall.gif")
                                    .placeholder(R.drawable.image_loading)
                                    .into(mIvPreview);
                            mTvManageVideoCaller.setText(getResources().getString(R.string.setup_video_caller_id));
                        }
                    });
                }
            }
        });
    }


    private void showModuleDialog(){
        // Builds the offer dialog from a custom layout and fills its title, content and button
        // texts from string resources.
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_manage_account, null);
        TextView tv_title = inflate.findViewById(R.id.tv_title);
        TextView tv_content = inflate.findViewById(R.id.tv_content);
        FrameLayout mFlLeft = inflate.findViewById(R.id.fl_continue);
        TextView mTvLeft = inflate.findViewById(R.id.tv_continue);
        FrameLayout mFlRight = inflate.findViewById(R.id.fl_no);
        TextView mTvRight = inflate.findViewById(R.id.tv_no);

        tv_title.setTypeface(regular);
        tv_content.setTypeface(regular);
        mTvLeft.setTypeface(regular);
        mTvRight.setTypeface(regular);
        tv_title.setText(getResources().getString(R.string.manage_dialog_title));
        tv_content.setText(getResources().getString(R.string.manage_dialog_content));
        mTvLeft.setText(getResources().getString(R.string.no_thanks));
        mTvRight.setText(getResources().getString(R.string.manage_download));

        // The fl_continue frame shows the no_thanks text, and tapping it only dismisses the
        // dialog.
        mFlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moduleDialog!=null){
                    moduleDialog.dismiss();
                }
            }
        });

        // The fl_no frame shows the manage_download text. Tapping it dismisses the dialog, logs
        // the click and starts downloadModule.
        mFlRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moduleDialog!=null){
                    moduleDialog.dismiss();
                }
                FirebaseUtils.getInstance().logEvent("module_dialog_click");
                downloadModule();
            }
        });


        // The dialog is stored in moduleDialog before it is shown, so both button handlers can
        // dismiss it.
        moduleDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground)
                .setView(inflate)
                .create();
        moduleDialog.show();
        FirebaseUtils.getInstance().logEvent("module_dialog_show");

    }

    private void showGuidelinesDialog(Context context){
        try{
            Dialog dialog=new DialogGuidelines(context, R.style.CustomDialog4);
            // Touching outside the dialog does not dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try{
                        SplitInstallManager splitInstallManager=SplitInstallManagerFactory.create(getApplicationContext());
                        Set<String> installedModules=splitInstallManager.getInstalledModules();
                        if(installedModules.contains("manage")){
                            if (PermissionUtil.checkSelfPermissionRecordVideo(getApplicationContext())) {
                                Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
                                intent.putExtra("videocallerid",true);
                                startActivity(intent);
                                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                            } else {
                                PermissionUtil.requestRecordVideoPermission(VideoCallerActivity.this, new PermissionUtil.PermissionCallBack() {
                                    @Override
                                    public void onGranted() {
                                        Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
                                        intent.putExtra("videocallerid",true);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                                    }

                                    @Override
                                    public void onDenied() {

                                    }
                                });
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
