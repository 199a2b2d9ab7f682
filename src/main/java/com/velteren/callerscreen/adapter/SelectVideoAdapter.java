/*
 * Lists videos in a grid; each cell shows an image that Glide loads from the item's path, plus the
 * item's duration text. A tap on a cell hands that cell's DiyInfo to the registered
 * ItemClickListener. The adapter keeps no selection state, so what happens after a pick is up to
 * the listener.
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

/**
 * 自定义模板选择视频
 */

public class SelectVideoAdapter extends BaseRecyleAdapter<DiyInfo> {

    private Context mContext;
    private Activity activity;
    private ItemClickListener mItemClickListener;

    public SelectVideoAdapter(Context context){
        super(context);
        mContext =context;
        // Needs an Activity context; any other Context fails this cast during construction.
        activity = (Activity) context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final VideoHolder holder = (VideoHolder) viewHolder;
        final DiyInfo info = mDataList.get(position);

        // The duration is shown exactly as the item returns it, with no formatting here.
        holder.mTvDuration.setText(info.getDuration());

        // No RequestOptions are applied, so these cells keep square corners, unlike the photo
        // grid. The placeholder shows until Glide finishes loading.
        Glide.with(mContext).load(info.getPath())
                .placeholder(R.drawable.image_loading)
                .into(holder.mItemHomeImage);

        holder.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Register the listener before the first tap. The call sits inside the try, so
                    // anything it throws, including a missing listener, is only printed.
                    mItemClickListener.onItemClick(info);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Single view type; viewType is ignored when holders are created.
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View layoutView = mInflater.inflate(R.layout.item_select_video, parent, false);
        RecyclerView.ViewHolder holder = new VideoHolder(layoutView);
        return holder;
    }

    private static class VideoHolder extends RecyclerView.ViewHolder {
        private FrameLayout mItemHomeClick;
        private ImageView mItemHomeImage;
        private TextView mTvDuration;

        VideoHolder(View itemView) {
            super(itemView);
            mItemHomeClick = itemView.findViewById(R.id.item_home_click);
            mItemHomeImage = itemView.findViewById(R.id.item_home_image);
            mTvDuration = itemView.findViewById(R.id.tv_duration);
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
    public interface ItemClickListener {
        void onItemClick(DiyInfo info);
    }

}
