package com.bradavo.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.bradavo.news.config.DefaultString;
import com.bradavo.news.db.BaseMode;
import com.bradavo.news.db.activity.ActivityType;
import com.bradavo.news.net.synchronous.NewsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAcivityTest {

	@Test
	public void startCopiesBaseDataStartsServiceAndOpensHome() {
		AppHost.mountStorage();
		StartAcivity start = Robolectric.buildActivity(StartAcivity.class).setup().get();
		Intent home = AppHost.waitForActivity(start, 15000);

		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("id", -1));
		Intent service = shadowOf(start).getNextStartedService();
		assertEquals(NewsService.class.getName(), service.getAction());
		assertTrue(new File(DefaultString.IMAGEDIR).isDirectory());
		assertTrue(new File(DefaultString.DEVDB).isFile());
		assertTrue(new File(DefaultString.INTERACTIONDB).isFile());
		List<BaseMode> rows = BaseMode.SelectList(DefaultString.DATADB,
				"select * from activitytype where ext0=8", ActivityType.class, null);
		assertEquals(3, rows.size());
		assertEquals("进行中", ((ActivityType) rows.get(1)).ClassName);
	}

	@Test
	public void startWithoutStorageOpensTheNotice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		StartAcivity start = Robolectric.buildActivity(StartAcivity.class).setup().get();
		Intent notice = AppHost.waitForActivity(start, 5000);

		assertEquals(NoticeActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(start.getString(R.string.no_sdcard), notice.getStringExtra("msg"));
	}
}
