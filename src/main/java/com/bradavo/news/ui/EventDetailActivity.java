/*
 * Shows one event's details and lets the user follow it, apply or cancel an application, comment,
 * invite friends by SMS, open its rating screen, or edit it if they published it. Network and
 * local database work runs as Runnables on mThreadPoolExecutor, and each Runnable reports back
 * with a message code that mHandler turns into UI changes on the main thread. Follow and apply
 * state come from local MutualMode rows, with type 1 for follow and type 2 for apply, keyed by
 * event id and user id in ext0. The success handlers and the server's duplicate codes write these
 * rows, and a successful cancel deletes the type-2 row. For a logged-in user the load runs in
 * order: follow check, then apply check, then detail fetch.
 */
package com.bradavo.news.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.MutualMode;
import com.bradavo.news.db.activity.ActivityDetail;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.net.ActivityHelp;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.LOG;
import com.bradavo.widget.HttpImageView;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Detail screen for one event, keyed by the int extra "Code". It loads the event on a worker pool
 * and applies every result on the main thread through mHandler, which keeps a message that comes
 * while the screen is stopped and handles it on resume.
 */
public class EventDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Event id from the "Code" extra; -1 means the extra was missing.
	 */
	private int mActivitid;
	private Button mBack, mComment;
	private HttpImageView mEventImage, mPersonPhoto;
	private TextView mEventName, mName,
			mApplyTime, mStartStop, mCost, mLocation, mType, mUnits,
			mEventID, mApplyNumber, mEventShowType;
	private TextView mTitle;
	/**
	 * Detail returned by the server, written on a worker thread by getActivityDetail and read by
	 * nearly every click branch and handler case.
	 */
	private ActivityDetail mMode;
	private static final String TAG = EventDetailActivity.class.getName();
	/**
	 * Gate for onClick: it stays false until message 8002 is handled, so taps during the first 150
	 * ms do nothing.
	 */
	private boolean mOnTouch = false;
	/**
	 * True between onResume and onStop; mHandler acts on messages only while it is set.
	 */
	private boolean mOnShow = false;

	/**
	 * Comments added from child screens since the detail loaded; onResume adds it to the server
	 * count.
	 */
	private int mAddCommentCount = 0;
	private Button mAttention;
	private Button mApply;
	/**
	 * Follow and apply flags, set from worker threads and from the main thread; showAttentAndApply
	 * draws the buttons from them.
	 */
	private boolean mIsAttention = false;
	private boolean mIsApply = false;

	/**
	 * Used both as the result code child activities must return in onActivityResult and as the
	 * handler message that starts the detail fetch.
	 */
	private static final int APPLY_RESULTOK = 20002;// 报名关注回来

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar is removed before super.onCreate and setContentView, because a window
		// feature cannot be requested once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_eventdetail_activity);
		initView();
		CheckIntent();
	}

	/**
	 * Validates the extra and network before loading. Either failure opens a notice screen and
	 * finishes this one, so no load is queued.
	 */
	private void CheckIntent() {
		mActivitid = getIntent().getIntExtra("Code", -1);
		if (mActivitid != -1) {
			// A positive value from isConnectInternet counts as connected.
			if (AndroidHelp.isConnectInternet(this) > 0) {
				// The 150 ms delay gives onResume time to set mOnShow before 8002 is handled.
				// Otherwise the handler would keep the message until the next onResume.
				mHandler.sendEmptyMessageDelayed(8002, 150);
			} else {
				startActivity(IntentManager.getNoticeActivity(this,
						getString(R.string.resulterror),
						getString(R.string.default_msg),
						getString(R.string.ok), null));
				this.finish();
			}
		} else {
			startActivity(IntentManager.getNoticeActivity(this,
					getString(R.string.systemerror),
					getString(R.string.default_msg), getString(R.string.ok),
					null));
			this.finish();
		}
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.titlebar_centerTextView);
		mTitle.setText(getString(R.string.eventDetail));
		mBack = (Button) findViewById(R.id.titlebar_left1);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));

		mComment = (Button) findViewById(R.id.titlebar_right1);
		mComment.setVisibility(View.VISIBLE);
		mComment.setOnClickListener(this);
		mComment.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.commentnumber));
		mEventImage = (HttpImageView) findViewById(R.id.eventImage);
		mEventShowType = (TextView) findViewById(R.id.eventShowType);
		mEventName = (TextView) findViewById(R.id.eventName);
		mPersonPhoto = (HttpImageView) findViewById(R.id.personPhoto);
		mName = (TextView) findViewById(R.id.Name);
		mApplyTime = (TextView) findViewById(R.id.applyTime);
		mStartStop = (TextView) findViewById(R.id.startStop);
		mCost = (TextView) findViewById(R.id.cost);
		mLocation = (TextView) findViewById(R.id.location);
		mType = (TextView) findViewById(R.id.type);
		mUnits = (TextView) findViewById(R.id.units);
		mEventID = (TextView) findViewById(R.id.eventID);
		mAttention = (Button) findViewById(R.id.attention);
		mApply = (Button) findViewById(R.id.apply);
		mApplyNumber = (TextView) findViewById(R.id.applyNumber);
		// Starts with "0" applicants and colours characters 2 to 3, the single digit, assuming the
		// formatted string puts the number at index 2.
		Spannable sp = new SpannableString(getString(R.string.applyNumber, "0"));
		sp.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.yellow)), 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mApplyNumber.setText(sp);
	}

	/**
	 * Copies mMode into the views once the detail arrives (message 8000). The follow and apply
	 * flags are already set by then, so the buttons are drawn correctly in one pass.
	 */
	private void setDate() {
		mComment.setText(mMode.CommetPersonCount);
		mEventName.setText(mMode.AtiveName);
		try {
			mPersonPhoto.setImageUrl(mMode.GenActivePersonPhoto1);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mName.setText(mMode.GenActivePerson);

		mApplyTime
				.setText(mMode.EnjoyStartTime + " - " + mMode.EnjoyEndTime);
		mStartStop.setText(mMode.StartTime + " - "
				+ mMode.EndTime);

		mLocation.setText(mMode.ActiveAdress);
		setCost();
		mType.setText(mMode.ActiveClassName);
		mUnits.setText(mMode.PublicEntity);
		try {
			mEventImage.setImageUrl(mMode.ActivePicture3);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// An AtiveState that matches none of the three state strings leaves the badge as the
		// layout defines it.
		if (mMode.AtiveState.equals(getString(R.string.state_in))) {
			mEventShowType
					.setBackgroundResource(R.drawable.state_in_right);
			mEventShowType.setText(getString(R.string.state_in));
		} else if (mMode.AtiveState.equals(getString(R.string.state_apply))) {
			mEventShowType
					.setBackgroundResource(R.drawable.state_apply_right);
			mEventShowType.setText(getString(R.string.state_apply));
		} else if (mMode.AtiveState.equals(getString(R.string.state_end))) {
			mEventShowType
					.setBackgroundResource(R.drawable.state_end_right);
			mEventShowType.setText(getString(R.string.state_end));
		}

		UserInfoMode user = UserInfoMode.getUserEntry();
		if (user != null) {
			// The publisher sees the edit control instead of follow and apply; everyone else,
			// including a logged-out user, sees follow and apply.
			if (mMode.GenActivePersonId == user.UserId) {
				findViewById(R.id.edit).setVisibility(View.VISIBLE);
				mAttention.setVisibility(View.GONE);
				mApply.setVisibility(View.GONE);
			} else {
				findViewById(R.id.edit).setVisibility(View.GONE);
				mAttention.setVisibility(View.VISIBLE);
				mApply.setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.edit).setVisibility(View.GONE);
			mAttention.setVisibility(View.VISIBLE);
			mApply.setVisibility(View.VISIBLE);
		}
		showAttentAndApply(mIsAttention, mIsApply);
		mEventID.setText(String.valueOf(mMode.AtiveId));
		setApplyNumber(mMode.joinPersonCount);
	}

	/**
	 * Colours the number inside the formatted text from index 2 to 2 plus its length. For "15"
	 * that is characters 2 to 4.
	 */
	private void setApplyNumber(String number) {
		Spannable sp = new SpannableString(
				getString(R.string.applyNumber, number));
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.yellow)), 2, number.length() + 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mApplyNumber.setText(sp);
	}

	/**
	 * Maps the money code 0 to 4 to a price-band label; any other value leaves the cost text
	 * unchanged.
	 */
	private void setCost() {
		int i = Integer.valueOf(mMode.Money);
		switch (i) {
		case 0:
			mCost.setText(getString(R.string.free));
			break;
		case 1:
			mCost.setText(getString(R.string.AA));
			break;
		case 2:
			mCost.setText(getString(R.string.zerot50));
			break;
		case 3:
			mCost.setText(getString(R.string.fiftyt100));
			break;
		case 4:
			mCost.setText(getString(R.string.hundredMore));
			break;
		default:
			break;
		}
	}

	/**
	 * A followed event gets a disabled follow button. The apply button stays enabled in both
	 * states, because tapping it when already applied opens the cancel dialog.
	 */
	private void showAttentAndApply(boolean isAttention, boolean isApply) {
		LOG.e(TAG, isAttention + ":" + isApply);
		if (isAttention) {
			mAttention.setText(getString(R.string.attention_ed));
			mAttention.setEnabled(false);
		} else {
			mAttention.setText(getString(R.string.attention));
			mAttention.setEnabled(true);// 可以点击
			mAttention.setOnClickListener(this);
		}

		if (isApply) {
			mApply.setText(getString(R.string.apply_ed));
		} else {
			mApply.setText(getString(R.string.apply));
		}

	}

	@Override
	public void onClick(View view) {
		// Every button is ignored until loading has started; see mOnTouch.
		if (mOnTouch) {
			switch (view.getId()) {
			case R.id.edit:
				// The detail is handed to the edit screen through the static
				// DefaultString.ACTIVITYDETAIL, then this screen closes.
				DefaultString.ACTIVITYDETAIL = mMode;
				startActivity(IntentManager.getStartEventActivity(this));
				finish();
				break;
			case R.id.attention:
				// A follow request goes out only for an event that has not ended, with a logged-in
				// user, who does not already follow it. Otherwise the user gets a toast, the login
				// screen, or nothing.
				if (mMode.AtiveState.equals(getString(R.string.state_end))) {
					Toast.makeText(this, getString(R.string.event_end),
							Toast.LENGTH_SHORT).show();
				} else {
					UserInfoMode user = UserInfoMode.getUserEntry();
					if (user == null) {
						startActivity(IntentManager.getLoginActivity(this,
								null, false));
					} else {
						if (!mIsAttention) {
							ShowLoading();
							mThreadPoolExecutor.execute(AttentionRunble);
						}
					}
				}
				break;
			case R.id.apply:
				if (mMode != null) {
					// IsCanApply returns 0 when the sign-up window is open, -2 before it and -3
					// after it. Only 0 leads to a request.
					switch (IsCanApply()) {
					case -1:
						Toast.makeText(this, "活动已结束", Toast.LENGTH_SHORT).show();
						break;
					case -2:// 报名时间还未开启
						Toast.makeText(this, "报名时间还未开启", Toast.LENGTH_SHORT)
								.show();
						break;
					case -3:
						Toast.makeText(this, "报名时间已结束", Toast.LENGTH_SHORT)
								.show();
						break;
					case 0:
						UserInfoMode user = UserInfoMode.getUserEntry();
						if (user == null) {
							startActivity(IntentManager.getLoginActivity(this,
									null, false));
						} else {
							if (!mIsApply) {
								// A user with no mobile number is sent to their profile screen
								// instead of applying.
								if (!"".equals(user.Mobile)
										&& user.Mobile != null) {
									// PersonCount 0 means no limit. Otherwise there must be room,
									// for example a limit of 10 with "9" joined opens the confirm
									// dialog, while "10" shows the full toast.
									if (mMode.PersonCount > Integer
											.parseInt(mMode.joinPersonCount)
											|| mMode.PersonCount == 0) {
										getApplyDailog().show();
									} else {
										Toast.makeText(this
												, "报名人数已满", Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									Toast.makeText(this,
											getString(R.string.nomobile_toast),
											Toast.LENGTH_SHORT).show();
									startActivity(IntentManager
											.getPersonDocumentActivity(this));
								}
							} else {
								// An applicant tapping apply again is offered cancellation.
								leaveApplyDailog().show();
							}
						}
						break;
					default:
						break;
					}
				}
				break;
			case R.id.publicComment:
				// Request 20001 opens the new-comment screen; a 20002 result adds one to
				// mAddCommentCount.
				startActivityForResult(
						IntentManager.getNewcommentActivity(this, 2, mActivitid
								+ "", "0"), 20001);
				break;
			case R.id.inviteFriend:
				Intent intents = new Intent(Intent.ACTION_VIEW);
				String sms = getString(R.string.inviteFriend_sms,
						mMode.AtiveName);
				// The site link is appended unless it is empty, null or the literal text "null".
				// "".equals(null) is false, so the null check still guards the trim.
				if (!"".equals(mMode.WebSitePath)
						&& mMode.WebSitePath != null
						&& !"null"
								.equals(mMode.WebSitePath.trim())) {
					sms = sms + " " + mMode.WebSitePath;
				}
				intents.putExtra("sms_body", sms);
				// The SMS MIME type together with the "sms_body" extra asks the system to open the
				// messaging composer with the text filled in.
				intents.setType("vnd.android-dir/mms-sms");
				startActivity(intents);
				break;
			case R.id.detailLayout:
				startActivity(IntentManager.getEventIntroActivity(this,
						mMode.Content, mMode.AtiveName));
				break;
			case R.id.applyNumberLayout:
				if (mMode != null) {
					if (mMode.userlist != null) {
						startActivity(IntentManager.getApplyNumberActivity(
								this, mMode.userlist, mMode.AtiveName));
					} else {
						Toast.makeText(this, "暂无活动报名人", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case R.id.gradeLayout:
				// Rating is only open for ended events and needs a connection.
				if (mMode.AtiveState.equals(getString(R.string.state_end))) {
					if (AndroidHelp.isConnectInternet(this) > 0) {
						startActivity(IntentManager.getEventGradeActivity(this,
								mActivitid));
					} else {
						Toast.makeText(this, "网络已断开", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.opengrade_toast),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.titlebar_right1://评论
				// Request 20000 opens the comment list, which can report several new comments
				// through the "commentcount" extra.
				startActivityForResult(IntentManager
						.getEventCommentActivity(this, mActivitid), 20000);
				break;
			case R.id.titlebar_left1://返回
				this.finish();
				break;
			}
		}
	}

	/**
	 * Returns 0 when applying is open, -2 before the sign-up window opens, and -3 after it closes.
	 * Nothing here returns -1. If a date fails to parse it stays null and the comparison below throws.
	 */
	private int IsCanApply() {
		// Parses with the device's default time zone, so both bounds are read as local times in
		// the form yyyy-MM-dd HH:mm.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Date applyStart = null;
		Date applyEnd = null;
		try {
			applyStart = df.parse(mMode.EnjoyStartTime);
			applyEnd = df.parse(mMode.EnjoyEndTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date currentTime = new Date();// 使用系统时间
		int i = 0;
		// If the current time is before the start it returns -2, and if it is after the end it
		// returns -3. A time equal to either bound still counts as open.
		if (currentTime.getTime() - applyStart.getTime() < 0) {
			LOG.e(TAG, "现在时刻小于报名开始时间");
			i = -2;
		} else if (currentTime.getTime() - applyEnd.getTime() > 0) {
			LOG.e(TAG, "现在时刻大于报名结束时间");
			i = -3;
		}
		return i;
	}

	private static final int ATTENTIONSUCCESS = 10001;// 关注成功
	private static final int ATTENTIONERROR = 10002;// 关注失败
	private static final int ATTENTIONUNKOWN = 10003;// 服务器未知错误

	private static final int APPLYSUCCESS = 10004;// 报名成功
	private static final int APPLYERROR = 10005;// 报名失败
	private static final int APPLYUNKOWN = 10006;// 服务器未知错误

	private static final int DELETE_APPLY_SUCCESS = 20003;// 取消报名成功
	private static final int DELETE_APPLY_ERROR = 20004;// 取消报名失败
	private static final int DELETE_APPLY_UNKOWN = 2005;// 取消报名服务器未知错误

	/**
	 * Created on the main thread, so it handles messages there. Every Runnable below posts its
	 * outcome here instead of touching views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A message that arrives while the screen is stopped is kept in mPending and sent again
			// on resume, so the chained load 8002 → 20001 → 20002 → 8000 and a follow or apply
			// result go on when the user returns.
			if (mOnShow) {
				switch (msg.what) {
				case 8000:
					HiddenLoading();
					setDate();
					break;
				case 8001:
					HiddenLoading();
					startActivity(IntentManager.getNoticeActivity(
							EventDetailActivity.this,
							getString(R.string.resulterror),
							getString(R.string.default_msg),
							getString(R.string.ok), null));
					EventDetailActivity.this.finish();
					break;
				case 8002:
					// Clicks are enabled here. A logged-in user's load goes through the follow
					// check first, which shows no spinner until 20001. A logged-out user goes
					// straight to the detail fetch with the spinner.
					mOnTouch = true;
					UserInfoMode user = UserInfoMode.getUserEntry();
					if (user != null) {
						mThreadPoolExecutor.execute(UserIsAttention);
					} else {
						ShowLoading();
						mThreadPoolExecutor.execute(getActivityDetail);
					}
					break;
				case ATTENTIONSUCCESS:
					mIsAttention = true;
					showAttentAndApply(mIsAttention, mIsApply);
					HiddenLoading();
					UserInfoMode usert = UserInfoMode.getUserEntry();
					if (usert != null) {
						// Writes a type-1 row so the follow check and onResume find it on later
						// visits.
						MutualMode mutualmode = new MutualMode();
						mutualmode.type = 1;//关注
						mutualmode.id = mActivitid;
						mutualmode.ext0 = usert.UserId;
						BaseMode.Save(MutualMode.getDBDIRs(), mutualmode, null);
					}
					break;
				case ATTENTIONERROR:
					HiddenLoading();
					// The server's message text is shown on a notice screen.
					String attmsg = (String) msg.obj;
					startActivity(IntentManager.getNoticeNeteError(
							EventDetailActivity.this, attmsg));
					break;
				case ATTENTIONUNKOWN:
					HiddenLoading();
					startActivity(IntentManager.getNoticeNeteError(
							EventDetailActivity.this,
							getString(R.string.network_error)));
					break;
				case APPLYSUCCESS:
					HiddenLoading();
					mIsApply = true;
					showAttentAndApply(mIsAttention, mIsApply);
					UserInfoMode users = UserInfoMode.getUserEntry();
					if (users != null) {
						MutualMode mutualmode = new MutualMode();
						mutualmode.type = 2;
						mutualmode.id = mActivitid;
						mutualmode.ext0 = users.UserId;
						BaseMode.Save(MutualMode.getDBDIRs(), mutualmode, null);
					}
					// The number shown is the server count plus one, kept in mMode.joinPersonCount
					// so that a later cancel counts from it.
					mMode.joinPersonCount = Integer
							.valueOf(mMode.joinPersonCount)
							+ 1
							+ "";
					setApplyNumber(mMode.joinPersonCount);
					break;
				case APPLYERROR:
					HiddenLoading();
					// Redraws because ApplyRunnable may have set mIsApply for code 30024 before
					// sending this message.
					showAttentAndApply(mIsAttention, mIsApply);
					String appmsg = (String) msg.obj;
					startActivity(IntentManager.getNoticeNeteError(
							EventDetailActivity.this, appmsg));
					break;
				case APPLYUNKOWN:
					HiddenLoading();
					startActivity(IntentManager.getNoticeNeteError(
							EventDetailActivity.this,
							getString(R.string.network_error)));
					break;
				case ATTENTTION_RESULTOK:
					// Follow flag is known; the spinner is shown and the apply check runs next.
					ShowLoading();
					mThreadPoolExecutor.execute(UserIsApply);
					break;
				case APPLY_RESULTOK:
					// Both flags are known; the detail fetch ends in 8000, which hides the
					// spinner.
					mThreadPoolExecutor.execute(getActivityDetail);
					break;
				case DELETE_APPLY_SUCCESS:
					HiddenLoading();
					UserInfoMode user2 = UserInfoMode.getUserEntry();
					if (user2 != null) {
						// Removes the local apply row so later checks read the user as not
						// applied.
						String deleteapp = "delete from "
								+ MutualMode.getTableNames()
								+ " where type=2 and id=" + mActivitid + " and ext0="
								+ user2.UserId;
						BaseMode.ExeclSql(MutualMode.getDBDIRs(), deleteapp);
						mIsApply = false;
						showAttentAndApply(mIsAttention, mIsApply);
						// Traced with joinPersonCount "5": this block shows 4 without storing it.
						// The block below then stores "4" and shows 4, so the count drops by one
						// in total. A count of 0 stays 0.
						int joinnumber = Integer
								.valueOf(mMode.joinPersonCount);
						if (joinnumber > 0) {
							joinnumber--;
							setApplyNumber(joinnumber + "");
						}
					}
					int nowperson = Integer.valueOf(mMode.joinPersonCount);
					if (nowperson != 0) {
						nowperson--;
						mMode.joinPersonCount = nowperson + "";
						setApplyNumber(nowperson + "");
					}

					break;
				case DELETE_APPLY_ERROR:
					HiddenLoading();
					String showmsg = (String) msg.obj;
					Toast.makeText(EventDetailActivity.this, showmsg,
							Toast.LENGTH_SHORT).show();
					break;
				case DELETE_APPLY_UNKOWN:
					HiddenLoading();
					startActivity(IntentManager.getNoticeNeteError(
							EventDetailActivity.this,
							getString(R.string.network_error)));
					break;
				}
			} else {
				keepUntilResume(msg);
			}
		}
	};

	private Runnable AttentionRunble = new Runnable() {

		@Override
		public void run() {
			// Needs a logged-in user; onClick checks for one before starting this. It runs on a
			// worker thread.
			InteractionMode interactionmode = ActivityHelp.AttentionActivity(
					mActivitid, UserInfoMode.getUserEntry().UserId);
			if (interactionmode != null) {
				if (interactionmode.code == 1) {
					mHandler.sendEmptyMessage(ATTENTIONSUCCESS);
				} else {
					// Code 30019 is handled as "already followed": any type-1 row is deleted
					// before a new one is saved, so the table keeps exactly one row. The server
					// message is still shown as an error, and onResume redraws the button from the
					// row once the notice closes.
					if(interactionmode.code==30019){
						mIsAttention = true;
						UserInfoMode usert = UserInfoMode.getUserEntry();
						if (usert != null) {
							String sql="delete from "+MutualMode.getTableNames()+" where type=1 and id ="+mActivitid+" and ext0="+usert.UserId;
							BaseMode.ExeclSql(MutualMode.getDBDIRs(), sql);

							MutualMode mutualmode = new MutualMode();
							mutualmode.type = 1;
							mutualmode.id = mActivitid;
							mutualmode.ext0 = usert.UserId;
							BaseMode.Save(MutualMode.getDBDIRs(), mutualmode, null);
						}
					}
					Message msg = new Message();
					msg.what = ATTENTIONERROR;
					msg.obj = interactionmode.msg;
					mHandler.sendMessage(msg);
				}
			} else {
				// A null reply means the request produced no result and is reported as a network
				// error.
				mHandler.sendEmptyMessage(ATTENTIONUNKOWN);
			}
		}
	};

	private Runnable ApplyRunnable = new Runnable() {

		@Override
		public void run() {
			// Same precondition and reply handling as AttentionRunble. Code 30024 is handled as
			// "already applied", and its local type-2 row is replaced.
			InteractionMode interactionmode = ActivityHelp.JoinActivity(
					mActivitid, UserInfoMode.getUserEntry().UserId);
			if (interactionmode != null) {
				if (interactionmode.code == 1) {
					mHandler.sendEmptyMessage(APPLYSUCCESS);
				} else {
					if(interactionmode.code==30024){
						mIsApply = true;
						UserInfoMode usert = UserInfoMode.getUserEntry();
						String sql="delete from "+MutualMode.getTableNames()+" where type=2 and id ="+mActivitid+" and ext0="+usert.UserId;
						BaseMode.ExeclSql(MutualMode.getDBDIRs(), sql);
						MutualMode mutualmode = new MutualMode();
						mutualmode.type = 2;
						mutualmode.id = mActivitid;
						mutualmode.ext0 = usert.UserId;
						BaseMode.Save(MutualMode.getDBDIRs(), mutualmode, null);
					}
					Message msg = new Message();
					msg.what = APPLYERROR;
					msg.obj = interactionmode.msg;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(APPLYUNKOWN);
			}
		}
	};
	private Runnable LeaveApplyRunnable = new Runnable() {

		@Override
		public void run() {
			// Cancels the application; only code 1 counts as success. Any other code shows the
			// server message as a toast.
			InteractionMode interactionmode = ActivityHelp.deleteJoinActivity(
					mActivitid, UserInfoMode.getUserEntry().UserId);
			if (interactionmode != null) {
				if (interactionmode.code == 1) {
					mHandler.sendEmptyMessage(DELETE_APPLY_SUCCESS);
				} else {
					Message msg = new Message();
					msg.what = DELETE_APPLY_ERROR;
					msg.obj = interactionmode.msg;
					mHandler.sendMessage(msg);
				}
			} else {
				mHandler.sendEmptyMessage(DELETE_APPLY_UNKOWN);
			}
		}
	};
	private Runnable getActivityDetail = new Runnable() {

		@Override
		public void run() {
			// mMode is replaced from this worker thread before either message is sent, so the
			// handler reads the new value.
			mMode = ActivityHelp.getActivityDetail(mActivitid);
			if (mMode != null) {
				mHandler.sendEmptyMessage(8000);
			} else {
				mHandler.sendEmptyMessage(8001);
			}
		}
	};

	private Runnable UserIsAttention = new Runnable() {

		@Override
		public void run() {
			// Only a null result reads as not followed; any non-null list, empty or not, sets the
			// flag.
			String msql = "select * from " + MutualMode.getTableNames()
					+ " where type=1 and id=" + mActivitid
					+ " and ext0="
					+ UserInfoMode.getUserEntry().UserId;
			List<BaseMode> ylist = BaseMode.SelectList(
					MutualMode.getDBDIRs(), msql, MutualMode.class, null);
			if (ylist == null) {
				mIsAttention = false;
			} else {
				mIsAttention = true;
			}
			LOG.e(TAG, "UserIsAttention===" + mIsAttention);
			// Finishing the follow check goes on to the apply check, and APPLY_RESULTOK then
			// loads the detail.
			// For a logged-in user the order is follow flag, then apply flag, then detail, so
			// setDate draws the buttons from flags that are already known.
			mHandler.sendEmptyMessage(ATTENTTION_RESULTOK);
		}
	};
	private Runnable UserIsApply = new Runnable() {

		@Override
		public void run() {
			// The same null rule as the follow check applies to the type-2 apply row.
			String msql = "select * from " + MutualMode.getTableNames()+ " where type=2 and id=" + mActivitid
					+ " and ext0=" + UserInfoMode.getUserEntry().UserId;
			List<BaseMode> ylist = BaseMode.SelectList(MutualMode.getDBDIRs(),
					msql, MutualMode.class, null);
			if (ylist == null) {
				mIsApply = false;
			} else {
				mIsApply = true;
			}
			mHandler.sendEmptyMessage(APPLY_RESULTOK);
		}
	};

	private static final int ATTENTTION_RESULTOK = 20001;//关注返回

	/**
	 * Built fresh on each tap. Confirming shows the spinner and runs ApplyRunnable; cancel just
	 * dismisses.
	 */
	private Dialog getApplyDailog() {
		return new AlertDialog.Builder(this)
				.setMessage(getString(R.string.sureApply))
				.setIcon(R.drawable.icon)
				.setTitle("信息提示")
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								ShowLoading();
								mThreadPoolExecutor.execute(ApplyRunnable);
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.create();
	}

	/**
	 * Confirming shows the spinner and runs LeaveApplyRunnable; cancel just dismisses.
	 */
	private Dialog leaveApplyDailog() {
		return new AlertDialog.Builder(this)
				.setMessage(getString(R.string.suredeleteApply))
				.setIcon(R.drawable.icon)
				.setTitle("信息提示")
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								ShowLoading();
								mThreadPoolExecutor
										.execute(LeaveApplyRunnable);
							}
						}).setNegativeButton(getString(R.string.cancel), null)
				.create();
	}

	@Override
	protected void onStop() {
		// From here on, handler messages are deferred until the next onResume.
		mOnShow = false;
		super.onStop();
	}

	@Override
	protected void onResume() {
		// Set first so that messages arriving while this method runs are handled, not deferred.
		mOnShow = true;
		if(mMode!=null){
			// Shows the server comment count plus local additions; with "5" and two new comments
			// the title button reads 7.
			mComment.setText(Integer.parseInt(mMode.CommetPersonCount)+mAddCommentCount+"");
		}
		UserInfoMode user = UserInfoMode.getUserEntry();
		if (user != null) {
			// The local rows are checked again because a child screen may have followed or
			// applied. These checks only turn flags on and never clear them.
			String checkatt = "select * from " + MutualMode.getTableNames()	+ " where type=1 and id="+ mActivitid + " and ext0=" + user.UserId;
			List<BaseMode> list = BaseMode.SelectList(MutualMode.getDBDIRs(),checkatt, MutualMode.class, null);
			if (list != null) {
				mIsAttention = true;
			}
			String checkapp = "select * from " + MutualMode.getTableNames()+ " where type=2 and id="+ mActivitid	+ " and ext0=" + user.UserId;
			List<BaseMode> list2 = BaseMode.SelectList(MutualMode.getDBDIRs(),checkapp, MutualMode.class, null);
			if (list2 != null) {
				LOG.e(TAG, "lsit2:" + list2.size());
				mIsApply = true;
			}
			showAttentAndApply(mIsAttention, mIsApply);
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 20002 result counts. Android delivers it just before onResume, which then shows
		// the new total.
		if (resultCode == APPLY_RESULTOK) {
			if(requestCode==20000){//评论
				mAddCommentCount+=data.getIntExtra("commentcount", 0);
			}else if(requestCode==20001){
				mAddCommentCount++;
			}
		}
	}


}
