/*
 * Binds a list of HomeInfo items into RecyclerView rows of call-screen previews, each inflated
 * from item_callscreen. Items flagged as gravity show a back layer and four front
 * GravityRotationImageView layers, loaded from files under the item's path and handed to a
 * GravityRotationHelper. Other items show one thumbnail with the rounded-corner RequestOptions
 * built in the constructor. The list is the caller's own List object, which addDataList extends or
 * replaces. Each row tap goes through changeStatus to the one OnItemClickListener set by
 * setOnItemClickListener.
 */
package com.velteren.callerscreen.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.gravity.GravityRotationHelper;
import com.velteren.callerscreen.gravity.GravityRotationImageView;
import com.velteren.callerscreen.utils.RoundedCornersTransform;
import com.velteren.callerscreen.utils.TypeFaceUtil;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class CallScreenAdapter extends RecyclerView.Adapter {

    /**
     * This is the same List object the constructor received, so the clear and addAll calls in
     * addDataList also change the caller's list.
     */
    private List<HomeInfo> mList;
    private Context mContext;
    private Typeface mTypeReg;
    private final RequestOptions options;
    private OnItemClickListener onItemClickListener;

    public CallScreenAdapter(Context context, List<HomeInfo> list) {
        mContext = context;
        mList = list;
        mTypeReg = TypeFaceUtil.getRobotoRegular();
        // The 4dp radius is converted to pixels for the screen density; at density 2.0 it becomes
        // 8px. All four corners are rounded, and this one transform is reused by every
        // plain-thumbnail bind.
        RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(context, DensityUtil.dip2px(4));
        roundedCornersTransform.setNeedCorner(true, true, true, true);
        options = new RequestOptions().transform(roundedCornersTransform);
    }

    /**
     * Only forwards the tap. The holder argument is not read, and when no listener is set the tap
     * does nothing.
     */
    private void changeStatus(View v, final ViewHolder viewHolder, int position) {
        if (onItemClickListener != null) onItemClickListener.onItemClick(v, position);
    }

    /**
     * Null input leaves the list unchanged. With isRefresh the old items are dropped first;
     * otherwise the new items are appended. No notify call is made here, so the caller must tell
     * the RecyclerView about the change.
     */
    public void addDataList(List<HomeInfo> list, boolean isRefresh) {
        if (list != null) {
            if (isRefresh) mList.clear();
            mList.addAll(list);
        }
    }

    /**
     * Every row has type 0, so onCreateViewHolder always inflates item_callscreen and holders are
     * shared across gravity and plain items.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        return viewType;
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            HomeInfo homeInfo = mList.get(position);
            // Both branches set the visibility of all six image views because holders are
            // recycled. Without this, a row last bound to a gravity item would keep its layers
            // showing when bound to a plain item, and the reverse.
            if (homeInfo.isGravity()) {
                viewHolder.mIvThumb.setVisibility(View.GONE);
                viewHolder.mIvBack.setVisibility(View.VISIBLE);
                viewHolder.mIvFrontOne.setVisibility(View.VISIBLE);
                viewHolder.mIvFrontTwo.setVisibility(View.VISIBLE);
                viewHolder.mIvFrontThree.setVisibility(View.VISIBLE);
                viewHolder.mIvFrontFour.setVisibility(View.VISIBLE);
                // getPath() is used as a prefix with fixed file names appended directly. A path of
                // "themes/a/" therefore loads "themes/a/back.jpg" here and "themes/a/one.png" for
                // the first front layer.
                Glide.with(mContext).load(homeInfo.getPath() + "back.jpg").optionalFitCenter().into(viewHolder.mIvBack);
                Glide.with(mContext).load(homeInfo.getPath() + "one.png").optionalFitCenter().into(viewHolder.mIvFrontOne);
                Glide.with(mContext).load(homeInfo.getPath() + "two.png").optionalFitCenter().into(viewHolder.mIvFrontTwo);
                Glide.with(mContext).load(homeInfo.getPath() + "three.png").optionalFitCenter().into(viewHolder.mIvFrontThree);
                Glide.with(mContext).load(homeInfo.getPath() + "four.png").optionalFitCenter().into(viewHolder.mIvFrontFour);
                // A new helper is created and registered against the context on every bind of a
                // gravity item. It is then given the four front layers, the back layer and the
                // value 100.
                GravityRotationHelper gravityRotationHelper = new GravityRotationHelper(mContext);
                gravityRotationHelper.registerListener(mContext);// 绑定监听器
                gravityRotationHelper.attachViewsFour(viewHolder.mIvFrontOne, viewHolder.mIvFrontTwo, viewHolder.mIvFrontThree, viewHolder.mIvFrontFour, viewHolder.mIvBack, 100);
            } else {
                viewHolder.mIvThumb.setVisibility(View.VISIBLE);
                viewHolder.mIvBack.setVisibility(View.GONE);
                viewHolder.mIvFrontOne.setVisibility(View.GONE);
                viewHolder.mIvFrontTwo.setVisibility(View.GONE);
                viewHolder.mIvFrontThree.setVisibility(View.GONE);
                viewHolder.mIvFrontFour.setVisibility(View.GONE);
                // Plain items load getPath() as a single image, center-cropped and then rounded by
                // options. The loading drawable shows both while the image loads and when it
                // fails.
                Glide.with(mContext)
                        .load(homeInfo.getPath()).centerCrop().apply(options)
                        .placeholder(R.drawable.image_loading)
                        .error(R.drawable.image_loading)
                        .into(viewHolder.mIvThumb);
            }
            // The position sent to the listener is the one from this bind. A later rebind replaces
            // this listener with one that holds the new position.
            viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeStatus(v, viewHolder, position);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_callscreen, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Five of the views are cast to GravityRotationImageView, so the layout must use that type for
     * the back and front layer ids.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mLayout;
        private ImageView mIvThumb;
        private GravityRotationImageView mIvBack;
        private GravityRotationImageView mIvFrontOne;
        private GravityRotationImageView mIvFrontTwo;
        private GravityRotationImageView mIvFrontThree;
        private GravityRotationImageView mIvFrontFour;
        private ImageView mIvUploadStatus;
        private TextView mTvCounts;

        public ViewHolder(@NonNull View view) {
            super(view);
            mLayout = view.findViewById(R.id.item_home_click);
            mIvThumb = view.findViewById(R.id.item_home_image);
            mIvUploadStatus = view.findViewById(R.id.iv_upload_status);
            mTvCounts = view.findViewById(R.id.tv_counts);
            mIvBack = (GravityRotationImageView) view.findViewById(R.id.iv_back);
            mIvFrontOne = (GravityRotationImageView) view.findViewById(R.id.iv_front_one);
            mIvFrontTwo = (GravityRotationImageView) view.findViewById(R.id.iv_front_two);
            mIvFrontThree = (GravityRotationImageView) view.findViewById(R.id.iv_front_three);
            mIvFrontFour = (GravityRotationImageView) view.findViewById(R.id.iv_front_four);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
