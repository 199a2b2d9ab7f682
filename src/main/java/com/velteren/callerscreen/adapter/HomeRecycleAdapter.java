/*
 * Binds a list of HomeInfo rows into a RecyclerView with three layouts: a permission prompt row, a
 * no-network retry row, and a regular card for every other row. getItemViewType maps each row's
 * own type field to a view type. onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it, loading images through Glide with rounded-corner options built once
 * in the constructor. Taps go to four listener interfaces, each read when the tap happens.
 * clearSelect resets selection flags on the shared data list but does not refresh the views
 * itself.
 */
package com.velteren.callerscreen.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.baseadapter.BaseRecyleAdapter;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.RoundedCornersTransform;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import org.xutils.common.util.DensityUtil;

public class HomeRecycleAdapter extends BaseRecyleAdapter<HomeInfo> {
    /**
     * True unless Utils.isSpecialDevices() reports a special device, so card image loads bypass
     * Glide's memory cache on all other devices.
     */
    private final boolean skipMemoryCache;
    private final RequestOptions options;
    private Context mContext;
    private Activity activity;
    private ItemCheckListener mItemCheckListener;
    private ItemClickListener mItemClickListener;
    private PermissionClickListener mPermissionClickListener;
    private RetryClickListener mRetryClickListener;
    /**
     * Row type values that double as RecyclerView view types; any other row type maps to view type
     * 0, the regular card.
     */
    private final int TYPEPERMISSION = 1011;
    private final int TYPENONET = 1022;
    /**
     * Read once in the constructor, so every permission row bound by this adapter gets the same
     * arrow orientation.
     */
    private boolean isArabic;

    public HomeRecycleAdapter(Context context) {
        super(context);
        mContext = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity= (Activity) context;
        isArabic = Utils.isArabic(context);
        // Built once and reused for every card image: a 10dp radius converted to pixels, with
        // setNeedCorner enabled for all four corners.
        RoundedCornersTransform transformation = new RoundedCornersTransform(mContext, DensityUtil.dip2px(10));
        transformation.setNeedCorner(true, true, true, true);
        options = new RequestOptions().transform(transformation);
        skipMemoryCache = !Utils.isSpecialDevices();
    }

