/*
 * Lists the entries of one convenience category, whose id arrives as the "type" intent extra and
 * whose title heads the screen. onCreate reads the extras, builds the list and posts
 * STARTRUNNABLE. The handler then starts getConvenienceList on the shared executor, which stores
 * the server's list in mList and reports back by message code. Tapping a row opens the detail
 * screen for that entry.
 */
package com.bradavo.news.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.adapter.ConvenienceSubAdapter;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.convenience.ConvenienceSubMode;
import com.bradavo.news.net.ConvenienceHelp;
import com.bradavo.news.unit.AndroidHelp;

import java.util.ArrayList;
import java.util.List;

public class ConvenienceSubparagraphActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = ConvenienceSubparagraphActivity.class
			.getName();
	/**
	 * Sent to the server as the category id for the fetch.
	 */
	private String mType = "";
	private String title = "";
	private TextView mTitle;
	private Button mBack;
	private ListView mListView;
	ConvenienceSubAdapter mAdapter;
	private List<BaseMode> mList = new ArrayList<BaseMode>();
	/****** 开启线程 *****/
	private static final int STARTRUNNABLE = 2001;
	/****** 获取数据成功 ******/
	private static final int GETDATASUCCESS = 2002;
	/******* 获取失败 *******/
	private static final int GETDATAERROR = 2003;
	/********* 未知原因 *******/
	private static final int UNKNOW = 2004;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reached 150 ms after onCreate; the fetch itself runs off the main thread.
			case STARTRUNNABLE: {
				ShowLoading();
				mThreadPoolExecutor.execute(getConvenienceList);
			}
				break;
			case GETDATASUCCESS: {
				HiddenLoading();
				mAdapter.setmList(mList);
				mAdapter.notifyDataSetChanged();
			}
				break;
			case GETDATAERROR: {
				HiddenLoading();
				String showmsg = (String) msg.obj;
				Toast.makeText(ConvenienceSubparagraphActivity.this, showmsg,
						Toast.LENGTH_SHORT).show();
			}
				break;
			// A null result has no cached fallback here; the error notice screen opens instead.
			case UNKNOW: {
				HiddenLoading();
				startActivity(IntentManager.getNoticeNeteError(
						ConvenienceSubparagraphActivity.this,
						getString(R.string.resulterror)));
			}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_conveniencesubparagraph_activity);

		CheckIntent();
		initView();
		if (AndroidHelp.isConnectInternet(this) > 0) {
			mHandler.sendEmptyMessageDelayed(STARTRUNNABLE, 150);
		} else {
			startActivity(IntentManager.getNoticeNeteError(this,
					getString(R.string.notnet)));
		}
	}

	/**
	 * 验证传过来的数据是否正确
	 */
	private void CheckIntent() {
		mType = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		// finish only marks the activity to close, so onCreate still goes on to initView and may
		// post the fetch.
		if (mType == null) {
			startActivity(IntentManager.getNoticeNeteError(this, "参数错误"));
			finish();
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		// The title from the intent is also passed on as the detail screen's second argument.
		mTitle.setText(title);
		mBack = (Button) findViewById(R.id.titlebar_left1);
		mBack.setBackgroundResource(R.drawable.back);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new ConvenienceSubAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left1:
			finish();
			break;
		}
	}

	/**
	 * 通过类型id 获取二级内容
	 */
	private Runnable getConvenienceList = new Runnable() {

		@Override
		public void run() {
			InteractionMode mode = ConvenienceHelp
					.getConvenienceSubList(mType);
			if (mode != null) {
				if (mode.code == 1) {
					// Code 1 is the only success value; mList is replaced, and the adapter gets it
					// when GETDATASUCCESS is handled on the main thread.
					mList = mode.list;
					mHandler.sendEmptyMessage(GETDATASUCCESS);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the row straight from mList, which matches the adapter once GETDATASUCCESS has
		// been handled.
		ConvenienceSubMode mode = (ConvenienceSubMode) mList.get(position);
		if (mode != null) {
			// The category title is passed where the homepage passes the entry's ConvenienceType.
			startActivity(IntentManager.getConvenienceDetailActivity(this,
					mode.NewsID, title, mode.Content, mode.NewsTitle));
		}
	}
}
