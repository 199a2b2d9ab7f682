/*
 * Shows the photos already chosen as thumbnails, each with a remove icon. The adapter never
 * removes anything itself. Tapping the icon reports the bound position through ItemClickListener,
 * and the owner must then update the data and refresh the list so that later positions stay
 * correct. Images load through Glide with a placeholder only.
 */
package com.velteren.callerscreen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.baseadapter.BaseRecyleAdapter;
import com.velteren.callerscreen.bean.DiyInfo;

/**
 * 已选照片列表
 */

public class SelectedPhotoAdapter extends BaseRecyleAdapter<DiyInfo> {

    private Context mContext;
    private Activity activity;
    private ItemClickListener mItemClickListener;

    public SelectedPhotoAdapter(Context context){
        super(context);
        mContext =context;
        // The Context passed in must be an Activity, or construction fails with
        // ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        final VideoHolder holder = (VideoHolder) viewHolder;
        final DiyInfo info = mDataList.get(position);

        // A plain load, without the rounded-corner transform that the picker grid uses.
        Glide.with(mContext).load(info.getPath())
                .placeholder(R.drawable.image_loading)
                .into(holder.mIvPhoto);

        // Only the remove icon takes taps. It reports the index from the last bind, so rows must
        // be rebound after a removal for the index to match mDataList.
        holder.mIvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Passes an index rather than the DiyInfo, so the listener looks the item up
                    // in its own list. If no listener is set, the tap only prints a stack trace.
                    mItemClickListener.onItemClick(position);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The selected_photo_itme layout must define iv_photo and iv_remove, or the holder fields
        // stay null.
        View layoutView = mInflater.inflate(R.layout.selected_photo_itme, parent, false);
        RecyclerView.ViewHolder holder = new VideoHolder(layoutView);
        return holder;
    }

    private static class VideoHolder extends RecyclerView.ViewHolder {
        private ImageView mIvPhoto,mIvRemove;


        VideoHolder(View itemView) {
            super(itemView);
            mIvPhoto = itemView.findViewById(R.id.iv_photo);
            mIvRemove = itemView.findViewById(R.id.iv_remove);
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
    public interface ItemClickListener {
        void onItemClick(int p);
    }

}
