/*
 * Shows the catalog of templates in a grid. Each cell loads the template image from its URL with 4
 * dp rounded corners and shows its download count after formatting by Utils.judgeCounts. A tap
 * passes the whole TemplatesInfo to ItemClickListener. Apart from the listener, the adapter's only
 * state is the inherited data list and the shared image options.
 */
package com.velteren.callerscreen.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.velteren.callerscreen.adapter.baseadapter.BaseRecyleAdapter;
import com.velteren.callerscreen.bean.TemplatesInfo;
import com.velteren.callerscreen.utils.RoundedCornersTransform;
import com.velteren.callerscreen.utils.Utils;

import org.xutils.common.util.DensityUtil;

/**
 * 所有模板列表
 */

public class TemplatesAdapter extends BaseRecyleAdapter<TemplatesInfo> {

    private Context mContext;
    private Activity activity;
    private final RequestOptions options;
    private ItemClickListener mItemClickListener;

    public TemplatesAdapter(Context context){
        super(context);
        mContext =context;
        // Requires an Activity; any other Context type throws ClassCastException here.
        activity = (Activity) context;
        // A 4 dp radius in pixels, twice the photo picker's radius, applied to every corner.
        float radius = DensityUtil.dip2px(4);
        RoundedCornersTransform transform = new RoundedCornersTransform(context, radius);
        transform.setNeedCorner(true, true, true, true);
        options = new RequestOptions().transform(transform);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final TemplatesHolder holder = (TemplatesHolder) viewHolder;
        final TemplatesInfo info = mDataList.get(position);
        // The count arrives as a string and is parsed below.
        String download_counts = info.getDownload_counts();

        // The same loading drawable serves as both placeholder and error image, so a failed load
        // looks like one still in progress. skipMemoryCache(false) keeps Glide's memory cache in
        // use.
        Glide.with(mContext).load(info.getImage_url()).skipMemoryCache(false).apply(options)
                .placeholder(R.drawable.image_loading)
                .error(R.drawable.image_loading)
                .into(holder.mItemHomeImage);

        // download_counts must be a decimal integer string such as "1520". A null or non-numeric
        // value throws NumberFormatException here, outside any try, and the exception propagates
        // out of the bind.
        holder.mTvHomeCounts.setText(Utils.judgeCounts(Integer.parseInt(download_counts)));

        holder.mItemHomeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The listener must be registered before taps arrive; any exception from this
                    // call is caught and only printed.
                    mItemClickListener.onItemClick(info);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Single view type, so viewType is ignored in onCreateViewHolder.
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View layoutView = mInflater.inflate(R.layout.item_templates, parent, false);
        RecyclerView.ViewHolder holder = new TemplatesHolder(layoutView);
        return holder;
    }

    private static class TemplatesHolder extends RecyclerView.ViewHolder {
        private FrameLayout mItemHomeClick;
        private ImageView mItemHomeImage;
        private TextView mTvHomeCounts;

        TemplatesHolder(View itemView) {
            super(itemView);
            mItemHomeClick = itemView.findViewById(R.id.item_home_click);
            mItemHomeImage = itemView.findViewById(R.id.item_home_image);
            mTvHomeCounts = itemView.findViewById(R.id.item_home_counts);
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
    public interface ItemClickListener {
        void onItemClick(TemplatesInfo info);
    }

}
