/*
 * Robolectric tests of the background NewsServices sync: starting the app lets the service fill
 * the local database and show a push message dialog, and the tests check the stored class rows,
 * the dialog's text and click, and the update notification. rows reads the DATADB database into
 * model objects, and shownMessage reads the message view of the latest dialog, returning null
 * while none has been shown.
 */
package com.bradavo.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.activity.ActivityType;
import com.bradavo.news.db.news.NewType;
import com.bradavo.news.net.NewsHelp;
import com.bradavo.news.net.synchronous.NewsServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsServicesTest {

	private static List<BaseMode> rows(String sql, Class<?> clz) {
		return BaseMode.SelectList(DefaultString.DATADB, sql, clz, null);
	}

	private static String shownMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? null : ((TextView) dialog.getWindow().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void syncKeepsServerClassesAndAreasBesideTheBaseRows() {
		AppHost.startApp();
		// The dialog appearing is taken as the end of the sync, so the database reads below run
		// after it.
		AppHost.waitUntil(() -> shownMessage() != null, 15000);

		List<BaseMode> types = rows("select * from newtype", NewType.class);
		assertEquals(NewsHelp.getNewsType().list.size(), types.size());
		assertNotNull(rows("select * from activitytype where ext0=1", ActivityType.class));
		assertNotNull(rows("select * from activitytype where ext0=3", ActivityType.class));
		// Exactly three activity type rows with ext0 8 must be stored beside the base rows.
		assertEquals(3, rows("select * from activitytype where ext0=8", ActivityType.class).size());
	}

	@Test
	public void pushMessageIsShownOnceThenTheNextOne() {
		AppHost.startApp();
		AppHost.waitUntil(() -> shownMessage() != null, 15000);
		String first = shownMessage();
		// The shown message's id is kept under pushid in the "SP" preferences; a positive value
		// means it was recorded.
		int kept = RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0).getInt("pushid", 0);
		assertTrue(kept > 0);
		// The dialog's left button must open HomeActivity with id 1.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.left).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("id", -1));

		// Clearing the dialog record lets the second service run's dialog be detected; its text
		// must differ, so the kept pushid stops the first message from repeating.
		ShadowDialog.reset();
		Robolectric.buildService(NewsServices.class).create();
		AppHost.waitUntil(() -> shownMessage() != null, 15000);
		assertNotEquals(first, shownMessage());
	}

	@Test
	public void newerServerVersionPostsTheUpdateNotice() {
		// startCommand with flags 0 and start id 1 triggers the version check without starting the
		// whole app.
		Robolectric.buildService(NewsServices.class).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		AppHost.waitUntil(() -> shadowOf(nm).getNotification(DefaultString.NOTIFICATION_UPDATAAPK) != null, 10000);
		Notification notice = shadowOf(nm).getNotification(DefaultString.NOTIFICATION_UPDATAAPK);
		// The notice's content PendingIntent must target the update screen.
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(UpdataActivity.class.getName(), open.getComponent().getClassName());
	}
}
