/*
 * Shows a list of HomeInfo items in a RecyclerView with two row kinds: a retry placeholder for
 * items whose type is 1022, and a content card for every other item. getItemViewType picks the
 * kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the card from
 * the item. Filling the card means picking a cover source, showing the author name and avatar, and
 * setting a check icon from the download, unlock and select state. Clicks are sent to three
 * listeners held in fields, so each one must be set through its setter before its kind of row can
 * be clicked. The context passed in must be an Activity.
 */
package com.velteren.callerscreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.velteren.callerscreen.utils.Utils;
import com.google.android.material.button.MaterialButton;

import org.xutils.common.util.DensityUtil;

public class ExploreRecycleAdapter extends BaseRecyleAdapter<HomeInfo> {


    // view type of the "no network" placeholder item
    private final int TYPENONET = 1022;
    private Context mContext;
    private ItemCheckListener mItemCheckListener;
    private ItemClickListener mItemClickListener;
    private RetryClickListener mRetryClickListener;
    /**
     * Built once in the constructor and applied to every cover load, but not to the avatar, which
     * is circle-cropped instead.
     */
    private final RequestOptions options;
    private Activity activity;
    /**
     * True unless Utils.isSpecialDevices() reports true, so only on those devices are covers kept
     * in Glide's memory cache.
     */
    private final boolean skipMemoryCache;

    public ExploreRecycleAdapter(Context context) {
        super(context);
        mContext = context;
        // Throws ClassCastException if the context is not an Activity.
        activity = (Activity) mContext;
        RoundedCornersTransform roundedCornersTransform = new
                RoundedCornersTransform(context, DensityUtil.dip2px(10f));
        roundedCornersTransform.setNeedCorner(true, true, true, true);
        options = new RequestOptions()
                .transform(roundedCornersTransform);
        skipMemoryCache = !Utils.isSpecialDevices();
    }

