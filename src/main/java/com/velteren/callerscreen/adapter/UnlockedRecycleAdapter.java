/*
 * Binds HomeInfo items to a RecyclerView as either a retry row for the TYPENONET type or a
 * detailed tile. A tile shows a rounded preview image, an audio badge, the author's name and round
 * avatar, and either a DIY panel or a check/download icon. getItemViewType chooses the layout,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder resets and fills every
 * view on each bind so recycled rows keep nothing from their previous item. Tile clicks,
 * check-icon clicks and retry clicks are routed to three separate listeners set through setters;
 * these are called without null checks, so they need to be set before the rows can be used.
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

public class UnlockedRecycleAdapter extends BaseRecyleAdapter<HomeInfo> {
    private Context mContext;
    private ItemClickListener mItemClickListener;
    private ItemCheckListener mItemCheckListener;
    private Activity activity;
    private RetryClickListener mRetryClickListener;
    /**
     * Type value that marks the retry row, also used as its view type; every other type maps to
     * view type 0.
     */
    private final int TYPENONET = 1022;
    /**
     * Shared by the preview loads so every preview gets the same 4 dp rounded corners; the avatar
     * load uses circleCrop instead.
     */
    private final RequestOptions options;

    public UnlockedRecycleAdapter(Context context) {
        super(context);
        mContext = context;
        activity = (Activity) context;

        RoundedCornersTransform transformation = new RoundedCornersTransform(context, DensityUtil.dip2px(4.0F));
        transformation.setNeedCorner(true, true, true, true);
        options = new RequestOptions()
                .transform(transformation);

    }

    /**
     * Sets isselect to false on every item; no notify call is made here, so rows show unselect
     * only after they are rebound. It does nothing while the list is null.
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
        return mDataList.get(position).getType() == TYPENONET ? TYPENONET : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPENONET) {
            NoNetHolder netHolder = (NoNetHolder) holder;
            // The listener is replaced on each bind, so a recycled retry row never keeps a stale
            // one.
            netHolder.mbtRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRetryClickListener.onItemClick();
                }
            });
        } else {
            HomeHolder homeHolder = (HomeHolder) holder;
            HomeInfo info = mDataList.get(position);
            // The shape overlay is hidden on every bind; nothing in this adapter ever makes it
            // visible.
            homeHolder.mFlShape.setVisibility(View.GONE);
            // The preview source is chosen in this order: a non-empty icon URL, the path for type
            // 6, the path for type 5, a fixed drawable for type 4, then the icon resource id.
            if (info.getDataIconUrl() != null && !"".equals(info.getDataIconUrl())) {

                Glide.with(mContext).load(info.getDataIconUrl()).skipMemoryCache(false)
                        .apply(options)
                        .placeholder(R.drawable.image_loading).into(homeHolder.mItemHomeImage);
            } else if (info.getType() == 6) {
                Glide.with(mContext).load(info.getPath()).skipMemoryCache(false)
                        .apply(options)
                        .placeholder(R.drawable.image_loading).into(homeHolder.mItemHomeImage);
            } else if (info.getType() == 5) {
                // Type 5 centre-crops its path and falls back to the loading drawable if the load
                // fails.
                Glide.with(mContext).load(info.getPath()).skipMemoryCache(false)
                        .centerCrop()
                        .apply(options)
                        .error(R.drawable.image_loading)
                        .placeholder(R.drawable.image_loading)
                        .into(homeHolder.mItemHomeImage);
            } else if (info.getType() == 4) {
                // For type 4, this request is replaced by the diy_bg load further down, because a
                // later Glide request into the same view cancels the earlier one.
                Glide.with(mContext).load(R.drawable.bg_item_diy).skipMemoryCache(false)
                        .centerCrop()
                        .apply(options)
                        .placeholder(R.drawable.image_loading)
                        .error(R.drawable.image_loading)
                        .into(homeHolder.mItemHomeImage);
            } else {
                int iconid = info.getIconid();
                // An icon id of 0 means there is no resource, so the view is cleared instead.
                if (iconid != 0) {
                    Glide.with(mContext).load(iconid).skipMemoryCache(false)
                            .apply(options)
                            .placeholder(R.drawable.image_loading).into(homeHolder.mItemHomeImage);
                } else {
                    // Cancels any pending load on the recycled view before emptying it, so an
                    // earlier request cannot fill it afterwards.
                    Glide.with(mContext).clear(homeHolder.mItemHomeImage);
                    homeHolder.mItemHomeImage.setImageDrawable(null);
                }
            }

            /*是否有声音提示*/
            if ("1".equals(info.getHas_audio())) {
                // Only the exact string "1" shows the badge; null or any other value falls through
                // to the else branch and hides it.
                homeHolder.mIvHasAudio.setVisibility(View.VISIBLE);
            } else {
                homeHolder.mIvHasAudio.setVisibility(View.GONE);
            }

            /*获取作者名字并显示*/
            if (info.getAuthor_name() != null && !"".equals(info.getAuthor_name())) {
                // The name is prefixed with @; for example, an author name "abc" is shown as
                // "@abc". The else branch empties the text so a recycled row does not keep the
                // previous author.
                homeHolder.mItemHomeName.setText("@" + info.getAuthor_name());
            } else {
                homeHolder.mItemHomeName.setText("");
            }

            /*获取作者头像并显示*/
            homeHolder.mItemAvatar.setVisibility(View.VISIBLE);
            // The avatar is made visible on each bind. A non-empty photo URL loads circle-cropped,
            // with default_photo shown while loading and on failure.
            if (info.getAuthor_photo() != null && !"".equals(info.getAuthor_photo())) {
                Glide.with(mContext).load(info.getAuthor_photo())
                        .placeholder(R.drawable.default_photo)
                        .error(R.drawable.default_photo)
                        .circleCrop()
                        .into(homeHolder.mItemAvatar);
            } else {
                // Cancels any pending avatar load before setting the default, so the earlier image
                // cannot replace it later.
                Glide.with(mContext).clear(homeHolder.mItemAvatar);
                homeHolder.mItemAvatar.setImageResource(R.drawable.default_photo);
            }

            // The check icon has its own callback, separate from the tile click, and both capture
            // the info bound to this row.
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

            // Type 4 swaps the check icon for the DIY panel; both visibilities are set in each
            // branch so recycled views stay consistent.
            if (info.getType() == 4) {
                homeHolder.mItemHomeCheck.setVisibility(View.GONE);
                homeHolder.mDiyLayout.setVisibility(View.VISIBLE);
                // This load replaces the bg_item_diy request started above, so type 4 tiles end up
                // showing diy_bg. It skips the memory cache.
                Glide.with(mContext).load(R.drawable.diy_bg).skipMemoryCache(true)
                        .apply(options)
                        .placeholder(R.drawable.diy_bg).into(homeHolder.mItemHomeImage);
            } else {
                homeHolder.mDiyLayout.setVisibility(View.GONE);
                homeHolder.mItemHomeCheck.setVisibility(View.VISIBLE);
                // The check icon has three states: a download icon when not downloaded, select
                // when downloaded and selected, and unselect when downloaded but not selected.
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
        if (viewType == TYPENONET) {
            return new NoNetHolder(mInflater.inflate(R.layout.item_home_no_net, parent, false));
        } else {
            // Tiles use item_home, which carries the name, avatar, audio, check and DIY views that
            // HomeHolder looks up.
            return new HomeHolder(mInflater.inflate(R.layout.item_home, parent, false));
        }
    }

    public void setOnItemCheckListener(ItemCheckListener listener) {
        this.mItemCheckListener = listener;
    }

    /**
     * Fired when a tile's check or download icon is tapped, with the item bound to that row.
     */
    public interface ItemCheckListener {
        void onItemCheck(HomeInfo info);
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
     * All views are looked up once per holder; the name and DIY text are given the regular
     * typeface at creation because their font never changes between binds.
     */
    private static class HomeHolder extends RecyclerView.ViewHolder {
        private FrameLayout mItemHomeClick;
        private ImageView mItemHomeImage;
        private TextView mItemHomeName;
        private ImageView mItemHomeCheck;
        private ImageView mIvHasAudio;
        private FrameLayout mFlShape;
        private ImageView mItemAvatar;
        private LinearLayout mDiyLayout;
        
        public HomeHolder(View itemView) {
            super(itemView);
            Typeface typeface = TypeFaceUtil.getRobotoRegular();
            mItemHomeClick = (FrameLayout) itemView.findViewById(R.id.item_home_click);
            mItemHomeImage = (ImageView) itemView.findViewById(R.id.item_home_image);
            mItemHomeName = (TextView) itemView.findViewById(R.id.item_home_name);
            mItemHomeCheck = (ImageView) itemView.findViewById(R.id.item_home_check);
            mIvHasAudio = (ImageView) itemView.findViewById(R.id.iv_has_audio);
            mFlShape = (FrameLayout) itemView.findViewById(R.id.fl_shape);
            mItemAvatar = (ImageView) itemView.findViewById(R.id.item_avatar);
            mDiyLayout = (LinearLayout) itemView.findViewById(R.id.diy_layout);
            TextView tvDiyText = (TextView) itemView.findViewById(R.id.diy_layout_text);
            mItemHomeName.setTypeface(typeface);
            tvDiyText.setTypeface(typeface);

        }
    }

    /**
     * The no-network text gets the regular typeface and the retry button the medium one, both set
     * once at creation.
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
     * Fired by the retry button with no item argument.
     */
    public interface RetryClickListener {
        void onItemClick();
    }

}
