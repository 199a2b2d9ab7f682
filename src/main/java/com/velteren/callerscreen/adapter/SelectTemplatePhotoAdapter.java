/*
 * Shows device photos as a grid in which each cell toggles a selection mark, and never lets more
 * than mMaxSelectNum items be selected. Selection is held in two places that must agree: the
 * isIsselect flag on each DiyInfo, and mSelectList, the ordered list passed to ItemClickListener
 * after each change. Tapping an unselected cell when the list is already full calls
 * ItemMaxListener and selects nothing. updateSelectedList lets the owner reset mSelectList, for
 * example after items were removed elsewhere.
 */
package com.velteren.callerscreen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.baseadapter.BaseRecyleAdapter;
import com.velteren.callerscreen.bean.DiyInfo;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.RoundedCornersTransform;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * 自定义模板选择照片
 */
public class SelectTemplatePhotoAdapter extends BaseRecyleAdapter<DiyInfo> {

    private Context mContext;
    private Activity activity;
    private final RequestOptions options;
    private ItemClickListener mItemClickListener;
    private ItemMaxListener mItemMaxListener;
    /**
     * Holds the selected items in tap order. The same list object is passed to every onItemClick
     * call, so a listener sees later changes unless it copies the list.
     */
    private List<DiyInfo> mSelectList =new ArrayList<>();
    /**
     * Selection cap. With 0 the list always counts as full, so every tap on an unselected cell
     * goes to the max listener.
     */
    private final int mMaxSelectNum;

    public SelectTemplatePhotoAdapter(Context context,int maxNum){
        super(context);
        mContext =context;
        // The context must be an Activity, otherwise this cast throws ClassCastException and the
        // adapter is never built.
        activity = (Activity) context;
        mMaxSelectNum =maxNum;
        // A 2 dp radius converted to pixels and applied to all four corners of every thumbnail
        // through the shared options.
        float radius = DensityUtil.dip2px(2);
        RoundedCornersTransform transform = new RoundedCornersTransform(context, radius);
        transform.setNeedCorner(true, true, true, true);
        options = new RequestOptions().transform(transform);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        final VideoHolder holder = (VideoHolder) viewHolder;
        final DiyInfo info = mDataList.get(position);
        Glide.with(mContext).load(info.getPath())
                .apply(options)
                .placeholder(R.drawable.image_loading)
                .into(holder.mItemHomeImage);

        // The mark is set from the item flag on every bind, so a recycled cell never keeps the
        // previous item's mark.
        if(info.isIsselect()){
            holder.mItemSelect.setImageResource(R.drawable.iv_photo_selected);
        }else{
            holder.mItemSelect.setImageResource(R.drawable.iv_photo_unselect);
        }

        holder.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LogE.e("contact","是否勾选："+position+"-->"+info.isIsselect());
                    // Example with a cap of 3 and three items selected: tapping a selected cell
                    // removes it (size 2) and notifies the listener, while tapping an unselected
                    // cell only raises the max callback.
                    if(mSelectList.size()>=mMaxSelectNum){
                        if(info.isIsselect()){
                            info.setIsselect(false);
                            holder.mItemSelect.setImageResource(R.drawable.iv_photo_unselect);
                            // remove(Object) drops the first element equal to info, so it must be
                            // the same instance as the one added, or compare equal to it.
                            mSelectList.remove(info);
                            if (mItemClickListener != null) {
                                mItemClickListener.onItemClick(v, position,mSelectList);
                            }
                        }else{
                            // The max listener has to be registered before any tap reaches a full
                            // list; this call is inside the try, so without a listener the tap
                            // only prints a stack trace.
                            mItemMaxListener.onItemMaxClick();
                        }
                    }else{
                        if(info.isIsselect()){
                            info.setIsselect(false);
                            holder.mItemSelect.setImageResource(R.drawable.iv_photo_unselect);
                            mSelectList.remove(info);
                        }else{
                            info.setIsselect(true);
                            holder.mItemSelect.setImageResource(R.drawable.iv_photo_selected);
                            // Appending keeps mSelectList in tap order.
                            mSelectList.add(info);
                        }
                        // Below the limit, every check or uncheck notifies this listener.
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(v, position,mSelectList);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Single view type, so onCreateViewHolder ignores viewType.
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = mInflater.inflate(R.layout.item_select_photo, parent, false);
        RecyclerView.ViewHolder holder = new VideoHolder(layoutView);
        return holder;
    }

    private static class VideoHolder extends RecyclerView.ViewHolder {
        private FrameLayout mItemHomeClick;
        private ImageView mItemHomeImage,mItemSelect;

        VideoHolder(View itemView) {
            super(itemView);
            mItemHomeClick = itemView.findViewById(R.id.item_home_click);
            mItemHomeImage = itemView.findViewById(R.id.item_home_image);
            mItemSelect = itemView.findViewById(R.id.item_select);
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
    public interface ItemClickListener {
        void onItemClick(View view, int position,List<DiyInfo> selectList);
    }

    public void setOnItemMaxClickListener(ItemMaxListener itemMaxListener) {
        this.mItemMaxListener = itemMaxListener;
    }
    public interface ItemMaxListener {
        void onItemMaxClick();
    }

    /**
     * Replaces the contents of mSelectList in place and leaves every item's isIsselect flag as it
     * is, so callers should pass exactly the items whose flags are set. A null argument throws
     * after the clear; the exception is caught and the selection is left empty. No redraw is
     * requested.
     */
    public void updateSelectedList(List<DiyInfo> selectList){
        try {
            mSelectList.clear();
            mSelectList.addAll(selectList);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
