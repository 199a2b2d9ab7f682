/*
 * Shows a user's DiyInfo works as a grid of thumbnails, with draft entries drawn as a separate row
 * that shows a video count. getItemViewType returns DRAFTMODULE for items whose isDraft() is true,
 * and onCreateViewHolder and onBindViewHolder branch on that value to pick DraftViewHolder or
 * ViewHolder. The adapter keeps the caller's list object and addDataList changes it in place, so
 * the caller and adapter share one list. Taps on works and on drafts go to two separate listeners,
 * and each is skipped while unset.
 */
package com.velteren.callerscreen.adapter;

import android.annotation.SuppressLint;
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
import com.velteren.callerscreen.bean.DiyInfo;
import com.velteren.callerscreen.utils.RoundedCornersTransform;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class MyWorksAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * The list passed to the constructor is kept, not copied; addDataList clears and appends to
     * this same object.
     */
    private List<DiyInfo> mList;
    private Typeface mTypeReg;
    private final RequestOptions options;
    private OnDraftItemClickListener mOnDraftItemClickListener;
    private OnItemClickListener onItemClickListener;
    /**
     * View type returned for draft items; 0 is used for all other works.
     */
    private final int DRAFTMODULE = 970;

    public MyWorksAdapter(Context context, List<DiyInfo> list) {
        this.mContext = context;
        this.mList = list;
        mTypeReg = TypeFaceUtil.getRobotoRegular();
        // Thumbnails use a 4 dp corner radius on all four corners, converted to pixels once and
        // reused for every load.
        RoundedCornersTransform transform = new RoundedCornersTransform(context, DensityUtil.dip2px(4));
        transform.setNeedCorner(true, true, true, true);
        options = new RequestOptions().transform(transform);
    }

    private void changeStatus(View view, ViewHolder viewHolder, int pos) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(view, pos);
        }
    }

    /**
     * A null batch is ignored even when isRefresh is true, so the old items stay. No notify call
     * is made here, so the caller must refresh the adapter after adding.
     */
    public void addDataList(List<DiyInfo> datas, boolean isRefresh) {
        if (datas != null) {
            if (isRefresh) {
                mList.clear();
            }
            mList.addAll(datas);
        }

    }

    @Override
    public int getItemCount() {
        // Reports zero when no list was given, so the RecyclerView asks for no positions.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (mList.get(position).isDraft()) {
            return DRAFTMODULE;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Drafts are matched by view type, while works are matched by holder class; a holder of
        // neither kind binds nothing.
        if (getItemViewType(position) == DRAFTMODULE) {
            DraftViewHolder draftViewHolder = (DraftViewHolder) holder;
            DiyInfo draftInfo = mList.get(position);
            // Exactly 1 uses the singular video string; any other count, 0 included, uses the
            // plural, e.g. 3 shows 3 followed by the plural string.
            if (draftInfo.getDownloadCount() == 1) {
                draftViewHolder.mTvDraftCounts.setText(draftInfo.getDownloadCount() + " " + mContext.getResources().getString(R.string.video));
            } else {
                draftViewHolder.mTvDraftCounts.setText(draftInfo.getDownloadCount() + " " + mContext.getResources().getString(R.string.videos));
            }

            draftViewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The draft listener receives the position captured at bind time, and a tap
                    // with no listener set does nothing.
                    if (mOnDraftItemClickListener != null) {
                        mOnDraftItemClickListener.onItemClick(v, position);
                    }
                }
            });
        } else if (holder instanceof ViewHolder) {
            final ViewHolder itemHolder = (ViewHolder) holder;
            DiyInfo info = mList.get(position);
            Glide.with(mContext)
                    .load(info.getPath())
                    .centerCrop()
                    .apply(options)
                    .placeholder(R.drawable.image_loading)
                    .error(R.drawable.image_loading)
                    .into(itemHolder.mIvThumb);

            // Upload status 0 and -2 both show the review icon and hide the count; 1 shows the
            // downloads icon and the count formatted by Utils.judgeCounts. Any other status
            // changes neither view, so they keep whatever the holder showed before.
            if (info.isUploadedMoudle()) {
                itemHolder.mIvUploadStatus.setVisibility(View.VISIBLE);
                if (info.getUploadStatus() == 0) {
                    itemHolder.mIvUploadStatus.setImageResource(R.drawable.ic_review);
                    itemHolder.mTvCounts.setVisibility(View.GONE);
                } else if (info.getUploadStatus() == 1) {
                    itemHolder.mIvUploadStatus.setImageResource(R.drawable.iv_downloads);
                    itemHolder.mTvCounts.setText(Utils.judgeCounts(info.getDownloadCount()));
                    itemHolder.mTvCounts.setVisibility(View.VISIBLE);
                } else if (info.getUploadStatus() == -2) {
                    itemHolder.mIvUploadStatus.setImageResource(R.drawable.ic_review);
                    itemHolder.mTvCounts.setVisibility(View.GONE);
                }
            } else {
                itemHolder.mIvUploadStatus.setVisibility(View.GONE);
                itemHolder.mTvCounts.setVisibility(View.GONE);
            }

            // The reported position is the one from bind time, so rows must be rebound after items
            // move for it to stay current.
            itemHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeStatus(v, itemHolder, position);
                }
            });
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Must agree with getItemViewType: DRAFTMODULE inflates the draft row and every other
        // value inflates the work card.
        if (viewType == DRAFTMODULE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_mydraft, parent, false);
            return new DraftViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_myworks, parent, false);
            return new ViewHolder(view);
        }
    }

    public void setOnDraftItemClickListener(OnDraftItemClickListener onDraftItemClickListener) {
        this.mOnDraftItemClickListener = onDraftItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvThumb;
        private FrameLayout mLayout;
        private TextView mTvCounts;
        private ImageView mIvUploadStatus;

        public ViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.item_home_click);
            mIvThumb = view.findViewById(R.id.item_home_image);
            mIvUploadStatus = view.findViewById(R.id.iv_upload_status);
            mTvCounts = view.findViewById(R.id.tv_counts);
        }
    }

    class DraftViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvDraft;
        private FrameLayout mLayout;
        private TextView mTvDraftCounts;

        /**
         * The regular typeface is applied to both draft texts here, since binding only changes the
         * count text.
         */
        public DraftViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.item_home_click);
            mTvDraft = view.findViewById(R.id.tv_draft);
            mTvDraftCounts = view.findViewById(R.id.tv_draft_counts);

            Typeface regTypeface = TypeFaceUtil.getRobotoRegular();
            mTvDraft.setTypeface(regTypeface);
            mTvDraftCounts.setTypeface(regTypeface);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public interface OnDraftItemClickListener {
        void onItemClick(View view, int pos);
    }
}
