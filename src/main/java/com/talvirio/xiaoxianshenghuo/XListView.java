package com.talvirio.xiaoxianshenghuo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down header at position 0 that asks for a refresh and a footer at
 * position count+1 that asks for the next page, by a tap or a pull up at the end.
 */
public class XListView extends ListView {

	/**
	 * A pull moves the header by the finger's distance divided by this.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * How far, in pixels, a pull up at the end must go to load more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;
	private float mFooterPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// The content is sized, not the header: ListView lays out a child of height 0 at its natural height.
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, here, so that it stays the last item.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * Shows the footer and lets it load more while true; hides it while false.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * Shows the text under the header's hint, e.g. the time of the last refresh.
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	/**
	 * True while the refresh or load that this view asked for is in progress.
	 */
	public boolean getProgressState() {
		return mPullRefreshing || mPullLoading;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderContent.getLayoutParams();
		params.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(params);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterHintView.setText(R.string.xlistview_header_hint_loading);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	private boolean atEnd() {
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					mHeaderHintView.setText(getHeaderHeight() > mHeaderViewHeight
							? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				}
			} else if (mEnablePullLoad && atEnd() && (mFooterPull > 0 || deltaY < 0)) {
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
				if (!mPullLoading) {
					mFooterHintView.setText(mFooterPull > PULL_LOAD_MORE_DELTA
							? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
				}
			}
			break;
		default:
			// ACTION_UP or ACTION_CANCEL: the pull ends.
			mLastY = -1;
			if (getHeaderHeight() > 0) {
				// Also while a refresh runs: one that a screen never stopped must not block the next.
				if (getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// While refreshing the header stays open at its own height.
				setHeaderHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			}
			if (mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Told when the header is pulled down past its height and released, and when the footer is
	 * tapped or pulled up while loading more is on.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
