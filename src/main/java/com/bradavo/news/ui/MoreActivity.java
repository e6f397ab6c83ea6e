/*
 * Runs the "more" screen. The cache text is refreshed each time the screen starts, and the click
 * handler dispatches by view id. It can clear cached files, open the personal document screen (or
 * log in first), share the app by SMS, send a feedback jump broadcast, open the about screen, and
 * launch the AR or scanning screens. When the AR or scanning screen cannot be launched, it opens a
 * download screen instead.
 */
package com.bradavo.news.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.news.ui.R;
import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.unit.AndroidHelp;
import com.bradavo.news.unit.FileHelp;
import com.bradavo.news.unit.LOG;

import java.io.File;

/**
 * 更多
 */
public class MoreActivity extends Activity implements View.OnClickListener {
	private static final String TAG = MoreActivity.class.getName();
	
	private TextView mCacheText;
	/**存储空间*/
	private TextView mStorage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_more_activity);
		initView();
	}

	private void initView() {

		TextView title = ((TextView) findViewById(R.id.titlebar_centerTextView));
		title.setText(R.string.more);
		mCacheText = (TextView) findViewById(R.id.cachetext);
		mStorage = (TextView) findViewById(R.id.storages);

	}

	
	@Override
	protected void onStart() {
		// Called in onStart, so the size is recomputed whenever the screen becomes visible again.
		ShowCache();
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * The size is computed only when CheckSdcard passes. Any exception leaves Cachesize null,
	 * which shows the no_sdcard text; otherwise the formatted size fills the nowcache format
	 * string.
	 */
	private void ShowCache(){
		String Cachesize = null;
		if(AndroidHelp.CheckSdcard()){
			File f = new File(DefaultString.PRODIR);
			try {
				Cachesize = FileHelp.FormetFileSize(FileHelp.getFileSize(f));
			} catch (Exception e) {
				Cachesize = null;
				e.printStackTrace();
			}
		}
		if(Cachesize == null){
			mCacheText.setText(R.string.no_sdcard);
		}else{
			mCacheText.setText(getString(R.string.nowcache, Cachesize));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.storage:
			// With no stored user entry, login is started for a result with RRQUESTCODE1;
			// otherwise the personal document screen opens directly.
			UserInfoMode user = UserInfoMode.getUserEntry();
			if(user == null){
				this.startActivityForResult(IntentManager.getLoginActivity(this, "", true), DefaultString.RRQUESTCODE1);
			}else{
				startActivity(IntentManager.getPersonDocumentActivity(this));
			}
			
			break;
		case R.id.cachelayout:
			DeleteTempFile();
			break;
		case R.id.recommend:
			// If no activity can handle this SMS intent, startActivity throws; the catch turns
			// that into a "not supported" toast.
			Intent intents = new Intent(Intent.ACTION_VIEW);
			intents.putExtra("sms_body",
					"快讯下载新闻app[iPhone,android] http://mobile.news.example:88/mobile/index.html 下载哦");
			intents.setType("vnd.android-dir/mms-sms");
			try {
				startActivity(intents);
			} catch (Exception e) {
				Toast.makeText(this, "设备不支持", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.feedback:
			// The jump is sent as a broadcast with type 6 (feedback), for a receiver to act on
			// rather than this screen.
			Intent intent = new Intent("com.bradavo.news.broadcast.action.jump");
			intent.putExtra("type", 6);// 6 -> 意见反馈;
			sendBroadcast(intent);
			break;
		case R.id.about:
			startActivity(IntentManager.getAboutActivity(this));
			break;
		case R.id.ar:
			// When the target screen cannot be started, the exception sends the user to the
			// download screen for the matching URL constant instead.
			try {
				startActivity(IntentManager.getArActivity(this));
			} catch (Exception e) {
				startActivity(IntentManager.getDownAppActivity(this,DefaultString.DOWNARURL,"安装随手动"));
			}
			break;
		case R.id.scanning:
			try {
				startActivity(IntentManager.getScanningActivity(this));
			} catch (Exception e) {
				startActivity(IntentManager.getDownAppActivity(this,DefaultString.DOWNSCANNINGURL,"安装新闻二维码扫描"));
			}
			
			break;
		}
	}
	/**
	 * Deletes the direct entries of the public temp directory, then clears the image and temp
	 * directories through FileHelp, then redisplays the cache size. Without an SD card nothing is
	 * deleted and a toast is shown.
	 */
	private void DeleteTempFile(){
		if(AndroidHelp.CheckSdcard()){
			File ftemp = new File(DefaultString.PUBLICTEMPDIR);
			File[] tfs = ftemp.listFiles();
			if(tfs != null){
				for(File tf : tfs){
					tf.delete();
				}
			}
			FileHelp.DeleDirFile(new File(DefaultString.IMAGEDIR), false);
			FileHelp.DeleDirFile(new File(DefaultString.TEMPDIR), false);
			ShowCache();
		}else{
			Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the request and result codes; the login result triggers no further action
		// here.
		LOG.e(TAG, requestCode+":"+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
