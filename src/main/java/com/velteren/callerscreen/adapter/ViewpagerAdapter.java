/*
 * Pages through a list of drawable resource ids in a ViewPager, one image page per id.
 * instantiateItem inflates a page, sets its image, adds it to the container and returns the view
 * itself as the page key. isViewFromObject compares that key by identity, and destroyItem removes
 * the same view when the pager drops the page.
 */
package com.velteren.callerscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velteren.callerscreen.R;

import java.util.ArrayList;

/**
 * Des:引导页面的适配器
 */
public class ViewpagerAdapter extends PagerAdapter {
    private Context mContext;
    private ViewPager mVp;
    /**
     * Drawable resource ids, one per page; getCount follows the size of this list.
     */
    private ArrayList<Integer> mList;
    private LayoutInflater mInflater;

    public ViewpagerAdapter(Context context, ViewPager vp, ArrayList<Integer> drawables) {
        mContext = context;
        mVp = vp;
        mList = drawables;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Integer integer = mList.get(position);
        // The page is inflated with no parent, so it is not attached here; addView below attaches
        // it to the pager.
        View view = mInflater.inflate(R.layout.vp_adapter_layout, null);
        ImageView ivGuide = view.findViewById(R.id.iv_guide);
        ivGuide.setImageResource(integer);
        // The tag records the page's index.
        view.setTag(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }
}
