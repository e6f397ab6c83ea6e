/*
 * A WebView that, when inflated from layout, turns JavaScript on and zoom support off.
 */
package com.bradavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebPage extends WebView {
	private Context mContext ;
	public WebPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		InitView();
	}

	private void InitView() {
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setSupportZoom(false);
	}
}
