/*
 * Robolectric tests of the main screen: the first-run password dialog, the app list with its
 * search and its block, allow and default buttons, a rebuild of the list fragment, the settings
 * tab and the back button. start and openSettings are static so that LockingTest can reuse them.
 * Installed apps are faked through ShadowPackageManager, each with a launcher intent filter. By
 * default every AsyncTask body runs inline, so the app list is full when setup returns; one test
 * swaps the executor to hold those loads back.
 */
package com.IxreRex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLockerActivityTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Runs every AsyncTask body on the calling thread, so the list load finishes inside setup
		// rather than on a background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The main screen as the splash opens it, with the first run done unless a test wants it. */
	static AppLockerActivity start(boolean firstRunDone) {
		// The "isfirst" flag in the "data" preferences decides whether the first-run dialog shows;
		// false brings it up.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
				.edit().putBoolean("isfirst", firstRunDone).commit();
		AppLockerActivity activity = Robolectric.buildActivity(AppLockerActivity.class).setup().get();
		// Lets main-looper work posted within 100 ms run before the test looks at the screen.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	static PreferenceFragment openSettings(AppLockerActivity activity) {
		activity.findViewById(R.id.tabsetting).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		// The settings tab puts a framework PreferenceFragment into R.id.mainContent, so it is
		// found through getFragmentManager, not the support manager used for the list.
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.mainContent);
	}

	private void install(String packageName, String label) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		// addActivityIfNotPresent returns the ActivityInfo that the shadow keeps, so setting its
		// label changes what the app reads back.
		ActivityInfo info = pm.addActivityIfNotPresent(main);
		info.nonLocalizedLabel = label;
		IntentFilter launcher = new IntentFilter("android.intent.action.MAIN");
		launcher.addCategory("android.intent.category.LAUNCHER");
		pm.addIntentFilterForActivity(main, launcher);
	}

	private Dialog setPasswordDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also keeps dialogs that were dismissed, so only one that is still
			// showing and holds the password field is taken.
			if (dialog.isShowing() && dialog.findViewById(R.id.editTextPWD) != null) {
				return dialog;
			}
		}
		return null;
	}

	private String[] saved() {
		return AppLockerPreference.getInstance(app).getApplicationList();
	}

	@Test
	public void firstRunSetsPasswordAndStartsDetector() {
		start(false);
		Dialog dialog = setPasswordDialog();
		EditText password = dialog.findViewById(R.id.editTextPWD);
		EditText answer = dialog.findViewById(R.id.editTextSA);
		Button ok = dialog.findViewById(R.id.button_ok);
		// A three-character password leaves the answer field disabled, and four characters enable
		// it. Likewise, a one-letter answer leaves OK disabled, and two letters enable it.
		password.setText("123");
		assertFalse(answer.isEnabled());
		password.setText("1234");
		assertTrue(answer.isEnabled());
		answer.setText("a");
		assertFalse(ok.isEnabled());
		answer.setText("ab");
		assertTrue(ok.isEnabled());
		ok.performClick();

		assertFalse(dialog.isShowing());
		assertEquals("1234", AppLockerPreference.getInstance(app).getPassword());
		assertEquals("ab", PreferenceManager.getDefaultSharedPreferences(app).getString("SecurityAnswer", null));
		// OK sets isfirst to true, the same value start(true) writes, which is why a second launch
		// skips the dialog.
		assertTrue(app.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isfirst", false));
		assertEquals(DetectorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Robolectric.buildActivity(AppLockerActivity.class).setup();
		assertNull(setPasswordDialog());
	}

	@Test
	public void appsTabListsSearchesAndSaves() {
		install("com.example.pica", "Pica");
		install("com.example.camera", "Camera");
		install("com.android.settings", "Settings");
		install("com.android.vending", "Play Store");
		PackageInfo installer = new PackageInfo();
		installer.packageName = "com.android.packageinstaller";
		installer.applicationInfo = new ApplicationInfo();
		installer.applicationInfo.packageName = installer.packageName;
		installer.applicationInfo.nonLocalizedLabel = "Package installer";
		shadowOf(app.getPackageManager()).installPackage(installer);

		AppLockerActivity activity = start(true);
		ListView list = activity.findViewById(R.id.app_list);
		String[] labels = new String[list.getCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = ((ApplicationListActivity.AppItem) list.getItemAtPosition(i)).Label;
		}
		// Important apps come first, and each group is sorted by label: "Package installer" <
		// "Play Store" < "Settings", then "Camera" < "Pica". The installer appears even though it
		// has no launcher activity.
		assertArrayEquals(new String[] {"Package installer", "Play Store", "Settings", "Camera", "Pica"}, labels);
		// Rows 0 to 2 are the important group and show important_icon; row 3 (Camera) hides it.
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.important_icon).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(3).findViewById(R.id.important_icon).getVisibility());

		((CheckBox) list.getChildAt(4).findViewById(R.id.checkbox)).performClick();
		// Checking Pica in row 4 adds it after the entries the saved list already holds, which are
		// this app's own package and the package installer.
		assertArrayEquals(new String[] {"com.IxreRex", "com.android.packageinstaller", "com.example.pica"}, saved());

		((EditText) activity.findViewById(R.id.textSearch)).setText("CA");
		// "CA" keeps only Camera, although "Pica" also contains "ca". The search therefore matches
		// from the start of the label and ignores case.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, list.getCount());
		assertEquals("Camera", ((TextView) list.getChildAt(0).findViewById(R.id.app_text)).getText().toString());

		activity.findViewById(R.id.block_all_button).performClick();
		// Block all saves six packages, the five installed ones plus this app's own, even while
		// the search shows one row.
		assertEquals(6, saved().length);
		activity.findViewById(R.id.allow_all_button).performClick();
		// Allow all still keeps this app's own package.
		assertArrayEquals(new String[] {"com.IxreRex"}, saved());
		activity.findViewById(R.id.default_button).performClick();
		// Default restores the three important packages after this app's own package, in this
		// order.
		assertArrayEquals(new String[] {"com.IxreRex", "com.android.packageinstaller", "com.android.vending", "com.android.settings"}, saved());
	}

	@Test
	public void listViewRebuiltKeepsOneOfEachAndLoadEndingAfterCloseIsDropped() {
		install("com.example.camera", "Camera");
		AppLockerActivity activity = start(true);
		// Detaching and then attaching the list fragment rebuilds its view; the single Camera row
		// shows that the list was not filled twice.
		android.support.v4.app.Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
		activity.getSupportFragmentManager().beginTransaction().detach(list).commit();
		shadowOf(getMainLooper()).idle();
		activity.getSupportFragmentManager().beginTransaction().attach(list).commit();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, ((ListView) activity.findViewById(R.id.app_list)).getCount());

		List<Runnable> loads = new ArrayList<>();
		// Queues AsyncTask bodies instead of running them, so that the loads can run after the
		// activity is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Robolectric.buildActivity(AppLockerActivity.class).setup().destroy();
		for (Runnable load : loads) {
			load.run();
		}
		// There is no assertion: the test passes as long as delivering these results after destroy
		// throws nothing.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void settingsTabReplacesListAndSavesWhatLockingReads() {
		AppLockerActivity activity = start(true);
		PreferenceFragment settings = openSettings(activity);
		// Settings shows the framework preference list (android.R.id.list) in place of the app
		// list.
		assertNotNull(activity.findViewById(android.R.id.list));
		assertNull(activity.findViewById(R.id.app_list));

		((ListPreference) settings.findPreference("RelockTimeout")).setValue("5");
		((ListPreference) settings.findPreference("LockType")).setValue("Pattern");
		((EditTextPreference) settings.findPreference("password")).setText("4321");
		// Values set through the preferences read straight back through AppLockerPreference,
		// because both use the default SharedPreferences; "5" becomes 5 minutes.
		assertEquals(5, AppLockerPreference.getInstance(app).getRelockTimeout());
		assertEquals("4321", AppLockerPreference.getInstance(app).getPassword());
		AppLockerPreference.getInstance(app).saveApplicationList(new String[] {"com.locked"});
		// With LockType set to "Pattern", the handler opens the pattern lock screen for a listed
		// package.
		new ActivityStartingHandler(app).onActivityStarting("com.locked", ".Main");
		assertEquals(LockScreenPatternActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.tabapplist).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotNull(activity.findViewById(R.id.app_list));
		assertNull(activity.findViewById(android.R.id.list));
	}

	@Test
	public void backClosesMainScreenWithFlagSet() {
		AppLockerActivity activity = start(true);
		// Cleared first, so the assertion shows that onBackPressed is what sets it.
		Constant.flag = false;
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(Constant.flag);
	}
}
