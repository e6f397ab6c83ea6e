package com.bradavo.news.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.bradavo.widget.ScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void homePageShowsTheServersTiles() {
		HomeActivity home = AppHost.startApp().get();
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof MainActivity, 5000);
		Activity main = AppHost.currentTab(home);
		ScrollLayout pages = (ScrollLayout) main.findViewById(R.id.scrolllayout);
		AppHost.waitUntil(() -> pages.getChildCount() > 0, 10000);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.indexlayout);
		assertEquals(pages.getChildCount(), dots.getChildCount());
		assertTrue(pages.getChildCount() >= 2);
	}
}
