/*
 * Binds share targets into a RecyclerView; each row shows an icon and a label in the Roboto
 * regular typeface. The icon, and sometimes the label, depend on the package name. For two
 * packages they also depend on the launcher class name, so one app can appear as two targets. The
 * list passed in is used directly and addDataList changes it in place. A tap reports the row view
 * and its bound position to OnItemClickListener.
 */
package com.velteren.callerscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.ShareAppInfo;
import com.velteren.callerscreen.utils.TypeFaceUtil;

import java.util.List;

/**
 * 取一个更多分享到app的视频适配器
 */
public class ShareVideoAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<ShareAppInfo> mList;
    private OnItemClickListener onItemClickListener;


    public ShareVideoAdapter(Context context,List<ShareAppInfo> appList){
        mContext = context;
        // The caller's list is kept by reference, so changes made outside show up at the next
        // bind.
        mList =appList;
    }

    /**
     * With isClear true the list is replaced; otherwise mDatas is appended, and a null mDatas
     * leaves the list untouched. No notify call is made, so the caller must refresh the
     * RecyclerView afterwards.
     */
    public void addDataList(List<ShareAppInfo> mDatas,boolean isClear) {
        if(mDatas!=null){
            if(isClear){
                mList.clear();
            }
            mList.addAll(mDatas);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Only holders created by onCreateViewHolder are bound; the instanceof guard skips any
        // others.
        if(holder instanceof ViewHolder){
            ViewHolder viewHolder= (ViewHolder) holder;
            ShareAppInfo info = mList.get(position);
            String packageName = info.getAppPkgName();

            // "more" is a marker entry with a bundled icon, not an installed package.
            if(packageName.equals("more")){
                viewHolder.mIvThumb.setImageResource(R.drawable.ic_share_more);
                viewHolder.mTvName.setText(info.getAppName());
            }else{
                viewHolder.mTvName.setText(info.getAppName());

                // Known packages get bundled icons, and messaging apps keep their installed icon.
                // Any other package shows its own installed icon.
                switch (packageName){
                    case "com.whatsapp":
                        viewHolder.mIvThumb.setImageResource(R.drawable.whatsapp);
                        break;
                    case "com.samsung.android.messaging":
                    case "com.google.android.apps.messaging":
                    // These three packages fall through to one case and keep the icon reported by
                    // the system.
                    case "com.android.mms":
                        viewHolder.mIvThumb.setImageDrawable(info.getAppIcon());
                        break;
                    case "com.facebook.orca":
                        viewHolder.mIvThumb.setImageResource(R.drawable.message);
                        break;
                    case "com.google.android.youtube":
                        viewHolder.mIvThumb.setImageResource(R.drawable.youtube);
                        break;
                    case "com.twitter.android":
                        viewHolder.mIvThumb.setImageResource(R.drawable.twitter);
                        break;
                    case "com.facebook.katana":
                        // The launcher class chooses between a stories target and the plain target
                        // of the same package. Both branches override the label set above.
                        if("com.facebook.inspiration.platformsharing.activity.InpirationCameraShareDefaultAlias".equals(info.getAppLauncherClassName())){
                            viewHolder.mIvThumb.setImageResource(R.drawable.fbstories);
                            viewHolder.mTvName.setText("FB Stories");
                        }else{
                            viewHolder.mIvThumb.setImageResource(R.drawable.fb);
                            viewHolder.mTvName.setText("Facebook");
                        }

                        break;
                    case "com.instagram.android":
                        // The same split for another package: a story-sharing activity gets its
                        // own icon and label.
                        if("com.instagram.share.handleractivity.StoryShareHandlerActivity".equals(info.getAppLauncherClassName())){
                            viewHolder.mIvThumb.setImageResource(R.drawable.insstories);
                            viewHolder.mTvName.setText("INS Stories");
                        }else{
                            viewHolder.mIvThumb.setImageResource(R.drawable.ins);
                            viewHolder.mTvName.setText("Instagram");
                        }
                        break;
                    default:
                        viewHolder.mIvThumb.setImageDrawable(info.getAppIcon());
                        break;
                }
            }

            // A new click listener is set on every bind and captures that bind's position, so the
            // reported position only matches the list if rows are rebound after items move.
            viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.share_itme, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvName;
        private ImageView mIvThumb;
        private FrameLayout mLayout;

        public ViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.fl_item);
            mIvThumb =  view.findViewById(R.id.iv_share_itme);
            mTvName = view.findViewById(R.id.tv_share_itme);
            // The typeface is set once per holder, not on every bind.
            mTvName.setTypeface(TypeFaceUtil.getRobotoRegular());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

}
