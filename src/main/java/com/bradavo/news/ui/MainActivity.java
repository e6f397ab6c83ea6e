/*
 * Runs the home screen: recommendation pages in a ScrollLayout with a row of page-mark images
 * below. A refresh starts as a RUNRUNABLE message, sent 200 ms after creation or by the refresh
 * button. The handler checks the network and runs mRunable on the thread pool, which stores the
 * server result in mInteractionMode and posts RESULTOK, RESULTERROR or NETERROR back. Messages are
 * acted on only while pageshow is true, between onResume and onPause; otherwise they go to
 * keepUntilResume. RESULTOK rebuilds the pages and marks, and the ScrollLayout callback setChang
 * moves the highlighted mark.
 */
package com.bradavo.news.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.ui.R;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.news.NewsHomeMode;
import com.bradavo.news.net.ServerHelp;
import com.bradavo.news.ui.adapter.NoticCallBack;
import com.bradavo.news.ui.adapter.ReCommendImage;
import com.bradavo.news.ui.adapter.ReCommendImageText;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.LOG;
import com.bradavo.widget.ScrollLayout;

import java.util.List;

/**
 * 应用首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, NoticCallBack {
	private static final String TAG = MainActivity.class.getName();

	/** 刷新button按钮 */
	private Button mRefresh;
	/** 中间标题 */
	private TextView mTitle;

	/** 页码标识图片的起始id */
	private final int STARTMARK = 21000;

	private ScrollLayout mScrollLayout;

	/**
	 * True only between onResume and onPause; mHandler checks it before handling any message.
	 */
	private boolean pageshow = false;

	private LinearLayout mLinearLayout;
	/**
	 * The currently highlighted mark, reset to the normal image before another one is highlighted.
	 */
	private ImageView mLastMark;
	/**
	 * Written by mRunable on a worker thread, then read on the main thread after its result
	 * message arrives.
	 */
	private InteractionMode mInteractionMode;

	/**
	 * Posted when there is no connection or when the server call returns null.
	 */
	private static final int NETERROR = 2001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main_activity);

		InitView();
		// 延时刷新首页数据
		mHandler.sendEmptyMessageDelayed(RUNRUNABLE, 200);
	}

	private void InitView() {
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.firstPage));
		mRefresh = (Button) findViewById(R.id.titlebar_right1);
		mRefresh.setVisibility(View.VISIBLE);
		mRefresh.setBackgroundResource(R.drawable.refresh_button);
		mRefresh.setOnClickListener(this);

		mScrollLayout = (ScrollLayout)findViewById(R.id.scrolllayout);
		// Registers this activity as the NoticCallBack, so page changes from the ScrollLayout
		// reach setChang.
		mScrollLayout.setCall(this);
		mLinearLayout = (LinearLayout)findViewById(R.id.indexlayout);
		mLinearLayout.setVisibility(View.GONE);
	}

	private void InitPageMarks() {
		// Old marks are cleared first, then one mark is added per page child. With zero pages the
		// row is still shown, and setChangIndex(0) finds no view to highlight.
		mLinearLayout.removeAllViews();
		int count = mScrollLayout.getChildCount();
		LinearLayout.LayoutParams markparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		markparams.setMargins(2, 0, 2, 0);
		for (int i = 0; i < count; i++) {
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.imageshow);
			img.setTag(i);
			img.setId(i + STARTMARK);
			img.setOnClickListener(this);
			mLinearLayout.addView(img, markparams);
		}
		mLinearLayout.setVisibility(View.VISIBLE);
		// Highlights the first page's mark after a rebuild.
		setChangIndex(0);
	}

	private void setChangIndex(int i) {
		// The previous mark is reset even if the new id is not found; in that case mLastMark keeps
		// pointing at the reset view.
		if (mLastMark != null) {
			mLastMark.setImageResource(R.drawable.imageshow);
		}
		ImageView img = (ImageView) findViewById(i + STARTMARK);
		if (img != null) {
			img.setImageResource(R.drawable.pre_imageshow);
			mLastMark = img;
		}
	}

	/**
	 * 初始化广告界面
	 */
	private void InitDataView() {
		// Pages are rebuilt only when both the mode and its list are non-null; otherwise the
		// existing pages stay and only the marks are rebuilt. Each entry is cast to NewsHomeMode:
		// LayerSymbol 0 adds an image-and-text page, 1 adds an image-only page, and any other
		// value is skipped.
		LOG.e(TAG, "初始化广告界面数据.....");
		if(mInteractionMode != null){
			List<BaseMode> list = mInteractionMode.list;
			if(list != null){
				mScrollLayout.removeAllViews();
				ViewGroup.LayoutParams rootparams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				for(BaseMode basemode : list){
					NewsHomeMode mode = (NewsHomeMode)basemode;
					switch (mode.LayerSymbol) {
					case 0:
						//有标题摘要
						ReCommendImageText imagetextview = new ReCommendImageText(this);
						imagetextview.setNewsHomeMode(mode);
						mScrollLayout.addView(imagetextview.getView(),rootparams);
						break;
					case 1:
						//直接图片
						ReCommendImage imgview = new ReCommendImage(this);
						imgview.setNewsHomeMode(mode);
						mScrollLayout.addView(imgview.getView(),rootparams);
						break;
					default:
						break;
					}
				}
			}
		}
		this.InitPageMarks();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (pageshow) {
				switch (msg.what) {
				case RESULTERROR:
					// 返回结果错误
					HiddenLoading();
					// Prefers the server's own message from the returned mode, and falls back to a
					// generic error string.
					if (mInteractionMode != null) {
						startActivity(IntentManager.getNoticeNeteError(MainActivity.this, mInteractionMode.msg));
					} else {
						startActivity(IntentManager.getNoticeNeteError(MainActivity.this, getString(R.string.resulterror)));
					}
					break;
				case NETERROR:
					HiddenLoading();
					Toast.makeText(MainActivity.this,getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					break;
				case RESULTOK:
					// 获取数据成功
					InitDataView();
					HiddenLoading();
					break;
				case RUNRUNABLE:
					// 刷新
					int net = AndroidHelp.isConnectInternet(MainActivity.this);
					if (net > 0) {
						ShowLoading();
						mThreadPoolExecutor.execute(mRunable);
					} else {
						Log.e(TAG, "网络连接失败.......");
						mHandler.sendEmptyMessage(NETERROR);
					}
					break;
				}
				super.handleMessage(msg);
			} else {
				keepUntilResume(msg);
			}
		};
	};

	private Runnable mRunable = new Runnable() {
		@Override
		public void run() {
			// Only a non-null result with code 1 counts as success; other codes report
			// RESULTERROR.
			mInteractionMode = ServerHelp.getHomeinfo();
			if (mInteractionMode != null) {
				if(mInteractionMode.code == 1){
					mHandler.sendEmptyMessage(RESULTOK);
				}else{
					mHandler.sendEmptyMessage(RESULTERROR);
				}
			} else {
				mHandler.sendEmptyMessage(NETERROR);
			}
		}
	};



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so messages arriving after this point are held back rather
		// than acted on.
		this.pageshow = false;
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		this.pageshow = true;
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_right1:
			mHandler.sendEmptyMessage(RUNRUNABLE);
			break;
		}
	}

	@Override
	public void setChang(String msg, int page) {
		this.setChangIndex(page);
	}
}
