/*
 * Shows a saved caller-ID video in a looping full-screen preview, with the current user's name and
 * photo and the video's phone number, and lets the user close it, record a new one or delete it.
 * onViewPosted reads a serialized CallerIdVideoInfo from the launching intent and relies on
 * initView having already bound the views. When that extra is present, it builds the ExoPlayer,
 * formats the number and loads the user on a pool thread. The player is shared by the lifecycle
 * methods: it is paused in onPause, resumed in onResume, and stopped and released by the close
 * button, the back key and onDestroy.
 */
package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.CallerIdVideoInfo;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.cameralibrary.util.FileUtil;
import com.velteren.callerscreen.db.CallerIdVideoDb;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.module.videocallerid.ManageVideoCallerIdManager;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.CallUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.SingletonHelper;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;

public class PreviewVideoCallerIdActivity extends BaseActivity implements View.OnClickListener{
    private FrameLayout mResultsBg;
    private ImageView mResultsImage;
    private StyledPlayerView mPlayerView;
    private ImageView mResultsIcon;
    private TextView mResultsName;
    private TextView mResultsPhone;
    private ImageView mResultsBlack;
    private ImageView mIvChange;
    private ImageView mIvDelete;
    /**
     * Null until playVideo builds it, and it stays null when the intent carried no video info or
     * the builder threw.
     */
    private ExoPlayer player;
    /**
     * Taken from the "calleridvideoinfo" extra; when it is null nothing plays, every player call
     * below is skipped, and the delete path has no URL to remove.
     */
    private CallerIdVideoInfo callerIdvideoInfo;
    private String phoneNumber;

