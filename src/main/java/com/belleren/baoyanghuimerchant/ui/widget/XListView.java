/*
 * A ListView with a header that is adapter position 0 and a footer with a "load more" text, so the
 * adapter count is the data rows plus two. Both texts stay hidden until their enable call. Refresh
 * comes from touch: ACTION_DOWN stores the y position, and ACTION_UP checks that the list is at
 * the top and was dragged further than the header text's height. Load more comes from a tap on the
 * footer or, with auto load, from scrolling to the end. mLoading blocks repeat loads until the
 * caller calls stopLoadMore.
 */
package com.belleren.baoyanghuimerchant.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带头部（第 0 行，可下拉刷新）和“加载更多”底部的 ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新与加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Set by setXListViewListener; every callback checks it for null, so the list works without a
	 * listener.
	 */
	private IXListViewListener mListener;
	private TextView mHeaderText;
	private TextView mFooterText;
	private boolean mPullRefresh;
	private boolean mPullLoad;
	private boolean mAutoLoad;
	/**
	 * Set by startLoadMore and cleared only by stopLoadMore, so after each onLoadMore the caller
	 * must call stopLoadMore or no further load can start.
	 */
	private boolean mLoading;
	/**
	 * -1 means no press was recorded since the last ACTION_UP.
	 */
	private float mDownY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LinearLayout header = new LinearLayout(context);
		mHeaderText = makeText(context, "下拉刷新");
		mHeaderText.setVisibility(View.GONE);
		header.addView(mHeaderText);
		// Passing false makes the header row not selectable as an item, but it still counts in the
		// adapter.
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterText = makeText(context, "加载更多");
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterText);
		// The footer row also isn't selectable as an item, so taps reach only the text's own click
		// listener.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	private TextView makeText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		// 12dp turned into pixels: at density 2 the padding is 24 px above and below.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		mHeaderText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 打开时显示“加载更多”底部 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 打开时滚动到底部即加载更多 */
	public void setAutoLoadEnable(boolean enable) {
		mAutoLoad = enable;
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterText.setText("加载更多");
	}

	private void startLoadMore() {
		// Nothing happens while loading is off or a load is still running.
		if (!mPullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterText.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 在顶部向下拉过头部高度即刷新
			if (mPullRefresh && mDownY >= 0 && getFirstVisiblePosition() == 0
					&& ev.getY() - mDownY > mHeaderText.getHeight() && mListener != null) {
				// With a 48 px header text, a press at y=100 released at y=160 moves 60 > 48 and
				// triggers refresh, but only while row 0 is the first visible one.
				mListener.onRefresh();
			}
			// Reset so that a later ACTION_UP without its own ACTION_DOWN can't reuse an old y.
			mDownY = -1;
			break;
		}
		// The event always goes on to ListView, so normal scrolling and row clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the header and footer, so this fires when the footer comes into
		// view: first 10 + visible 8 >= total 18.
		if (mAutoLoad && mPullLoad && !mLoading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// 布局过程中回调，留到布局之后再加载
			post(new Runnable() {
				@Override
				public void run() {
					// Several scroll callbacks may post before one runs; startLoadMore checks
					// mLoading again, so only the first one starts a load.
					startLoadMore();
				}
			});
		}
	}
}
