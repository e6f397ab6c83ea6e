/*
 * Shows one event comment, received as a serialized ActivityCommentMode in the intent extra
 * "object", with its author, text, reply count, time, avatar and up to three images, and below it
 * a paged, pull-to-refresh list of follow-up comments. Loads always go through mHandler:
 * STARTRUNABLE queues getCommentList on the shared thread pool, which fetches a page by the
 * comment's event and id and posts the outcome back. Resume and pull-down restart at page 1, while
 * the footer pull continues from mPage. Replies written in the compose screen raise the shown
 * reply count locally.
 */
package com.bradavo.news.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.adapter.EventFollowCommentListAdapter;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.activity.ActivityCommentMode;
import com.bradavo.news.net.ActivityHelp;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.widget.HttpImageView;
import com.bradavo.widget.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 事件评论详情
 * 
 * 
 */
public class EventFollowCommentActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = EventFollowCommentActivity.class
			.getName();

	/**
	 * Message codes for mHandler: start a fetch, page loaded, server error, and null response.
	 */
	private static final int STARTRUNABLE = 2001;

	private static final int GETDATASUCCESS = 2002;

	private static final int GETDATAERROR = 2003;

	private static final int UNKNOW = 2004;
	
	/**
	 * Next page to request; advanced on each successful load.
	 */
	private int mPage = 1;

	private TextView mTitle;

	private Button mBack;

	private Button mWriteComment;

	private PullToRefreshListView mPullToRefreshListView;

	EventFollowCommentListAdapter mAdapter;

	private List<BaseMode> mList;

	private ActivityCommentMode mMode;

	private TextView mCommentBody;

	private TextView mComment;

	private TextView mTime;

	private LinearLayout images;
	
	private HttpImageView mHttpImageView;

	/**
	 * Starts false, so mHandler ignores all messages until onResume sets it.
	 */
	boolean OnLine = false;
	
	/**
	 * Replies added from this screen, shown on top of the comment's SonCount.
	 */
	private int mAddFollowCommentNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_eventfollowcomment_activity);
		getData();
		// Without the extra, getData has already opened a notice and begun finishing, so the views
		// are never set up.
		if (mMode == null) {
			return;
		}
		initView();
		setData();
	}

	private void getData() {
		mMode = (ActivityCommentMode) getIntent().getSerializableExtra("object");
		if (mMode == null) {
			startActivity(IntentManager.getNoticeNeteError(
					EventFollowCommentActivity.this, "系统参数错误，页面正在关闭"));
			finish();
		}
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.commentFollow));
		mBack = (Button) findViewById(R.id.titlebar_left1);
		mBack.setOnClickListener(this);
		mBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		mBack.setVisibility(View.VISIBLE);

		mWriteComment = (Button) findViewById(R.id.titlebar_right1);
		mWriteComment.setOnClickListener(this);
		mWriteComment.setVisibility(View.VISIBLE);
		mWriteComment.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.writecomment_background));
		
		mWriteComment = (Button) findViewById(R.id.titlebar_right1);
		mWriteComment.setOnClickListener(this);
		mWriteComment.setVisibility(View.VISIBLE);
		mWriteComment.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.writecomment_background));
		
		
		mCommentBody = (TextView) findViewById(R.id.commentBody);
		mHttpImageView = (HttpImageView) findViewById(R.id.headportrait);
		images = (LinearLayout) findViewById(R.id.images);
		mComment = (TextView) findViewById(R.id.comment);
		mTime = (TextView) findViewById(R.id.time);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mList = new ArrayList<BaseMode>();
		mAdapter = new EventFollowCommentListAdapter(this, mList);
		mPullToRefreshListView.setAdapter(mAdapter);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPage = 1;
				mHandler.sendEmptyMessage(STARTRUNABLE);
			}
		});
		
		mPullToRefreshListView.setFootOnRefreshListener(new com.bradavo.widget.PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mHandler.sendEmptyMessage(STARTRUNABLE);
			}
		});

	}
	
	private void setData() {
		// E.g. UserName "Ann" and Content "hi" give "Ann@hi", and the span from 0 to 4 colors
		// "Ann@" green.
		String show = mMode.UserName+"@"+mMode.Content;
		Spannable sp = new SpannableString(show);
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), 0, mMode.UserName.length()+1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		mCommentBody.setText(sp);
		mComment.setText(getString(R.string.bracket,mMode.SonCount));
		mTime.setText(mMode.PostTime);
		if(mMode.PhotoPath_0.length()>5){
			// The prefix checks here and for the attachments below ignore case.
			if (!mMode.PhotoPath_1.toLowerCase().startsWith("http://")
					&& !mMode.PhotoPath_1.toLowerCase().startsWith("https://")) {
				mMode.PhotoPath_1 = "http://" + mMode.PhotoPath_1;
			}
			try {
				mHttpImageView.setImageUrl(mMode.PhotoPath_1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// attimg must be non-null; an empty list hides the image row.
		int imgsize=mMode.attimg.size();
		if (imgsize<=0) {
			images.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < imgsize; i++) {
				HttpImageView image = null;
				String imgurl= mMode.attimg.get(i);
				switch (i) {
				case 0:
					image = (HttpImageView) findViewById(R.id.image1);
					break;
				case 1:
					image = (HttpImageView) findViewById(R.id.image2);
					break;
				case 2:
					image = (HttpImageView) findViewById(R.id.image3);
					break;
				// A fourth image or later finds no view, so it is skipped.
				default:
					break;
				}
				if (image != null) {
					image.setVisibility(View.VISIBLE);
					// Clears any earlier picture before the remote image loads.
					image.setImageResource(R.drawable.transparent);
					image.setVisibility(View.VISIBLE);
					if (!imgurl.toLowerCase().startsWith("http://") && !imgurl.toLowerCase().startsWith("https://")) {
						imgurl = "http://" + imgurl;
					}
					try {
						image.setImageUrl(imgurl);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; e.g. SonCount 5 and two returned replies show 7.
		if(resultCode==20002){
			mAddFollowCommentNumber++;
			mComment.setText(getString(R.string.bracket, mMode.SonCount+mAddFollowCommentNumber));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left1:
			finish();
			break;
		case R.id.titlebar_right1:
			// Type 3 with the event id and this comment's id, so the new reply is attached to this
			// comment.
			startActivityForResult(IntentManager.getNewcommentActivity(this, 3,mMode.AtiveID+"",mMode.ID+""),20000);
			break;
		default:
			break;
		}
	}
	
	private Runnable getCommentList = new Runnable() {

		@Override
		public void run() {
			InteractionMode mode = ActivityHelp.GetAtiveCommentList(mMode.AtiveID,mMode.ID+"",mPage);
			if (mode != null) {
				if(mode.code==1){
					if(mPage==1){
						// Page 1 replaces the list; later pages go to the UI thread, which appends
						// them even when empty, so paging never stops and the page number still
						// moves forward.
						mList = mode.list;
						mHandler.sendEmptyMessage(GETDATASUCCESS);
					}else{
						mHandler.obtainMessage(GETDATASUCCESS, mode.list).sendToTarget();
					}
				}else{
					Message msg = new Message();
					msg.what = GETDATAERROR;
					msg.obj = mode.msg;
					mHandler.sendMessage(msg);
				}
			} else {
				// A null response shows a network error notice but keeps this screen open.
				mHandler.sendEmptyMessage(UNKNOW);
			}
		}
	};
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (OnLine) {
				switch (msg.what) {
				case STARTRUNABLE:
					// Fetches start only through this message, so a refresh requested while
					// stopped is dropped.
					mThreadPoolExecutor.execute(getCommentList);
					break;
				case GETDATASUCCESS:
					mPage += 1;
					if (msg.obj != null) {
						mList.addAll((List<BaseMode>) msg.obj);
					}
					mPullToRefreshListView.onRefreshComplete();
					mPullToRefreshListView.onFootRefreshComplete();
					// The adapter is handed mList again because a page-1 load replaces the
					// reference.
					mAdapter.setmList(mList);
					mAdapter.notifyDataSetChanged();
					HiddenLoading();
					break;
				case GETDATAERROR:
					HiddenLoading();
					mPullToRefreshListView.onRefreshComplete();
					mPullToRefreshListView.onFootRefreshComplete();
					String showmsg = (String) msg.obj;
					Toast.makeText(EventFollowCommentActivity.this, showmsg,Toast.LENGTH_SHORT).show();
					break;
				case UNKNOW:
					HiddenLoading();
					mPullToRefreshListView.onRefreshComplete();
					mPullToRefreshListView.onFootRefreshComplete();
					startActivity(IntentManager
							.getNoticeNeteError(EventFollowCommentActivity.this,
									getString(R.string.resulterror)));
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected void onStop() {
		OnLine = false;
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Must be set before sending STARTRUNABLE, or the handler would drop it.
		OnLine = true;
		if (AndroidHelp.isConnectInternet(this) > 0) {
			mHandler.sendEmptyMessage(STARTRUNABLE);
			// Runs before the queued message is handled on this same main thread, so the fetch
			// still asks for page 1.
			mPage = 1;
		}
		super.onResume();
	}

}
