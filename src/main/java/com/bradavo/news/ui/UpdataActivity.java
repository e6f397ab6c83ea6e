/*
 * Screen for downloading and installing an app package. The package URL and name come from intent
 * extras. Pressing submit hides the button, shows a progress bar and starts a NetFileRunable into
 * the temp directory on the shared download pool. The download reports back through the
 * NetDownCall methods. Each one moves its UI work to the main thread with runOnUiThread. An error
 * brings the button back, and completion opens the system installer and closes this screen.
 */
package com.bradavo.news.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.images.NetDownCall;
import com.bradavo.news.images.NetFileRunable;
import com.bradavo.news.images.NetThreadPool;
import com.bradavo.news.unit.AndroidHelp;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class UpdataActivity extends BaseActivity implements View.OnClickListener,NetDownCall {
	TextView mTitle,mTitleInfo,mProgressBarInfo;
	Button mButton;
	ProgressBar mProgressBar;
	String mDownurl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installation);
		InitView();
		CheckIntent();
	}
	private void CheckIntent(){
		// Both extras are read on each creation. The URL is kept for a later press of the submit
		// button.
		String url = getIntent().getStringExtra("apkurl");
		String name = getIntent().getStringExtra("apkname");
		if(url==null||name==null){
			finish();
		}
		mDownurl = url;
		mTitle.setText("准备"+name);
	}
	private void InitView() {
		mTitle = (TextView)findViewById(R.id.installation_title);
		mTitleInfo = (TextView)findViewById(R.id.installation_info);
		mButton = (Button)findViewById(R.id.submit);
		mProgressBar = (ProgressBar)findViewById(R.id.progress);
		mProgressBar.setProgress(0);
		mProgressBarInfo = (TextView)findViewById(R.id.progress_info);
	}
	@Override
	protected void onResume() {
		CheckNetWork();
		super.onResume();
	}
	/**
	 * 判断网络状态
	 * @return 网络是否可用
	 */
	private boolean CheckNetWork() {
		boolean result = true;
		// Any negative result from the helper counts as no network. The warning stays shown, and
		// the method returns false so onClick does not start a download.
		if(AndroidHelp.isConnectInternet(this)<0){ 
			mTitleInfo.setText("请注意您的网络不可用");
			result = false;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.submit:
			if(CheckNetWork()){
				//隐藏按钮显示下载界面
				setButtonStatus(false);
				NetFileRunable down;
				try {
					// The activity itself is passed as the callback. If the runnable cannot be
					// built, the button is shown again so the user can retry.
					down = new NetFileRunable(mDownurl, DefaultString.TEMPDIR,UpdataActivity.this);
					NetThreadPool.getEntity().execute(down);
				} catch (UnsupportedEncodingException e) {
					mProgressBarInfo.setText("下载失败请重新尝试");
					setButtonStatus(true);
				}
			}
			break;
		}
	}
	public void setButtonStatus(boolean showbutton){
		if(showbutton){
			mButton.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mProgressBarInfo.setVisibility(View.GONE);
		}else{
			mButton.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBarInfo.setVisibility(View.VISIBLE);
		}
	}
	private void installApk (String filepath){
		File apkfile = new File(filepath);
		if (!apkfile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file Uri and the package-archive MIME type let the system installer handle the
		// downloaded file. A missing file returns without doing anything.
		intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	@Override
	public void ConductDown(final int downloaded, final int total) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The float division keeps small ratios from becoming 0. For example, 1023 of 2048
				// bytes gives 49.95, which the int cast cuts to 49.
				int percent = (int) ((downloaded*1.0f/total)*100);
				mProgressBar.setProgress(percent);
				mProgressBarInfo.setText("下载进度为:"+percent+"%");
			}
		});
		
	}
	@Override
	public void ErrorDown(final String info) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mTitleInfo.setText("下载失败请重新尝试");
				setButtonStatus(true);
			}
		});
	}
	@Override
	public void StartDown(final String info) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mTitleInfo.setText("请您稍后,正在下载...");
			}
		});
	}
	@Override
	public void CompleteDown(final String filepath) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				installApk(filepath);
				// The screen finishes right after handing the file to the installer.
				finish();
			}
		});
	}
}
