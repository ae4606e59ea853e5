/*
 * Stand-in for the Android-PullToRefresh library: a layout around a scrolling view (see
 * getRefreshableView). Dragging down while that view is at its top, or up while it is at its
 * end, farther than a threshold (a quarter of the height, at most 48 dp) refreshes: the listener
 * is called, and further pulls are ignored until onRefreshComplete(). The mode says which ends
 * may be pulled; it comes from setMode or the layout's ptrMode attribute (whose values are the
 * modes' ordinals), PULL_FROM_START when neither sets it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
	}

	/**
	 * Called on a pull from either end.
	 */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Told which end was pulled.
	 */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private int mTouchSlop;
	private float mInitialY;
	/** 1 while pulling from the start, -1 from the end, 0 when not pulling. */
	private int mPulling;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// the attribute is the app's own, found by name
		int ptrMode = context.getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
		if (attrs != null && ptrMode != 0) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { ptrMode });
			mMode = Mode.values()[a.getInt(0, Mode.PULL_FROM_START.ordinal())];
			a.recycle();
		}
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Whether the view shows its first row from its top.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * Whether the view shows its last row to its bottom.
	 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * Shows the text at the start or the end; null hides it.
	 */
	protected abstract void setLabel(boolean start, String text);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * Ends the refresh; the view can be pulled again.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		setLabel(true, null);
		setLabel(false, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullable()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = event.getY();
				mPulling = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				startPull(event.getY() - mInitialY);
				break;
		}
		// once pulling, the rest of the gesture comes to onTouchEvent
		return mPulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isPullable()) {
			return false;
		}
		float dy = event.getY() - mInitialY;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// the wrapped view did not take the touch
				mInitialY = event.getY();
				mPulling = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mPulling == 0) {
					startPull(dy);
				} else if (Math.abs(dy) >= threshold()) {
					setLabel(mPulling > 0, "松开刷新");
				} else {
					setLabel(mPulling > 0, mPulling > 0 ? "下拉刷新" : "上拉加载更多");
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mPulling != 0 && Math.abs(dy) >= threshold()) {
					refresh(mPulling > 0);
				} else if (mPulling != 0) {
					setLabel(mPulling > 0, null);
				}
				mPulling = 0;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mPulling != 0) {
					setLabel(mPulling > 0, null);
				}
				mPulling = 0;
				break;
		}
		return true;
	}

	private boolean isPullable() {
		return !mRefreshing && (mMode == Mode.PULL_FROM_START || mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH);
	}

	/**
	 * Starts pulling once the drag passes the touch slop towards an end that may be pulled.
	 */
	private void startPull(float dy) {
		if (mPulling != 0) {
			return;
		}
		if (dy >= mTouchSlop && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
			mPulling = 1;
			setLabel(true, "下拉刷新");
		} else if (dy <= -mTouchSlop && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
			mPulling = -1;
			setLabel(false, "上拉加载更多");
		}
	}

	private float threshold() {
		float most = 48 * getResources().getDisplayMetrics().density;
		return Math.max(mTouchSlop, Math.min(getHeight() / 4, most));
	}

	private void refresh(boolean fromStart) {
		mRefreshing = true;
		setLabel(fromStart, "正在加载…");
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
