/*
 * Shows search history as tag rows plus a clear-all row, which is any entry whose search tag
 * equals "delete". getItemViewType maps that entry to view type 1 and all others to 0,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder wires the taps. Tapping a
 * tag row reports its text to the click listener, tapping its X reports the same text to the close
 * listener, and tapping the clear-all row calls the delete listener. All three listeners must be
 * set before a tap, since the handlers call them without a null check.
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
import com.velteren.callerscreen.bean.SearchHistoryInfo;
import com.velteren.callerscreen.utils.TypeFaceUtil;

/**
 * 搜索界面的 标签
 */
public class HistoryTagsAdapter extends BaseRecyleAdapter<SearchHistoryInfo> {

    private Context mContext;
    private Activity activity;

    private ItemCloseListener mItemCloseListener;//x
    private ItemClickListener mItemClickListener;//名字
    private DeleteListener mDeleteListener;

    public HistoryTagsAdapter(Context context) {
        super(context);
        mContext = context;
        // Precondition: the context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) mContext;

    }

    @Override
    public int getItemViewType(int position) {
        SearchHistoryInfo searchHistoryInfo = mDataList.get(position);
        // Matching is exact and case-sensitive. A null tag falls to type 0, because equals is
        // called on the literal.
        if ("delete".equals(searchHistoryInfo.getSearch_tag())) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The clear-all row passes nothing to its listener, only the fact of the tap.
        if (getItemViewType(position) == 1) {
            DeleteHistoryTagHolder deleteHistoryTagHolder = (DeleteHistoryTagHolder) holder;
            deleteHistoryTagHolder.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteListener.onDelete();
                }
            });
        } else {
            HistoryTagHolder homeHolder = (HistoryTagHolder) holder;
            // The tag text is captured once for both handlers, so the row and its X report the
            // same string that was bound.
            final String info = mDataList.get(position).getSearch_tag();
            homeHolder.mTvHistory.setText(info);
            homeHolder.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击标签
                    mItemClickListener.onItemClick(info);
                }
            });
            homeHolder.mIvSearchDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击X
                    mItemCloseListener.onItemClose(info);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 inflates item_search_history_delete and every other view type inflates
        // item_search_history.
        if (viewType == 1) {
            return new DeleteHistoryTagHolder(mInflater.inflate(R.layout.item_search_history_delete, parent, false));
        }
        return new HistoryTagHolder(mInflater.inflate(R.layout.item_search_history, parent, false));
    }

    /***------------------item 搜索历史标签对应的布局 -------------------------*/
    private static class HistoryTagHolder extends RecyclerView.ViewHolder {
        private ImageView mIvSearchDelete;
        private TextView mTvHistory;
        private FrameLayout mItemHomeClick;

        /**
         * The click frame, text and X icon are looked up once and reused on each bind.
         */
        HistoryTagHolder(View itemView) {
            super(itemView);
            //默认字体
            Typeface typefaceNormal = TypeFaceUtil.getRobotoRegular();


            mItemHomeClick = itemView.findViewById(R.id.item_home_click);
            mTvHistory = itemView.findViewById(R.id.tv_history);
            mIvSearchDelete = itemView.findViewById(R.id.iv_search_delete);
            mTvHistory.setTypeface(typefaceNormal);

        }
    }

    /***------------------item 清除历史对应的布局 -------------------------*/
    private static class DeleteHistoryTagHolder extends RecyclerView.ViewHolder {
        private FrameLayout mItemHomeClick;
        private TextView mTvDelete;


        DeleteHistoryTagHolder(View itemView) {
            super(itemView);
            //默认字体
            Typeface typefaceNormal = TypeFaceUtil.getRobotoRegular();


            mItemHomeClick = itemView.findViewById(R.id.item_home_click);
            mTvDelete = itemView.findViewById(R.id.tv_delete);
            mTvDelete.setTypeface(typefaceNormal);

        }
    }

    /**
     * Each setter replaces the earlier listener of its kind.
     */
    public void setOnDeleteListener(DeleteListener deleteListener) {
        mDeleteListener = deleteListener;
    }

    public interface DeleteListener {
        void onDelete();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(String tag);
    }

    public void setOnItemCloseListener(ItemCloseListener itemCloseListener) {
        mItemCloseListener = itemCloseListener;
    }

    public interface ItemCloseListener {
        void onItemClose(String tag);
    }
}
