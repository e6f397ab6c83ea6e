/*
 * Shows the about screen: it loads the layout, sets the shared title bar's text to the about
 * string, and turns the bar's left button into a back button that closes the screen.
 */
package com.bradavo.news.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = AboutActivity.class.getName();
	private TextView mTitle;
	private Button mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_about_activity);
		initView();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.about));
		mBack = (Button) findViewById(R.id.titlebar_left1);
		mBack.setBackgroundResource(R.drawable.back);
		mBack.setOnClickListener(this);
		mBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button is the only view that registers this listener, so this is the only case
		// handled.
		case R.id.titlebar_left1:
			finish();
			break;
		}
	}
}
