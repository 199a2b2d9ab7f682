/*
 * Lists pictures as thumbnails and reports a tapped picture's DiyInfo to the listener. It reuses
 * the video item layout and hides its duration label, since pictures have no length.
 */
package com.velteren.callerscreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.baseadapter.BaseRecyleAdapter;
import com.velteren.callerscreen.bean.DiyInfo;

public class SelectPictureAdapter extends BaseRecyleAdapter<DiyInfo> {
    private Context mContext;
    private Activity activity;
    private ItemClickListener mItemClickListener;

    public SelectPictureAdapter(Context context) {
        super(context);
        mContext = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The video row layout is shared with picture rows; onBindViewHolder hides the parts
        // pictures do not use.
        View view = mInflater.inflate(R.layout.item_select_video, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoHolder pictureHolder = (VideoHolder) holder;
        final DiyInfo diyInfo = mDataList.get(position);
        pictureHolder.mTvDuration.setVisibility(View.GONE);
        // Glide loads the entry's path directly, with a placeholder shown until the image is
        // ready.
        Glide.with(mContext).load(diyInfo.getPath())
                .placeholder(R.drawable.image_loading)
                .into(pictureHolder.mItemHomeImage);
        pictureHolder.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Exceptions from the listener call, including when no listener has been set,
                    // are printed and not passed on.
                    mItemClickListener.onItemClick(diyInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so every holder is a VideoHolder.
        return 0;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(DiyInfo entity);
    }

    private static class VideoHolder extends RecyclerView.ViewHolder {
        private FrameLayout mItemHomeClick;
        private ImageView mItemHomeImage;
        private TextView mTvDuration;

        VideoHolder(View view) {
            super(view);
            mItemHomeClick = view.findViewById(R.id.item_home_click);
            mItemHomeImage = view.findViewById(R.id.item_home_image);
            mTvDuration = view.findViewById(R.id.tv_duration);
        }
    }
}
