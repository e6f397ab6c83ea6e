/*
 * Shows a news item's comments in a pull-to-refresh list and loads them page by page on a
 * background executor. onResume reads the news id and title from the launching intent and, when a
 * network is available, posts message 8002; the handler then resets the page to 1 and runs
 * getCommentDataRunnable on the inherited mThreadPoolExecutor. The runnable calls NewsHelp and
 * reports back through mHandler with 8000 (data), 8001 (failure) or NOMOREDATA. The handler then
 * updates mList, mPage and the list's refresh indicators on the UI thread. Comments written from
 * here are counted and handed back to the caller when the back button closes the screen.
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

import com.bradavo.news.adapter.NewsCommentlistAdapter;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.net.NewsHelp;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/*新闻评论
 * 
 */
public class NewsCommentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/*日志Tag*/
	private final static String TAG=NewsCommentActivity.class.getName();
	/*是否有网络*/
	private static final int NOTNET = 3000;
	/*没有更多数据*/
	private static final int NOMOREDATA = 3001;
	/*title*/
	private TextView mTitle;
	/*返回、发表评论*/
	private Button mBack,mWriteComment;
	/*list展示*/
	private PullToRefreshListView mPullToRefreshListView;
	/*适配器*/
	private NewsCommentlistAdapter mAdapter;
	/*互动数据模型*/
	private InteractionMode mInteractionMode;
	/*评论数据*/
	private List<BaseMode> mList=new ArrayList<BaseMode>(20);
	/*页数*/
	private int mPage=1;
	/*传入数据：新闻id*/
	private String newsID="-1";
	/*传入数据：新闻标题*/
	private String newsTitle="";
	/*传出的新数据条数*/
	private int newCommentCount=0;
	/*确认是否在线*/
	private boolean OnLine=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or Android throws; hiding the
		// system title leaves room for the custom title bar found in initView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a_newscomment_activity);
        // initView must run before onResume, because getDate writes to mTitle and the handler uses
        // the list view and adapter created here.
        initView();
	}

	/*活动开始获取数据*/
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the write-comment screen fetches page 1 again
		// and replaces the shown list.
		getDate();
	}
	
	/*获取数据*/
	private void getDate(){
		newsID=getIntent().getStringExtra("id");
		newsTitle=getIntent().getStringExtra("title");
		mTitle.setText(newsTitle);
		// Only an id extra equal to "-1" closes the screen; with no network nothing is posted and
		// the list stays as it was.
		if("-1".equals(newsID)){
			finish();
		}else{
			if(AndroidHelp.isConnectInternet(NewsCommentActivity.this)>0){
				// 8002 is handled on the UI thread, where connectivity is checked a second time
				// before the first page is fetched.
				mHandler.sendEmptyMessage(8002);
			}
		}
	}
	
	/*更新ListView*/
	private void upDataListView(){
		// The runnable may have swapped mList for the list returned with page 1, so the adapter is
		// given the current reference before it is told to redraw.
		if(mList!=null){
			mAdapter.setmList(mList);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/*初始化*/
	private void initView(){
		mTitle=(TextView)findViewById(R.id.titlebar_centerTextView);
		mBack=(Button)findViewById(R.id.titlebar_left1);
		mBack.setOnClickListener(this);
		mBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		mBack.setVisibility(View.VISIBLE);
		mWriteComment=(Button)findViewById(R.id.titlebar_right1);
		mWriteComment.setOnClickListener(this);
		mWriteComment.setVisibility(View.VISIBLE);
		mWriteComment.setBackgroundDrawable(getResources().getDrawable(R.drawable.writecomment_background));
		mPullToRefreshListView=(PullToRefreshListView)findViewById(R.id.list);
		mPullToRefreshListView.setOnItemClickListener(this);
		mAdapter=new NewsCommentlistAdapter(this, mList);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down starts again from page 1, so the runnable replaces mList instead of
				// appending to it.
				mPage=1;
				mThreadPoolExecutor.execute(getCommentDataRunnable);
			}
		});
		mPullToRefreshListView.setFootOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The footer pull fetches mPage as it stands; the last 8000 message already
				// advanced it, so this asks for the next page.
				mThreadPoolExecutor.execute(getCommentDataRunnable);
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.titlebar_left1:
			Intent backIntent=new Intent();
			// The number of comments posted from this screen goes back with result code 20002,
			// which the detail screen adds to the count it shows.
			backIntent.putExtra("commentcount", newCommentCount);
			NewsCommentActivity.this.setResult(20002, backIntent);
			finish();
			break;
		case R.id.titlebar_right1:
			// Request code 20000 pairs with the check in onActivityResult.
			startActivityForResult(IntentManager.getNewcommentActivity(this,1,newsID,"0"),20000);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 20002 for request 20000 counts as a posted comment; for example, two posts
		// followed by the back button return commentcount 2.
		if(requestCode==20000&&resultCode==20002){
			newCommentCount++;
		}
	}
	
	/*获取评论*/
	private Runnable getCommentDataRunnable=new Runnable() {
		@Override
		public void run() {
			// Runs on the executor thread; mPage is only read here and is advanced later by the
			// handler.
			mInteractionMode=NewsHelp.getNewsCommentList(newsID,mPage);
			if(mInteractionMode!=null){
				if(mInteractionMode.code==1){
					if(mPage==1){
						// Page 1 swaps in the returned list and sends 8000 with no object, so the
						// handler only advances the page and redraws.
						mList=mInteractionMode.list;
						mHandler.sendEmptyMessage(8000);
					}else{
						if(mInteractionMode.list.size()==0){
							// An empty later page ends paging with a toast and leaves mPage
							// unchanged.
							mHandler.sendEmptyMessage(NOMOREDATA);
						}else{
							// The page goes to message 8000, which appends it on the UI thread.
							mHandler.obtainMessage(8000, mInteractionMode.list).sendToTarget();
						}
					}
				}else{
					// A code other than 1 and a null result both end as message 8001.
					mHandler.sendEmptyMessage(8001);
				}
			}else{
				mHandler.sendEmptyMessage(8001);
			}
		}
	};
	
	/*查询数据Handler*/
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages are handled only while OnLine is true; otherwise they are dropped,
			// including the call to super.handleMessage.
			if(OnLine){
				switch (msg.what) {
				case NOTNET:
					mPullToRefreshListView.onRefreshComplete();
					mPullToRefreshListView.onFootRefreshComplete();
					startActivity(IntentManager.getNoticeActivity(NewsCommentActivity.this, getString(R.string.resulterror), getString(R.string.default_msg), getString(R.string.ok), null));
					finish();
					break;
				case NOMOREDATA:
					mPullToRefreshListView.onRefreshComplete();
					mPullToRefreshListView.onFootRefreshComplete();
					Toast.makeText(NewsCommentActivity.this, getString(R.string.alldatashow), Toast.LENGTH_SHORT).show();
					break;
				case 8000:
					if(msg.obj!=null) mList.addAll((List<BaseMode>)msg.obj);
					// Every 8000 advances the page: after page 1 loads mPage is 2, so the next
					// footer pull asks for page 2.
					mPage=mPage+1;
					upDataListView();
					mPullToRefreshListView.onRefreshComplete();
					mPullToRefreshListView.onFootRefreshComplete();
					HiddenLoading();
					break;
				case 8001:
					Toast.makeText(NewsCommentActivity.this, "无法获取评论", Toast.LENGTH_SHORT).show();
					mPullToRefreshListView.onRefreshComplete();
					mPullToRefreshListView.onFootRefreshComplete();
					HiddenLoading();
					break;
				case 8002:
					// Without a connection a network notice screen opens and nothing is fetched.
					if(AndroidHelp.isConnectInternet(NewsCommentActivity.this)>0){
						mPage=1;
						mThreadPoolExecutor.execute(getCommentDataRunnable);
					}else{
						startActivity(IntentManager.getNoticeNeteError(NewsCommentActivity.this,getString(R.string.notnet)));
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	};
}
