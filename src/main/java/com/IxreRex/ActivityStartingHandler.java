/*
 * Decides, each time an activity starts, whether to let it through or cover it with a lock screen.
 * onActivityStarting checks the starting package against several things in turn: the last package
 * let through, this app's own lock activities, a time-limited allow list and the stored list of
 * locked packages. It then calls blockActivity, which reads shared preferences to pick a password
 * or pattern lock screen, or a splash screen for this app. A permission-guarded broadcast
 * receiver, registered in the constructor, marks a package as passed. It restarts that package's
 * relock timer and makes it the last running package, so its next starts go unchecked.
 */
package com.IxreRex;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Hashtable;
import java.util.List;

public class ActivityStartingHandler implements ActivityStartingListener{
	
	private Context mContext;
	/**
	 * The package last let through. Starts from it return at once, so moving between activities of
	 * one app does not lock again.
	 */
	private String lastRunningPackage;
	/**
	 * Maps a package name to its pending removal Runnable on handler. Keeping the Runnable lets
	 * the receiver cancel it and post a new one when the timer is extended.
	 */
	private Hashtable<String, Runnable> tempAllowedPackages = new Hashtable<String, Runnable>();
	private ActivityManager mAm;
	private Handler handler;
	private String lockScreenActivityName;
	private String lockScreenPatternActivityName;
	
