/*
 * Shows the settings screen built from R.xml.preferences; the framework stores every change in the
 * default SharedPreferences that AppLockerPreference reads.
 */
package com.IxreRex;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/** The Settings tab: lock type, relock timeout, password and pattern. */
public class AppLockerPreferenceActivity extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
