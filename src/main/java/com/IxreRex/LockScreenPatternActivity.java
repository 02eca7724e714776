/*
 * Reuses the password screen, but hides the text field and shows the grid instead. Each tap
 * appends the dot's index and disables that dot, so tapping 0, 4, 8, 5 gives "0485" and no dot can
 * repeat. Without the "set pattern" extra, the parent's unlock does the check through the
 * overridden entered and saved. With it, a pattern of four or more dots is saved instead.
 */
package com.IxreRex;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * The lock screen with a pattern: the dots of a 3 by 3 grid tapped in order. Opened from the
 * settings with the extra "set pattern", it saves the pattern tapped instead.
 */
public class LockScreenPatternActivity extends LockScreenActivity {
	private final StringBuilder pattern = new StringBuilder();
	private ViewGroup grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		password.setVisibility(View.GONE);
		grid = (ViewGroup) findViewById(R.id.pattern);
		grid.setVisibility(View.VISIBLE);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// The index is copied into a final local for the listener. Because the digit is the
			// child index, the order of the grid's children fixes which dot gives which digit.
			final int dot = i;
			grid.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pattern.append(dot);
					// Disabled so the same dot can't be added twice; clear enables it again.
					v.setEnabled(false);
				}
			});
		}
	}

	@Override
	protected String entered() {
		return pattern.toString();
	}

	@Override
	protected String saved() {
		return AppLockerPreference.getInstance(this).getPattern();
	}

	@Override
	protected void clear() {
		pattern.setLength(0);
		for (int i = 0; i < grid.getChildCount(); i++) {
			grid.getChildAt(i).setEnabled(true);
		}
	}

	@Override
	protected void unlock() {
		if (!getIntent().getBooleanExtra("set pattern", false)) {
			super.unlock();
		} else if (pattern.length() < 4) {
			Toast.makeText(this, R.string.too_short, Toast.LENGTH_SHORT).show();
			clear();
		} else {
			AppLockerPreference.getInstance(this).savePattern(entered());
			// Closes without any broadcast; in set mode nothing is unlocked.
			finish();
		}
	}
}
