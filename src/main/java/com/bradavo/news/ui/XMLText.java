/*
 * Shows a comment list item layout filled with fixed sample text and a sample timestamp, with the
 * window title removed.
 */
package com.bradavo.news.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class XMLText extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.i_newscommentlistitem);
		initView();
	}

	private void initView() {
		TextView textview = (TextView) findViewById(R.id.text);
		textview.setText("示例新闻hdksjfhajkfhkafhjfhskjfhslfhkhfsdkfh");
		TextView time = (TextView) findViewById(R.id.time);
		time.setText("2月13日 11:14 发表");
	}

}
