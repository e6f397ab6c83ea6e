/*
 * Holds one process-wide thread pool that download tasks are submitted to. The pool is created
 * lazily, and after shoutdownpool discards it, the next execute recreates it.
 */
package com.bradavo.news.images;

import android.util.Log;

import com.bradavo.news.unit.LOG;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

//网络访问管理池
public class NetThreadPool {
	private final static String TAG = NetThreadPool.class.getName();
	private static NetThreadPool mNetThreadPool = null;
	private static ThreadPoolExecutor mThreadPoolExecutor;//线程池

	private NetThreadPool() {
		if (mThreadPoolExecutor == null) {// 懒加载，如果线程池为null那么初始化一个线程池
			createPool();
		}
	}

	private void createPool() {
		// Two core threads, up to four in total; threads beyond the core exit after 3 s idle.
		// Tasks queue only once both core threads are busy, with room for three. With four running
		// and three queued, a new task evicts the oldest queued one.
		mThreadPoolExecutor = new ThreadPoolExecutor(2, 4,
				3L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
						3), new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	//单例
	public static  NetThreadPool getEntity() {
		if (mNetThreadPool == null) {
			mNetThreadPool = new NetThreadPool();
		}
		return mNetThreadPool;
	}
/**
 * 关闭线程池
 */
	public void shoutdownpool() {
		if (mThreadPoolExecutor != null) {
			mThreadPoolExecutor.shutdown();
			// shutdown lets already submitted tasks finish; clearing the field makes the next
			// execute build a fresh pool.
			mThreadPoolExecutor = null;
		}
	}
/**
 * 向线程池添加任务
 * @param runnable
 */
	public void execute(Runnable runnable) {
		
		if (mThreadPoolExecutor == null) {
			Log.e(TAG,
					"when down netfile is find NetThreadPool of mThreadPoolExecutor Initialization is null now  set pool");
			createPool();
		} else {
			LOG.i(TAG, "down netfile start plase waite");
		}
		if(mThreadPoolExecutor != null){
			mThreadPoolExecutor.execute(runnable);
		}
	}
}
