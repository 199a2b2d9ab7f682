package com.velteren.callerscreen.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.velteren.callerscreen.cameralibrary.lisenter.ClickListener;
import com.velteren.callerscreen.cameralibrary.lisenter.JCameraListener;
import com.velteren.callerscreen.cameralibrary.view.CameraView;
import com.velteren.callerscreen.utils.FilePathUtils;

/**
 * Camera screen built in code: a full-size preview with a close button at the top left, a
 * gallery button at the bottom left and a round capture button at the bottom center. Tapping the
 * capture button starts a recording and tapping it again finishes it; a long press takes a
 * picture instead. A finished recording loops in place of the preview, with edit (bottom left)
 * and save (bottom right) buttons. Tapping the preview focuses there. The host forwards its
 * onPause and onResume.
 */
public class JCameraView extends FrameLayout implements CameraView, SurfaceHolder.Callback {
    private static final int TYPE_PICTURE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_RECORDED = 2;

    public interface OnCloseClickListener {
        /** recording: a recording was running (stop it with initStopRecord); path: the finished recording, or "". */
        void onClose(boolean recording, String path);
    }

    public interface OnFinishClickListener {
        void onClick(String path);
    }

    public interface OnStartListener {
        void onStart();
    }

    public interface OnStopListener {
        void onStop();
    }

    public interface OnEditClickListener {
        void onEdit(String path);
    }

    public interface OnSaveClickListener {
        void onSave(String path);
    }

    private final SurfaceView mSurfaceView;
    private final VideoView mVideoView;
    private final ImageView mPhoto;
    private final TextView mTip;
    private final TextView mLeft;
    private final TextView mEdit;
    private final TextView mSave;
    private final CaptureButton mCapture;
    private final CameraInterface mCamera = CameraInterface.getInstance();
    private int mState = STATE_PREVIEW;
    private boolean mResumed;
    private boolean mSurfaceReady;
    private long mRecordStart;
    private String mSaveVideoPath;
    private String mRecordedPath = "";
    private JCameraListener mJCameraListener;
    private ClickListener mLeftClickListener;
    private OnCloseClickListener mOnCloseClickListener;
    private OnFinishClickListener mOnFinishClickListener;
    private OnStartListener mOnStartListener;
    private OnStopListener mOnStopListener;
    private OnEditClickListener mOnEditClickListener;
    private OnSaveClickListener mOnSaveClickListener;

