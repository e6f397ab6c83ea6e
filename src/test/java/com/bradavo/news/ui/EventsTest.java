/*
 * Drives the Activities tab end to end: list paging and pull-down refresh, keyword and advanced
 * search, the detail page with follow and sign-up, grades, comments with pictures, and creating
 * and editing an event. openEvents starts a fresh app, waits for the event classes synced from the
 * server, deletes any stored user so each test starts logged out, and then opens the tab. Each
 * later screen is built by hand from the intent its parent started, and writeComment hands a
 * child's result back with receiveResult. Two tests stop a controller while a background result is
 * queued, using queued, and then check that the result is still applied after the restart.
 */
package com.bradavo.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.activity.ActivityMode;
import com.bradavo.news.db.activity.ActivityType;
import com.bradavo.news.db.impl.UserInfoMode;

import java.io.File;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/** Starts the app logged out, waits for the synced event classes and areas, opens the Activities tab. */
	private AcitvityAcitivity openEvents() {
		HomeActivity home = AppHost.startApp().get();
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof MainActivity, 5000);
		// SelectList returns null while no row matches, so this polls until classes with ext0=3
		// are stored, which the class searches below depend on.
		AppHost.waitUntil(() -> BaseMode.SelectList(DefaultString.DATADB, "select * from activitytype where ext0=3",
				ActivityType.class, null) != null, 15000);
		// Deleting the stored user makes each test start logged out, which the login-redirect
		// steps rely on.
		BaseMode.ExeclSql(UserInfoMode.getDBDIRs(), "delete from " + UserInfoMode.getTableNames());
		AcitvityAcitivity events = (AcitvityAcitivity) AppHost.openTab(home, R.id.activity);
		// The count includes a header and a footer, so more than 2 means at least one event is
		// listed.
		AppHost.waitUntil(() -> list(events).getCount() > 2, 10000);
		return events;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	/** Titles of the event list's rows (the adapter's items, header and footer left out). */
	private static List<String> titles(AcitvityAcitivity events) {
		List<String> out = new ArrayList<>();
		ListView l = list(events);
		// Positions 0 and getCount()-1 are the header and the footer; every position in between
		// holds an ActivityMode.
		for (int i = 1; i < l.getCount() - 1; i++)
			out.add(((ActivityMode) l.getItemAtPosition(i)).AtiveName);
		return out;
	}

	/** Clicks a view and idles until the list has reloaded (the loading popup comes and goes). */
	private static void searchBy(AcitvityAcitivity events, View button, String keyword) {
		// A null keyword leaves the search field unchanged, which advancedSearch relies on.
		if (keyword != null)
			((EditText) events.findViewById(R.id.searchedit)).setText(keyword);
		// The toast queue is reset first, so only a toast raised by this search ends the wait
		// below.
		ShadowToast.reset();
		button.performClick();
		AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null, 10000);
	}

	/** Picks one choice of criterion `row` (0-8) on the advanced-search pages and runs the search. */
	private static void advancedSearch(AcitvityAcitivity events, int row, String choice) {
		events.findViewById(R.id.seniorsearch).performClick();
		ViewGroup rows = (ViewGroup) events.findViewById(R.id.root2);
		// Criterion row r is child 2*r, so for example row 1 is child 2.
		assertEquals(18, rows.getChildCount()); // nine rows, each with a divider
		rows.getChildAt(2 * row).performClick();
		ViewGroup choices = (ViewGroup) events.findViewById(R.id.buttonRoot);
		// Every choice whose text matches is clicked, and the assertion below checks that the row
		// then shows it.
		for (int i = 0; i < choices.getChildCount(); i++)
			if (((TextView) choices.getChildAt(i)).getText().equals(choice))
				choices.getChildAt(i).performClick();
		assertEquals(choice, ((TextView) rows.getChildAt(2 * row).findViewById(R.id.choose)).getText());
		searchBy(events, events.findViewById(R.id.titlebar_right1), null);
	}

	private static void login(Activity from, String user) {
		login(IntentManager.getLoginActivity(from, "", false), user);
	}

	/** Logs in through the app's LoginActivity (all stand-in users have the password 123456). */
	private static void login(Intent intent, String user) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.userName)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.titlebar_right1).performClick();
		// LoginActivity finishes only on a successful login, and the stored user entry must then
		// carry that name.
		AppHost.waitUntil(login::isFinishing, 10000);
		assertEquals(user, UserInfoMode.getUserEntry().UserName);
	}

	private static EventDetailActivity detail(Activity from, int id) {
		return detailOf(from, id).get();
	}

	private static ActivityController<EventDetailActivity> detailOf(Activity from, int id) {
		ActivityController<EventDetailActivity> c = Robolectric.buildActivity(EventDetailActivity.class,
				IntentManager.getEventDetailActivity(from, id)).setup();
		// The detail loads after setup, and the eventID field showing the requested id marks its
		// data as arrived.
		AppHost.waitUntil(() -> AppHost.text(c.get(), R.id.eventID).equals(id + ""), 10000);
		return c;
	}

	/** Waits, without running the main looper, until a pool thread has queued message `what` for a's mHandler. */
	private static void queued(Activity a, int what) {
		android.os.Handler h = org.robolectric.util.ReflectionHelpers.getField(a, "mHandler");
		// Up to 200 checks 50 ms apart, about 10 seconds. hasMessages only looks at the queue, so
		// the message stays undelivered until the caller idles the looper. On timeout the method
		// returns quietly, leaving a later assertion to fail.
		for (int i = 0; i < 200 && !h.hasMessages(what); i++)
			AppHost.sleep(50);
	}

	/** Taps apply, confirms the dialog (sign up or cancel) and waits for the button to read `after`. */
	private static void apply(EventDetailActivity d, int after) {
		d.findViewById(R.id.apply).performClick();
		// The same confirm button signs up or cancels, so the wait on the button's text tells
		// which of the two happened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil(() -> AppHost.text(d, R.id.apply).equals(d.getString(after)), 10000);
	}

	/** Answers the camera request of `a` with a small picture. */
	private static void takePicture(Activity a) {
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.takePicture).performClick();
		// The camera is started for a result, and the reply carries a 64x48 bitmap in the "data"
		// extra.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, data);
	}

	/** Writes and sends a comment (type 2) or reply (type 3) and hands the result back to the parent. */
	private static void writeComment(ActivityController<?> parent, String body, boolean picture) {
		parent.get().findViewById(R.id.titlebar_right1).performClick();
		Intent intent = shadowOf(parent.get()).getNextStartedActivityForResult().intent;
		// The parent is paused while the writer is open and resumed after the result, as it would
		// be on a device.
		parent.pause();
		NewcommentActivity writer = Robolectric.buildActivity(NewcommentActivity.class, intent).setup().get();
		if (picture) {
			ViewGroup slots = (ViewGroup) writer.findViewById(R.id.attgroup);
			slots.getChildAt(0).performLongClick();
			// A long press shows the delete icon, view id 16000. The first click hides it and the
			// second opens the dialog that takePicture answers.
			assertEquals(View.VISIBLE, writer.findViewById(16000).getVisibility());
			slots.getChildAt(0).performClick(); // hides the delete icons
			slots.getChildAt(0).performClick();
			takePicture(writer);
		}
		((EditText) writer.findViewById(R.id.commentText)).setText(body);
		writer.findViewById(R.id.titlebar_right1).performClick();
		AppHost.waitUntil(writer::isFinishing, 10000);
		// Only the writer's result code is passed back, with no data; the callers then wait for
		// the parent's list to show the new entry.
		shadowOf(parent.get()).receiveResult(intent, shadowOf(writer).getResultCode(), null);
		parent.resume();
	}

	@Test
	public void listPagesAndOpensTheDetail() {
		AcitvityAcitivity events = openEvents();
		ListView l = list(events);
		// The first page holds 10 events.
		assertEquals(10, titles(events).size());
		// getChildAt counts from the first visible row, so 1 - getFirstVisiblePosition() is the
		// child that shows item 1.
		View first = l.getChildAt(1 - l.getFirstVisiblePosition());
		assertEquals(titles(events).get(0), ((TextView) first.findViewById(R.id.title)).getText());
		assertFalse(titles(events).contains("Weekend hike")); // the oldest
		ActivityMode top = (ActivityMode) l.getItemAtPosition(1);
		assertTrue(top.EndTiem.compareTo(top.StartTime) > 0);
		// Position getCount()-1 is the footer, and clicking it asks for the next page.
		l.performItemClick(null, l.getCount() - 1, 0); // the footer
		queued(events, 8000);
		// While the next-page message (8000) is only queued, the ListView's count must still equal
		// its adapter's, so the list changes only when the UI thread handles the message.
		assertEquals(l.getCount(), l.getAdapter().getCount()); // the next page changes the list on the UI thread
		AppHost.waitUntil(() -> titles(events).size() > 10, 10000);
		assertTrue(titles(events).contains("Weekend hike"));
		// Each pair is {action, y}, all at x=5: a press near the top dragged down to 900 and
		// released, which counts as a pull-down refresh.
		int[][] pull = { { MotionEvent.ACTION_DOWN, 5 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } };
		for (int[] p : pull)
			l.dispatchTouchEvent(MotionEvent.obtain(0, 0, p[0], 5, p[1], 0));
		// The refresh drops the second page and reloads page 1, so the list falls back to 10
		// events.
		AppHost.waitUntil(() -> titles(events).size() == 10, 10000); // pulled down: page 1 again

		l.performItemClick(first, 1, 0);
		Intent intent = AppHost.waitForActivity(events, 5000);
		// The detail intent carries the event id in its "Code" int extra.
		assertEquals(((ActivityMode) l.getItemAtPosition(1)).AtiveId, intent.getIntExtra("Code", -1));
	}

	@Test
	public void keywordAndAdvancedSearchNarrowTheList() {
		AcitvityAcitivity events = openEvents();
		searchBy(events, events.findViewById(R.id.serach), "marathon");
		assertEquals(List.of("City marathon volunteers"), titles(events));

		// Criterion row 1 is the event class.
		advancedSearch(events, 1, "Outdoors"); // a class synced from the server
		// the class and its sub-class Hiking; the keyword no longer applies
		assertTrue(titles(events).containsAll(List.of("Lake ride", "Weekend hike")));
		assertFalse(titles(events).contains("City marathon volunteers"));
		assertEquals(View.GONE, events.findViewById(R.id.titlebar_left1).getVisibility());
	}

	@Test
	public void detailFollowApplyAndCancel() {
		AcitvityAcitivity events = openEvents();
		// demo can sign up; alice is refused for lacking a mobile number in the next test.
		login(events, "demo");
		ActivityController<EventDetailActivity> shown = detailOf(events, 1);
		EventDetailActivity d = shown.get();
		assertEquals("Weekend hike", AppHost.text(d, R.id.eventName));
		assertEquals("xiaowang", AppHost.text(d, R.id.Name));
		assertEquals(d.getString(R.string.AA), AppHost.text(d, R.id.cost));
		assertEquals("Hiking", AppHost.text(d, R.id.type));
		assertEquals(d.getString(R.string.state_apply), AppHost.text(d, R.id.eventShowType));
		// Event 1 starts with one applicant, and each sign-up or cancel below moves the count by
		// one.
		assertEquals(d.getString(R.string.applyNumber, "1"), AppHost.text(d, R.id.applyNumber));
		assertEquals(View.GONE, d.findViewById(R.id.edit).getVisibility());

		d.findViewById(R.id.attention).performClick();
		shown.pause().stop(); // the user leaves while the follow is sent
		// Once stopped, the follow result (10001) is held in the queue and then delivered by the
		// idle while the activity is still stopped.
		queued(d, 10001);
		shadowOf(Looper.getMainLooper()).idle(); // the result comes while stopped
		shown.restart().start().resume();
		// A disabled follow button after the restart shows that the result delivered while stopped
		// was kept.
		AppHost.waitUntil(() -> !d.findViewById(R.id.attention).isEnabled(), 10000);
		apply(d, R.string.apply_ed);
		assertEquals(d.getString(R.string.applyNumber, "2"), AppHost.text(d, R.id.applyNumber));

		// a fresh detail shows the stand-in's count and the remembered follow and sign-up
		EventDetailActivity again = detail(events, 1);
		// A new detail shows the count from the server, so this proves the sign-up reached it.
		assertEquals(d.getString(R.string.applyNumber, "2"), AppHost.text(again, R.id.applyNumber));
		assertEquals(d.getString(R.string.attention_ed), AppHost.text(again, R.id.attention));
		apply(again, R.string.apply);
		assertEquals(d.getString(R.string.applyNumber, "1"), AppHost.text(again, R.id.applyNumber));
		// signing up and cancelling again in one visit keeps the count right
		apply(again, R.string.apply_ed);
		assertEquals(d.getString(R.string.applyNumber, "2"), AppHost.text(again, R.id.applyNumber));
		apply(again, R.string.apply);
		// The final cancel is read on yet another fresh detail, so the server's count is back to 1
		// as well.
		assertEquals(d.getString(R.string.applyNumber, "1"), AppHost.text(detail(events, 1), R.id.applyNumber));
		// Criterion row 0 filters by the logged-in user's follows, and its choice text is matched
		// verbatim.
		advancedSearch(events, 0, "我关注的活动"); // the follow reached the stand-in
		assertTrue(titles(events).contains("Weekend hike"));
	}

	@Test
	public void applyNeedsAMobileNumberAnOpenWindowAndAPlace() {
		AcitvityAcitivity events = openEvents();
		login(events, "alice");
		EventDetailActivity d = detail(events, 1);
		d.findViewById(R.id.apply).performClick();
		// Without a mobile number, apply shows a toast and sends the user to
		// PersonDocumentActivity.
		assertEquals(d.getString(R.string.nomobile_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(PersonDocumentActivity.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		login(events, "demo");
		// Each pair is an event id and the toast expected when applying to it, compared verbatim.
		String[][] refused = { { "9", "报名时间还未开启" }, { "3", "报名时间已结束" }, { "8", "报名人数已满" } };
		for (String[] r : refused) {
			EventDetailActivity e = detail(events, Integer.parseInt(r[0]));
			e.findViewById(R.id.apply).performClick();
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void introApplicantsAndAGradeSubmittedOnce() {
		AcitvityAcitivity events = openEvents();
		login(events, "alice");
		// Event 6 can be graded, unlike event 1 at the end of this test.
		EventDetailActivity d = detail(events, 6);
		d.findViewById(R.id.detailLayout).performClick();
		EventIntroActivity intro = AppHost.next(d, EventIntroActivity.class).get();
		assertTrue(shadowOf((android.webkit.WebView) intro.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
				.contains("New Year concert: everyone is welcome"));

		d.findViewById(R.id.inviteFriend).performClick();
		// The SMS text is the localized invite followed by the server's base URL and the event's
		// page path.
		assertEquals(d.getString(R.string.inviteFriend_sms, "New Year concert") + " " + AppHost.SERVER.base()
				+ "/ative/6.html", shadowOf(d).getNextStartedActivity().getStringExtra("sms_body"));

		d.findViewById(R.id.applyNumberLayout).performClick();
		ApplyNumberActivity applicants = AppHost.next(d, ApplyNumberActivity.class).get();
		android.widget.GridView grid = (android.widget.GridView) applicants.findViewById(R.id.images);
		// Two applicants are listed, and the second one is xiaowang.
		assertEquals(2, grid.getCount());
		assertEquals("xiaowang", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.name)).getText());

		d.findViewById(R.id.gradeLayout).performClick();
		EventGradeActivity grade = AppHost.next(d, EventGradeActivity.class).get();
		// The totals load after the page opens: 2 grades so far, 1 of them good.
		AppHost.waitUntil(() -> AppHost.text(grade, R.id.appraise).equals(grade.getString(R.string.eventAppraise, "2")), 10000);
		assertEquals(grade.getString(R.string.goodComment, "1"), AppHost.text(grade, R.id.good));
		assertEquals(grade.getString(R.string.eventServer, "5"), AppHost.text(grade, R.id.server));
		((RadioButton) grade.findViewById(R.id.bad)).setChecked(true);
		grade.findViewById(R.id.titlebar_right1).performClick();
		AppHost.waitUntil(grade::isFinishing, 10000);

		d.findViewById(R.id.gradeLayout).performClick();
		EventGradeActivity again = AppHost.next(d, EventGradeActivity.class).get();
		// After the bad grade the totals read 3 grades, with 1 bad.
		AppHost.waitUntil(() -> AppHost.text(again, R.id.appraise).equals(grade.getString(R.string.eventAppraise, "3")), 10000);
		assertEquals(grade.getString(R.string.badComment, "1"), AppHost.text(again, R.id.bad));
		again.findViewById(R.id.titlebar_right1).performClick();
		// A second grade from the same user is refused with a toast, and the page stays open.
		assertEquals("已经发过评分了", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());

		// grades open only when the event has ended
		detail(events, 1).findViewById(R.id.gradeLayout).performClick();
		assertEquals(d.getString(R.string.opengrade_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentWithPictureIsListedAndReplyShowsUnderIt() {
		AcitvityAcitivity events = openEvents();
		login(events, "demo");
		EventDetailActivity d = detail(events, 5);
		d.findViewById(R.id.publicComment).performClick();
		Intent write = shadowOf(d).getNextStartedActivityForResult().intent;
		// Type 2 means a comment, and the event id is passed as a string.
		assertEquals(2, write.getIntExtra("type", -1));
		assertEquals("5", write.getStringExtra("id"));
		// On the detail page, the title bar's right button opens the comment list.
		d.findViewById(R.id.titlebar_right1).performClick();
		ActivityController<EventCommentActivity> comments = AppHost.next(d, EventCommentActivity.class);
		writeComment(comments, "Bring a book", true);
		ListView l = list(comments.get());
		AppHost.waitUntil(() -> l.getCount() == 3, 10000);
		View row = l.getAdapter().getView(1, null, l);
		// The comment list shows the user name and the text joined by ":", while the reply page
		// header joins them with "@".
		assertEquals("demo:Bring a book", ((TextView) row.findViewById(R.id.commentBody)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.image1).getVisibility());
		Map<String, String> upload = AppHost.SERVER.records("upload").get(AppHost.SERVER.records("upload").size() - 1);
		// The last upload recorded by the server went to the comment endpoint, so the picture was
		// sent along with the comment.
		assertEquals("AddActiveCommentHandler", upload.get("endpoint"));

		l.performItemClick(row, 1, 0);
		ActivityController<EventFollowCommentActivity> replies = AppHost.next(comments.get(), EventFollowCommentActivity.class);
		assertEquals("demo@Bring a book", AppHost.text(replies.get(), R.id.commentBody));
		writeComment(replies, "See you there", false);
		ListView r = list(replies.get());
		AppHost.waitUntil(() -> r.getCount() == 3, 10000);
		TextView reply = r.getAdapter().getView(1, null, r).findViewById(R.id.comment);
		assertEquals("demo@See you there", reply.getText().toString());
		// The reply count is shown in parentheses.
		assertEquals("(1)", AppHost.text(replies.get(), R.id.comment));
	}

	/** Sets a date field through its date and then its time picker. */
	private static void pick(Activity a, int field, LocalDateTime t) {
		// A touch-down on the field opens the date picker, and its OK button then opens the time
		// picker.
		a.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the time picker show, so the next getLatestDialog returns it and not the
		// date picker.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(t.getHour(), t.getMinute());
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newEventWithPosterIsListedAndEditChangesIt() throws Exception {
		AcitvityAcitivity events = openEvents();
		// While logged out, the create button opens LoginActivity, and that same intent is used to
		// log in.
		events.findViewById(R.id.titlebar_right1).performClick();
		Intent toLogin = AppHost.waitForActivity(events, 5000);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		login(toLogin, "demo");
		events.findViewById(R.id.titlebar_right1).performClick();
		StartEventActivity form = AppHost.next(events, StartEventActivity.class).get();

		// With an empty title, sending sets an error on the title and keeps the form open.
		form.findViewById(R.id.titlebar_right1).performClick();
		assertNotNull(((EditText) form.findViewById(R.id.eventTitle)).getError());
		assertFalse(form.isFinishing());

		// The event starts three days ahead at 9:30, and sign-up runs from that moment minus three
		// days to the day before the start.
		LocalDateTime start = LocalDateTime.now().plusDays(3).withHour(9).withMinute(30);
		((EditText) form.findViewById(R.id.eventTitle)).setText("Riverside kite day");
		pick(form, R.id.start, start);
		pick(form, R.id.end, start.plusHours(5));
		pick(form, R.id.applyTimeSart, start.minusDays(3));
		pick(form, R.id.applyTimeEnd, start.minusDays(1));
		// The expected text is the ISO date-time cut to minutes, with "T" replaced by a space and
		// ":00" appended for the seconds.
		assertEquals(start.toString().substring(0, 16).replace('T', ' ') + ":00", AppHost.text(form, R.id.start));
		((EditText) form.findViewById(R.id.numberRestrict)).setText("40");
		((EditText) form.findViewById(R.id.location)).setText("Kite field, Riverside");
		((EditText) form.findViewById(R.id.eventDetail)).setText("Bring your own kite.");
		((RadioButton) form.findViewById(R.id.AA)).setChecked(true);
		((RadioButton) form.findViewById(R.id.underline)).setChecked(true);
		((RadioButton) form.findViewById(R.id.personal)).setChecked(true);
		Spinner classes = (Spinner) form.findViewById(R.id.classify);
		for (int i = 0; i < classes.getCount(); i++)
			if (classes.getItemAtPosition(i).equals("Family"))
				classes.setSelection(i);
		// Idling delivers the spinner's selection before the poster is picked and the form is
		// sent.
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.evevtPoster).performClick();
		takePicture(form);
		form.findViewById(R.id.titlebar_right1).performClick();
		AppHost.waitUntil(form::isFinishing, 10000);
		List<Map<String, String>> uploads = AppHost.SERVER.records("upload");
		assertEquals("CreateAtiveHandler", uploads.get(uploads.size() - 1).get("endpoint"));

		searchBy(events, events.findViewById(R.id.serach), "kite");
		assertEquals(List.of("Riverside kite day"), titles(events));
		ActivityMode made = (ActivityMode) list(events).getItemAtPosition(1);
		// The new event's ActivePicture3 holds the URL that the server recorded for the poster
		// upload.
		assertEquals(uploads.get(uploads.size() - 1).get("url"), made.ActivePicture3);
		list(events).getAdapter().getView(1, null, list(events)); // the row loads its poster
		// The poster is cached under IMAGEDIR with the URL-encoded picture URL as its file name.
		File poster = new File(DefaultString.IMAGEDIR + URLEncoder.encode(made.ActivePicture3, "utf-8"));
		AppHost.waitUntil(poster::exists, 10000);

		EventDetailActivity d = detail(events, made.AtiveId);
		assertEquals("Family", AppHost.text(d, R.id.type));
		// The personal choice appears on the detail as the expected text, compared verbatim.
		assertEquals("个人", AppHost.text(d, R.id.units));
		d.findViewById(R.id.edit).performClick();
		ActivityController<StartEventActivity> editing = AppHost.next(d, StartEventActivity.class);
		StartEventActivity edit = editing.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(edit.getString(R.string.editEvent), AppHost.text(edit, R.id.titlebar_centerTextView));
		assertEquals("Kite field, Riverside", AppHost.text(edit, R.id.location));
		assertTrue(((RadioButton) edit.findViewById(R.id.AA)).isChecked());
		assertTrue(((RadioButton) edit.findViewById(R.id.underline)).isChecked());
		((EditText) edit.findViewById(R.id.eventTitle)).setText("Riverside kite and picnic day");
		edit.findViewById(R.id.titlebar_right1).performClick();
		editing.pause().stop(); // the user leaves while the edit is sent
		// The edit result (2001) is held in the queue until the editor is stopped, then delivered
		// while it stays stopped.
		queued(edit, 2001);
		shadowOf(Looper.getMainLooper()).idle(); // the result comes while stopped
		editing.restart().start().resume();
		// The editor finishes after the restart only if the result delivered while stopped was
		// kept.
		AppHost.waitUntil(edit::isFinishing, 10000);

		searchBy(events, events.findViewById(R.id.serach), "kite");
		// The search now finds only the new title, and the detail below shows the class kept from
		// creation.
		assertEquals(List.of("Riverside kite and picnic day"), titles(events));
		assertEquals("Family", AppHost.text(detail(events, made.AtiveId), R.id.type));
	}
}
