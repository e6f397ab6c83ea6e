/*
 * A background service that first copies news categories, activity types and activity areas from
 * the server into local tables, then registers the device key. It then polls a push server in an
 * endless loop on a worker thread. Each push message goes to a main-thread handler, which saves
 * the new push id in the "SP" preferences and shows a system alert dialog. Every start command
 * also checks the app version on a thread of its own and may post an update notification.
 * onDestroy stops the loop and kills the process.
 */
package com.bradavo.news.net.synchronous;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.InteractionMode;
import com.bradavo.news.db.MutualMode;
import com.bradavo.news.db.VersionMode;
import com.bradavo.news.db.activity.ActivityType;
import com.bradavo.news.db.news.NewType;
import com.bradavo.news.net.ActivityHelp;
import com.bradavo.news.net.NewsHelp;
import com.bradavo.news.net.ServerHelp;
import com.bradavo.news.ui.IntentManager;
import com.bradavo.news.ui.R;
import com.bradavo.news.ui.StartAcivity;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.LOG;

import java.util.List;

@SuppressLint("NewApi")
public class NewsServices extends Service {

	private final static String TAG = NewsServices.class.getName();

	private boolean isRun = true;// 是否运行中

	private static final long POLL_INTERVAL = 20 * 1000;// 间隔时间

	private static final int SHOWMSG = 2012;// 显示信息

	private static final String KEY = "pushid";// 当前收到的PUSHID

	/**
	 * The poller writes this last received push id and the handler persists it; onCreate reloads
	 * it, so a restarted service resumes from the saved id.
	 */
	private static int NOWPUSHID = 0;

	/**
	 * Holds the device id, or a random 18-character string when none is available. It is sent once
	 * to AutoRegister.
	 */
	private String mKey = "";// 设备ID

	private NotificationManager nm;

	private Context mContext;

