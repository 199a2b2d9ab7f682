/*
 * Binds HomeInfo items to a RecyclerView, with a retry row for items of type 1022 and a layered
 * card for every other item. Each card loads a back image and four front images from the item's
 * URLs. On every bind a new GravityRotationHelper is built, registered with the context and given
 * those five views. The check icon reflects the item's downloaded, isselect and unLock flags. Taps
 * go to three listeners, which must be set through their setters before any tap.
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
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.baseadapter.BaseRecyleAdapter;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.gravity.GravityRotationHelper;
import com.velteren.callerscreen.gravity.GravityRotationImageView;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.google.android.material.button.MaterialButton;

public class GravityRecycleAdapter extends BaseRecyleAdapter<HomeInfo> {

    private Context mContext;
    private ItemCheckListener mItemCheckListener;
    private ItemClickListener mItemClickListener;
    private RetryClickListener mRetryClickListener;
    /**
     * Shared by getItemViewType and onCreateViewHolder, so the holder cast in onBindViewHolder
     * matches the layout.
     */
    private final int TYPENONET = 1022;//无网络

    private Activity activity;

    public GravityRecycleAdapter(Context context) {
        super(context);
        mContext = context;
        // Precondition: the context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) mContext;
    }

    //  清除所有的选中效果
    public void clearSelect() {
        // Clears only the flags. Icons update once rows are bound again, since the bind reads
        // isIsselect.
        if (mDataList != null) {
            for (HomeInfo info : mDataList) {
                info.setIsselect(false);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position must be a valid index. Any type other than 1022 maps to view type 0.
        HomeInfo homeInfo = mDataList.get(position);
        if (homeInfo.getType() == TYPENONET) {
            return TYPENONET;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPENONET) {
            NoNetHolder noNetHolder = (NoNetHolder) holder;
            noNetHolder.mbtRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRetryClickListener.onItemClick();
                }
            });
        } else {
            HomeHolder homeHolder = (HomeHolder) holder;
            final HomeInfo info = mDataList.get(position);
            // Only the back image has a placeholder, so the four front views stay empty while
            // loading. optionalFitCenter applies fit-center only where Glide supports it for the
            // loaded resource.
            Glide.with(mContext)
                    .load(info.getBackUrl())
                    .optionalFitCenter()
                    .placeholder(R.drawable.image_loading)
                    .into(homeHolder.mIvBack);

            // Each front URL goes into its own view, and the views reach the helper below in this
            // same order.
            Glide.with(mContext)
                    .load(info.getOneUrl())
                    .optionalFitCenter()
                    .into(homeHolder.mIvFrontOne);

            Glide.with(mContext)
                    .load(info.getTwoUrl())
                    .optionalFitCenter()
                    .into(homeHolder.mIvFrontTwo);

            Glide.with(mContext)
                    .load(info.getThreekUrl())
                    .optionalFitCenter()
                    .into(homeHolder.mIvFrontThree);

            Glide.with(mContext)
                    .load(info.getFourkUrl())
                    .optionalFitCenter()
                    .into(homeHolder.mIvFrontFour);

            // An exception from creating, registering or attaching the helper is printed and
            // swallowed, so the rest of the row still binds.
            try {
                // A fresh helper is created on each bind, including for recycled holders, and it
                // is not stored in any field.
                GravityRotationHelper rotationHelperParts = new GravityRotationHelper(mContext);
                rotationHelperParts.registerListener(mContext);
                // The four front views go in order one to four, followed by the back view and the
                // value 100.
                rotationHelperParts.attachViewsFour(
                        homeHolder.mIvFrontOne,
                        homeHolder.mIvFrontTwo,
                        homeHolder.mIvFrontThree,
                        homeHolder.mIvFrontFour,
                        homeHolder.mIvBack,
                        100);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A non-empty name gets an @ prefix, as in "abc" to "@abc". Null or empty clears the
            // text left by a recycled row.
            String author_name = info.getAuthor_name();
            if (author_name != null && !"".equals(author_name)) {
                homeHolder.mItemHomeName.setText("@" + author_name);
            } else {
                author_name = "";
                homeHolder.mItemHomeName.setText(author_name);
            }

            // The avatar is always shown. With no photo URL the Glide request is cleared,
            // otherwise it is circle-cropped with default_photo for loading and error.
            homeHolder.mItemAvatar.setVisibility(View.VISIBLE);
            String author_photo = info.getAuthor_photo();
            if (author_photo != null && !"".equals(author_photo)) {
                Glide.with(mContext)
                        .load(author_photo)
                        .placeholder(R.drawable.default_photo)
                        .error(R.drawable.default_photo)
                        .circleCrop()
                        .into(homeHolder.mItemAvatar);
            } else {
                Glide.with(mContext).clear(homeHolder.mItemAvatar);
            }
            // Both handlers capture this row's item, so a tap reports the item that was bound, not
            // a position looked up later.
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

            // The diy layout is always hidden and the check icon always shown, whatever the item's
            // type.
            homeHolder.mDiyLayout.setVisibility(View.GONE);
            homeHolder.mItemHomeCheck.setVisibility(View.VISIBLE);
            // Downloaded items show select or unselect. Other items show the download icon when
            // unLock is true and the lock icon otherwise, so downloaded=false with unLock=false
            // gives lock.
            if (info.isDownloaded()) {
                if (info.isIsselect()) {
                    homeHolder.mItemHomeCheck.setImageResource(R.drawable.select);
                } else {
                    homeHolder.mItemHomeCheck.setImageResource(R.drawable.unselect);
                }
            } else {
                if (info.isUnLock()) {
                    homeHolder.mItemHomeCheck.setImageResource(R.drawable.iv_download);
                } else {
                    homeHolder.mItemHomeCheck.setImageResource(R.drawable.lock);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1022 inflates item_home_no_net and every other view type inflates item_gravity.
        if (viewType == TYPENONET) {
            return new NoNetHolder(mInflater.inflate(R.layout.item_home_no_net, parent, false));
        }
        return new HomeHolder(mInflater.inflate(R.layout.item_gravity, parent, false));
    }

    /***------------------item 主页item对应的布局 -------------------------*/
    private static class HomeHolder extends RecyclerView.ViewHolder {
        private GravityRotationImageView mIvBack;
        private GravityRotationImageView mIvFrontOne;
        private GravityRotationImageView mIvFrontTwo;
        private GravityRotationImageView mIvFrontThree;
        private GravityRotationImageView mIvFrontFour;
        private ImageView mItemHomeCheck;
        private FrameLayout mItemHomeClick;
        private TextView mItemHomeName;
        private ImageView mItemAvatar;
        private LinearLayout mDiyLayout;

        /**
         * Views are looked up once here and reused on each bind. The diy text is kept local,
         * because only its typeface is set.
         */
        public HomeHolder(View itemView) {
            super(itemView);
            //默认字体
            Typeface typeface = TypeFaceUtil.getRobotoRegular();

            mItemHomeClick = itemView.findViewById(R.id.item_home_click);
            mItemHomeName = itemView.findViewById(R.id.item_home_name);
            mItemHomeCheck = itemView.findViewById(R.id.item_home_check);
            mItemAvatar = itemView.findViewById(R.id.item_avatar);
            mIvBack = itemView.findViewById(R.id.iv_back);
            mIvFrontOne = itemView.findViewById(R.id.iv_front_one);
            mIvFrontTwo = itemView.findViewById(R.id.iv_front_two);
            mIvFrontThree = itemView.findViewById(R.id.iv_front_three);
            mIvFrontFour = itemView.findViewById(R.id.iv_front_four);

            mDiyLayout = itemView.findViewById(R.id.diy_layout);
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
     * Each setter replaces the earlier listener of its kind.
     */
    public void setOnItemCheckListener(ItemCheckListener itemCheckListener) {
        mItemCheckListener = itemCheckListener;
    }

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
