/*
 * Shows a full-screen splash for three seconds, then forwards to another screen. When the
 * launching intent carries isOurPackage as true, it opens LockScreenActivity and passes on two
 * string extras; otherwise it opens AppLockerActivity. The runnable is created in onCreate, posted
 * in onResume and removed in onPause, so leaving early cancels the forward and returning restarts
 * the full delay. The back key is ignored.
 */
package com.IxreRex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity {
	public SplashActivity() {
		// These strings serve as extra keys both for reading the incoming intent and for writing
		// the outgoing one, so the sender must use the same keys.
		BlockedPackageName = "locked package name";
		BlockedActivityName = "locked activity name";
		mHandler = new Handler();
	}


	/**
	 * Milliseconds to wait after each onResume.
	 */
	long Delay = 3000;
	final String BlockedPackageName;
	final String BlockedActivityName;
	Handler mHandler;
	Runnable runnable;

	@Override
	protected void onResume() {
		super.onResume();
		if (runnable != null) {
			mHandler.postDelayed(runnable, Delay);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (runnable != null) {
			mHandler.removeCallbacks(runnable);
		}
	}

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.splash_activity);
        
        runnable = new Runnable() {
			@Override
			public void run() {
				startActivity();
			}
		};        
    }
    
    public void startActivity() {
    	Intent intent = getIntent();
    	// A missing extra reads as false and leads to the default activity.
    	if(intent.getBooleanExtra("isOurPackage", false)) { 
    		// execute launch password intent
    		finish();
    		// finish() has already been called, so the splash is dropped from the back stack once
    		// the next screen opens.
    		Intent myIntent = new Intent(SplashActivity.this, LockScreenActivity.class); 
    		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		myIntent.putExtra(BlockedActivityName, intent.getStringExtra(BlockedActivityName));
    		myIntent.putExtra(BlockedPackageName, intent.getStringExtra(BlockedPackageName));
			startActivity(myIntent);
    	} else { 
    		// execute default activity
    		finish();                                                                                                   
    		Intent myIntent = new Intent(SplashActivity.this, AppLockerActivity.class);
			startActivity(myIntent);
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// do nothing
    }
}
