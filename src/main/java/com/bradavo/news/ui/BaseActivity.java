/*
 * Base screen for the app's activities. On creation it hides the title bar and, once per process,
 * creates a thread pool that every subclass shares for background work. It shows and hides a
 * centered loading popup anchored to the view with id root, and logs each lifecycle step. It can
 * also hold one handler message that arrived while the screen was hidden and send it when the
 * screen resumes.
 */
package com.bradavo.news.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.LOG;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 标题：BaseActivity.java
 * </p>
 * <p>
 * 功能： Activity基类
 * </p>
 */
public class BaseActivity extends Activity {

	private static final String TAG = BaseActivity.class.getName();
	/** 无网络或服务器无法连接 异常 */
	public static final int NETCOMMENTERROR = 7001;
	/** 数据或服务解析异常 */
	public static final int RESULTERROR = 8001;
	/** 数据解析成功 */
	public static final int RESULTOK = 8000;
	/** 自定义线程运行时发送的消息 */
	public static final int RUNRUNABLE = 8002;

	public PopupWindow mPopupWindow;

	/**
	 * Static, so every activity uses the same pool; the first onCreate that finds it null creates
	 * it.
	 */
	public static ThreadPoolExecutor mThreadPoolExecutor;

	/** 界面不可见时到达的消息，恢复时再发送 */
	private Message mPending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set; subclasses call setContentView
		// after super.onCreate, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (mThreadPoolExecutor == null) {
			// Three core threads, at most four, and extra idle threads end after 3 seconds; the
			// queue holds three tasks, and when it is full the oldest queued task is dropped to
			// make room.
			mThreadPoolExecutor = new ThreadPoolExecutor(3, 4, 3,
					TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3),
					new ThreadPoolExecutor.DiscardOldestPolicy());
		}
		super.onCreate(savedInstanceState);
	}

	public void ShowLoading() {
		// Built once per activity and reused on later calls.
		if (mPopupWindow == null) {
			mPopupWindow = AndroidHelp.getPopLoading(this);
		}
		// Any exception while showing is ignored, so a failed show only leaves the popup hidden.
		try {
			mPopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER,
					0, 0);
		} catch (Exception e) {
		}
	}

	public void HiddenLoading() {
		try {
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 无论何种情况，activity不能保留时 调用
	 */
	@Override
	protected void onDestroy() {
		LOG.i(TAG, "onDestroy.....");
		// Dismissed here so the popup is not left attached to a window that is going away.
		HiddenLoading();
		super.onDestroy();
	}

	/**
	 * singleTask 或 singletop启动模式 下,多次启动同一activity时调用
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		LOG.i(TAG, "onNewIntent.....");
		super.onNewIntent(intent);
	}

	/**
	 * 系统将要执行resume时调用
	 */
	@Override
	protected void onPause() {
		LOG.i(TAG, "onPause.....");
		super.onPause();
	}

	/**
	 * 在调用onStart之前调用
	 */
	@Override
	protected void onRestart() {
		LOG.i(TAG, "onRestart.....");
		super.onRestart();
	}

	/**
	 * activity即将显示
	 */
	@Override
	protected void onStart() {
		LOG.i(TAG, "onStart.....");
		super.onStart();
	}

	/**
	 * activity将要从界面消失
	 */
	@Override
	protected void onStop() {
		LOG.i(TAG, "onStop.....");
		super.onStop();
	}

	/**
	 * activity获取焦点
	 */
	@Override
	protected void onResume() {
		LOG.i(TAG, "onResume.....");
		super.onResume();
		// Sent once and then cleared, so a later resume does not send it again.
		if (mPending != null) {
			mPending.sendToTarget();
			mPending = null;
		}
	}

	/**
	 * Keeps a handler message that came while the screen was hidden; onResume sends it again to
	 * the same handler.
	 */
	protected void keepUntilResume(Message msg) {
		// Message.obtain(msg) copies what, arguments, obj and target into a new message, because
		// the original is recycled after it is handled; a second call replaces the first kept
		// message.
		mPending = Message.obtain(msg);
	}

}
