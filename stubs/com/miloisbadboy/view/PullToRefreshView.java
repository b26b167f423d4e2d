/*
 * Stand-in for the pull-to-refresh library's PullToRefreshView, which can't be had here: a
 * vertical LinearLayout around a screen's content (its first child) that asks its listener for
 * more when the content is pulled up at its end. It shows no footer of its own.
 */
package com.miloisbadboy.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class PullToRefreshView extends LinearLayout {

	private OnFooterRefreshListener mOnFooterRefreshListener;
	private boolean mEnablePullLoadMore;
	private volatile boolean mFooterRefreshing;
	private final int mTouchSlop;
	private float mDownY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		mEnablePullLoadMore = enable;
	}

	/**
	 * Ends the footer refresh. It changes a shown view, so as in the library only the main thread
	 * may call it: another thread gets the framework's wrong-thread error.
	 */
	public void onFooterRefreshComplete() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Only the original thread that created a view hierarchy can touch its views.");
		}
		mFooterRefreshing = false;
	}

	private boolean canPullUp(float y) {
		View content = getChildAt(0);
		return mEnablePullLoadMore && !mFooterRefreshing && mOnFooterRefreshListener != null
				&& mDownY - y > mTouchSlop && content != null && !content.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getRawY();
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && canPullUp(ev.getRawY());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && canPullUp(ev.getRawY())) {
			mFooterRefreshing = true;
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
		return true;
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
