/*
 * Shows a grid of effect thumbnails in which at most one effect is selected by tapping. Binding
 * picks the image from each EffectsInfo: an animated GIF when a zip path is recorded, otherwise a
 * static icon with a download badge while the GIF is preloaded. Taps notify the listener, then
 * update the selected and downloading flags on the items and rebind; lastPosition remembers the
 * last tapped row so a repeat tap on it toggles instead. cancelEffects clears every selection from
 * outside.
 */
package com.velteren.callerscreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.velteren.callerscreen.GlideApp;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.baseadapter.BaseRecyleAdapter;
import com.velteren.callerscreen.bean.EffectsInfo;
import com.velteren.callerscreen.utils.RoundedCornersTransform;

import org.xutils.common.util.DensityUtil;

import pl.droidsonroids.gif.GifDrawable;

public class SelectEffectsAdapter extends BaseRecyleAdapter<EffectsInfo> {
    private Context mContext;
    private Activity activity;
    private ItemClickListener mItemClickListener;
    /**
     * Built once so every image load shares the same transform with a 2dp radius on all four
     * corners.
     */
    private final RequestOptions options;

    public SelectEffectsAdapter(Context context) {
        super(context);
        mContext = context;
        activity = (Activity) context;
        // DensityUtil.dip2px turns the 2dp radius into pixels for the current screen density.
        RoundedCornersTransform transformations = new RoundedCornersTransform(context, DensityUtil.dip2px(2));
        transformations.setNeedCorner(true, true, true, true);
        options = new RequestOptions().transform(transformations);
    }

    /**
     * Starts at 0, so the first tap on row 0 takes the toggle branch of the click handler rather
     * than the select-only branch.
     */
    private int lastPosition = 0;


    /**
     * 取消效果资源 选中的状态
     */
    public void cancelEffects() {

        // Does nothing on a null or empty list; otherwise clears every flag and rebinds all rows.
        if (mDataList != null&&mDataList.size()>0){
            for (EffectsInfo effectsInfo : mDataList) {
                effectsInfo.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }




    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_effects, parent, false);
        return new EffectsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        EffectsHolder effectsHolder = (EffectsHolder) holder;
        final EffectsInfo effectsInfo = mDataList.get(position);
        effectsInfo.getVideo_path();
        String zip_path = effectsInfo.getZip_path();
        // A non-empty zip path selects the animated preview and hides the download badge.
        if ((zip_path != null) && !"".equals(zip_path)) {
            GlideApp.with(mContext)
                    .as(GifDrawable.class)
                    .load(effectsInfo.getGif_url())
                    .apply(options)
                    .placeholder(R.drawable.image_loading)
                    .into(effectsHolder.mItemHomeImage);
            effectsHolder.mIvDownload.setVisibility(View.GONE);
        } else {
            GlideApp.with(mContext)
                    .load(effectsInfo.getIcon_url())
                    .apply(options)
                    .placeholder(R.drawable.image_loading)
                    .into(effectsHolder.mItemHomeImage);
            effectsHolder.mIvDownload.setVisibility(View.VISIBLE);
            // Preloads the GIF into Glide's cache so it can show without a fresh fetch once the
            // zip path is set.
            GlideApp.with(mContext)
                    .as(GifDrawable.class)
                    .load(effectsInfo.getGif_url())
                    .preload();
        }


        if (effectsInfo.isSelected()) {
            effectsHolder.mFlBgSelect.setBackgroundResource(R.drawable.bg_select_effects);
        } else {
            effectsHolder.mFlBgSelect.setBackground(null);
        }

        // The spinner follows the item's downloading flag, which the click handler sets.
        if (effectsInfo.isDownloading()) {
            effectsHolder.mProgress.setVisibility(View.VISIBLE);
        } else {
            effectsHolder.mProgress.setVisibility(View.GONE);
        }


        effectsHolder.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The listener is called before the flags change, so it sees the item's state
                    // from before this tap.
                    mItemClickListener.onItemClick(effectsInfo);
                    // Tapping the same row again toggles its selection; e.g. tapping row 2 twice
                    // selects and then deselects it.
                    if (position == lastPosition) {
                        if (effectsInfo.isSelected()) {
                            effectsInfo.setSelected(false);
                        } else {
                            effectsInfo.setSelected(true);
                        }

                        // An effect without a zip path is marked as downloading so the next bind
                        // shows its spinner.
                        if (effectsInfo.getZip_path() == null || "".equals(effectsInfo.getZip_path())) {
                            // 开始下载
                            effectsInfo.setDownloading(true);

                        }
                        notifyDataSetChanged();
                    } else {
                        // Tapping a different row clears all selections first, so at most one item
                        // stays selected.
                        for (EffectsInfo effectsInfo : mDataList) {
                            effectsInfo.setSelected(false);
                        }
                        notifyDataSetChanged();
                        effectsInfo.setSelected(true);
                        if (effectsInfo.getZip_path() == null || "".equals(effectsInfo.getZip_path())) {

                            // 开始下载
                            effectsInfo.setDownloading(true);

                        }
                        notifyDataSetChanged();
                    }
                    // Saved after both branches, so the next tap is compared with this row.
                    lastPosition = position;

                } catch (Exception e) {
                    // Any exception in the handler, including from the listener call, is printed
                    // and not passed on.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(EffectsInfo entity);
    }

    /**
     * Holds the views of one effect cell, looked up once per inflated layout.
     */
    private static class EffectsHolder extends RecyclerView.ViewHolder {
        private FrameLayout mItemHomeClick;
        private ImageView mItemHomeImage;
        private ImageView mIvDownload;
        private FrameLayout mFlBgSelect;
        private ProgressBar mProgress;

        EffectsHolder(View view) {
            super(view);
            mItemHomeClick = view.findViewById(R.id.item_home_click);
            mItemHomeImage = view.findViewById(R.id.item_home_image);
            mIvDownload = view.findViewById(R.id.iv_download);
            mFlBgSelect = view.findViewById(R.id.fl_bg_select);
            mProgress = view.findViewById(R.id.progress);
        }
    }
}
