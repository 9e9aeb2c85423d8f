/*
 * Lays out a row of tabs, keeps it in step with a ViewPager and slides a highlight bitmap behind
 * the selected tab. Tabs are added with newTabSpec. A tab click or a page change leads to
 * setCurrentItem, which marks the selected child and starts a worker thread that steps mScrollX
 * and posts redraws. onDraw paints the bitmap at mScrollX and mScrollTop. Tab positions come from
 * onLayout, and onMeasure sets the width cap each tab reads while measuring itself. setViewPager
 * must come before any selection, and the context must be an Activity for a click to move the
 * pager.
 */
package com.fenlezo.hui800.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.hui800.R;

public class TabPageHost extends LinearLayout implements ViewPager.OnPageChangeListener {
    private Context          mContext;
    private LayoutInflater   mInflater;
    private ViewPager        mViewPager;
    private Runnable         mTabSelector;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Volatile because the scroll threads read it after each step to see whether a newer selection
     * has replaced theirs.
     */
    private volatile int     mSelectedTabIndex;
    /**
     * Tab highlighted before the current setCurrentItem call; comparing it with the new index
     * picks the slide direction.
     */
    private int              mPreSelectedIndex;
    /**
     * Width cap read by TabView.onMeasure; -1 means no cap.
     */
    private int              mMaxTabWidth;
    /**
     * x of each tab's inner RelativeLayout, indexed like the tabs; null until the first layout.
     */
    private float[]          mChildLefts;
    private int              mScrollTop;
    private Bitmap           mTabBg;
    /**
     * Left edge of the highlight, written by both the UI thread and the scroll threads, hence
     * volatile.
     */
    private volatile float   mScrollX;
    private static final float SCROLLING_SPEED = 8.0f;

    private OnTabClickListener mOnTabClickListener;

    public TabPageHost(Context context) {
        this(context, null);
    }

