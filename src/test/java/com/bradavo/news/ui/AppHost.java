package com.bradavo.news.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.bradavo.news.config.DefaultString;
import com.bradavo.news.net.synchronous.NewsServices;
import com.bradavo.news.unit.FileHelp;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.NewsServer;

/** The host's part of a run under Robolectric (../shared/HOST.md): storage, waiting for the app's threads. */
public class AppHost {

	/** The stand-in server, started once; the app's server setting points at it. */
	public static NewsServer SERVER = NewsServer.start(0);
	static {
		// Both the server and the download setting point at SERVER's base, so every request the
		// app makes during a run reaches SERVER.
		System.setProperty("news.server", SERVER.base());
		System.setProperty("news.download", SERVER.base());
	}

	/**
	 * Starts the app as Android would: StartAcivity on mounted storage, then the service and the
	 * activity that it asks for. Returns the running HomeActivity.
	 */
	public static ActivityController<HomeActivity> startApp() {
		// Storage must read as mounted before StartAcivity runs.
		mountStorage();
		// Each run starts as a fresh install: the app's folders outlive a test under Robolectric.
		FileHelp.DeleDirFile(new java.io.File(DefaultString.ROOTDIR), true);
		// This must run before any activity is built, because HomeActivity's tabs are started
		// through LocalActivityManager during setup.
		allowEmbeddedActivities();
		StartAcivity start = Robolectric.buildActivity(StartAcivity.class).setup().get();
		// The intent StartAcivity asked for is reused, so HomeActivity gets the same extras. The
		// service is built only if StartAcivity asked for one.
		Intent home = waitForActivity(start, 15000);
		Intent service = shadowOf(start).getNextStartedService();
		if (service != null) {
			// This is a first start: flags 0, start id 1.
			Robolectric.buildService(NewsServices.class, service).create().startCommand(0, 1);
		}
		return Robolectric.buildActivity(HomeActivity.class, home).setup();
	}

	/** Taps a tab of the home shell (0-4) and returns the activity that the frame then shows. */
	public static Activity openTab(HomeActivity home, int tabId) {
		home.findViewById(tabId).performClick();
		// Runs the work the click posted, so the frame has switched before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return currentTab(home);
	}

	/** The activity that HomeActivity's frame shows now. */
	public static Activity currentTab(HomeActivity home) {
		// The manager is read from a field by name. When that field is null, the caller gets null.
		android.app.LocalActivityManager manager = ReflectionHelpers.getField(home, "mLocalActivityManager");
		return manager == null ? null : manager.getCurrentActivity();
	}

	/** Builds the activity that `from` asked for last, as Android would, checking its class. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent intent = waitForActivity(from, 10000);
		org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	public static String text(android.view.View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Lets LocalActivityManager start the tabs' activities on SDK 35 (HOST.md). */
	public static void allowEmbeddedActivities() {
		// The current flags are wrapped, so every other flag keeps its value and only the sandbox
		// context flag is forced off.
		FeatureFlags current = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(current);
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Idles the main looper until the activity asks for the next activity, or fails after the timeout. */
	public static Intent waitForActivity(Activity activity, long ms) {
		// The deadline is wall-clock time. Each round moves the main looper 50 ms, checks, then
		// sleeps 50 ms of real time so background threads can post. A 15000 ms limit allows about
		// 150 rounds.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// getNextStartedActivity removes the intent it returns, so a later call sees only
			// intents started after this one.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			sleep(50);
		}
		throw new AssertionError("no activity started within " + ms + " ms");
	}

	/** Idles the main looper until the condition holds, or fails after the timeout. */
	public static void waitUntil(java.util.function.BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			sleep(50);
		}
		throw new AssertionError("condition not met within " + ms + " ms");
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller. The sleep just ends early.
			Thread.currentThread().interrupt();
		}
	}
}
