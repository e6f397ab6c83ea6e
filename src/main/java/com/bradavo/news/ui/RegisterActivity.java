/*
 * Runs a registration screen that checks the user's input and then submits it to the server on a
 * worker thread. Username length and password checks run when a field loses focus, and they all
 * run again, with the email check, when the right title-bar button is pressed. Losing focus on a
 * valid username also starts a server check that the name is free. Worker runnables report back
 * only by posting codes to mHandler, which updates the views on the UI thread. If registration
 * answers 10014, the device's machine code is auto-registered and then registration is retried
 * with the same saved fields.
 */
package com.bradavo.news.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.net.ServerHelp;
import com.bradavo.news.unit.AndroidHelp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册用户的UI
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener {

	private static final String TAG = RegisterActivity.class.getName();

	private RelativeLayout mTitilebar;
	private TextView mTitle;
	private Button mCancel;
	private Button mSure;

	private EditText mUserName;
	private RadioGroup mRadioGroup;
	private RadioButton mMan;
	private RadioButton mWoman;
	private EditText mEmail;
	private EditText mPassword;
	private EditText mSurePassword;

	private boolean mPageexit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or Android throws an
		// exception.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_register_activity);
		initView();
	}

	private void initView() {
		mTitilebar = (RelativeLayout) findViewById(R.id.titlebar);
		mTitilebar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.titlebar_red_background));

		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.register));
		mTitle.setTextColor(getResources().getColor(R.color.white));

		mCancel = (Button) findViewById(R.id.titlebar_left1);
		mCancel.setOnClickListener(this);
		mCancel.setVisibility(View.VISIBLE);
		mCancel.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.cancel_red));

		mSure = (Button) findViewById(R.id.titlebar_right1);
		mSure.setOnClickListener(this);
		mSure.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.sure_red));
		mSure.setVisibility(View.VISIBLE);

		// Focus listeners go only on the username and the two password fields, so the email is
		// checked only when the form is submitted.
		mUserName = (EditText) findViewById(R.id.userName);
		mUserName.setOnFocusChangeListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		mMan = (RadioButton) findViewById(R.id.man);
		mWoman = (RadioButton) findViewById(R.id.woman);

		mEmail = (EditText) findViewById(R.id.email);

		mPassword = (EditText) findViewById(R.id.password);
		mPassword.setOnFocusChangeListener(this);

		mSurePassword = (EditText) findViewById(R.id.surePassword);
		mSurePassword.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left1:
			finish();
			break;

		case R.id.titlebar_right1:
			registerUser();
			break;
		}
	}

	/**
	 * 检查后,进行注册
	 */
	private void registerUser() {
		// Each check sets or clears its own field's error icon, and the first failure stops
		// submission. checkEmail does not touch any view, so its error is set here.
		boolean valid = false;
		valid = checkUserNameLength(mUserName);
		if (!valid) {
			return;
		}

		// 检查密码
		valid = checkPasswordLength(mPassword);
		if (!valid) {
			return;
		}
		valid = checkPasswordLength(mSurePassword);
		if (!valid) {
			return;
		}
		valid = checkPasswordUnified(mPassword, mSurePassword);
		if (!valid) {
			return;
		}

		// 检查邮箱格式
		email = mEmail.getText().toString().trim();
		valid = checkEmail(email);
		if (!valid) {
			mEmail.setError(getString(R.string.no_email));
			return;
		}

		// The trimmed text is copied into fields on the UI thread, so registerRunable reads these
		// strings rather than the views.
		password = mPassword.getText().toString().trim();
		username = mUserName.getText().toString().trim();
		// mIsman starts true, so if the user never changes the radio group the sex sent is "0".
		sex = mIsman ? "0" : "1";
		String key = AndroidHelp.getDeiviceID(this);
		if (key == null) {
			// This fallback value runs only when the device ID is null.
			key = AndroidHelp.getRandomString(32);
		}
		machinecode = key;

		// 提交用户信息,等待验证
		ShowLoading();
		// The loading indicator is hidden only by the handler cases RESULTOK, RESULTERROR and
		// AUTOREGISTRERERROR.
		mThreadPoolExecutor.execute(registerRunable);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id leaves mIsman unchanged.
		if (checkedId == mMan.getId()) { // 选择了男
			mIsman = true;
		} else if (checkedId == mWoman.getId()) { // 选择了女
			mIsman = false;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// 光标已经移走,检查当前View上的内容是否正确
			switch (v.getId()) {
			case R.id.userName: // 用户名
				boolean valid = checkUserNameLength(mUserName);

				if (valid) {// 检查唯一性
					// The uniqueness check starts only for names that already pass the length
					// rule, and handleMessage decides whether a thread is started.
					mHandler.sendEmptyMessage(USERNAME_CHECK);
				}
				break;

			case R.id.password: // 密码检查
				checkPasswordLength(mPassword);
				// Both password cases re-check the match, so the mismatch error follows whichever
				// field was left last.
				checkPasswordUnified(mPassword, mSurePassword);
				break;

			case R.id.surePassword: // 确认密码
				checkPasswordLength(mSurePassword);
				checkPasswordUnified(mPassword, mSurePassword);
				break;
			}
		}
	}

	/**
	 * 检查用户名是否符合长度,为2-15位
	 */
	private boolean checkUserNameLength(EditText view) {
		String usernameStr = view.getText().toString().trim();
		int count = usernameStr.length();
		// Length is counted after trimming, so "  a  " counts as 1 and gets the length error.
		if (count < 2 || count > 15) {
			view.setError(getString(R.string.usernameError_length));
			return false;
		} else {
			view.setError(null);
			return true;
		}
	}

	private static final int USERNAME_CHECK = 100001; // 检查用户名
	private static final int USERNAME_CHECK_END = 100002; // 检查用户名结束
	/**
	 * mUserCan holds the server's answer, mCheckName the trimmed name that was sent, and
	 * mThreadRun is true while a name check is in flight.
	 */
	private boolean mUserCan = false;
	private String mCheckName = "";
	private boolean mThreadRun = false;
	private boolean mIsman = true;

	/**
	 * Built while the activity is constructed, this Handler is bound to the main looper, so every
	 * case runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USERNAME_CHECK:
				if (AndroidHelp.isConnectInternet(RegisterActivity.this) > 0) {
					// While one name check is running, further requests are dropped, not queued.
					// USERNAME_CHECK_END clears the flag.
					if (!mThreadRun) {
						mThreadRun = true;
						mCheckName = mUserName.getText().toString().trim();
						mThreadPoolExecutor.execute(mThreadCheckName);
					}
				} else {
					Toast.makeText(RegisterActivity.this, "检测用户名是否注册发现:网络不可用", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case AUTOREGISTRATION:
				ShowLoading();
				// Sent when the server answers registration with 10014. The machine code is
				// registered on a worker thread.
				mThreadPoolExecutor.execute(autoRegisterRunable);
				break;

			case USERNAME_CHECK_END:
				mThreadRun = false;
				setUserNameError(mUserCan);
				break;

			case AUTOREGISTREROK:
				ShowLoading();
				// After auto-registration succeeds, the full registration runs again with the
				// fields saved by registerUser.
				mThreadPoolExecutor.execute(registerRunable);
				break;

			case RESULTOK:
				HiddenLoading();
				Toast.makeText(RegisterActivity.this, "注册成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;

			case RESULTERROR:
				HiddenLoading();
				// obj comes from the server Message that registerRunable forwards in its default
				// case.
				String notice = (String) msg.obj;
				startActivity(IntentManager.getNoticeActivity(
						RegisterActivity.this, notice, getString(R.string.default_msg),
						getString(R.string.ok), null));
				break;

			case AUTOREGISTRERERROR:
				HiddenLoading();
				startActivity(IntentManager.getNoticeActivity(RegisterActivity.this,
						"由于网络异常自动注册失败", getString(R.string.default_msg), getString(R.string.ok),
						null));
				break;

			}
		}

	};

	/**
	 * 检查用户名是否已存在
	 */
	private Runnable mThreadCheckName = new Runnable() {
		@Override
		public void run() {
			// The name is read on the UI thread when the check is started.
			mUserCan = ServerHelp.CheckUserName(mCheckName);
			mHandler.sendEmptyMessage(USERNAME_CHECK_END);
		}
	};

	/**
	 * 根据用户名检查的结果,来确定是否添加错误提示的图标
	 */
	private void setUserNameError(boolean b) {
		// true means the server reported the name as usable, so any earlier error icon is cleared.
		if (b) {
			mUserName.setError(null);
		} else {
			mUserName.setError(getString(R.string.usernameError_isexit));
		}
	}

	/**
	 * 检查密码是否为6-18位
	 */
	private boolean checkPasswordLength(EditText view) {
		// Trimmed length must be 6 to 18, so "12345" (5) and a 19-character entry both get the
		// error.
		if (view.getText().toString().trim().length() < 6
				|| view.getText().toString().trim().length() > 18) {
			view.setError(getString(R.string.passwordError_length));
			return false;
		} else {
			view.setError(null);
			return true;
		}
	}

	/**
	 * 检查密码的一致性
	 */
	private boolean checkPasswordUnified(EditText v1, EditText v2) {
		String p1 = v1.getText().toString().trim();
		String p2 = v2.getText().toString().trim();
		// When the first field is empty, an error is shown only if the second has text. With both
		// empty, it returns false without setting an error.
		if ("".equals(p1) || p1 == null) {
			if (!"".equals(p2) && p2 != null) {
				v1.setFocusable(true);
				v1.setError(getString(R.string.passwordError_noInput));
			} else {
				v1.setFocusable(true);
			}
			return false;
		}

		// An empty confirmation field fails without an error icon, and its length check reports
		// the problem instead.
		if ("".equals(p2) || p2 == null) {
			v2.setFocusable(true);
			return false;
		}

		boolean s = checkStringSame(p1, p2);
		if (s) {
			v1.setError(null);
			v2.setError(null);
			return true;
		} else {
			// A mismatch is marked on the second field only.
			v2.setError(getString(R.string.passwordError_Unified));
			return false;
		}
	}

	/**
	 * 检查邮箱是否符合基本的要求
	 */
	public boolean checkEmail(String email) {
		String regex = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		// Both ends are anchored, so "a@b.c!!" fails. The local part may hold dots ("li.ming@b.c"),
		// and the domain needs at least one dot.
		return m.find();
	}

	/**
	 * 检查两个字符串的内容是否一致
	 */
	private boolean checkStringSame(String p1, String p2) {
		// For non-null strings this gives the same result as p1.equals(p2): lengths first, then
		// each char in turn.
		int l1 = p1.length();
		int l2 = p2.length();
		if (l1 != l2) {
			return false;
		}
		for (int i = 0; i < p1.length(); i++) {
			if (p1.charAt(i) != p2.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		mPageexit = false;
	}

	/**
	 * ----------------------注册函数------------
	 */
	String password = ""; // 注册密码
	String username = ""; // 注册的用户名
	String sex = "0"; // 注册的性别
	String machinecode = ""; // 机器码
	String email = ""; // 邮箱
	int mSumRunable = 0;

	/**
	 * These codes, like USERNAME_CHECK, are dispatched in mHandler.handleMessage.
	 */
	private static final int AUTOREGISTRATION = 9001;
	private static final int AUTOREGISTREROK = 9002;
	private static final int AUTOREGISTRERERROR = 9003;
	private Runnable registerRunable = new Runnable() {

		@Override
		public void run() {
			// This server call blocks, so it runs on the pool thread. The fields it reads are set
			// by registerUser before execute.
			Message msg = ServerHelp.RegistUser(machinecode, email, sex,
					username, password);
			switch (msg.what) {
			case 0:
				mHandler.sendEmptyMessage(RESULTOK);
				break;

			// Only this server code leads to the auto-registration path. Every other non-zero code
			// is shown as an error notice.
			case 10014:
				mHandler.sendEmptyMessage(AUTOREGISTRATION);
				break;

			default:
				// The server's Message is reused so that its obj reaches case RESULTERROR as the
				// notice text. Only what is rewritten.
				msg.what = RESULTERROR;
				mHandler.sendMessage(msg);
				break;
			}
		}

	};

	private Runnable autoRegisterRunable = new Runnable() {

		@Override
		public void run() {
			// Only the machine code is sent. A result of 0 makes the handler retry the normal
			// registration.
			Message msg = ServerHelp.AutoRegister(machinecode);
			switch (msg.what) {
			case 0:
				mHandler.sendEmptyMessage(AUTOREGISTREROK);
				break;

			default:
				// As with RESULTERROR, the server Message is forwarded with only what changed. The
				// shown notice text does not use obj.
				msg.what = AUTOREGISTRERERROR;
				mHandler.sendMessage(msg);
				break;
			}
		}
	};

}
