/*
 * Shows a titled message with one or two buttons, sliding its panel in, and returns result 1 for
 * the left button or 2 for the right to the caller. The texts come from the intent extras title,
 * msg, button1txt and button2txt, with resource defaults for the title and message. A static flag
 * makes any second instance finish while one is visible.
 */
package com.bradavo.news.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.news.unit.AnimationUnit;

public class NoticeActivity extends Activity implements View.OnClickListener {
	private String title = "";
	private String msg = "";
	private String button1txt = "";
	private String button2txt = "";
	int buttonnumber = 0;
	private static final String TAG = NoticeActivity.class.getName();
	/**
	 * This static flag lets only one instance show at a time. It is cleared by a button press, Back,
	 * or when the instance that set it is destroyed (also when it is recreated, e.g. on rotation).
	 */
	private static boolean isShow = false;
	/**
	 * Marks the instance that set isShow, so when a duplicate that finished at once is destroyed
	 * it does not clear the visible instance's flag.
	 */
	private boolean mShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// finish() does not return early, so a duplicate still runs the setup below before it
		// closes.
		if (isShow)
			finish();
		else
			isShow = mShown = true;
		ParameterDetection();
		setContentView(R.layout.a_notice_activity);
		InitView();
	}

	private void InitView() {
		TextView titleview = (TextView) findViewById(R.id.title);
		titleview.setText(title);
		TextView msgview = (TextView) findViewById(R.id.message);
		msgview.setText(msg);
		Button btn1 = (Button) findViewById(R.id.left);
		btn1.setText(button1txt);
		Button btn2 = (Button) findViewById(R.id.right);
		// A missing right-button extra hides that button; the left button is always shown, with an
		// empty label if its extra is missing.
		if (button2txt != null)
			btn2.setText(button2txt);
		else
			btn2.setVisibility(View.GONE);
		LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.root);
		Animation an = AnimationUnit.getTranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, 300);
		an.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.accelerate_interpolator));
		mLinearLayout.startAnimation(an);

	}

	private void ParameterDetection() {
		String value = getIntent().getStringExtra("title");
		title = (value != null) ? value : getString(R.string.default_msg);
		value = getIntent().getStringExtra("msg");
		msg = (value != null) ? value : getString(R.string.app_name);
		button1txt = getIntent().getStringExtra("button1txt");
		button2txt = getIntent().getStringExtra("button2txt");
		if (button1txt != null)
			buttonnumber++;
		if (button2txt != null)
			buttonnumber++;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left: {
			Intent intent = new Intent();
			// The left button returns 1 and the right returns 2, with no extras; Back leaves the
			// default canceled result.
			setResult(1, intent);
			isShow = false;
			finish();
			break;
		}
		case R.id.right:
			isShow = false;
			Intent intent = new Intent();
			setResult(2, intent);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event clears the flag, and key repeats are ignored; the superclass
		// still handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			isShow = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mShown)
			isShow = false;
		super.onDestroy();
	}
}
