package com.velteren.callerscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scrollable row of text tabs built from the pager's page titles, with an indicator bar under
 * the selected tab that follows the pager while it is dragged. The public fields are read when
 * setViewPager builds the tabs, so set them before that call.
 */
public class LTabIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    public int textUnselectColor = 0x99FFFFFF;
    public int textSelectedColor = 0xFFFFFFFF;
    /** Text size of the tabs in sp. */
    public int tabTextSize = 16;
    /** Text size of the selected tab in sp; 0 keeps tabTextSize. */
    public int tabSelectedTextSize;
    /** Color of a rounded highlight behind the selected tab that moves with the indicator; 0 draws none. */
    public int mAnimColor;
    /** Left and right padding of each tab in pixels. */
    public int tabPadding;

    private boolean mExpand;
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAnimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;
    private ViewPager mViewPager;
    private int mScrollPosition;
    private float mScrollOffset;
    private int mSelected;

    public LTabIndicator(Context context) {
        this(context, null);
    }

    public LTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        tabPadding = (int) (12 * mDensity);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(0xFFFFFFFF);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * true spreads the tabs evenly over the whole width; false lets each tab wrap its title.
     */
    public void setEnableExpand(boolean expand) {
        mExpand = expand;
        setFillViewport(expand);
        if (mViewPager != null) {
            buildTabs();
        }
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        mSelected = mScrollPosition = viewPager.getCurrentItem();
        mScrollOffset = 0;
        buildTabs();
    }

    private void buildTabs() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, mExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            boolean selected = i == mSelected;
            tab.setTextColor(selected ? textSelectedColor : textUnselectColor);
            int size = selected && tabSelectedTextSize > 0 ? tabSelectedTextSize : tabTextSize;
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = mTabsContainer.getChildCount();
        if (count == 0 || mScrollPosition >= count) {
            super.dispatchDraw(canvas);
            return;
        }
        View tab = mTabsContainer.getChildAt(mScrollPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (mScrollOffset > 0 && mScrollPosition + 1 < count) {
            View next = mTabsContainer.getChildAt(mScrollPosition + 1);
            left += (next.getLeft() - left) * mScrollOffset;
            right += (next.getRight() - right) * mScrollOffset;
        }
        left += mTabsContainer.getLeft();
        right += mTabsContainer.getLeft();
        int height = getHeight();
        if ((mAnimColor >>> 24) != 0) {
            mAnimPaint.setColor(mAnimColor);
            mRect.set(left, 4 * mDensity, right, height - 4 * mDensity);
            canvas.drawRoundRect(mRect, mRect.height() / 2, mRect.height() / 2, mAnimPaint);
        }
        super.dispatchDraw(canvas);
        // The bar spans the title text: the tab minus its side padding, at least 8dp wide.
        float inset = Math.min(tabPadding, Math.max(0, (right - left - 8 * mDensity) / 2));
        float barH = 3 * mDensity;
        mRect.set(left + inset, height - barH - 2 * mDensity, right - inset, height - 2 * mDensity);
        canvas.drawRoundRect(mRect, barH / 2, barH / 2, mIndicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            int target = (int) (tab.getLeft() + positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
            scrollTo(Math.max(0, target), 0);
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        updateTabStyles();
        if (mScrollOffset == 0) {
            mScrollPosition = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
