/*
 * Lists activities fetched page by page from the server and lets the user filter them by keyword
 * or through an advanced search. A ViewFlipper holds three screens tracked by mViewflipperIndex: 0
 * is the list, 1 a column of search categories, and 2 the option buttons for one category. onClick
 * moves forward with showNext and back with showPrevious, and initTitlebar rewires the shared
 * title-bar buttons for each screen. Filters collect in mUserSerchMap, and mRunable posts them
 * with the page number from a pool thread, then reports through mHandler message codes that update
 * the list on the UI thread.
 */
package com.bradavo.news.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bradavo.news.adapter.EventListAdapter;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.activity.ActivityMode;
import com.bradavo.news.db.activity.ActivityType;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.net.ActivityHelp;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.LOG;
import com.bradavo.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcitvityAcitivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = AcitvityAcitivity.class.getName();
	/**
	 * Base id for category rows: row k gets serchlayoutID + k*100, and that row's option buttons
	 * carry the same number as their tag.
	 */
	private static final int serchlayoutID = 100000;
	/**
	 * Shared id given to every option button, so onClick routes all of them to one case and tells
	 * them apart by tag.
	 */
	private static final int buttonID = 20000;
	TextView mTitle;
	private Button mBack, mAdd;

	/**
	 * Handler codes for a null server reply and for a reply asking the user to log in.
	 */
	private static final int GETDATAERROR = 2011, LOGIN = 2012;
	PullToRefreshListView mPullToRefreshListView;
	ViewFlipper mViewFlipper;
	/**
	 * Current screen (0 list, 1 category column, 2 option buttons); it decides what the title-bar
	 * buttons do.
	 */
	private int mViewflipperIndex = 0;
	private EventListAdapter mAdapter;
	private Button mSureSearch;
	private EditText mSearchEdit;
	/**
	 * Next page to fetch; reset to 1 for a new search or pull-down, and advanced only by the
	 * handler on success.
	 */
	private int mPage = 1;
	private List<BaseMode> mList;
	/**
	 * Maps each ActivityType ClassName, which is the label shown on option buttons, to its
	 * ParentID, which is sent as the filter value.
	 */
	private Map<String, String> mSerchMap;
	private InteractionMode mInteractionMode;
	/**
	 * Query parameters for the server; mRunable adds PageNumber and intUserId to whatever filters
	 * are already in it.
	 */
	private Map<String, String> mUserSerchMap;
	private LinearLayout mButtonRoot, mRoot2;

	/**
	 * Reads every ActivityType row from the local database. If two rows share a ClassName the
	 * later one wins, and a null result leaves the map empty.
	 */
	private void InitmSerchMap() {
		mSerchMap = new HashMap<String, String>();
		List<BaseMode> list = BaseMode.SelectList(ActivityType.getDBDIRs(), "select * from " + ActivityType.getTableNames(), ActivityType.class,
				null);
		if (list != null) {
			int length = list.size();
			for (int i = 0; i < length; i++) {
				ActivityType mode = (ActivityType) list.get(i);
				mSerchMap.put(mode.ClassName, mode.ParentID + "");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_activity);
		// The label map must exist before any search is submitted, and the views must exist before
		// the first load message is handled.
		InitmSerchMap();
		InitView();
		InitDataView();
	}

	private void InitView() {
		initTitlebar(mViewflipperIndex);
		mSearchEdit = (EditText) findViewById(R.id.searchedit);
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		mViewflipperIndex = 0;
		mViewFlipper.setInAnimation(AndroidHelp.inFromButtonAnimation());
		mViewFlipper.setOutAnimation(AndroidHelp.outToButtonAnimation());
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);

		mAdapter = new EventListAdapter(this);
		mList = new ArrayList<BaseMode>();
		mAdapter.setmList(mList);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down restarts from the first page, which the handler treats as replacing
				// the list.
				mPage = 1;
				mThreadPoolExecutor.execute(mRunable);
			}
		});
		mPullToRefreshListView.setFootOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Footer pull keeps mPage, so it fetches the page after the last loaded one and
				// the handler appends it.
				mThreadPoolExecutor.execute(mRunable);
			}
		});
	}

	/**
	 * Fills screen 2 with one button per ActivityType whose ext0 equals the category index;
	 * mSureSearch is hidden because an option is chosen by tapping its button.
	 */
	private void InitView3(final int index) {
		String[] pageTwostr = getResources().getStringArray(R.array.seniorSearch_data);
		mTitle.setText(pageTwostr[index]);
		mSureSearch.setVisibility(View.GONE);

		List<BaseMode> list = getData3(index);
		mButtonRoot = (LinearLayout) findViewById(R.id.buttonRoot);
		mButtonRoot.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
		int length = list.size();
		for (int i = 0; i < length; i++) {
			ActivityType mode = (ActivityType) list.get(i);
			Button button = new Button(this);
			button.setText(mode.ClassName);
			button.setTextColor(getResources().getColor(R.color.white));
			button.setTextSize(16);
			// The tag is the id of this category's row built by InitView2, e.g. index 3 gives
			// 100300, which onClick uses to find the row to update.
			button.setTag(serchlayoutID + index * 100);
			button.setId(buttonID);
			// 设置背景
			if (i == 0) {
				button.setBackgroundResource(R.drawable.seniorsearch_buttom_begin);
			} else if (i == length - 1) {
				button.setBackgroundResource(R.drawable.seniorsearch_buttom_end);
			} else {
				button.setBackgroundResource(R.drawable.seniorsearch_buttom_middle);
			}
			button.setOnClickListener(this);
			mButtonRoot.addView(button, params);
		}
	}

	/**
	 * Returns an empty list instead of null so InitView3 can read its size.
	 */
	private List<BaseMode> getData3(int index) {
		List<BaseMode> list = BaseMode.SelectList(ActivityType.getDBDIRs(), "select * from " + ActivityType.getTableNames()
				+ " where ext0=" + index, ActivityType.class, null);
		if (list == null) {
			list = new ArrayList<BaseMode>();
		}
		return list;
	}

	/**
	 * Rebuilds screen 1 with one row per category string, each followed by a 1-pixel divider, so
	 * category k sits at child index 2k.
	 */
	private void InitView2() {
		initTitlebar(mViewflipperIndex);
		mRoot2 = (LinearLayout) findViewById(R.id.root2);
		mRoot2.removeAllViews();
		String[] str = getResources().getStringArray(R.array.seniorSearch_data);
		RelativeLayout RL;
		TextView text;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
		for (int i = 0; i < str.length; i++) {
			RL = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.i_seniorsearchlist_item, null);
			RL.setId(serchlayoutID + i * 100);
			RL.setOnClickListener(AcitvityAcitivity.this);
			text = (TextView) RL.findViewById(R.id.title);
			text.setText(str[i]);
			text = (TextView) RL.findViewById(R.id.choose);
			// Every row starts at the default label, and submit skips rows still showing it.
			text.setText("不限");
			mRoot2.addView(RL);
			text = new TextView(this);
			text.setBackgroundColor(getResources().getColor(R.color.seniorsearch_listview_divider));
			mRoot2.addView(text, params);
		}
	}

	/**
	 * Both screens use the same right title-bar view: on screen 0 it is mAdd, on screen 1
	 * mSureSearch, and onClick tells them apart by mViewflipperIndex. Any other index leaves the
	 * bar unchanged.
	 */
	private void initTitlebar(int index) {
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mBack = (Button) findViewById(R.id.titlebar_left1);
		if (index == 0) {
			mTitle.setText(R.string.activity);
			mAdd = (Button) findViewById(R.id.titlebar_right1);
			mAdd.setOnClickListener(this);
			mAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.add));
			mAdd.setVisibility(View.VISIBLE);
			mBack.setVisibility(View.GONE);
		} else if (index == 1) {
			mBack.setOnClickListener(this);
			mBack.setVisibility(View.VISIBLE);
			mBack.setBackgroundResource(R.drawable.back);
			mTitle.setText(getString(R.string.seniorSearch));
			mSureSearch = (Button) findViewById(R.id.titlebar_right1);
			mSureSearch.setOnClickListener(this);
			mSureSearch.setBackgroundResource(R.drawable.sure_white);
			mSureSearch.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Indexes 0, 1 and 2 all move forward one screen; any other value (the callers pass -1) moves
	 * back one.
	 */
	private void SwitchViewFlipper(int index) {
		if (index == 0) {
			mViewFlipper.showNext();
		} else if (index == 1) {
			mViewFlipper.showNext();
		} else if (index == 2) {
			mViewFlipper.showNext();
		} else {
			mViewFlipper.showPrevious();
		}
	}

	/**
	 * Goes through the 8002 case so the first load also checks connectivity.
	 */
	private void InitDataView() {
		mHandler.sendEmptyMessage(8002);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Starts a fetch only when a connection is reported; otherwise it opens a notice
			// screen and loads nothing.
			case 8002:
				if (AndroidHelp.isConnectInternet(AcitvityAcitivity.this) > 0) {
					ShowLoading();
					mThreadPoolExecutor.execute(mRunable);
				} else {
					Log.e(TAG, "not net connent.......");
					startActivity(IntentManager.getNoticeNeteError(AcitvityAcitivity.this, getString(R.string.notnet)));
				}
				break;
			// Sent after a successful load with the page number in arg1 and its rows in obj. Page 1
			// replaces mList and later pages are appended to it, here on the UI thread. The page
			// counter advances only here, so a failed fetch retries the same page.
			case 8000:
				List<BaseMode> rows = (List<BaseMode>) msg.obj;
				if (msg.arg1 == 1) {
					mList = rows;
				} else {
					mList.addAll(rows);
				}
				mPage = msg.arg1 + 1;
				mAdapter.setmList(mList);
				mAdapter.notifyDataSetChanged();
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.onFootRefreshComplete();
				// A page-1 result while the category column is shown means an advanced search just
				// succeeded, so the screen returns to the list and its title bar.
				if (mViewflipperIndex == 0) {
				} else if (mViewflipperIndex == 1) {
					mViewflipperIndex = 0;
					initTitlebar(mViewflipperIndex);
					SwitchViewFlipper(-1);
				}
				HiddenLoading();
				// The toast counts the rows of this page, not the whole list.
				Toast.makeText(AcitvityAcitivity.this, getString(R.string.updatecount, rows.size() + ""), Toast.LENGTH_SHORT).show();
				break;
			// The server answered with a code other than 1 or 30027, and its message is shown on a
			// notice screen.
			case 8001:
				HiddenLoading();
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.onFootRefreshComplete();
				String resluterror = (String) msg.obj;
				startActivity(IntentManager.getNoticeActivity(AcitvityAcitivity.this, resluterror + "", getString(R.string.default_msg),
						getString(R.string.ok), null));
				break;

			// Sent when the server call returned null.
			case GETDATAERROR:
				HiddenLoading();
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.onFootRefreshComplete();
				startActivity(IntentManager.getNoticeActivity(AcitvityAcitivity.this, getString(R.string.resulterror),
						getString(R.string.default_msg), getString(R.string.ok), null));
				break;

			// Code 30027 from the server. The dialog cannot be dismissed without choosing, and the
			// positive button opens the login screen.
			case LOGIN:
				HiddenLoading();
				String showmsg = (String) msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(AcitvityAcitivity.this);
				builder.setMessage(showmsg).setIcon(R.drawable.icon).setTitle("登录提示").setCancelable(false)
						.setPositiveButton("登录", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startActivity(IntentManager.getLoginActivity(AcitvityAcitivity.this, "", false));
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the pool thread and never touches views; every outcome is sent to mHandler.
	 */
	private Runnable mRunable = new Runnable() {
		@Override
		public void run() {
			// The page is read once, so a pull-down that sets mPage meanwhile does not change this fetch.
			int page = mPage;
			// The map is reused, so keyword or advanced filters set by onClick stay in place and
			// only the page and user id are overwritten.
			if (mUserSerchMap == null) {
				mUserSerchMap = new HashMap<String, String>();
			}
			mUserSerchMap.put("PageNumber", page + "");
			UserInfoMode user = UserInfoMode.getUserEntry();
			if (user != null) {
				mUserSerchMap.put("intUserId", user.UserId + "");
			}
			mInteractionMode = ActivityHelp.getActivityList(mUserSerchMap);
			if (mInteractionMode != null) {
				if (mInteractionMode.code == 1) {
					// The page travels in arg1 so the handler knows whether to replace or append.
					mHandler.obtainMessage(8000, page, 0, mInteractionMode.list).sendToTarget();
				} else if (mInteractionMode.code == 30027) {
					Message msg = new Message();
					msg.what = LOGIN;
					msg.obj = mInteractionMode.msg;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 8001;
					msg.obj = mInteractionMode.msg;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(GETDATAERROR);
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each category row id opens its own options screen, e.g. serchlayoutID + 200 opens
		// category 2.
		case serchlayoutID:
			mViewflipperIndex = 2;
			SwitchViewFlipper(mViewflipperIndex);
			InitView3(0);
			break;
		case serchlayoutID + 100:
			mViewflipperIndex = 2;
			SwitchViewFlipper(mViewflipperIndex);
			InitView3(1);
			break;
		case serchlayoutID + 200:
			mViewflipperIndex = 2;
			SwitchViewFlipper(mViewflipperIndex);
			InitView3(2);
			break;
		case serchlayoutID + 300:
			mViewflipperIndex = 2;
			SwitchViewFlipper(mViewflipperIndex);
			InitView3(3);
			break;
		case serchlayoutID + 400:
			mViewflipperIndex = 2;
			SwitchViewFlipper(mViewflipperIndex);
			InitView3(4);
			break;
		case serchlayoutID + 500:
			mViewflipperIndex = 2;
			SwitchViewFlipper(mViewflipperIndex);
			InitView3(5);
			break;
		case serchlayoutID + 600:
			mViewflipperIndex = 2;
			SwitchViewFlipper(mViewflipperIndex);
			InitView3(6);
			break;
		case serchlayoutID + 700:
			mViewflipperIndex = 2;
			SwitchViewFlipper(mViewflipperIndex);
			InitView3(7);
			break;
		case serchlayoutID + 800:
			mViewflipperIndex = 2;
			SwitchViewFlipper(mViewflipperIndex);
			InitView3(8);
			break;
		case R.id.seniorsearch:
			mViewflipperIndex = 1;
			SwitchViewFlipper(mViewflipperIndex);
			InitView2();
			break;
		// The keyword is trimmed first. Over 30 characters is rejected inline. An empty keyword
		// clears every filter, advanced ones too, and reloads page 1 at once without the
		// connectivity check. Otherwise the keyword alone replaces all filters and the load goes
		// through 8002.
		case R.id.serach:
			String serchtext = mSearchEdit.getText().toString().trim();
			if (serchtext.length() > 30) {
				mSearchEdit.setError("关键字长度不合法");
			} else if (serchtext.length() < 1) {
				if (mUserSerchMap != null) {
					mUserSerchMap.clear();
				}
				mPage = 1;
				ShowLoading();
				mThreadPoolExecutor.execute(mRunable);
			} else {
				mUserSerchMap = new HashMap<String, String>(1);
				mUserSerchMap.put("StrKey_W", serchtext);
				mPage = 1;
				mHandler.sendEmptyMessage(8002);
			}
			break;
		// Back steps one screen, 1 to 0 or 2 to 1; on screen 0 this button is hidden.
		case R.id.titlebar_left1:
			if (mViewflipperIndex == 1) {
				mViewflipperIndex = 0;
			} else if (mViewflipperIndex == 2) {
				mViewflipperIndex = 1;
			}
			initTitlebar(mViewflipperIndex);
			SwitchViewFlipper(-1);
			break;
		case R.id.titlebar_right1:
			// On the list screen the right button starts creating an event, or opens login when no
			// user is stored.
			if (mViewflipperIndex == 0) {
				UserInfoMode user = UserInfoMode.getUserEntry();
				if (user == null) {
					startActivity(IntentManager.getLoginActivity(AcitvityAcitivity.this, "", false));
				} else {
					startActivity(IntentManager.getStartEventActivity(AcitvityAcitivity.this));
				}
			} else if (mViewflipperIndex == 1) {
				// On the category screen it submits: each row's chosen label is mapped through
				// mSerchMap and stored under the parameter name for its child index. Dividers have
				// no choose view and are skipped.
				Map<String, String> map = new HashMap<String, String>();
				View RL;
				TextView title, choose;
				String key;
				int length = mRoot2.getChildCount();
				LOG.e(TAG, "ChildCount:" + length);
				for (int i = 0; i < length; i++) {
					RL = mRoot2.getChildAt(i);
					choose = (TextView) RL.findViewById(R.id.choose);
					if (choose == null) {
						continue;
					} else {
						title = (TextView) RL.findViewById(R.id.title);
						key = choose.getText().toString();
						if (!key.equals("不限")) {
							// Child index 2k is category k, so child 2 (category 1) fills
							// intClassId_W; a label missing from mSerchMap stores null.
							switch (i) {
							case 0:
								map.put("intActiveState", mSerchMap.get(key));
								break;
							case 2:
								map.put("intClassId_W", mSerchMap.get(key));
								break;
							case 4:
								map.put("OrderBy", mSerchMap.get(key));
								break;
							case 6:
								map.put("IntArea_W", mSerchMap.get(key));
								break;
							case 8:
								map.put("intMoney_W", mSerchMap.get(key));
								break;
							case 10:
								map.put("intTime_W", mSerchMap.get(key));
								break;
							case 12:
								map.put("intOnlineType_W", mSerchMap.get(key));
								break;
							case 14:
								map.put("intGenActivePersonType_W", mSerchMap.get(key));
								break;
							case 16:
								map.put("intState_W", mSerchMap.get(key));
								break;
							}
							LOG.e(TAG,
									i + "     " + title.getText().toString() + ":" + choose.getText().toString() + ":"
											+ mSerchMap.get(key));
							for (Map.Entry<String, String> m : map.entrySet()) {
								LOG.e(TAG, m.getKey() + ":" + m.getValue());
							}
						}
					}
				}
				// The advanced filters replace the previous map, which drops any keyword.
				mUserSerchMap = map;
				mPage = 1;
				mHandler.sendEmptyMessage(8002);
			}
			break;
		case buttonID:
			Button button = (Button) v;
			// The tag is the category row's id, so the chosen label is written into that row
			// before returning to the column.
			int tag = (Integer) v.getTag();
			RelativeLayout RL = (RelativeLayout) findViewById(tag);
			TextView choose = (TextView) RL.findViewById(R.id.choose);
			choose.setText(button.getText().toString());
			mViewflipperIndex = 1;
			initTitlebar(mViewflipperIndex);
			SwitchViewFlipper(-1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of mList, so position 1 opens the first entry.
		ActivityMode mode = (ActivityMode) mList.get(position - 1);
		startActivity(IntentManager.getEventDetailActivity(AcitvityAcitivity.this, mode.AtiveId));
	}

}
