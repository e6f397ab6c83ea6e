/*
 * Shows a grid of ActivityUser entries passed in the launching intent's "object" extra, under the
 * title from its "title" extra. onCreate reads the extras, binds the views, then fills them. The
 * screen closes itself when no list was passed or when back is tapped.
 */
package com.bradavo.news.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.bradavo.news.adapter.HeadportraitGridViewAdapter;
import com.bradavo.news.db.activity.ActivityUser;

import java.util.ArrayList;

public class ApplyNumberActivity extends Activity implements View.OnClickListener {
	private static final String TAG = ApplyNumberActivity.class.getName();
	private TextView mTitle;
	private Button mBack;
	private HeadportraitGridViewAdapter mAdapter;
	private GridView mImages;
	private ArrayList<ActivityUser> mList;
	private String mTitleString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_applynumber_activity);
		getDate();
		initView();
		setDate();
	}

	private void getDate() {
		mList = getIntent().getParcelableArrayListExtra("object");
		mTitleString = getIntent().getStringExtra("title");
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mBack = (Button) findViewById(R.id.titlebar_left1);
		mBack.setVisibility(View.VISIBLE);
		mBack.setBackgroundResource(R.drawable.back);
		mBack.setOnClickListener(this);
		mImages = (GridView) findViewById(R.id.images);
	}

	private void setDate() {
		// A missing extra finishes the screen at once instead of showing an empty grid.
		if (mList == null) {
			finish();
		} else {
			mTitle.setText(mTitleString);
			mAdapter = new HeadportraitGridViewAdapter(this);
			mAdapter.setmList(mList);
			mImages.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left1:
			finish();
			break;
		}
	}

}
