/*
 * Walks through the app's screens. Each activity is built from the intent the previous one
 * started, left to settle, and then its window and any showing dialog are drawn to PNG files under
 * target. The loop ends when a screen starts no activity within three seconds. Native graphics
 * mode makes drawing into a Bitmap produce real pixels.
 */
package com.IxreRex;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashSet;

/**
 * The launcher's part, run by `mvn -q test -Dtest=Launch`: starts the manifest's launcher
 * activity, follows each activity that the app starts and saves each screen and each dialog
 * showing on it as target/screen-N-Name.png (a dialog shown twice is saved once).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the app list is gathered at once
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// n numbers the screens in the order they are reached, giving names such as
		// target/screen-1-<class>.png.
		for (int n = 1; intent != null; n++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			String name = "target/screen-" + n + "-" + activity.getClass().getSimpleName();
			save(activity.getWindow().getDecorView(), name + ".png");
			// The LinkedHashSet drops a dialog that is listed twice and keeps the order; every
			// showing dialog on one screen is written to the same file name.
			for (Dialog dialog : new LinkedHashSet<Dialog>(ShadowDialog.getShownDialogs())) {
				if (dialog.isShowing()) {
					save(dialog.getWindow().getDecorView(), name + "-dialog.png");
				}
			}
			// Three seconds covers the splash delay, so the activity the splash starts is
			// recorded.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Null when nothing was started, which ends the loop.
			intent = shadowOf(app).getNextStartedActivity();
		}
	}

	private static void save(View view, String file) throws Exception {
		// The view must already be laid out by setup, because a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
