/*
 * Shows a service detail from intent extras: the "title" in the title bar and the HTML "Msg" in a
 * WebView, under a centered bold heading from "types". Before loading, all links are stripped and
 * each img tag's width is set to the screen width minus 70, with height auto. The right title-bar
 * button opens the booking screen and passes the title.
 */
package com.bradavo.news.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.bradavo.news.unit.LOG;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 标题：ConvenienceDetailActivity.java
 * </p>
 * <p>
 * 功能： 服务便民详情页面
 * </p>
 */
public class ConvenienceDetailActivity extends BaseActivity implements
		OnClickListener {

	private static final String TAG = ConvenienceDetailActivity.class.getName();
	/** 编码方式 */
	private static final String encoding = "utf-8";
	private TextView mTitle;
	private Button mBack, mBook;
	private String mTitleText = "";
	private String mContent = "";
	private String mId = "";
	private String mSubTitle = "";
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_conveniencedetail_activity);
		CheckIntent();
		initView();
		InitData();
	}

	private void CheckIntent() {
		mTitleText = getIntent().getStringExtra("title");
		mContent = getIntent().getStringExtra("Msg");
		mId = getIntent().getStringExtra("id");
		mSubTitle = getIntent().getStringExtra("types");
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(mTitleText);
		mBack = (Button) findViewById(R.id.titlebar_left1);
		mBack.setOnClickListener(this);
		mBack.setBackgroundResource(R.drawable.back);
		mBack.setVisibility(View.VISIBLE);
		mBook = (Button) findViewById(R.id.titlebar_right1);
		mBook.setOnClickListener(this);
		mBook.setVisibility(View.VISIBLE);
		mBook.setText(getString(R.string.bookonline));
		mBook.setBackgroundResource(R.drawable.serverprocessbutton);
		mBook.setTextColor(getResources().getColor(R.color.black));
		mBook.setTextSize(15.0f);
		mBook.setPadding(1, 1, 1, 1);

		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setDefaultTextEncodingName(encoding);
		mWebView.setBackgroundColor(Color.WHITE);
		// Starts the page at 120 percent zoom.
		mWebView.setInitialScale(120);
	}

	private void InitData() {
		if (mContent != null) {
			// The image width is the screen width minus 70 px; for example, a 480 px wide screen
			// gives 410.
			int width = getWindowManager().getDefaultDisplay().getWidth() - 70;
			// 去掉所有链接
			mContent = mContent.replaceAll("<a[^<>]*>", "").replace(
					"</a>", "");
			// 将图片宽度适配屏幕
			Pattern p = Pattern.compile("<img[^<>]*>");
			Matcher m = p.matcher(mContent);
			while (m.find()) {
				String img = m.group();
				// Any "width" inside the tag counts, including one in a style or src attribute.
				int indexW = img.indexOf("width");
				if (indexW < 0) {
					// The tag's end, " />", "/>" or ">", is cut and written again after the width.
					img = img.replaceAll("\\s*/?>$", "");
					// On a 480 px screen, <img src="a.png"/> becomes <img src="a.png" width="410"
					// height=auto />.
					img += " width=\"" + width + "\" height=auto />";
					// The matcher keeps scanning the text it was created on, and replace changes
					// every identical copy of the tag in mContent.
					mContent = mContent.replace(m.group(), img);
				} else {
					// Only this image's numeric width and height are rewritten.
					img = img.replaceAll("width=\"\\d+\"",
							"width=\"" + width + "\"");
					img = img.replaceAll("height=\"\\d+\"",
							"height=auto");
					mContent = mContent.replace(m.group(), img);
				}
			}

			mContent = "<html>"
					+ "<div align=\"center\"  style=\"font-size:18px\"><strong>"
					+ mSubTitle + "</strong></div>" + mContent + "</html>";

			// The page is handed over as UTF-8 HTML with no base address.
			mWebView.loadDataWithBaseURL(null, mContent, "text/html",
					encoding, null);
		} else {
			LOG.e(TAG, "find url is null");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left1:
			finish();
			break;
		case R.id.titlebar_right1:
			startActivity(IntentManager.getBookOnlineActivity(this, mTitleText));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity so its resources are released.
		mWebView.destroy();
		super.onDestroy();
	}
}
