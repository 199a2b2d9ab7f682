/*
 * Lets the user pick a segment of at most 15 seconds from the video whose path arrives in the
 * "video_path" extra, and returns the chosen start and end in milliseconds with result code 987.
 * onViewPosted prepares a preview player and starts a background task that pulls frames with
 * MediaMetadataRetriever. The frames reach the main thread through MyHandler in a fixed order:
 * clear, one add per frame, then submit to the thumbnail adapter. Scrolling the strip and dragging
 * the ThumbnailView borders both recompute the shared mStartTime, mEndTime and mThumbSelTime. The
 * play button previews that range, and a Timer polls once a second to stop playback at mEndTime.
 */
package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.ThumbAdapter;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.view.CirclePercentView;
import com.velteren.callerscreen.view.RoundRecycleView;
import com.velteren.callerscreen.view.ThumbnailView;
import com.velteren.callerscreen.view.video.ScalableVideoView;
import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.util.VideoProgressListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ClipActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for MyHandler; SAVE_BITMAP carries the frame index in arg1 and the Bitmap in
     * obj.
     */
    private static final int SAVE_BITMAP = 1;
    private static final int SUBMIT = 2;
    private static final int ClEAR_BITMAP = 3;

    private ImageView mIvClipBlack;
    private ImageView mIvClipDone;
    private ScalableVideoView mVideoView;
    private ImageView mIvPlay;
    private RelativeLayout mRlClip;

    private TextView mTvStartTime, mTvEndTime;
    private RoundRecycleView mLocalRecyclerView;
    private ThumbnailView mLocalThumbView;

    /**
     * Whole seconds, set from the prepared player; the range math uses mVideoDuration in
     * milliseconds instead.
     */
    private int duration;
    /**
     * Video length in milliseconds, read from the metadata in initThumbs; every start and end
     * computation scales by it.
     */
    public int mVideoDuration;
    /**
     * Selection start in milliseconds, derived from the strip position; it is returned as
     * "startTime" when the user confirms.
     */
    public float mStartTime ;
    /**
     * Selection end in milliseconds, usually start plus mThumbSelTime seconds and clamped to the
     * video length; the play timer stops here and it is returned as "endTime".
     */
    public float mEndTime ;
    public float mPlayEndTime = 15000.0F;


    private Uri selectedVideoUri;
    private String video_path;
    private Typeface typeface;

    public AsyncTask<Void, Void, Boolean> mAsyncTask;
    private Handler myHandler = new MyHandler(this);
    /**
     * Filled only on the main thread by MyHandler, in frame order, then handed to the adapter on
     * SUBMIT.
     */
    private List<Bitmap> mThumbBitmap = new ArrayList<>();
    public ThumbAdapter mThumbAdapter;
    public LinearLayoutManager mLinearLayoutManager;

    /**
     * Selection length in whole seconds, kept between 0 and 15; a shorter video caps it at its own
     * length.
     */
    public int mThumbSelTime = 15;

    public int mRecyclerWidth;
    public int mTotolWidth;
    /**
     * Last horizontal scroll offset of the strip in pixels; the border listener reuses it, so it
     * stays 0 until the first scroll.
     */
    public int mHorizontalScrollOffset;

    public String mVideoRotation;

    private LinearLayout mLlExporting;
    private CirclePercentView mCircleProgressBar;
    private TextView mTvPercent;
    private TextView mTvExporting;

    public int mVideoWidth;
    public int mVideoHeight;
    private boolean isLandscape ;
    private Timer mTimer;
    /**
     * Playback resume point in milliseconds, saved on pause and stop and used by play when the
     * start is 0.
     */
    private int stopPosition;
    private boolean isPlaying;
    private TimerTask playTimerTask;

    /**
     * Holds the activity only weakly, so queued thumbnail messages don't keep a finished activity
     * alive; messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<ClipActivity> mWeakReference;

        public MyHandler(ClipActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // The handler was created on the main thread with the default constructor, so this
            // always runs on that thread and touches views directly.
            ClipActivity activity = mWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case SAVE_BITMAP:
                        try {
                            if (activity.mThumbBitmap != null) {
                                // Adds at index arg1 rather than appending; because CLEAR arrives
                                // first and frames are sent in order from one thread, the indices
                                // are 0, 1, 2 and so on, so each add lands at the end. A null
                                // frame from the retriever is stored as is.
                                activity.mThumbBitmap.add(msg.arg1, (Bitmap) msg.obj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case SUBMIT:
                        try {
                            // SUBMIT is sent from onPostExecute, so it is queued behind every
                            // SAVE_BITMAP message and the adapter receives the complete list.
                            activity.mThumbAdapter.addThumb(activity.mThumbBitmap);
                            activity.mThumbAdapter.setLoadSuccessCallBack(new ThumbAdapter.LoadSuccessCallBack() {
                                @Override
                                public void callback() {
                                    // Measured only once the adapter reports loading done, because
                                    // extent and range are meaningless before the strip has its
                                    // items.
                                    activity.mRecyclerWidth = activity.mLocalRecyclerView.computeHorizontalScrollExtent();
                                    activity.mTotolWidth = activity.mLocalRecyclerView.computeHorizontalScrollRange();
                                    if (LogE.isLog) {
                                        LogE.e("clipdev", "mRecyclerWidth:" + activity.mRecyclerWidth);
                                        LogE.e("clipdev", "mTotolWidth:" + activity.mTotolWidth);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case ClEAR_BITMAP:
                        try {
                            activity.mThumbBitmap.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

        }
    }

    @Override
    protected void onViewPosted() {
        super.onViewPosted();
        // Without a parseable "video_path" nothing is initialised, and the Timer used by the play
        // button is never created.
        video_path = getIntent().getStringExtra("video_path");
        if (null != video_path)
            selectedVideoUri = Uri.parse(video_path);
        if (LogE.isLog) {
            LogE.e("clipdev", "video_paht:" + video_path);
            LogE.e("clipdev", "selectedVideoUri:" + selectedVideoUri);
        }
        if (null != selectedVideoUri) {
            mTimer = new Timer();
            // initThumbs runs before initThumbView, but its SUBMIT message is handled on the main
            // thread only after this method returns, so mThumbAdapter exists by then.
            initVideo(selectedVideoUri);
            initThumbs(selectedVideoUri);
            initThumbView();
            initListener();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // While the export overlay is shown, back is swallowed so the activity can't
                // finish mid-export.
                if (mLlExporting.getVisibility() == View.VISIBLE) {
                    return true;
                }
                Intent intent = new Intent();
               intent.putExtra("is_clip",false);
                // Cancel path: same result code 987 as success, told apart by "is_clip" being
                // false.
                setResult(987, intent);
                finish();
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initListener() {
        mLocalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Range is re-read on every scroll because it stays unknown until items are laid
                // out.
                mTotolWidth = mLocalRecyclerView.computeHorizontalScrollRange();
                mHorizontalScrollOffset = mLocalRecyclerView.computeHorizontalScrollOffset();
                float currntLeftInterval = mLocalThumbView.getLeftInterval();
                // Maps the left border's absolute pixel position in the strip to a fraction of the
                // video. Example: left border 100 px, offset 500 px, range 2000 px gives a ratio
                // of 0.3, so a 60 000 ms video starts at 18 000 ms and ends at 33 000 ms with a 15
                // s selection.
                float ratio = (currntLeftInterval + mHorizontalScrollOffset) / mTotolWidth;
                mStartTime = mVideoDuration * ratio;
                // The start is truncated to whole milliseconds before adding the selection length.
                mEndTime = (int) mStartTime + mThumbSelTime * 1000;
                if (mVideoDuration < 15000) {
                    if (LogE.isLog)
                        LogE.e("clipdev", "mVideoDuration:" + mVideoDuration);
                    // For a video shorter than 15 s, the full screen width stands for the whole
                    // video, so the minimum border gap equals 6 seconds of it. Example: a 1080 px
                    // screen and 10 000 ms give 108 px per second and a 648 px minimum.
                    double onesecInterval = FlashApplication.screenWidth / (mVideoDuration / 1000d);
                    double sixsecInterval = onesecInterval * 6;
                    mLocalThumbView.setMinInterval((int) sixsecInterval);
                } else {
                    // For longer videos the screen spans 15 s, so the minimum gap is 5 seconds'
                    // width. Example: 1080 / 15 = 72 px per second, times 5 = 360 px.
                    double onesecInterval = FlashApplication.screenWidth / 15d;
                    double sixsecInterval = onesecInterval * 5;
                    mLocalThumbView.setMinInterval((int) sixsecInterval);
                }
                // Clamp so a selection near the end never runs past the video.
                if (mEndTime > mVideoDuration) {
                    mEndTime = mVideoDuration;
                }
                mTvStartTime.setText(FilePathUtils.getDurationString((long) mStartTime));
                mTvEndTime.setText(FilePathUtils.getDurationString((long) mEndTime));
                Log.e("clipdev", "onScrolled: mStartTime:" + mStartTime + "mEndTime:" + mEndTime);
            }
        });

        mLocalThumbView.setOnScrollBorderListener(new ThumbnailView.OnScrollBorderListener() {
            @Override
            public void OnScrollBorder(float leftBorder, float rightBorder) {
                mTotolWidth = mLocalRecyclerView.computeHorizontalScrollRange();
                float currntLeftInterval = mLocalThumbView.getLeftInterval();
                // Uses the offset saved by the last onScrolled call, not a fresh reading, so the
                // start matches the strip as last scrolled.
                float ratio = (currntLeftInterval + mHorizontalScrollOffset) / mTotolWidth;
                mStartTime = mVideoDuration * ratio;
                float currenRightInterval = mLocalThumbView.getRightInterval();
                int totalSec = 15;
                if (mVideoDuration < 15000)
                    totalSec = mVideoDuration / 1000;
                // Converts the border gap in pixels to whole seconds, assuming the screen width
                // spans totalSec. Example: a 540 px gap on a 1080 px screen with totalSec 15 gives
                // 7 s after truncation.
                mThumbSelTime = (int) ((currenRightInterval - currntLeftInterval) * totalSec / (FlashApplication.screenWidth));
                float totalWidth = mLocalThumbView.getTotalWidth();
                if(LogE.isLog)
                LogE.e("clipdev","mThumbSelTime:"+mThumbSelTime);
                // When the right border sits at the very end, the selection becomes all remaining
                // whole seconds from the start instead of the pixel estimate.
                if (currenRightInterval == totalWidth) {
                    mThumbSelTime = (mVideoDuration - ((int) mStartTime)) / 1000;
                }
                // Enforces the 15 s maximum whatever the border math produced.
                if (mThumbSelTime > 15) {
                    mThumbSelTime = 15;
                }
                mTvStartTime.setText(FilePathUtils.getDurationString((long) mStartTime));
                // Unlike the scroll path, the end is not clamped to the video length here.
                mEndTime = mStartTime + mThumbSelTime * 1000;
                mPlayEndTime = mEndTime;
                Log.e("clipdev", "setOnScrollBorderListener: mStartTime:" + mStartTime + "mEndTime:" + mEndTime);

                // mStartTime is already in milliseconds
                mVideoView.seekTo((int) mStartTime);
            }

            // Called when a drag settles; it refreshes both labels from the values already
            // computed.
            @Override
            public void onScrollStateChange() {
                Log.e("clipdev", "onScrollStateChange: startTime" + mStartTime + "             endTime ===             " + mEndTime);
                mTvStartTime.setText(FilePathUtils.getDurationString((long) mStartTime));
                mTvEndTime.setText(FilePathUtils.getDurationString((long) mEndTime));
                FirebaseUtils.getInstance().logEvent("clip_activity_click_clip");

            }
        });
    }

    private void initThumbView() {
        mThumbAdapter = new ThumbAdapter(this);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mLocalRecyclerView.setLayoutManager(mLinearLayoutManager);
        mLocalRecyclerView.setAdapter(mThumbAdapter);
        // Starting minimum border gap of one sixth of the screen; onScrolled replaces it once the
        // video length is known.
        mLocalThumbView.setMinInterval(FlashApplication.screenWidth / 6);
    }

    private void initThumbs(final Uri uri) {
        final MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
        try {
            mRetriever.setDataSource(getApplicationContext(), uri);
            // Rotation is stored as the raw metadata string; parseInt below throws if width,
            // height or duration is missing, and the catch then releases the retriever.
            mVideoRotation = mRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            mVideoWidth = Integer.parseInt(mRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = Integer.parseInt(mRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if(LogE.isLog)
            LogE.e("clipdev","mVideoWidth:"+mVideoWidth+"mVideoHeight:"+mVideoHeight);
            //横屏
            if (mVideoHeight < mVideoWidth) {
                isLandscape = true;
            }
            mVideoDuration = Integer.parseInt(mRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int sceond = mVideoDuration / 1000;
            // Selection length is 15 s, or the whole-second length of a shorter video. Example: 9
            // 500 ms gives 9.
            if (sceond > 15) {
                mThumbSelTime = 15;
            } else {
                mThumbSelTime = mVideoDuration / 1000;
            }
            // mEndTime starts as the selection end in milliseconds. For the label, adding 100 ms
            // lets a 14 900 ms clip count as 15 s. The strip listeners later update it.
            mEndTime = mThumbSelTime * 1000;
            // A video from 14 900 ms upward is labelled as 15 s.
            if ((mVideoDuration + 100) / 1000 < 15) {
                mTvEndTime.setText(FilePathUtils.getDurationString(mVideoDuration));
            } else {
                mTvEndTime.setText(FilePathUtils.getDurationString( 15000));
            }

            final int frameCount;
            final int timePerSecond;
            // Frame step is in microseconds, the unit getFrameAtTime takes. Near 15 s the video is
            // split into 10 frames. Example: 15 000 ms gives 1 500 * 1000 = 1 500 000 µs, one
            // frame every 1.5 s.
            if (mVideoDuration >= 14900 && mVideoDuration < 15300) {
                frameCount = 10;
                timePerSecond = mVideoDuration / frameCount * 1000;
            } else if (mVideoDuration >= 15000) {
                frameCount = mVideoDuration * 1000 / (15 * 100000);
                timePerSecond = 15 * 100000;
            } else {
                // Shorter videos also get 10 frames. Example: 8 000 ms gives a step of 800 000 µs.
                frameCount = 10;
                timePerSecond = mVideoDuration / frameCount * 1000;
            }
            mAsyncTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {

                    // Sent before any frame so that earlier bitmaps are gone and the index-based
                    // adds start from an empty list.
                    myHandler.sendEmptyMessage(ClEAR_BITMAP);
                    for (int i = 0; i < frameCount; i++) {
                        final int frameTime = i * timePerSecond;
                        // The retriever is shared with this background thread and is used after
                        // initThumbs has returned; OPTION_CLOSEST_SYNC picks the nearest sync
                        // frame to the requested time.
                        Bitmap bitmap = mRetriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        Message message = myHandler.obtainMessage();
                        message.what = SAVE_BITMAP;
                        message.obj = bitmap;
                        message.arg1 = i;
                        Log.e("clipdev", "doInBackground: " + i);
                        myHandler.sendMessage(message);
                    }
                    try {
                        // Released here, once all frames are taken; the catch below releases it
                        // only when setup failed before the task started.
                        mRetriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // onPostExecute runs on the main thread after the loop, so SUBMIT follows
                    // every frame message.
                    myHandler.sendEmptyMessage(SUBMIT);
                }
            };
            mAsyncTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                mRetriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    private void initVideo(final Uri uri) {
        try {
            mVideoView.setDataSource(this, uri);
            mVideoView.setLooping(false);
            mVideoView.prepare(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Stored as whole seconds.
                    duration = mp.getDuration() / 1000;
                    mTvStartTime.setText(FilePathUtils.getDurationString( 0));
                    mp.setLooping(false);
                    // Muted so the brief start before pausing makes no sound; volume is restored
                    // for later playback.
                    mVideoView.setVolume(0,0);
                    mVideoView.start();
                    mVideoView.pause();
                    // The starting resume point is wherever the player sits after that start and
                    // pause.
                    stopPosition = mVideoView.getCurrentPosition();
                    mVideoView.setVolume(1,1);
                }
            });
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(LogE.isLog)
                    LogE.e("clipdev", "onCompletion");
                }
            });
            mVideoView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initView() {
        // The views looked up here are used by the init methods that onViewPosted calls.
        setContentView(R.layout.activity_clip);
        typeface = TypeFaceUtil.getRobotoRegular();
        mIvClipBlack = findViewById(R.id.iv_clip_black);
        mIvClipDone = findViewById(R.id.iv_clip_done);
        mVideoView = findViewById(R.id.videoView);
        mIvPlay = findViewById(R.id.iv_play);
        mRlClip = findViewById(R.id.rl_clip);
        mTvStartTime = findViewById(R.id.tv_start_time);
        mTvEndTime = findViewById(R.id.tv_end_time);
        mLocalRecyclerView = findViewById(R.id.local_recycler_view);
        mLocalThumbView = findViewById(R.id.local_thumb_view);

        mLlExporting = findViewById(R.id.ll_exporting);
        mCircleProgressBar = findViewById(R.id.circleProgressBar);
        mTvPercent = findViewById(R.id.tv_percent);
        mTvExporting = findViewById(R.id.tv_exporting);
        mTvPercent.setTypeface(typeface);
        mTvExporting.setTypeface(typeface);

        mIvClipBlack.setOnClickListener(this);
        mIvClipDone.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);

        mTvStartTime.setTypeface(typeface);
        mTvEndTime.setTypeface(typeface);
        FirebaseUtils.getInstance().logEvent("clip_activity_show");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clip_black: {
                // Back arrow: same cancel result as the hardware back key.
                Intent intent = new Intent();
                intent.putExtra("is_clip",false);
                setResult(987, intent);
                finish();
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                break;
            }
            case R.id.iv_clip_done:
                try {
                    FirebaseUtils.getInstance().logEvent("clip_activity_click_done");
                    // Stops a running preview and its timer before returning the range.
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                        isPlaying = false ;
                        stopPosition = mVideoView.getCurrentPosition();
                        mIvPlay.setImageResource(R.drawable.iv_clip_play);
                        if(playTimerTask!=null)
                        playTimerTask.cancel();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("is_clip",true) ;
                    // Start and end are truncated to int milliseconds for the caller.
                    intent.putExtra("startTime",(int)mStartTime);
                    intent.putExtra("endTime",(int)mEndTime);
                    setResult(987,intent);
                    finish();
                    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_play:
                try {
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                        isPlaying = false ;
                        stopPosition = mVideoView.getCurrentPosition();
                        mIvPlay.setImageResource(R.drawable.iv_clip_play);
                        if(playTimerTask!=null)
                        playTimerTask.cancel();
                    } else {
                        // A nonzero selection start always wins, so play restarts from the
                        // selection start; with start 0, playback resumes from the saved
                        // stopPosition.
                        if (mStartTime != 0) {
                            stopPosition = (int) mStartTime;
                        }
                        if(LogE.isLog)
                        LogE.e("clipdev","stopPosition:"+stopPosition);
                        mVideoView.seekTo(stopPosition);
                        mVideoView.start();
                        // On natural completion the button and state reset, and the next play
                        // begins at the selection start.
                        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if(LogE.isLog)
                                LogE.e("clipdev","setOnCompletionListener");
                                isPlaying = false;
                                stopPosition = (int)mStartTime;
                                mIvPlay.setImageResource(R.drawable.iv_clip_play);
                                if(playTimerTask!=null)
                                    playTimerTask.cancel();
                            }
                        });
                        isPlaying = true;
                        mIvPlay.setImageResource(R.drawable.edit_pause_56dp);
                        // Polls once a second on the main thread via post, so playback can run up
                        // to about a second past mEndTime before it is paused and rewound to
                        // mStartTime.
                        playTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                mTvStartTime.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Log.e("clipdev","mStartTime:"+(int) mStartTime);
                                            Log.e("clipdev","mPlayEndTime:"+(int) mEndTime);
                                            int current = mVideoView.getCurrentPosition();
                                            if (current >= (int) mEndTime) {
                                                mVideoView.pause();
                                                mVideoView.seekTo((int) mStartTime);
                                                isPlaying = false;
                                                stopPosition = (int)mStartTime;
                                                mIvPlay.setImageResource(R.drawable.iv_clip_play);
                                                if (playTimerTask != null)
                                                    playTimerTask.cancel();
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        };
                        // Cancelling a TimerTask stops only that task, so the same Timer takes a
                        // new task on each play.
                        mTimer.schedule(playTimerTask, 0, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Exports the range between startTime and endTime (milliseconds) to a fixed clip.mp4 on a pool
     * thread, showing the progress overlay meanwhile.
     */
    private void clipVideo(final int startTime, final int endTime) {
        mLlExporting.setVisibility(View.VISIBLE);
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String dirPath = FilePathUtils.DIYVIDEOFILEPAHT;
                    File mFilePath = new File(dirPath);
                    if (!mFilePath.exists()) {
                        mFilePath.mkdirs();
                    }
                    String videopath = dirPath + "clip" + ".mp4";
                    final File outputFile = new File(videopath);
                    // Any earlier clip.mp4 is deleted so the new export replaces it.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    if (LogE.isLog)
                        LogE.e("clipdev", "mStartTime:" + startTime + "  mEndTime:" + endTime);
                    VideoProcessor.cutVideo(getApplicationContext(), selectedVideoUri, videopath, startTime, endTime, new VideoProgressListener() {

                        //这个回调在异步线程里面
                        @Override
                        public void onProgress(final float progress) {
                            try {
                                if (LogE.isLog)
                                    LogE.e("clipdev", "cutVideo_progress:" + (int) (progress * 100));
                                // Progress values of 1.1 or more are ignored; the rest are turned
                                // into a percentage and posted to the main thread because the
                                // callback runs off it.
                                if (progress < 1.1F) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                int current = (int) (progress * 100);
                                                if (LogE.isLog)
                                                    LogE.e("clipdev", "current:" + current);
                                                //更新进度
                                                mCircleProgressBar.setPercentage(current);
                                                mTvPercent.setText(current + "%");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    // Runs after cutVideo returns and passes the output File as a serializable
                    // extra with result code 987.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("video_path", outputFile);
                            setResult(987, intent);
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });
                } catch (Exception e) {
                    mLlExporting.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending play-timer polls so they don't touch views after destruction.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (null != mVideoView) {
            // The player is stopped and released only when isNullPlay() returns true, and the
            // field is then cleared.
            if (mVideoView.isNullPlay()) {
                try {
                    mVideoView.stop();
                    mVideoView.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mVideoView = null;
            }
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Saves the position before pausing so onRestart can resume from it.
            stopPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {

            // Resumes only if a preview was running when the activity left the screen.
            if (isPlaying) {
                mVideoView.seekTo(stopPosition);
                mVideoView.start();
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
    protected void onStop() {
        super.onStop();
        try {
            // Same save-then-pause as onPause, for when the activity is fully hidden.
            stopPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
