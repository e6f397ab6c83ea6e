package com.bradavo.news.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavo.widget.ScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app for a person to see (README: mvn -B test -Dtest=AppLauncher): the stand-in
 * server on a loopback port, StartAcivity under Robolectric, then it prints what the opened
 * screen shows. Not a test of its own; surefire's default run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() {
		System.out.println("stand-in server: " + AppHost.SERVER.base());
		HomeActivity home = AppHost.startApp().get();
		// MainActivity is the first tab HomeActivity shows. The wait for it comes before its pages
		// are looked up.
		AppHost.waitUntil(() -> AppHost.currentTab(home) instanceof MainActivity, 5000);
		ScrollLayout pages = (ScrollLayout) AppHost.currentTab(home).findViewById(R.id.scrolllayout);
		// The pages fill in from the server in the background, so they get a longer wait.
		AppHost.waitUntil(() -> pages.getChildCount() > 0, 15000);
		System.out.println("screen: " + home.getClass().getSimpleName() + " / "
				+ AppHost.currentTab(home).getClass().getSimpleName());
		print(home.getWindow().getDecorView(), "  ");
	}

	/**
	 * A hidden view is skipped along with all its children. Only non-empty text is printed, and
	 * every line uses the same indent.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
