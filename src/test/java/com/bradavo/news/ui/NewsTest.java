/*
 * Robolectric tests of the news section: openNews starts the app, waits until the service has
 * stored the news classes, optionally deletes some, opens the News tab and waits for the hot
 * page's ten rows. Static helpers read and tap the current ViewFlipper page's ListView, counting
 * only data rows between headers and footers. Tests then cover the class strip, paging and
 * refresh, the Other class list, article detail, and posting comments with and without login,
 * including a result that comes while the screen is stopped. home is set by openNews and read by
 * tests that wait for a tab change.
 */
package com.bradavo.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.db.news.NewType;
import com.bradavo.news.db.news.NewsComment;
import com.bradavo.news.net.NewsHelp;
import com.bradavo.news.net.ServerHelp;
import com.bradavo.widget.GraphicViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private HomeActivity home;

	private NewsHomepageActivity openNews() {
		return openNews(null);
	}

	/**
	 * Starts the app, lets its service store the news classes, deletes those that drop selects (a
	 * where clause, "" for all; null keeps all), opens the News tab and waits for the hot page.
	 */
	private NewsHomepageActivity openNews(String drop) {
		home = AppHost.startApp().get();
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof MainActivity, 5000);
		// Seven stored classes mean the service's sync has finished, so a later delete cannot be
		// undone by a late write.
		AppHost.waitUntil(() -> {
			List<BaseMode> l = BaseMode.SelectList(NewType.getDBDIRs(), "select * from newtype", NewType.class, null);
			return l != null && l.size() == 7;
		}, 10000);
		if (drop != null)
			BaseMode.ExeclSql(NewType.getDBDIRs(), "delete from newtype" + drop);
		NewsHomepageActivity news = (NewsHomepageActivity) AppHost.openTab(home, R.id.news);
		// Classes fetched from the server give the flipper its pages only once they come.
		AppHost.waitUntil(() -> news.findViewById(R.id.list) != null && rows(page(news)) == 10, 10000);
		return news;
	}

	/**
	 * Only the flipper's current page is read, so after a strip tap this returns the newly shown
	 * class's list.
	 */
	private static ListView page(Activity news) {
		return (ListView) ((ViewFlipper) news.findViewById(R.id.contain)).getCurrentView().findViewById(R.id.list);
	}

	/**
	 * Counts data rows only, e.g. 12 news with one header and one footer give a count of 14 and 12
	 * rows.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of view id in row i of the list, as its adapter draws it. */
	private static String row(ListView list, int i, int id) {
		// The header offset makes i 0 the first data row, and a fresh view is drawn from the
		// adapter rather than read from the screen.
		return AppHost.text(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list), id);
	}

	private static void tapRow(ListView list, int i) {
		int pos = list.getHeaderViewsCount() + i;
		// Clicks by adapter position, header offset included, then idles the main looper so work
		// posted by the click runs before the test goes on.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapFooter(ListView list) {
		// The footer is the last adapter item; clicking it asks for the next page.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	/** A finger dragging the list down from its top and letting go. */
	private static void pullDown(ListView list) {
		// Forty moves in 25 px steps drag from the top to 1000 px; event times reuse the y value
		// as milliseconds.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int y = 25; y <= 1000; y += 25)
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 0, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 1000, 0));
	}

	/** Opens the first article of the hot page. */
	private ActivityController<NewsDetailActivity> openArticle() {
		NewsHomepageActivity news = openNews();
		tapRow(page(news), 0);
		return AppHost.next(news, NewsDetailActivity.class);
	}

	private static void login() {
		// Logging in must also store a user entry, since the comment screens read the stored user.
		assertNotNull(ServerHelp.Login("demo", "123456"));
		assertNotNull(UserInfoMode.getUserEntry());
	}

	@Test
	public void stripShowsClassesAndPagesLoadTheirNews() {
		NewsHomepageActivity news = openNews();
		LinearLayout strip = (LinearLayout) news.findViewById(R.id.newstype);
		// Six strip entries whose ids start at 2000; id 2005 is the Other entry.
		assertEquals(6, strip.getChildCount());
		assertEquals("Headlines", AppHost.text(strip, 2000));
		assertEquals(news.getString(R.string.other), AppHost.text(strip, 2005));
		GraphicViews graphic = (GraphicViews) news.findViewById(R.id.graphic);
		assertEquals("Headlines news 1", ((TextView) graphic.getChildAt(1)).getText().toString());
		assertEquals("Headlines news 1", row(page(news), 0, R.id.title));

		// Entry 3 shows the world class: ten rows first, the footer adds two for twelve, a second
		// footer tap only shows the all-shown toast, and pulling down reloads the first ten.
		strip.getChildAt(3).performClick();
		ListView world = page(news);
		AppHost.waitUntil(() -> rows(world) == 10, 10000);
		assertEquals("World news 1", row(world, 0, R.id.title));
		assertEquals(news.getString(R.string.source, "Sample Times"), row(world, 0, R.id.source));
		tapFooter(world);
		AppHost.waitUntil(() -> rows(world) == 12, 10000);
		assertEquals("World news 12", row(world, 11, R.id.title));
		tapFooter(world);
		AppHost.waitUntil(() -> "全部新闻已显示".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(12, rows(world));
		pullDown(world);
		AppHost.waitUntil(() -> rows(world) == 10, 10000);
	}

	@Test
	public void classesFetchedWhenNoneAreStoredGetTheirStrip() {
		// With no classes stored the screen must fetch them from the server and still build six
		// entries ending in Other.
		NewsHomepageActivity news = openNews("");
		LinearLayout strip = (LinearLayout) news.findViewById(R.id.newstype);
		assertEquals(6, strip.getChildCount());
		assertEquals(news.getString(R.string.other), AppHost.text(strip, 2005));
	}

	@Test
	public void otherTabAfterFewerClassesListsTheOthers() {
		// Deleting the classes with ext0 3 and 4 leaves a four-entry strip whose last entry, index
		// 3, is Other and lists two classes, Sports first.
		NewsHomepageActivity news = openNews(" where ext0 between 3 and 4");
		LinearLayout strip = (LinearLayout) news.findViewById(R.id.newstype);
		assertEquals(4, strip.getChildCount());
		strip.getChildAt(3).performClick();
		assertEquals(2, rows(page(news)));
		assertEquals("Sports", row(page(news), 0, R.id.name));
	}

	@Test
	public void otherRowOpensThatClassAndBackReturnsToNews() {
		NewsHomepageActivity news = openNews();
		// 2005 is the Other entry's id when all classes are stored.
		news.findViewById(2005).performClick();
		ListView others = page(news);
		assertEquals(2, rows(others));
		assertEquals("Sports", row(others, 0, R.id.name));
		tapRow(others, 0);
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof OtherNewActivity, 5000);
		Activity other = AppHost.currentTab(home);
		assertEquals("Sports", AppHost.text(other, R.id.titlebar_centerTextView));
		ListView list = (ListView) other.findViewById(R.id.list);
		AppHost.waitUntil(() -> rows(list) == 10, 10000);
		tapRow(list, 1);
		// waitForActivity returns the started intent; tapping row 1 must carry the second news
		// title.
		Intent detail = AppHost.waitForActivity(other, 5000);
		assertEquals("Sports news 2", detail.getStringExtra("title"));

		// The left title button returns the frame to the news tab.
		other.findViewById(R.id.titlebar_left1).performClick();
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof NewsHomepageActivity, 5000);
	}

	@Test
	public void articleShowsItsTextAndCount() {
		NewsDetailActivity detail = openArticle().get();
		assertEquals("Headlines news 1", AppHost.text(detail, R.id.newsTitle));
		assertEquals("Sample Times", AppHost.text(detail, R.id.comefrom));
		WebView web = (WebView) detail.findViewById(R.id.webview);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The html is passed as the assertion message so a failure shows what was loaded.
		assertTrue(html, html.startsWith("<html><p>Headlines news item 1, made by the stand-in server.</p>"));
		int count = Integer.parseInt(AppHost.text(detail, R.id.titlebar_right1));
		assertTrue(count >= 2);
	}

	@Test
	public void loggedInCommentIsPostedListedAndCounted() {
		ActivityController<NewsDetailActivity> ctl = openArticle();
		NewsDetailActivity detail = ctl.get();
		login();
		// The count is read before posting, and nanoTime makes the text unique so row 0 can be
		// told from earlier comments.
		int before = Integer.parseInt(AppHost.text(detail, R.id.titlebar_right1));
		String mine = "Nice one " + System.nanoTime();
		((EditText) detail.findViewById(R.id.comment)).setText(mine);
		detail.findViewById(R.id.issue).performClick();
		ActivityController<NewsCommentActivity> comments = AppHost.next(detail, NewsCommentActivity.class);
		// The detail screen is stopped while the comment list shows; restarting it must show the
		// count raised by one.
		ctl.pause().stop();
		ListView list = (ListView) comments.get().findViewById(R.id.list);
		AppHost.waitUntil(() -> rows(list) == before + 1, 10000);
		// Rows read user name, a colon, then the content, newest first.
		assertEquals("demo:" + mine, row(list, 0, R.id.text));
		assertEquals("来自时报微门户(Android)", row(list, 0, R.id.source));
		ctl.restart().resume();
		assertEquals(before + 1 + "", AppHost.text(detail, R.id.titlebar_right1));
	}

	@Test
	public void articleCommentNeedsLoginAndTwoCharacters() {
		NewsDetailActivity detail = openArticle().get();
		// Deleting the stored user makes the comment tap open the login screen instead of posting.
		BaseMode.ExeclSql(UserInfoMode.getDBDIRs(), "delete from " + UserInfoMode.getTableNames());
		((EditText) detail.findViewById(R.id.comment)).setText("Hello");
		detail.findViewById(R.id.issue).performClick();
		assertEquals(LoginActivity.class.getName(), AppHost.waitForActivity(detail, 1000).getComponent().getClassName());

		login();
		((EditText) detail.findViewById(R.id.comment)).setText(" a ");
		detail.findViewById(R.id.issue).performClick();
		AppHost.waitUntil(() -> "评论文字字数不合要求".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void writingACommentCountsRefusesShortAndPostsToTheList() {
		NewsDetailActivity detail = openArticle().get();
		login();
		detail.findViewById(R.id.titlebar_right1).performClick();
		ActivityController<NewsCommentActivity> ctl = AppHost.next(detail, NewsCommentActivity.class);
		NewsCommentActivity comments = ctl.get();
		ListView list = (ListView) comments.findViewById(R.id.list);
		AppHost.waitUntil(() -> rows(list) > 0, 10000);
		int before = rows(list);
		tapFooter(list);
		// The all-data toast after one footer tap shows the first load already held every comment.
		AppHost.waitUntil(() -> comments.getString(R.string.alldatashow).equals(ShadowToast.getTextOfLatestToast()), 10000);
		comments.findViewById(R.id.titlebar_right1).performClick();
		Intent write = AppHost.waitForActivity(comments, 1000);
		assertEquals(1, write.getIntExtra("type", -1));
		NewcommentActivity newc = Robolectric.buildActivity(NewcommentActivity.class, write).setup().get();
		EditText edit = (EditText) newc.findViewById(R.id.commentText);
		// The counter starts at 140 and falls by one per character typed.
		assertEquals("您还可以输入140字", AppHost.text(newc, R.id.residueCharacters));
		edit.setText("   ");
		newc.findViewById(R.id.titlebar_right1).performClick();
		assertEquals(newc.getString(R.string.comment_small), edit.getError().toString());
		// Typing 150 characters is capped at 140 by the field, leaving the counter at 0.
		edit.setText(new String(new char[150]).replace('\0', 'x'));
		assertEquals(140, edit.length());
		assertEquals("您还可以输入0字", AppHost.text(newc, R.id.residueCharacters));

		String mine = "Well said " + System.nanoTime();
		edit.setText(mine);
		assertEquals("您还可以输入" + (140 - mine.length()) + "字", AppHost.text(newc, R.id.residueCharacters));
		newc.findViewById(R.id.titlebar_right1).performClick();
		AppHost.waitUntil(newc::isFinishing, 10000);
		assertEquals(newc.getString(R.string.newscommentsuccess), ShadowToast.getTextOfLatestToast());
		// The result is delivered by hand because the writing screen was built apart from the
		// comment list; the pause and resume then reload the list.
		shadowOf(comments).receiveResult(write, shadowOf(newc).getResultCode(), shadowOf(newc).getResultIntent());
		ctl.pause().resume();
		AppHost.waitUntil(() -> rows(list) == before + 1, 10000);
		assertEquals("demo:" + mine, row(list, 0, R.id.text));
		comments.findViewById(R.id.titlebar_left1).performClick();
		// commentcount returns how many comments were added while the list was open, here one.
		assertEquals(1, shadowOf(comments).getResultIntent().getIntExtra("commentcount", 0));
	}

	@Test
	public void commentSentWhileAwayIsConfirmedOnReturn() {
		Intent write = IntentManager.getNewcommentActivity(AppHost.startApp().get(), 1, "2", "0");
		login();
		ActivityController<NewcommentActivity> ctl = Robolectric.buildActivity(NewcommentActivity.class, write).setup();
		NewcommentActivity newc = ctl.get();
		String mine = "Away " + System.nanoTime();
		((EditText) newc.findViewById(R.id.commentText)).setText(mine);
		newc.findViewById(R.id.titlebar_right1).performClick();
		ctl.pause().stop();
		// The wait ends when the server lists this comment first for article "2"; the pause and
		// idle then let the send result arrive while the screen is stopped, so resuming must show
		// the success toast and finish.
		AppHost.waitUntil(() -> mine.equals(((NewsComment) NewsHelp.getNewsCommentList("2", 1).list.get(0)).Content), 10000);
		AppHost.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		ctl.restart().resume();
		AppHost.waitUntil(newc::isFinishing, 5000);
		assertEquals(newc.getString(R.string.newscommentsuccess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followCommentAndPreviewShowTheirComment() {
		NewsComment c = new NewsComment();
		c.UserName = "demo";
		c.Content = "First!";
		c.SonCount = 3;
		c.creatTime = "today";
		// The comment is passed in the intent; its three replies show as "(3)" while the list
		// shows six rows.
		Intent i = IntentManager.getNewsFollowCommentActivity(AppHost.startApp().get(), c, "1", "Headlines news 1");
		NewsFollowCommentActivity follow = Robolectric.buildActivity(NewsFollowCommentActivity.class, i).setup().get();
		assertEquals("demo@First!", AppHost.text(follow, R.id.commentBody));
		assertEquals("(3)", AppHost.text(follow, R.id.comment));
		assertEquals(6, rows((ListView) follow.findViewById(R.id.list)));
		// The preview screen shows a fixed time string.
		XMLText preview = Robolectric.buildActivity(XMLText.class).setup().get();
		assertEquals("2月13日 11:14 发表", AppHost.text(preview, R.id.time));
	}
}
