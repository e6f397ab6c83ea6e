/*
 * Splash screen that prepares local storage and databases, reports the app start to the server,
 * then opens the home screen. Each onResume runs CheckSystemRunnable on the activity's thread
 * pool; it posts message codes to mHandler, which runs on the main thread and either starts the
 * service and home screen or shows a notice, then finishes. The mOnLine flag is shared between the
 * two threads: onStop and the back key clear it so a check still in progress does not open the
 * home screen. mKey holds the device ID, or a random 16-character string, and is sent with the
 * start report.
 */
package com.bradavo.news.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.activity.ActivityType;
import com.bradavo.news.db.impl.DevErrorMode;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.net.ServerHelp;
import com.bradavo.news.net.synchronous.NewsService;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.FileHelp;
import com.bradavo.news.unit.LOG;
import com.bradavo.widget.HttpImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StartAcivity extends BaseActivity {
	private static final String TAG = StartAcivity.class.getName();
	/**
	 * Cleared by onStop, the back key and the handler; set again in onResume. The background check
	 * opens the home screen only if this is still true when it is read.
	 */
	private boolean mOnLine = true;
	private final static int APPOK = 10001;
	private final static int NOTSDCARD = 10002;
	private final static int COPYFILEERROR = 10003;
	private final static int SENDSERVERINFO = 10004;
	/**
	 * Created on the main thread, so its messages are handled there. UI navigation and finish()
	 * therefore run on the main thread even though the codes are posted from the worker.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case APPOK:
                // The service is started before navigating, so it keeps running after this
                // activity finishes.
                startService(new Intent(NewsService.class.getName()).setPackage(getPackageName()));
                DevErrorMode.SaveErrorinfo(DefaultString.I, "程序启动");
				startActivity(IntentManager.getHomeActivity(StartAcivity.this,0));
				mOnLine = false;
				finish();
				break;
			case NOTSDCARD:
				startActivity(IntentManager.getNoticeActivity(StartAcivity.this,getString(R.string.no_sdcard), getString(R.string.default_msg), getString(R.string.ok), null));
				mOnLine = false;
				finish();
				break;
			case COPYFILEERROR:
				startActivity(IntentManager.getNoticeActivity(StartAcivity.this,"初始化系统失败", getString(R.string.default_msg), getString(R.string.ok), null));
				mOnLine = false;
				finish();
				break;
			case SENDSERVERINFO:
				// The start report is a network call, so it is sent back to the thread pool rather
				// than run on the main thread.
				mThreadPoolExecutor.execute(sendserveruserstart);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		@SuppressWarnings("unused")
		HttpImageView view = (HttpImageView) findViewById(R.id.image);
		 
		System.gc();
		// If no device ID can be read, a random 16-character key is made instead, so mKey is never
		// null when the report is sent.
		mKey = AndroidHelp.getDeiviceID(this);
		if(mKey==null){
			mKey = AndroidHelp.getRandomString(16);
		}
	}

	@Override
	protected void onResume() {
		mOnLine = true;
		// This runs on every resume, so returning to the screen repeats the whole check and may
		// navigate again.
		mThreadPoolExecutor.execute(CheckSystemRunnable);
		super.onResume();

	}
	@Override
	protected void onStop() {
        mOnLine = false;
		super.onStop();
	}

	/**
	 * Runs off the main thread. Without mounted external storage it only posts NOTSDCARD.
	 * Otherwise it creates the directories, then any missing databases, then requests the server
	 * report, copies the base database if needed, and finally decides whether to navigate.
	 */
	private Runnable CheckSystemRunnable = new Runnable() {
		@Override
		public void run() {
			//检查系统目录
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				LOG.e(TAG,"检测系统目录");
				makesdir(DefaultString.ROOTDIR);
				makesdir(DefaultString.APPDIR);
				makesdir(DefaultString.PUBLICTEMPDIR);
				makesdir(DefaultString.PRODIR);
				makesdir(DefaultString.DBDIR);
				makesdir(DefaultString.IMAGEDIR);
				makesdir(DefaultString.DEVDBDIR);
				makesdir(DefaultString.TEMPDIR);
				//删除所有缓存文件
				File ftemp = new File(DefaultString.PUBLICTEMPDIR);
				// listFiles returns null when the path cannot be listed, so the null check avoids
				// a crash. Only direct files are deleted, because a non-empty subdirectory is not
				// removed by delete().
				File[] tfs = ftemp.listFiles();
				if(tfs!=null){
					for(File tf:tfs){
						tf.delete();
					}
				}
				if(!FileHelp.isexitFile(DefaultString.DEVDB)){
					BaseMode.CreateTable(DevErrorMode.getDBDIRs(), DevErrorMode.class, DevErrorMode.getTableNames(), null);
				}
				if(!FileHelp.isexitFile(DefaultString.INTERACTIONDB)){
					BaseMode.CreateTable(UserInfoMode.getDBDIRs(), UserInfoMode.class, UserInfoMode.getTableNames(), null);
				}
				// Posted after the user-info database is created, so the report can read it. The
				// report then runs in parallel with the base database copy.
				mHandler.sendEmptyMessage(SENDSERVERINFO);
				//基础数据库不存在时从资源中拷贝
				if(!FileHelp.isexitFile(DefaultString.DATADB)){
					LOG.e(TAG,"发现基础数据库不存在，准备拷贝出来");
					InputStream is = getResources().openRawResource(R.raw.basedata);
					boolean copyfile = true;
					FileOutputStream fos = null;
					try{
						fos = new FileOutputStream(DefaultString.DATADB);
						byte[] buffer = new byte[1024];
				        int count = 0;
			            // read returns -1 at end of stream, which ends the loop. Each pass writes
			            // only the count bytes actually read from the 1024-byte buffer.
			            while ((count = is.read(buffer)) > 0)
			            {
			                fos.write(buffer, 0, count);
			            }
			            fos.close();
						is.close();
					}catch(FileNotFoundException fnfe){
						copyfile = false;
						fnfe.printStackTrace();
					}catch(IOException ioe){
						copyfile = false;
						ioe.printStackTrace();
					}finally{
						try{
							if(fos!=null) fos.close();
							is.close();
						}catch(IOException e){
						}
						if(!copyfile){
							LOG.e(TAG,"发现基础数据库不存在，拷贝基础数据库失败.....");
							// The partial file is removed so its presence does not pass the
							// existence check on the next launch, and the copy is tried again. The
							// return skips the APPOK step.
							File f = new File(DefaultString.DATADB);
							f.delete();
							mHandler.sendEmptyMessage(COPYFILEERROR);
							return ;
						}
						else{
							LOG.e(TAG,"发现基础数据库不存在，拷贝基础数据成功");
						}
					}
					
				}
				LOG.e(TAG, ""+mOnLine);
				if (mOnLine) {
					// The flag is cleared before the 3-second pause so a second run sees it false.
					// APPOK is sent after the pause without reading the flag again.
					mOnLine = false;
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {

					}
                    mHandler.sendEmptyMessage(APPOK);
				}
				
			} else {
				mHandler.sendEmptyMessage(NOTSDCARD);
			}
		}
		private void makesdir(String path){
			LOG.e(TAG, path);
			File f = new File(path);
			// mkdirs also creates missing parent directories. Its false result for an existing
			// directory is ignored.
			f.mkdirs();
		}
		private void deleteFiles(String path){
			File f = new File(path);
			if(f.exists()){
				f.delete();
			}
		}

	};
	private String mKey;
	private Runnable sendserveruserstart = new Runnable() {

		@Override
		public void run() {
			// With no stored user, an empty user ID is sent with the key.
			UserInfoMode user = UserInfoMode.getUserEntry();
			String userid = "";
			if(user!=null){
				userid = ""+user.UserId;
			}
			boolean isok = ServerHelp.AddUserPage(userid, mKey);
			if(isok){
				LOG.e(TAG, "向服务器发送用户开始使用程序成功");
			}else{
				LOG.e(TAG, "向服务器发送用户开始使用程序失败......");
			}
		}
	};
	/** 活动搜索条件初始化 */
	protected void InitActivitySerchData() {
		// One ActivityType object is reused, with its fields changed before each Save. Entries are
		// grouped by ext0 (0, 2, 4, 5, 6, 7, 8). Every group except ext0 0 starts with an entry
		// whose ParentID is -88, followed by entries numbered from 0 or 1.
		ActivityType mode = new ActivityType();
		mode.ClassName = "所有活动";mode.ParentID=1;mode.ext0=0;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "我关注的活动";mode.ParentID=2;mode.ext0=0;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "我参加的活动";mode.ParentID=3;mode.ext0=0;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "我发布的活动";mode.ParentID=4;mode.ext0=0;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		
		mode.ClassName = "不限";mode.ParentID=-88;mode.ext0=2;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "人气";mode.ParentID=1;mode.ext0=2;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "最新发布";mode.ParentID=2;mode.ext0=2;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		
		mode.ClassName = "不限";mode.ParentID=-88;mode.ext0=4;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "免费";mode.ParentID=0;mode.ext0=4;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "AA制";mode.ParentID=1;mode.ext0=4;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "0-50";mode.ParentID=2;mode.ext0=4;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "50-100";mode.ParentID=3;mode.ext0=4;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "100+";mode.ParentID=4;mode.ext0=4;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		
		mode.ClassName = "不限";mode.ParentID=-88;mode.ext0=5;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "本周内";mode.ParentID=1;mode.ext0=5;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "本月内";mode.ParentID=2;mode.ext0=5;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		
		mode.ClassName = "不限";mode.ParentID=-88;mode.ext0=6;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "线上";mode.ParentID=1;mode.ext0=6;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "线下";mode.ParentID=2;mode.ext0=6;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		
		mode.ClassName = "不限";mode.ParentID=-88;mode.ext0=7;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "单位";mode.ParentID=1;mode.ext0=7;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "个人";mode.ParentID=2;mode.ext0=7;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		
		mode.ClassName = "不限";mode.ParentID=-88;mode.ext0=8;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "进行中";mode.ParentID=1;mode.ext0=8;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
		mode.ClassName = "已结束";mode.ParentID=2;mode.ext0=8;
		BaseMode.Save(ActivityType.getDBDIRs(), mode, null);
	}
	public static String getDateString(){
		Date d = new Date();
		// The output has the form year-month, then day, then a literal 01, then year, month and
		// day with no separators, joined by slashes.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM/dd/01/yyyyMMdd");
		return sf.format(d);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Clearing the flag here keeps a background check that has not yet read it from
			// opening the home screen after the user leaves.
			mOnLine = false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
