/*
 * Shows the page named by the "linkurl" extra in a WebView with JavaScript on and caching off. An
 * address ending in .mp4 or .3gp is handed to a video player and the screen finishes. With the
 * jump extra set, links clicked in the page go to a video player, the dialer for tel: links, or
 * load in place; with it unset, every click loads the starting address again. Loading starts and
 * ends show and hide the loading popup.
 */
package com.bradavo.news.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.bradavo.news.unit.LOG;

/**
 * <p>
 * 标题：CommonWebViewActivty.java
 * </p>
 * <p>
 * 功能： 显示通用链接地址 Activity
 * </p>
 */
public class CommonWebViewActivty extends BaseActivity implements
		OnClickListener {

	private static final String TAG = CommonWebViewActivty.class.getName();
	/** 编码方式 */
	@SuppressWarnings("unused")
	private static final String encoding = "utf-8";

	@SuppressWarnings("unused")
	private String newstype = "";
	@SuppressWarnings("unused")
	private String newsid = "-1";
	@SuppressWarnings("unused")
	private String newscomment = "0";
	@SuppressWarnings("unused")
	private String newsTitle = "";
	@SuppressWarnings("unused")
	private String newsSource = "";
	@SuppressWarnings("unused")
	private String newsAuthor = "";
	@SuppressWarnings("unused")
	private String newsTime = "";
	private String mURL = "";
	/**
	 * Starts true, but CheckIntent overwrites it with the extra, which is false when absent.
	 */
	private boolean mJump = true;
	private TextView mTitle;
	private WebView mWebView;
	// 添加界面点击事件
	private Button mBack, mScanning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_commonwebview_activity);
		
		CheckIntent();
		// CheckIntent must run first to set mURL, and InitData needs the WebView that initView
		// finds.
		initView();
		InitData();
	}

	private void CheckIntent() {
		mURL = getIntent().getStringExtra("linkurl");
		// The suffix test ignores case, so "clip.MP4" is sent to a player.
		if (mURL.toLowerCase().endsWith(".mp4")
				|| mURL.toLowerCase().endsWith(".3gp")) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.parse(mURL), "video/*");
			startActivity(it);
			finish();
		}
		mJump = getIntent().getBooleanExtra("com.bradavo.news.broadcast.action.jump", false);
		LOG.e(TAG, "jump:" + mJump);
		LOG.e(TAG, "url:" + mURL);

	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);

		mBack = (Button) findViewById(R.id.titlebar_left1);
		mBack.setBackgroundResource(R.drawable.back);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mScanning = (Button) findViewById(R.id.titlebar_right1);
		mScanning.setVisibility(View.VISIBLE);
		mScanning.setOnClickListener(this);
		mScanning.setBackgroundResource(R.drawable.scanning_button);

		mWebView = (WebView) findViewById(R.id.webview);
		// 获取并配置此WebView实例的设置
		WebSettings webSettings = mWebView.getSettings();
		// 设置WebView允许执行JavaScript脚本
		webSettings.setJavaScriptEnabled(true);
		// With no cache, every load fetches the page from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (mJump) {
					// .3gp and .mp4 match anywhere in the address in any case; .flv matches only
					// as written in lower case.
					if (url.toLowerCase().indexOf(".3gp") > -1
							|| url.toLowerCase().indexOf(".mp4") > -1
							|| url.indexOf(".flv") > -1) {
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setDataAndType(Uri.parse(url), "video/*");
						// If no app can play it, the error is ignored and the current page stays.
						try {
							startActivity(it);
						} catch (ActivityNotFoundException e) {
						}
					} else if (url.toLowerCase().startsWith("tel:")) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse(url));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
						}
					}

					else {
						// 重载URL直接在当前页面显示
						mWebView.loadUrl(url);
					}
				} else {
					// 页面不跳转
					mWebView.loadUrl(mURL);
				}
				// Returning true stops the WebView from loading the link itself, so each branch
				// above decides what happens.
				return true;// 此处返回false,为WebView控件的默认处理方式
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				HiddenLoading();
				LOG.e(TAG, "onPageFinished...");
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LOG.e(TAG, "onPageStarted...");
				ShowLoading();
				super.onPageStarted(view, url, favicon);
			}
		});
	}

	private void InitData() {
		// WebView加载web资源
		mWebView.loadUrl(mURL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back moves through the page history, and if it lands on about:blank or there is no
		// history, the starting address is loaded again.
		case R.id.prev:
			if (mWebView.canGoBack()) {
				mWebView.goBack();// 后退
				// 判断URL是否为空
				if (mWebView.getUrl().equals("about:blank")) {
					InitData();
				}
			} else {
				InitData();
			}
			break;
		case R.id.refresh:
			try {
				// Any exception, such as when no page has loaded yet, is ignored and nothing is
				// refreshed.
				boolean isblank = mWebView.getUrl().equals("about:blank");
				if (!isblank) {
					mWebView.reload();// 刷新
				}
			} catch (Exception e) {
			}

			break;
		case R.id.next:
			if (mWebView.canGoForward())
				mWebView.goForward();// 前进
			break;
		case R.id.titlebar_left1:
			finish();
			break;
		case R.id.titlebar_right1:
			try {
				// If the scanner screen cannot start, a download screen for a scanner app opens
				// instead; its address comes from the "news.download" system property or the
				// default. The screen finishes in both cases.
				startActivity(IntentManager.getScanningActivity(this));
			} catch (Exception e) {
				startActivity(IntentManager
						.getDownAppActivity(this,
								System.getProperty("news.download", "https://m.newsapp.example") + "/androidapp/erweima.apk",
								"安装时报二维码扫描"));
			}
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first walks the web history, and the activity handles back only when there
		// is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
