package com.velteren.callerscreen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.FlashApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of video frames. Every frame is a tenth of the screen wide, so ten frames
 * fill one screen width.
 */
public class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final List<Bitmap> mThumbs = new ArrayList<>();
    private LoadSuccessCallBack mLoadSuccessCallBack;

    public interface LoadSuccessCallBack {
        /** Runs once the last frame has been laid out. */
        void callback();
    }

    public ThumbAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the frames with a copy of the given list.
     */
    public void addThumb(List<Bitmap> thumbs) {
        mThumbs.clear();
        mThumbs.addAll(thumbs);
        notifyDataSetChanged();
    }

    public void setLoadSuccessCallBack(LoadSuccessCallBack callBack) {
        mLoadSuccessCallBack = callBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int width = Math.max(1, FlashApplication.screenWidth / 10);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(mThumbs.get(position));
        if (position == mThumbs.size() - 1 && mLoadSuccessCallBack != null) {
            final LoadSuccessCallBack callBack = mLoadSuccessCallBack;
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    callBack.callback();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mThumbs.size();
    }
}
