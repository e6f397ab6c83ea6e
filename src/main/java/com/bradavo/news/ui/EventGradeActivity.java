/*
 * Loads the graded totals for one event from the server on a worker thread and lets a logged-in
 * user submit one grade: a good, middle or bad type plus three star ratings. onCreate reads the
 * event id and checks the local table for an earlier grade. If a connection exists, it then posts
 * GETGRADRUNABLE to mHandler, which runs getGradRunable on mThreadPoolExecutor. The reply returns
 * as a message, and setDate fills the labels and seeds mAvg1 to mAvg3. Tapping sure goes through
 * the same handler to setGradRunable. On success a local record is saved, so later visits for this
 * event block grading.
 */
package com.bradavo.news.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.MutualMode;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.net.ActivityHelp;
import com.bradavo.news.unit.AndroidHelp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 评分界面
 * */
public class EventGradeActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, RatingBar.OnRatingBarChangeListener {

	// 类名
	private final static String TAG = EventGradeActivity.class.getName();
	// 标题栏对象
	private Button mBack, mSure;
	private TextView mTitle;
	private TextView mAppraise;// 评价数
	private RadioButton mGood, mMiddle, mBad;// 好评中评差评
	private TextView mOriginality, mExecute, mServer; // 原创度 执行力 服务态度
	private RatingBar mOriginalityBar, mExecuteBar, mServerBar; // 原创度 执行力
																// 服务态度
	// 相关评分数据
	private float mAvg1 = 0, mAvg2 = 0, mAvg3 = 0;

	// 活动id
	private int mActivityid;
	// 评论类型
	private int mType = 0;

	/**
	 * Cleared in getDate when the intent has no id or a local grade record exists; onClick then
	 * shows a toast instead of submitting.
	 */
	boolean mGradeok = true; // 是否还可以评分

	// 评分获取完毕
	private final static int GETGRADSUCCESS = 2006;

	/**
	 * The two ...RUNABLE codes start work from the main thread; the others carry results back from
	 * the worker Runnables.
	 */
	private final static int GETGRADRUNABLE = 2001, GETGRADERROR = 2002;
	// 评分请求结果
	private final static int SETGRADRUNABLE = 2003, SETGRADERROR = 2004;
	// 网络异常
	private final static int NETERROR = 2005;
	// 评分成功
	private final static int SETGRADSUCCESS = 2007;

	/***
	 * 继承handle类，处理子线程返回的结果
	 * **/

	private Handler mHandler = new Handler() {
		// Runs on the main thread, so every view update and Activity call happens here; each start
		// case shows loading before handing work to the pool, and each result case hides it.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case GETGRADRUNABLE: { // 获取评分数据
				ShowLoading();
				mThreadPoolExecutor.execute(getGradRunable);
				break;
			}

			case SETGRADRUNABLE: { // 设置评分
				ShowLoading();
				mThreadPoolExecutor.execute(setGradRunable);
				break;
			}

			case GETGRADSUCCESS: { // 获取评分成功，显示数据
				HiddenLoading();
				// getGradRunable puts the map from ActivityHelp.getActivityGrade into msg.obj,
				// which is why this unchecked cast holds.
				Map<String, Integer> maps = (Map<String, Integer>) msg.obj;
				setDate(maps);
				break;
			}

			case SETGRADERROR: {// 评分失败
				HiddenLoading();
				String showmsg = (String) msg.obj;
				startActivity(IntentManager.getNoticeNeteError(
						EventGradeActivity.this, showmsg));
				break;
			}

			case NETERROR: {// 返回网络错误
				HiddenLoading();
				startActivity(IntentManager.getNoticeNeteError(
						EventGradeActivity.this,
						getString(R.string.network_error)));
				// Unlike SETGRADERROR, a network error also closes the screen after opening the
				// notice.
				finish();
				break;
			}
			case GETGRADERROR: {// 获取评分出错，也赋以默认值
				HiddenLoading();
				// Holds the seven keys setDate unboxes; the averages 3, 3 and 4 also become the
				// starting star ratings and the values submitted for any bar the user leaves
				// alone.
				Map<String, Integer> map = new HashMap<String, Integer>(7);
				map.put("AtiveBadCommentCount", 0);
				map.put("AtiveCommentCount", 0);
				map.put("AtiveGoodCommentCount", 0);
				map.put("AtiveGradeAvg1", 3);
				map.put("AtiveGradeAvg2", 3);
				map.put("AtiveGradeAvg3", 4);
				map.put("AtiveGradeCount", 0);
				setDate(map);
				break;
			}

