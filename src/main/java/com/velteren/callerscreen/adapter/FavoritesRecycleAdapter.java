/*
 * Binds a list of HomeInfo items to a RecyclerView using two row layouts: a retry row for any item
 * whose type is 1022, and a card for every other item. getItemViewType picks the layout,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it from the item at
 * that position in the inherited data list. Card images load through Glide with one rounded-corner
 * option set built in the constructor. Taps go to three listeners held in fields, and each must be
 * set through its setter before a tap, because the click handlers call them without a null check.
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
import com.google.android.material.button.MaterialButton;

import org.xutils.common.util.DensityUtil;

/**
 * 收藏页面
 */
public class FavoritesRecycleAdapter extends BaseRecyleAdapter<HomeInfo> {

    /**
     * Used as the Glide context for every image request and cast to Activity in the constructor.
     */
    private Context mContext;
    private ItemCheckListener mItemCheckListener;
    private ItemClickListener mItemClickListener;
    private RetryClickListener mRetryClickListener;
    /**
     * Checked against the item's type and also returned as the view type, so getItemViewType,
     * onCreateViewHolder and the cast in onBindViewHolder all agree.
     */
    private final int TYPENONET = 1022;//无网络
    /**
     * Built once per adapter and applied to every card image request except the avatar, so card
     * images share the same rounded corners on all four sides.
     */
    private final RequestOptions options;
    private Activity activity;

    public FavoritesRecycleAdapter(Context context) {
        super(context);
        mContext = context;
        // Precondition: the context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) mContext;
        // The corner radius is 4 dp converted to pixels for the current screen density.
        RoundedCornersTransform roundedCornersTransform = new RoundedCornersTransform(mContext, DensityUtil.dip2px(4.0F));
        roundedCornersTransform.setNeedCorner(true, true, true, true);
        options = new RequestOptions().transform(roundedCornersTransform);
    }

