/*
 * Main screen with two tabs, an application list and settings, which are swapped into
 * R.id.mainContent, plus a banner ad and an interstitial ad. On the first launch a dialog that
 * cannot be cancelled asks for a password and a security answer. It saves them through
 * AppLockerPreference, sets "isfirst" in the "data" preferences and starts DetectorService. On
 * back press Constant.flag is cleared around the interstitial and set back to true in every branch
 * and ad callback, so ActivityStartingHandler does not lock this app's own activities meanwhile;
 * then the activity finishes.
 */
package com.IxreRex;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AppLockerActivity extends FragmentActivity{


	Button tabapplist, tabsetting;
	SharedPreferences sh_Pref;
	AppLockerPreference app_pre;
	AppLockerPreferenceActivity app_pre_activity;
	private AdView adView;
	private static final String AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
	private InterstitialAd mInterstitialAd;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab);

		 // The banner is built in code and added into R.id.linear_add rather than declared in the
		 // layout.
		 adView = new AdView(getApplicationContext());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);

		LinearLayout layout = (LinearLayout) findViewById(R.id.linear_add);
		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();


		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		// interstitial ad
		  mInterstitialAd = new InterstitialAd(getApplicationContext());
		  // Only the unit id is set here. Loading happens in requestNewInterstitial, and only when
		  // there is a connection.
		  mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		// display list of application
           ApplicationListActivity applist = new ApplicationListActivity();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// Despite its name, ApplicationListActivity is passed here as a support fragment, under
		// the tag "ApplicationListActivity".
		ft.replace(R.id.mainContent, applist, "ApplicationListActivity");
		ft.commit();

		tabapplist = (Button) findViewById(R.id.tabapplist);
		tabsetting = (Button) findViewById(R.id.tabsetting);

		// Settings is a framework android.app.Fragment held by getFragmentManager, while the list
		// uses the support manager. Each tab therefore removes the other manager's fragment from
		// mainContent before adding its own.
		tabapplist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearBackStack();
				tabapplist.setBackgroundResource(R.drawable.selected_applist);
				tabsetting.setBackgroundResource(R.drawable.setting);

				android.app.Fragment settings = getFragmentManager().findFragmentById(R.id.mainContent);
				if (settings != null) getFragmentManager().beginTransaction().remove(settings).commit();

				// display list of application
				ApplicationListActivity applist = new ApplicationListActivity();

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				ft.replace(R.id.mainContent, applist, "ApplicationListActivity");
				ft.commit();
			}
		});

		tabsetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabapplist.setBackgroundResource(R.drawable.applist);
				tabsetting.setBackgroundResource(R.drawable.selected_setting);
				clearBackStack();

				android.support.v4.app.Fragment list = getSupportFragmentManager().findFragmentById(R.id.mainContent);
				if (list != null) getSupportFragmentManager().beginTransaction().remove(list).commit();

				// inflate for settings activity
				getFragmentManager().beginTransaction()
						.replace(R.id.mainContent, new AppLockerPreferenceActivity()).commit();
			}
		});

		app_pre = new AppLockerPreference(getApplicationContext());

		sh_Pref = getSharedPreferences("data", MODE_PRIVATE);
		// A missing or false "isfirst" means no password has been saved yet. It becomes true only
		// after a valid OK.
		if (!sh_Pref.getBoolean("isfirst", false)) {
			// inflate dialog to set password for first time
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View mylayout = layoutInflater.inflate(R.layout.custom_setpwd_dialog, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppLockerActivity.this);
			final AlertDialog myDialog = alertDialogBuilder.create();
			myDialog.setTitle("Set Password");

			myDialog.setView(mylayout, 0, 0, 0, 0);
			// Because the dialog cannot be cancelled, it can only be left through OK with valid
			// input.
			myDialog.setCancelable(false);
			myDialog.show();
			final EditText editTextPWD = (EditText) mylayout.findViewById(R.id.editTextPWD);

			final EditText editTextSQ = (EditText) mylayout.findViewById(R.id.editTextSA);
			final Button ok = (Button) mylayout.findViewById(R.id.button_ok);
			// The answer field is enabled only while the password has 4 or more characters. For
			// example, "123" leaves it disabled and "1234" enables it; disabling does not clear
			// text already typed.
			editTextPWD.addTextChangedListener(new TextWatcher() {
				
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(editTextPWD.getText().toString().length()>=4)
					{
						editTextSQ.setEnabled(true);
					}
					else
					{
						editTextSQ.setEnabled(false);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			
			// OK is enabled once the answer reaches 2 characters and disabled again when it drops
			// below.
			editTextSQ.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(editTextSQ.getText().toString().length()>=2)
					{
						ok.setEnabled(true);
					}
					else
					{
						ok.setEnabled(false);
					}
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String password = editTextPWD.getText().toString();
					String strSecAns = editTextSQ.getText().toString();
					// The click checks again: a password under 4 characters or an empty answer
					// shows a toast and keeps the dialog open.
					if (password.length() < 4) {
						Toast.makeText(getApplicationContext(), "Enter Password", Toast.LENGTH_SHORT).show();
					} else if (strSecAns.equals("")) {
						Toast.makeText(getApplicationContext(), "Enter Answer", Toast.LENGTH_SHORT).show();
					} else {
						myDialog.dismiss();

						app_pre.savePassword(password);
						app_pre.saveSecQue(strSecAns);

						SharedPreferences.Editor editor = sh_Pref.edit();
						editor.putBoolean("isfirst", true);
						editor.commit();

						// The service is started here only after the first password is saved;
						// later launches of this activity do not start it.
						startService();
					}

				}
			});
			myDialog.show();

		}
		// Runs on every create, so an interstitial may already be loaded by the first back press.
		requestNewInterstitial();
	}

	private void startService() 
	{		
		Intent startService = new Intent(this, DetectorService.class);
		startService(startService);
	}

	@Override
	protected void onDestroy() {
		// The banner follows the activity lifecycle: destroy here, pause and resume below.
		if (adView != null) {
			adView.destroy();
		    }
		 super.onDestroy();
	}
	
	 @Override
	  public void onPause() {
	    if (adView != null) {
	      adView.pause();
	    }
	    super.onPause();
	  }

	 
	  /** Called when returning to the activity */
	  @Override
	  public void onResume() {
	    if (adView != null) {
	      adView.resume();
	    }
	    super.onResume();
	  }
	

	public void onBackPressed() {

		super.onBackPressed();

		// Without a connection no ad is tried and the flag is simply restored.
		if(NetworkConnection.hasConnection(getApplicationContext()))
		{
			Constant.flag = false;
			// The listener restores the flag when the ad closes (and requests the next one), when
			// it fails to load, or when the user leaves the app through it.
			mInterstitialAd.setAdListener(new AdListener() {
			    @Override
				public void onAdClosed() {
			  
			    	Constant.flag = true;
			        requestNewInterstitial();
			    }
			    
			    @Override
			    public void onAdFailedToLoad(int i)
			    {
			    	super.onAdFailedToLoad(i);
			    	Constant.flag = true;
			    }
			    
			    @Override
			    public void onAdLeftApplication()
			    {
			    	super.onAdLeftApplication();
			    	Constant.flag = true;
			    
			    }
			});
		
			// isLoaded is false if no request was made or it has not finished; either way the flag
			// is restored at once.
			if (mInterstitialAd.isLoaded()) {
			    mInterstitialAd.show();
			    Constant.flag = true;
			}
			else {
				 Constant.flag = true;
			}
		}
		else
		{
			Constant.flag = true;
		}

		finish();
		}


	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void clearBackStack() {
		// The count is read once before popping. popBackStack only queues each pop, so entries
		// stay indexable during the loop.
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if (count > 0) {
			FragmentManager.BackStackEntry entry;
			for (int i = 0; i < count; i++) {
				entry = getSupportFragmentManager().getBackStackEntryAt(i);
				getSupportFragmentManager().popBackStack(entry.getId(),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}
	
	/**
	 * With no connection nothing is requested, so isLoaded stays false and back press skips the
	 * ad.
	 */
	private void requestNewInterstitial() {
		if(NetworkConnection.hasConnection(getApplicationContext()))
		{
		    AdRequest adRequest = new AdRequest.Builder().build();
		        mInterstitialAd.loadAd(adRequest);
		}
		}

}
