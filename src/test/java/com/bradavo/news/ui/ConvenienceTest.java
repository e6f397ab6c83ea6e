/*
 * Drives the Convenience tab end to end under Robolectric against the NewsServer that AppHost
 * starts. Each test starts the app afresh with AppHost.startApp, opens the tab, and waits until
 * the categories and hot services are both shown and stored in basedata.db. Follow-on screens are
 * built by hand from the intent that the previous screen started, and `open` checks the intent's
 * target class first. Bookings and call logs are checked through the records that the shared
 * server keeps for each endpoint. Those records are counted before and after an action, so records
 * left by earlier tests do not matter.
 */
package com.bradavo.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.convenience.ConvenienceSubMode;
import com.bradavo.news.db.convenience.HomeType;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class ConvenienceTest {

	/** Opens the Convenience tab and waits for the categories and the hot services. */
	private static Activity openConvenience() {
		// startApp deletes the app's root folder first, so every call here begins like a fresh
		// install.
		HomeActivity home = AppHost.startApp().get();
		// The tab is clicked only once the home frame shows MainActivity; openTab then returns
		// whatever activity the frame shows after the click.
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof MainActivity, 5000);
		Activity conv = AppHost.openTab(home, R.id.conve);
		ListView list = (ListView) conv.findViewById(R.id.list);
		Gallery hot = (Gallery) conv.findViewById(R.id.hotgallery);
		// The category list must hold exactly 4 rows, while the gallery only needs at least one
		// hot service.
		AppHost.waitUntil(() -> list.getAdapter().getCount() == 4 && hot.getAdapter().getCount() > 0, 10000);
		// Being shown is not the same as being stored: the adapters can fill before the rows reach
		// the tables, and later steps delete from or count these tables.
		AppHost.waitUntil(() -> stored(HomeType.class) == 4 && stored(ConvenienceSubMode.class) == 4, 5000);
		return conv;
	}

	/** rows of the category or hot-service table in basedata.db */
	private static int stored(Class<? extends BaseMode> cls) {
		// Only HomeType is told apart here; any other BaseMode class is counted in the hot-service
		// table, and both tables are read through HomeType's database path.
		String table = cls == HomeType.class ? HomeType.getTableNames() : ConvenienceSubMode.getTableNames();
		List<BaseMode> rows = BaseMode.SelectList(HomeType.getDBDIRs(), "select * from " + table, cls, null);
		// A null result from SelectList counts as 0 rows, so the waits above keep polling until
		// the tables are filled.
		return rows == null ? 0 : rows.size();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Fails on a wrong target before anything is built, so a misrouted click reports the class
		// names instead of a later cast error.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void clickRow(AdapterView<?> view, int position) {
		// The row view comes straight from the adapter, so a row can be clicked whether or not it
		// is laid out on screen; the position is also passed as the id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/**
	 * Checks the first category row and the selected hot service, then empties the category table
	 * and taps refresh.
	 */
	@Test
	public void categoriesAndHotServicesShowAreStoredAndRefreshReloads() {
		Activity conv = openConvenience();
		ListView list = (ListView) conv.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Housekeeping", AppHost.text(row, R.id.name));
		assertEquals("3", AppHost.text(row, R.id.detail));
		Gallery hot = (Gallery) conv.findViewById(R.id.hotgallery);
		View item = hot.getAdapter().getView(hot.getSelectedItemPosition(), null, hot);
		assertEquals("Bottled water", AppHost.text(item, R.id.name));
		assertEquals("Water and gas", AppHost.text(item, R.id.classify));

		// Emptying the table first makes the last wait prove that refresh wrote all 4 categories
		// again, instead of passing on rows that were already there.
		BaseMode.ExeclSql(HomeType.getDBDIRs(), "delete from " + HomeType.getTableNames());
		conv.findViewById(R.id.titlebar_right1).performClick();
		AppHost.waitUntil(() -> stored(HomeType.class) == 4, 10000);
	}

	@Test
	public void aCategoryListsItsServicesAndARowOpensItsDetail() {
		Activity conv = openConvenience();
		// Position 1 is the second category, whose title the next screen shows.
		clickRow((ListView) conv.findViewById(R.id.list), 1);
		Activity sub = open(ConvenienceSubparagraphActivity.class, AppHost.waitForActivity(conv, 2000));
		assertEquals("Repairs", ((TextView) sub.findViewById(R.id.titlebar_centerTextView)).getText().toString());
		ListView list = (ListView) sub.findViewById(R.id.list);
		// The services load after the screen opens, so the test waits for the 2 rows rather than
		// reading them at once.
		AppHost.waitUntil(() -> list.getAdapter().getCount() == 2, 10000);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Air conditioner service", AppHost.text(row, R.id.name));
		assertEquals("120yuan/unit", AppHost.text(row, R.id.detail));

		clickRow(list, 0);
		Intent detail = AppHost.waitForActivity(sub, 2000);
		assertEquals(ConvenienceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Repairs", detail.getStringExtra("title"));
		assertEquals("Air conditioner service", detail.getStringExtra("types"));
		// The service id travels as a string extra, so it is compared with "204" and not with a
		// number.
		assertEquals("204", detail.getStringExtra("id"));
	}

	@Test
	public void aServiceShowsItsPageAndItsBookingOpensOnItsCategory() {
		Activity conv = openConvenience();
		Gallery hot = (Gallery) conv.findViewById(R.id.hotgallery);
		// This clicks the gallery's selected item, the same one the first test reads.
		clickRow(hot, hot.getSelectedItemPosition());
		Activity detail = open(ConvenienceDetailActivity.class, AppHost.waitForActivity(conv, 2000));
		assertEquals("Water and gas", ((TextView) detail.findViewById(R.id.titlebar_centerTextView)).getText().toString());
		// Robolectric's WebView draws nothing, so the test reads the HTML that was last handed to
		// loadDataWithBaseURL.
		String page = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<strong>Bottled water</strong>"));
		assertTrue(page, page.contains("Bottled water, 15 yuan/bottle."));

		detail.findViewById(R.id.titlebar_right1).performClick();
		Activity book = open(BookOnlineActivity.class, AppHost.waitForActivity(detail, 2000));
		// A booking started from a service page opens with the spinner already on that service's
		// category.
		assertEquals("Water and gas", ((Spinner) book.findViewById(R.id.classify)).getSelectedItem());
	}

	private static void fill(Activity book, int id, String value) {
		((EditText) book.findViewById(id)).setText(value);
	}

	@Test
	public void aBookingReachesTheStandInAndAnEmptyNameIsRefusedWithItsMessage() {
		Activity conv = openConvenience();
		conv.findViewById(R.id.book).performClick();
		Intent intent = AppHost.waitForActivity(conv, 2000);
		Activity book = open(BookOnlineActivity.class, intent);
		Spinner classify = (Spinner) book.findViewById(R.id.classify);
		assertEquals("Housekeeping", classify.getSelectedItem());
		// The server and its records outlive each test, so later counts are compared with this
		// baseline.
		int before = AppHost.SERVER.records("booking").size();
		View send = book.findViewById(R.id.titlebar_right1);
		// the form's own checks stop a bad form before it is sent
		fill(book, R.id.tell, "12345");
		// Only the phone is filled in, so the click stops at the name check, and the error set on
		// the name field is compared verbatim.
		send.performClick();
		assertEquals("姓名格式错误", ((EditText) book.findViewById(R.id.name)).getError().toString());
		fill(book, R.id.name, "Li Lei");
		send.performClick();
		// With a name now given, the five-digit phone is what the form refuses next.
		assertEquals("电话格式错误", ((EditText) book.findViewById(R.id.tell)).getError().toString());

		fill(book, R.id.tell, "13800000000");
		fill(book, R.id.address, "1 Main Street");
		fill(book, R.id.detailneed, "Every Friday");
		// Choosing the second category makes the record's ClassName follow the spinner rather than
		// the preselected first category.
		classify.setSelection(1);
		send.performClick();
		// The form finishes only once the send has completed, so the wait also covers the request
		// to the server.
		AppHost.waitUntil(book::isFinishing, 10000);
		assertEquals("预订成功，我们会以最快时间与你取得联系", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> records = AppHost.SERVER.records("booking");
		assertEquals(before + 1, records.size());
		Map<String, String> sent = records.get(before);
		assertEquals("Li Lei", sent.get("Name"));
		assertEquals("13800000000", sent.get("Mobile"));
		assertEquals("1 Main Street", sent.get("Address"));
		assertEquals("Every Friday", sent.get("Note"));
		assertEquals("Repairs", sent.get("ClassName"));

		// the name is read again when the request goes out: cleared meanwhile, the stand-in refuses it
		Activity again = open(BookOnlineActivity.class, intent);
		fill(again, R.id.name, "Li Lei");
		fill(again, R.id.tell, "13800000000");
		fill(again, R.id.address, "1 Main Street");
		again.findViewById(R.id.titlebar_right1).performClick();
		// The click has already passed the form's checks, and the name is cleared before the
		// looper runs, so the request goes out with an empty name.
		fill(again, R.id.name, "");
		AppHost.waitUntil(() -> "Please fill in your name".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// A refusal shows the server's message as a toast and keeps the form open.
		assertFalse(again.isFinishing());
		// The refused booking adds no record, so the count stays at the one successful booking.
		assertEquals(before + 1, AppHost.SERVER.records("booking").size());
	}

	@Test
	public void tellRecordsTheCallAndDialsTheHotline() {
		Activity conv = openConvenience();
		int before = AppHost.SERVER.records("phonelog").size();
		conv.findViewById(R.id.tell).performClick();
		// The dialer intent is started at once, while the call log reaches the server later, hence
		// the separate wait below.
		Intent dial = AppHost.waitForActivity(conv, 2000);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:55550100", dial.getDataString());
		AppHost.waitUntil(() -> AppHost.SERVER.records("phonelog").size() == before + 1, 10000);
		Map<String, String> call = AppHost.SERVER.records("phonelog").get(before);
		assertEquals("android", call.get("MachineType"));
		assertEquals("", call.get("UserID"));
		// The machine code only has to be non-empty; its value is not checked.
		assertTrue(call.get("MachineCode").length() > 0);
	}

	@Test
	public void withTheServerDownAndNoStoredCategoriesTheLoadingHides() {
		HomeActivity home = AppHost.startApp().get();
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof MainActivity, 5000);
		// The port is kept so the server can be restarted at the same base URL that the system
		// properties point the app at.
		int port = URI.create(AppHost.SERVER.base()).getPort();
		AppHost.SERVER.stop();
		try {
			BaseActivity conv = (BaseActivity) AppHost.openTab(home, R.id.conve);
			// A null popup means loading has not started yet, so the wait needs the popup to exist
			// and also to be hidden.
			AppHost.waitUntil(() -> conv.mPopupWindow != null && !conv.mPopupWindow.isShowing(), 10000);
		} finally {
			// The restart sits in finally so a failed wait does not leave later tests without a
			// server, and SERVER is replaced by the new instance.
			AppHost.SERVER = NewsServer.start(port);
		}
	}

	@Test
	public void aBookingWithNoStoredCategoriesIsSent() {
		HomeActivity home = AppHost.startApp().get();
		// The form is built straight from IntentManager's intent with null as the category
		// argument, and the Convenience tab is never opened.
		Activity book = open(BookOnlineActivity.class, IntentManager.getBookOnlineActivity(home, null));
		fill(book, R.id.name, "Li Lei");
		fill(book, R.id.tell, "13800000000");
		fill(book, R.id.address, "1 Main Street");
		book.findViewById(R.id.titlebar_right1).performClick();
		AppHost.waitUntil(book::isFinishing, 10000);
		List<Map<String, String>> records = AppHost.SERVER.records("booking");
		// Only the last record is read, and its ClassName must be empty.
		assertEquals("", records.get(records.size() - 1).get("ClassName"));
	}

	@Test
	public void anImageTagEndingInABracketKeepsItsSource() {
		Intent intent = IntentManager.getConvenienceDetailActivity(org.robolectric.RuntimeEnvironment.getApplication(),
				"1", "Water and gas", "<p><img src=\"a.png\"></p>", "Bottled water");
		Activity detail = open(ConvenienceDetailActivity.class, intent);
		String page = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		// An img tag whose quoted src is followed directly by ">" must keep that src, and the page
		// then gets a width added after it.
		assertTrue(page, page.contains("<img src=\"a.png\" width="));
	}
}
