/*
 * Checks the splash timing: it starts its next activity three seconds after resuming and ignores
 * back. With isOurPackage set, it opens the lock screen instead of the main screen and passes both
 * locked names on. Started activities are read one at a time, so null means nothing has started
 * yet.
 */
package com.IxreRex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void opensMainScreenAfterThreeSecondsAndIgnoresBack() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onBackPressed();
		// Back does not close the splash.
		assertFalse(splash.isFinishing());
		// Nothing has started at 2.9 s; the next 100 ms crosses the 3 s mark.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(next());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(AppLockerActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void ourPackageGoesToLockScreenWithNames() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
				.putExtra("isOurPackage", true)
				.putExtra("locked package name", "com.IxreRex")
				.putExtra("locked activity name", ".AppLockerActivity");
		Robolectric.buildActivity(SplashActivity.class, intent).setup();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent lock = next();
		assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals("com.IxreRex", lock.getStringExtra("locked package name"));
		assertEquals(".AppLockerActivity", lock.getStringExtra("locked activity name"));
	}

	@Test
	public void pauseCancelsAndResumeStartsTheDelayAgain() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Pausing at 2 s cancels the pending start, so five more seconds start nothing.
		splash.pause();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(next());
		splash.resume();
		// Resume restarts the full delay: 2 s is not enough, and 3 s after resume opens the main
		// screen.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(next());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(AppLockerActivity.class.getName(), next().getComponent().getClassName());
	}
}