    @Override
    protected void onViewPosted() {
        super.onViewPosted();
        // Every step below depends on this extra, so a missing one leaves the screen with only the
        // layout's default views.
        callerIdvideoInfo = (CallerIdVideoInfo)getIntent().getSerializableExtra("calleridvideoinfo");
        if (callerIdvideoInfo != null){
            playVideo(callerIdvideoInfo);

            phoneNumber = callerIdvideoInfo.getTel_number();
            try {
                // replaceAll takes a regex, so "\\+" removes every plus sign, not only a leading
                // one.
                phoneNumber = phoneNumber.replaceAll("\\+", "");
                String countryCode = SingletonHelper.getCurrentCode().getCountry_code();
                // For example, "+15551234567" with country code "1" becomes "15551234567", then
                // "5551234567", and is then passed to CallUtils.formatNumber; a number without
                // that prefix keeps only the plus-sign removal and is not formatted.
                if (phoneNumber.startsWith(countryCode)) {
                    phoneNumber = phoneNumber.substring(countryCode.length());
                    phoneNumber = CallUtils.formatNumber(phoneNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the try block threw, for instance on a null number or a missing current code, the
            // text is whatever phoneNumber held at that moment.
            mResultsPhone.setText(phoneNumber);

            updateUserInfo();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_preview_videocallerid);
        mResultsBg = (FrameLayout) findViewById(R.id.results_bg);
        mResultsImage = (ImageView) findViewById(R.id.results_image);
        mPlayerView = (StyledPlayerView) findViewById(R.id.player_view);
        mResultsIcon = (ImageView) findViewById(R.id.results_icon);
        mResultsName = (TextView) findViewById(R.id.results_name);
        mResultsPhone = (TextView) findViewById(R.id.results_phone);
        mResultsBlack = (ImageView) findViewById(R.id.results_black);
        mIvChange = (ImageView) findViewById(R.id.iv_change);
        mIvDelete = (ImageView) findViewById(R.id.iv_delete);

        // Stored in a field because showDeleteDialog applies the same typeface later.
        regular = TypeFaceUtil.getRobotoRegular();

        mResultsName.setTypeface(regular);
        mResultsPhone.setTypeface(regular);

        mResultsBlack.setOnClickListener(this);
        mIvChange.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);

        // Logged each time the view is built, so recreating the activity logs it again.
        FirebaseUtils.getInstance().logEvent("videocallerid_preview");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_delete:
                try {
                    // Only opens the confirmation dialog; deletion starts from the dialog's delete
                    // button.
                    showDeleteDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_change:
                try {
                    SplitInstallManager splitInstallManager =
                            SplitInstallManagerFactory.create(getApplicationContext());
                    // Re-recording is only offered when the dynamic feature module "manage" is
                    // installed; otherwise this click does nothing.
                    boolean isInstalledDdynamicModule =
                            splitInstallManager
                                    .getInstalledModules()
                                    .contains("manage");
                    if (isInstalledDdynamicModule){
                        // With the recording permission already held, RecordVideoActivity opens at
                        // once with the "videocallerid" flag; otherwise it opens only from
                        // onGranted, and a denial leaves this screen as it is.
                        if (PermissionUtil.checkSelfPermissionRecordVideo(getApplicationContext())){
                            Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
                            intent.putExtra("videocallerid", true);
                            startActivity(intent);

                            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                        }else{
                            PermissionUtil.requestRecordVideoPermission(PreviewVideoCallerIdActivity.this, new PermissionUtil.PermissionCallBack() {
                                @Override
                                public void onGranted() {
                                    Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
                                    intent.putExtra("videocallerid", true);
                                    startActivity(intent);

                                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                                }

                                @Override
                                public void onDenied() {

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.results_black:
                try {
                    // The player is released before finishing; when no video info was passed no
                    // player was built, so there is nothing to release.
                    if (callerIdvideoInfo != null){
                        if (player != null){
                            player.stop();
                            player.release();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new player, so it should run once per activity, and every player field set here
     * depends on it.
     */
    private void playVideo(CallerIdVideoInfo videoInfo) {
        try {
            // Create a player instance.
            player = new ExoPlayer.Builder(this).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    // Both listener methods only log when LogE.isLog is on and have no effect on
                    // playback.
                    Player.Listener.super.onIsPlayingChanged(isPlaying);
                    if (LogE.isLog) {
                        LogE.e("tony", "isPlaying:" + isPlaying);
                    }
                }

                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                    if (LogE.isLog) {
                        LogE.e("tony", "playWhenReady:" + playWhenReady);
                    }
                    Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
                }
            });
            // The view is attached before the media is set, so the first frame renders into it.
            mPlayerView.setPlayer(player);

            // Set the media item to be played.
            MediaItem mediaItem = MediaItem.fromUri(videoInfo.getData_url());
            player.setMediaItem(mediaItem);
            // Prepare the player.
            player.setPlayWhenReady(true);
            // Scales the video to fill the view, cropping the edges that do not fit instead of
            // letterboxing.
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            player.seekTo(0, 0L);
            // REPEAT_MODE_ALL on a single item loops the video without end.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            // Called last so the item, seek position and modes are all set before loading begins.
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept as a field so the two button listeners, created before the dialog exists, can dismiss
     * it.
     */
    private AlertDialog deleteDialog;
    private Typeface regular;
    private void showDeleteDialog(){
        // Reuses the dialog_manage_account layout: fl_continue is relabelled with the cancel
        // string and only dismisses, while fl_no is relabelled "delete" and starts the deletion.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_manage_account, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        FrameLayout flContinue = (FrameLayout) view.findViewById(R.id.fl_continue);
        TextView tvContinue = (TextView) view.findViewById(R.id.tv_continue);
        FrameLayout flNo = (FrameLayout) view.findViewById(R.id.fl_no);
        TextView tvNo = (TextView) view.findViewById(R.id.tv_no);

        tvTitle.setTypeface(regular);
        tvContent.setTypeface(regular);
        tvContinue.setTypeface(regular);
        tvNo.setTypeface(regular);

        tvTitle.setText(getResources().getString(R.string.delete_caller_video_title));
        tvContent.setText(getResources().getString(R.string.delete_caller_video_contents));
        tvContinue.setText(getResources().getString(R.string.update_dialog_cancel));
        tvContinue.setAllCaps(true);
        tvNo.setText(getResources().getString(R.string.delete));
        flContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteDialog != null){
                    deleteDialog.dismiss();
                }
            }
        });

        flNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteDialog != null){
                    deleteDialog.dismiss();
                }
                // The dialog is dismissed first, so the deletion continues after the dialog has
                // closed.
                deleteVideoCallerId();
            }
        });

        deleteDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground)
                .setView(view).create();
        deleteDialog.show();
    }

    /**
     * Only a success callback is handled. The local file is removed first, then the database
     * record, and only after both does the screen close. If either step throws, the exception is
     * caught and the activity stays open.
     */
    private void deleteVideoCallerId(){
        FirebaseUtils.getInstance().logEvent("videocallerid_delete");
        // The remote delete reads the stored id in the background, so the local deletion starts
        // from its callback, which comes whatever the server answered.
        ManageVideoCallerIdManager.actionUpload("d", new ManageVideoCallerIdManager.CallBack() {
            @Override
            public void success() {
                // File and database work runs on a pool thread, off the main thread; finish and
                // the transition must go back to the UI thread.
                MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileUtil.deleteFile(callerIdvideoInfo.getData_url());
                            // The database call takes no argument, and runs only after the file
                            // deletion returns without throwing.
                            CallerIdVideoDb.get().deleteCallerIdVideoData();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the user matching AppPreferences.getCurrentUserId on a pool thread; when no user is
     * found, the name and photo stay as the layout's defaults.
     */
    private void updateUserInfo(){
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = UserDb.get().getUserData(AppPreferences.getCurrentUserId());
                if (userInfo != null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The activity may have closed while the database read ran, and
                                // Glide or the views must not be touched after it is destroyed.
                                if (!isDestroyed()){
                                    mResultsName.setText(userInfo.getUserName());
                                    // Uses the application context, so the load is not tied to
                                    // this activity's lifecycle; default_photo shows while loading
                                    // and on failure, and the image is cropped to a circle.
                                    Glide.with(getApplicationContext()).load(userInfo.getUser_photo())
                                            .placeholder(R.drawable.default_photo)
                                            .error(R.drawable.default_photo)
                                            .circleCrop()
                                            .into(mResultsIcon);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike the close button and back key, this path also clears the reference after
        // releasing the player.
        if (callerIdvideoInfo != null && player != null){
            try {
                player.stop();
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same cleanup as the close button and returns true to consume the
        // event; any other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (callerIdvideoInfo != null){
                    if (player != null){
                        player.stop();
                        player.release();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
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
        if (callerIdvideoInfo != null && player != null){
            // Pausing keeps the prepared media and position, so onResume can continue the loop
            // without preparing again.
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callerIdvideoInfo != null && player != null){
            // Also runs on the first resume, when playWhenReady is already true, so calling play
            // then only confirms that state.
            player.play();
        }
    }
}
