/*
 * Polls the top task on the main looper once a second and reports to the listener only when the
 * front activity changes, so each arrival is reported once. onCreate builds the listener before it
 * posts the first check. onDestroy removes the pending check, which stops the loop together with
 * the service.
 */
package com.IxreRex;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;

/**
 * Checks the activity in front about once a second and hands each change to an
 * ActivityStartingHandler.
 */
public class DetectorService extends Service {
	private static final long INTERVAL = 1000;
	private ActivityStartingListener listener;
	/**
	 * Starts as null, so the first activity seen is always reported.
	 */
	private ComponentName lastTop;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName top = tasks.get(0).topActivity;
				if (top != null && !top.equals(lastTop)) {
					lastTop = top;
					listener.onActivityStarting(top.getPackageName(), top.getShortClassName());
				}
			}
			// The check is posted again after every run, whether or not anything changed, which
			// keeps the loop going until onDestroy.
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		listener = new ActivityStartingHandler(this);
		handler.post(check);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
