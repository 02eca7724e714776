/*
 * Drives the whole lock path. The DetectorService created in setUp polls a faked top task, the
 * handler it builds starts lock screens, and the tests then build those screens from the intents
 * and answer them. front sets the task list and advances the main looper by one second, the poll
 * interval. Started activities are read one at a time from the shadow application, so null means
 * nothing has started since the last read. The saved list holds this app and "com.locked", and the
 * password is "1234".
 */
package com.IxreRex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LockingTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// These are static fields, so every test sets them to a known value first.
		Constant.flag = true;
		Constant.flagSplash = true;
		AppLockerPreference pref = AppLockerPreference.getInstance(app);
		pref.savePassword("1234");
		pref.saveApplicationList(new String[] {app.getPackageName(), "com.locked"});
		// Only create is run; it posts the first check, which runs when the looper is next
		// advanced.
		Robolectric.buildService(DetectorService.class).create();
	}

	/** Puts the activity in front and lets the detector see it. */
	private void front(String packageName, String activityName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + activityName);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// One second matches the service's interval, so a check runs and sees the new task.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	private Activity enterPassword(Intent lock, String password) {
		// Built from the intent the handler started, so the screen carries the locked package
		// name.
		Activity screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(R.id.unlock).performClick();
		shadowOf(getMainLooper()).idle();
		return screen;
	}

	private Activity tapPattern(Intent intent, int... dots) {
		Activity screen = Robolectric.buildActivity(LockScreenPatternActivity.class, intent).setup().get();
		ViewGroup grid = screen.findViewById(R.id.pattern);
		for (int dot : dots) {
			grid.getChildAt(dot).performClick();
		}
		screen.findViewById(R.id.unlock).performClick();
		shadowOf(getMainLooper()).idle();
		return screen;
	}

	@Test
	public void listedAppOpensLockScreenAndOthersNothing() {
		front("com.free", ".Main");
		// An unlisted package starts nothing.
		assertNull(next());
		front("com.locked", ".Main");
		Intent lock = next();
		assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals("com.locked", lock.getStringExtra("locked package name"));
		assertEquals(".Main", lock.getStringExtra("locked activity name"));
	}

	@Test
	public void ownAppGoesThroughSplashToLockScreen() {
		// Another app is put in front first so that the next call is a change the detector
		// reports.
		front("com.free", ".Main");
		front(app.getPackageName(), ".AppLockerActivity");
		// For this app's own main screen, the handler goes through the splash with isOurPackage
		// set rather than straight to the lock screen.
		Intent splash = next();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(splash.getBooleanExtra("isOurPackage", false));
		assertNull(next());
		Robolectric.buildActivity(SplashActivity.class, splash).setup();
		// After the three-second splash delay, the splash opens the lock screen for this package.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent lock = next();
		assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(app.getPackageName(), lock.getStringExtra("locked package name"));
	}

	@Test
	public void rightPasswordUnlocksUntilTheAppLeaves() {
		front("com.free", ".Main");
		front("com.locked", ".Main");
		Intent lock = next();
		// The lock screen coming to the front is this app's own activity, and it starts nothing.
		front(app.getPackageName(), ".LockScreenActivity");
		assertNull(next());
		// A wrong password leaves the screen open.
		assertFalse(enterPassword(lock, "0000").isFinishing());
		Activity screen = enterPassword(lock, "1234");
		assertTrue(screen.isFinishing());
		// After the right password's broadcast, com.locked returns to the front without a new lock
		// screen.
		front("com.locked", ".Main");
		assertNull(next());
		// Leaving for another app and coming back locks again, since the timeout is 0 here.
		front("com.free", ".Main");
		front("com.locked", ".Main");
		assertEquals(LockScreenActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void backGoesHome() {
		front("com.locked", ".Main");
		Activity screen = Robolectric.buildActivity(LockScreenActivity.class, next()).setup().get();
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void relockTimeoutKeepsAppUnlockedUntilItEnds() {
		// A five-minute relock timeout, stored as a string in the way the settings list stores it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("RelockTimeout", "5").commit();
		front("com.locked", ".Main");
		enterPassword(next(), "1234");
		front("com.free", ".Main");
		front("com.locked", ".Main");
		// Within the timeout, returning to the app is let through.
		assertNull(next());
		front("com.free", ".Main");
		// After five minutes away, the next return locks again.
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
		front("com.locked", ".Main");
		assertEquals(LockScreenActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void patternSetInSettingsUnlocksPatternScreen() {
		AppLockerActivity main = AppLockerActivityTest.start(true);
		// The setPattern preference's intent opens the pattern screen in set mode.
		Intent set = AppLockerActivityTest.openSettings(main).findPreference("setPattern").getIntent();
		// Three dots are too short, so the screen stays open; four dots are saved and the screen
		// closes.
		assertFalse(tapPattern(set, 0, 1, 2).isFinishing());
		assertTrue(tapPattern(set, 0, 4, 8, 5).isFinishing());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LockType", "Pattern").commit();

		front("com.free", ".Main");
		front("com.locked", ".Main");
		Intent lock = next();
		assertEquals(LockScreenPatternActivity.class.getName(), lock.getComponent().getClassName());
		front(app.getPackageName(), ".LockScreenPatternActivity");
		assertNull(next());
		// 0, 4, 8, 7 gives "0487", which differs from the saved "0485", so the screen stays open.
		assertFalse(tapPattern(lock, 0, 4, 8, 7).isFinishing());
		assertTrue(tapPattern(lock, 0, 4, 8, 5).isFinishing());
		front("com.locked", ".Main");
		assertNull(next());
	}
}
