/*
 * Shows one news article: its HTML body in a WebView, its title, source, author and time, a
 * comment box, and a title-bar button that shows the comment count. All of these come from intent
 * extras, and onCreate takes four steps in order: read the extras, find the views, fill them, then
 * load the HTML. Posting a comment goes from the issue button to mHandler, which runs
 * IssueCommentRunnable on BaseActivity's shared executor. The runnable calls NewsHelp and reports
 * success or failure back to mHandler. The count is kept as a string in commentCount and rises on
 * a successful post and by the number the comment list screen returns.
 */
package com.bradavo.news.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.net.NewsHelp;
import com.bradavo.news.unit.LOG;

/*新闻详细
 * 
 */
public class NewsDetailActivity extends Activity implements View.OnClickListener{
	/*日志Tag*/
	private static final String TAG=NewsDetailActivity.class.getName();
	/*编码方式*/
	private static final String encoding="utf-8";
	/*title*/
	private TextView mTitle;
	/*back*/
	private Button mBack;
	/*新闻类型*/
	private String newstype="";
	/*新闻id*/
	private String newsid="-1";
	/*评论数*/
	private Button mComment;
	/**
	 * Held as a decimal string and parsed with Integer.parseInt each time it is raised, so it has
	 * to contain only digits.
	 */
	private String commentCount="0";
	/*评论输入框*/
	private EditText mCommentEdit;
	/*发表评论*/
	private Button mIssue;
	/*新闻标题*/
	private TextView mNewsTitle;
	private String newsTitle="";
	/*新闻来源*/
	private TextView mNewsComefrom;
	/**
	 * A null value from the intent is replaced by an empty string in setDate before display; the
	 * same holds for author and time.
	 */
	private String newsSource="";
	/*新闻作者*/
	private TextView mNewsAuthor;
	private String newsAuthor="";
	/*新闻发布时间*/
	private TextView mNewsTime;
	private String newsTime="";
	/*新闻内容*/
	private String newsContent="";
	/*webview*/
	private WebView mWebView;
	/*在线标记*/
	private boolean mOnLine=true;
	/*评论字符限制*/
	private int mResidueCharactersNumber=140;
	/*互动数据模型*/
	private InteractionMode mInteractionMode;
	
	/*跳转标识*/
	private boolean isLink=false;
	
