package com.bradavo.news.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

/** The host's part of a run under Robolectric (../shared/HOST.md): storage, waiting for the app's threads. */
public class AppHost {

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Idles the main looper until the activity asks for the next activity, or fails after the timeout. */
	public static Intent waitForActivity(Activity activity, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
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
			shadowOf(Looper.getMainLooper()).idle();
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
			Thread.currentThread().interrupt();
		}
	}
}
