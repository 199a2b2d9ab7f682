/*
 * Lists search tag suggestions as text rows with an arrow icon, all from the single
 * item_match_tags layout. Row 0 is drawn as a search action for its tag, and later rows as plain
 * tags. Tapping any row passes that row's string to the ItemClickListener, which must be set
 * before rows are tapped; the list and inflater come from BaseRecyleAdapter.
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

public class MatchTagsAdapter extends BaseRecyleAdapter<String> {
    private Context mContext;
    private Activity activity;
    private ItemClickListener mItemClickListener;

    public MatchTagsAdapter(Context context) {
        super(context);
        mContext = context;
        // The context is cast to Activity, so constructing the adapter with any other Context
        // throws ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final String tag = mDataList.get(position);
        MatchTagHolder viewholder = (MatchTagHolder) holder;
        // Position 0 is styled as the search entry: for tag cat the text is the search string
        // resource, a space, then "cat" in quotes, in the accent color with the red arrow. Other
        // positions show the bare tag in white with the plain arrow, and both branches reset the
        // color and icon because holders are recycled.
        if (position == 0) {
            viewholder.mTvMatch.setText(mContext.getResources().getString(R.string.search) + " \"" + tag + "\"");
            viewholder.mTvMatch.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            viewholder.mIvGo.setImageResource(R.drawable.ic_jiantou_red);
        } else {
            viewholder.mTvMatch.setText(tag);
            viewholder.mTvMatch.setTextColor(mContext.getResources().getColor(R.color.white));
            viewholder.mIvGo.setImageResource(R.drawable.ic_jiantou);
        }
        // The listener is replaced on each bind so a recycled row hands back its current tag.
        viewholder.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(tag);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MatchTagHolder(mInflater.inflate(R.layout.item_match_tags, parent, false));
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * A single view type, so every row is inflated from the same layout by onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public interface ItemClickListener {
        void onItemClick(String item);
    }

    private static class MatchTagHolder extends RecyclerView.ViewHolder {
        private FrameLayout mItemHomeClick;
        private ImageView mIvGo;
        private TextView mTvMatch;

        MatchTagHolder(View view) {
            super(view);
            Typeface typeReg = TypeFaceUtil.getRobotoRegular();
            mItemHomeClick = view.findViewById(R.id.item_home_click);
            mTvMatch = view.findViewById(R.id.tv_match);
            mIvGo = view.findViewById(R.id.iv_go);
            mTvMatch.setTypeface(typeReg);
        }
    }
}