	public ActivityStartingHandler(Context context) {
    	mContext = context;
    	// The no-argument Handler binds to the constructing thread's looper, so the removal
    	// runnables run on that thread.
    	handler = new Handler();
    	mAm = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
    	// Seeded so the app already in front when this object is built is not locked on its next
    	// activity start.
    	lastRunningPackage = getRunningPackage();
    	context.registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String packagename = intent.getStringExtra("com.IxreRex.extra.package.name");
				// With a timeout of zero or less no allow-list entry is made, but the package
				// still becomes lastRunningPackage below.
				if (AppLockerPreference.getInstance(mContext).getRelockTimeout() > 0) {
					// extend timeout
					if (tempAllowedPackages.containsKey(packagename)) {
						Log.d("Detector", "Extending timeout for: "+packagename);
						handler.removeCallbacks(tempAllowedPackages.get(packagename));
					}
					Runnable runnable = new RemoveFromTempRunnable(packagename);
					tempAllowedPackages.put(packagename, runnable);
					// The timeout is in minutes. For example, 5 gives 5*1000*60 = 300000 ms before
					// RemoveFromTempRunnable drops the entry.
					handler.postDelayed(runnable, AppLockerPreference.getInstance(mContext).getRelockTimeout()*1000*60);
					log();
				}
				
				// Set whether or not the timeout is on, so the activity that follows the lock
				// screen is not caught again.
				lastRunningPackage = packagename;
			}
    		
    	}, new IntentFilter("com.IxreRex.applicationpassedtest"), "com.IxreRex.permission.PASSED_TEST", null);
    	
    	// These leading-dot names are compared as they are against the activityName given to
    	// onActivityStarting.
    	lockScreenPatternActivityName = ".LockScreenPatternActivity";
    	lockScreenActivityName = ".LockScreenActivity";
	}
	
	
	/**
	 * Debug output only: every allowed package name, each followed by ", ".
	 */
	private void log() {
		String output = "temp allowed: ";
		for (String p: tempAllowedPackages.keySet()) {
			output += p+", ";
		}
		Log.d("Detector", output);
	}
	
	// class to remove the temporarily allowed package
	private class RemoveFromTempRunnable implements Runnable {
		private String mPackageName;
		
		public RemoveFromTempRunnable(String pname) {
			mPackageName = pname;
		}
		
		@Override
		public void run() {
			Log.d("Detector", "Lock timeout Expires: " +mPackageName);
			// Only the allow-list entry is removed. A package that is still lastRunningPackage
			// keeps passing until another package takes that place.
			tempAllowedPackages.remove(mPackageName);
		}
	}

	/**
	 * Returns the foreground package or null. On Lollipop and later it takes the name of the first
	 * running process; earlier releases use the package of the top task's top activity.
	 */
	private String getRunningPackage() {
		String currentPackage = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			List<ActivityManager.RunningAppProcessInfo> processes = mAm.getRunningAppProcesses();
			ActivityManager.RunningAppProcessInfo info = processes.get(0);
			currentPackage = info.processName;
		} else {
			List<ActivityManager.RunningTaskInfo> infos = mAm.getRunningTasks(1);
			if (infos.size() < 1) {
				currentPackage = null;
			} else {
				ActivityManager.RunningTaskInfo info = infos.get(0);
				currentPackage = info.topActivity.getPackageName();
			}
		}

		return currentPackage;
	}

	@Override
	public void onActivityStarting(String packageName, String activityName) {
			synchronized(this) {
			// packageName must be non-null or equals throws here.
			if (packageName.equals(lastRunningPackage)) {
				return;
			}

			// check if it is out package that is starting
			if (packageName.equals(mContext.getPackageName())) {
				if (activityName.equals(lockScreenPatternActivityName)) {
					// its our this activity, let this start
					return;
				}
				if (activityName.equals(lockScreenActivityName)) {
					// its our this activity, let this start
					return;
				}
				if (Constant.flag) {
					blockActivity(packageName, activityName);
					return;
				}
			}

			String[] list = AppLockerPreference.getInstance(mContext).getApplicationList();

			// check if already unlocked and relock timeout valid
			if (AppLockerPreference.getInstance(mContext).getRelockTimeout() > 0) {
				if (tempAllowedPackages.containsKey(packageName)) {
					return;
				}
			}

			// When Constant.flag is false no package is locked.
			if (Constant.flag) {
				for (int i=0; i<list.length; i++) {
					if (list[i].equals(packageName)) {
						blockActivity(packageName, activityName);
						return;
					}
				}
			}
			
			// Reached only when nothing was blocked. A blocked package never gets here; the
			// receiver sets it after the lock screen is passed.
			lastRunningPackage = packageName;
		}
	}
	
	/**
	 * Reads "LockType" with "Password" as the default; a value other than "Password" or "Pattern"
	 * starts nothing. For this app's own package, the first call while Constant.flagSplash is true
	 * shows SplashActivity and clears the flag. After that only ".AppLockerActivity" gets a lock
	 * screen, and other own activities start nothing.
	 */
	private void blockActivity(String packageName, String activityName) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		Intent lockIntent;
		String lockType = settings.getString("LockType", "Password");

		if(lockType.equals("Password"))
		{
			if (packageName.equals(mContext.getPackageName())){
				if(Constant.flagSplash)
				{
					Constant.flagSplash = false;
					lockIntent = new Intent(mContext, SplashActivity.class);
					// NEW_TASK is required because mContext need not be an Activity.
					lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The extras tell the lock screen which activity and package it covers.
					// isOurPackage is true only on the splash path.
					lockIntent.putExtra("locked activity name", activityName);
					lockIntent.putExtra("locked package name", packageName);
					lockIntent.putExtra("isOurPackage", true);
					mContext.startActivity(lockIntent);
				}
				else if (activityName.equals(".AppLockerActivity")){
					lockIntent = new Intent(mContext, LockScreenActivity.class);
					lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					lockIntent.putExtra("locked activity name", activityName);
					lockIntent.putExtra("locked package name", packageName);
					lockIntent.putExtra("isOurPackage", false);
					mContext.startActivity(lockIntent);
				}
			} else {
				lockIntent = new Intent(mContext, LockScreenActivity.class);
				lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				lockIntent.putExtra("locked activity name", activityName);
				lockIntent.putExtra("locked package name", packageName);
				lockIntent.putExtra("isOurPackage", false);
				mContext.startActivity(lockIntent);
			}}
		else if(lockType.equals("Pattern"))
		{
			if (packageName.equals(mContext.getPackageName())){
				if(Constant.flagSplash)
				{
					Constant.flagSplash = false;
					lockIntent = new Intent(mContext, SplashActivity.class);
					lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					lockIntent.putExtra("locked activity name", activityName);
					lockIntent.putExtra("locked package name", packageName);
					lockIntent.putExtra("isOurPackage", true);
					mContext.startActivity(lockIntent);
				}
				else if (activityName.equals(".AppLockerActivity")){
					lockIntent = new Intent(mContext, LockScreenPatternActivity.class);
					lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					lockIntent.putExtra("locked activity name", activityName);
					lockIntent.putExtra("locked package name", packageName);
					lockIntent.putExtra("isOurPackage", false);
					mContext.startActivity(lockIntent);
				}
			} else {
				lockIntent = new Intent(mContext, LockScreenPatternActivity.class);
				lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				lockIntent.putExtra("locked activity name", activityName);
				lockIntent.putExtra("locked package name", packageName);
				lockIntent.putExtra("isOurPackage", false);
				mContext.startActivity(lockIntent);
			}}

	}
	

}
