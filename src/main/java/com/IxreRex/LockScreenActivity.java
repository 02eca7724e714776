/*
 * Compares the entry with the saved value. On a match it broadcasts the locked package name and
 * closes; on a mismatch it shows a toast and clears the input. entered, saved and clear are the
 * hooks that LockScreenPatternActivity overrides, so this unlock serves both lock types unchanged.
 */
package com.IxreRex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for the saved password before the locked app is shown. On success it tells
 * ActivityStartingHandler through the "applicationpassedtest" broadcast and closes.
 */
public class LockScreenActivity extends Activity {
	EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.unlock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unlock();
			}
		});
	}

	protected String entered() {
		return password.getText().toString();
	}

	protected String saved() {
		return AppLockerPreference.getInstance(this).getPassword();
	}

	protected void clear() {
		password.setText("");
	}

	protected void unlock() {
		if (entered().equals(saved())) {
			Intent passed = new Intent("com.IxreRex.applicationpassedtest");
			// Passes on the package name the lock screen was opened with, so the receiver knows
			// which app to let through.
			passed.putExtra("com.IxreRex.extra.package.name", getIntent().getStringExtra("locked package name"));
			sendBroadcast(passed);
			finish();
		} else {
			Toast.makeText(this, R.string.wrong, Toast.LENGTH_SHORT).show();
			clear();
		}
	}

	/** Back goes to the home screen, never to the locked app. */
	@Override
	public void onBackPressed() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK lets the home screen start in its own task.
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);
		// Finishing as well keeps this screen from waiting behind the home screen, where it could
		// later show the locked app's place again.
		finish();
	}
}
