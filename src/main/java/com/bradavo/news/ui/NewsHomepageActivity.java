/*
 * Builds the news home screen: a row of category tabs above a ViewFlipper that holds one news page
 * per category. Categories come from the local NewType table (rows with ext0 below 5). If none are
 * cached, a pool thread fetches them, the handler stores them and rebuilds from the table, and
 * notice screens report offline or failed fetches. InitData must run after initView, because it
 * fills mContain and the tab row. fushNewType numbers each tab so its id and R.id.root tag match
 * the flipper child index. A tab click flips to that page, moves the indicator and recolors the
 * tab; tabs 2000 to 2004 also ask their page to load from the network.
 */
package com.bradavo.news.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.news.NewType;
import com.bradavo.news.net.NewsHelp;
import com.bradavo.news.ui.adapter.UniversalNews;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.LOG;
import com.bradavo.widget.MoveTable;

import java.util.List;

public class NewsHomepageActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = NewsHomepageActivity.class.getName();

	private Context context;
	private TextView mTitle;
	private LinearLayout mNewsTypeLinearLayout;
	private ViewFlipper mContain;
	/**
	 * Pages for the first five category positions; each stays null unless InitData built a page at
	 * that position.
	 */
	private UniversalNews hotnew, rollnews, global2, global3, global4;
	private MoveTable mMoveTable;
	private TextView mLastTextView;
	/**
	 * Handler codes: SHOWFIRST simulates a click on tab 2000, GETNEWTYPE starts the background
	 * category fetch, and FUSHNEWSTYPE brings its result back to the UI thread and rebuilds.
	 */
	private static final int SHOWFIRST = 10000;
	private static final int FUSHNEWSTYPE = 10001;
	private static final int GETNEWTYPE = 10002;
	/**
	 * Comes from the launching intent's "boolean" extra and is passed unchanged to every
	 * UniversalNews page.
	 */
	boolean mShowFirst = false;
	private static final int TYPESIZE = 18;
	private static final int TYPECOLOR = 0xFF676563;
	/**
	 * Result of NewsHelp.getNewsType, written by the pool thread and read by InitData on the UI
	 * thread after FUSHNEWSTYPE; it is cleared once stored.
	 */
	InteractionMode mNewsType;
	/**
	 * Ensures the fetch is requested once; the second InitData pass, triggered by FUSHNEWSTYPE,
	 * inspects mNewsType instead.
	 */
	private boolean mNewsTypeAsked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_newshomepage_activity);
		mShowFirst = getIntent().getBooleanExtra("boolean", false);
		initView();
		// A false return means an error notice was already started or the classes are being
		// fetched (FUSHNEWSTYPE selects the first tab then), so the first tab is not
		// auto-selected here. The 200 ms delay lets the tab views be laid out before the click is
		// simulated.
		if (InitData())
			mHandler.sendEmptyMessageDelayed(SHOWFIRST, 200);

	}

	private boolean InitData() {
		// Only a null result leads to the fetch path; an empty list still gets the "other" tab and
		// page.
		List<BaseMode> typelist = BaseMode.SelectList(NewType.getDBDIRs(),
				"select * from " + NewType.getTableNames() + " where ext0<5 ",
				NewType.class, null);

		// When cached categories exist, a local "other" entry with an empty class id is appended.
		// Its empty class id maps it to the other_news page and tab id 2005 at any index.
		if (typelist != null) {
			NewType t = new NewType();
			t.newsClassid = "";
			t.newsClassName = getString(R.string.other);
			typelist.add(t);
			fushNewType(typelist);
		}

		if (typelist == null) {
			// Any return of zero or below from isConnectInternet is treated as offline.
			if (AndroidHelp.isConnectInternet(this) <= 0) {
				Intent i = IntentManager.getNoticeNeteError(this, "网络不可用不能同步新闻分类");
				startActivity(i);

				return false;
			}

			else {
				LOG.w(TAG, "开始同步新闻分类信息 data.....");
				// The pool fetches the classes into mNewsType (GETNEWTYPE); FUSHNEWSTYPE then
				// runs this again.
				if (!mNewsTypeAsked) {
					mNewsTypeAsked = true;
					mHandler.sendEmptyMessage(GETNEWTYPE);
					return false;
				}
				if (mNewsType == null) {
					Intent i = IntentManager.getNoticeNeteError(this,
							"网络不可用不能同步新闻分类");
					startActivity(i);
					return false;
				} else {
					// Code 1 marks success; the table is emptied before saving so no stale
					// categories remain alongside the new ones.
					if (mNewsType.code == 1) {
						List<BaseMode> list = mNewsType.list;
						BaseMode.ExeclSql(NewType.getDBDIRs(), "delete from "
								+ NewType.getTableNames());
						for (BaseMode mode : list) {
							NewType t = (NewType) mode;
							BaseMode.Save(NewType.getDBDIRs(), t, null);
						}
						// Once stored, the fetched categories take the cached path above, which
						// adds the "other" entry and the tab views.
						mNewsType = null;
						return InitData();

					} else {
						Intent i = IntentManager.getNoticeNeteError(this,
								"网络不可用不能同步新闻分类,原因为:" + mNewsType.msg);
						startActivity(i);
						return false;
					}
				}
			}

		}

		// i is the list position and picks the layout: 0 is hot, 1 is native and 2 to 4 are roll;
		// a non-empty class id at position 5 or later falls to default.
		int i = 0;
		for (BaseMode mode : typelist) {
			NewType t = (NewType) mode;

			// An empty class id forces case 5 at any position. With three cached categories, for
			// example, the "other" entry sits at i=3 but still builds the other_news page with
			// index 5.
			switch (t.newsClassid.length() == 0 ? 5 : i) {
			case 0:
				hotnew = new UniversalNews(this, R.layout.hot_news, i,
						t.newsClassid, mShowFirst);
				mContain.addView(hotnew.getView());
				break;
			case 1:
				rollnews = new UniversalNews(this, R.layout.native_news, i,
						t.newsClassid, mShowFirst);
				mContain.addView(rollnews.getView());
				break;
			case 2:
				global2 = new UniversalNews(this, R.layout.roll_news, i,
						t.newsClassid, mShowFirst);
				mContain.addView(global2.getView());
				break;
			case 3:
				global3 = new UniversalNews(this, R.layout.roll_news, i,
						t.newsClassid, mShowFirst);
				mContain.addView(global3.getView());
				break;
			case 4:
				global4 = new UniversalNews(this, R.layout.roll_news, i,
						t.newsClassid, mShowFirst);
				mContain.addView(global4.getView());
				break;
			case 5:
				UniversalNews other = new UniversalNews(this,
						R.layout.other_news, 5, "", mShowFirst);
				// Only the "other" page is initialised here; the numbered pages load when their
				// tab is clicked, through FromHttplData.
				other.InitList(null, null);
				mContain.addView(other.getView());
				break;

			default:
				break;
			}
			i++;
		}

		return true;
	}

	private void initView() {
		context = this;
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.news));
		mMoveTable = (MoveTable) findViewById(R.id.radiogroup);
		mContain = (ViewFlipper) findViewById(R.id.contain);
		mNewsTypeLinearLayout = (LinearLayout) findViewById(R.id.newstype);

	}

	/**
	 * 刷新新闻分类栏
	 * 
	 * @param list
	 */

	private void fushNewType(List<BaseMode> list) {
		// Tab ids are 2000 + position (2005 for the "other" entry, whose class id is empty), and
		// R.id.root holds the position. onClick and changNavigation both depend on this numbering.
		mNewsTypeLinearLayout.removeAllViews();
		// Weight 1 on every tab shares the row's width equally among them.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		lp.weight = 1;
		int i = 0;
		for (BaseMode mode : list) {
			NewType t = (NewType) mode;
			TextView tv = new TextView(this);
			tv.setTextColor(TYPECOLOR);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TYPESIZE);
			tv.setText(t.newsClassName);
			// The plain tag holds the class id; the R.id.root tag holds the position that
			// changNavigation uses as the flipper index.
			tv.setTag(t.newsClassid);
			tv.setId(t.newsClassid.length() == 0 ? 2005 : 2000 + i);
			tv.setTag(R.id.root, i);
			i++;
			tv.setOnClickListener(this);
			mNewsTypeLinearLayout.addView(tv, lp);
		}
		mNewsTypeLinearLayout.postInvalidate();
	}

	@Override
	public void onClick(View v) {
		if (v != null)
			switch (v.getId()) {
			// A tab with one of these ids exists only when InitData built the matching page from
			// the same list, so the field used below is set.
			case 2000:
			case 2001:
			case 2002:
			case 2003:
			case 2004:
				changNavigation(v);
				switch (v.getId()) {
				case 2000:
					hotnew.FromHttplData();
					break;
				case 2001:
					rollnews.FromHttplData();
					break;
				case 2002:
					global2.FromHttplData();
					break;
				case 2003:
					global3.FromHttplData();
					break;
				case 2004:
					global4.FromHttplData();
					break;
				}
				break;
			// The "other" tab only switches page, because its content was initialised in InitData.
			case 2005:// 其他
			case 2006:
				changNavigation(v);
				break;
			}
	}

	public void changNavigation(View v) {
		// The flipper child is chosen by this position, so pages must be added to mContain in the
		// same order as the tabs.
		int idx = (Integer) v.getTag(R.id.root);
		mContain.setDisplayedChild(idx);
		mMoveTable.move(v);
		ChangTextColor(v);
	}

	/**
	 * 改变文字的颜色
	 * 
	 * @param tv
	 */
	private void ChangTextColor(View tv) {
		if (tv != null) {
			// Resets the previously highlighted tab to gray first, so only one tab is highlighted
			// at a time.
			if (mLastTextView != null)
				mLastTextView.setTextColor(getResources().getColor(R.color.gray));

			mLastTextView = (TextView) tv;
			mLastTextView.setTextColor(0xFFC16F10);

		}

	}

	/**
	 * Created during construction on the main thread, so every message, including the InitData
	 * rerun, is handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWFIRST:
				// findViewById returns null when no tab has id 2000, and onClick ignores a null
				// view.
				onClick(findViewById(2000));
				break;
			case GETNEWTYPE:
				ShowLoading();
				mThreadPoolExecutor.execute(getNewsType);
				break;
			case FUSHNEWSTYPE:
				HiddenLoading();
				// On this second pass mNewsTypeAsked is already true, so InitData reads mNewsType
				// instead of requesting again.
				if (InitData())
					mHandler.sendEmptyMessageDelayed(SHOWFIRST, 200);
				break;

			}
			super.handleMessage(msg);
		}

	};

	private Runnable getNewsType = new Runnable() {

		@Override
		public void run() {
			// Network call off the UI thread; the result is handed over through the shared field
			// before FUSHNEWSTYPE hides the loading view.
			mNewsType = NewsHelp.getNewsType();
			mHandler.sendEmptyMessage(FUSHNEWSTYPE);
		}

	};
}
