/*
 * Shows one comment with a list below it. The comment object arrives serialized in the intent, and
 * its author name and text are drawn with the name coloured. The list is filled through
 * NewsFollowCommentListAdapter. onCreate reads the intent, finds the views, then fills them, and
 * setDate needs both the comment and the views, so that order matters. The write button opens the
 * new-comment screen for the news id passed in.
 */
package com.bradavo.news.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.news.adapter.NewsFollowCommentListAdapter;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.news.NewsComment;
import com.bradavo.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/*评论跟踪
 * 
 */
public class NewsFollowCommentActivity extends BaseActivity implements View.OnClickListener {

	/*日志Tag*/
	private static final String TAG=NewsFollowCommentActivity.class.getName();
	/*title*/
	private TextView mTitle;
	/*back*/
	private Button mBack,mWriteComment;
	/*评论主体*/
	private TextView mCommentBody;
	/*评论数*/
	private TextView mComment;
	/*跟踪图标*/
	private ImageView mForword;
	/*时间*/
	private TextView mTime;
	/*list展示*/
	private PullToRefreshListView mPullToRefreshListView;
	/*评论数据*/
	private NewsComment mode;
	/*传入数据：新闻id*/
	private String newsID="-1";
	/*传入数据：新闻标题*/
	private String newsTitle="";
	/*数据*/
	private List<BaseMode> mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView so the system title bar is removed before the layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a_newsfollowcomment_activity);
        getDate();
		initView();
        setDate();
	}
	
	/*设置数据*/
	private void setDate(){
		// The text is built as name@content, and the span from 0 to the name length plus 1 covers
		// the name and the @; for example, "ann@hi" colours "ann@".
		String body=mode.UserName+"@"+mode.Content;
		Spannable sp = new SpannableString(body);
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), 0, mode.UserName.length()+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mCommentBody.setText(sp);
		// The reply count is formatted into the bracket string resource.
		mComment.setText(getString(R.string.bracket, mode.SonCount));
		mTime.setText(mode.creatTime);
		
		NewsFollowCommentListAdapter mAdapter=new NewsFollowCommentListAdapter(this, mList);
		mPullToRefreshListView.setAdapter(mAdapter);
	}
	
	/*获取数据*/
	private void getDate(){
		// The comment comes from the "object" extra; setDate reads its fields directly, so it must
		// be present.
		mode=(NewsComment) getIntent().getSerializableExtra("object");
		newsID=getIntent().getStringExtra("id");
		newsTitle=getIntent().getStringExtra("title");
		
		mList=new ArrayList<BaseMode>();
		for(int i=0;i<6;i++){
			NewsComment sample=new NewsComment();
			sample.UserName="林小安";
			sample.Content="有这样一部电影，风格极其压抑，女主角是住着豪宅被人虐的美妇人，他爱上了她，《空房间》。";
			sample.creatTime="今天 11:14";
			mList.add(sample);
		}
	}
	
	/*初始化*/
	private void initView(){
		mTitle=(TextView)findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.commentFollow));
		mBack=(Button)findViewById(R.id.titlebar_left1);
		mBack.setOnClickListener(this);
		mBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		mBack.setVisibility(View.VISIBLE);
		mWriteComment=(Button)findViewById(R.id.titlebar_right1);
		mWriteComment.setOnClickListener(this);
		mWriteComment.setVisibility(View.VISIBLE);
		mWriteComment.setBackgroundDrawable(getResources().getDrawable(R.drawable.writecomment_background));
		mCommentBody=(TextView)findViewById(R.id.commentBody);
		mComment=(TextView)findViewById(R.id.comment);
		mForword=(ImageView)findViewById(R.id.forword);
		mTime=(TextView)findViewById(R.id.time);
		// The list gets its adapter in setDate, after getDate has built mList.
		mPullToRefreshListView=(PullToRefreshListView)findViewById(R.id.list);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.titlebar_left1:
			finish();
			break;
		case R.id.titlebar_right1:
			// Opened with plain startActivity, so no result comes back here, unlike the comment
			// list screen, which counts posts through request 20000.
			startActivity(IntentManager.getNewcommentActivity(NewsFollowCommentActivity.this,1,newsID,"0"));
			break;
		default:
			break;
		}
	}
}
