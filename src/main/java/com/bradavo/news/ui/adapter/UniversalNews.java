/*
 * Drives one news tab: it inflates the layout it is given, binds the matching list, grid or
 * pull-to-refresh list, loads pages of items from the network and opens an item's detail screen
 * when tapped. The numeric type chosen at construction decides the adapter and the click handling.
 * Types 0 to 4 use a roll-news adapter on the pull-to-refresh list, and type 5 lists categories
 * from the local database. Loading runs getNewsList on the shared thread pool, which posts a
 * result code to mHandler. The handler advances PageNumber, merges the page into mList and calls
 * InitList to refresh the adapter, so PageNumber and mList are shared between the two threads.
 */
package com.bradavo.news.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.bradavo.news.adapter.NewsLeftImageAdapter;
import com.bradavo.news.adapter.OtherNewAdapter;
import com.bradavo.news.adapter.RollNewsAdapter;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.news.NewType;
import com.bradavo.news.db.news.NewsMode;
import com.bradavo.news.net.NewsHelp;
import com.bradavo.news.ui.BaseActivity;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.NewsHomepageActivity;
import com.bradavo.news.ui.R;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.HttpRegex;
import com.bradavo.news.unit.LOG;
import com.bradavo.widget.GraphicViews;
import com.bradavo.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UniversalNews implements AdapterView.OnItemClickListener
{
	private static final String TAG = UniversalNews.class.getName();
	private NewsHomepageActivity mActivity;
	/**
	 * Selects adapter and click behaviour: 0 to 4 are news lists, with 0 also having a picture
	 * header, and 5 is the category list.
	 */
	private int mType = -1;
	/**
	 * Category number sent with each page request.
	 */
	private String mNewsClassNo = "";

	private LayoutInflater mInflater;
	private View mView;
	private PullToRefreshListView mPullToRefreshListView;
	private GridView mGridView;
	private ListView mListView;
	private GraphicViews mGraphicView;

	private RollNewsAdapter mRollNewsAdapter;
	private NewsLeftImageAdapter mLeftImageAdapter;
	private OtherNewAdapter mOtherNewAdapter;

	private InteractionMode mInteractionMode;

	/**
	 * Next page to request; reset to 1 by pull-down refresh and incremented after each successful
	 * load.
	 */
	private int PageNumber = 1;
	private static final int GETLISTSUCCESS = 1000;
	private static final int GETLISTFAILURE = 1001;
	private static final int UNKNOWNERROR = 1002;

	private boolean mFirst = true;
	/**
	 * When set, the first item of the first list shown is opened once automatically, then the flag
	 * is cleared.
	 */
	private boolean mShowFirst = false;

	/**
	 * Items for the picture header, filled only for type 0.
	 */
	private List<BaseMode> mTopList;
	/**
	 * Items currently shown; it starts empty so FromHttplData's size check works before any load.
	 */
	private List<BaseMode> mList = new ArrayList<BaseMode>();

	public UniversalNews(NewsHomepageActivity pActivity, int layoutID,
			int pType, String classno, boolean showfirst) {
		mActivity = pActivity;
		mType = pType;
		mNewsClassNo = classno;
		mFirst = true;
		mShowFirst = showfirst;
		InitView(layoutID);
	}

	public void InitView(int layoutID) {
		mInflater = LayoutInflater.from(mActivity);
		mView = mInflater.inflate(layoutID, null);

		// Only some layouts create a pull-to-refresh list; other_news uses a plain ListView and
		// conviniently_news a GridView, so later code checks which view exists.
		switch (layoutID) {
		case R.layout.hot_news:
			mPullToRefreshListView = (PullToRefreshListView) mView
					.findViewById(R.id.list);
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// hot_news gets an extra header holding the picture strip, which shifts the item
			// positions seen in onItemClick.
			View layout = inflater.inflate(R.layout.graphicview, null);
			mGraphicView = (GraphicViews) layout.findViewById(R.id.graphic);
			mPullToRefreshListView.addHeaderView(layout);
			break;
		case R.layout.native_news:
			mPullToRefreshListView = (PullToRefreshListView) mView
					.findViewById(R.id.list);
			break;
		case R.layout.other_news:
			mListView = (ListView) mView.findViewById(R.id.list);
			mListView.setOnItemClickListener(this);
			break;
		case R.layout.conviniently_news:
			mGridView = (GridView) mView.findViewById(R.id.gridView);
			break;
		case R.layout.comment_news:
			mPullToRefreshListView = (PullToRefreshListView) mView
					.findViewById(R.id.list);
			break;
		case R.layout.roll_news:
			mPullToRefreshListView = (PullToRefreshListView) mView
					.findViewById(R.id.list);
			break;
		}

		if (mPullToRefreshListView != null) {
			mPullToRefreshListView
					.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// Pull-down starts over at page 1, so the load replaces mList rather
							// than appending to it.
							PageNumber = 1;
							BaseActivity.mThreadPoolExecutor.execute(getNewsList);
						}
					});
			mPullToRefreshListView
					.setFootOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// Pull-up keeps PageNumber, which the last success already advanced,
							// so it fetches the next page: after page 1 loads, it asks for page 2.
							BaseActivity.mThreadPoolExecutor.execute(getNewsList);
						}
					});
			mPullToRefreshListView.setOnItemClickListener(this);
		}

		if (mGridView != null) {
			mGridView.setOnItemClickListener(this);
		}

		// Adapter setup depends on the views bound above: types 0 to 4 need a layout that provides
		// the pull-to-refresh list, and type 5 one that provides the plain ListView.
		InitAdapter();
	}

	public void InitAdapter() {
		LOG.e(TAG, " 初始化新闻类型:" + mType);
		switch (mType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			mRollNewsAdapter = new RollNewsAdapter(mActivity);
			mPullToRefreshListView.setAdapter(mRollNewsAdapter);
			break;
		case 5:
			Set<String> filter = new HashSet<String>();
			filter.add("newsClassName");
			filter.add("newsClassid");
			// Reads only category name and id for categories whose ext0 is at least 5; the filter
			// set names the two columns to fill.
			List<BaseMode> list = BaseMode.SelectList(NewType.getDBDIRs(),
					"select newsClassName,newsClassid from "
							+ NewType.getTableNames() + " where ext0>=5",
					NewType.class, filter);
			mOtherNewAdapter = new OtherNewAdapter(mActivity, list);
			mListView.setAdapter(mOtherNewAdapter);
			break;
		}
	}

	public void InitList(List<BaseMode> pList, List<BaseMode> pTopList) {
		mList = pList;

		// Type 5 has no case here, because its category list is loaded once in InitAdapter.
		switch (mType) {
		case 0:
			// A null top list leaves the header's previous pictures in place.
			if (pTopList != null) {
				mGraphicView.setList(pTopList);
			}

			if (pList == null) {
				LOG.e(TAG, "bodylist is null");
			} else {
				LOG.e(TAG, "mLeftImageAdapter is null");
			}
			mRollNewsAdapter.setmList(pList);
			mRollNewsAdapter.notifyDataSetChanged();
			// Opens the first item's detail screen only for the first list shown, then clears the
			// flag so reloads do not repeat it.
			if (	mShowFirst) {
				mShowFirst = false;
				NewsMode newsMode = (NewsMode) mList.get(0);
				mActivity.startActivity(IntentManager.getNewsDetailActivity(
						mActivity, newsMode.NewsContent, newsMode.NewsId,
						newsMode.NewsClassId, newsMode.CommCount,
						newsMode.NewsTitle, newsMode.Source,
						newsMode.EditTime, newsMode.Author,false));
			}
			break;
		case 1:
			mRollNewsAdapter.setmList(pList);
			mRollNewsAdapter.notifyDataSetChanged();
			break;
		case 2:
		case 3:
		case 4:
			mRollNewsAdapter.setmList(pList);
			mRollNewsAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		switch (mType) {
		case 0:
			// Positions are offset by the header rows above the news items
			if (mList != null && position >= 2 && position - 2 < mList.size()) {
				// For example, a tap at position 2 opens mList item 0.
				NewsMode newsMode = (NewsMode) mList.get(position - 2);
				mActivity.startActivity(IntentManager.getNewsDetailActivity(
						mActivity, newsMode.NewsContent, newsMode.NewsId,
						newsMode.NewsClassId, newsMode.CommCount,
						newsMode.NewsTitle, newsMode.Source,
						newsMode.EditTime, newsMode.Author,false));
				// Sets ext0 to 1 on the tapped item and redraws the list after opening the detail
				// screen.
				newsMode.ext0 = 1;
				mRollNewsAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			// Types 1 to 4 have one row ahead of the items, so position 1 maps to mList item 0.
			if (mList != null && (position - 1 < mList.size())) {
				NewsMode newsMode = (NewsMode) mList.get(position - 1);
				mActivity.startActivity(IntentManager.getNewsDetailActivity(
						mActivity, newsMode.NewsContent, newsMode.NewsId,
						newsMode.NewsClassId, newsMode.CommCount,
						newsMode.NewsTitle, newsMode.Source,
						newsMode.EditTime, newsMode.Author,false));
				newsMode.ext0 = 1;
				mRollNewsAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
		case 3:
			if (mList != null && (position - 1 < mList.size())) {
				NewsMode newsMode = (NewsMode) mList.get(position - 1);
				mActivity.startActivity(IntentManager.getNewsDetailActivity(
						mActivity, newsMode.NewsContent, newsMode.NewsId,
						newsMode.NewsClassId, newsMode.CommCount,
						newsMode.NewsTitle, newsMode.Source,
						newsMode.EditTime, newsMode.Author,false));
				newsMode.ext0 = 1;
				mRollNewsAdapter.notifyDataSetChanged();
			}
			break;
		case 4:
			if (mList != null && (position - 1 < mList.size())) {
				NewsMode newsMode = (NewsMode) mList.get(position - 1);
				// Type 4 passes true as the last detail argument, matching the true flag it uses
				// when requesting pages; the other types pass false.
				mActivity.startActivity(IntentManager.getNewsDetailActivity(
						mActivity, newsMode.NewsContent, newsMode.NewsId,
						newsMode.NewsClassId, newsMode.CommCount,
						newsMode.NewsTitle, newsMode.Source,
						newsMode.EditTime, newsMode.Author,true));
				newsMode.ext0 = 1;
				mRollNewsAdapter.notifyDataSetChanged();
			}
			break;
		case 5:
			// Type 5 reads the tapped category from the adapter and sends its id and name in a
			// jump broadcast of type 5.
			NewType newtype = (NewType) parent.getAdapter().getItem(position);
			Intent intent = new Intent("com.bradavo.news.broadcast.action.jump");
			intent.putExtra("type", 5);
			intent.putExtra("types", newtype.newsClassid);
			intent.putExtra("title", newtype.newsClassName);
			mActivity.sendBroadcast(intent);
			break;
		}
	}

	public View getView() {
		return mView;
	}

	private void updatelist() {
		FromHttplData();
	}

	public void FromHttplData() {
		// Loads only while at most one item is shown, so a filled tab is not fetched again on each
		// call; further pages come from the refresh listeners.
		if (mList.size() <= 1) {
			// A connectivity result above zero counts as online; otherwise only a no-network toast
			// is shown.
			if (AndroidHelp.isConnectInternet(mActivity) > 0) {
				mActivity.ShowLoading();
				BaseActivity.mThreadPoolExecutor.execute(getNewsList);
			} else {
				Toast.makeText(mActivity, mActivity.getString(R.string.notnet), Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Runs on the shared pool; it writes mTopList and a first page's mList off the main thread, and
	 * the UI reads them only after mHandler receives the result, which appends a later page.
	 */
	private Runnable getNewsList = new Runnable() {
		@Override
		public void run() {
			if (mType == 0) {
				LOG.e(TAG, "开始从网络下载热门新闻");
				// Type 0 first fetches the picture header items; mTopList changes only on code 1
				// with a non-null list, so a failure keeps the earlier pictures.
				InteractionMode hotnewmode = NewsHelp.getHotNewsList();
				if (hotnewmode != null) {
					if (hotnewmode.code == 1) {
						if (hotnewmode.list != null) {
							LOG.e(TAG, "从网络下载的热门新闻信息失成功");
							mTopList = hotnewmode.list;
						}
					}
				} else {
					LOG.e(TAG, "从网络下载的人们新闻信息失败......");
				}
			}

			LOG.e(TAG, "开始从网络下载新闻信息，新闻分类为:" + mNewsClassNo);
			// Type 4 requests pages with the flag set to true, the other types with false.
			if (mType == 4) {
				mInteractionMode = NewsHelp.getNewsList(mNewsClassNo, PageNumber, true);
			} else {
				mInteractionMode = NewsHelp.getNewsList(mNewsClassNo, PageNumber, false);
			}

			if(mInteractionMode!=null)
			{
				if (mInteractionMode.code == 1) {
					List<BaseMode> baselist = mInteractionMode.list;
					// Items without a usable picture take the first image from their content
					for (int i = 0; i < baselist.size(); i++) {
						NewsMode newsMode = (NewsMode) (baselist.get(i));
						// A HotNewsPic shorter than 10 characters is treated as missing.
						if (newsMode.HotNewsPic.length()<10) {
							newsMode.HotNewsPic = HttpRegex.regImageurl(newsMode.NewsContent);
						}
					}
					Message msg = mHandler.obtainMessage(GETLISTSUCCESS);
					// Page 1 replaces mList here and sends no object, so the handler appends
					// nothing; later pages travel in msg.obj.
					if (PageNumber == 1) {
						mList = mInteractionMode.list;
					} else {
						// Later pages are appended in place by mHandler, so mList must be a
						// mutable list.
						msg.obj = mInteractionMode.list;
					}
					mHandler.sendMessage(msg);
				} else {
					// A reply with any code other than 1 is a failure carrying the server's
					// message; a null reply is reported as an unknown error.
					mHandler.sendEmptyMessage(GETLISTFAILURE);
				}
			}else{
				mHandler.sendEmptyMessage(UNKNOWNERROR);
			}
		}
	};

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * this object, and all view updates happen there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETLISTSUCCESS:
				// Advancing here means the next pull-up requests the following page; a failure
				// leaves PageNumber unchanged, so the same page is asked for again.
				PageNumber++;
				if (msg.obj != null)
					mList.addAll((List<BaseMode>) msg.obj);
				mActivity.HiddenLoading();
				InitList(mList, mTopList);
				if (mPullToRefreshListView != null) {
					mPullToRefreshListView.onRefreshComplete();
					// Both indicators are stopped because either pull-down or pull-up may have
					// started this load.
					mPullToRefreshListView.onFootRefreshComplete();
				}
				// The toast counts only this batch, for example 20 when page 2 brought 20 items,
				// not the whole list.
				Toast.makeText(mActivity, mActivity.getString(R.string.updatecount, mInteractionMode.list.size()+""), Toast.LENGTH_SHORT).show();
				break;
			case GETLISTFAILURE:
				mActivity.HiddenLoading();
				LOG.e(TAG, "GETLISTFAILURE");
				if (mPullToRefreshListView != null) {
					mPullToRefreshListView.onRefreshComplete();
					mPullToRefreshListView.onFootRefreshComplete();
				}
				String result;
				// Shows the server's message when a reply object exists, otherwise the allnews
				// string.
				if (mInteractionMode!=null) {
					result = mInteractionMode.msg;
				}else{
					result = mActivity.getString(R.string.allnews);
				}
				Toast.makeText(mActivity, result, Toast.LENGTH_SHORT).show();
				break;
			case UNKNOWNERROR:
				mActivity.HiddenLoading();
				LOG.e(TAG, "UNKNOWNERROR");
				Toast.makeText(mActivity, mActivity.getString(R.string.resulterror), Toast.LENGTH_SHORT).show();
				if (mPullToRefreshListView != null) {
					mPullToRefreshListView.onRefreshComplete();
					mPullToRefreshListView.onFootRefreshComplete();
				}
				break;
			}
		}
	};
}
