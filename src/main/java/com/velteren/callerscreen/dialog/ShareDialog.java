/*
 * Shows a dialog of apps that can receive a share, then sends the given text, image, audio or
 * video to the app the user taps. onCreate inflates the layout and uses three constructor flags to
 * show or hide the report, delete and unpublish rows. It then asks ReadShareAppManager for a
 * filtered or a full app list to fill a horizontal RecyclerView. In the background it tries to
 * join the given video with a share.mp4 clip, but only when the "manage" feature module is
 * installed; once the joined file exists and is non-empty, later taps share that file instead.
 * Report, delete and unpublish taps go to the caller's OnClickListener, while cancel and a
 * completed share dismiss the dialog.
 */
package com.velteren.callerscreen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.ShareVideoAdapter;
import com.velteren.callerscreen.bean.ShareAppInfo;
import com.velteren.callerscreen.ffmpeg.EpEditor;
import com.velteren.callerscreen.ffmpeg.EpVideo;
import com.velteren.callerscreen.ffmpeg.OnEditorListener;
import com.velteren.callerscreen.ffmpeg.VideoUitls;
import com.velteren.callerscreen.module.share.LoadShareCallBack;
import com.velteren.callerscreen.module.share.ReadShareAppManager;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ShareDialog extends Dialog {
    /**
     * Sent as EXTRA_TEXT only when sharing straight to a listed app; the "more" chooser sends a
     * fixed string resource instead.
     */
    private String content;
    /**
     * Selects the MIME type and attachment: 0 text, 1 image, 2 audio, 3 video for direct shares;
     * the "more" chooser treats any nonzero value as video.
     */
    private int imageOrAudio;
    /**
     * File to attach; replaced by sharePath at tap time once the merged video is ready.
     */
    private String path;
    private Context ctx;
    private ShareVideoAdapter mAdapter;
    /**
     * Replaced by a new list in each load callback; the click handler indexes it by adapter
     * position, so it must hold the same entries as the adapter.
     */
    private List<ShareAppInfo> shareAppInfos = new ArrayList<ShareAppInfo>();
    private TextView mTvDelete;
    private TextView mTvCancel;
    private TextView mTvReport;
    private TextView mTvUnpublish;
    private FrameLayout mFlDelete;
    private FrameLayout mFlCancel;
    private FrameLayout mFlReport;
    private FrameLayout mFlUnpublish;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ImageView mIvDelete;
    private View mView;
    private ShareDialog.OnClickListener listener;
    private boolean mIsShowReport;
    private boolean mIsShowUnpublish;
    /**
     * When true, all management rows are hidden and the filtered app list is loaded instead of the
     * full one.
     */
    private boolean mIsMakeFinished;
    /**
     * Cast from the constructor context, so the dialog must be created with an Activity or the
     * cast throws ClassCastException.
     */
    private Activity mActivity;
    /**
     * Volatile so a path written from the merge callback, which may run off the UI thread, is
     * visible to the click handler.
     */
    private volatile String sharePath;
    /**
     * Only stores the arguments; no views exist until onCreate runs.
     */
    public ShareDialog(Context context, int themeResId, String content, int imageOrAudio, String path, boolean
            mIsShowReport, boolean mIsShowUnpublish, boolean mIsMakeFinished, ShareDialog.OnClickListener listener) {
        super(context, themeResId);
        this.ctx = context;
        this.mActivity = (Activity) context;
        this.content = content;
        this.imageOrAudio = imageOrAudio;
        this.path = path;
        this.mIsShowReport = mIsShowReport;
        this.mIsShowUnpublish = mIsShowUnpublish;
        this.mIsMakeFinished = mIsMakeFinished;
        this.listener = listener;
    }
    /**
     * Joins videoPath with the share.mp4 clip on a pool thread and publishes the result through
     * sharePath. A null or empty path returns at once, and any exception in the task is only
     * printed, so sharing falls back to the original path.
     */
    private void addShareEnd(final String videoPath) {
        if (videoPath == null || "".equals(videoPath)) {
            return;
        }
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SplitInstallManager SplitManager = SplitInstallManagerFactory.create(ctx);
                    Set<String> installedModules = SplitManager.getInstalledModules();
                    // Without the "manage" module nothing is merged and sharePath stays null.
                    if (installedModules.contains("manage")) {
                        File fileTemp1 = new File(videoPath);
                        if (!fileTemp1.exists()) {
                            return;
                        }
                        // The native libraries are loaded through SplitInstallHelper, which loads
                        // them from the installed split, before any EpEditor call is made.
                        SplitInstallHelper.loadLibrary(mActivity, "c++_shared");
                        SplitInstallHelper.loadLibrary(mActivity, "avutil");
                        SplitInstallHelper.loadLibrary(mActivity, "swscale");
                        SplitInstallHelper.loadLibrary(mActivity, "swresample");
                        SplitInstallHelper.loadLibrary(mActivity, "avcodec");
                        SplitInstallHelper.loadLibrary(mActivity, "avformat");
                        SplitInstallHelper.loadLibrary(mActivity, "avfilter");
                        SplitInstallHelper.loadLibrary(mActivity, "avdevice");
                        // Both files sit at the root of the app's external files directory, so
                        // each run reuses the same output name.
                        String shareName = FlashApplication.getInstance().getExternalFilesDir("") + "/share.mp4";
                        final String outPutPath = FlashApplication.getInstance().getExternalFilesDir("") + "/BlingCall.mp4";
                        File file= new File(outPutPath);
                        // Removing the old output makes the exists and length check in onSuccess
                        // reflect only this run.
                        if (file.exists()){
                            file.delete();
                        }
                        File f = new File(shareName);
                        // When the clip is absent, FilePathUtils.saveShare is called with the
                        // activity before the clip is used as the second merge input.
                        if (!f.exists()) {
                            FilePathUtils.saveShare(mActivity);
                        }
                        // The given video is first and share.mp4 second in the list passed to
                        // merge.
                        ArrayList<EpVideo> epVideos = new ArrayList<EpVideo>();
                        EpVideo epVideo1 = new EpVideo(videoPath);
                        EpVideo epVideo2 = new EpVideo(shareName);
                        epVideos.add(epVideo1);
                        epVideos.add(epVideo2);
                        EpEditor.OutputOption outputOption=new EpEditor.OutputOption(outPutPath);
                        if(LogE.isLog){
                            LogE.e("rowan","Width:"+VideoUitls.getWidth(videoPath));
                            LogE.e("rowan","Height:"+VideoUitls.getHeight(videoPath));
                        }
                        // Output size copies the source video, e.g. a 720x1280 source gives a
                        // 720x1280 output, and the frame rate is fixed at 25.
                        outputOption.setWidth(VideoUitls.getWidth(videoPath));
                        outputOption.setHeight(VideoUitls.getHeight(videoPath));
                        outputOption.frameRate = 25;
                        EpEditor.merge(epVideos, outputOption, new OnEditorListener() {
                            @Override
                            public void onSuccess() {
                                try {
                                    if(LogE.isLog){
                                        LogE.e("rowan","merge:onSuccess");
                                    }
                                    File fileTemp1 = new File(outPutPath);
                                    // A missing or zero-byte output leaves sharePath null, so taps
                                    // keep sharing the original file.
                                    if (!fileTemp1.exists() || fileTemp1.length() ==0){
                                        return;
                                    }
                                    sharePath = outPutPath;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure() {
                                if(LogE.isLog){
                                    LogE.e("rowan","merge:onFailure");
                                }
                            }

                            @Override
                            public void onProgress(float progress) {
                                if(LogE.isLog){
                                    LogE.e("rowan","merge_progress:"+(int)(progress*100));
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Loads the full list of share targets; onResult copies the list, hands it to the adapter with
     * addDataList(..., true) and refreshes the view, while errors leave the list empty.
     */
    private void getShareAppList() {
        try {
            ReadShareAppManager.getShareApps(ctx, new LoadShareCallBack() {
                @Override
                public void onError() {
                }
                @Override
                public void onResult(ArrayList<ShareAppInfo> list) {
                    shareAppInfos = new ArrayList<>();
                    shareAppInfos.addAll(list);
                    mAdapter.addDataList(shareAppInfos, true);
                    mAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as getShareAppList but takes ReadShareAppManager's filtered list; chosen when
     * mIsMakeFinished is true.
     */
    private void getShareFilterList() {
        try {
            ReadShareAppManager.getShareFilterList(ctx, new LoadShareCallBack() {
                @Override
                public void onError() {
                }

                @Override
                public void onResult(ArrayList<ShareAppInfo> list) {
                    shareAppInfos = new ArrayList<>();
                    shareAppInfos.addAll(list);
                    mAdapter.addDataList(shareAppInfos, true);
                    mAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharelayout);
        mFlDelete = findViewById(R.id.fl_delete);
        mIvDelete = findViewById(R.id.iv_delete);
        mTvDelete = findViewById(R.id.tv_delete);
        mFlUnpublish = findViewById(R.id.fl_unpublish);
        mTvUnpublish = findViewById(R.id.tv_unpublish);
        mRecyclerView = findViewById(R.id.recycler_view);
        // The adapter starts with the initial empty list; the load callbacks fill it later.
        mAdapter = new ShareVideoAdapter(mActivity, shareAppInfos);
        mLinearLayoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new ShareVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                try {
                    // Read at tap time, so a tap before the merge finishes shares the original
                    // file, and a later tap shares the merged one.
                    if (sharePath != null){
                        path = sharePath;
                    }
                    final ShareAppInfo shareAppInfo = shareAppInfos.get(position);
                    // The "more" entry is a pseudo target that opens the system chooser instead of
                    // a specific app.
                    if (shareAppInfo.getAppPkgName().equals("more")) {
                        FirebaseUtils.getInstance().logEvent("click_share_more");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        if (imageOrAudio == 0) {//文本
                            intent.setType("text/plain");
                        } else {
                            intent.setType("video/*");
                            if (Build.VERSION.SDK_INT >= 24) {
                                Uri photoUri = FileProvider.getUriForFile(ctx, Utils.getPackageNameString(ctx),
                                        new File(path));
                                intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                            } else {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                            }
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, ctx.getResources().getString(R.string.video_share_text));
                        // NEW_TASK lets the share start as its own task from this dialog's
                        // context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(Intent.createChooser(intent, ctx.getResources().getString(R.string.share)));

                    } else {
                        FirebaseUtils.getInstance().logEvent("click_share_apps");
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // An explicit component sends the intent to the listed app's activity
                        // without a chooser.
                        intent.setComponent(new ComponentName(shareAppInfo.getAppPkgName(),
                                shareAppInfo.getAppLauncherClassName()));
                        switch (imageOrAudio) {
                            case 0:
                                intent.setType("text/plain");
                                break;
                            // Image and audio use the same FileProvider and file-URI split as
                            // video, differing only in MIME type.
                            case 1://图
                                intent.setType("image/*");
                                if (Build.VERSION.SDK_INT >= 24) {
                                    Uri photoUri = FileProvider.getUriForFile(getContext(),
                                            Utils.getPackageNameString(ctx), new File(path));
                                    intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                                } else {
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                                }
                                break;
                            case 2://音频
                                intent.setType("audio/*");
                                if (Build.VERSION.SDK_INT >= 24) {
                                    Uri photoUri = FileProvider.getUriForFile(getContext(), Utils.getPackageNameString
                                            (ctx), new File(path));
                                    intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                                } else {
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                                }
                                break;
                            case 3://视频
                                intent.setType("video/*");
                                if (Build.VERSION.SDK_INT >= 24) {
                                    Uri photoUri = FileProvider.getUriForFile(getContext(), Utils.getPackageNameString
                                            (ctx), new File(path));
                                    intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                                } else {
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                                }
                                break;
                            // Any other value sends the intent with no type and no stream,
                            // carrying only the text.
                            default:
                                break;
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, content);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    }
                    // Reached only when the intent starts; an exception skips dismiss and the
                    // dialog stays open.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        TextView tvShareTitle = findViewById(R.id.tv_share_title);
        mFlCancel = findViewById(R.id.fl_cancel);
        mTvCancel = findViewById(R.id.tv_cancel);
        mFlReport = findViewById(R.id.fl_report);
        mTvReport = findViewById(R.id.tv_report);
        mView = findViewById(R.id.view);
        // Report and delete are mutually exclusive: a report flag shows report and hides delete,
        // otherwise delete shows.
        if (mIsShowReport) {
            mView.setVisibility(View.VISIBLE);
            mFlReport.setVisibility(View.VISIBLE);
            mFlDelete.setVisibility(View.GONE);
        } else {
            mView.setVisibility(View.VISIBLE);
            mFlReport.setVisibility(View.GONE);
            mFlDelete.setVisibility(View.VISIBLE);
        }
        // Unpublish visibility is set independently of the report and delete choice.
        if (mIsShowUnpublish) {
            mView.setVisibility(View.VISIBLE);
            mFlUnpublish.setVisibility(View.VISIBLE);
        }else {
            mFlUnpublish.setVisibility(View.GONE);
        }
        // Runs last so it overrides the earlier choices and hides the divider and every action
        // row.
        if (mIsMakeFinished) {
            mView.setVisibility(View.GONE);
            mFlReport.setVisibility(View.GONE);
            mFlDelete.setVisibility(View.GONE);
            mFlUnpublish.setVisibility(View.GONE);
        }
        mFlReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only notifies the caller; the dialog stays open unless the listener dismisses
                // it.
                listener.onReportClick();
            }
        });
        mFlUnpublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUnpublishClick();
            }
        });
        // One shared Roboto Regular typeface is applied to the title and every row label.
        Typeface typeface = TypeFaceUtil.getRobotoRegular();
        tvShareTitle.setTypeface(typeface);
        mTvCancel.setTypeface(typeface);
        mTvReport.setTypeface(typeface);
        mTvDelete.setTypeface(typeface);
        mTvUnpublish.setTypeface(typeface);
        mFlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mFlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteClick();
            }
        });
        // The list request is asynchronous; its callback fills the adapter after onCreate returns.
        if (mIsMakeFinished) {
            getShareFilterList();
        }else {
            getShareAppList();
        }
        // Started last, after the list request; the path used for sharing changes only once the
        // merge succeeds.
        addShareEnd(path);
    }
    /**
     * Caller hooks for the three management rows; delete, report and unpublish each map to one
     * method.
     */
    public interface OnClickListener {
        void onReportClick();
        void onDeleteClick();
        void onUnpublishClick();
    }
}
