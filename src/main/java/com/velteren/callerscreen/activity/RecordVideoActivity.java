/*
 * Hosts a camera screen that records video or captures a photo, loops a user-chosen audio track
 * while recording, and lets the user overlay a downloadable animated effect on the preview. Camera
 * callbacks send captured bitmaps to the animation database and ResultsActivity, and send saved or
 * edited videos to ProcessActivity together with the effect held in currentEffectsInfo. Effects
 * load page by page into a four-column grid. Tapping an effect with no local video path downloads
 * its zip, unzips it on a thread pool, stores it, previews it, then downloads its webm video.
 * recordVideoPath, currentEffectsInfo and mLottieAnimationView are shared state read by key
 * handling, the exit dialog and save.
 */
package com.velteren.callerscreen.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.adapter.SelectEffectsAdapter;
import com.velteren.callerscreen.bean.EffectsInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.cameralibrary.JCameraView;
import com.velteren.callerscreen.cameralibrary.lisenter.ClickListener;
import com.velteren.callerscreen.cameralibrary.lisenter.JCameraListener;
import com.velteren.callerscreen.cameralibrary.util.FileUtil;
import com.velteren.callerscreen.db.EffectsDb;
import com.velteren.callerscreen.module.animationdb.AnimationManager;
import com.velteren.callerscreen.module.animationdb.DbCallBack;
import com.velteren.callerscreen.module.effects.EffectManager;
import com.velteren.callerscreen.module.effects.EffectsActionManager;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.callerscreen.view.CirclePercentView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class RecordVideoActivity extends BaseActivity implements View.OnClickListener {
    private JCameraView mJcameraview;
    private Typeface regular;
    private FrameLayout mFlSaving;
    private CirclePercentView mCircleProgressBar;
    private TextView mTvPercent;
    private TextView mTvSaving;
    private MediaPlayer mediaPlayer;
    /**
     * Path of the finished recording, set by the finish callback and by the close callback when it
     * keeps the file. A non-empty value makes a key press open the draft dialog instead of closing
     * the screen.
     */
    private String recordVideoPath;
    private FrameLayout mFlSelectAudio;
    private TextView mTvSelectAudio;
    private ImageView mIvEffects;
    private TextView mTvEffects;
    private ImageView mIvUpload;
    private TextView mTvUpload;
    private ImageView mIvTemplates;
    /**
     * Request code for SelectAudioActivity, matched in onActivityResult together with the result
     * code 899.
     */
    private final static int REQUEST_MUSIC = 234;
    /**
     * Audio file chosen in SelectAudioActivity. While it is null or empty, playAudio and stopAudio
     * do nothing, and no preselection is sent back to the picker.
     */
    private String selectedaudioPath;
    private String selectedaudioName;
    private TextView mTvTemplates;
    private LinearLayout mLlEffects;
    private LinearLayout mLlUpload;
    private FrameLayout mFlEffects;
    private ImageView mIvEffectsCancel;
    private ImageView mIvEffectsDone;
    private RecyclerView mRecycleview;
    private ProgressBar progress;
    private SelectEffectsAdapter selectEffectsAdapter;
    /**
     * Next page of effects to request. loadEffectsData increments it and calls itself while the
     * loader reports more pages, so every page is fetched one after another when the screen opens.
     */
    private int page = 1;
    private FrameLayout mFlLottie;
    /**
     * Overlay view for the previewed effect inside mFlLottie, or null when nothing is previewed.
     * previewEffects replaces it, cancelPreviewEffects clears it, and the done button only closes
     * the panel while it is non-null.
     */
    private LottieAnimationView mLottieAnimationView;
    /**
     * Effect being previewed, passed as a Parcelable to ProcessActivity on save. It is null after
     * a cancel or before any preview, and then the extra carries null.
     */
    private EffectsInfo currentEffectsInfo;
    /**
     * Read from the launch intent in onViewPosted. It is forwarded to ProcessActivity and
     * SelectVideoActivity, and it decides whether the templates button opens MainActivity or
     * returns result 654 to the caller.
     */
    private boolean videocallerid;

    @Override
    protected void initView() {
        // The whole setup is one try block, so an exception prints its trace and the remaining
        // views and listeners are not set up.
        try {
            setContentView(R.layout.activity_record_video);
            regular = TypeFaceUtil.getRobotoRegular();
            mJcameraview = findViewById(R.id.jcameraview);
            // One player is created here and reused for every recording. playAudio resets it
            // before each start and onDestroy releases it.
            mediaPlayer = new MediaPlayer();
            //设置视频保存路径
            mJcameraview.setSaveVideoPath(FilePathUtils.RECORDVIDEOFILEPAHT);
            // Photo path: a null bitmap only shows the failure toast. Otherwise the bitmap is
            // stored with a fresh HomeInfo through AnimationManager, and the callback decides what
            // happens next.
            mJcameraview.setJCameraLisenter(new JCameraListener() {
                @Override
                public void captureSuccess(Bitmap bitmap) {
                    try {
                        if (LogE.isLog && bitmap != null) {
                            LogE.e("tony", "bitmap = " + bitmap.getWidth());
                        }
                        if (bitmap == null) {
                            Toast.makeText(RecordVideoActivity.this, R.string.Save_image_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Toast.makeText(RecordVideoActivity.this, R.string.Save_the_image, Toast.LENGTH_SHORT).show();
                        HomeInfo homeInfo = new HomeInfo();
                        // Success is judged by a non-null HomeInfo, not by the ok flag. On success
                        // the saved record goes to ResultsActivity with can_upload set, and
                        // DATA_UPDATE_BROADCAST tells listeners in this app to reload. A null
                        // record shows the failure toast.
                        AnimationManager.addAnimationData(homeInfo, bitmap, new DbCallBack() {
                            @Override
                            public void onResult(boolean ok, HomeInfo homeInfo) {
                                if (LogE.isLog) {
                                    LogE.e("tony", "添加成功" + homeInfo.toString());
                                }
                                if (homeInfo != null) {
                                    Toast.makeText(RecordVideoActivity.this, R.string.Saved_successfully, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(RecordVideoActivity.this, ResultsActivity.class);
                                    intent.putExtra("homeinfo", homeInfo);
                                    intent.putExtra("can_upload", true);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                    //广播通知数据更新
                                    Intent intent3 = new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST);
                                    LocalBroadcastManager.getInstance(RecordVideoActivity.this).sendBroadcast(intent3);
                                    FirebaseUtils.getInstance().logEvent("DIY_add_db_animation_success");
                                } else {
                                    Toast.makeText(RecordVideoActivity.this, R.string.Save_image_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void recordSuccess(final String url, Bitmap firstFrame) {
                    if (LogE.isLog) {
                        LogE.e("tony", "url = " + url);
                    }
                }
            });
            mJcameraview.setLeftClickListener(new ClickListener() {
                @Override
                public void onClick() {
                    goPicker();
                }
            });
            // When flag is true the recording is stopped here, the file at path is deleted on a
            // pool thread and the screen closes. When flag is false with a non-empty path, the
            // path is kept and the draft dialog is shown. A null or empty path closes the screen.
            mJcameraview.setOnCloseClickListener(new JCameraView.OnCloseClickListener() {
                @Override
                public void onClose(boolean flag, final String path) {
                    if (flag) {
                        try {
                            mJcameraview.initStopRecord();
                            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    FileUtil.deleteFile(path);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Clearing the path when flag is true keeps a later key press from
                        // offering to draft a file that is being deleted.
                        recordVideoPath = flag ? null : path;
                        if (flag || path == null || "".equals(path)) {
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } else {
                            showBackDialog(path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Once recording finishes, the effects and upload buttons are hidden so the effect
            // cannot change under a finished clip, and the overlay animation is paused.
            mJcameraview.setOnFinishClickListener(new JCameraView.OnFinishClickListener() {
                @Override
                public void onClick(String path) {
                    recordVideoPath = path;
                    mLlEffects.setVisibility(View.GONE);
                    mLlUpload.setVisibility(View.GONE);
                    if (mLottieAnimationView != null) {
                        mLottieAnimationView.pauseAnimation();
                    }
                }
            });
            // Together with the stop listener below, this ties audio playback to the camera view's
            // start and stop callbacks, so the track plays only between them.
            mJcameraview.setOnStartListener(new JCameraView.OnStartListener() {
                @Override
                public void onStart() {
                    playAudio();
                }
            });
            mJcameraview.setOnStopListener(new JCameraView.OnStopListener() {
                @Override
                public void onStop() {
                    stopAudio();
                }
            });
            mFlSaving = findViewById(R.id.fl_saving);
            mCircleProgressBar = findViewById(R.id.circleProgressBar);
            mTvPercent = findViewById(R.id.tv_percent);
            mTvSaving = findViewById(R.id.tv_saving);
            mTvPercent.setTypeface(regular);
            mTvSaving.setTypeface(regular);


            mFlSelectAudio = findViewById(R.id.fl_select_audio);
            mTvSelectAudio = findViewById(R.id.tv_select_audio);
            Utils.setTextMarquee(mTvSelectAudio);
            mTvSelectAudio.setTypeface(regular);
            mFlSelectAudio.setOnClickListener(this);

            mIvEffects = findViewById(R.id.iv_effects);
            mTvEffects = findViewById(R.id.tv_effects);

            mIvUpload = findViewById(R.id.iv_upload);
            mTvUpload = findViewById(R.id.tv_upload);
            mIvEffects.setOnClickListener(this);
            mIvUpload.setOnClickListener(this);
            mTvEffects.setTypeface(regular);
            mTvUpload.setTypeface(regular);

            // Edit hands ProcessActivity only video_path, without is_record, videocallerid or the
            // effect, and then closes this screen.
            mJcameraview.setOnEditClickListener(new JCameraView.OnEditClickListener() {
                @Override
                public void onEdit(String path) {
                    try {
                        Intent intent = new Intent(RecordVideoActivity.this, ProcessActivity.class);
                        intent.putExtra("video_path", path);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Save passes is_record, videocallerid and the previewed effect, so ProcessActivity
            // can combine the clip with the overlay; the screen then closes.
            mJcameraview.setOnSaveClickListener(new JCameraView.OnSaveClickListener() {
                @Override
                public void onSave(String path) {
                    //跳转
                    Intent intent = new Intent(RecordVideoActivity.this, ProcessActivity.class);
                    intent.putExtra("video_path", path);
                    intent.putExtra("is_record", true);
                    intent.putExtra("videocallerid", videocallerid);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("EffectsInfo", currentEffectsInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            });

            mIvTemplates = (ImageView) findViewById(R.id.iv_templates);
            mTvTemplates = findViewById(R.id.tv_templates);
            mTvTemplates.setTypeface(regular);
            mIvTemplates.setOnClickListener(this);


            mLlEffects = findViewById(R.id.ll_effects);
            mLlUpload = findViewById(R.id.ll_upload);
            mFlEffects = findViewById(R.id.fl_effects);
            mIvEffectsCancel = findViewById(R.id.iv_effects_cancel);
            mIvEffectsDone = findViewById(R.id.iv_effects_done);
            mRecycleview = findViewById(R.id.recycleview);
            progress = findViewById(R.id.progress);

            mIvEffectsCancel.setOnClickListener(this);
            mIvEffectsDone.setOnClickListener(this);

            mFlLottie = findViewById(R.id.fl_lottie);
            // Four columns, vertical. The item decoration below relies on this column count
            // through its modulo 4.
            final MyGridLayoutManager linearLayoutManager = new MyGridLayoutManager(getApplicationContext(), 4);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            linearLayoutManager.setScrollEnabled(true);
            mRecycleview.setLayoutManager(linearLayoutManager);
            // Every cell gets 4dp top and left spacing, and only the last column also gets 4dp on
            // the right, so the grid is inset equally on both sides. Example: position 7 gives 7 %
            // 4 = 3, the fourth column, so left and right are both 4dp, which is 8px at density
            // 2.0.
            mRecycleview.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.top = convertDpToPixel(4);
                    outRect.bottom = 0;
                    int index = parent.getChildLayoutPosition(view) % 4;
                    switch (index) {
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
            selectEffectsAdapter.setHasStableIds(true);
            mRecycleview.setAdapter(selectEffectsAdapter);
            // An effect with no local video path starts the zip download, which later previews it
            // and fetches its webm. With a path, tapping a selected item removes the preview and
            // tapping an unselected one previews it. Selection is tracked by the adapter.
            selectEffectsAdapter.setOnItemClickListener(new SelectEffectsAdapter.ItemClickListener() {
                @Override
                public void onItemClick(EffectsInfo effectsInfo) {
                    try {
                        if (LogE.isLog) {
                            LogE.e("tony", "effectsInfo:" + effectsInfo.toString());
                        }
                        if (effectsInfo.getVideo_path() == null || "".equals(effectsInfo.getVideo_path())) {
                            startDownloadZip(effectsInfo);
                        } else {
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the effect that save would pass on, then detaches and stops the overlay. Setting the
     * view to null also makes a composition still loading in previewEffects skip adding its view.
     * Repeated calls are harmless because of the null check.
     */
    private void cancelPreviewEffects() {
        try {
            currentEffectsInfo = null;
            if (mLottieAnimationView != null) {
                mFlLottie.removeView(mLottieAnimationView);
                mLottieAnimationView.cancelAnimation();
                mLottieAnimationView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multiplies by display density and truncates toward zero. Example: 4dp at density 2.625 gives
     * 10.5, returned as 10px.
     */
    private int convertDpToPixel(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }


    /**
     * Yes copies the recording into the drafts folder on a pool thread and closes the screen.
     * Cancel closes without copying. Neither button deletes the file at filePath, and both close
     * through the overridden finish.
     */
    private void showBackDialog(final String filePath) {
        new androidx.appcompat.app.AlertDialog.Builder(this, R.style.NormalDialog)
                .setTitle(getResources().getString(R.string.do_you_want_draft)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.draft_ok), Toast.LENGTH_LONG).show();
                draftVideo(filePath);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        }).create().show();
        // Logged each time the dialog is built, whether it comes from the close button or a key
        // press.
        FirebaseUtils.getInstance().logEvent("recorder_exit_dialog_show");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 899 for REQUEST_MUSIC with data is taken. Any other result, such as
        // backing out of the picker, leaves the previous track and label unchanged.
        if (resultCode == 899 && requestCode == REQUEST_MUSIC && data != null) {
            selectedaudioPath = data.getStringExtra("audio_path");
            if (LogE.isLog) {
                LogE.e("tony",  "selectedaudioPath:" + selectedaudioPath);
            }
            selectedaudioName = data.getStringExtra("audio_name");
            // The label was set to marquee in initView, so long track names scroll.
            mTvSelectAudio.setText(selectedaudioName);

        }
    }

    @Override
    public void finish() {
        super.finish();
        outAnim();
    }

    /**
     * Launches without extras, so videocallerid reads as false and templates returns result 654.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, RecordVideoActivity.class);
        context.startActivity(intent);
    }

    public void outAnim() {
        overridePendingTransition(0, android.R.anim.fade_out);
    }


    // Intentionally empty.
    private void goPicker() {
    }


    /**
     * Runs after the views are posted: it reads the caller flag, then starts paging effects from
     * page 1, the field's initial value.
     */
    @Override
    protected void onViewPosted() {
        super.onViewPosted();
        videocallerid = getIntent().getBooleanExtra("videocallerid", false);
        loadEffectsData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_select_audio:
                try {
                    FirebaseUtils.getInstance().logEvent("recorder_audio_click");
                    Intent audioIntent = new Intent(this, SelectAudioActivity.class);
                    // The current choice is passed so the picker can show it as selected.
                    if(selectedaudioPath!=null&&!"".equals(selectedaudioPath)){
                        audioIntent.putExtra("selectedaudioPath",selectedaudioPath);
                    }
                    startActivityForResult(audioIntent, REQUEST_MUSIC);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_upload:
                // With storage permission SelectVideoActivity opens at once. Otherwise it opens
                // only from onGranted, and a denial leaves this screen as it is. The click event
                // is logged in both branches.
                if (PermissionUtil.checkSelfPermissionExternalStorage(getApplicationContext())) {
                    Intent intent1 = new Intent(getApplicationContext(), SelectVideoActivity.class);
                    intent1.putExtra("videocallerid", videocallerid);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    PermissionUtil.requestExternalStoragePermission(this, new PermissionUtil.PermissionCallBack() {
                        @Override
                        public void onGranted() {
                            Intent intent1 = new Intent(getApplicationContext(), SelectVideoActivity.class);
                            intent1.putExtra("videocallerid", videocallerid);
                            startActivity(intent1);
                            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }

                        @Override
                        public void onDenied() {

                        }
                    });
                }
                FirebaseUtils.getInstance().logEvent("recorder_upload_click");
                break;
            case R.id.iv_effects:
                try {
                    mFlEffects.setVisibility(View.VISIBLE);
                    FirebaseUtils.getInstance().logEvent("recorder_effects_click");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // With videocallerid set, MainActivity opens with to_templates. Otherwise result 654
            // is set before finish so the caller receives it. The screen closes in both cases.
            case R.id.iv_templates:
                FirebaseUtils.getInstance().logEvent("recorder_templates_click");
                if(videocallerid){
                    Intent intent  = new Intent(this, MainActivity.class);
                    intent.putExtra("to_templates",true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }else{
                    setResult(654);
                }
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            // Clears the adapter's selection and removes the preview but leaves the panel open for
            // another choice.
            case R.id.iv_effects_cancel:
                try {
                    selectEffectsAdapter.cancelEffects();
                    cancelPreviewEffects();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Only acts while an effect is previewed. It clears the adapter's selection and hides
            // the panel but keeps the overlay and currentEffectsInfo, so a later save still passes
            // the effect. With no preview the panel stays open.
            case R.id.iv_effects_done:
                try {
                    if (mLottieAnimationView != null) {
                        if (LogE.isLog) {
                            LogE.e("effects",  "currentEffectsInfo:" + currentEffectsInfo.toString());
                        }
                        selectEffectsAdapter.cancelEffects();
                        mFlEffects.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

        }
    }

    /**
     * Stops only when a track was chosen, mirroring playAudio, which only starts in that case.
     * Errors, such as a stop in the wrong player state, are printed and ignored.
     */
    private void stopAudio() {
        try {
            if(selectedaudioPath!=null&&!"".equals(selectedaudioPath)){
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset returns the reused player to idle so setDataSource is valid after an earlier stop.
     * Looping repeats the track for recordings longer than it. prepare is synchronous and runs on
     * the calling thread. Any failure, such as an unreadable file, is printed and the recording
     * goes on without the track.
     */
    private void playAudio() {
        try {
            if(selectedaudioPath!=null&&!"".equals(selectedaudioPath)){
                mediaPlayer.reset();
                mediaPlayer.setDataSource(selectedaudioPath);
                mediaPlayer.setLooping(true); // 设置循环播放
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The player is released and nulled, and the camera video is stopped, before the superclass
     * teardown. Each step has its own try, so a failure in one does not skip the other.
     */
    @Override
    protected void onDestroy() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mJcameraview != null) {
                mJcameraview.stopVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (mFlEffects.getVisibility() == View.VISIBLE) {
                selectEffectsAdapter.cancelEffects();
                cancelPreviewEffects();
                mFlEffects.setVisibility(View.GONE);
                return true;
            }
            if (recordVideoPath != null && !"".equals(recordVideoPath)) {
                showBackDialog(recordVideoPath);
                return true;
            }
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the recording on a pool thread because file copying blocks. The drafts folder is
     * created first so the copy has a target. DRAFT_VIDEO_SAVED is broadcast on the UI thread only
     * after the copy returns. A failure is logged and no broadcast is sent.
     */
    private void draftVideo(final String originalPath) {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    File folder = new File(FilePathUtils.DRAFTVIDEOFILEPAHT);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // The file gets a generated name from getVideoName with an .mp4 extension,
                    // whatever the source file was called.
                    String pathname = FilePathUtils.DRAFTVIDEOFILEPAHT + FilePathUtils.getVideoName() + ".mp4";
                    FilePathUtils.copyFile(originalPath, pathname);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DRAFT_VIDEO_SAVED));
                        }
                    });

                } catch (Exception err) {
                    if (LogE.isLog) {
                        LogE.e("tony", "Exception:" + err.getMessage());
                    }
                    err.printStackTrace();
                }
            }
        });
    }

    /**
     * Pauses the camera and the audio together. onResume only resumes the camera, and audio starts
     * again through playAudio on the next recording start.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mJcameraview != null) {
                mJcameraview.onPause();
            }
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mJcameraview != null) {
            mJcameraview.onResume();
        }
    }

    /**
     * Pages recursively. Each success appends its items and, when hasNext is set, increments page
     * and requests the next page. Example: with three pages the calls use 1, 2 and 3, and page
     * ends at 3. A null or empty list stops paging even when hasNext is true.
     */
    private void loadEffectsData() {
        try {
            // Shown for every page request and hidden when that page's result arrives.
            progress.setVisibility(View.VISIBLE);
            EffectManager.loadEffectsData(page, new EffectManager.CallBack() {
                @Override
                public void success(ArrayList<EffectsInfo> dataList, boolean hasNext) {
                    try {
                        progress.setVisibility(View.GONE);
                        if(dataList!=null&&dataList.size()>0){
                            selectEffectsAdapter.addDataList(dataList);
                            selectEffectsAdapter.notifyDataSetChanged();
                            if(hasNext){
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
     * Replaces the overlay with one built from the effect's downloaded zip. currentEffectsInfo is
     * set before loading, so a save passes this effect even before its animation appears. Lottie
     * parses the zip asynchronously, and the listener attaches the view only if it is still the
     * current one.
     */
    final void previewEffects(final EffectsInfo newEffectsInfo) {
        try {
            FirebaseUtils.getInstance().logEvent("preview_effects");
            currentEffectsInfo = newEffectsInfo;
            if (mLottieAnimationView != null) {
                mFlLottie.removeView(mLottieAnimationView);
            }
            mLottieAnimationView = new LottieAnimationView(this);
            // FIT_XY stretches the animation to fill the frame whatever its aspect ratio.
            mLottieAnimationView.setScaleType(ImageView.ScaleType.FIT_XY);
            final LottieAnimationView lottieView = mLottieAnimationView;
            File zipFile = new File(FilePathUtils.ZIPFILEPAHT + newEffectsInfo.getName() + ".zip");
            // The zip is expected at ZIPFILEPAHT plus the effect name plus .zip, the path
            // startDownloadZip writes. A missing file throws here and is caught below, leaving the
            // new view unattached while currentEffectsInfo still points at this effect.
            FileInputStream inputStream = new FileInputStream(zipFile);
            ZipInputStream zipStream = new ZipInputStream(inputStream);
            // A null cache key keeps Lottie from caching the composition, so each preview parses
            // the zip again.
            LottieCompositionFactory.fromZipStream(zipStream, null).addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition result) {
                    try {
                        // cancelPreviewEffects or a newer preview may have replaced the view while
                        // the composition loaded, and in that case nothing is added.
                        if (lottieView == mLottieAnimationView && mFlLottie != null) {
                            lottieView.setComposition(result);
                            // Starts from the first frame and loops for as long as the effect
                            // stays previewed.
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
     * Sends the adapter's current list to EffectManager and applies what it returns through the
     * two-argument addDataList with true. It is called after an unzip and after a webm download so
     * the grid shows the new paths. A null or empty result leaves the adapter unchanged.
     */
    final void refreshEffectsData() {
        try {
            EffectManager.refreshEffectsData(selectEffectsAdapter.getAdapterData(), new EffectManager.CallBack() {
                @Override
                public void success(ArrayList<EffectsInfo> dataList, boolean hasNext) {
                    if (dataList != null && dataList.size() > 0) {
                        selectEffectsAdapter.addDataList(dataList, true);
                        selectEffectsAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the effect's zip to ZIPFILEPAHT plus name plus .zip, then unzips it into a folder
     * of the same name. Example: name fire gives fire.zip and folder fire. Errors are ignored, so
     * a failed download leaves the video path empty and a later tap starts over.
     */
    private void startDownloadZip(final EffectsInfo effectsInfo) {
        File downFileDir = new File(FilePathUtils.ZIPFILEPAHT);
        if (!downFileDir.exists()) {
            downFileDir.mkdirs();
        }
        final String zipFilePath = FilePathUtils.ZIPFILEPAHT + effectsInfo.getName() + ".zip";
        if (LogE.isLog) {
            LogE.e("effects", "zipFilePath: " + zipFilePath);
            LogE.e("effects", "url: " + effectsInfo.getZip_source());
        }

        FileDownloader.getImpl().create(effectsInfo.getZip_source())
                .setPath(zipFilePath).setTag(0, effectsInfo).setListener(new FileDownloadListener() {
            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // The zip path must be set before unZip, which opens the archive through
                // getZip_path.
                effectsInfo.setZip_path(zipFilePath);
                unZip(effectsInfo, FilePathUtils.ZIPFILEPAHT + effectsInfo.getName());
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Small-file byte counters give a percent. Example: 512 of 2048 bytes gives 25. A
                // zero total gives a non-finite float, which is only logged.
                float percent = task.getSmallFileSoFarBytes() / (float) task.getSmallFileTotalBytes() * 100.0f;
                if (LogE.isLog) {
                    LogE.e("effects", "progress: " + (int) percent + "%");
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        }).setAutoRetryTimes(8).setCallbackProgressMinInterval(1000).setCallbackProgressTimes(1000).start();
        // The effect id is reported as soon as the download starts, before its outcome is known.
        // The report's callback does nothing.
        EffectsActionManager.actionUpload(effectsInfo.getData_id(), new EffectsActionManager.CallBack() {
            @Override
            public void success() {
            }
        });
    }

    /**
     * Extracts on a pool thread. Every entry that would land outside fileFolder is skipped,
     * directories are created, and files are written through getRealFileName. Only after all
     * entries are written is the effect saved to EffectsDb, and then the UI thread refreshes the
     * grid, previews the effect and starts the webm download. Any exception stops before the save,
     * so none of the follow-up steps run.
     */
    private void unZip(final EffectsInfo effectsInfo, final String fileFolder) {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File downFileDir = new File(fileFolder);
                    if (!downFileDir.exists()) {
                        downFileDir.mkdirs();
                    }
                    ZipFile zip = new ZipFile(effectsInfo.getZip_path());
                    try {
                        for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                            ZipEntry entry = (ZipEntry) entries.nextElement();
                            // Example: with folder /data/fx/fire, the entry ../x.json resolves to
                            // /data/fx/x.json, which does not start with /data/fx/fire plus a
                            // separator, so it is skipped.
                            if (!isWithinDir(fileFolder, entry.getName())) {
                                continue;
                            }
                            if (entry.isDirectory()) {
                                // mkdir creates only one level. Missing deeper parents for files
                                // are made later by getRealFileName.
                                String fileName = fileFolder + File.separator + entry.getName();
                                fileName = fileName.trim();
                                File ft = new File(fileName);
                                ft.mkdir();
                            } else {
                                File destFile = getRealFileName(fileFolder, entry.getName());
                                FileOutputStream fos = new FileOutputStream(destFile);
                                BufferedOutputStream bos = new BufferedOutputStream(fos);
                                BufferedInputStream bis = null;
                                try {
                                    // Bytes are copied 1024 at a time; read returns -1 at the end
                                    // of the entry, which ends the loop.
                                    bis = new BufferedInputStream(zip.getInputStream(entry));
                                    int readCount;
                                    int BUFFER = 1024;
                                    byte[] buffer = new byte[BUFFER];
                                    while ((readCount = bis.read(buffer, 0, BUFFER)) != -1) {
                                        bos.write(buffer, 0, readCount);
                                    }
                                } finally {
                                    // The nested finally closes the output even when closing the
                                    // input throws, so the file handle is not left open.
                                    try {
                                        if (bis != null) {
                                            bis.close();
                                        }
                                    } finally {
                                        bos.close();
                                    }
                                }
                            }
                        }
                    } finally {
                        // The archive is closed even when an entry fails, before the exception
                        // reaches the outer catch.
                        zip.close();
                    }
                    if (LogE.isLog) {
                        LogE.e("effects",  "解压完成");
                    }
                    EffectsDb.get().addOrUpdateUserInfoDB(effectsInfo);

                    // Runs on the UI thread because it touches the adapter and views. The order is
                    // refresh, then preview, which reads the zip itself rather than the extracted
                    // folder, then the webm download.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshEffectsData();
                            previewEffects(effectsInfo);
                            startDownloadWebm(effectsInfo);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads the effect's video to WEBMFILEPAHT plus name plus .webm. On completion video_path
     * is set, which makes later taps preview the effect instead of downloading it again. Errors
     * are ignored, so the path stays empty and the next tap repeats the zip download.
     */
    final void startDownloadWebm(final EffectsInfo effectsInfo) {
        File downFileDir = new File(FilePathUtils.WEBMFILEPAHT);
        if (!downFileDir.exists()) {
            downFileDir.mkdirs();
        }
        final String webmFilePath = FilePathUtils.WEBMFILEPAHT + effectsInfo.getName() + ".webm";
        if (LogE.isLog) {
            LogE.e("effects", "webmFilePath: " + webmFilePath);
            LogE.e("effects", "url: " + effectsInfo.getVideo_source());
        }

        FileDownloader.getImpl().create(effectsInfo.getVideo_source())
                .setPath(webmFilePath).setTag(0, effectsInfo).setListener(new FileDownloadListener() {
            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                try {
                    // The previewed effect also gets this path when it is this same effect, so the
                    // object passed to ProcessActivity on save carries it.
                    effectsInfo.setVideo_path(webmFilePath);
                    // Matched by identity or by an equal non-null name, so a previewed object that
                    // is a different instance of the same effect is updated too.
                    if (currentEffectsInfo != null && (currentEffectsInfo == effectsInfo
                            || (effectsInfo.getName() != null && effectsInfo.getName().equals(currentEffectsInfo.getName())))) {
                        currentEffectsInfo.setVideo_path(webmFilePath);
                    }
                    // The database write runs on a pool thread, and the grid refresh returns to
                    // the UI thread afterwards.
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
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Same percent calculation as the zip download: 1024 of 4096 bytes gives 25. It is
                // only logged.
                float percent = task.getSmallFileSoFarBytes() / (float) task.getSmallFileTotalBytes() * 100.0f;
                if (LogE.isLog) {
                    LogE.e("effects", "progress: " + (int) percent + "%");
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        }).setAutoRetryTimes(8).setCallbackProgressMinInterval(1000).setCallbackProgressTimes(1000).start();
    }

    /**
     * Canonical paths resolve dot segments and symbolic links before the comparison. An entry that
     * resolves to the base itself counts as inside. Appending the separator keeps a sibling such
     * as fire2 from passing as inside fire. An IOException counts as outside, so the entry is
     * skipped.
     */
    private static boolean isWithinDir(String baseDir, String entryName) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            // Backslashes become slashes first, matching how getRealFileName splits the same name.
            String target = new File(baseDir, entryName.replace("\\", "/")).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Splits the entry name on slashes after turning backslashes into slashes. Every segment but
     * the last becomes a nested folder under baseDir, created if missing, and the last segment is
     * the file. Example: anim/images/img_0.png creates baseDir/anim/images and returns
     * baseDir/anim/images/img_0.png. A name with no slash, such as data.json, gives
     * baseDir/data.json with no folder created.
     */
    static File getRealFileName(String baseDir, String absFileName) {
        absFileName = absFileName.replace("\\", "/");
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                ret = new File(ret, dirs[i]);
            }
            if (!ret.exists()) {
                ret.mkdirs();
            }
            ret = new File(ret, dirs[dirs.length - 1]);
            return ret;
        }
        ret = new File(ret, absFileName);
        return ret;
    }
}
