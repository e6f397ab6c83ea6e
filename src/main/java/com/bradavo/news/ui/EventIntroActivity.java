/*
 * Shows an HTML fragment from the "Code" extra in a WebView, under a title from the "title" extra,
 * with a back button that closes the screen. onCreate binds the views, sets the zoom, then loads
 * the content, and onDestroy destroys the WebView.
 */
package com.bradavo.news.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.bradavo.news.unit.LOG;

/**
 * 活动介绍界面
 * **/
public class EventIntroActivity extends Activity implements View.OnClickListener {
	// 编码方式
	private final static String encoding = "utf-8";
	// 类名
	private final static String TAG = EventIntroActivity.class.getName();
	// 标题栏对象
	private Button mBack;
	private TextView mTitle;
	private WebView mWebView;
	private String introContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This has to run before setContentView installs the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_eventintro_activity);

		initView();
		setData();
		InitData();
	}

	// 初始化数据
	private void InitData() {
		introContent = getIntent().getStringExtra("Code");
		// Concatenating "" turns a missing title into the text "null" instead of passing null.
		String title = getIntent().getStringExtra("title") + "";
		mTitle.setText(title);
		// The literal is the receiver, so a null extra does not throw here; it fails both tests as
		// content and is only logged, leaving the page blank.
		if ("".equals(introContent) || introContent == null) {
			LOG.e(TAG, "find url is null");
		} else {
			// replaceAll takes a regex, but these patterns hold no special characters, so they
			// match the literal text in every tag.
			introContent = introContent.replaceAll("width=\"", "width=\"100%\"");
			introContent = introContent.replaceAll("height=\"", "");
			introContent = "<html>"+introContent+"</html>";
			// With a null base URL, the string is loaded as utf-8 data, matching the default
			// encoding set in initView.
			mWebView.loadDataWithBaseURL(null,introContent,
					"text/html", encoding, null);
		}

	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mBack = (Button) findViewById(R.id.titlebar_left1);
		mBack.setBackgroundResource(R.drawable.back);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setVisibility(View.VISIBLE);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDefaultTextEncodingName(encoding);

	}

	private void setData() {
		// The argument is a percentage, so the page opens at 120 percent zoom.
		mWebView.setInitialScale(120);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left1: // 返回
			finish();
			break;
		}
	}

	// 生命周期函数，结束时调用
	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy while its Activity still exists.
		mWebView.destroy();
		super.onDestroy();
	}
}
