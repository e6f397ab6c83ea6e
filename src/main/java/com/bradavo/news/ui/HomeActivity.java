/*
 * Hosts a five-tab bottom bar whose screens run as child activities embedded in a frame layout. A
 * tab tap, a MOVE handler message or a "jump" broadcast all lead to ChangButton. ChangButton
 * resets the previous tab's icon, highlights the new one, slides the MoveTable marker and calls
 * ChangeActivity, which starts or reuses the child under a fixed id and swaps its decor view into
 * the frame. The LocalActivityManager gets its create, resume, pause and destroy dispatches from
 * this activity's own lifecycle. The receiver is registered in onResume and unregistered in
 * onPause, so those two calls must stay paired.
 */
package com.bradavo.news.ui;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.unit.LOG;
import com.bradavo.widget.MoveTable;

import java.io.File;

public class HomeActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = HomeActivity.class.getName();
	private static final int INDEXID = 1000;
	private FrameLayout mFrameLayout;
	private LinearLayout mLinearLayout;
	private MoveTable mMoveTable;
	private ImageView lastImageView;
	/**
	 * One shared instance serves as the background of every tab that loses the highlight in
	 * changLastImage.
	 */
	private ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);

	private LocalActivityManager mLocalActivityManager; // 管理根activity
	private Bundle bundle;// 管理根activity需要的参数
	/**
	 * ChangeActivity compares new decor views against this one, so it must always be the view
	 * currently attached to mFrameLayout, or null before the first switch.
	 */
	private View mLaunchedView =null; // 获的的根window（视图）

	/**
	 * Read from the "boolean" extra and passed on only to the news tab's intent.
	 */
	private boolean mShowFirst = false;// 是否首次启动此页面

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_home_activity);
		bundle = savedInstanceState;
		mLocalActivityManager = getLocalActivityManager();
		// Create is dispatched before any child is started, so that later startActivity calls in
		// ChangeActivity run on a created manager and can restore saved child state from bundle.
		mLocalActivityManager.dispatchCreate(bundle);
		InitView();
		// The "id" extra, written by IntentManager.getHomeActivity, picks the first tab: 0 home
		// through 4 more, with 0 as the default; any other value selects no tab.
		int index = getIntent().getIntExtra("id", 0);
		mShowFirst = getIntent().getBooleanExtra("boolean", false); // 默认未启动
		Message msg = new Message();
		msg.what = MOVE;
		msg.arg1 = index;
		// The tab is not selected inline. The handler later calls performClick on the matching
		// tab, so the start follows the same onClick and ChangButton path as a user tap.
		mHandler.sendMessageDelayed(msg, 150);

	}

	private void InitView()
	{
		mFrameLayout = (FrameLayout) findViewById(R.id.framelayout);
		mLinearLayout = (LinearLayout) findViewById(R.id.buttongroup);
		mMoveTable = (MoveTable) findViewById(R.id.movetable);
		mMoveTable.setMarkid(R.drawable.button_select);

		findViewById(R.id.home).setOnClickListener(this);
		findViewById(R.id.news).setOnClickListener(this);
		findViewById(R.id.activity).setOnClickListener(this);
		findViewById(R.id.conve).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);
		// Home starts highlighted so the first changLastImage call has a previous tab to reset.
		lastImageView = (ImageView) findViewById(R.id.home);
		lastImageView.setImageResource(R.drawable.home_pre);
		lastImageView.setBackgroundResource(R.drawable.homebuttonselect);

	}

	/**
	 * Every case keeps the same order: changLastImage resets the old tab and stores the new view
	 * in lastImageView, so the next two lines style the new tab. Example: index 2 highlights
	 * R.id.activity and starts the child "homepage3". Indexes outside 0–4 change nothing.
	 */
	private void ChangButton(int index)
	{
		switch (index)
		{
		case 0:
			changLastImage(findViewById(R.id.home));
			lastImageView.setImageResource(R.drawable.home_pre);
			lastImageView.setBackgroundResource(R.drawable.homebuttonselect);
			mMoveTable.move(lastImageView);
			ChangeActivity("homepage1", IntentManager
					.getMainActivity(HomeActivity.this));
			break;
		case 1:
			changLastImage(findViewById(R.id.news));
			lastImageView.setImageResource(R.drawable.news_pre);
			lastImageView.setBackgroundResource(R.drawable.homebuttonselect);
			// Passing findViewById here is equivalent to lastImageView, which changLastImage has
			// just set to this same view.
			mMoveTable.move(findViewById(R.id.news));
			ChangeActivity("homepage2", IntentManager
					.getNewsHomepageActivity(HomeActivity.this, mShowFirst));
			break;
		case 2:
			changLastImage(findViewById(R.id.activity));
			lastImageView.setImageResource(R.drawable.activity_pre);
			lastImageView.setBackgroundResource(R.drawable.homebuttonselect);
			mMoveTable.move(lastImageView);
			ChangeActivity("homepage3", IntentManager
					.getActivityActivity(HomeActivity.this));
			break;
		case 3:
			changLastImage(findViewById(R.id.conve));
			lastImageView.setImageResource(R.drawable.conve_pre);
			lastImageView.setBackgroundResource(R.drawable.homebuttonselect);
			mMoveTable.move(lastImageView);
			ChangeActivity("homepage4", IntentManager
					.getConvenienceActivity(HomeActivity.this));
			break;
		case 4:
			changLastImage(findViewById(R.id.more));
			lastImageView.setImageResource(R.drawable.more_pre);
			lastImageView.setBackgroundResource(R.drawable.homebuttonselect);
			mMoveTable.move(lastImageView);
			ChangeActivity("homepage5", IntentManager
					.getSettingActivity(HomeActivity.this));
			break;
		}
	}

	private LocalActivityManager getLocalActivityManager()
	{
		// The true argument is single mode, in which the manager keeps only one child activity
		// resumed at a time.
		return new LocalActivityManager(this, true);
	}

	private void ChangeActivity(String id, Intent intent)
	{
		// Repeating an id lets the manager hand back the child already running under it instead of
		// always building a new one.
		Window w = mLocalActivityManager.startActivity(id, intent);
		final View wd = w != null ? w.getDecorView() : null;// 获得window层
		// The old view is detached only when a different view replaces it. Tapping the active tab
		// again gives the same view, so it is neither removed nor re-added to a parent it already
		// has.
		if (mLaunchedView != wd && mLaunchedView != null)
		{
			if (mLaunchedView.getParent() != null)
			{
				// 从父类移除
				mFrameLayout.removeView(mLaunchedView);
				// 清除缓存view
				mLaunchedView.destroyDrawingCache();
			}
		}
		if (mLaunchedView == null || mLaunchedView != wd)
		{
			mLaunchedView = wd;
			if (mLaunchedView != null)
			{
				mLaunchedView.invalidate();
				// The child's window must be able to take focus in touch mode to receive input,
				// and FOCUS_AFTER_DESCENDANTS lets its own widgets take focus first.
				mLaunchedView.setFocusableInTouchMode(true);// 前端显示
				((ViewGroup) mLaunchedView)
						.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			}
			if (mFrameLayout == null)
				mFrameLayout = (FrameLayout) findViewById(R.id.framelayout);
			mFrameLayout.addView(mLaunchedView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.home:
			ChangButton(0);
			break;
		case R.id.news:
			ChangButton(1);
			break;
		case R.id.activity:
			ChangButton(2);
			break;
		case R.id.conve:
			ChangButton(3);
			break;
		case R.id.more:
			ChangButton(4);
			break;
		}
	}

	/**
	 * Reverts the highlighted tab to its idle icon and transparent background, then records v as
	 * the highlighted tab. Callers style v only after this call.
	 */
	private void changLastImage(View v)
	{
		if (lastImageView != null)
		{
			switch (lastImageView.getId())
			{
			case R.id.home:
				lastImageView.setImageResource(R.drawable.home);
				lastImageView.setBackgroundDrawable(transparentDrawable);
				break;
			case R.id.news:
				lastImageView.setImageResource(R.drawable.news);
				lastImageView.setBackgroundDrawable(transparentDrawable);
				break;
			case R.id.activity:
				lastImageView.setImageResource(R.drawable.activity);
				lastImageView.setBackgroundDrawable(transparentDrawable);
				break;
			case R.id.conve:
				lastImageView.setImageResource(R.drawable.conve);
				lastImageView.setBackgroundDrawable(transparentDrawable);
				break;
			case R.id.more:
				lastImageView.setImageResource(R.drawable.more);
				lastImageView.setBackgroundDrawable(transparentDrawable);
				break;
			}
		}
		lastImageView = (ImageView) v;

	}

	BroadCast mBroadCast;

	/**
	 * Only onResume calls this, and onPause unregisters mBroadCast. Registering anywhere else
	 * would replace the field and leave an earlier receiver that is never removed.
	 */
	void regeisteBroadcast()
	{
		mBroadCast = new BroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bradavo.news.broadcast.action.jump");
		registerReceiver(mBroadCast, filter);
	}

	/**
	 * The "type" extra chooses what happens. Values 0–4 switch tabs as a tap would, and 5 and 6
	 * show another screen in the frame without moving the tab highlight. A missing extra gives -1,
	 * which, like other values, is ignored.
	 */
	class BroadCast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			LOG.e(TAG, action);
			if (action.equals("com.bradavo.news.broadcast.action.jump"))
			{
				int destination = intent.getIntExtra("type", -1);
				switch (destination)
				{
				case 5:// 其他新闻列表
					// The received intent is reused, so setClass only changes its target and the
					// child gets every extra the broadcast carried.
					intent.setClass(HomeActivity.this, OtherNewActivity.class);
					String types=intent.getStringExtra("types");
					// Each "types" value gets its own child id, e.g. "3" gives "othernewlist3". A
					// missing extra concatenates to "othernewlistnull".
					ChangFrameLayout("othernewlist"+types, intent);
					break;
				case 6:// 问题反馈
					intent.setClass(HomeActivity.this, FeefbackActivity.class);
					ChangFrameLayout("FeefbackActivity", intent);
					break;
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					ChangButton(destination);
					break;
				}

			}
		}
	}

	/**
	 * 跳转
	 * 
	 * @param id
	 * @param intent
	 */
	public void ChangFrameLayout(String id, Intent intent)
	{
		ChangeActivity(id, intent);
	}

	@Override
	protected void onDestroy()
	{
		// isFinishing tells the manager whether the children are being finished for good or only
		// destroyed with the host.
		mLocalActivityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause()
	{
		// Pairs with the registration in onResume, so a receiver exists only while this activity
		// is resumed.
		unregisterReceiver(mBroadCast);
		mLocalActivityManager.dispatchPause(isFinishing());
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		regeisteBroadcast();
		super.onResume();
		// The children are resumed only after the host's own super.onResume has run.
		mLocalActivityManager.dispatchResume();
	}

	// 设为锁屏窗口类型以拦截Home键（只在2.x上可行：之后的系统不许改已添加窗口的类型，会抛异常）
	@Override
	public void onAttachedToWindow()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returnValue = false;
		switch (keyCode)
		{
		// Back is consumed (returns true) and opens a dialog that can't be dismissed by touching
		// outside; only the positive button quits.
		case KeyEvent.KEYCODE_BACK:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("你确定要退出程序?")
					.setCancelable(false)
					.setTitle("退出提示")
					.setIcon(R.drawable.icon)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,
										int id)
								{
									// shutdown still runs the deletion task that is already queued
									// but refuses new ones. The field is then cleared, and finish
									// proceeds while the files are deleted in the background.
									mThreadPoolExecutor
											.execute(deleteImage);
									mThreadPoolExecutor.shutdown();
									mThreadPoolExecutor = null;
									finish();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			returnValue = true;
			break;
		// 退出桌面图标显示第一个
		case KeyEvent.KEYCODE_HOME:
			// Queues a switch back to the home tab. With no break, execution falls through to
			// default, so super.onKeyDown decides the return value.
			Message msg = new Message();
			msg.what = MOVE;
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
		default:
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	Runnable deleteImage = new Runnable()
	{

		@Override
		public void run()
		{
			// listFiles returns null when the path is not a readable directory.
			File[] fs = new File(DefaultString.IMAGEDIR).listFiles();
			// 目录不存在时没有可删除的图片
			if (fs == null)
			{
				return;
			}
			// Only direct entries are deleted and each result is ignored, so a non-empty
			// subdirectory stays.
			for (File f : fs)
			{
				f.delete();
			}
		}
	};

	/**
	 * Message code that tells this handler to select a tab, with the tab index in arg1.
	 */
	private static final int MOVE = 20001;
	/**
	 * Created on the UI thread, so performClick runs there and follows the same onClick path as a
	 * touch. An arg1 outside 0–4 is ignored.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case MOVE:
				final int index = msg.arg1;
				switch (index)
				{
				case 0:
					findViewById(R.id.home).performClick();
					break;
				case 1:
					findViewById(R.id.news).performClick();
					break;
				case 2:
					findViewById(R.id.activity).performClick();
					break;
				case 3:
					findViewById(R.id.conve).performClick();
					break;
				case 4:
					findViewById(R.id.more).performClick();
					break;
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
}
