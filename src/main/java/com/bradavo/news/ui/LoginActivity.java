/*
 * Runs the login screen: it reads a user name and password, checks their lengths, and sends the
 * login request on a background thread. onStart can fill the user-name field from the "username"
 * intent extra. The sure button calls Login. Login calls CheckLoginInfo, which stores the trimmed
 * values in mUsername and mPassword. Login then checks the network and hands mLoginRunnable to the
 * shared executor. The runnable posts RESULTOK or RESULTERROR to mHandler, which runs on the main
 * thread: on success it shows a toast and closes the screen, and on failure it opens a notice
 * screen.
 */
package com.bradavo.news.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.ui.R;
import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.impl.DevErrorMode;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.net.ServerHelp;
import com.bradavo.news.unit.AndroidHelp;

/**
 * 用户登录界面<br>
 * 实现用户登录等功能
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getName();
	private RelativeLayout mTitilebar;// 标题栏
	private TextView mTitle;// 标题文字
	private Button mCancel;
	private Button mSure;
	/** 注册 */
	private TextView mToRegister;
	/** 用户名 */
	private EditText mUserName;
	/** 密码 */
	private EditText mPassWord;

	/**
	 * mHandler handles this code by simply finishing the activity, with no loading or notice
	 * handling.
	 */
	private static final int FINISH = 9020;
	/**
	 * Set by CheckLoginInfo on the UI thread and read by mLoginRunnable on a worker thread.
	 * Validation must therefore run before each execute, so the worker sends the values that were
	 * just checked.
	 */
	private String mUsername;

	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_login_activity);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		mTitilebar = (RelativeLayout) findViewById(R.id.titlebar);
		mTitilebar.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_red_background));
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.login));
		mTitle.setTextColor(getResources().getColor(R.color.white));
		mCancel = (Button) findViewById(R.id.titlebar_left1);
		mCancel.setOnClickListener(this);
		mCancel.setVisibility(View.VISIBLE);
		mCancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_red));
		mSure = (Button) findViewById(R.id.titlebar_right1);
		mSure.setOnClickListener(this);
		mSure.setVisibility(View.VISIBLE);
		mSure.setBackgroundDrawable(getResources().getDrawable(R.drawable.sure_red));
		mUserName = (EditText) findViewById(R.id.userName);
		mPassWord = (EditText) findViewById(R.id.password);
		mToRegister = (TextView) findViewById(R.id.toRegister);
		mToRegister.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the register link to white when the user returns, undoing the yellow highlight
		// set on click.
		mToRegister.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	protected void onStart() {
		// A missing extra comes back as null and is turned into an empty string.
		String usernames = getIntent().getStringExtra("username");
		if (usernames == null) {
			usernames = "";
		}
		// Only an empty field takes the extra, so a name typed before leaving the screen stays.
		if (mUserName.length() == 0)
			mUserName.setText(usernames);
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left1:
			// Hides any running loading indicator before the screen closes, since a login may
			// still be in flight.
			HiddenLoading();
			finish();
			break;
		case R.id.titlebar_right1:
			Login();
			break;
		case R.id.toRegister:
			// The link stays yellow until onResume restores white.
			mToRegister.setTextColor(getResources().getColor(R.color.yellow));
			startActivity(IntentManager.getRegisterActivity(this));
			break;
		}
	}

	/**
	 * Does nothing when validation fails, because the field errors are already shown.
	 * isConnectInternet returning a value above 0 is taken as connected; otherwise a notice screen
	 * opens and no request is sent.
	 */
	private void Login() {
		boolean checkinfo = CheckLoginInfo();
		if (checkinfo) {
			int net = AndroidHelp.isConnectInternet(this);
			if (net > 0) {
				ShowLoading();
				mThreadPoolExecutor.execute(mLoginRunnable);
			} else {
				HiddenLoading();
				startActivity(IntentManager.getNoticeActivity(this, getString(R.string.network_error_notict), getString(R.string.default_msg), getString(R.string.ok), null));
			}
		}
	}

	/**
	 * Created on the UI thread, so messages posted by the worker are handled on the main thread,
	 * where views and activities may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULTERROR:
				// 登录失败
				HiddenLoading();
				startActivity(IntentManager.getNoticeActivity(LoginActivity.this, getString(R.string.login_error), "登录失败", getString(R.string.ok), null));
				break;
			case RESULTOK:
				// 登录成功
				HiddenLoading();
				Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
				finish();
				break;
			case FINISH:
				finish();
				break;
			}
			super.handleMessage(msg);
		};
	};

	private Runnable mLoginRunnable = new Runnable() {
		@Override
		public void run() {
			// A null user means the login failed; the failure is also saved through DevErrorMode
			// before the error message is posted.
			UserInfoMode user = ServerHelp.Login(mUsername, mPassword);
			if (user != null) {
				mHandler.sendEmptyMessage(RESULTOK);
			} else {
				DevErrorMode.SaveErrorinfo(DefaultString.E, "登录失败");
				mHandler.sendEmptyMessage(RESULTERROR);
			}
		}
	};

	/**
	 * 检验登录信息
	 */
	private boolean CheckLoginInfo() {
		// A user name must be 2 to 15 characters after trimming, and a password 2 to 17. For
		// example, " ab " trims to "ab" (length 2) and passes, while a 16-character name fails.
		// The password is read only after the name passes, so at most one field shows an error at
		// a time.
		boolean isBack = false;
		mUsername = mUserName.getText().toString().trim();
		if (mUsername.equals("") || mUsername.length() < 2) {
			mUserName.setError(getString(R.string.username_length_error));
			return isBack;
		} else if (mUsername.length() > 15) {
			mUserName.setError(getString(R.string.username_length_error));
			return isBack;
		}

		mPassword = mPassWord.getText().toString().trim();
		if (mPassword.equals("") || mPassword.length() < 2) {
			mPassWord.setError(getString(R.string.password_length_error));
			return isBack;
		} else if (mPassword.length() > 17) {
			mPassWord.setError(getString(R.string.password_length_error));
			return isBack;
		}
		isBack = true;
		return isBack;
	}
}
