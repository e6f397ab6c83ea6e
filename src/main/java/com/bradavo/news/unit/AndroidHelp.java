/*
 * Static helpers around Android services: they look up the device id and network state, build a
 * random alphanumeric string, check the SD card, create a loading popup, scale a bitmap, make two
 * slide animations for bottom panels, and pass link-tag stripping on to HttpRegex. No helper keeps
 * state between calls.
 */
package com.bradavo.news.unit;

import java.util.Random;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.bradavo.news.ui.R;

/**
 * 与android系统相关的一些帮助方法
 */
public class AndroidHelp {

	private static final String RANDOMCHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * 取得设备号，没有或者取不到时返回null
	 */
	public static String getDeiviceID(Context context) {
		// Any exception from the lookup, such as a SecurityException when the phone-state
		// permission is missing, becomes null, so a caller needs only a null check.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return null;
			}
			String id = tm.getDeviceId();
			// An empty id is treated the same as no id.
			if (id == null || id.length() == 0) {
				return null;
			}
			return id;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 生成n位随机字母数字串
	 */
	public static String getRandomString(int n) {
		// Each of the n characters is drawn uniformly from the 62 in RANDOMCHARS. n = 0 gives an
		// empty string, and a negative n makes the StringBuilder constructor throw.
		Random random = new Random();
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			sb.append(RANDOMCHARS.charAt(random.nextInt(RANDOMCHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 网络连接状态：连接时返回当前网络类型+1（大于0），没有网络返回-1
	 */
	public static int isConnectInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return -1;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			// Adding one keeps every connected result above zero, since
			// ConnectivityManager.TYPE_MOBILE is 0. For example, Wi-Fi (TYPE_WIFI = 1) returns 2.
			return info.getType() + 1;
		}
		return -1;
	}

	/**
	 * sdcard是否已挂载
	 */
	public static boolean CheckSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 加载中的弹出框
	 */
	public static PopupWindow getPopLoading(Activity activity) {
		View view = activity.getLayoutInflater().inflate(R.layout.loading, null);
		// The popup only wraps the loading layout; the caller must show it, and later dismiss it.
		PopupWindow pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		return pop;
	}

	/**
	 * 缩放图片到指定宽高
	 */
	public static Bitmap imageScale(Bitmap bitmap, int width, int height) {
		// Width and height are set independently, so the aspect ratio is not kept; filtering is
		// on.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 从底部进入
	 */
	public static Animation inFromButtonAnimation() {
		// Only Y moves, from one full parent height below the view's place (1.0) to its place
		// (0.0). It takes 300 ms and speeds up as it goes.
		Animation an = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		an.setDuration(300);
		an.setInterpolator(new AccelerateInterpolator());
		return an;
	}

	/**
	 * 从底部退出
	 */
	public static Animation outToButtonAnimation() {
		// The mirror of the entry animation: Y goes from 0.0 to one parent height below, in 300
		// ms, speeding up.
		Animation an = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);
		an.setDuration(300);
		an.setInterpolator(new AccelerateInterpolator());
		return an;
	}

	/**
	 * 去掉超链接标签
	 */
	public static String SubHtmlA(String html) {
		return HttpRegex.SubHtmlA(html);
	}
}