	/*提交评论*/
	private static final int ISSUE=100001;
	/*提交成功*/
	private static final int ISSUESUCCESS=100002;
	/*提交失败*/
	private static final int ISSUEFAIL=100003;
	/*评论字数不符合要求*/
	private static final int COMENTLENGTHERROR=100004;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must precede setContentView so the system title bar is removed
		// before the layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a_newsdetail_activity);
        // getDate must come first because setDate and InitData display its values, and initView
        // must precede setDate, which writes into the views it finds.
        getDate();
		initView();
        setDate();
        InitData();
	}
	
	/*获取数据*/
	private void getDate(){
		newsContent=getIntent().getStringExtra("Code");
		newstype=getIntent().getStringExtra("type");
		// The comment count arrives as a string under the "types" key.
		commentCount=getIntent().getStringExtra("types");
		newsid=getIntent().getStringExtra("id");
		newsTitle=getIntent().getStringExtra("title");
		newsSource=getIntent().getStringExtra("sources");
		newsAuthor=getIntent().getStringExtra("author");
		newsTime=getIntent().getStringExtra("time");
		// When true, links tapped in the article open in a separate web view screen instead of in
		// this one.
		isLink=getIntent().getBooleanExtra("com.bradavo.news.broadcast.action.jump", false);
		LOG.e(TAG, "newstype:"+newstype);
		LOG.e(TAG, "newscomment:"+commentCount);
		LOG.e(TAG, "newsid:"+newsid);
	}
	
	private void InitData(){
		if(newsContent==null){
			LOG.e(TAG, "find url is null");
		}else{
			// Each width=" opening becomes width="100%" and each height=" is removed before the
			// body is wrapped in html tags.
			newsContent=newsContent.replaceAll("width=\"", "width=\"100%\"");
			newsContent=newsContent.replaceAll("height=\"", "");
			newsContent="<html>"+newsContent+"</html>";
			// The HTML string is loaded directly rather than fetched from a URL, with the same
			// encoding set on the WebView settings.
			mWebView.loadDataWithBaseURL(null,newsContent, "text/html", encoding, null);
		}
	}
	
	/*展示数据*/
	private void setDate(){
		// Only widths of exactly 240, 320 or 480 pixels get a fixed initial scale of 100, 120 or
		// 145 percent; any other width keeps the WebView default.
		int width=getWindowManager().getDefaultDisplay().getWidth();//根据屏幕宽度设置最适合的缩放比例
		LOG.e(TAG, ""+width);
		if(width==240){
			mWebView.setInitialScale(100);
		}else if(width==320){
			mWebView.setInitialScale(120);
		}else if(width==480){
			mWebView.setInitialScale(145);
		}
		mComment.setText(commentCount);
		mNewsTitle.setText(newsTitle);
		newsSource=newsSource==null?"":newsSource;
		mNewsComefrom.setText(newsSource);
		newsAuthor=newsAuthor==null?"":newsAuthor;
		mNewsAuthor.setText(newsAuthor);
		newsTime=newsTime==null?"":newsTime;
		mNewsTime.setText(newsTime);
	}
	
	/*初始化*/
	private void initView(){
		mTitle=(TextView)findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.newsDetail));
		mBack=(Button)findViewById(R.id.titlebar_left1);
		mBack.setOnClickListener(this);
		mBack.setVisibility(View.VISIBLE);
		mBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		mComment=(Button)findViewById(R.id.titlebar_right1);
		mComment.setOnClickListener(this);
		mComment.setVisibility(View.VISIBLE);
		mComment.setBackgroundDrawable(getResources().getDrawable(R.drawable.commentnumber));
		mNewsTitle=(TextView)findViewById(R.id.newsTitle);
		mNewsTime=(TextView)findViewById(R.id.time);
		mNewsComefrom=(TextView)findViewById(R.id.comefrom);
		mNewsAuthor=(TextView)findViewById(R.id.author);
		mWebView=(WebView)findViewById(R.id.webview);
		mWebView.getSettings().setDefaultTextEncodingName(encoding);
		mWebView.setBackgroundColor(Color.WHITE);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true below stops the WebView from handling the URL itself, so the link
				// either goes to another screen or is loaded here explicitly.
				if(isLink){
					startActivity(IntentManager.getCommonWebViewActivity(NewsDetailActivity.this,url,true));
				}else{
					view.loadUrl(url);
				}
				return true;
			}
		});
		mCommentEdit=(EditText)findViewById(R.id.comment);
		// TYPE_NULL keeps the keyboard closed until the field is touched; the touch listener then
		// switches to normal text input and forwards the event.
		mCommentEdit.setInputType(InputType.TYPE_NULL);
		mCommentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mCommentEdit.setInputType(InputType.TYPE_CLASS_TEXT);//设置为normal输入模式
				mCommentEdit.onTouchEvent(event);
				// Returns true because the event has already been passed to onTouchEvent by hand.
				return true;
			}
		});
		mCommentEdit.addTextChangedListener(mTextWatcher);
		mIssue=(Button)findViewById(R.id.issue);
		mIssue.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.issue:
			// A user counts as logged in when UserInfoMode returns an entry; otherwise the login
			// screen opens and nothing is posted.
			UserInfoMode userMode=UserInfoMode.getUserEntry();
			if(userMode!=null){
				mHandler.sendEmptyMessage(ISSUE);
			}else{
				startActivity(IntentManager.getLoginActivity(NewsDetailActivity.this, null, false));
			}
			break;
		case R.id.titlebar_left1:
			finish();
			break;
		case R.id.titlebar_right1:
			// Request 20000 lets onActivityResult pick up the count the comment list returns.
			Intent nextIntent=IntentManager.getNewsCommentActivity(this,newsid,newsTitle);
			startActivityForResult(nextIntent,20000);
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Only the result code is checked, not the request code: 20003 does nothing and 20002 adds the
	// returned count.
	if(resultCode==20003){
	}else if(resultCode==20002){
		// For example, a count of "5" and a returned commentcount of 2 give "7"; Android delivers
		// the result before onResume, which then shows it.
		commentCount=data.getIntExtra("commentcount",0)+Integer.parseInt(commentCount)+"";
	}
	}
	
	@Override
	protected void onStop() {
		// Clearing mOnLine makes mHandler drop messages that arrive while the screen is stopped,
		// including replies from a post still running.
		mOnLine=false;
		super.onStop();
	}
	@Override
	protected void onResume() {
		mOnLine=true;
		// Shows the count again on each return, which picks up changes made in onActivityResult or
		// after a successful post.
		mComment.setText(commentCount);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mOnLine=false;
		// The WebView is destroyed explicitly to release its resources along with the activity.
		mWebView.destroy();
		super.onDestroy();
	}
	
	/*评论字数监听*/
	private TextWatcher mTextWatcher=new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Beyond 140 characters, the text from index 139 up to one before the end is deleted:
			// with 142 characters, indices 139 and 140 go, leaving 140 with the last typed
			// character at the end.
			if(s.length()>mResidueCharactersNumber){
				int selectionEnd=mCommentEdit.getText().toString().length();
				s.delete(mResidueCharactersNumber-1,selectionEnd-1);
				// setText runs this watcher again with 140 characters, which clears the error, so
				// the error is set after it and stays visible.
				mCommentEdit.setText(s);
				mCommentEdit.setSelection(mResidueCharactersNumber-1);//设置光标位置
				mCommentEdit.setError(getString(R.string.comment_long,mResidueCharactersNumber));
			}else{
				mCommentEdit.setError(null);
			}
		}
	};
	
	/*发表评论*/
	private Runnable IssueCommentRunnable=new Runnable() {
		@Override
		public void run() {
			// Reset to true so the replies posted below are handled even if the flag was cleared
			// meanwhile.
			mOnLine=true;
			String commentStr=mCommentEdit.getText().toString().trim();
			// After trimming, fewer than 2 characters is rejected before any network call.
			if(commentStr.length()<2){
				mHandler.sendEmptyMessage(COMENTLENGTHERROR);
			}else{
				UserInfoMode userMode=UserInfoMode.getUserEntry();
				if(userMode!=null){
					mInteractionMode=NewsHelp.imAddNewsComment(newsid,userMode.UserId+"",commentStr);
					// A null result and code 2 both report failure, code 1 reports success, and
					// any other code posts no message.
					if(mInteractionMode==null){
						mHandler.sendEmptyMessage(ISSUEFAIL);
					}else if(mInteractionMode.code==2){
						mHandler.sendEmptyMessage(ISSUEFAIL);
					}else if(mInteractionMode.code==1){
						mHandler.sendEmptyMessage(ISSUESUCCESS);
					}
				}else{
					mHandler.sendEmptyMessage(ISSUEFAIL);
				}
			}
		}
	};
	
	/*提交Handler*/
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving while mOnLine is false are dropped without reaching
			// super.handleMessage.
			if(mOnLine){
				switch (msg.what) {
				case ISSUE:
					// The network call runs off the UI thread on BaseActivity's static executor.
					BaseActivity.mThreadPoolExecutor.execute(IssueCommentRunnable);
					break;
				case ISSUEFAIL:
					Toast.makeText(NewsDetailActivity.this, "发布评论失败", Toast.LENGTH_SHORT).show();
					break;
				case ISSUESUCCESS:
					// The local count rises by one, for example "5" to "6", and the comment list
					// opens; the count it returns is added later in onActivityResult.
					commentCount=Integer.parseInt(commentCount)+1+"";
					Intent nextIntent=IntentManager.getNewsCommentActivity(NewsDetailActivity.this,newsid,newsTitle);
					startActivityForResult(nextIntent,20000);
					mCommentEdit.setText("");
					break;
				case COMENTLENGTHERROR:
					Toast.makeText(NewsDetailActivity.this, "评论文字字数不合要求",Toast.LENGTH_SHORT).show();
					break;
				}
				
				super.handleMessage(msg);
			}
		};
	};
}
