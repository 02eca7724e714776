/*
 * Reads and writes the lock settings in the default SharedPreferences: the password, the security
 * answer, the pattern, the list of locked package names and the relock timeout. Callers go through
 * getInstance, so the whole application shares one object. Each save uses commit, which writes at
 * once, so a read straight after a save sees the new value.
 */
package com.IxreRex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Everything the app keeps, in the default SharedPreferences, where the settings screen
 * (res/xml/preferences.xml) writes too.
 */
public class AppLockerPreference {
	private static AppLockerPreference instance;
	private final Context mContext;
	private final SharedPreferences mPref;

	public AppLockerPreference(Context context) {
		mContext = context.getApplicationContext();
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/** One shared instance for the application that the context belongs to. */
	public static synchronized AppLockerPreference getInstance(Context context) {
		// The check compares by identity. A different application context replaces the cached
		// instance, so the instance never keeps reading through an old context.
		if (instance == null || instance.mContext != context.getApplicationContext()) {
			instance = new AppLockerPreference(context);
		}
		return instance;
	}

	public void savePassword(String password) {
		mPref.edit().putString("password", password).commit();
	}

	public String getPassword() {
		return mPref.getString("password", "");
	}

	public void saveSecQue(String answer) {
		mPref.edit().putString("SecurityAnswer", answer).commit();
	}

	public void savePattern(String pattern) {
		mPref.edit().putString("pattern", pattern).commit();
	}

	public String getPattern() {
		return mPref.getString("pattern", "");
	}

	/** Package names joined by ';', which no package name holds, so the order is kept. */
	public void saveApplicationList(String[] list) {
		mPref.edit().putString("ApplicationList", TextUtils.join(";", list)).commit();
	}

	public String[] getApplicationList() {
		String list = mPref.getString("ApplicationList", "");
		// An empty stored string gives an empty array, because "".split(";") would give one empty
		// element instead.
		return list.equals("") ? new String[0] : list.split(";");
	}

	/** Minutes that an unlocked app stays unlocked; 0 relocks at once. */
	public int getRelockTimeout() {
		// The settings list stores its choice as a string, so it is parsed here. For example, "5"
		// gives 5, and a missing key gives 0.
		return Integer.parseInt(mPref.getString("RelockTimeout", "0"));
	}
}
