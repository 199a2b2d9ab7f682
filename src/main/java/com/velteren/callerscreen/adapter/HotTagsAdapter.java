/*
 * Shows a list of tag strings as clickable rows in a RecyclerView with one layout, marking the
 * first three positions with a hot icon. Each bind sets the tag text, toggles the icon and
 * attaches a handler that passes the tag string to the ItemClickListener, which is read when the
 * row is tapped.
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

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.baseadapter.BaseRecyleAdapter;
import com.velteren.callerscreen.utils.TypeFaceUtil;

public class HotTagsAdapter extends BaseRecyleAdapter<String> {
    private Context mContext;
    private Activity activity;
    private ItemClickListener mItemClickListener;

    public HotTagsAdapter(Context context) {
        super(context);
        mContext = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity= (Activity) context;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single item_hot_tags layout.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        HotTagHolder holder = (HotTagHolder) viewHolder;
        String tag = (String) mDataList.get(position);
        holder.mTvHotTag.setText(tag);
        // Only positions 0, 1 and 2 show the icon; position 3 and later set it GONE. Both branches
        // set visibility, so recycled holders never keep a stale icon.
        if (position < 3){
            holder.mIvHot.setVisibility(View.VISIBLE);
        }else {
            holder.mIvHot.setVisibility(View.GONE);
        }
        // The handler captures this row's tag and is replaced on every rebind.
        holder.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemClick(tag);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new HotTagHolder(mInflater.inflate(R.layout.item_hot_tags, viewGroup, false));
    }

    private static class HotTagHolder extends RecyclerView.ViewHolder {
        private FrameLayout mItemHomeClick;
        private TextView mTvT;
        private TextView mTvHotTag;
        private ImageView mIvHot;

        /**
         * Both text views get the Roboto regular typeface once per inflation.
         */
        HotTagHolder(View view){
            super(view);
            Typeface type = TypeFaceUtil.getRobotoRegular();
            mItemHomeClick = view.findViewById(R.id.item_home_click);
            mTvT = view.findViewById(R.id.tv_t);
            mTvHotTag = view.findViewById(R.id.tv_hot_tag);
            mIvHot = view.findViewById(R.id.iv_hot);
            mTvT.setTypeface(type);
            mTvHotTag.setTypeface(type);
        }
    }

    public void setOnItemClickListener(ItemClickListener l) {
        mItemClickListener = l;
    }

    public interface ItemClickListener {
        void onItemClick(String l);
    }

}
