/*
 * Takes feedback text and sends it to the server on a worker thread, tagged with the user id when
 * logged in and with a device key. sendFreeBack requires 5 to 256 characters after trimming and a
 * connection, then runs sendFeedbackRunable on mThreadPoolExecutor. The worker's result goes to
 * mHandler, which hides loading and shows a toast or notice. After success, as with the back
 * button, the input is cleared and a jump broadcast with type 4 is sent instead of finishing.
 * mOnLine, set in onResume and cleared in onStop, decides whether mHandler acts now or passes the
 * message to keepUntilResume.
 */
package com.bradavo.news.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.net.ServerHelp;
import com.bradavo.news.unit.AndroidHelp;

/**
 * 反馈界面
 * **/
public class FeefbackActivity extends BaseActivity implements View.OnClickListener {
	// 类名
	private final static String TAG = FeefbackActivity.class.getName();
	// 标题栏对象
	private TextView mTitle;
	// 输入内容
	private EditText mContent;
	private Button mBack, mSure;
	// 默认使用，手机唯一标识
	private String mKey;
	// 已检查过的反馈内容，由发送线程使用
	private String mFree;
	/**
	 * Written and read on the main thread only, in lifecycle calls and in mHandler.
	 */
	private boolean mOnLine=true;;

	/**
	 * The first three codes come from sendFeedbackRunable; FINISH is posted by mHandler to itself
	 * after a success.
	 */
	private static final int SENDSUCCESS = 2001, SENDERROR = 2002,

	UNKNOW = 2003, FINISH = 2004;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_feedback_activity);
		initView();

		mKey = AndroidHelp.getDeiviceID(FeefbackActivity.this);
		// Without a device id, a random 24-character string is made on each onCreate, so it
		// differs between creations of the screen.
		mKey = mKey == null ? AndroidHelp.getRandomString(24) : mKey;
	}

	private void initView() {
		// 标题栏
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.feedback));
		mBack = (Button) findViewById(R.id.titlebar_left1);
		mBack.setBackgroundResource(R.drawable.back);
		mBack.setOnClickListener(this);
		mBack.setVisibility(View.VISIBLE);
		mSure = (Button) findViewById(R.id.titlebar_right1);
		mSure.setBackgroundResource(R.drawable.sure_white);
		mSure.setOnClickListener(this);
		mSure.setVisibility(View.VISIBLE);
		// 输入栏
		mContent = (EditText) findViewById(R.id.feedbackContent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left1: { // 返回

			// Back does not finish this Activity; it runs the same steps as the FINISH case.
			mContent.setText("");
			Intent intent = new Intent("com.bradavo.news.broadcast.action.jump");
			intent.putExtra("type", 4);
			sendBroadcast(intent);
			break;
		}
		case R.id.titlebar_right1: { // 发送反馈
			sendFreeBack();
			break;
		}
		default:
			break;
		}
	}

	/***
	 * 发送反馈
	 * **/

	private void sendFreeBack() {
		// 发送内容
		String freeBack = mContent.getText().toString().trim();
		// mFree is written on every tap, even when the length check fails, but only a passing tap
		// starts the worker.
		mFree = freeBack;
		int size = freeBack.length();
		// The length is counted after trimming, so "  hi  " has 2 characters and is rejected,
		// while exactly 256 is accepted.
		if (size < 5 || size > 256) {
			startActivity(IntentManager.getNoticeNeteError(
					FeefbackActivity.this, "反馈内容字数为5-256"));
		} else {
			if (AndroidHelp.isConnectInternet(FeefbackActivity.this) > 0) {
				ShowLoading();
				mThreadPoolExecutor.execute(sendFeedbackRunable);
			} else {
				startActivity(IntentManager.getNoticeNeteError(
						FeefbackActivity.this, getString(R.string.notnet)));
			}

		}

	}

	// 向服务器发送反馈
	private Runnable sendFeedbackRunable = new Runnable() {

		@Override
		public void run() {
			// The text checked when send was tapped is sent, not what the field holds now.
			// The user stays null when not logged in, and mKey then identifies the sender.
			String user = null;

			UserInfoMode userInfo = UserInfoMode.getUserEntry();

			if (userInfo != null) {
				user = userInfo.UserId + "";
			}
			// A null result is reported as UNKNOW; code 1 means success, and any other code shows
			// the server's msg text.
			InteractionMode result = ServerHelp.addFreeBack(user, mFree, mKey);
			if (result != null) {
				if (result.code == 1) {
					mHandler.sendEmptyMessage(SENDSUCCESS);
				} else {
					Message msg = new Message();
					msg.what = SENDERROR;
					msg.obj = result.msg;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(UNKNOW);
			}
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// After onStop, a result is kept and sent again on resume, so the loading indicator is
			// hidden and the outcome shows when the user returns.
			if (!mOnLine) {
				keepUntilResume(msg);
				return;
			}
			switch (msg.what) {
			case SENDSUCCESS: { // 发送成功
				HiddenLoading();
				Toast.makeText(FeefbackActivity.this, "提交成功谢谢你的反馈",
						Toast.LENGTH_SHORT).show();
				// FINISH arrives 100 ms later; if the screen stops in between, it also goes to
				// keepUntilResume.
				this.sendEmptyMessageDelayed(FINISH, 100);
				break;
			}

			case SENDERROR: { // 发送失败
				HiddenLoading();
				String showmsg = (String) msg.obj;
				startActivity(IntentManager.getNoticeNeteError(
						FeefbackActivity.this, showmsg));
				break;
			}

			case UNKNOW: { // 未知错误
				HiddenLoading();
				startActivity(IntentManager.getNoticeNeteError(
						FeefbackActivity.this,
						getString(R.string.resulterror)));
				break;
			}
			case FINISH: { // 清空输入并通知跳转
				mContent.setText("");
				Intent intent = new Intent("com.bradavo.news.broadcast.action.jump");
				intent.putExtra("type", 4);
				sendBroadcast(intent);
				break;
			}
			default:
				break;
			}
		};
	};
	
	protected void onResume() {
		super.onResume();
		// Re-enables result handling and replays a result that came while stopped.
		mOnLine=true;
	};
	protected void onStop() {
		// The flag is cleared before super.onStop, so any message handled from here on is diverted
		// instead of updating a stopped screen.
		mOnLine=false;
		super.onStop();
	};
}
