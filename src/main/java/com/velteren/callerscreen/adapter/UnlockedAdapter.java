/*
 * Binds a list of HomeInfo items to a RecyclerView using two row layouts: a retry row for items
 * whose type equals TYPENONET, and an image tile for every other item. getItemViewType picks the
 * layout from the item's type, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it. The tile image comes from the first source that applies: the data
 * icon URL, then the path for types 6 and 5, a fixed drawable for type 4, then the icon resource
 * id, and otherwise the image is cleared. Clicks are passed to the listeners set through the two
 * setters, which are called without a null check, so both must be set before rows can be clicked.
 */
package com.velteren.callerscreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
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
import com.velteren.callerscreen.adapter.baseadapter.BaseRecyleAdapter;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.utils.RoundedCornersTransform;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.google.android.material.button.MaterialButton;

import org.xutils.common.util.DensityUtil;

public class UnlockedAdapter extends BaseRecyleAdapter<HomeInfo> {
    private Context mContext;
    private ItemClickListener mItemClickListener;
    private Activity activity;
    private RetryClickListener mRetryClickListener;
    /**
     * Type value that marks a HomeInfo as the retry row. It is also returned as the view type, so
     * onCreateViewHolder can pick item_home_no_net from it.
     */
    private final int TYPENONET = 1022;
    /**
     * Built once and applied to every tile load, so all tiles get the same rounded corners.
     */
    private final RequestOptions options;

    public UnlockedAdapter(Context context) {
        super(context);
        mContext = context;
        activity = (Activity) context;

        // The 4 dp corner radius is converted to pixels for the current screen density before the
        // transform is created.
        RoundedCornersTransform transformation = new RoundedCornersTransform(context, DensityUtil.dip2px(4.0F));
        transformation.setNeedCorner(true, true, true, true);
        options = new RequestOptions()
                .transform(transformation);

    }

    /**
     * Sets isselect to false on every item without notifying the view. It does nothing while the
     * list is null.
     */
    public void clearSelect() {
        if (mDataList != null) {
            for (HomeInfo info : mDataList) {
                info.setIsselect(false);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every type other than TYPENONET maps to view type 0, so types 4, 5 and 6 share one tile
        // layout and differ only in how they are bound.
        return mDataList.get(position).getType() == TYPENONET ? TYPENONET : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This is the same view type that was used to create the holder, so the casts below match
        // the holder class.
        int type = getItemViewType(position);
        if (type == TYPENONET) {
            NoNetHolder netHolder = (NoNetHolder) holder;
            // A new listener is set on each bind, replacing the one left from the row this holder
            // showed before.
            netHolder.mbtRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRetryClickListener.onItemClick();
                }
            });
        } else {
            HomeHolder homeHolder = (HomeHolder) holder;
            HomeInfo info = mDataList.get(position);
            // A non-empty icon URL takes priority over every type-specific source. For example, a
            // type 5 item with an icon URL loads the URL, not its path.
            if (info.getDataIconUrl() != null && !"".equals(info.getDataIconUrl())) {

                Glide.with(mContext).load(info.getDataIconUrl()).skipMemoryCache(false)
                        .apply(options)
                        .placeholder(R.drawable.image_loading).into(homeHolder.mItemHomeImage);
            } else if (info.getType() == 6) {
                // Type 6 loads its path with only the rounded transform and no centerCrop.
                Glide.with(mContext).load(info.getPath()).skipMemoryCache(false)
                        .apply(options)
                        .placeholder(R.drawable.image_loading).into(homeHolder.mItemHomeImage);
            } else if (info.getType() == 5) {
                // Type 5 centre-crops its path before rounding, and shows the loading drawable on
                // failure as well as while loading.
                Glide.with(mContext).load(info.getPath()).skipMemoryCache(false)
                        .centerCrop()
                        .apply(options)
                        .error(R.drawable.image_loading)
                        .placeholder(R.drawable.image_loading)
                        .into(homeHolder.mItemHomeImage);
            } else if (info.getType() == 4) {
                // Type 4 ignores the item's own fields and always shows the bundled bg_item_diy
                // drawable.
                Glide.with(mContext).load(R.drawable.bg_item_diy).skipMemoryCache(false)
                        .centerCrop()
                        .apply(options)
                        .placeholder(R.drawable.image_loading)
                        .error(R.drawable.image_loading)
                        .into(homeHolder.mItemHomeImage);
            } else {
                int iconid = info.getIconid();
                // An icon id of 0 is treated as no resource.
                if (iconid != 0) {
                    Glide.with(mContext).load(iconid).skipMemoryCache(false)
                            .apply(options)
                            .placeholder(R.drawable.image_loading).into(homeHolder.mItemHomeImage);
                } else {
                    // Clearing cancels any Glide load still pending on this recycled view, so an
                    // older image cannot arrive after the drawable has been emptied.
                    Glide.with(mContext).clear(homeHolder.mItemHomeImage);
                    homeHolder.mItemHomeImage.setImageDrawable(null);
                }
            }
            // The click reports the info captured by this bind, which is the item currently shown
            // in this row.
            homeHolder.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(info);
                }
            });

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPENONET) {
            return new NoNetHolder(mInflater.inflate(R.layout.item_home_no_net, parent, false));
        } else {
            return new HomeHolder(mInflater.inflate(R.layout.item_unlocked, parent, false));
        }
    }


    public void setOnItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(HomeInfo info);
    }

    public void setOnRetryClickListener(RetryClickListener listener) {
        this.mRetryClickListener = listener;
    }

    /**
     * The views are looked up once per holder and then reused across binds.
     */
    private static class HomeHolder extends RecyclerView.ViewHolder {
        private FrameLayout mItemHomeClick;
        private ImageView mItemHomeImage;

        public HomeHolder(View itemView) {
            super(itemView);
            Typeface typeface = TypeFaceUtil.getRobotoRegular();
            mItemHomeClick = (FrameLayout) itemView.findViewById(R.id.item_home_click);
            mItemHomeImage = (ImageView) itemView.findViewById(R.id.item_home_image);
        }
    }

    /**
     * The fonts are set once when the holder is created because they do not change from item to
     * item.
     */
    private static class NoNetHolder extends RecyclerView.ViewHolder {


        private MaterialButton mbtRetry;


        public NoNetHolder(View itemView) {
            super(itemView);
            mbtRetry = (MaterialButton) itemView.findViewById(R.id.mbt_retry);
            TextView tvNoNet = (TextView) itemView.findViewById(R.id.tv_no_net);
            Typeface textTypeface = TypeFaceUtil.getRobotoRegular();
            Typeface buttonTypeface = TypeFaceUtil.getMedium();

            tvNoNet.setTypeface(textTypeface);
            mbtRetry.setTypeface(buttonTypeface);
        }
    }

    /**
     * Fired by the retry button. Unlike the item listener, it receives no item.
     */
    public interface RetryClickListener {
        void onItemClick();
    }

}
