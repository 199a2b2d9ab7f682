/*
 * Lists audio entries with name and duration, marking the one whose path equals the path given at
 * construction as already selected. Each row has two tap targets: the whole row reports to
 * ItemClickListener and the add button reports to ItemAddClickListener, both passing the row's
 * DiyInfo. Rows come from mDataList and the inflater of BaseRecyleAdapter.
 */
package com.velteren.callerscreen.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.baseadapter.BaseRecyleAdapter;
import com.velteren.callerscreen.bean.DiyInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectAudioAdapter extends BaseRecyleAdapter<DiyInfo> {
    private Context mContext;
    private Activity activity;
    private ItemClickListener mItemClickListener;
    private ItemAddClickListener mItemAddClickListener;

    public void setOnItemAddClickListener(ItemAddClickListener itemClickListener) {
        this.mItemAddClickListener = itemClickListener;
    }
    private List<DiyInfo> mSelectList=new ArrayList<>();
    public SelectAudioAdapter(Context context,String selectedaudioPath) {
        super(context);
        mContext = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        this.mSelectedaudioPath= selectedaudioPath;
    }

    /**
     * Fixed at construction; a null or empty value means no row is marked selected.
     */
    private String mSelectedaudioPath;
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_select_audio, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        VideoHolder audioHolder = (VideoHolder) holder;
        DiyInfo diyInfo = mDataList.get(position);
        audioHolder.mTvName.setText(diyInfo.getName());
        audioHolder.mTvDuration.setText(diyInfo.getDuration());
        // Each bind first resets the row to the unselected look, because recycled holders may
        // still show the selected look.
        audioHolder.mFlAddAudio.setBackgroundResource(R.drawable.bg_dialog_circular_18dp);
        audioHolder.mIvAddAudio.setVisibility(View.VISIBLE);
        audioHolder.mIvSelectedAudio.setVisibility(View.GONE);


        // Only an exact path match gets the gray background and tick icon, e.g. a selected path
        // "/a.mp3" marks only the entry whose path is "/a.mp3".
        if (mSelectedaudioPath != null && !"".equals(mSelectedaudioPath) && mSelectedaudioPath.equals(diyInfo.getPath())){
            audioHolder.mFlAddAudio.setBackgroundResource(R.drawable.bg_bg_gray_18dp);
            audioHolder.mIvSelectedAudio.setVisibility(View.VISIBLE);
            audioHolder.mIvAddAudio.setVisibility(View.GONE);
        }


        // Row taps forward the entry; exceptions thrown by the listener are printed and not passed
        // on.
        audioHolder.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(diyInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The add button has its own listener, so adding and opening an entry can be handled
        // apart.
        audioHolder.mFlAddAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mItemAddClickListener != null) {
                        mItemAddClickListener.onItemClick(diyInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // One layout for every row, so all holders are VideoHolders.
        return 0;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(DiyInfo entity);
    }

    public interface ItemAddClickListener {
        void onItemClick(DiyInfo entity);
    }

    private static class VideoHolder extends RecyclerView.ViewHolder {
        private FrameLayout mItemHomeClick;
        private TextView mTvName;
        private TextView mTvDuration;
        private FrameLayout mFlAddAudio;
        private ImageView mIvAddAudio;
        private ImageView mIvSelectedAudio;


        VideoHolder(View view) {
            super(view);
            mItemHomeClick = view.findViewById(R.id.item_home_click);
            mTvName = view.findViewById(R.id.tv_name);
            mTvDuration = view.findViewById(R.id.tv_duration);
            mFlAddAudio = view.findViewById(R.id.fl_add_audio);
            mIvAddAudio = view.findViewById(R.id.iv_add_audio);
            mIvSelectedAudio = view.findViewById(R.id.iv_selected_audio);
        }
    }
}
