/*
 * Lists DIY videos as RecyclerView rows with a thumbnail, name, size, duration, more button,
 * checkbox and optional upload-status badge. changeStatus toggles each DiyInfo's select flag and
 * its membership in mSelectList, then hands that list to OnItemClickListener. The more button
 * reports to a separate OnItemMoreClickListener. Flags on each item decide the layout at bind
 * time: edit mode swaps the more button for the checkbox, and the uploaded-module flag shows the
 * badge. addDataList extends or replaces the caller's list and, on refresh, drops selections that
 * are no longer present.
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

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.DiyInfo;
import com.velteren.callerscreen.utils.GlideUtil;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.TypeFaceUtil;

import java.util.ArrayList;
import java.util.List;

public class DiyAdapter extends RecyclerView.Adapter {

    private List<DiyInfo> mList;
    /**
     * Picked items are kept in tap order. The listener receives this list by reference, not a
     * copy.
     */
    private List<DiyInfo> mSelectList = new ArrayList<>();
    private Context mContext;
    private Typeface mTypeReg;
    private OnItemClickListener onItemClickListener;
    private OnItemMoreClickListener onItemMoreClickListener;

    public DiyAdapter(Context context, List<DiyInfo> list) {
        mContext = context;
        mList = list;
        mTypeReg = TypeFaceUtil.getRobotoRegular();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, List<DiyInfo> selectList);
    }

    /**
     * Called with the row's bind-time position when the more button is tapped. It does not change
     * the selection.
     */
    public interface OnItemMoreClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * The toggle runs whatever the edit-mode flag says, so a row tap outside edit mode also
     * changes the selection even though the checkbox is hidden. Removal drops the first entry
     * equal to the item.
     */
    private void changeStatus(View v, final ViewHolder viewHolder, int position) {
        DiyInfo info = mList.get(position);
        LogE.e("contact", "是否勾选：" + position + "-->" + info.isIsselect());
        if (!info.isIsselect()) {
            info.setIsselect(true);
            viewHolder.mIvCheckbox.setImageResource(R.drawable.ic_select_blue_24dp);
            mSelectList.add(info);
        } else {
            info.setIsselect(false);
            viewHolder.mIvCheckbox.setImageResource(R.drawable.ic_unselect_blue_24dp);
            mSelectList.remove(info);
        }
        if (onItemClickListener != null) onItemClickListener.onItemClick(v, position, mSelectList);
    }

    /**
     * On refresh, selections not equal to any item in the new list are removed. For example,
     * selected {X, Y} with new data [Y, Z] leaves {Y}. Appending keeps every selection. No notify
     * call is made here.
     */
    public void addDataList(List<DiyInfo> list, boolean isRefresh) {
        if (list != null) {
            if (isRefresh) mList.clear();
            mList.addAll(list);
            if (isRefresh) mSelectList.retainAll(mList);
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            DiyInfo info = mList.get(position);
            viewHolder.mTvName.setText(info.getName());
            viewHolder.mTvSize.setText(info.getSize());
            viewHolder.mTvDuration.setText(info.getDuration());
            // GlideUtil loads the thumbnail from the item's path.
            GlideUtil.glideVideoLoading(mContext, info.getPath(), viewHolder.mIvThumb);
            // Edit mode hides the more button and shows the checkbox. The unselected icon set here
            // is overwritten by the flag check just below, so the flag alone decides the final
            // icon.
            if (info.isEditModel()) {
                viewHolder.mIvMore.setVisibility(View.GONE);
                viewHolder.mIvCheckbox.setVisibility(View.VISIBLE);
                viewHolder.mIvCheckbox.setImageResource(R.drawable.ic_unselect_blue_24dp);
            } else {
                viewHolder.mIvMore.setVisibility(View.VISIBLE);
                viewHolder.mIvCheckbox.setVisibility(View.GONE);
            }

            if (info.isIsselect()) {
                viewHolder.mIvCheckbox.setImageResource(R.drawable.ic_select_blue_24dp);
            } else {
                viewHolder.mIvCheckbox.setImageResource(R.drawable.ic_unselect_blue_24dp);
            }

            // Upload status 0, 1 and -2 each pick an icon. Any other value shows no image.
            if (info.isUploadedMoudle()){
                viewHolder.mIvUploadStatus.setVisibility(View.VISIBLE);
                if (info.getUploadStatus() == 0) {
                    viewHolder.mIvUploadStatus.setImageResource(R.drawable.ic_review);
                } else if (info.getUploadStatus() == 1) {
                    viewHolder.mIvUploadStatus.setImageResource(R.drawable.ic_review_ok);
                } else if (info.getUploadStatus() == -2) {
                    viewHolder.mIvUploadStatus.setImageResource(R.drawable.ic_blocked);
                } else {
                    viewHolder.mIvUploadStatus.setImageDrawable(null);
                }
            }else {
                viewHolder.mIvUploadStatus.setVisibility(View.GONE);
            }
            // The row and the checkbox both toggle selection. The more button is handled
            // separately and never toggles.
            viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeStatus(v, viewHolder, position);
                }
            });
            viewHolder.mIvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemMoreClickListener != null) {
                        onItemMoreClickListener.onItemClick(v, position);
                    }
                }
            });
            viewHolder.mIvCheckbox.setOnClickListener(new View.OnClickListener() {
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
        View view = inflater.inflate(R.layout.item_diy, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mLayout;
        private ImageView mIvThumb;
        private TextView mTvName;
        private TextView mTvSize;
        private TextView mTvDuration;
        private ImageView mIvMore, mIvCheckbox;
        private ImageView mIvUploadStatus;

        public ViewHolder(@NonNull View view) {
            super(view);
            mLayout = view.findViewById(R.id.fl_item);
            mIvThumb = view.findViewById(R.id.iv_thumb);
            mTvName = view.findViewById(R.id.tv_name);
            mTvSize = view.findViewById(R.id.tv_size);
            mTvDuration = view.findViewById(R.id.tv_duration);
            mIvMore = view.findViewById(R.id.iv_more);
            mIvCheckbox = view.findViewById(R.id.iv_checkbox);
            mIvUploadStatus = view.findViewById(R.id.iv_upload_status);

            // This is the same regular face the constructor stores in mTypeReg, fetched again for
            // the three text fields.
            Typeface typeface = TypeFaceUtil.getRobotoRegular();
            mTvName.setTypeface(typeface);
            mTvSize.setTypeface(typeface);
            mTvDuration.setTypeface(typeface);
        }
    }

    /**
     * Only one listener of each kind is kept. Setting it again replaces the old one, and null
     * makes taps report to no one.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces any earlier more-button listener. While this is null, taps on the more button do
     * nothing.
     */
    public void setOnItemMoreClickListener(OnItemMoreClickListener onItemMoreClickListener) {
        this.onItemMoreClickListener = onItemMoreClickListener;
    }
}
