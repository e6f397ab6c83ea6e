/*
 * Shows the convenience-service homepage: a gallery of hot services and a list of service
 * categories. Both are fetched from the server on worker threads and cached in local database
 * tables. onCreate, or the refresh button, posts STARTRUNNABLE to mHandler, which shows the
 * loading indicator and queues the two fetch runnables on the shared executor. Each runnable
 * stores its result in mList or mHotList and then posts a message code, so adapters are only
 * touched on the main thread. When a fetch fails, the handler falls back to the rows cached by the
 * last successful fetch, and item taps open the sub-category or detail screens.
 */
package com.bradavo.news.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.adapter.ConvenienceClassifyAdapter;
import com.bradavo.news.adapter.ConvenienceHotServerAdapter;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.convenience.ConvenienceSubMode;
import com.bradavo.news.db.convenience.HomeType;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.net.ConvenienceHelp;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvenienceHomepageActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = ConvenienceHomepageActivity.class
			.getName();
	private Gallery mGallery;// 热点服务
	private TextView mTitle;// 主题
	private LinearLayout mHotServer;
	private ListView mListView;
	private Button mRefresh;
	private ConvenienceClassifyAdapter mAdapter;
	private ConvenienceHotServerAdapter mHotAdapter;
	private String mKey;
	/**
	 * Replaced as a whole by the worker thread or by the cache read, not edited in place in this
	 * class; the adapter receives each new list through showData.
	 */
	private List<BaseMode> mList = new ArrayList<BaseMode>(20);
	private List<BaseMode> mHotList = new ArrayList<BaseMode>(20);
	/****** 开启线程 *****/
	private static final int STARTRUNNABLE = 2001;
	/****** 获取数据成功 ******/
	private static final int GETDATASUCCESS = 2002;
	/******* 获取失败 *******/
	private static final int GETDATAERROR = 2003;
	/********* 未知原因 *******/
	private static final int UNKNOW = 2004;
	/******** 热点服务请求数据成功 **********/
	private static final int HOTSUCCESS = 2005;
	/********* 热点服务请求数据失败 ****/
	private static final int GETHOTDATAERROR = 2006;
	/**
	 * Runs on the thread that created the activity, so every UI update for the background results
	 * happens here; the worker runnables only assign fields and send message codes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STARTRUNNABLE: {
				ShowLoading();
				// The two fetches are independent and may finish in either order; each has its own
				// success and error codes.
				mThreadPoolExecutor.execute(getHotServerRunnable);
				mThreadPoolExecutor.execute(getHomeTypeRunnable);
			}
				break;
			case GETDATASUCCESS: {
				showData();
			}
				break;
			case GETDATAERROR: {
				String showmsg = (String) msg.obj;
				Toast.makeText(ConvenienceHomepageActivity.this, showmsg,
						Toast.LENGTH_SHORT).show();
				// After the server's error text is shown, the category list falls back to the
				// cached HomeType rows.
				FromSdcardInit();
			}
				break;
			case UNKNOW: {
				// A null result counts as an unknown failure: no toast, just the cached rows.
				FromSdcardInit();
			}
				break;
			case HOTSUCCESS: {
				mGallery.setBackgroundResource(R.drawable.homebuttonselect);
				mHotAdapter.setmList(mHotList);
				mHotAdapter.notifyDataSetChanged();
				// Starts the gallery at position 1073741823, halfway up the int range, leaving
				// room to scroll in both directions.
				mGallery.setSelection(Integer.MAX_VALUE / 2);
			}
				break;
			case GETHOTDATAERROR: {
				String errormsg = (String) msg.obj;
				FromsdcardInitHot(errormsg);
			}
				break;
			}

		}
	};
	private Runnable getHomeTypeRunnable = new Runnable() {
		@Override
		public void run() {
			InteractionMode mode = ConvenienceHelp.getConvenienceHomeType();
			if (mode != null) {
				// A code of 1 is the only success value; any other code carries an error text in
				// mode.msg, which is forwarded for the toast.
				if (mode.code == 1) {
					// This replaces the field from a worker thread. The UI only picks it up in
					// showData, through the GETDATASUCCESS message sent next.
					mList = mode.list;
					// The message is sent before the database write, so the screen updates without
					// waiting for the cache to be rewritten.
					mHandler.sendEmptyMessage(GETDATASUCCESS);
					/******* 数据入库 ****/
					String deletesql = "delete from "
							+ HomeType.getTableNames();
					// Clears the table first so the cache holds exactly the rows of this response;
					// every element must be a HomeType or the cast below throws.
					BaseMode.ExeclSql(HomeType.getDBDIRs(), deletesql);
					for (BaseMode basemode : mList) {
						HomeType hometype = (HomeType) basemode;
						BaseMode.Save(HomeType.getDBDIRs(), hometype, null);
					}
				} else {
					Message msg = new Message();
					msg.what = GETDATAERROR;
					msg.obj = mode.msg;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(UNKNOW);
			}
		}
	};
	private Runnable getHotServerRunnable = new Runnable() {
		@Override
		public void run() {
			InteractionMode mode = ConvenienceHelp.getHotConvenienceSubList();
			if (mode != null) {
				if (mode.code == 1) {
					mHotList = mode.list;
					// As with the categories, display is requested before the table is rewritten
					// with this response's rows.
					mHandler.sendEmptyMessage(HOTSUCCESS);
					/** 入库 */
					String deletesql = "delete from "
							+ ConvenienceSubMode.getTableNames();
					BaseMode.ExeclSql(HomeType.getDBDIRs(), deletesql);
					for (BaseMode basemode : mHotList) {
						ConvenienceSubMode submode = (ConvenienceSubMode) basemode;
						BaseMode.Save(ConvenienceSubMode.getDBDIRs(), submode,
								null);
					}
				} else {
					Message msg = new Message();
					msg.what = GETHOTDATAERROR;
					msg.obj = mode.msg;
					mHandler.sendMessage(msg);
				}
			} else {
				// A null result is sent as an error with a fixed message, so the hot list also
				// falls back to its cache; that message is shown only if the cache read returns
				// null.
				Message msg = new Message();
				msg.what = GETHOTDATAERROR;
				msg.obj = "网络出现错误";
				mHandler.sendMessage(msg);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_conveniencehomepage_activity);

		initView();
		// mKey is only used as the MachineCode reported when the hotline is dialled; a random
		// 28-character string is used instead when no device id is returned.
		mKey = AndroidHelp.getDeiviceID(this);
		if (mKey == null) {
			mKey = AndroidHelp.getRandomString(28);
		}
		if (AndroidHelp.isConnectInternet(this) > 0) {
			// The fetch is posted 150 ms later rather than started directly; without a connection
			// only the no-network notice is shown and nothing is loaded, not even the cache.
			mHandler.sendEmptyMessageDelayed(STARTRUNNABLE, 150);
		} else {
			startActivity(IntentManager.getNoticeNeteError(this,
					getString(R.string.notnet)));
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.convenienceserver));
		mRefresh = (Button) findViewById(R.id.titlebar_right1);
		mRefresh.setOnClickListener(this);
		mRefresh.setBackgroundResource(R.drawable.refresh_button);
		mRefresh.setVisibility(View.VISIBLE);
		mRefresh.setPadding(1, 1, 1, 1);

		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mAdapter = new ConvenienceClassifyAdapter(this, mList);
		mListView.setAdapter(mAdapter);

		mGallery = (Gallery) findViewById(R.id.hotgallery);
		mGallery.setOnItemClickListener(this);
		mHotAdapter = new ConvenienceHotServerAdapter(this);
		mHotAdapter.setmList(mHotList);
		mGallery.setAdapter(mHotAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tell:
			// The server notice is skipped when offline, but the dialer opens either way;
			// ACTION_DIAL only fills in the number and leaves placing the call to the user.
			if (AndroidHelp.isConnectInternet(this) > 0) {
				mThreadPoolExecutor.execute(sendPhoneCall);
			} else {
				LOG.e(TAG, "没有网络 暂时不通知服务器用户拨打了便民热线");
			}
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:55550100"));
			startActivity(intent);
			break;
		case R.id.book:
			startActivity(IntentManager.getBookOnlineActivity(this, null));
			break;
		case R.id.titlebar_right1:
			if (AndroidHelp.isConnectInternet(this) > 0) {
				// Refresh sends STARTRUNNABLE with no delay, re-running both fetches.
				mHandler.sendEmptyMessage(STARTRUNNABLE);
			} else {
				startActivity(IntentManager.getNoticeNeteError(this,
						getString(R.string.notnet)));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 通知服务器用户拨打了便民热线
	 */
	private Runnable sendPhoneCall = new Runnable() {
		@Override
		public void run() {
			LOG.e(TAG, "用户拨打了便民热线通知服务器开始");
			Map<String, String> map = new HashMap<String, String>();
			map.put("MachineType", "android");
			map.put("MachineCode", mKey);
			// UserID defaults to an empty string and is overwritten only when a user entry exists.
			map.put("UserID", "");
			UserInfoMode user = UserInfoMode.getUserEntry();
			if (user != null) {
				map.put("UserID", user.UserId + "");
			}
			// The outcome is only logged; a null result is ignored.
			InteractionMode mode = ConvenienceHelp.sendPhoneCall(map);
			if (mode != null) {
				if (mode.code == 1) {
					LOG.e(TAG, "用户拨打了便民热线通知服务器成功");
				} else {
					LOG.e(TAG, "用户拨打了便民热线通知服务器失败");
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		/** 当季热点服务 */
		case R.id.hotgallery: {
			ConvenienceSubMode submode = (ConvenienceSubMode) mHotAdapter
					.getItem(position);
			if (submode != null) {
				startActivity(IntentManager.getConvenienceDetailActivity(this,
						submode.NewsID, submode.ConvenienceType,
						submode.Content, submode.NewsTitle));
			}
		}
			break;
		/** 分类列表 */
		case R.id.list: {
			// The row comes from the adapter, whose list is the one shown; the worker may already
			// have replaced mList.
			HomeType mode = (HomeType) mAdapter.getItem(position);
			if (mode != null) {
				startActivity(IntentManager.getConvenienceSubparagraphActivity(
						this, mode.ID, mode.Name));
			}

		}
			break;
		}
	}

	/**
	 * 显示数据
	 */
	protected void showData() {
		// Called on the main thread after mList has been reassigned; it hands the current list to
		// the adapter and redraws.
		HiddenLoading();
		mAdapter.setmList(mList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 从数据库中取出数据
	 */
	protected void FromSdcardInit() {
		String sql = "select * from " + HomeType.getTableNames();
		List<BaseMode> list = BaseMode.SelectList(HomeType.getDBDIRs(), sql,
				HomeType.class, null);
		// A null result leaves the current rows on screen and only hides the loading indicator.
		if (list != null) {
			mList = list;
			showData();
		} else {
			HiddenLoading();
		}
	}

	/**
	 * 从sdcard中读取当季最热服务
	 */
	private void FromsdcardInitHot(String msg) {
		LOG.e(TAG, "从sdcard中读取当季最热服务");
		String sql = "select * from " + ConvenienceSubMode.getTableNames();
		List<BaseMode> list = BaseMode.SelectList(
				ConvenienceSubMode.getDBDIRs(), sql, ConvenienceSubMode.class,
				null);
		if (list != null) {
			mHotList = list;
			// Posts HOTSUCCESS instead of updating the gallery here, reusing that case's adapter
			// and selection steps.
			mHandler.sendEmptyMessage(HOTSUCCESS);
		}else{
			Toast.makeText(ConvenienceHomepageActivity.this, msg,Toast.LENGTH_SHORT).show();
		}
	}

}