    private final Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_RECORDING) {
                setTip(FilePathUtils.getDurationString(System.currentTimeMillis() - mRecordStart));
                postDelayed(this, 1000);
            }
        }
    };

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int dp = (int) getResources().getDisplayMetrics().density;
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mState != STATE_RECORDED) {
                    handlerFoucs(event.getX(), event.getY());
                }
                return true;
            }
        });
        mVideoView = new VideoView(context);
        mVideoView.setVisibility(GONE);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mPhoto = new ImageView(context);
        mPhoto.setVisibility(GONE);
        addView(mPhoto, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTip = new TextView(context);
        mTip.setTextColor(Color.WHITE);
        mTip.setVisibility(GONE);
        LayoutParams tipLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tipLp.topMargin = 20 * dp;
        addView(mTip, tipLp);

        TextView close = addButton("\u2715", Gravity.TOP | Gravity.START, 8 * dp);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCloseClickListener != null) {
                    mOnCloseClickListener.onClose(mState == STATE_RECORDING, mRecordedPath);
                }
            }
        });
        mLeft = addButton("\u25A4", Gravity.BOTTOM | Gravity.START, 40 * dp);
        mLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLeftClickListener != null) {
                    mLeftClickListener.onClick();
                }
            }
        });
        mEdit = addButton("\u270E", Gravity.BOTTOM | Gravity.START, 40 * dp);
        mEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEditClickListener != null) {
                    mOnEditClickListener.onEdit(mRecordedPath);
                }
            }
        });
        mSave = addButton("\u2713", Gravity.BOTTOM | Gravity.END, 40 * dp);
        mSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSaveClickListener != null) {
                    mOnSaveClickListener.onSave(mRecordedPath);
                }
            }
        });
        mCapture = new CaptureButton(context);
        LayoutParams captureLp = new LayoutParams(72 * dp, 72 * dp, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        captureLp.bottomMargin = 28 * dp;
        addView(mCapture, captureLp);
        mCapture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == STATE_PREVIEW) {
                    startRecord();
                } else if (mState == STATE_RECORDING) {
                    finishRecord();
                }
            }
        });
        mCapture.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mState != STATE_PREVIEW) {
                    return false;
                }
                mCamera.takePicture(new CameraInterface.TakePictureCallback() {
                    @Override
                    public void onPicture(Bitmap bitmap) {
                        if (mJCameraListener != null) {
                            mJCameraListener.captureSuccess(bitmap);
                        }
                    }
                });
                return true;
            }
        });
        updateButtons();
    }

    private TextView addButton(String glyph, int gravity, int bottomMargin) {
        int dp = (int) getResources().getDisplayMetrics().density;
        TextView button = new TextView(getContext());
        button.setText(glyph);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        button.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(56 * dp, 56 * dp, gravity);
        lp.setMarginStart(16 * dp);
        lp.setMarginEnd(16 * dp);
        lp.topMargin = 8 * dp;
        lp.bottomMargin = bottomMargin;
        addView(button, lp);
        return button;
    }

    private void updateButtons() {
        mLeft.setVisibility(mState == STATE_PREVIEW ? VISIBLE : GONE);
        mCapture.setVisibility(mState == STATE_RECORDED ? GONE : VISIBLE);
        mCapture.setRecording(mState == STATE_RECORDING);
        mEdit.setVisibility(mState == STATE_RECORDED ? VISIBLE : GONE);
        mSave.setVisibility(mState == STATE_RECORDED ? VISIBLE : GONE);
    }

    /**
     * Folder the recordings are written to; created when missing.
     */
    public void setSaveVideoPath(String path) {
        mSaveVideoPath = path;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        mJCameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        mLeftClickListener = listener;
    }

    public void setOnCloseClickListener(OnCloseClickListener listener) {
        mOnCloseClickListener = listener;
    }

    public void setOnFinishClickListener(OnFinishClickListener listener) {
        mOnFinishClickListener = listener;
    }

    public void setOnStartListener(OnStartListener listener) {
        mOnStartListener = listener;
    }

    public void setOnStopListener(OnStopListener listener) {
        mOnStopListener = listener;
    }

    public void setOnEditClickListener(OnEditClickListener listener) {
        mOnEditClickListener = listener;
    }

    public void setOnSaveClickListener(OnSaveClickListener listener) {
        mOnSaveClickListener = listener;
    }

    private void startRecord() {
        if (mSaveVideoPath == null || mCamera.startRecord(mSurfaceView.getHolder(), mSaveVideoPath) == null) {
            return;
        }
        mState = STATE_RECORDING;
        mRecordStart = System.currentTimeMillis();
        updateButtons();
        post(mTimer);
        if (mOnStartListener != null) {
            mOnStartListener.onStart();
        }
    }

    private void finishRecord() {
        String path = mCamera.stopRecord(false);
        if (mOnStopListener != null) {
            mOnStopListener.onStop();
        }
        if (path == null) {
            resetState(TYPE_VIDEO);
            return;
        }
        mRecordedPath = path;
        Bitmap firstFrame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            firstFrame = retriever.getFrameAtTime(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mJCameraListener != null) {
            mJCameraListener.recordSuccess(path, firstFrame);
        }
        if (mOnFinishClickListener != null) {
            mOnFinishClickListener.onClick(path);
        }
        confirmState(TYPE_VIDEO);
        playVideo(firstFrame, path);
    }

    /**
     * Stops a running recording, deletes its unfinished file and returns to the live preview.
     */
    public void initStopRecord() {
        if (mState == STATE_RECORDING) {
            mCamera.stopRecord(true);
            if (mOnStopListener != null) {
                mOnStopListener.onStop();
            }
            resetState(TYPE_VIDEO);
        }
    }

    /**
     * A running recording is dropped; the camera is freed for other apps.
     */
    public void onPause() {
        mResumed = false;
        initStopRecord();
        stopVideo();
        mCamera.release();
    }

    public void onResume() {
        mResumed = true;
        if (mState == STATE_RECORDED) {
            playVideo(null, mRecordedPath);
        } else if (mSurfaceReady) {
            startPreviewCallback();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mResumed) {
            startPreviewCallback();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        initStopRecord();
        mCamera.release();
    }

    @Override
    public void startPreviewCallback() {
        mCamera.startPreview(mSurfaceView.getHolder(), getWidth(), getHeight());
    }

    @Override
    public void playVideo(Bitmap firstFrame, String url) {
        if (firstFrame != null) {
            showPicture(firstFrame, true);
        }
        mVideoView.setVisibility(VISIBLE);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mPhoto.setVisibility(GONE);
            }
        });
        mVideoView.setVideoPath(url);
        mVideoView.start();
    }

    @Override
    public void stopVideo() {
        mVideoView.stopPlayback();
        mVideoView.setVisibility(GONE);
    }

    @Override
    public void showPicture(Bitmap bitmap, boolean isVertical) {
        mPhoto.setScaleType(isVertical ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        mPhoto.setImageBitmap(bitmap);
        mPhoto.setVisibility(VISIBLE);
    }

    /**
     * Back to the live preview; the finished recording, if any, is forgotten but kept on disk.
     */
    @Override
    public void resetState(int type) {
        mState = STATE_PREVIEW;
        mRecordedPath = "";
        removeCallbacks(mTimer);
        mTip.setVisibility(GONE);
        stopVideo();
        mPhoto.setVisibility(GONE);
        mSurfaceView.setVisibility(VISIBLE);
        updateButtons();
    }

    @Override
    public void setTip(String tip) {
        mTip.setText(tip);
        mTip.setVisibility(tip == null || tip.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * A recording is done: the preview gives way to its playback with the edit and save buttons.
     */
    @Override
    public void confirmState(int type) {
        mState = STATE_RECORDED;
        removeCallbacks(mTimer);
        mTip.setVisibility(GONE);
        // Hiding the preview surface releases the camera through surfaceDestroyed.
        mSurfaceView.setVisibility(GONE);
        updateButtons();
    }

    @Override
    public boolean handlerFoucs(float x, float y) {
        return mCamera.handleFocus(x, y, mSurfaceView.getWidth(), mSurfaceView.getHeight());
    }

    /**
     * White ring with a filled center: a white dot when idle, a red rounded square while
     * recording.
     */
    private static class CaptureButton extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mRect = new RectF();
        private boolean mRecording;

        CaptureButton(Context context) {
            super(context);
        }

        void setRecording(boolean recording) {
            mRecording = recording;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float r = Math.min(getWidth(), getHeight()) / 2f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(r / 8);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r - r / 16, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            if (mRecording) {
                mPaint.setColor(0xFFFF3B30);
                float h = r * 0.4f;
                mRect.set(cx - h, cy - h, cx + h, cy + h);
                canvas.drawRoundRect(mRect, h / 3, h / 3, mPaint);
            } else {
                canvas.drawCircle(cx, cy, r * 0.72f, mPaint);
            }
        }
    }
}
