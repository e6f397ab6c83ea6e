/*
 * Robolectric end-to-end tests for the account and More tab screens: registering, logging in,
 * editing personal data and the password, uploading a head photo, feedback, cache clearing, the
 * scanner download and the about screen. AppHost starts the app, switches tabs, builds the
 * activities the app asks for and waits for background work. AppHost.SERVER records what each
 * request sent so tests can check it. State outlives a single test, so openMore wipes the user
 * table, user names are made unique, and server record counts are read before acting so only new
 * records are checked.
 */
package com.bradavo.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.impl.UserInfoMode;
import com.bradavo.news.unit.FileHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Shared by every test and combined with System.nanoTime so each registration uses a name the
	 * server hasn't seen.
	 */
	private static int users;

	/**
	 * The home activity from the last openMore, kept for tests that read which tab is current.
	 */
	private static HomeActivity home;

	/** The More tab of a freshly started app, nobody logged in (the user table outlives a test). */
	private static Activity openMore() {
		home = AppHost.startApp().get();
		// Deleting every row of the user table means nobody is logged in when the test starts.
		BaseMode.ExeclSql(UserInfoMode.getDBDIRs(), "delete from " + UserInfoMode.getTableNames());
		// Waits for the first tab before switching, so the switch doesn't race app start-up.
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof MainActivity, 5000);
		return AppHost.openTab(home, R.id.more);
	}

	/** Clicks a view of the activity and returns the activity that the app then asks for, built as Android would. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		// The click only records the intent the app starts; AppHost.next then turns it into a
		// running activity of the given class.
		from.findViewById(id).performClick();
		return AppHost.next(from, cls).get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void submitAndWaitForFinish(Activity a) {
		// The right title bar button submits these forms. The long wait covers the request to the
		// test server.
		a.findViewById(R.id.titlebar_right1).performClick();
		AppHost.waitUntil(a::isFinishing, 10000);
	}

	/** A new user name, registered through RegisterActivity, reached from More when nobody is logged in. */
	private static String register(Activity more) {
		LoginActivity login = open(more, R.id.storage, LoginActivity.class);
		RegisterActivity reg = open(login, R.id.toRegister, RegisterActivity.class);
		// Example: the third registration with nanoTime ending in 12345 gives the name acc312345.
		String name = "acc" + (++users) + (System.nanoTime() % 100000);
		type(reg, R.id.userName, name);
		type(reg, R.id.email, name + "@mail.example");
		type(reg, R.id.password, "secret1");
		type(reg, R.id.surePassword, "secret1");
		// The woman choice is checked later as the gender shown on the personal data screen.
		reg.findViewById(R.id.woman).performClick();
		submitAndWaitForFinish(reg);
		// Closes the login screen left under the finished registration, so the next open starts
		// from More.
		login.finish();
		return name;
	}

	private static void login(Activity more, String name, String password) {
		LoginActivity login = open(more, R.id.storage, LoginActivity.class);
		type(login, R.id.userName, name);
		type(login, R.id.password, password);
		submitAndWaitForFinish(login);
		// Success is read from the latest toast, the only sign of it on this screen.
		assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registeredUserLogsInAndStorageOpensPersonalData() {
		Activity more = openMore();
		String name = register(more); // the device is unknown to the stand-in: 10014, CreateNewMachine, retry
		login(more, name, "secret1");

		// A stored user entry makes the storage button open personal data instead of login.
		assertNotNull(UserInfoMode.getUserEntry());
		PersonDocumentActivity doc = open(more, R.id.storage, PersonDocumentActivity.class);
		assertEquals(name, AppHost.text(doc, R.id.name));
		assertEquals(doc.getString(R.string.woman), AppHost.text(doc, R.id.gender));
		assertEquals(name + "@mail.example", AppHost.text(doc, R.id.email));
	}

	@Test
	public void loginRefusesShortNamesBeforeAnyRequestAndShowsWrongPasswords() {
		Activity more = openMore();
		LoginActivity login = open(more, R.id.storage, LoginActivity.class);
		// A one-letter name fails the local check: the error shows on the field, no activity
		// starts, and the screen stays open.
		type(login, R.id.userName, "d");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.titlebar_right1).performClick();
		assertEquals(login.getString(R.string.username_length_error), ((EditText) login.findViewById(R.id.userName)).getError());
		// A short pause gives a request time to start if one were sent, so the null check means
		// something.
		AppHost.sleep(300);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		type(login, R.id.userName, "demo");
		type(login, R.id.password, "wrong1");
		login.findViewById(R.id.titlebar_right1).performClick();
		// A wrong password comes back as a NoticeActivity with the login error in its msg extra,
		// and no user is stored.
		Intent notice = AppHost.waitForActivity(login, 10000);
		assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(login.getString(R.string.login_error), notice.getStringExtra("msg"));
		assertNull(UserInfoMode.getUserEntry());

		RegisterActivity reg = open(login, R.id.toRegister, RegisterActivity.class);
		// The test expects a length error for this padded single letter.
		type(reg, R.id.userName, " x ");
		reg.findViewById(R.id.titlebar_right1).performClick();
		EditText name = (EditText) reg.findViewById(R.id.userName);
		assertEquals(reg.getString(R.string.usernameError_length), name.getError());
		assertFalse(reg.isFinishing());
		// leaving the name field asks the stand-in whether the name is free
		name.setText("demo");
		name.requestFocus();
		reg.findViewById(R.id.email).requestFocus();
		// The answer arrives asynchronously, so the field's error is polled until it says the name
		// is taken.
		AppHost.waitUntil(() -> reg.getString(R.string.usernameError_isexit).equals(String.valueOf(name.getError())), 10000);
		// checkEmail is called directly: a plain address passes, and trailing punctuation fails.
		assertTrue(reg.checkEmail("li.ming@mail.example"));
		assertFalse(reg.checkEmail("li@mail.example!!"));
	}

	@Test
	public void personalDataSavesMobileAndSexAndChangesPasswordWithTheOldOne() {
		Activity more = openMore();
		String name = register(more);
		login(more, name, "secret1");
		more.findViewById(R.id.storage).performClick();
		ActivityController<PersonDocumentActivity> docs = AppHost.next(more, PersonDocumentActivity.class);
		PersonDocumentActivity doc = docs.get();

		type(doc, R.id.modifyphone, "13712345678");
		doc.findViewById(R.id.man).performClick();
		// save1 sends the mobile number and sex together; the toast shows the server accepted
		// them.
		doc.findViewById(R.id.save1).performClick();
		AppHost.waitUntil(() -> "修改用户信息成功".equals(ShadowToast.getTextOfLatestToast()), 10000);

		doc.findViewById(R.id.modifyPassword).performClick();
		// The password panel with save2 appears only after modifyPassword is clicked.
		assertEquals(View.VISIBLE, doc.findViewById(R.id.save2).getVisibility());
		type(doc, R.id.oldPassword, "notmine");
		type(doc, R.id.newPassword, "secret2");
		type(doc, R.id.surePassword, "secret2");
		doc.findViewById(R.id.save2).performClick();
		Intent notice = AppHost.waitForActivity(doc, 10000);
		// The server's message for a wrong old password is passed through unchanged to the notice.
		assertEquals("Wrong old password", notice.getStringExtra("msg"));

		// the screen is left while the change runs: its outcome shows on return
		type(doc, R.id.oldPassword, "secret1");
		doc.findViewById(R.id.save2).performClick();
		// The sleep and main-looper idle let the request finish, and its result be posted, while
		// the screen is stopped.
		docs.pause().stop();
		AppHost.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		// After restarting, the result must still show as the success toast and the popup must be
		// closed.
		docs.restart().start().resume();
		AppHost.waitUntil(() -> doc.getString(R.string.uppassword_success).equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(doc.mPopupWindow.isShowing());

		// the stand-in now holds the new password, the mobile and the sex: log in again and look
		doc.findViewById(R.id.quit).performClick();
		// Logging in with the new password shows that the change reached the server.
		login(more, name, "secret2");
		PersonDocumentActivity again = open(more, R.id.storage, PersonDocumentActivity.class);
		assertEquals("13712345678", AppHost.text(again, R.id.modifyphone));
		assertEquals(again.getString(R.string.man), AppHost.text(again, R.id.gender));
	}

	@Test
	public void cameraPhotoReachesTheStandInAndQuitLogsOut() {
		Activity more = openMore();
		String name = register(more);
		login(more, name, "secret1");
		PersonDocumentActivity doc = open(more, R.id.storage, PersonDocumentActivity.class);
		// Counted before acting, so only this test's upload record is read.
		int uploads = AppHost.SERVER.records("upload").size();

		doc.findViewById(R.id.findHeadPortrait).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takePicture).performClick();
		Intent camera = shadowOf(doc).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A small 40x30 bitmap in the data extra, the form in which a camera app returns a
		// thumbnail.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(doc).receiveResult(camera, Activity.RESULT_OK, photo);
		AppHost.waitUntil(() -> AppHost.SERVER.records("upload").size() > uploads, 10000);
		Map<String, String> up = AppHost.SERVER.records("upload").get(uploads);
		assertEquals("EditHeadHandler", up.get("endpoint"));
		// The recorded upload goes to EditHeadHandler and carries a non-empty body.
		assertTrue(Integer.parseInt(up.get("size")) > 0);
		AppHost.waitUntil(() -> "同步服务器头像成功".equals(ShadowToast.getTextOfLatestToast()), 5000);

		// a picked document whose provider has no data column is refused, not a crash
		ShadowContentResolver.registerProviderInternal("docs.example", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				// The cursor offers only a display name column.
				MatrixCursor c = new MatrixCursor(new String[] { "_display_name" });
				c.addRow(new Object[] { "a.jpg" });
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		doc.findViewById(R.id.findHeadPortrait).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.poto).performClick();
		Intent pick = shadowOf(doc).getNextStartedActivity();
		// The picked uri points at the provider registered above, so the app has to query it for
		// the file.
		shadowOf(doc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs.example/image/1")));
		assertEquals("文件格式不支持", ShadowToast.getTextOfLatestToast());

		// Quit finishes the screen and clears the stored user, so storage then leads to login
		// again.
		doc.findViewById(R.id.quit).performClick();
		assertTrue(doc.isFinishing());
		assertNull(UserInfoMode.getUserEntry());
		more.findViewById(R.id.storage).performClick();
		assertEquals(LoginActivity.class.getName(), AppHost.waitForActivity(more, 5000).getComponent().getClassName());
	}

	@Test
	public void feedbackReachesTheStandInAndShortTextIsRefused() {
		Activity more = openMore();
		more.findViewById(R.id.feedback).performClick();
		// Feedback opens inside the home tab host, not as a started activity, so the current tab
		// is polled.
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof FeefbackActivity, 5000);
		Activity feedback = AppHost.currentTab(home);
		int sent = AppHost.SERVER.records("feedback").size();

		// Seven characters with the spaces, but the test expects the 5–256 length notice, so the
		// length is judged without them.
		type(feedback, R.id.feedbackContent, "  abc  ");
		feedback.findViewById(R.id.titlebar_right1).performClick();
		assertEquals("反馈内容字数为5-256", AppHost.waitForActivity(feedback, 5000).getStringExtra("msg"));

		type(feedback, R.id.feedbackContent, "The news pages load fast");
		feedback.findViewById(R.id.titlebar_right1).performClick();
		// After a successful send, the tab goes back to More.
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof MoreActivity, 10000);
		assertEquals("提交成功谢谢你的反馈", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> records = AppHost.SERVER.records("feedback");
		assertEquals(sent + 1, records.size());
		assertEquals("The news pages load fast", records.get(sent).get("FeedbackTxts"));

		// A second feedback in the same run is confirmed too: the tabs are resumed when shown again.
		ShadowToast.reset();
		AppHost.currentTab(home).findViewById(R.id.feedback).performClick();
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof FeefbackActivity, 5000);
		Activity again = AppHost.currentTab(home);
		// Chinese text checks that non-ASCII content reaches the server intact.
		type(again, R.id.feedbackContent, "希望增加夜间阅读模式，谢谢");
		again.findViewById(R.id.titlebar_right1).performClick();
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof MoreActivity, 10000);
		assertEquals("提交成功谢谢你的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals("希望增加夜间阅读模式，谢谢", AppHost.SERVER.records("feedback").get(sent + 1).get("FeedbackTxts"));
	}

	@Test
	public void feedbackSentWhileStoppedIsConfirmedOnReturn() {
		openMore();
		// Built directly, outside the tab host, so its lifecycle can be driven by hand.
		ActivityController<FeefbackActivity> c = Robolectric.buildActivity(FeefbackActivity.class).setup();
		int sent = AppHost.SERVER.records("feedback").size();
		type(c.get(), R.id.feedbackContent, "Sent while away");
		c.get().findViewById(R.id.titlebar_right1).performClick();
		c.pause().stop();
		// Waits for the server to record the post, then idles the main looper so the reply is
		// handled while the screen is stopped.
		AppHost.waitUntil(() -> AppHost.SERVER.records("feedback").size() > sent, 10000);
		AppHost.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		c.restart().start().resume();
		AppHost.waitUntil(() -> "提交成功谢谢你的反馈".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// On return the success toast must appear and the popup must be closed.
		assertFalse(c.get().mPopupWindow.isShowing());
	}

	@Test
	public void noticeShowsAgainAfterRotation() {
		// recreate goes through destroy and create again, as a rotation does, on the network-error
		// notice.
		Intent i = IntentManager.getNoticeNeteError(RuntimeEnvironment.getApplication(), "x");
		ActivityController<NoticeActivity> n = Robolectric.buildActivity(NoticeActivity.class, i).setup();
		n.recreate();
		// The notice must survive recreation, and its left button must still respond.
		assertFalse(n.get().isFinishing());
		n.get().findViewById(R.id.left).performClick();
	}

	@Test
	public void cacheSizeShowsAndClearingEmptiesTheFolders() throws Exception {
		HomeActivity home = AppHost.startApp().get();
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof MainActivity, 5000);
		View tiles = AppHost.currentTab(home).findViewById(R.id.scrolllayout);
		AppHost.waitUntil(() -> ((android.view.ViewGroup) tiles).getChildCount() > 0, 10000);
		AppHost.sleep(1000); // the tiles' pictures are downloaded by then
		// A 300 KB file in each cache folder makes the size large enough to see.
		for (String dir : new String[] { DefaultString.IMAGEDIR, DefaultString.TEMPDIR }) {
			try (FileOutputStream out = new FileOutputStream(dir + "cached.bin")) {
				out.write(new byte[300 * 1024]);
			}
		}
		// The expected text uses the same FileHelp methods over the whole PRODIR folder.
		long before = FileHelp.getFileSize(new File(DefaultString.PRODIR));
		Activity more = AppHost.openTab(home, R.id.more);
		assertEquals(more.getString(R.string.nowcache, FileHelp.FormetFileSize(before)), AppHost.text(more, R.id.cachetext));

		// Clearing must empty both cache folders and refresh the size shown.
		more.findViewById(R.id.cachelayout).performClick();
		assertEquals(0, new File(DefaultString.IMAGEDIR).list().length);
		assertEquals(0, new File(DefaultString.TEMPDIR).list().length);
		long after = FileHelp.getFileSize(new File(DefaultString.PRODIR));
		assertEquals(more.getString(R.string.nowcache, FileHelp.FormetFileSize(after)), AppHost.text(more, R.id.cachetext));
	}

	@Test
	public void scanningWithoutTheAppDownloadsItAndStartsTheInstaller() throws Exception {
		Activity more = openMore();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).checkActivities(true); // no scanner app on this device
		UpdataActivity up = open(more, R.id.scanning, UpdataActivity.class);
		shadowOf(app).checkActivities(false); // the installer is there
		// The scanner's download URL comes from DefaultString and must point at the test server.
		assertEquals(DefaultString.DOWNSCANNINGURL, up.getIntent().getStringExtra("apkurl"));
		assertTrue(DefaultString.DOWNSCANNINGURL.startsWith(AppHost.SERVER.base()));

		// The progress bar shows during the download. The finished file goes to the package
		// installer, and the screen closes.
		up.findViewById(R.id.submit).performClick();
		assertEquals(View.VISIBLE, up.findViewById(R.id.progress).getVisibility());
		Intent install = AppHost.waitForActivity(up, 10000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// Reads the saved file back and checks that it holds the expected name.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("erweima.apk"));
		assertTrue(up.isFinishing());
	}

	@Test
	public void aboutOpensFromMore() {
		// The about screen opens from More with the about string as its title.
		AboutActivity about = open(openMore(), R.id.about, AboutActivity.class);
		assertEquals(about.getString(R.string.about), AppHost.text(about, R.id.titlebar_centerTextView));
	}
}