    /**
     * Clears the isselect flag on every row in place. onBindViewHolder reads the flag only while
     * binding, so the caller must trigger a refresh for the check icons to redraw.
     */
    public void clearSelect(){
        if (mDataList != null) {
            for (HomeInfo info:(ArrayList<HomeInfo>) mDataList) {
                info.setIsselect(false);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only 1011 and 1022 get their own view type; for example, a row of type 6 or 4 returns 0
        // and uses the card layout.
        int type = ((HomeInfo) mDataList.get(position)).getType();
        if (type == TYPEPERMISSION)
            return TYPEPERMISSION;
        else if (type == TYPENONET)
            return TYPENONET;
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type is re-derived from the row, so each branch's holder cast matches the
        // holder onCreateViewHolder built for that type.
        int type = getItemViewType(position);
        if (type == TYPENONET) {
            NoNetHolder h = (NoNetHolder) holder;
            // The handler is set again on every bind and reads mRetryClickListener at click time,
            // so a listener set after binding still takes effect.
            h.mbtRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRetryClickListener.onItemClick();
                }
            });
            return;
        } else if (type == TYPEPERMISSION) {
            TitleHolder h = (TitleHolder) holder;
            // On special devices the prompt asks to become the default call screening app until
            // that role is held. On other devices, or once the role is held, it asks for the call
            // permission instead.
            if (Utils.isSpecialDevices() && !PermissionUtil.isDefaultCallScreeningApp(mContext)) {
                h.itemHomeTitleTitle.setText(mContext.getResources().getString(R.string.enable_default_callscreen));
            } else {
                h.itemHomeTitleTitle.setText(mContext.getResources().getString(R.string.enable_call_permission_to_answer_calls));
            }
            h.mItemHomeTitleClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPermissionClickListener.onItemClick();
                }
            });
            //设置image箭头是否反转
            if (isArabic){
                // Rotation is only ever set to 180 and never reset, which is consistent because
                // isArabic is fixed for the adapter's lifetime.
                h.mItemHomeTitleImage.setRotation(180);
            }
            return;
        } else {
            HomeHolder h = (HomeHolder) holder;
            final HomeInfo info = (HomeInfo) mDataList.get(position);
            // Image source order: a non-empty remote icon URL wins. Otherwise the row type picks
            // the source: types 6 and 5 load the local path, type 4 loads a fixed drawable, and
            // any other type uses the icon resource id.
            if (info.getDataIconUrl() != null && !"".equals(info.getDataIconUrl())) {
                RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(info.getDataIconUrl()).skipMemoryCache(skipMemoryCache);
                requestBuilder.apply(options).placeholder(R.drawable.image_loading)
                        .into(h.mItemHomeImage);
            } else {
                if (info.getType() == 6) {
                    RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(info.getPath()).skipMemoryCache(skipMemoryCache);
                    requestBuilder.apply(options).placeholder(R.drawable.image_loading)
                            .into(h.mItemHomeImage);
                } else if (info.getType() == 5) {
                    // Unlike type 6, type 5 also center-crops and falls back to the loading image
                    // on error.
                    RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(info.getPath()).skipMemoryCache(skipMemoryCache);
                    requestBuilder.centerCrop().apply(options).error(R.drawable.image_loading)
                            .placeholder(R.drawable.image_loading)
                            .into(h.mItemHomeImage);
                } else if (info.getType() == 4) {
                    RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(R.drawable.bg_item_diy).skipMemoryCache(skipMemoryCache);
                    requestBuilder.centerCrop().apply(options).placeholder(R.drawable.image_loading)
                            .error(R.drawable.image_loading)
                            .into(h.mItemHomeImage);
                } else {
                    int iconid = info.getIconid();
                    if (iconid != 0) {
                        RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(iconid).skipMemoryCache(skipMemoryCache);
                        requestBuilder.apply(options).placeholder(R.drawable.image_loading)
                                .into(h.mItemHomeImage);
                    } else {
                        // With no icon id, the pending load and the image are cleared so a
                        // recycled holder does not keep the previous row's picture.
                        Glide.with(mContext).clear(h.mItemHomeImage);
                        h.mItemHomeImage.setImageDrawable(null);
                    }
                }
            }

            // has_audio is compared as the string "1"; any other value, including null, hides the
            // audio icon.
            if ("1".equals(info.getHas_audio())) {
                h.mIvHasAudio.setVisibility(View.VISIBLE);
            } else {
                h.mIvHasAudio.setVisibility(View.GONE);
            }
            // An empty author still sets "" explicitly, so a recycled holder does not show the
            // previous row's name.
            if (info.getAuthor_name() != null && !"".equals(info.getAuthor_name())) {
                h.mItemHomeName.setText("@" + info.getAuthor_name());
            } else {
                h.mItemHomeName.setText("");
            }

            // Avatar visibility is decided in steps that override each other: type 1 hides it and
            // others show it. Types 5 and 6 then depend on having a photo, and type 4 is hidden
            // later in the second pass.
            if (info.getType() == 1) {
                h.mItemAvatar.setVisibility(View.GONE);
            } else {
                h.mItemAvatar.setVisibility(View.VISIBLE);
            }

            // The avatar is loaded whether or not it ends up visible; for example, a type 1 row
            // still loads its photo into the hidden view.
            if (info.getAuthor_photo() != null && !"".equals(info.getAuthor_photo())) {
                Glide.with(mContext).load(info.getAuthor_photo()).placeholder(R.drawable.default_photo)
                        .error(R.drawable.default_photo).circleCrop().into(h.mItemAvatar);
            } else {
                Glide.with(mContext).load(R.drawable.default_photo).circleCrop().into(h.mItemAvatar);
            }
            if (info.getType() == 5 || info.getType() == 6) {
                if (info.getAuthor_photo() != null && !"".equals(info.getAuthor_photo()))
                    h.mItemAvatar.setVisibility(View.VISIBLE);
                else
                    h.mItemAvatar.setVisibility(View.GONE);
            }

            // Both handlers capture this position's HomeInfo; rebinding the holder replaces them
            // with handlers for the new row.
            h.mItemHomeCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemCheckListener.onItemCheck(info);
                }
            });
            h.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(info);
                }
            });
        }

        // A second pass over regular cards only, run after the common binding above. It must stay
        // after the avatar logic because it overrides that logic for type 4.
        if (type != TYPENONET && type != TYPEPERMISSION) {
            HomeHolder homeHolder = (HomeHolder) holder;
            final HomeInfo info = (HomeInfo) mDataList.get(position);
            if (info.getType() == 4) {
                homeHolder.mItemHomeCheck.setVisibility(View.GONE);
                homeHolder.mDiyLayout.setVisibility(View.VISIBLE);
                homeHolder.mItemAvatar.setVisibility(View.GONE);
                // Loading into the same ImageView replaces any request the first pass started, so
                // a type 4 card ends up showing diy_bg. This load skips the memory cache on every
                // device.
                RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(R.drawable.diy_bg).skipMemoryCache(true);
                requestBuilder.apply(options).placeholder(R.drawable.diy_bg)
                        .into(homeHolder.mItemHomeImage);
            } else {
                homeHolder.mDiyLayout.setVisibility(View.GONE);
                homeHolder.mItemHomeCheck.setVisibility(View.VISIBLE);
                // Downloaded rows show select or unselect from isIsselect, so clearSelect plus a
                // refresh turns them all to unselect. Rows not yet downloaded show the download
                // icon if unlocked and the lock icon otherwise.
                if (info.isDownloaded()) {
                    if (info.isIsselect())
                        homeHolder.mItemHomeCheck.setImageResource(R.drawable.select);
                    else
                        homeHolder.mItemHomeCheck.setImageResource(R.drawable.unselect);
                } else {
                    if (info.isUnLock()) {
                        homeHolder.mItemHomeCheck.setImageResource(R.drawable.iv_download);
                    } else {
                        homeHolder.mItemHomeCheck.setImageResource(R.drawable.lock);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // View types 1011 and 1022 get the title and no-network layouts; every other value,
        // including 0, gets the card layout.
        if (viewType == TYPEPERMISSION)
            return new TitleHolder(mInflater.inflate(R.layout.item_home_title, viewGroup, false));
        else if (viewType == TYPENONET)
            return new NoNetHolder(mInflater.inflate(R.layout.item_home_no_net, viewGroup, false));
        return new HomeHolder(mInflater.inflate(R.layout.item_home, viewGroup, false));
    }

    public void setOnItemCheckListener(ItemCheckListener l) {
        mItemCheckListener = l;
    }

    /**
     * Receives the row whose check icon was tapped.
     */
    public interface ItemCheckListener {
        void onItemCheck(HomeInfo info);
    }

    public void setOnItemClickListener(ItemClickListener l) {
        mItemClickListener = l;
    }

    /**
     * Receives the row whose card body was tapped.
     */
    public interface ItemClickListener {
        void onItemClick(HomeInfo info);
    }

    public void setOnPermissionClickListener(PermissionClickListener l) {
        mPermissionClickListener = l;
    }

    /**
     * Called with no argument when the permission prompt row is tapped.
     */
    public interface PermissionClickListener {
        void onItemClick();
    }

    public void setOnRetryClickListener(RetryClickListener l) {
        mRetryClickListener = l;
    }

    /**
     * Called with no argument when the retry button on the no-network row is tapped.
     */
    public interface RetryClickListener {
        void onItemClick();
    }

    /**
     * Caches the card's views once per inflation. The DIY caption only needs its typeface set, so
     * it is not kept as a field.
     */
    private static class HomeHolder extends RecyclerView.ViewHolder {
        private FrameLayout mFlShape;
        private ImageView mItemHomeCheck;
        private ImageView mItemHomeImage;
        private FrameLayout mItemHomeClick;
        private TextView mItemHomeName;
        private ImageView mItemAvatar;
        private ImageView mIvHasAudio;
        private LinearLayout mDiyLayout;

        public HomeHolder(View v) {
            super(v);
            Typeface type = TypeFaceUtil.getRobotoRegular();
            mItemHomeClick = v.findViewById(R.id.item_home_click);
            mItemHomeImage = v.findViewById(R.id.item_home_image);
            mItemHomeName = v.findViewById(R.id.item_home_name);
            mItemHomeCheck = v.findViewById(R.id.item_home_check);
            mIvHasAudio = v.findViewById(R.id.iv_has_audio);
            mFlShape = v.findViewById(R.id.fl_shape);
            mItemAvatar = v.findViewById(R.id.item_avatar);
            mDiyLayout = v.findViewById(R.id.diy_layout);
            TextView mDiyText = v.findViewById(R.id.diy_layout_text);
            mItemHomeName.setTypeface(type);
            mDiyText.setTypeface(type);
        }
    }

    /**
     * Caches the permission prompt's views and sets the title to Roboto regular.
     */
    private static class TitleHolder extends RecyclerView.ViewHolder {
        private FrameLayout mItemHomeTitleClick;
        private TextView itemHomeTitleTitle;
        private ImageView mItemHomeTitleImage;

        public TitleHolder(View v) {
            super(v);
            mItemHomeTitleClick = v.findViewById(R.id.item_home_title_click);
            itemHomeTitleTitle = v.findViewById(R.id.item_home_title_title);
            mItemHomeTitleImage = v.findViewById(R.id.item_home_title_image);
            Typeface typeface = TypeFaceUtil.getRobotoRegular();
            itemHomeTitleTitle.setTypeface(typeface);
        }
    }

    private static class NoNetHolder extends RecyclerView.ViewHolder {
        private MaterialButton mbtRetry;

        /**
         * The message uses the regular typeface and the retry button uses the medium one.
         */
        public NoNetHolder(View v) {
            super(v);
            mbtRetry = v.findViewById(R.id.mbt_retry);
            TextView mTvNoNet = v.findViewById(R.id.tv_no_net);
            Typeface typeface1 = TypeFaceUtil.getRobotoRegular();
            Typeface typeface2 = TypeFaceUtil.getMedium();
            mTvNoNet.setTypeface(typeface1);
            mbtRetry.setTypeface(typeface2);
        }
    }

    /**
     * Calls notifyDataSetChanged on this adapter when run.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };
}
