/*
 * Wraps a scrollable view between a header and a footer that negative padding hides, and turns an
 * over-scroll at the top or bottom into a refresh. checkDragStart, called from both touch methods,
 * decides when a vertical move claims the gesture. onTouchEvent then scrolls this layout by half
 * the finger distance and shows the pull or release state. On release it either parks the header
 * or footer in view and calls the listener, or snaps back. The caller must call onRefreshComplete
 * to unlock touches and hide both again.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.hui800.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可下拉(到顶时)和上拉(到底时)刷新的容器。头部和底部藏在可见区域之外，拉动时滚出；
 * 拉过头部(上拉时为底部)的高度后松开即调用 OnRefreshListener，调用方处理完后调用 onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {
		public void onRefresh();
	}

	protected T mRefreshableView;
	protected FrameLayout mRefreshableViewHolder;
	private View mHeader;
	private View mFooter;
	private int mHeaderHeight;
	private int mFooterHeight;
	/** 1 只能下拉，2 只能上拉，3 两者都可 */
	private int mMode = 3;
	private boolean mPullEnabled = true;
	/**
	 * While true, no new pull can start and touches are not claimed; only onRefreshComplete clears
	 * it.
	 */
	private boolean mRefreshing;
	private boolean mDragging;
	private boolean mPullingDown;
	/**
	 * Y of the ACTION_DOWN, not of the point where the slop was passed, so the pull distance
	 * includes the slop.
	 */
	private float mStartY;
	private int mTouchSlop;
	private OnRefreshListener mOnRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = inflate(context, R.layout.pull_to_refresh_header, null);
		// The footer uses the same layout as the header, so showState serves both.
		mFooter = inflate(context, R.layout.pull_to_refresh_header, null);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewHolder = new FrameLayout(context);
		mRefreshableViewHolder.addView(mRefreshableView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(mHeader, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Height 0 with weight 1 lets the holder take the space left between header and footer.
		addView(mRefreshableViewHolder, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1f));
		addView(mFooter, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		showState(mHeader, false, false, true);
		showState(mFooter, false, false, false);
		hideHeaders();
	}

	/** 头部和底部的高度随内容变化(如"最后更新"一行)，每次量过再藏到可见区域之外 */
	private void hideHeaders() {
		// measure(0, 0) is an unspecified measure, giving each view its natural height.
		mHeader.measure(0, 0);
		mFooter.measure(0, 0);
		mHeaderHeight = mHeader.getMeasuredHeight();
		mFooterHeight = mFooter.getMeasuredHeight();
		// Negative top and bottom padding equal to those heights pushes the header above, and the
		// footer below, the visible area.
		setPadding(0, -mHeaderHeight, 0, -mFooterHeight);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public abstract boolean isFirstItemVisible();

	public abstract boolean isLastItemVisible();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullEnabled = enabled;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		// Scroll 0 is the rest position, with header and footer hidden.
		scrollTo(0, 0);
		showState(mHeader, false, false, true);
		showState(mFooter, false, false, false);
		TextView updated = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
		updated.setText(getContext().getString(R.string.update_time)
				+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		updated.setVisibility(View.VISIBLE);
		hideHeaders();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true once a drag starts takes the rest of the gesture away from the child and
		// sends it to onTouchEvent.
		return checkDragStart(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A DOWN reaching this view, or a drag starting here, is claimed only while pulling is
		// enabled and no refresh runs, so later moves come back here.
		if (checkDragStart(event) || event.getAction() == MotionEvent.ACTION_DOWN) {
			return mPullEnabled && !mRefreshing;
		}
		if (!mDragging) {
			return false;
		}
		// Half the finger distance; for example, pulling down from y 100 to 260 gives -80, which
		// is ready with a 60-pixel header.
		int scroll = Math.round((mStartY - event.getY()) / 2);
		// Clamped to the chosen direction, so moving back past the start stops at 0 instead of
		// revealing the other end.
		scroll = mPullingDown ? Math.min(0, scroll) : Math.max(0, scroll);
		int height = mPullingDown ? mHeaderHeight : mFooterHeight;
		boolean ready = Math.abs(scroll) >= height;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			scrollTo(0, scroll);
			showState(mPullingDown ? mHeader : mFooter, ready, false, mPullingDown);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mDragging = false;
			if (ready && mOnRefreshListener != null) {
				mRefreshing = true;
				// Parks exactly the header or footer height in view while refreshing, for example
				// -60 for a 60-pixel header.
				scrollTo(0, mPullingDown ? -height : height);
				showState(mPullingDown ? mHeader : mFooter, false, true, mPullingDown);
				mOnRefreshListener.onRefresh();
			} else {
				// Not pulled far enough, or no listener: snap back without refreshing.
				scrollTo(0, 0);
			}
		}
		return true;
	}

	/**
	 * 按下时记下位置；移动超过 touchSlop 时，朝允许的方向且列表已到顶/到底则开始拉动
	 */
	private boolean checkDragStart(MotionEvent event) {
		if (!mPullEnabled || mRefreshing) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mStartY = event.getY();
			mDragging = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !mDragging) {
			float dy = event.getY() - mStartY;
			// Bit 1 of mMode allows pulling down and bit 2 allows pulling up; each also needs the
			// list to be at that end already.
			if (dy > mTouchSlop && (mMode & 1) != 0 && isFirstItemVisible()) {
				mDragging = mPullingDown = true;
			} else if (dy < -mTouchSlop && (mMode & 2) != 0 && isLastItemVisible()) {
				mDragging = true;
				mPullingDown = false;
			}
			// Once dragging, further MOVEs fall through to false, so onTouchEvent handles them
			// through mDragging alone.
			return mDragging;
		}
		return false;
	}

	private void showState(View header, boolean ready, boolean refreshing, boolean top) {
		header.findViewById(R.id.pull_to_refresh_progress).setVisibility(refreshing ? View.VISIBLE : View.GONE);
		View arrow = header.findViewById(R.id.pull_to_refresh_image);
		arrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		// The header arrow turns to 180 when ready, while the footer arrow sits at 180 until ready
		// and then turns to 0, so the two point opposite ways.
		arrow.setRotation(top == ready ? 180 : 0);
		// Refreshing shows the loading text for both; otherwise the header picks the pull or
		// release label, and the footer picks up_to_refresh or the release text.
		int text = refreshing ? R.string.label_loading : top ? (ready ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_pull_label) : (ready ? R.string.pull_to_refresh_release : R.string.up_to_refresh);
		((TextView) header.findViewById(R.id.pull_to_refresh_text)).setText(text);
	}
}
