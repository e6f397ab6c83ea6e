/*
 * Static factories that build the Intent for each app screen, placing arguments as extras under
 * string keys the target screen reads. Keys are shared with different types: "id" holds an int for
 * HomeActivity and EventGradeActivity but a String elsewhere, and "Code" carries an int or a
 * String depending on the builder. Reading an extra with the wrong typed getter returns the
 * default, so callers and targets must agree on each key and type. getScanningActivity and
 * getArActivity address components in other packages by explicit ComponentName and add
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.bradavo.news.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bradavo.news.db.activity.ActivityCommentMode;
import com.bradavo.news.db.activity.ActivityUser;
import com.bradavo.news.db.news.NewsComment;

import java.util.ArrayList;

public class IntentManager
{

	/**
	 * 获得主界面
	 * 
	 * @return
	 */
	public static Intent getHomeActivity(Context context, int indexid)
	{
		// HomeActivity reads indexid from "id" to choose its first tab (0 home through 4 more).
		// "boolean" is left unset, so its mShowFirst stays false.
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("id", indexid);
		return intent;
	};

	/**
	 * 获得新闻界面
	 * 
	 * @param context
	 * @return
	 */
	public static Intent getNewsHomepageActivity(Context context,
			boolean showFirst)
	{
		Intent intent = new Intent(context, NewsHomepageActivity.class);
		// Uses the same "boolean" key HomeActivity reads from its own intent, so the flag is
		// passed on unchanged.
		intent.putExtra("boolean", showFirst);
		return intent;
	}

	/**
	 * 获得活动界面
	 * 
	 * @param context
	 * @return
	 */
	public static Intent getActivityActivity(Context context)
	{
		Intent intent = new Intent(context, AcitvityAcitivity.class);
		return intent;
	}

	/**
	 * 获得便捷界面
	 * 
	 * @param context
	 * @return
	 */
	public static Intent getConvenienceActivity(Context context)
	{
		Intent intent = new Intent(context, ConvenienceHomepageActivity.class);
		return intent;
	}

	/**
	 * 主界面
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getMainActivity(Context context)
	{
		// HomeActivity starts this as tab 0 under the child id "homepage1".
		Intent intent = new Intent(context, MainActivity.class);
		return intent;
	}

	/**
	 * 活动详细界面
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getEventDetailActivity(Context context,
			int evenDetailid)
	{
		Intent intent = new Intent(context, EventDetailActivity.class);
		// Stored as an int under "Code", while getEventIntroActivity stores a String under the
		// same key.
		intent.putExtra("Code", evenDetailid);
		return intent;
	}

	/**
	 * 活动介绍
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getEventIntroActivity(Context context,
			String eventContent, String title)
	{
		Intent intent = new Intent(context, EventIntroActivity.class);
		intent.putExtra("Code", eventContent);
		intent.putExtra("title", title);
		return intent;
	}

	/**
	 * 评价活动
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getEventGradeActivity(Context context, int evenDetailid)
	{
		Intent intent = new Intent(context, EventGradeActivity.class);
		// "id" holds an int here, not a String as in the news builders.
		intent.putExtra("id", evenDetailid);
		return intent;
	}

	/**
	 * 设置
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getSettingActivity(Context context)
	{
		// Targets MoreActivity, which HomeActivity shows as its fifth tab.
		Intent intent = new Intent(context, MoreActivity.class);
		return intent;
	}

	/**
	 * 新闻详细
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getNewsDetailActivity(Context context,
			String newsContent, String newsId, String newstypeId,
			String commentCount, String newstitle, String sources, String time,
			String author, boolean isjump)
	{
		Intent intent = new Intent(context, NewsDetailActivity.class);
		intent.putExtra("Code", newsContent);
		intent.putExtra("id", newsId);
		intent.putExtra("type", newstypeId);
		// The comment count goes under "types", not a key of its own.
		intent.putExtra("types", commentCount);
		intent.putExtra("title", newstitle);
		intent.putExtra("sources", sources);
		intent.putExtra("time", time);
		intent.putExtra("author", author);
		// isjump is stored under a key equal to the broadcast action HomeActivity listens for. It
		// is only an extra name here and sends no broadcast.
		intent.putExtra("com.bradavo.news.broadcast.action.jump", isjump);
		return intent;
	}

	/**
	 * 发表评价
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getNewsCommentActivity(Context context, String newsId,
			String newsTitle)
	{
		Intent intent = new Intent(context, NewsCommentActivity.class);
		intent.putExtra("id", newsId);
		intent.putExtra("title", newsTitle);
		return intent;
	}

	/**
	 * 全部评论
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getNewsFollowCommentActivity(Context context,
			NewsComment newscomment, String id, String newsTitle)
	{
		Intent intent = new Intent(context, NewsFollowCommentActivity.class);
		intent.putExtra("object", newscomment);
		intent.putExtra("id", id);
		intent.putExtra("title", newsTitle);
		return intent;
	}

	/**
	 * 打开扫描应用
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getScanningActivity(Context context)
	{
		Intent intent = new Intent();
		ComponentName componentName = new ComponentName("com.bradavo.scanning",
				"com.bradavo.scanning.CaptureActivity");
		// Only an explicit component is set, with no action or context class. If that package is
		// not installed, startActivity throws ActivityNotFoundException.
		intent.setComponent(componentName);
		// NEW_TASK lets the caller start it even from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 打开AR应用
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getArActivity(Context context)
	{
		Intent intent = new Intent();
		ComponentName componentName = new ComponentName("com.cqtimes.ar.ui",
				"com.cqtimes.ar.ui.StartActivity");
		// Same explicit-component pattern as getScanningActivity, aimed at a separate application.
		intent.setComponent(componentName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 启动界面
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getStartEventActivity(Context context)
	{
		Intent intent = new Intent(context, StartEventActivity.class);
		return intent;
	}

	/**
	 * 新闻评论
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getNewcommentActivity(Context context, int type,
			String id, String code)
	{
		Intent intent = new Intent(context, NewcommentActivity.class);
		// "type" holds an int here but a String in getNewsDetailActivity and
		// getConvenienceSubparagraphActivity.
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		intent.putExtra("Code", code);
		return intent;
	}

	/**
	 * 活动发表评论
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getEventCommentActivity(Context context, int activitid)
	{
		Intent intent = new Intent(context, EventCommentActivity.class);
		intent.putExtra("Code", activitid);
		return intent;
	}

	/**
	 * 活动全部评论
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getEventFollowCommentActivity(Context context,
			ActivityCommentMode acmode)
	{
		Intent intent = new Intent(context, EventFollowCommentActivity.class);
		intent.putExtra("object", acmode);
		return intent;
	}

	// 登陆
	public static Intent getLoginActivity(Context context, String username,
			boolean isResult)
	{
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("username", username);
		// The flag goes under the literal key on this line, so LoginActivity must read it with
		// exactly the same string.
		intent.putExtra("<br><br>========================<br>", isResult);
		return intent;
	}

	// 注册
	public static Intent getRegisterActivity(Context context)
	{
		Intent intent = new Intent(context, RegisterActivity.class);
		return intent;
	}

	/**
	 * 提示界面
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getNoticeActivity(Context context, String msg,
			String title, String btn1txt, String btn2txt)
	{
		Intent intent = new Intent(context, NoticeActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("msg", msg);
		intent.putExtra("button1txt", btn1txt);
		// btn2txt may be null, as getNoticeNeteError passes.
		intent.putExtra("button2txt", btn2txt);
		return intent;
	}

	/**
	 * 网络错误提示
	 */

	public static Intent getNoticeNeteError(Context context, String error)
	{
		// A null error falls back to the generic R.string.resulterror text. The notice then shows
		// the default title, one OK button and no second button.
		String msg = error == null ? context.getString(R.string.resulterror)
				: error;
		return getNoticeActivity(context, msg,
				context.getString(R.string.default_msg),
				context.getString(R.string.ok), null);
	}

	/**
	 * 用户管理
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getPersonDocumentActivity(Context context)
	{
		Intent intent = new Intent(context, PersonDocumentActivity.class);
		return intent;
	}

	/**
	 * 活动报名编号
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getApplyNumberActivity(Context context,
			ArrayList<ActivityUser> users, String activityName)
	{
		Intent intent = new Intent(context, ApplyNumberActivity.class);
		// putParcelableArrayListExtra only accepts a list of Parcelable elements, so ActivityUser
		// must stay Parcelable for this to compile.
		intent.putParcelableArrayListExtra("object", users);
		intent.putExtra("title", activityName);
		return intent;
	}

	/**
	 * 便捷二级界面
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getConvenienceSubparagraphActivity(Context context,
			String ClassID, String title)
	{
		Intent intent = new Intent(context, ConvenienceSubparagraphActivity.class);
		// The class id is stored under "type" as a String.
		intent.putExtra("type", ClassID);
		intent.putExtra("title", title);
		return intent;
	}

	/**
	 * 便捷详细界面
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getConvenienceDetailActivity(Context context,
			String id, String title, String content, String subtitle)
	{
		Intent intent = new Intent(context, ConvenienceDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		// The body goes under "Msg" with a capital M, unlike the "msg" key NoticeActivity uses.
		intent.putExtra("Msg", content);
		intent.putExtra("types", subtitle);
		return intent;
	}

	/**
	 * 在线预订
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getBookOnlineActivity(Context context, String typename)
	{
		Intent intent = new Intent(context, BookOnlineActivity.class);
		intent.putExtra("type", typename);
		return intent;
	}

	/**
	 * 关于版本
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getAboutActivity(Context context)
	{
		Intent intent = new Intent(context, AboutActivity.class);
		return intent;
	}

	/**
	 * webView
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getCommonWebViewActivity(Context context,
			String url, boolean isjump)
	{
		Intent intent = new Intent(context, CommonWebViewActivty.class);
		intent.putExtra("linkurl", url);
		// Uses the same jump key and meaning as getNewsDetailActivity.
		intent.putExtra("com.bradavo.news.broadcast.action.jump", isjump);
		return intent;
	}

	/**
	 * APK下载/安装界面
	 * 
	 * @param context
	 * @return
	 */

	public static Intent getDownAppActivity(Context context, String apkurl,
			String shortname)
	{
		Intent intent = new Intent(context, UpdataActivity.class);
		intent.putExtra("apkname", shortname);
		intent.putExtra("apkurl", apkurl);
		return intent;
	}

}
