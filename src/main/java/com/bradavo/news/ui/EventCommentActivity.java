/*
 * Shows a paged, pull-to-refresh list of comments for one event whose id arrives in the launching
 * intent. getCommentList runs on the shared thread pool, fetches a page through ActivityHelp and
 * reports back to mHandler by message code. The handler, on the UI thread, appends data, advances
 * mPageNumber, refreshes the adapter and closes both refresh indicators. Resume, pull-down and
 * message 8002 restart at page 1, while the footer pull continues from mPageNumber. Comments
 * written in the compose screen are counted and handed back to the caller when the title-bar back
 * button is pressed.
 */
package com.bradavo.news.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.adapter.EventCommentListAdapter;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.activity.ActivityCommentMode;
import com.bradavo.news.net.ActivityHelp;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.LOG;
import com.bradavo.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件评论
 * 
 * 
 */
public class EventCommentActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	private static final String TAG = EventCommentActivity.class.getName();

	private TextView mTitle;

	private Button mBack;

	private Button mWriteComment;

	private PullToRefreshListView mListview;

	EventCommentListAdapter mAdapter;

	private List<BaseMode> mList;
	
	/**
	 * Sent when the fetch returns null; the handler shows a notice and closes this screen.
	 */
	private static final int NOTNET = 3000;
	
	/**
	 * Sent when a later page comes back empty.
	 */
	private static final int NOMOREDATA = 3001;

	/**
	 * While false, mHandler drops every message; onStop clears it and onResume sets it.
	 */
	private boolean OnLine = true;

	/**
	 * Next page to request; only the 8000 handling advances it.
	 */
	private int mPageNumber = 1;

	/**
	 * Stays -1 when the intent has no "Code" extra.
	 */
	private int mAtiveid = 0;

	private InteractionMode mInteractionMode = null;
	
	/**
	 * Number of compose results with code 20002, returned to the caller on back.
	 */
	private int mCommentcount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_eventcomment_activity);
		CheckIntent();
		initView();

	}

	private void CheckIntent() {
		mAtiveid = getIntent().getIntExtra("Code", -1);
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.eventComment));
		mBack = (Button) findViewById(R.id.titlebar_left1);
		mBack.setOnClickListener(this);
		mBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		mBack.setVisibility(View.VISIBLE);

		mWriteComment = (Button) findViewById(R.id.titlebar_right1);
		mWriteComment.setOnClickListener(this);
		mWriteComment.setVisibility(View.VISIBLE);
		mWriteComment.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.writecomment_background));

		mListview = (PullToRefreshListView) findViewById(R.id.list);
		mList = new ArrayList<BaseMode>();
		mAdapter = new EventCommentListAdapter(this, mList);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(this);
		mListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Page 1 makes the runnable replace mList instead of appending to it.
				mPageNumber = 1;
				mThreadPoolExecutor.execute(getCommentList);
			}
		});

		mListview
				.setFootOnRefreshListener(new com.bradavo.widget.PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Asks for the page left by the last success, e.g. 2 right after page 1
						// loaded.
						mThreadPoolExecutor.execute(getCommentList);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left1: {
			Intent intent=new Intent();
			intent.putExtra("commentcount", mCommentcount);
			// The shown code sets a result only on this path, carrying mCommentcount under
			// "commentcount".
			EventCommentActivity.this.setResult(20002,intent);
			finish();
		}
			break;
		case R.id.titlebar_right1:
			// Request code 20000 is matched in onActivityResult; the arguments are type 2, the
			// event id as text and "0".
			startActivityForResult(IntentManager.getNewcommentActivity(this, 2,mAtiveid+"","0"), 20000);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is skipped and position n maps to mList index n-1, e.g. 3 to index 2; the
		// cast needs ActivityCommentMode items.
		if(position>=1){
			ActivityCommentMode mode = (ActivityCommentMode) mList.get(position-1);
			startActivity(IntentManager.getEventFollowCommentActivity(EventCommentActivity.this, mode));
		}
	}

	@Override
	protected void onStop() {
		OnLine = false;
		super.onStop();
	}

	@Override
	protected void onResume() {
		OnLine = true;
		if (AndroidHelp.isConnectInternet(this) > 0) {
			mPageNumber = 1;
			// The short delay queues 8002, which shows the loading view and fetches page 1.
			mHandler.sendEmptyMessageDelayed(8002, 100);
		}
		super.onResume();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (OnLine) {
				switch (msg.what) {
				// list loaded
				case 8000:
					LOG.e(TAG, "RESULTOK");
					// Runs for first and later pages alike, so after page 1 the next request is
					// page 2.
					mPageNumber += 1;
					// A later page comes in obj and is appended here, on the UI thread.
					if (msg.obj != null) {
						mList.addAll((List<BaseMode>) msg.obj);
					}
					HiddenLoading();
					// Rebinds the adapter to mList, whose reference a page-1 load replaces.
					ShowDate();
					mListview.onRefreshComplete();
					mListview.onFootRefreshComplete();
					break;
				case NOTNET:
					HiddenLoading();
					mListview.onRefreshComplete();
					mListview.onFootRefreshComplete();
					startActivity(IntentManager.getNoticeActivity(EventCommentActivity.this,getString(R.string.resulterror),
							getString(R.string.default_msg), getString(R.string.ok), null));
					finish();
					break;
				// server returned an error message
				case 8001:
					HiddenLoading();
					mListview.onRefreshComplete();
					mListview.onFootRefreshComplete();
					String showmsg = (String) msg.obj;
					Toast.makeText(EventCommentActivity.this, showmsg, Toast.LENGTH_SHORT).show();
					break;
				// start loading the first page
				case 8002:
					if (AndroidHelp.isConnectInternet(EventCommentActivity.this) > 0) {
						ShowLoading();
						mPageNumber = 1;
						mThreadPoolExecutor.execute(getCommentList);
					}else {
						startActivity(IntentManager.getNoticeActivity(EventCommentActivity.this,getString(R.string.resulterror),
								getString(R.string.default_msg), getString(R.string.ok), null));
					}
					break;
				case NOMOREDATA:
					mListview.onRefreshComplete();
					mListview.onFootRefreshComplete();
					Toast.makeText(EventCommentActivity.this,getString(R.string.alldatashow), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	};

	private Runnable getCommentList = new Runnable() {
		@Override
		public void run() {
			// Runs on a pool thread and reads mPageNumber as it is at that moment.
			mInteractionMode = ActivityHelp.GetAtiveCommentList( mAtiveid+"", "0", mPageNumber);
			if (mInteractionMode != null) {
				if(mInteractionMode.code==1){
					if(mPageNumber==1){
						// The handler gets no obj for page 1, so nothing is appended to the
						// replaced list.
						mList = mInteractionMode.list;
						mHandler.sendEmptyMessage(8000);
					}else{
						if(mInteractionMode.list.size() == 0){
							// The page number is not advanced, so the next footer pull asks for
							// the same page again.
							mHandler.sendEmptyMessage(NOMOREDATA);
						}else{
							mHandler.obtainMessage(8000, mInteractionMode.list).sendToTarget();
						}
					}
				}else{
					Message msg = new Message();
					msg.what = 8001;
					msg.obj = mInteractionMode.msg;
					mHandler.sendMessage(msg);
				}
				
			} else {
				mHandler.sendEmptyMessage(NOTNET);
			}
		}
	};

	protected void ShowDate() {
		mAdapter.setmList(mList);
		mAdapter.notifyDataSetChanged();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match, so only compose results from this screen's request are counted.
		if(resultCode==20002&&requestCode==20000){
			mCommentcount++;
		}
	}

}