			case SETGRADSUCCESS: {// 评分成功
				HiddenLoading();
				// Saves type 3 with this event id, the same pair getDate queries, so reopening the
				// screen for this event clears mGradeok.
				MutualMode mutua = new MutualMode();
				mutua.type = 3;
				mutua.id = mActivityid;
				BaseMode.Save(MutualMode.getDBDIRs(), mutua, null);
				Toast.makeText(EventGradeActivity.this, "发布评分成功", Toast.LENGTH_SHORT)
						.show();
				finish();
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_eventgrade_activity);
		getDate();
		initDate();

		int netState = AndroidHelp
				.isConnectInternet(EventGradeActivity.this);
		// 网络畅通
		if (netState > 0) {
			// With no connection nothing is fetched, the labels keep their layout text and mAvg1
			// to mAvg3 stay 0.
			mHandler.sendEmptyMessageDelayed(GETGRADRUNABLE, 100);
		}
	}

	// 获取数据
	private void getDate() {
		// 活动id
		mActivityid = getIntent().getIntExtra("id", -1);
		// -1 is the default getIntExtra returns when the "id" extra is missing, so grading is
		// disabled without an event.
		if (mActivityid == -1) {
			mGradeok = false;
		} else {
			// Any non-null result from this lookup counts as a grade already given.
			String sql = "select * from " + MutualMode.getTableNames()
					+ " where type=3"
					+ " and id=" + mActivityid;
			List<BaseMode> list = BaseMode.SelectList(MutualMode.getDBDIRs(),
					sql, MutualMode.class, null);
			if (list != null) {
				mGradeok = false;
			}
		}

	}

	// 设置数据
	private void setDate(Map<String, Integer> map) {

		mAppraise.setText(getString(R.string.eventAppraise, ""
				+ String.valueOf(map.get("AtiveGradeCount"))));
		mGood.setText(getString(R.string.goodComment, ""
				+ String.valueOf(map.get("AtiveGoodCommentCount"))));
		mMiddle.setText(getString(R.string.middleComment, ""
				+ String.valueOf(map.get("AtiveCommentCount"))));
		mBad.setText(getString(R.string.badComment, ""
				+ String.valueOf(map.get("AtiveBadCommentCount"))));
		mOriginality.setText(getString(R.string.eventOriginality, ""
				+ String.valueOf(map.get("AtiveGradeAvg1"))));
		mExecute.setText(getString(R.string.eventExecute, ""
				+ String.valueOf(map.get("AtiveGradeAvg2"))));
		mServer.setText(getString(R.string.eventServer, ""
				+ String.valueOf(map.get("AtiveGradeAvg3"))));

		// Seeding the fields here means an untouched bar sends the shown average; for example, a
		// service average of 4 is submitted as 4.
		mAvg1 = map.get("AtiveGradeAvg1");
		mAvg2 = map.get("AtiveGradeAvg2");
		mAvg3 = map.get("AtiveGradeAvg3");
		// setRating also fires onRatingChanged, but with fromUser false, so these calls do not
		// assign the fields a second time.
		mOriginalityBar.setRating((float) map.get("AtiveGradeAvg1"));
		mExecuteBar.setRating((float) map.get("AtiveGradeAvg2"));
		mServerBar.setRating((float) map.get("AtiveGradeAvg3"));

	}

	// 初始化数据
	private void initDate() {
		// 标题
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.eventGrade));
		// 返回按钮
		mBack = (Button) findViewById(R.id.titlebar_left1);
		mBack.setVisibility(View.VISIBLE);
		mBack.setBackgroundResource(R.drawable.back);
		mBack.setOnClickListener(this);
		// 确定按钮
		mSure = (Button) findViewById(R.id.titlebar_right1);
		mSure.setVisibility(View.VISIBLE);
		mSure.setBackgroundResource(R.drawable.sure_white);
		mSure.setOnClickListener(this);

		mAppraise = (TextView) findViewById(R.id.appraise);
		// mType stays 0, the good type, until the user checks another button.
		RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(this);
		mGood = (RadioButton) findViewById(R.id.good);
		mMiddle = (RadioButton) findViewById(R.id.middle);
		mBad = (RadioButton) findViewById(R.id.bad);

		mOriginality = (TextView) findViewById(R.id.originality);
		mOriginalityBar = (RatingBar) findViewById(R.id.originalityBar);
		// All three bars share onRatingChanged, which tells them apart by view id.
		mOriginalityBar.setOnRatingBarChangeListener(this);
		mExecute = (TextView) findViewById(R.id.execute);
		mExecuteBar = (RatingBar) findViewById(R.id.executeBar);
		mExecuteBar.setOnRatingBarChangeListener(this);

		mServer = (TextView) findViewById(R.id.server);
		mServerBar = (RatingBar) findViewById(R.id.serverBar);
		mServerBar.setOnRatingBarChangeListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left1: // 返回
			finish();
			break;
		case R.id.titlebar_right1: // 发布评分
			// Login is checked here and again in setGradRunable; without a user, the login screen
			// opens and nothing is sent.
			UserInfoMode user = UserInfoMode.getUserEntry();
			if (user == null) {
				startActivity(IntentManager.getLoginActivity(
						EventGradeActivity.this, "", false));
				break;
			}
			int netState = AndroidHelp
					.isConnectInternet(EventGradeActivity.this);
			// 网络畅通
			if (netState > 0) {
				// mGradeok is set only in getDate, so after a failed submit it stays true and the
				// user can retry.
				if (mGradeok) { // 可以评分
					mHandler.sendEmptyMessage(SETGRADRUNABLE);
				} else {
					Toast.makeText(EventGradeActivity.this, "已经发过评分了",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				mHandler.sendEmptyMessage(NETERROR);
			}
			break;
		default:
			break;
		}

	}

	// 设置评论内容
	@Override
	public void onCheckedChanged(RadioGroup radiogroup, int checkedId) {
		// Maps the checked button to the type sent to the server: good 0, middle 1, bad 2.
		switch (checkedId) {
		case R.id.good:
			mType = 0;
			break;
		case R.id.middle:
			mType = 1;
			break;
		case R.id.bad:
			mType = 2;
			break;
		default:
			break;
		}

	}

	// 获取评分数据
	private Runnable getGradRunable = new Runnable() {
		@Override
		public void run() {
			// Runs on a pool thread and only reads mActivityid and posts to mHandler; a null map,
			// whatever the cause, leads to the default values.
			Map<String, Integer> map = ActivityHelp.getActivityGrade(mActivityid
					+ "");
			if (map == null) {
				mHandler.sendEmptyMessage(GETGRADERROR);
			} else {
				Message msg = new Message();
				msg.what = GETGRADSUCCESS;
				msg.obj = map;
				mHandler.sendMessage(msg);
			}

		}
	};

	// 向服务器发送评价
	private Runnable setGradRunable = new Runnable() {
		@Override
		public void run() {
			UserInfoMode user = UserInfoMode.getUserEntry();
			if (user != null) {
				// The ratings are cast to int before sending, so a bar at 3.5 stars sends 3.
				InteractionMode mode = ActivityHelp.setActivityGrade(
						user.UserId + "", mActivityid + "", mType + "",
						(int) mAvg1 + "", (int) mAvg2 + "", (int) mAvg3 + "");

				if (mode != null) {
					// Code 1 means success; any other code shows the server's msg text in a
					// notice.
					if (mode.code == 1) {
						mHandler.sendEmptyMessage(SETGRADSUCCESS);
					} else {
						Message msg = new Message();
						msg.what = SETGRADERROR;
						msg.obj = mode.msg;
						mHandler.sendMessage(msg);
					}
				} else {
					// A null reply and a missing user are both reported as NETERROR, which closes
					// the screen.
					mHandler.sendEmptyMessage(NETERROR);
				}
			} else {
				mHandler.sendEmptyMessage(NETERROR);
			}

		}
	};

	// 设置评分条
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Only drags by the user change the fields; a bar's step size may yield fractional values,
		// which are kept as float until sent.
		if (fromUser) {
			switch (ratingBar.getId()) {
			case R.id.originalityBar:
				mAvg1 = rating;
				break;
			case R.id.executeBar:
				mAvg2 = rating;
				break;
			case R.id.serverBar:
				mAvg3 = rating;
				break;
			default:
				break;
			}
		}

	}
}
