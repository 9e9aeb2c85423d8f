/*
 * Pages horizontally through the views of a BaseAdapter. Only the previous, current and next page
 * are kept as children, in a three-slot cache, and their drawing-cache bitmaps are painted by this
 * view at offsets taken from a virtual scroll position, mScrollX. onInterceptTouchEvent takes over
 * a drag once it is mostly horizontal, onTouchEvent moves mScrollX with the finger, and on release
 * the view rolls the cache one page or springs back. A page change reuses the view leaving the
 * cache and fetches one new page from the adapter, and the settle is animated by a Scroller
 * stepped through a self-reposting Handler. Nothing shows until setAdapterAndPosition loads the
 * cache, and the context must be an Activity.
 */
package com.fenlezo.hui800.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlideView extends FrameLayout {
	

	/**
	 * Virtual scroll offset in pixels; page p rests at p * mPageWidth, and drawChildren places
	 * pages relative to it instead of scrolling real children.
	 */
	private float                   mScrollX;
    private int                     mPages;
    private int                     mCurrPage;
    private Paint                   mPaint;
    /**
     * Slot 0 holds the page before mCurrPage, slot 1 the current page and slot 2 the page after; a
     * slot is null, or holds a leftover view, when that page is out of range.
     */
    private View[]                  mCachedViews; 	
    private BaseAdapter             mAdapter;
    private Scroller                mScroller;

    
    private OnSlideListener         mListener;
    /**
     * Guards mCurrPage and the cache rotation in the roll and align methods.
     */
    private Object			        mViewSynchronizationLock = new Object();

    /**
     * Taken from the display width, not from this view's measured width, and used as the distance
     * between pages.
     */
    private int                     mPageWidth;    //scroller   width
   
    /**
     * Set once a drag is judged horizontal; from then on onInterceptTouchEvent claims the gesture
     * and onTouchEvent moves the pages.
     */
    private boolean                 mHorizontalScrollSticked = false;
    private float                   mTouchStartX;
    private float                   mTouchStartY;
    private float                   mTouchLastX;
    private float                   mTouchLastY;
    
    /**
     * Gates onTouchEvent: set by a touch-down seen in onInterceptTouchEvent and cleared on
     * release.
     */
    private boolean                 mFirstTouch = false;   //是否为第一个点

    // Offsets read by onInterceptTouchEvent on release; never updated.
    private float                   lx = 0.0f;
    private float                   dx = 0.0f;
   

    /**
     * Pixels of horizontal travel from touch-down, which must also exceed the vertical travel,
     * before a drag locks to paging.
     */
    private static final float      KINETIC_SCROLL_SLOOP = 30.0f;
    /**
     * Fraction of the page width a slow drag must cover to turn the page: with a 1080-pixel page,
     * more than 378 pixels.
     */
    private static final float      KINETIC_SCROLL_FACTOR = 0.35f;
    /**
     * Movement in pixels between two touch events above which a release counts as a fling in that
     * direction.
     */
    private static final float      FAST_SCROLL_SPEED = 20.0f;
    private static final int        VIEWS_TO_CACHE = 3;
    private static final int        MIDDLE_POSITION = 1;	 // view加载三屏，处于 中间的
    private static final int        HANDLER_MSG_INVALIDATE = 1;

    public interface OnSlideListener {
        public void onSlide();
    }

    public SlideView(Context context) {
        super(context);
        setupView(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }
  
    private void setupView(Context context) {
    	//两边view缓存
        mCachedViews = new View[VIEWS_TO_CACHE];
        mPaint = new Paint();
        DisplayMetrics dm = new DisplayMetrics();

        // The cast requires an Activity context; the default display's width becomes the page
        // width.
        Display display =  ((Activity)context).getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        mPageWidth = display.getWidth();

        mScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        // The pages are drawn in onDraw, which a view group skips unless told it draws.
        setWillNotDraw(false);

    }
    
    public BaseAdapter getAdapter() { 
        return mAdapter;
    }

    /**
     * mPages is read once here, so after the adapter's count changes this must be called again to
     * page over the new range.
     */
    public void setAdapterAndPosition(BaseAdapter adapter, int position) {
        mAdapter = adapter;
        mCurrPage = position; 
        mPages = mAdapter.getCount();
        moveToCard(position);
    }

    // Loads the pages position-1, position and position+1 into the three cache slots.
    private void moveToCard(int position) {
    	//如果视图已经加载过，那么删除所有添加子视图。
        reset();
        mCurrPage = position;
        for (int i = 0; i < VIEWS_TO_CACHE; i++) { //0,1,2
            // Slot i holds page position - 1 + i. Example: position 0 gives card -1 for slot 0,
            // which stays null, and pages 0 and 1 in slots 1 and 2.
            int card = (mCurrPage - MIDDLE_POSITION)  + i;
            if (card >= 0 && card < mAdapter.getCount()) {
                // The view already in the slot is offered to the adapter for reuse.
                mCachedViews[i] = getView(card, mCachedViews[i]);
                prepareCard(mCachedViews[i]);
                addView(mCachedViews[i]);
            } else {
                mCachedViews[i] = null;
            }
        }
        // Enables only the middle page and brings it to the front before the offset jumps, without
        // animation, to the new page.
        setActiveCard();
        /**
         * 视图起始位置移动到 离mCurPage 为 mPageWidth距离处
         */
        myScrollTo(mPageWidth  * mCurrPage);
    }
    /*
     * 重置视图
     */
    private void reset(){
    	//如果已经添加过视图，删除所有添加子视图
    	if(getChildCount() > 0){
    		// Children are removed first because re-adding a view that still has a parent would
    		// throw; clearing the touch state drops any drag in progress.
    		removeAllViews();
    	}
    	mTouchStartY = 0.0f;
		mTouchStartX = 0.0f;
		mTouchLastY = 0.0f;
		mTouchLastX = 0.0f;
		mHorizontalScrollSticked = false; 
        mFirstTouch = false; 
        mScrollX = 0; 
        
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Pointer index of the event, used below to react only to the first pointer going down or
		// up.
		int touchID = ev.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Raw screen coordinates, so the offsets do not depend on where this view sits.
		float x = ev.getRawX();
    	float y =  ev.getRawY();
    	
    	switch(action){
    	case MotionEvent.ACTION_DOWN:
    		mTouchStartX = mTouchLastX = x;
    		mTouchStartY = mTouchLastY = y;
    		
    		mHorizontalScrollSticked = false;
            mFirstTouch = true;
    		break;
    	case MotionEvent.ACTION_POINTER_DOWN:
    	case MotionEvent.ACTION_POINTER_UP:
    		if (touchID == 0) {
                mFirstTouch = false;
            }
    		break;	
    	case MotionEvent.ACTION_MOVE:
    		int xDiff = (int) Math.abs(x - mTouchStartX);
            int yDiff = (int) Math.abs(y - mTouchStartY);

            // Example: 40 pixels right and 10 down locks paging. A rightward drag gives sign -1
            // and slot 0, the previous page; a leftward drag gives slot 2, the next page. That
            // page's animation is cleared before it comes into view.
            if (xDiff >= KINETIC_SCROLL_SLOOP && xDiff > yDiff) { 
                mHorizontalScrollSticked = true; 
                int sign = ((mTouchStartX - x) < 0) ? -1 : 1; 
                int slot = (MIDDLE_POSITION + sign);
                    
                if (slot >= 0 && slot < VIEWS_TO_CACHE) {
                    resetViewScroll(mCachedViews[slot]);
                }
            } 
            // Returning true from here on sends the rest of the gesture to onTouchEvent instead of
            // the child.
            if (mHorizontalScrollSticked) { 
                return true;
            }
    		break;
    	case  MotionEvent.ACTION_CANCEL:
    		alignCurrPage();
            mHorizontalScrollSticked = false;
    		break;
    	case  MotionEvent.ACTION_UP:
    	case  MotionEvent.ACTION_OUTSIDE:
	        if (mHorizontalScrollSticked) {
                if (Math.abs(dx)  > FAST_SCROLL_SPEED) { 
                    if (dx > 0) {
                       alignToPrevPage();
                    } else {
                       alignToNextPage();
                    }
                } else {
                    if (lx > (mPageWidth * KINETIC_SCROLL_FACTOR)) { 
                        alignToPrevPage();
                    } else if (lx < -(mPageWidth * KINETIC_SCROLL_FACTOR)) {
                        alignToNextPage();
                    } else {
                        alignCurrPage();
                    }
                } 
            } else {
                alignCurrPage();
            }

            mHorizontalScrollSticked = false;
            mFirstTouch = false; 
    		break;
    	}
    	
    	// Taps and vertical moves stay with the children.
    	return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// These locals shadow the fields of the same names; the release handling below uses the
    	// values computed from this event.
    	float dx, dy, lx;
		float x,y;

		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		int touchID = ev.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		boolean result = false;
		// Events are handled only after a touch-down has passed through onInterceptTouchEvent;
		// otherwise false is returned.
		if (mFirstTouch) {
			result = true;

			x = ev.getRawX();
			y = ev.getRawY();
			lx = x - mTouchStartX;// 偏移量
			// dx is the movement since the previous event and serves as the release speed; lx is
			// measured from touch-down.
			dx = x - mTouchLastX;
			dy = y - mTouchLastY;

			mTouchLastX = x;
			mTouchLastY = y;

			switch (action) {

			case MotionEvent.ACTION_DOWN:
				mHorizontalScrollSticked = false; 
                mTouchLastX = x;
                mTouchStartX = x;
                mTouchLastY = y;
                mTouchStartY = y;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (touchID == 0) {
					mFirstTouch = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mHorizontalScrollSticked) { 
	                // Example: page 2, width 1080 and the finger 200 pixels right of its start
	                // give offset 1960, so the previous page slides in from the left.
	                int offset = (int) (mPageWidth  * mCurrPage - lx);
	                myScrollTo(offset); 
				} else if (Math.abs(lx) >= KINETIC_SCROLL_SLOOP && Math.abs(lx) > Math.abs(y - mTouchStartY)) {
                    // As in onInterceptTouchEvent, the travel since touch-down locks the drag.
                    mHorizontalScrollSticked = true; 
                }
				break;
			case MotionEvent.ACTION_CANCEL:
                alignCurrPage();
                mHorizontalScrollSticked = false; 
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_POINTER_UP:
				// Only the first pointer ends the drag; a second finger lifting is ignored.
				if (touchID == 0) { 
					if (mHorizontalScrollSticked) {
						// A last step over 20 pixels picks the direction by its sign; otherwise
						// the total drag must pass the page fraction, and a shorter drag leaves
						// the page unchanged.
						if (Math.abs(dx)  > FAST_SCROLL_SPEED) { 
							if (dx > 0) {
								alignToPrevPage();
							} else {
								alignToNextPage();
							}
						} else {  
							if (lx > (mPageWidth * KINETIC_SCROLL_FACTOR)) { 
								alignToPrevPage();
							} else if (lx < -(mPageWidth * KINETIC_SCROLL_FACTOR)) {
								alignToNextPage();
							}
                        }
                    }

					// Runs on every release. After a roll mCurrPage already names the new page, so
					// this restarts the scroll toward it; otherwise it springs back to the current
					// page.
					alignCurrPage(); 
					mHorizontalScrollSticked = false;
					mFirstTouch = false; 
				}
				break;
			default:
				break;
			}
		}
		return result;
    }
    
    /**
     * Re-enables the middle card and animates from the current offset to the rest position of
     * mCurrPage.
     */
    public void alignCurrPage() {
        setActiveCard();
        mySmoothScrollTo(mCurrPage * mPageWidth);
    }

    /**
     * Returns false at the last page and starts no animation; otherwise the cache has rolled and
     * the settle toward the new page begins.
     */
    public boolean alignToNextPage() { 
    	boolean result = false; 
        synchronized (mViewSynchronizationLock) {
            if (rollViewsRight()) { 
                mySmoothScrollTo(mCurrPage * mPageWidth);
                result = true;
            } 
        }
        return result;
    }

    /**
     * Mirror of alignToNextPage; returns false at page 0.
     */
    public boolean alignToPrevPage() {
    	boolean result = false; 
    	synchronized (mViewSynchronizationLock) {
            if (rollViewsLeft()) { 
                mySmoothScrollTo(mCurrPage * mPageWidth);
                result = true;
            } 
        }
        return result;
    }

    private void resetViewScroll(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }
    
    /**
     * Runs after rollViewsRight has advanced mCurrPage, so mCurrPage + 1 is the new next page. The
     * view leaving slot 0 is reused for it, or added as a child when slot 0 was empty. At the last
     * page the old view just moves to slot 2, where drawChildren skips it as out of range.
     */
    private void switchViewsRight() {
        View oldView = mCachedViews[0]; 
        View newView = oldView;

        if ((mCurrPage + 1) < mPages) {
            newView = getView(mCurrPage + 1, oldView);

            if (oldView == null) {
                addView(newView);
            }
        }
        
        for (int i = 0; i < mCachedViews.length - 1; i++) {
            mCachedViews[i] = mCachedViews[i+1];
        }

        mCachedViews[mCachedViews.length - 1] = newView;

        prepareCard(newView);

        // Now you must call requestLayout() or postInvalidate() to
        // see if the views order/state has been reordered.
    }

    /**
     * Mirror of switchViewsRight: the view leaving slot 2 is reused for page mCurrPage - 1 and
     * shifted into slot 0.
     */
    private void switchViewsLeft() {
    	View oldView = mCachedViews[mCachedViews.length - 1];
        View newView = oldView;

        if ((mCurrPage - 1) >= 0) {
            newView = getView(mCurrPage - 1, oldView);

            if (oldView == null) {
                addView(newView);
            }
        }

        for (int i = mCachedViews.length - 1; i > 0; i--) {
            mCachedViews[i] = mCachedViews[i-1];
        }

        mCachedViews[0] = newView;

        prepareCard(newView);

        // Now you must call requestLayout() or postInvalidate() to
        // see if the views order/state has been reordered.
    }
    /*******************************当前位置********************************/

    private boolean rollViewsRight() {
        synchronized (mViewSynchronizationLock) {
            boolean result = false;

            // Moves only when a next page exists; the index changes before the cache shifts
            // because switchViewsRight reads it.
            if (mCurrPage < (mPages - 1)) {
                mCurrPage++;
                switchViewsRight();
                setActiveCard();
                result = true;
            }

            return result;
        }
    }

    private boolean rollViewsLeft() {
        synchronized (mViewSynchronizationLock) {
            boolean result = false;

            if (mCurrPage > 0) {
                mCurrPage--;
                switchViewsLeft(); 
                setActiveCard();
                result = true;
            }

            return result;
        }
    }
    
    /******************************画图********************************/
    protected void dispatchDraw(Canvas canvas) {
        
    }

    /**
     * dispatchDraw is overridden empty, so the children never draw themselves; only the cached
     * bitmaps drawn here appear.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawChildren(canvas); 
    }
    
    protected void drawChildren(Canvas canvas) {
    	 // Example: page 3, width 1080 and offset 3540 give x = -1380 for slot 0, skipped as off
    	 // screen, -300 for slot 1 and 780 for slot 2.
    	 int scrollX = Math.round(mScrollX);
         int origX =  mCurrPage * mPageWidth;
         
         
         for (int i = 0; i < mCachedViews.length; i++) {
             int currPage = mCurrPage + i - 1;

             if (currPage < 0 || currPage >= mPages) {
                 continue; // Skip invalid pages
             }

             View v = mCachedViews[i];            
             float x = origX - scrollX + mPageWidth * (i-1);
             
             if (x < mPageWidth && x > -mPageWidth) {
                 // prepareCard enabled the drawing cache; a null bitmap leaves that page blank for
                 // this frame.
                 Bitmap bm = (v == null ? null : v.getDrawingCache());
                 if (bm != null) {
                     canvas.drawBitmap(bm, x, 0, mPaint);
                 }                
             }
         }
    }
    

    /**
     * Starts the Scroller from the current offset with its default duration and posts the first
     * animation step.
     */
    private void mySmoothScrollTo(float x) { 
        int dx = (int) (x - mScrollX); 
        mScroller.startScroll((int) mScrollX, 0, dx, 0); 
        mAnimationHandler.sendEmptyMessage(HANDLER_MSG_INVALIDATE); 
    }
    
    /**
     * Bound to the looper of the thread that constructs this view. Each step advances the
     * Scroller, copies its x into mScrollX, requests a redraw and posts the next step until the
     * Scroller reports it is done.
     */
    private final Handler mAnimationHandler = new Handler() {
        public void handleMessage(Message msg) {
            int action = msg.what;

            if (action == HANDLER_MSG_INVALIDATE) {
                boolean more = mScroller.computeScrollOffset();

                if (more) {
                    mScrollX = mScroller.getCurrX();
                    postInvalidate();
                    sendEmptyMessage(HANDLER_MSG_INVALIDATE);
                } else {
                    postInvalidate();
                }
            }
        }
    };

    /**
     * Jumps without animation; used while the finger drags and when a page is loaded.
     */
    private void myScrollTo(float x) { 
    	mScrollX = x;
        postInvalidate();
    }
    
    /**
     * drawChildren paints pages from their drawing cache, so it must be enabled on each page view.
     */
    private void prepareCard(View view) {
        if (view != null) {
            view.setDrawingCacheEnabled(true);
        }
    }

    /**
     * Only the middle slot is made clickable and focusable. Because enabling it calls onSlide, the
     * listener fires on every snap, spring-backs included, whenever the middle slot holds a view.
     */
    private void setActiveCard() {
        for (int i = 0; i < mCachedViews.length; i++) { 
            if (mCachedViews[i] != null) {
                setCardEnabled(mCachedViews[i], i == MIDDLE_POSITION);
            }
        }
    }
    
    private void setCardEnabled(View card, boolean enabled) {
        card.setClickable(enabled);
        card.setFocusable(enabled);

        if (enabled) {
            if (mListener != null) {
                mListener.onSlide();
            }
            // Keeps the current page last in child order, so it receives touches ahead of the
            // other cached pages.
            bringChildToFront(card);
        }

        card.postInvalidate();
    }
    
    /**
     * The adapter gets no parent; scrollTo(0,0) resets any inner scroll a reused view still
     * carries.
     */
    private View getView(int pos, View cached) {
        View v = mAdapter.getView(pos, cached, null);
        v.scrollTo(0,0);
        return v;
    }
    
    /**
     * Read under the same lock as the roll methods that change it.
     */
    public int getCurrentPage() {
        synchronized (mViewSynchronizationLock) {
            return mCurrPage;
        }
    }
    public void setOnSlideListener(OnSlideListener listener) {
        mListener = listener;
    } 
}