    public TabPageHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setHorizontalScrollBarEnabled(false);
        mInflater = LayoutInflater.from(context);
        Drawable tabBackDrawable = getResources().getDrawable(
                R.drawable.ic_tab_pressed);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) tabBackDrawable;
        mTabBg = bitmapDrawable.getBitmap();

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        final int childCount = getChildCount();
        // With a bounded width, two tabs may each take half of it, and three or more 40 percent,
        // so 3 tabs in 1000 pixels are capped at 400. An unbounded width or a single tab leaves
        // them uncapped.
        if (childCount > 1
                && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                mMaxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            mMaxTabWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        // The cap has to be set first, since super.onMeasure measures the tabs and so runs
        // TabView.onMeasure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        // After an exact width changes, setCurrentItem runs again for the selected tab.
        if (lockedExpanded && oldWidth != newWidth) {
            setCurrentItem(mSelectedTabIndex, false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Tab offsets are cached on the first layout and taken again when the tabs or the width
        // change. Every child must be a TabView whose first child is a RelativeLayout. mScrollTop
        // ends up as the last tab's value.
        if (mChildLefts == null || changed || mChildLefts.length != getChildCount()) {
            int size = getChildCount();
            mChildLefts = new float[size];

            for (int i = 0; i < size; i++) {
                TabView tabView = (TabView) getChildAt(i);
                RelativeLayout childContainer = (RelativeLayout) tabView
                        .getChildAt(0);
                // The highlight lines up with the inner container, so the tab's padding and the
                // container's margin are added to the tab's left.
                mChildLefts[i] = tabView.getLeft() + childContainer.getLeft();
                mScrollTop = tabView.getTop() + childContainer.getTop();

            }

            if (mSelectedTabIndex < mChildLefts.length) {
                // Places the highlight on the selected tab before it is drawn.
                mScrollX = mChildLefts[mSelectedTabIndex];
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTabSelector != null) {
            post(mTabSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        if (mListener != null) {
            mListener
                    .onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {

        // Passing false keeps the host from sending the pager back to the page it has just
        // reported.
        setCurrentItem(position, false);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    public void setViewPager(ViewPager viewpager) {
        mViewPager = viewpager;
        // Replaces any page change listener already on the pager; other code registers through
        // setOnPageChangeListener, which this class forwards every event to.
        viewpager.setOnPageChangeListener(this);
    }

    public void setViewPager(ViewPager viewpager, int initPage) {
        setViewPager(viewpager);
        setCurrentItem(initPage, false);
    }

    public static class TabView extends LinearLayout {
        private TabPageHost mParent;
        private int          mIndex;
        private TextView     mContent;

        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);

        }

        public void setParent(TabPageHost parent) {
            mParent = parent;
        }

        public void setIndex(int index) {
            mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }

        public TabView setContent(String label) {
            // Looks up android.R.id.text1 inside the inflated tab, so setContent has to come
            // before setIndicator, which uses mContent.
            mContent = (TextView) findViewById(android.R.id.text1);
            mContent.setText(label);
            return this;
        }

        public TabView setIndicator(Drawable drawable) {
            // setCompoundDrawables draws with the bounds as given, so the drawable is sized to its
            // minimum size and shown left of the label.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                    .getMinimumHeight());
            mContent.setCompoundDrawables(drawable, null, null, null);
            mContent.setCompoundDrawablePadding(0);
            return this;
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measures at natural size first; a tab wider than the host's cap is measured again at
            // exactly the cap, so 520 pixels becomes 400. mParent must be set before the first
            // measure, as newTabSpec does.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (mParent.mMaxTabWidth > 0
                    && getMeasuredWidth() > mParent.mMaxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(
                        mParent.mMaxTabWidth, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        }
    }

    private OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only TabViews get this listener, from newTabSpec; the pager moves when the slide
            // ends, and the callback reports the index just set.
            TabView tabView = (TabView) view;
            setCurrentItem(tabView.getIndex(), true);
            if (null != mOnTabClickListener) {
                mOnTabClickListener.onTabClick(mSelectedTabIndex);
            }
        }
    };

    public int size() {
        return getChildCount();
    }

    public TabView newTabSpec(String label) {
        // The custom_tab layout must have a TabView as its root.
        TabView tabView = (TabView) mInflater.inflate(R.layout.custom_tab,
                null);
        // Zero width with weight 1 shares the row's width equally among the tabs.
        addView(tabView, new LayoutParams(0,
                LayoutParams.FILL_PARENT, 1.0f));
        tabView.setParent(TabPageHost.this);
        tabView.setContent(label);
        // After addView the new tab is last, so its index equals its position.
        tabView.setIndex(getChildCount() - 1);
        tabView.setOnClickListener(mTabClickListener);

        return tabView;
    }

    /**
     * Throws until setViewPager has been called. Before the first layout, or for a tab added since
     * the last one, only the selected flags change and the next layout places the highlight.
     * Otherwise the highlight snaps or slides toward the new tab.
     */
    public void setCurrentItem(int item, boolean updateViewPager) {
        if (null == mViewPager) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;

        // Same index snaps the highlight, a higher one slides right, a lower one left. The pager
        // is switched only when a slide ends, so with updateViewPager true a click on the selected
        // tab, or before the first layout, leaves the pager where it is.
        if (mChildLefts != null && item < mChildLefts.length) {
            if (mSelectedTabIndex == mPreSelectedIndex) {
                mScrollX = mChildLefts[mSelectedTabIndex];
            } else if (mPreSelectedIndex < mSelectedTabIndex) {
                scrollRight(item, updateViewPager);
            } else {
                scrollLeft(item, updateViewPager);
            }
        }
        final int tabCount = getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
        }
        mPreSelectedIndex = mSelectedTabIndex;
    }

    private void scrollRight(final int item, final boolean updateViewPager) {
        // The target is read now on the UI thread; mChildLefts is read again only at the end.
        final float targetLeft = mChildLefts[item];
        final int previous = mPreSelectedIndex;
        new Thread() {
            public void run() {
                // Locking on mInflater runs one slide at a time: a new thread waits until the
                // older one reaches its target or sees a newer selection and returns.
                synchronized (mInflater) {
                    // The previous index is taken before setCurrentItem moves it on. A 0 falls
                    // back to a factor of 1.
                    int multiple = Math.abs(item - previous);
                    if (multiple == 0) {
                        multiple = 1;
                    }
                    // Each step moves 8 pixels times the tab distance every 5 ms, so going from
                    // tab 0 to tab 2 with lefts 0 and 400 takes 25 steps of 16 pixels.
                    while (mScrollX < targetLeft) {
                        postInvalidate();
                        mScrollX += SCROLLING_SPEED * multiple;
                        try {
                            sleep(5);
                        } catch (InterruptedException e) {
                        }
                        // A newer selection of another tab ends this slide without moving the
                        // pager.
                        if (item != mSelectedTabIndex) {
                            return;
                        }
                    }
                    // The last step may overshoot, so the highlight snaps to the exact left.
                    mScrollX = mChildLefts[item];
                    postInvalidate();
                    if (updateViewPager) {
                        // The pager is changed on the UI thread. Its onPageSelected then calls
                        // setCurrentItem for the same index, which only snaps, so the two do not
                        // loop.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                mViewPager.setCurrentItem(item, false);
                            }
                        };
                        ((Activity) mContext).runOnUiThread(runnable);
                    }
                }
            }
        }.start();
    }

    private void scrollLeft(final int item, final boolean updateViewPager) {
        // Mirror of scrollRight, stepping mScrollX down toward a tab on the left, with the same
        // lock, speed, early exit and final snap.
        final float targetLeft = mChildLefts[item];
        final int previous = mPreSelectedIndex;
        new Thread() {
            public void run() {
                synchronized (mInflater) {
                    int multiple = Math.abs(item - previous);
                    if (multiple == 0) {
                        multiple = 1;
                    }
                    while (mScrollX > targetLeft) {
                        postInvalidate();
                        mScrollX -= SCROLLING_SPEED * multiple;
                        try {
                            sleep(5);
                        } catch (InterruptedException e) {
                        }
                        if (item != mSelectedTabIndex) {
                            return;
                        }
                    }
                    mScrollX = mChildLefts[item];
                    postInvalidate();
                    if (updateViewPager) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                mViewPager.setCurrentItem(item, false);
                            }
                        };
                        ((Activity) mContext).runOnUiThread(runnable);
                    }
                }
            }
        }.start();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }
    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        mOnTabClickListener = onTabClickListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Children draw after onDraw, so the bitmap sits behind the tab contents at the slide's
        // current position.
        canvas.drawBitmap(mTabBg, mScrollX, mScrollTop, new Paint());
    }

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

}
