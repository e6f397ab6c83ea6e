/*
 * Robolectric tests drive the app's home screen through AppHost: each test starts the app, waits
 * until the home tab shows its paged tiles, then switches tabs, sends jump broadcasts, swipes
 * pages, taps tiles or refreshes, and checks the resulting tab, started intent, toast or popup.
 * openHomePage sets the shared fields shell, home and pages, so it must run before tile or any
 * field use in a test. The last test builds single tile adapters on a bare Activity to check how a
 * tile's link becomes the web screen's address.
 */
package com.bradavo.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.news.NewsHomeMode;
import com.bradavo.news.ui.adapter.ReCommendImage;
import com.bradavo.news.ui.adapter.ReCommendImageText;
import com.bradavo.widget.ScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;

import stubs.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Kept so a test can pause, stop, restart and resume the home activity around an asynchronous
	 * result.
	 */
	private ActivityController<HomeActivity> shell;
	private HomeActivity home;
	private ScrollLayout pages;

	/**
	 * Waits in two steps because loading is asynchronous: first until the home tab is current (5
	 * s), then until the scroll layout has a page (10 s), which means the tile list has arrived.
	 */
	private MainActivity openHomePage() {
		shell = AppHost.startApp();
		home = shell.get();
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof MainActivity, 5000);
		MainActivity main = (MainActivity) AppHost.currentTab(home);
		pages = (ScrollLayout) main.findViewById(R.id.scrolllayout);
		AppHost.waitUntil(() -> pages.getChildCount() > 0, 10000);
		return main;
	}

	/** The page of the first tile whose DetailPageUrl starts so; pages follow the server's order. */
	private View tile(String url) {
		// Tiles are matched to pages by index, so tile i of the server's home list must be child i
		// of the scroll layout, one page per tile.
		java.util.List<com.bradavo.news.db.BaseMode> tiles = com.bradavo.news.net.ServerHelp.getHomeinfo().list;
		for (int i = 0; i < tiles.size(); i++) {
			if (((com.bradavo.news.db.news.NewsHomeMode) tiles.get(i)).DetailPageUrl.startsWith(url)) {
				return pages.getChildAt(i);
			}
		}
		// Failing here names the missing prefix instead of returning null and failing later on a
		// click.
		throw new AssertionError("no tile " + url);
	}

	@Test
	public void tabsAndJumpBroadcastSwitchTheFrame() {
		openHomePage();
		assertTrue(AppHost.openTab(home, R.id.news) instanceof NewsHomepageActivity);
		assertTrue(AppHost.openTab(home, R.id.activity) instanceof AcitvityAcitivity);
		assertTrue(AppHost.openTab(home, R.id.conve) instanceof ConvenienceHomepageActivity);
		assertTrue(AppHost.openTab(home, R.id.more) instanceof MoreActivity);
		assertTrue(AppHost.openTab(home, R.id.home) instanceof MainActivity);

		// Broadcast delivery is asynchronous, so each jump is checked by waiting for the expected
		// tab rather than asserting at once: type 3 must lead to the convenience tab and type 6 to
		// the feedback screen.
		home.sendBroadcast(new Intent(DefaultString.JUMP).putExtra("type", 3));
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof ConvenienceHomepageActivity, 5000);
		home.sendBroadcast(new Intent(DefaultString.JUMP).putExtra("type", 6));
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof FeefbackActivity, 5000);
	}

	@Test
	public void homePageShowsTilesAndTheDotFollowsASwipe() {
		MainActivity main = openHomePage();
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.indexlayout);
		// Two pages are the least that lets the swipe move from the first dot to the second, and
		// there is one dot per page.
		assertTrue(pages.getChildCount() >= 2);
		assertEquals(pages.getChildCount(), dots.getChildCount());
		ImageView first = (ImageView) dots.getChildAt(0);
		ImageView second = (ImageView) dots.getChildAt(1);
		// The dot of the shown page uses pre_imageshow and the others use imageshow.
		assertEquals(R.drawable.pre_imageshow, shadowOf(first.getDrawable()).getCreatedFromResId());

		// A leftward drag at mid height, from x 300 to x 20 in 50 ms (280 px), is fast and long
		// enough for the layout to move to the next page.
		long t = SystemClock.uptimeMillis();
		int y = pages.getHeight() / 2;
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 60, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
		assertEquals(R.drawable.pre_imageshow, shadowOf(second.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.imageshow, shadowOf(first.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tilesActOnTheirDetailPageUrl() {
		MainActivity main = openHomePage();
		// The web screen is then built from the same intent, so the check covers both the linkurl
		// extra and the address the WebView actually loads.
		tile("http").performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(CommonWebViewActivty.class.getName(), web.getComponent().getClassName());
		CommonWebViewActivty screen = org.robolectric.Robolectric.buildActivity(CommonWebViewActivty.class, web).setup().get();
		android.webkit.WebView view = (android.webkit.WebView) screen.findViewById(R.id.webview);
		assertEquals(web.getStringExtra("linkurl"), shadowOf(view).getLastLoadedUrl());
		assertTrue(web.getStringExtra("linkurl").startsWith(AppHost.SERVER.base()));

		// This tile switches the frame to the news tab instead of starting a new activity, so the
		// tab is awaited.
		tile("1001").performClick();
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof NewsHomepageActivity, 5000);

		// With activity checking on, Robolectric refuses intents that no registered activity
		// handles, so the scanner intent fails and the tile falls back to the download screen;
		// checking is switched off again right after.
		shadowOf(main.getApplication()).checkActivities(true); // no scanner app on this device
		tile("1000").performClick();
		shadowOf(main.getApplication()).checkActivities(false);
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdataActivity.class.getName(), download.getComponent().getClassName());
		assertEquals(AppHost.SERVER.base() + "/androidapp/qrscanner.apk", download.getStringExtra("apkurl"));
	}

	@Test
	public void refreshWithTheServerStoppedShowsTheNetworkError() {
		openHomePage();
		AppHost.openTab(home, R.id.news);
		MainActivity main = (MainActivity) AppHost.openTab(home, R.id.home);
		// The port is read before stopping so the finally block restarts the server on the address
		// the app already uses, even when the wait fails, leaving a server for later tests.
		int port = URI.create(AppHost.SERVER.base()).getPort();
		AppHost.SERVER.stop();
		try {
			// With the server down, the refresh request fails and the network error string must
			// show as the latest toast.
			main.findViewById(R.id.titlebar_right1).performClick();
			AppHost.waitUntil(() -> main.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()), 10000);
		} finally {
			AppHost.SERVER = NewsServer.start(port);
		}
	}

	@Test
	public void aRefreshResultThatComesWhilePausedShowsOnResume() {
		MainActivity main = openHomePage();
		// Read by reflection only to detect change: any new value, compared by reference, shows
		// that the refresh result was handled.
		Object before = ReflectionHelpers.getField(main, "mInteractionMode");
		// The click, the popup check and the pause and stop all happen while the server's lock is
		// held, so the reply can only arrive after the activity is stopped.
		synchronized (AppHost.SERVER) { // the stand-in answers once this block ends
			main.findViewById(R.id.titlebar_right1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(main.mPopupWindow.isShowing());
			shell.pause().stop();
		}
		AppHost.waitUntil(() -> ReflectionHelpers.getField(main, "mInteractionMode") != before, 10000);
		// The pause and idle let work the result posted to the main thread run while the activity
		// is still stopped, so resuming is what must close the popup.
		AppHost.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		shell.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.mPopupWindow.isShowing());
	}

	/** The address that a tile of this DetailPageUrl opens in the web screen. */
	private static String opens(Activity a, boolean withText, String url) {
		NewsHomeMode mode = new NewsHomeMode();
		mode.DetailPageUrl = url;
		View tile;
		if (withText) {
			ReCommendImageText t = new ReCommendImageText(a);
			t.setNewsHomeMode(mode);
			tile = t.getView();
		} else {
			ReCommendImage t = new ReCommendImage(a);
			t.setNewsHomeMode(mode);
			tile = t.getView();
		}
		tile.performClick();
		return shadowOf(a).getNextStartedActivity().getStringExtra("linkurl");
	}

	@Test
	public void tilesPrefixOnlyLinksWithoutAScheme() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("http://example.org/a", opens(a, false, "example.org/a"));
		assertEquals("https://example.org/a", opens(a, false, "https://example.org/a"));
		assertEquals("HTTP://EXAMPLE.ORG/A", opens(a, false, "HTTP://EXAMPLE.ORG/A"));
		assertEquals("https://example.org/a", opens(a, true, "https://example.org/a"));
		assertEquals("HTTPS://EXAMPLE.ORG/A", opens(a, true, "HTTPS://EXAMPLE.ORG/A"));
	}
}
