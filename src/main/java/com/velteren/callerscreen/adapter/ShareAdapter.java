/*
 * Feeds an AdapterView with share targets, showing one icon and one app name per entry. Row views
 * handed back by the framework are reused instead of being inflated again.
 */
package com.velteren.callerscreen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.ShareAppInfo;

import java.util.List;

public class ShareAdapter extends BaseAdapter {

	private List<ShareAppInfo> sharelist;
	private Context context;

	public ShareAdapter(Context context,List<ShareAppInfo> sharelist) {
		this.context = context;
		this.sharelist = sharelist;
	}

	@Override
	public int getCount() {
		return sharelist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ShareAppInfo, so callers index sharelist directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null) {
			// Inflated with a null parent, so the layout params on share_itme's root are not
			// applied. The row is then reused on later calls.
			convertView = View.inflate(context, R.layout.share_itme, null);
		}

		ImageView mIvThumb =  convertView.findViewById(R.id.iv_share_itme);
		TextView mTvName = convertView.findViewById(R.id.tv_share_itme);

		ShareAppInfo info = sharelist.get(position);
		// The "more" entry is a marker rather than an installed app, and it gets a bundled icon.
		if(info.getAppPkgName().equals("more")){
			mIvThumb.setImageResource(R.drawable.ic_share_more);
			mTvName.setText(info.getAppName());
		}else{
			// Clears any image left over from a recycled "more" row, because app icons are set as
			// the background instead.
			mIvThumb.setImageDrawable(null);
			mIvThumb.setBackgroundDrawable(info.getAppIcon());
			mTvName.setText(info.getAppName());
		}

		return convertView;
	}

}