    /**
     * Only changes the data; rows show the cleared state only after the adapter is notified and
     * rebinds them.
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
        // Assumes position is within mDataList and that the item there is not null.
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
            final HomeHolder holder1 = (HomeHolder) holder;
            final HomeInfo info = mDataList.get(position);
            // Cover precedence: a non-empty icon URL wins over the type, then type 6 loads the
            // path, type 5 loads the path centre-cropped with an error image, type 4 loads a
            // built-in drawable, and otherwise the icon resource id is used. For example, a type 5
            // item with icon URL "x" loads "x", not its path.
            if (info.getDataIconUrl() != null && !"".equals(info.getDataIconUrl())) {
                Glide.with(this.mContext)
                        .load(info.getDataIconUrl())
                        .skipMemoryCache(skipMemoryCache)
                        .apply(this.options)
                        .placeholder(R.drawable.image_loading)
                        .into(holder1.mItemHomeImage);
            } else if (info.getType() == 6) {
                Glide.with(this.mContext)
                        .load(info.getPath())
                        .skipMemoryCache(skipMemoryCache)
                        .apply(this.options)
                        .placeholder(R.drawable.image_loading)
                        .into(holder1.mItemHomeImage);

            } else if (info.getType() == 5) {
                Glide.with(this.mContext)
                        .load(info.getPath())
                        .skipMemoryCache(skipMemoryCache)
                        .centerCrop()
                        .apply(this.options)
                        .error(R.drawable.image_loading)
                        .placeholder(R.drawable.image_loading)
                        .into(holder1.mItemHomeImage);

            } else if (info.getType() == 4) {
                Glide.with(this.mContext)
                        .load(R.drawable.bg_item_diy)
                        .skipMemoryCache(skipMemoryCache)
                        .centerCrop()
                        .apply(this.options)
                        .placeholder(R.drawable.image_loading)
                        .error(R.drawable.image_loading)
                        .into(holder1.mItemHomeImage);
            } else {
                // An icon id of 0 means there is nothing to load.
                int iconid = info.getIconid();
                if (iconid != 0) {
                    Glide.with(mContext)
                            .load(iconid)
                            .skipMemoryCache(skipMemoryCache)
                            .apply(this.options)
                            .placeholder(R.drawable.image_loading)
                            .into(holder1.mItemHomeImage);

                } else {
                    // Cancels any load still aimed at this recycled view, and the next line blanks
                    // it so the previous row's cover does not stay visible.
                    Glide.with(mContext).clear(holder1.mItemHomeImage);
                    holder1.mItemHomeImage.setImageDrawable(null);
                }
            }
            // Only the exact string "1" shows the badge; any other value, including null, hides
            // it.
            if ("1".equals(info.getHas_audio())) {
                holder1.mIvHasAudio.setVisibility(View.VISIBLE);
            } else {
                holder1.mIvHasAudio.setVisibility(View.GONE);
            }

            // Empty or null names set empty text instead of leaving the text unchanged, so a
            // recycled row does not keep the last author's name.
            if (info.getAuthor_name() != null && !"".equals(info.getAuthor_name())) {
                holder1.mItemHomeName.setText("@" + info.getAuthor_name());
            } else {
                holder1.mItemHomeName.setText("");
            }

            // Set on every bind, so a recycled row always shows its avatar view.
            holder1.mItemAvatar.setVisibility(View.VISIBLE);
            // Without a photo URL no request is made, and the avatar shows the default photo.
            if (info.getAuthor_photo() != null && !"".equals(info.getAuthor_photo())) {
                Glide.with(mContext)
                        .load(info.getAuthor_photo())
                        .placeholder(R.drawable.default_photo)
                        .error(R.drawable.default_photo)
                        .circleCrop()
                        .into(holder1.mItemAvatar);
            } else {
                Glide.with(mContext).clear(holder1.mItemAvatar);
                holder1.mItemAvatar.setImageResource(R.drawable.default_photo);
            }

            // Both handlers capture this row's info, so a click reports the item bound most
            // recently to the view.
            holder1.mItemHomeCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemCheckListener.onItemCheck(info);
                }
            });
            holder1.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(info);
                }
            });
            // For type 4, this load goes into the same ImageView as the cover load above, and
            // Glide cancels the earlier request on that view, so diy_bg is shown even when an icon
            // URL is present.
            if (info.getType() == 4) {
                holder1.mItemHomeCheck.setVisibility(View.GONE);
                holder1.mDiyLayout.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(R.drawable.diy_bg)
                        .skipMemoryCache(true)
                        .apply(this.options)
                        .placeholder(R.drawable.diy_bg)
                        .into(holder1.mItemHomeImage);
            } else {
                holder1.mDiyLayout.setVisibility(View.GONE);
                holder1.mItemHomeCheck.setVisibility(View.VISIBLE);
                // Downloaded items show select or unselect from the select flag; not downloaded
                // but unlocked items show the download icon; all others show the lock.
                if (info.isDownloaded()) {
                    if (info.isIsselect()) {
                        holder1.mItemHomeCheck.setImageResource(R.drawable.select);
                    } else {
                        holder1.mItemHomeCheck.setImageResource(R.drawable.unselect);
                    }
                } else if (info.isUnLock()) {
                    holder1.mItemHomeCheck.setImageResource(R.drawable.iv_download);
                } else {
                    holder1.mItemHomeCheck.setImageResource(R.drawable.lock);

                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Any view type other than 1022 gets the content card layout.
        if (i == TYPENONET) {
            return new NoNetHolder(mInflater.inflate(R.layout.item_home_no_net, viewGroup, false));
        }
        return new HomeHolder(mInflater.inflate(R.layout.item_home, viewGroup, false));
    }

    public void setOnItemCheckListener(ItemCheckListener itemCheckListener) {
        this.mItemCheckListener = itemCheckListener;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setOnRetryClickListener(RetryClickListener retryClickListener) {
        this.mRetryClickListener = retryClickListener;
    }

    public interface ItemCheckListener {
        void onItemCheck(HomeInfo info);
    }

    public interface ItemClickListener {
        void onItemClick(HomeInfo info);
    }

    public interface RetryClickListener {
        void onItemClick();
    }


    /**
     * Looks up the retry button and message once, when the holder is created, and sets their fonts
     * there rather than on every bind.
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

    private static class HomeHolder extends RecyclerView.ViewHolder {
        private FrameLayout mItemHomeClick;
        private ImageView mItemHomeImage;
        private TextView mItemHomeName;
        private ImageView mItemHomeCheck;
        private ImageView mIvHasAudio;
        private FrameLayout mFlShape;
        private ImageView mItemAvatar;
        private LinearLayout mDiyLayout;

        /**
         * Caches the card's child views so binding does not repeat the findViewById lookups.
         */
        public HomeHolder(View view) {
            super(view);
            Typeface typeface = TypeFaceUtil.getRobotoRegular();
            this.mItemHomeClick = (FrameLayout) view.findViewById(R.id.item_home_click);
            this.mItemHomeImage = (ImageView) view.findViewById(R.id.item_home_image);
            this.mItemHomeName = (TextView) view.findViewById(R.id.item_home_name);
            this.mItemHomeCheck = (ImageView) view.findViewById(R.id.item_home_check);
            this.mIvHasAudio = (ImageView) view.findViewById(R.id.iv_has_audio);
            this.mFlShape = (FrameLayout) view.findViewById(R.id.fl_shape);
            this.mItemAvatar = (ImageView) view.findViewById(R.id.item_avatar);
            this.mDiyLayout = (LinearLayout) view.findViewById(R.id.diy_layout);
            TextView diy_layout_text = (TextView) view.findViewById(R.id.diy_layout_text);


            this.mItemHomeName.setTypeface(typeface);
            diy_layout_text.setTypeface(typeface);

        }
    }
}
