/*
 * Turns a list of HomeInfo items into RecyclerView cards. Items whose type equals TYPENONET get a
 * retry row, and all others get a thumbnail card with an author line, an audio badge and a corner
 * state icon. onCreateViewHolder picks the layout from the view type that getItemViewType returns,
 * and onBindViewHolder casts the holder on the same test, so both must agree. The item list and
 * inflater come from BaseRecyleAdapter. Taps go to three listener interfaces, which the host must
 * set through the setters before rows are tapped, and thumbnail loads share one rounded-corner
 * Glide option set built in the constructor.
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

public class LatestRecycleAdapter extends BaseRecyleAdapter<HomeInfo> {
    private Context mContext;
    private Activity activity;
    private final RequestOptions options;
    /**
     * True unless Utils.isSpecialDevices() returns true. It is applied to every thumbnail load
     * except the type 4 overlay, which always skips the memory cache; avatar loads leave the cache
     * setting alone.
     */
    private final boolean skipMemoryCache;
    /**
     * Serves twice: as the HomeInfo type value that marks a retry item, and as the view type
     * returned for it, so onCreateViewHolder and onBindViewHolder can test one number.
     */
    private final int TYPENONET = 1022;
    private RetryClickListener mRetryClickListener;
    private ItemClickListener mItemClickListener;
    private ItemCheckListener mItemCheckListener;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException
     * here. The 10 dp corner radius is converted to pixels once, and the resulting options are
     * reused for every thumbnail.
     */
    public LatestRecycleAdapter(Context context) {
        super(context);
        mContext = context;
        activity = (Activity) context;
        RoundedCornersTransform transform = new RoundedCornersTransform(context, DensityUtil.dip2px(10));
        transform.setNeedCorner(true, true, true, true);
        options = new RequestOptions().transform(transform);
        skipMemoryCache = !Utils.isSpecialDevices();
    }

    /**
     * Only resets the isselect flag on each item and does not notify the adapter, so visible check
     * icons keep their old image until the rows are bound again. A null list is skipped.
     */
    public void clearSelect() {
        if (mDataList != null) {
            for (HomeInfo info : mDataList) {
                info.setIsselect(false);
            }
        }
    }

    /**
     * Any item type other than TYPENONET maps to view type 0, so cards of types 4, 5 and 6 share
     * one HomeHolder layout and differ only in what onBindViewHolder sets.
     */
    public int getItemViewType(int position) {
        if (mDataList.get(position).getType() == TYPENONET) {
            return TYPENONET;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The retry row binds nothing from the item; it only routes the button tap to the retry
        // listener and returns before any HomeHolder cast.
        if (getItemViewType(position) == TYPENONET) {
            ((NoNetHolder) holder).mbtRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRetryClickListener.onItemClick();
                }
            });
            return;
        }
        final HomeHolder viewholder = (HomeHolder) holder;
        final HomeInfo info = mDataList.get(position);
        // Thumbnail source priority: a non-empty data icon URL wins whatever the type. Only a null
        // or empty URL falls through to the type checks, then to the drawable id from getIconid.
        if (info.getDataIconUrl() != null && !"".equals(info.getDataIconUrl())) {
            Glide.with(mContext).load(info.getDataIconUrl())
                    .skipMemoryCache(skipMemoryCache)
                    .apply(options)
                    .placeholder(R.drawable.image_loading)
                    .into(viewholder.mItemHomeImage);
        } else if (info.getType() == 6) {
            Glide.with(mContext).load(info.getPath())
                    .skipMemoryCache(skipMemoryCache)
                    .apply(options)
                    .placeholder(R.drawable.image_loading)
                    .into(viewholder.mItemHomeImage);
        } else if (info.getType() == 5) {
            // Unlike type 6, this branch also center-crops and shows the loading image if the path
            // fails to load.
            Glide.with(mContext)
                    .load(info.getPath())
                    .skipMemoryCache(skipMemoryCache)
                    .centerCrop()
                    .apply(options)
                    .error(R.drawable.image_loading)
                    .placeholder(R.drawable.image_loading)
                    .into(viewholder.mItemHomeImage);

        } else if (info.getType() == 4) {
            // For type 4 this request does not last: the diy_bg load further down targets the same
            // ImageView, and Glide cancels the earlier request on that view.
            Glide.with(mContext)
                    .load(R.drawable.bg_item_diy)
                    .skipMemoryCache(skipMemoryCache)
                    .centerCrop()
                    .apply(options)
                    .placeholder(R.drawable.image_loading)
                    .error(R.drawable.image_loading)
                    .into(viewholder.mItemHomeImage);
        } else {//resource
            int iconid = info.getIconid();
            // An icon id of 0 starts no load and clears any previous image.
            if (iconid != 0) {
                Glide.with(mContext).
                        load(iconid)
                        .skipMemoryCache(skipMemoryCache)
                        .apply(options)
                        .placeholder(R.drawable.image_loading)
                        .into(viewholder.mItemHomeImage);
            } else {
                Glide.with(mContext).clear(viewholder.mItemHomeImage);
            }
        }
        // Only the exact string "1" shows the audio badge; null or any other value hides it. Both
        // branches set visibility so a recycled card never keeps the previous item's badge.
        if ("1".equals(info.getHas_audio())) {
            viewholder.mIvHasAudio.setVisibility(View.VISIBLE);
        } else {
            viewholder.mIvHasAudio.setVisibility(View.GONE);
        }
        // A name such as abc is shown as @abc. The empty case sets "" explicitly so a recycled
        // card does not keep the previous author's name.
        if (info.getAuthor_name() != null && !"".equals(info.getAuthor_name())) {
            viewholder.mItemHomeName.setText("@" + info.getAuthor_name());
        } else {
            viewholder.mItemHomeName.setText("");
        }
        viewholder.mItemAvatar.setVisibility(View.VISIBLE);
        // The avatar is made visible for every card. Without a photo URL it shows the default
        // photo.
        if (info.getAuthor_photo() != null && !"".equals(info.getAuthor_photo())) {
            // Avatar loads leave out the shared rounded-corner options and the skipMemoryCache
            // setting, and use circleCrop instead. Failed URLs fall back to the same default photo
            // as the no-URL branch.
            Glide.with(mContext)
                    .load(info.getAuthor_photo())
                    .placeholder(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .circleCrop()
                    .into(viewholder.mItemAvatar);
        } else {
            Glide.with(mContext)
                    .load(R.drawable.default_photo)
                    .circleCrop()
                    .into(viewholder.mItemAvatar);
        }
        // Both listeners are replaced on every bind so that a recycled holder reports the HomeInfo
        // it currently shows, not the one it was created for.
        viewholder.mItemHomeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemCheckListener.onItemCheck(info);
            }
        });

        viewholder.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(info);
            }
        });
        // Type 4 cards hide the corner icon, show the DIY overlay and take diy_bg as the
        // thumbnail. Every other type hides the overlay and shows the icon again, which matters
        // when a holder moves between kinds.
        if (info.getType() == 4) {
            viewholder.mItemHomeCheck.setVisibility(View.GONE);
            viewholder.mDiyLayout.setVisibility(View.VISIBLE);
            Glide.with(mContext).
                    load(R.drawable.diy_bg)
                    .skipMemoryCache(true)
                    .apply(options)
                    .placeholder(R.drawable.diy_bg)
                    .into(viewholder.mItemHomeImage);
        } else {
            viewholder.mDiyLayout.setVisibility(View.GONE);
            viewholder.mItemHomeCheck.setVisibility(View.VISIBLE);
            // Icon state: a downloaded item shows select or unselect from isselect; an item not
            // downloaded shows the download icon if unlocked, else the lock. For example,
            // downloaded with isselect false gives unselect.
            if (info.isDownloaded()) {
                if (info.isIsselect()) {
                    viewholder.mItemHomeCheck.setImageResource(R.drawable.select);
                } else {
                    viewholder.mItemHomeCheck.setImageResource(R.drawable.unselect);
                }
            } else {
                if (info.isUnLock()) {
                    viewholder.mItemHomeCheck.setImageResource(R.drawable.iv_download);
                } else {
                    viewholder.mItemHomeCheck.setImageResource(R.drawable.lock);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Must match getItemViewType: a TYPENONET view type inflates the no-network row, and any
        // other value inflates the card layout.
        if (viewType == TYPENONET) {
            return new NoNetHolder(mInflater.inflate(R.layout.item_home_no_net, parent, false));
        }
        return new HomeHolder(mInflater.inflate(R.layout.item_home, parent, false));
    }

    public void setOnItemCheckListener(ItemCheckListener listener) {
        mItemCheckListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnRetryClickListener(RetryClickListener listener) {
        mRetryClickListener = listener;
    }

    public interface ItemCheckListener {
        void onItemCheck(HomeInfo item);
    }

    public interface ItemClickListener {
        void onItemClick(HomeInfo item);
    }

    public interface RetryClickListener {
        void onItemClick();
    }

    /**
     * Looks up every card view once at creation so binding does no findViewById calls, and applies
     * the regular typeface to the name and DIY overlay text here, since onBindViewHolder never
     * changes fonts.
     */
    private static class HomeHolder extends RecyclerView.ViewHolder {
        private FrameLayout mFlShape;
        private FrameLayout mItemHomeClick;
        private TextView mItemHomeName;
        private ImageView mItemHomeImage;
        private ImageView mItemHomeCheck;
        private ImageView mIvHasAudio;
        private ImageView mItemAvatar;
        private LinearLayout mDiyLayout;

        public HomeHolder(View view) {
            super(view);
            Typeface typeReg = TypeFaceUtil.getRobotoRegular();
            mItemHomeClick = view.findViewById(R.id.item_home_click);
            mItemHomeImage = view.findViewById(R.id.item_home_image);
            mItemHomeName = view.findViewById(R.id.item_home_name);
            mItemHomeCheck = view.findViewById(R.id.item_home_check);
            mIvHasAudio = view.findViewById(R.id.iv_has_audio);
            mFlShape = view.findViewById(R.id.fl_shape);
            mItemAvatar = view.findViewById(R.id.item_avatar);
            mDiyLayout = view.findViewById(R.id.diy_layout);
            TextView tvDiyText = view.findViewById(R.id.diy_layout_text);
            mItemHomeName.setTypeface(typeReg);
            tvDiyText.setTypeface(typeReg);
        }
    }

    /**
     * Holds only the retry button; the tip text and button fonts are set once here because the row
     * has no per-item content.
     */
    private static class NoNetHolder extends RecyclerView.ViewHolder {
        private MaterialButton mbtRetry;

        public NoNetHolder(View view) {
            super(view);
            mbtRetry = view.findViewById(R.id.mbt_retry);
            TextView tvTip = view.findViewById(R.id.tv_no_net);


            Typeface regTypeface = TypeFaceUtil.getRobotoRegular();
            Typeface mediumTypeface = TypeFaceUtil.getMedium();

            tvTip.setTypeface(regTypeface);
            mbtRetry.setTypeface(mediumTypeface);
        }
    }
}
