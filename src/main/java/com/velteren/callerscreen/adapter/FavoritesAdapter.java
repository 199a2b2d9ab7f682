/*
 * Shows favourite HomeInfo items in a RecyclerView using the same two row kinds as the explore
 * list: a retry placeholder for items whose type is 1022, and otherwise a card laid out from
 * item_favorites. The card shows only a cover image with 4 dp rounded corners and reports taps on
 * it to one item listener; the placeholder's button goes to a retry listener. The cover source is
 * chosen by the same precedence of icon URL, then item type, then icon resource id, and Glide's
 * memory cache is always used. Both listeners must be set through their setters before the
 * matching rows are clicked, and the context must be an Activity.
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

public class FavoritesAdapter extends BaseRecyleAdapter<HomeInfo> {


    // view type of the "no network" placeholder item
    private final int TYPENONET = 1022;
    private Context mContext;
    private ItemClickListener mItemClickListener;
    private RetryClickListener mRetryClickListener;
    /**
     * Applied to every cover load; the radius is 4 dp on all four corners, converted to pixels.
     */
    private final RequestOptions options;
    private Activity activity;

    public FavoritesAdapter(Context context) {
        super(context);
        mContext = context;
        // Throws ClassCastException if the context is not an Activity.
        activity = (Activity) mContext;
        RoundedCornersTransform roundedCornersTransform = new
                RoundedCornersTransform(context, DensityUtil.dip2px(4f));
        roundedCornersTransform.setNeedCorner(true, true, true, true);
        options = new RequestOptions()
                .transform(roundedCornersTransform);
    }

    /**
     * Binding here never reads the select flag, so this only resets the shared data items.
     */
    public void clearSelect() {
        if (mDataList != null) {
            for (HomeInfo bean : mDataList
            ) {
                bean.setIsselect(false);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Items of type 1022 become placeholder rows, and every other type maps to view type 0.
        if ((mDataList.get(position)).getType() == TYPENONET) {
            return TYPENONET;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPENONET) {
            NoNetHolder holder1 = (NoNetHolder) holder;
            // A new listener is attached on each bind, replacing the one from any earlier bind of
            // this recycled view.
            holder1.mbtRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRetryClickListener.onItemClick();
                }
            });
        } else {
            HomeHolder holder1 = (HomeHolder) holder;
            final HomeInfo info = mDataList.get(position);
            // A non-empty icon URL takes precedence over the type; after that type 6 and type 5
            // load the path (type 5 centre-cropped with an error image), and type 4 loads a
            // built-in drawable.
            if (info.getDataIconUrl() != null && !"".equals(info.getDataIconUrl())) {
                Glide.with(this.mContext)
                        .load(info.getDataIconUrl())
                        .skipMemoryCache(false)
                        .apply(this.options)
                        .placeholder(R.drawable.image_loading)
                        .into(holder1.mItemHomeImage);
            } else if (info.getType() == 6) {
                Glide.with(this.mContext)
                        .load(info.getPath())
                        .skipMemoryCache(false)
                        .apply(this.options)
                        .placeholder(R.drawable.image_loading)
                        .into(holder1.mItemHomeImage);

            } else if (info.getType() == 5) {
                Glide.with(this.mContext)
                        .load(info.getPath())
                        .skipMemoryCache(false)
                        .centerCrop()
                        .apply(this.options)
                        .error(R.drawable.image_loading)
                        .placeholder(R.drawable.image_loading)
                        .into(holder1.mItemHomeImage);

            } else if (info.getType() == 4) {
                Glide.with(this.mContext)
                        .load(R.drawable.bg_item_diy)
                        .skipMemoryCache(false)
                        .centerCrop()
                        .apply(this.options)
                        .placeholder(R.drawable.image_loading)
                        .error(R.drawable.image_loading)
                        .into(holder1.mItemHomeImage);
            } else {
                // An icon id of 0 means there is no resource to load.
                int iconid = info.getIconid();
                if (iconid != 0) {
                    Glide.with(mContext)
                            .load(iconid)
                            .skipMemoryCache(false)
                            .apply(this.options)
                            .placeholder(R.drawable.image_loading)
                            .into(holder1.mItemHomeImage);

                } else {
                    // Cancels any load still aimed at this recycled view, so a late result from an
                    // earlier row cannot land in it.
                    Glide.with(mContext).clear(holder1.mItemHomeImage);
                }
            }

            // The handler captures this row's info, so a tap reports the item bound most recently
            // to the view.
            holder1.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(info);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Any view type other than 1022 gets the item_favorites layout.
        if (i == TYPENONET) {
            return new NoNetHolder(mInflater.inflate(R.layout.item_home_no_net, viewGroup, false));
        }
        return new HomeHolder(mInflater.inflate(R.layout.item_favorites, viewGroup, false));
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setOnRetryClickListener(RetryClickListener retryClickListener) {
        this.mRetryClickListener = retryClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(HomeInfo info);
    }

    public interface RetryClickListener {
        void onItemClick();
    }


    /**
     * Looks up the retry button and message once, when the holder is created, with regular and
     * medium fonts applied there instead of per bind.
     */
    private static class NoNetHolder extends RecyclerView.ViewHolder {
        private MaterialButton mbtRetry;

        public NoNetHolder(View view) {
            super(view);
            mbtRetry = (MaterialButton) view.findViewById(R.id.mbt_retry);
            TextView tvNoNet = (TextView) view.findViewById(R.id.tv_no_net);
            Typeface typeface = TypeFaceUtil.getRobotoRegular();
            Typeface typefaceBold = TypeFaceUtil.getMedium();
            tvNoNet.setTypeface(typeface);
            mbtRetry.setTypeface(typefaceBold);
        }

    }

    /**
     * Holds only the tap target and the cover image, the two views that binding uses.
     */
    private static class HomeHolder extends RecyclerView.ViewHolder {
        private FrameLayout mItemHomeClick;
        private ImageView mItemHomeImage;


        public HomeHolder(View view) {
            super(view);
            TypeFaceUtil.getRobotoRegular();
            this.mItemHomeClick = (FrameLayout) view.findViewById(R.id.item_home_click);
            this.mItemHomeImage = (ImageView) view.findViewById(R.id.item_home_image);
        }
    }
}