    //  清除所有的选中效果
    public void clearSelect() {
        // Resets only the isselect flag on each item and skips a null list. The select icons
        // change on screen only when rows are bound again, because onBindViewHolder reads this
        // flag.
        if (mDataList != null) {
            for (HomeInfo info : mDataList) {
                info.setIsselect(false);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position must be a valid index into the data list. Every type other than 1022 maps to
        // view type 0.
        HomeInfo homeInfo = mDataList.get(position);
        if (homeInfo.getType() == TYPENONET) {
            return TYPENONET;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder came from onCreateViewHolder for this same view type, so the cast matches the
        // layout.
        if (getItemViewType(position) == TYPENONET) {
            NoNetHolder noNetHolder = (NoNetHolder) holder;
            // The handler is attached on each bind and calls whatever retry listener the field
            // holds at tap time.
            noNetHolder.mbtRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRetryClickListener.onItemClick();
                }
            });
        } else {
            HomeHolder homeHolder = (HomeHolder) holder;
            final HomeInfo info = mDataList.get(position);
            // Hidden on every bind, so a recycled holder never shows this frame.
            homeHolder.mFlShape.setVisibility(View.GONE);

            // A non-empty icon URL wins over the type-based choice below. Null and the empty
            // string are both treated as absent.
            if (info.getDataIconUrl() == null || "".equals(info.getDataIconUrl())) {

                // Type 6 loads from the item's path with the rounded options and a loading
                // placeholder. Type 5 below does the same, but also center-crops and shows the
                // loading image on error.
                if (info.getType() == 6) {
                    Glide.with(mContext)
                            .load(info.getPath())
                            .skipMemoryCache(false)
                            .apply(options)
                            .placeholder(R.drawable.image_loading)
                            .into(homeHolder.mItemHomeImage);
                } else if (info.getType() == 5) {
                    Glide.with(mContext)
                            .load(info.getPath())
                            .skipMemoryCache(false)
                            .centerCrop()
                            .apply(options)
                            .error(R.drawable.image_loading)
                            .placeholder(R.drawable.image_loading)
                            .into(homeHolder.mItemHomeImage);
                } else if (info.getType() == 4) {
                    // For type 4, the load near the end of this method targets the same image
                    // view, and Glide replaces this request with that later one.
                    Glide.with(mContext)
                            .load(R.drawable.bg_item_diy)
                            .skipMemoryCache(false)
                            .centerCrop()
                            .apply(options)
                            .placeholder(R.drawable.image_loading)
                            .error(R.drawable.image_loading)
                            .into(homeHolder.mItemHomeImage);
                } else {
                    int iconid = info.getIconid();
                    // An id of 0 counts as no icon, and the image view is cleared.
                    if (iconid != 0) {
                        Glide.with(mContext)
                                .load(iconid)
                                .skipMemoryCache(false)
                                .apply(options)
                                .placeholder(R.drawable.image_loading)
                                .into(homeHolder.mItemHomeImage);
                    } else {
                        Glide.with(mContext).clear(homeHolder.mItemHomeImage);
                    }
                }

            } else {
                Glide.with(mContext)
                        .load(info.getDataIconUrl())
                        .skipMemoryCache(false)
                        .apply(options)
                        .placeholder(R.drawable.image_loading)
                        .into(homeHolder.mItemHomeImage);
            }

            // The audio badge shows only when has_audio is exactly the string "1". Any other
            // value, null included, hides it.
            if ("1".equals(info.getHas_audio())) {
                homeHolder.mIvHasAudio.setVisibility(View.VISIBLE);
            } else {
                homeHolder.mIvHasAudio.setVisibility(View.GONE);
            }

            // A non-empty name gets an @ prefix, so "abc" becomes "@abc". Null or empty sets empty
            // text, so a recycled row does not keep an old name.
            String author_name = info.getAuthor_name();
            if (author_name != null && !"".equals(author_name)) {
                homeHolder.mItemHomeName.setText("@" + author_name);
            } else {
                author_name = "";
                homeHolder.mItemHomeName.setText(author_name);
            }

            // Always made visible. With no photo URL the avatar is cleared.
            homeHolder.mItemAvatar.setVisibility(View.VISIBLE);
            String author_photo = info.getAuthor_photo();
            if (author_photo != null && !"".equals(author_photo)) {
                // The avatar is circle-cropped and skips the rounded options. default_photo stands
                // in both while loading and on failure.
                Glide.with(mContext)
                        .load(author_photo)
                        .placeholder(R.drawable.default_photo)
                        .error(R.drawable.default_photo)
                        .circleCrop()
                        .into(homeHolder.mItemAvatar);
            } else {
                Glide.with(mContext).clear(homeHolder.mItemAvatar);
            }
            // Both handlers capture this row's item, so a tap reports the item that was bound,
            // even if positions have shifted since.
            homeHolder.mItemHomeCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemCheckListener.onItemCheck(info);
                }
            });
            homeHolder.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(info);
                }
            });

            // Type 4 hides the check icon and shows the diy layout. Its image skips the memory
            // cache, so the bitmap is neither read from nor kept in memory cache.
            if (info.getType() == 4) {
                homeHolder.mItemHomeCheck.setVisibility(View.GONE);
                homeHolder.mDiyLayout.setVisibility(View.VISIBLE);

                Glide.with(mContext)
                        .load(R.drawable.diy_bg)
                        .skipMemoryCache(true)
                        .apply(options)
                        .placeholder(R.drawable.diy_bg)
                        .into(homeHolder.mItemHomeImage);
            } else {
                // All other types set both views explicitly, because a holder last used for a type
                // 4 row can be reused here.
                homeHolder.mDiyLayout.setVisibility(View.GONE);
                homeHolder.mItemHomeCheck.setVisibility(View.VISIBLE);
                // An item that is not downloaded shows the download icon whatever its select flag.
                // A downloaded item shows select or unselect according to isIsselect.
                if (info.isDownloaded()) {
                    if (info.isIsselect()) {
                        homeHolder.mItemHomeCheck.setImageResource(R.drawable.select);
                    } else {
                        homeHolder.mItemHomeCheck.setImageResource(R.drawable.unselect);
                    }
                } else {
                    homeHolder.mItemHomeCheck.setImageResource(R.drawable.ic_file_download_black_24dp);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1022 inflates item_home_no_net and every other view type inflates item_home.
        // Passing the parent with attachToRoot false gives the layout params without adding the
        // view.
        if (viewType == TYPENONET) {
            return new NoNetHolder(mInflater.inflate(R.layout.item_home_no_net, parent, false));
        }
        return new HomeHolder(mInflater.inflate(R.layout.item_home, parent, false));
    }

    /***------------------item 主页item对应的布局 -------------------------*/
    private static class HomeHolder extends RecyclerView.ViewHolder {
        //       最外层形状
        private FrameLayout mFlShape;
        /**
         * Looked up once when the holder is created, then reused on every bind.
         */
        private ImageView mItemHomeImage;
        private TextView mItemHomeName;
        private ImageView mItemHomeCheck;
        private FrameLayout mItemHomeClick;
        private ImageView mItemAvatar;
        private LinearLayout mDiyLayout;
        private ImageView mIvHasAudio;

        public HomeHolder(View itemView) {
            super(itemView);
            //默认字体
            Typeface typeface = TypeFaceUtil.getRobotoRegular();

            mItemHomeClick = itemView.findViewById(R.id.item_home_click);
            mItemHomeImage = itemView.findViewById(R.id.item_home_image);
            mItemHomeName = itemView.findViewById(R.id.item_home_name);
            mItemHomeCheck = itemView.findViewById(R.id.item_home_check);
            mIvHasAudio = itemView.findViewById(R.id.iv_has_audio);


            // Looked up here, but onBindViewHolder only ever hides it.
            mFlShape = itemView.findViewById(R.id.fl_shape);
            mItemAvatar = itemView.findViewById(R.id.item_avatar);
            mDiyLayout = itemView.findViewById(R.id.diy_layout);
            // Kept local, because only its typeface is set and bind never touches it.
            TextView mDiyLayoutText = itemView.findViewById(R.id.diy_layout_text);
            mItemHomeName.setTypeface(typeface);
            mDiyLayoutText.setTypeface(typeface);

        }
    }

    /***------------------item 无网络item对应的布局 -------------------------*/
    private static class NoNetHolder extends RecyclerView.ViewHolder {
        private MaterialButton mbtRetry;

        public NoNetHolder(View itemView) {
            super(itemView);

            mbtRetry = itemView.findViewById(R.id.mbt_retry);

            //默认字体
            Typeface typefaceNormal = TypeFaceUtil.getRobotoRegular();
            // The message uses the regular typeface and the retry button the medium one.
            Typeface mediumTypeface = TypeFaceUtil.getMedium();
            TextView mTvNoNet = itemView.findViewById(R.id.tv_no_net);
            mTvNoNet.setTypeface(typefaceNormal);
            mbtRetry.setTypeface(mediumTypeface);
        }
    }

    /**
     * Replaces any earlier listener, since only one of each kind is held.
     */
    public void setOnItemCheckListener(ItemCheckListener itemCheckListener) {
        mItemCheckListener = itemCheckListener;
    }

    /**
     * Receives the item whose check icon was tapped, whichever icon it was showing.
     */
    public interface ItemCheckListener {
        void onItemCheck(HomeInfo info);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setOnRetryClickListener(RetryClickListener retryClickListener) {
        mRetryClickListener = retryClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(HomeInfo info);
    }

    /**
     * Called with no arguments from the retry button of a 1022 row.
     */
    public interface RetryClickListener {
        void onItemClick();
    }
}