	/**
	 * Holds one dialog per service, replaced by every new push message.
	 */
	AlertDialog d;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void showSystemDialog(String msg) {

		// An old dialog is dismissed only if it is still showing; a new one is always built
		// afterwards.
		if (d != null || msg == null) {
			if (d != null && d.isShowing()) {
				d.dismiss();
			}
		}
		View v = View.inflate(mContext, R.layout.a_notice_activity, null);
		AlertDialog.Builder b = new AlertDialog.Builder(mContext);
		b.setView(v);
		d = b.create();
		// TYPE_SYSTEM_ALERT lets a service, which has no activity window, show the dialog; the
		// type is set before show().
		d.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		d.show();

		WindowManager.LayoutParams lp = d.getWindow().getAttributes();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Portrait uses the full width, landscape three quarters, e.g. a 1280x720 landscape
		// display gives a 960-pixel dialog.
		if (display.getHeight() > display.getWidth()) {
			lp.width = (int) (display.getWidth() * 1.0); // 宽度
		} else {
			lp.width = (int) (display.getWidth() * 0.75); // 宽度
		}
		d.getWindow().setAttributes(lp);

		TextView title = (TextView) d.getWindow().findViewById(
				R.id.title);
		title.setText("晨光日报消息提示");
		TextView msgview = (TextView) d.getWindow().findViewById(
				R.id.message);
		msgview.setText(msg);
		Button btn1 = (Button) d.getWindow().findViewById(R.id.left);
		btn1.setText("前往查看");
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = IntentManager.getHomeActivity(mContext, 1);
				intent.putExtra("boolean", true);
				// The intent is started from a service context, so it needs NEW_TASK; CLEAR_TOP
				// reuses an existing home activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				d.dismiss();
			}
		});
		Button btn2 = (Button) d.getWindow()
				.findViewById(R.id.right);
		btn2.setText("取消");
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
	}

	/**
	 * Created while the service is constructed on the main thread, so handleMessage runs where
	 * dialog UI may be touched.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWMSG:

				// obj carries the text and arg1 the push id, as set by AndroidPush.
				String showmsg = (String) msg.obj;

				SharedPreferences sp = mContext.getSharedPreferences("SP", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(KEY, NOWPUSHID);
				editor.commit();
				showSystemDialog(showmsg);
				break;
			default:
				break;
			}

		}
	};

	/***
	 * 启动线程得到更新信息
	 */
	private Thread mThread = new Thread() {
		public void run() {
			SynchronizationInfo();
			// sum multiplies POLL_INTERVAL as a backoff. A hit resets it to 3 (60 s). Each miss
			// raises it, up to 21 (420 s). The next pass wraps it to 1, so the following miss
			// sleeps 40 s.
			int sum = 3;
			// Sync and registration run once on this thread, before any polling.
			ServerHelp.AutoRegister(mKey);
			while (isRun) {
				try {
					if (sum > 20)
						sum = 1;
					try {
						LOG.e(TAG, "now get push now pushid:" + NOWPUSHID);
						Message msgs = ServerHelp.AndroidPush(NOWPUSHID);
						if (msgs != null) {
							msgs.what = SHOWMSG;
							// NOWPUSHID is updated here before the handler stores it, so the next
							// poll already asks after this id.
							NOWPUSHID = msgs.arg1;
							mHander.sendMessage(msgs);
							sum = 3;
						} else {
							sum++;
						}
						sleep(POLL_INTERVAL * sum);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} finally {
					LOG.e(TAG, "android push server exit for cgrb");
				}
			}
		}
	};

	/**
	 * A bound client receives only this empty stub, which can do no more than report its
	 * descriptor.
	 */
	private final NewsService.Stub mBinder = new NewsService.Stub() {
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		LOG.d(TAG, "service created...........");
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mContext = this;
		mKey = AndroidHelp.getDeiviceID(this);
		if (mKey == null)
			mKey = AndroidHelp.getRandomString(18);
		SharedPreferences sp = mContext.getSharedPreferences("SP", 0);
		NOWPUSHID = sp.getInt(KEY, 0);
		LOG.e(TAG, "start service find nowpushid:" + NOWPUSHID);
		// onCreate runs once per service instance, so the polling thread is started only once.
		mThread.start();
	}

	private void CheckVersion() {
		VersionMode mode = ServerHelp.CheckVersion();
		if (mode != null) {
			Log.e(TAG, "local version:0.94:service version:" + mode.VersionCode);
			// Any difference in the trimmed version string, newer or older, triggers the update
			// notice.
			if (!DefaultString.$VERSION.equals(mode.VersionCode.trim())) {
				Intent intent = IntentManager.getDownAppActivity(this, mode.Apkurl,
						"更新晨光日报稳定版");
				ShowNotice(mode.VersionMessage, intent);
			} else
				LOG.e(TAG, "检测新版本失败....");
		}
	}

	/**
	 * Auto-cancels when tapped. It posts under NOTIFICATION_UPDATAAPK, so repeated checks replace
	 * one notification.
	 */
	protected void ShowNotice(String msg, Intent intent) {
		Notification notification = new Notification(R.drawable.icon, "发现新的版本",
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		PendingIntent pt = PendingIntent.getActivity(NewsServices.this, 0,
				intent, 0);
		notification.setLatestEventInfo(this, "晨光日报APP更新", msg, pt);
		nm.notify(DefaultString.NOTIFICATION_UPDATAAPK, notification);
	}

	/**
	 * Opens StartAcivity and posts under NOTIFICATION_ID, separate from the update notice.
	 */
	protected void ShowNotice(String msg) {
		Notification notification = new Notification(R.drawable.icon,
				getString(R.string.about), System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL;
		PendingIntent pt = PendingIntent.getActivity(NewsServices.this, 0,
				new Intent(NewsServices.this, StartAcivity.class), 0);
		notification.setLatestEventInfo(this, "", msg, pt);
		nm.notify(DefaultString.NOTIFICATION_ID, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LOG.i(TAG, "service start.........");
		// The version check runs on every start command, on a thread of its own.
		new Thread() {
			public void run() {
				CheckVersion();
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	protected void SynchronizationInfo() {
		SynchronizationNewsType();
		SynchronizationType(); // 同步类型信息
		SynchronizationArea();// 同步区域信息
	}

	/**
	 * Activity types and areas share the ActivityType table, told apart by ext0 (1 for types, 3
	 * for areas). Only rows of this kind are deleted before the fresh list and an extra catch-all
	 * row with ParentID -88 are saved. A null list leaves the old rows in place.
	 */
	private void SynchronizationType() {

		LOG.w(TAG, "同步活动类型 数据开始.....");
		List<BaseMode> list = ActivityHelp.getActivityType();
		if (list != null) {
			BaseMode.ExeclSql(ActivityType.getDBDIRs(), "delete from "
					+ ActivityType.getTableNames() + " where ext0=1");
			for (BaseMode basemode : list) {
				ActivityType mode = (ActivityType) basemode;
				BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
			}
			ActivityType mode = new ActivityType();
			mode.ClassName = "不限";
			mode.ParentID = -88;
			mode.ext0 = 1;
			BaseMode.Save(MutualMode.getDBDIRs(), mode, null);
			LOG.w(TAG, "同步活动分类信息成功.....");
		} else {
			LOG.w(TAG, "同步活动分类信息失败：返现返回数据为null可能由于网络原因造成.....");
		}
	}

	private void SynchronizationNewsType() {
		LOG.w(TAG, "开始同步新闻分类信息 data.....");
		InteractionMode mNewsType = NewsHelp.getNewsType();
		if (mNewsType != null) {
			// code 1 means success; any other code logs the server message and keeps the old rows.
			// A null response logs nothing.
			if (mNewsType.code == 1) {
				List<BaseMode> list = mNewsType.list;
				// The whole table is cleared before the new categories are inserted.
				BaseMode.ExeclSql(NewType.getDBDIRs(), "delete from "
						+ NewType.getTableNames());
				for (BaseMode basemode : list) {
					NewType type = (NewType) basemode;
					BaseMode.Save(NewType.getDBDIRs(), type, null);
				}
				LOG.w(TAG, "同步新闻分类信息成功");
				return;
			}
			LOG.w(TAG, "同步新闻分类信息失败：" + mNewsType.msg);
		}
	}

	private void SynchronizationArea() {

		LOG.w(TAG, "同步活动区域数据开始.....");
		List<BaseMode> arealist = ActivityHelp.getActivityArea();
		if (arealist != null) {
			BaseMode.ExeclSql(ActivityType.getDBDIRs(), "delete from "

			+ ActivityType.getTableNames() + " where ext0=3");
			for (BaseMode basemode : arealist) {
				ActivityType mode = (ActivityType) basemode;
				BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
			}
			ActivityType mode = new ActivityType();
			mode.ClassName = "不限";
			mode.ParentID = -88;
			mode.ext0 = 3;
			BaseMode.Save(MutualMode.getDBDIRs(), mode, null);
			LOG.w(TAG, "同步活动区域信息成功");
		} else {
			LOG.w(TAG, "同步活动区域信息失败：返现返回数据为null可能由于网络原因造成.....");
		}
	}

	@Override
	public void onDestroy() {
		LOG.e(TAG, "service destroyed!!!");
		// The poller checks this flag only at the top of each pass, after its sleep.
		this.isRun = false;
		if (d != null) {
			if (d.isShowing())
				d.dismiss();
			d = null;
		}
		mContext = null;
		try {
			// Ending the process also ends the polling thread and any running sync.
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
		}
		LOG.e(TAG, " onDestroy");

	}

}
