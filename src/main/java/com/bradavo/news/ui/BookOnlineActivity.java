/*
 * Booking form screen. onCreate builds the views, loads category names from a local table into the
 * spinner, and preselects the category named by the "type" extra. Confirm checks the lengths of
 * name, phone and address, then checks connectivity and posts STARTRUNNABLE. The main-thread
 * handler shows loading and runs sendBookRunnable on the shared pool. The runnable sends the form
 * and reports back through the handler as success, a server error text or an unknown failure.
 */
package com.bradavo.news.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.convenience.HomeType;
import com.bradavo.news.net.ConvenienceHelp;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.LOG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 标题：BookOnlineActivity.java
 * </p>
 * <p>
 * 功能： 预订页面
 * </p>
 */
public class BookOnlineActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = BookOnlineActivity.class.getName();

	/** 发送预约数据成功 */
	private static final int GETDATASUCCESS = 2002;
	/** 发送数据失败 */
	private static final int GETDATAERROR = 2003;
	/** 线程开启 */
	private static final int STARTRUNNABLE = 2001;

	/** 未知错误 */
	private static final int UNKNOW = 2004;

	/**
	 * Category name from the "type" extra, looked up in mNameIndex to find its spinner position.
	 */
	private String mType = "";
	private TextView mTitle;
	private Button mBack, mIssue;
	private EditText mName, mTell, mAddress, mNeedDetail;
	private Spinner mClassify;
	/**
	 * Category name to spinner position, built in the same order as the adapter; if a name appears
	 * twice, its later position wins.
	 */
	private Map<String, Integer> mNameIndex;
	private List<BaseMode> mList;

	/**
	 * Runs on the main thread, so all toasts, popups and navigation happen here while the network
	 * call stays in sendBookRunnable.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Going through the handler puts the popup on the main thread before the task is
			// queued on the pool.
			case STARTRUNNABLE:
				ShowLoading();
				mThreadPoolExecutor.execute(sendBookRunnable);
				break;
			case GETDATASUCCESS:
				HiddenLoading();
				Toast.makeText(BookOnlineActivity.this, "预订成功，我们会以最快时间与你取得联系",
						Toast.LENGTH_SHORT).show();
				// On success the form closes and returns to the previous screen.
				finish();
				break;
			case GETDATAERROR:
				HiddenLoading();
				// msg.obj is the server's msg text as sent by sendBookRunnable.
				String showmsg = (String) msg.obj;
				Toast.makeText(BookOnlineActivity.this, showmsg,
						Toast.LENGTH_SHORT).show();
				break;
			case UNKNOW:
				HiddenLoading();
				// A null result means no reply could be read, so the notice screen shows the
				// result error text instead of a toast.
				startActivity(IntentManager.getNoticeNeteError(
						BookOnlineActivity.this,
						BookOnlineActivity.this.getString(R.string.resulterror)));
				break;
			}
		}
	};

	private Runnable sendBookRunnable = new Runnable() {
		@Override
		public void run() {
			// The fields are read again here and trimmed the same way sendBooking trimmed them
			// when it checked them.
			String Name = mName.getText().toString().trim();
			String Mobile = mTell.getText().toString().trim();
			String Address = mAddress.getText().toString().trim();
			String Note = mNeedDetail.getText().toString().trim();
			// With no stored categories the spinner is empty and the booking goes without one.
			String ClassName = mClassify.getSelectedItem() == null ? "" : mClassify.getSelectedItem().toString();
			// Six keys are sent, and "Phone" is always "no".
			Map<String, String> keyvalues = new HashMap<String, String>(6);
			keyvalues.put("Name", Name);
			keyvalues.put("Mobile", Mobile);
			keyvalues.put("ClassName", ClassName);
			keyvalues.put("Address", Address);
			keyvalues.put("Note", Note);
			keyvalues.put("Phone", "no");

			InteractionMode result = ConvenienceHelp.sendBook(keyvalues);
			if (result != null) {
				// Code 1 is success; any other code passes the server's msg text to the handler as
				// obj.
				if (result.code == 1) {
					mHandler.sendEmptyMessage(GETDATASUCCESS);
				} else {
					Message msg = new Message();
					msg.what = GETDATAERROR;
					msg.obj = result.msg;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(UNKNOW);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_bookonline_activity);
		// initView must come first because InitData fills mClassify, and InitData must come before
		// CheckIntent, which reads mNameIndex.
		initView();
		InitData();
		CheckIntent();
	}

	private void CheckIntent() {
		mType = getIntent().getStringExtra("type");
		if (mType != null && mNameIndex != null) {
			LOG.e(TAG, "返现传递参数：" + mType);
			// For example, with rows A, B and C and type "C", the map gives 2 and the third item
			// is selected.
			int index = mNameIndex.get(mType);
			mClassify.setSelection(index);
		} else {
			mClassify.setSelection(0);
		}
	}

	private void InitData() {
		// When the query returns null the spinner has no adapter and mNameIndex stays null, so
		// CheckIntent falls back to selecting position 0.
		mList = BaseMode.SelectList(HomeType.getDBDIRs(), "select * from "
				+ HomeType.getTableNames(), HomeType.class, null);

		// For three rows named A, B and C, the adapter lists A, B and C and the map holds A→0,
		// B→1, C→2.
		if (mList != null) {
			mNameIndex = new HashMap<String, Integer>(mList.size());
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					BookOnlineActivity.this,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			int i = 0;
			for (BaseMode basemode : mList) {
				HomeType mode = (HomeType) basemode;
				adapter.add(mode.Name);
				mNameIndex.put(mode.Name, i++);
			}
			mClassify.setAdapter(adapter);
		}
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.bookonline));
		mBack = (Button) findViewById(R.id.titlebar_left1);
		mBack.setOnClickListener(this);
		mBack.setBackgroundResource(R.drawable.back);
		mBack.setVisibility(View.VISIBLE);
		mIssue = (Button) findViewById(R.id.titlebar_right1);
		mIssue.setOnClickListener(this);
		mIssue.setBackgroundResource(R.drawable.sure_white);
		mIssue.setVisibility(View.VISIBLE);

		mName = (EditText) findViewById(R.id.name);
		mTell = (EditText) findViewById(R.id.tell);
		mAddress = (EditText) findViewById(R.id.address);
		mClassify = (Spinner) findViewById(R.id.classify);
		mNeedDetail = (EditText) findViewById(R.id.detailneed);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left1:
			finish();
			break;
		case R.id.titlebar_right1:
			sendBooking();
			break;
		}
	}

	private void sendBooking() {
		String Name = mName.getText().toString().trim();
		// Each field is checked in turn, and the first bad one gets an error and stops the send: a
		// name of 1–16 characters, a phone of 6–16 and an address of 2–64, all counted after trim.
		// A five-digit phone is rejected.
		if (Name.length() < 1 || Name.length() > 16) {
			mName.setError("姓名格式错误");
			return;
		}

		String Mobile = mTell.getText().toString().trim();
		if (Mobile.length() < 6 || Mobile.length() > 16) {
			mTell.setError("电话格式错误");
			return;
		}

		String Address = mAddress.getText().toString().trim();
		if (Address.length() < 2 || Address.length() > 64) {
			mAddress.setError("地址长度不合法");
			return;
		}

		// A result greater than 0 counts as connected; otherwise the notice screen shows the
		// no-network text.
		if (AndroidHelp.isConnectInternet(BookOnlineActivity.this) > 0) {
			mHandler.sendEmptyMessage(STARTRUNNABLE);
		} else {
			startActivity(IntentManager.getNoticeNeteError(
					BookOnlineActivity.this,
					BookOnlineActivity.this.getString(R.string.notnet)));
		}
	}
}
