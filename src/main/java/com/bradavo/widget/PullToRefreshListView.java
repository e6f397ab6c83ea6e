/*
 * A ListView with a pull-down header at position 0 and a "load more" footer as its last row. The
 * header is hidden by a negative top padding equal to its measured height. Dragging down from the
 * top shrinks that padding at half the finger's distance and moves through DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING, which changeHeaderView draws. Letting go past the full header
 * height fires the refresh listener, and the header stays open until onRefreshComplete. The footer
 * has its own listener and busy flag, which onFootRefreshComplete clears.
 */
package com.bradavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.news.ui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表: 位置0是下拉头(只有这一个头), 最后一行是"加载更多"的脚.
 * 脚自己的点击(或对脚所在位置的performItemClick)调用脚的监听, 不经过列表的OnItemClickListener.
 */
public class PullToRefreshListView extends ListView {
	private static final String TAG = PullToRefreshListView.class.getName();

	/** 下拉距离与头部移动距离的比例 */
	private static final int RATIO = 2;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private int mHeadHeight;

	private TextView mFootView;
	/**
	 * True while a load-more request runs. Further footer taps are ignored until
	 * onFootRefreshComplete resets it.
	 */
	private boolean mFootLoading = false;

	private int mState = DONE;
	/**
	 * A drag counts only once it starts, or arrives, with the header row as the first visible
	 * position; mStartY is the Y at that moment.
	 */
	private boolean mRecording = false;
	private int mStartY;

	private OnRefreshListener mRefreshListener;
	private OnRefreshListener mFootRefreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 下拉头
		mHeadView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);

		// The height is needed now, before any layout, so the header can be hidden completely with
		// a matching negative top padding.
		measureView(mHeadView);
		mHeadHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		// Added as not selectable, so the header never takes item clicks.
		addHeaderView(mHeadView, null, false);

		// 加载更多
		mFootView = new TextView(context);
		mFootView.setId(R.id.loadmore);
		mFootView.setGravity(Gravity.CENTER);
		int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
		mFootView.setPadding(0, pad, 0, pad);
		mFootView.setText(R.string.loadmoredata);
		// A direct tap on the footer goes straight to onFootRefresh.
		mFootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onFootRefresh();
			}
		});
		// Added as selectable, so a list click on the footer row reaches performItemClick, which
		// also sends it to onFootRefresh.
		addFooterView(mFootView, null, true);

		mState = DONE;
		changeHeaderView();
	}

	/** 头部没有父布局, 先测量才能拿到高度 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With no parent size or padding, MATCH_PARENT or WRAP_CONTENT gives an unspecified width,
		// while a fixed layout width is measured exactly.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			// A header without a fixed height is measured at its natural height.
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				mRecording = true;
				mStartY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Also catches a drag that began lower in the list and scrolled back to the top.
			if (!mRecording && getFirstVisiblePosition() == 0) {
				mRecording = true;
				mStartY = y;
			}
			if (mRecording && mState != REFRESHING) {
				// Example: header 80 px, finger 120 px down gives dy = 60, top padding -20,
				// PULL_TO_REFRESH. At 160 px, dy = 80 reaches RELEASE_TO_REFRESH with padding 0.
				int dy = (y - mStartY) / RATIO;
				if (dy > 0) {
					int newState = dy >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					mHeadView.setPadding(0, dy - mHeadHeight, 0, 0);
					// The header views are redrawn only when the state changes, not on every move
					// event.
					if (newState != mState) {
						mState = newState;
						changeHeaderView();
					}
				} else if (mState != DONE) {
					mState = DONE;
					changeHeaderView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go before the full height only hides the header. A REFRESHING header is left
			// open until onRefreshComplete.
			if (mState == RELEASE_TO_REFRESH) {
				mState = REFRESHING;
				changeHeaderView();
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mState == PULL_TO_REFRESH) {
				mState = DONE;
				changeHeaderView();
			}
			mRecording = false;
			break;
		}
		// Always passed on, so the list still scrolls and handles clicks as usual.
		return super.onTouchEvent(event);
	}

	/** 按状态更新下拉头 */
	private void changeHeaderView() {
		switch (mState) {
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(180);
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(0);
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// Zero padding keeps the whole header shown while a refresh runs, whatever the finger
			// did.
			mHeadView.setPadding(0, 0, 0, 0);
			mArrowImageView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(0);
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	/** 脚被点击: 显示加载中并通知监听 */
	private void onFootRefresh() {
		if (mFootLoading) {
			return;
		}
		mFootLoading = true;
		mFootView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mFootRefreshListener != null) {
			mFootRefreshListener.onRefresh();
		}
	}

	/** 脚所在位置的点击交给脚, 不传给列表的OnItemClickListener */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		// With the footer present, it is the last adapter position. Clicks there start load-more
		// and never reach the list's OnItemClickListener.
		if (position == getCount() - 1 && getFooterViewsCount() > 0) {
			onFootRefresh();
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setFootOnRefreshListener(OnRefreshListener refreshListener) {
		mFootRefreshListener = refreshListener;
	}

	/** 下拉刷新结束, 头部恢复 */
	public void onRefreshComplete() {
		// Besides hiding the header, this stamps the last-updated line with the current time in
		// the default locale.
		mState = DONE;
		mLastUpdatedTextView.setText("最近更新: "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderView();
	}

	/** 加载更多结束, 脚恢复文字 */
	public void onFootRefreshComplete() {
		// Clearing the flag lets the next footer tap start a new load.
		mFootLoading = false;
		mFootView.setText(R.string.loadmoredata);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
