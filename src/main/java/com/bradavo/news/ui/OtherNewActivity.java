/*
 * Shows a paged news list for one category, taken from the intent extras types and title, in a
 * pull-to-refresh list. Loading starts 200 ms after creation when the network is up. A header pull
 * resets to page 1 and a footer pull fetches the next page, both through the getNewsList runnable
 * on the thread pool. Results return to mHandler: 8000 installs or appends items and advances
 * mPage, while SHOWMSG and 8001 end the refresh states and show a toast. Tapping an item opens its
 * detail screen and sets its ext0 to 1; the back button broadcasts a jump action.
 */
package com.bradavo.news.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.adapter.RollNewsAdapter;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.news.NewsMode;
import com.bradavo.news.net.NewsHelp;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.LOG;
import com.bradavo.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类新闻列表
 * 
 */
public class OtherNewActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = OtherNewActivity.class.getName();

	PullToRefreshListView mPullToRefreshListView;
	RollNewsAdapter mAdapter;

	/**
	 * Replaced whole on page 1 by the runnable and appended to for later pages; setData points the
	 * adapter at it again.
	 */
	private List<BaseMode> mList = new ArrayList<BaseMode>(20);

	private String mType = "";// 新闻分类
	private String mTitle = "";// 标题
	/**
	 * The next page to request. It starts at 1, is reset by a header pull and grows each time 8000
	 * arrives, so after the first load it is 2 and a footer pull asks for page 2.
	 */
	private int mPage = 1;

	/**
	 * Handler codes; the literal codes 8000 and 8001 are used for fetch success and a null
	 * response.
	 */
	private static final int STARTHTTPGET = 2011;
	private static final int SHOWMSG = 2012;
	private static final int CHECKDATA = 2013;
	private static final int NOTNET = 2014;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_othernew_activity);
		mType = getIntent().getStringExtra("types");
		mTitle = getIntent().getStringExtra("title");
		InitView();
		mHandler.sendEmptyMessageDelayed(CHECKDATA, 200);
	}

	/**
	 * Points the adapter at the given list, which is needed after page 1 because the runnable
	 * swapped in a new list object.
	 */
	private void setData(List<BaseMode> list) {
		mList = list;
		mAdapter.setmList(mList);
		mAdapter.notifyDataSetChanged();

	}

	private void InitView() {
		TextView title = (TextView) findViewById(R.id.titlebar_centerTextView);
		// A missing title extra falls back to the app name.
		mTitle = (mTitle == null) ? getString(R.string.app_name) : mTitle;
		title.setText(mTitle);
		Button back = (Button) findViewById(R.id.titlebar_left1);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.back));
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mAdapter = new RollNewsAdapter(this);
		mList = new ArrayList<BaseMode>();
		mAdapter.setmList(mList);

		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Resetting to page 1 makes the next result replace the list instead of
						// appending.
						mPage = 1;
						mThreadPoolExecutor.execute(getNewsList);
					}

				});
		mPullToRefreshListView
				.setFootOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// mPage is kept, so this fetches the page after the last one loaded.
						mThreadPoolExecutor.execute(getNewsList);
					}

				});

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// position 0 is the pull-to-refresh header
		if (index > 0 && index < mList.size() + 1) {
			// Example: list index 3 maps to mList entry 2.
			NewsMode mode = (NewsMode) mList.get(index - 1);
			if (mode != null) {
				Intent i = IntentManager.getNewsDetailActivity(this,
						mode.NewsContent, mode.NewsId, mode.NewsClassId,
						mode.CommCount, mode.NewsTitle, mode.Source,
						mode.EditTime, mode.Author, false);
				startActivity(i);
				// Stores 1 in ext0 and then notifies the adapter so the row is drawn again with
				// the new value.
				mode.ext0 = 1;
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STARTHTTPGET:
				ShowLoading();
				mThreadPoolExecutor.execute(getNewsList);
				break;
			case SHOWMSG:
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.onFootRefreshComplete();
				HiddenLoading();
				String info = (String) msg.obj;
				// Concatenating "" turns a null message into the text "null" instead of passing
				// null.
				Toast.makeText(OtherNewActivity.this, info + "", Toast.LENGTH_SHORT)
						.show();
				break;
			case 8000:
				// A null obj means page 1, whose list the runnable already assigned to mList.
				if (msg.obj != null)
					mList.addAll((List<BaseMode>) msg.obj);
				setData(mList);
				// Advanced after both the first and later pages.
				mPage++;
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.onFootRefreshComplete();
				HiddenLoading();

				break;
			case 8001:
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.onFootRefreshComplete();
				HiddenLoading();
				Toast.makeText(OtherNewActivity.this,
						getString(R.string.resulterror), Toast.LENGTH_SHORT)
						.show();
				break;
			case CHECKDATA:
				// Without a connection only a toast appears; no fetch starts and the loading view
				// is not shown.
				if (AndroidHelp.isConnectInternet(OtherNewActivity.this) > 0) {
					ShowLoading();
					mThreadPoolExecutor.execute(getNewsList);
				} else {
					Toast.makeText(OtherNewActivity.this,
							getString(R.string.notnet), Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case NOTNET:
				HiddenLoading();
				Toast.makeText(OtherNewActivity.this,
						getString(R.string.notnet), Toast.LENGTH_SHORT)
						.show();
				break;
			}

		}
	};
	private Runnable getNewsList = new Runnable() {

		@Override
		public void run() {
			// This runs on a pool thread. A later page is appended to mList by message 8000 on the
			// UI thread, and the adapter picks up the list when 8000 calls setData.
			InteractionMode mode = NewsHelp.getNewsList(mType, mPage,false);
			// A null response sends 8001 and a code other than 1 sends SHOWMSG with the server's
			// message; neither one advances mPage, so a retry asks for the same page.
			if (mode != null) {
				if (mode.code == 1) {
					Message msg = mHandler.obtainMessage(8000);
					if (mPage == 1)
						mList = mode.list;
					else
						msg.obj = mode.list;
					mHandler.sendMessage(msg);
				} else {
					LOG.e(TAG, "find InteractionMode code :" + mode.code);
					LOG.e(TAG, "find InteractionMode msg :" + mode.msg);
					Message msg = new Message();
					msg.what = SHOWMSG;
					msg.obj = mode.msg;
					mHandler.sendMessage(msg);
				}
			} else
				mHandler.sendEmptyMessage(8001);

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left1: {
			// Back does not finish this screen here; it broadcasts the jump action with type 1.
			Intent i = new Intent("com.bradavo.news.broadcast.action.jump");
			i.putExtra("type",1);
			sendBroadcast(i);
			break;
		}

		}
	}

}
