/*
 * Lists launcher apps with checkboxes so the user can mark which packages are included, and saves
 * the marked package names through AppLockerPreference. onCreateView wires the views and starts
 * LoadApplicationTask, which builds AppItem objects off the UI thread. In onPostExecute it fills
 * the shared Applications list and binds a MyListAdapter to it. The search box, the three bulk
 * buttons and each row's checkbox all change those same AppItem objects and call saveToPreference,
 * which rewrites the whole saved list. A non-empty saved password also starts DetectorService, and
 * an interstitial ad is requested when NetworkConnection reports a connection.
 */
package com.IxreRex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ApplicationListActivity extends Fragment {
	AppLockerPreference appLockerPreference;
	Button allow_all_button, block_all_button, default_button;
	EditText textSearch;
	ArrayList<AppItem> filter_list;
	ListView list_app;

	MyListAdapter adpt;
	ProgressDialog loading;
	private InterstitialAd mInterstitialAd;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.applicationlist, container,
				false);
		final SharedPreferences mPref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		list_app = (ListView) view.findViewById(R.id.app_list);
		allow_all_button = (Button) view.findViewById(R.id.allow_all_button);
		block_all_button = (Button) view.findViewById(R.id.block_all_button);
		default_button = (Button) view.findViewById(R.id.default_button);
		textSearch = (EditText) view.findViewById(R.id.textSearch);

		// Create the interstitial.
		mInterstitialAd = new InterstitialAd(getActivity());
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// Each keystroke rebuilds filter_list from Applications by a case-insensitive prefix match
		// on the label, then swaps in a new adapter over it. Typing "ca" keeps "Calendar" and
		// "Camera" but not "Pocket Calculator". The filtered entries are the same AppItem objects,
		// so a checkbox toggled while filtering still changes Applications. Before loading
		// finishes, Applications is empty and every search shows nothing.
		textSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				filter_list = new ArrayList<AppItem>();
				for (int i = 0; i < Applications.size(); i++) {
					final AppItem data = Applications.get(i);
					final String data_string = data.Label.toLowerCase(Locale
							.getDefault());
					if (data_string.startsWith(s.toString().toLowerCase(
							Locale.getDefault()))) {
						filter_list.add(data);
					}
				}
				// update ListView
				if (getActivity() != null) {
					adpt = new MyListAdapter(getActivity(),
							R.layout.applicationlist_item, filter_list);
					list_app.setAdapter(adpt);
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
			}

		});

		// Resets the selection so that only items whose Important flag is true stay included.
		default_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				for (final AppItem app : Applications) {
					if (app.Important) {
						app.setIncluded(true);
					} else {
						app.setIncluded(false);
					}
				}
				saveToPreference();

				// adpt stays null until the load task or a search sets it. Whichever adapter is
				// current, filtered or full, is redrawn, because its rows read the same AppItem
				// objects.
				if (adpt != null) {
					adpt.notifyDataSetChanged();
				}
			}
		});

		// Marks every item included, so every listed package ends up in the saved list.
		block_all_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				for (final AppItem app : Applications) {
					app.setIncluded(true);
				}
				saveToPreference();

				if (adpt != null) {
					adpt.notifyDataSetChanged();
				}
			}
		});

		// Clears every item, so the saved list then holds only this app's own package.
		allow_all_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				for (final AppItem app : Applications) {
					app.setIncluded(false);
				}
				saveToPreference();

				if (adpt != null) {
					adpt.notifyDataSetChanged();
				}
			}
		});

		/* Load the applications */
		loading = ProgressDialog
				.show(getActivity(), "Please wait",
						"Gathering application... ");
		new LoadApplicationTask().execute();

		// A missing or empty password leaves the detector service unstarted.
		if (!mPref.getString("password", "").equals("")) {
			startService();
		}

		// Begin loading your interstitial.
		requestNewInterstitial();
		return view;
	}

	/* Start Service that detects an application that running in foreground */
	private void startService() {
		final Intent startService = new Intent(getActivity(),
				DetectorService.class);
		getActivity().startService(startService);
	}

	/* Save an application list in local storage */
	private void saveToPreference() {
		// The list always begins with this app's own package, so even with nothing included one
		// name is saved. For example, two included items give three entries.
		final ArrayList<String> allowed = new ArrayList<String>();

		allowed.add(getActivity().getPackageName());
		for (final AppItem app : Applications) {
			if (app.Included) {
				System.out.println("saveprefrance included .........."+app.Included);
				allowed.add(app.PackageName);
				System.out.println("packafge name........."+app.PackageName);
			}
		}
		// The saved list is replaced as a whole on each call, not updated entry by entry.
		AppLockerPreference.getInstance(getActivity()).saveApplicationList(
				allowed.toArray(new String[0]));
	}

	/**
	 * Refilled by LoadApplicationTask on the UI thread each time the view is made. The adapters and
	 * buttons share these AppItem objects.
	 */
	public final ArrayList<AppItem> Applications = new ArrayList<AppItem>();

	/**
	 * Gathers items into its own list on a background thread and touches Applications only in
	 * onPostExecute on the UI thread, so no adapter ever sees a half-built list.
	 */
	private class LoadApplicationTask extends
			AsyncTask<Integer, Integer, Integer> {
		private final ArrayList<AppItem> items = new ArrayList<AppItem>();

		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			// AppItem.compareTo puts important items first, then orders by label.
			Collections.sort(items);
			// Clearing and refilling keeps the same Applications instance, which the buttons and
			// adapters already refer to.
			Applications.clear();
			Applications.addAll(items);
			// A detached fragment has no activity left for the adapter, and its dialog went with it.
			if (getActivity() == null) {
				return;
			}
			loading.dismiss();
			adpt = new MyListAdapter(getActivity(),
					R.layout.applicationlist_item, Applications);
			list_app.setAdapter(adpt);
		}

		@Override
		protected Integer doInBackground(final Integer... params) {
			// getActivity() turns null once the fragment is detached, so the activity is taken once.
			final Activity activity = getActivity();
			if (activity == null) {
				return 0;
			}
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Only activities that answer MAIN with the LAUNCHER category are listed. A package
			// with several launcher activities yields one item per activity.
			final List<ResolveInfo> mApps = activity.getPackageManager()
					.queryIntentActivities(mainIntent, 0);

			final String[] list = AppLockerPreference.getInstance(
					activity).getApplicationList();
			final int len = list.length;
			final int length = mApps.size();

			if (activity.getPackageManager() != null) {

				for (int i = 0; i < length; i++) {
					final ResolveInfo info = mApps.get(i);
					if (info != null) {
						final Drawable image = info
								.loadIcon(activity.getPackageManager());

						boolean included = false;
						// The saved names are scanned linearly for each app, so n apps and m saved
						// names cost n·m string comparisons. An app starts checked when its
						// package appears in the saved list.
						for (int j = 0; j < len; j++) {
							if (info.activityInfo.packageName.equals(list[j])) {
								included = true;
								break;
							}
						}

						// This app's own package is left out of the rows, and saveToPreference
						// adds it back itself.
						if (!info.activityInfo.packageName
								.equals(activity.getPackageName())) {
							items.add(new AppItem(
									info.activityInfo.loadLabel(
											activity.getPackageManager())
											.toString(), info.activityInfo.name,
									info.activityInfo.packageName, image,
									included, checkImportance(info.activityInfo.packageName)));
						}
					}
				}
			}

			boolean included = false;
			for (int j = 0; j < len; j++) {
				if ("com.android.packageinstaller".equals(list[j])) {
					included = true;
					break;
				}
			}

			// The package installer is looked up directly by name and added as included and
			// important. If it does not exist on the device, NameNotFoundException is caught, the
			// stack trace is printed, and loading finishes without it.
			try {
				final ApplicationInfo info = activity
						.getPackageManager().getApplicationInfo(
								"com.android.packageinstaller", 0);

				items.add(new AppItem(info.loadLabel(
						activity.getPackageManager()).toString(),
						info.name, info.packageName, info
								.loadIcon(activity
										.getPackageManager()), true, true));
				System.out.println("info  ............."+info
						.loadLabel(activity.getPackageManager())
						.toString());
			} catch (final PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			return 0;
		}

		/**
		 * These two package names mark an item Important. Important items sort first, show the
		 * marker icon and are kept included by the default button.
		 */
		private boolean checkImportance(final String packageName) {
			return "com.android.vending".equals(packageName)
					|| "com.android.settings".equals(packageName);
		}
	}

	/**
	 * Holds one row's data. Its public fields are read and written directly by the adapter and the
	 * button listeners, so every view sees the same state.
	 */
	public class AppItem implements Comparable<AppItem> {
		public String Label = "";
		public String Name = "";
		public String PackageName = "";
		public Boolean Included = false;
		public Boolean Important = false;
		public Drawable Icon;

		public AppItem(final String Label, final String Name,
				final String PackageName, final Drawable Icon,
				final boolean Included, final boolean Important) {
			this.Label = Label;
			this.Name = Name;
			this.Icon = Icon;
			this.PackageName = PackageName;
			this.Included = Included;
			this.Important = Important;
		}

		public String getLabel() {
			return Label;
		}

		public void setLabel(final String label) {
			Label = label;
		}

		public String getName() {
			return Name;
		}

		public void setName(final String name) {
			Name = name;
		}

		public String getPackageName() {
			return PackageName;
		}

		public void setPackageName(final String packageName) {
			PackageName = packageName;
		}

		public Drawable getIcon() {
			return Icon;
		}

		public void setIcon(final Drawable icon) {
			Icon = icon;
		}

		public Boolean getIncluded() {
			return Included;
		}

		public void setIncluded(final Boolean included) {
			Included = included;
		}

		public Boolean getImportant() {
			return Important;
		}

		public void setImportant(final Boolean important) {
			Important = important;
		}

		/**
		 * Important items come before the rest. Ties are broken by String.compareTo on the label,
		 * which is case-sensitive, so "Zoom" sorts before "alarm" because 'Z' (90) is less than
		 * 'a' (97).
		 */
		@Override
		public int compareTo(final AppItem another) {
			if (Important && !another.Important) {
				return -1;
			} else if (!Important && another.Important) {
				return 1;
			}

			return Label.compareTo(another.Label);
		}
	}

	/**
	 * Cached in each row's tag so a recycled row skips the findViewById lookups.
	 */
	static class MyHolder {
		TextView app_text;
		ImageView app_icon;
		CheckBox checkbox;
		ImageView important_icon;
	}

	
	/**
	 * Keeps a reference to the list it was given, so getCount and getView read that list directly,
	 * whether it is Applications or a filtered copy.
	 */
	public class MyListAdapter extends ArrayAdapter<AppItem> {
		ArrayList<AppItem> item_list;
		Activity activity;
		int resource_id;

		public MyListAdapter(final Activity activity, final int resourceId,
				final ArrayList<AppItem> itemList) {
			super(activity, resourceId, itemList);
			this.activity = activity;
			resource_id = resourceId;
			item_list = itemList;
		}

		@Override
		public int getCount() {
			return item_list.size();
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			MyHolder holder;
			View myView = convertView;

			if (convertView == null) {
				holder = new MyHolder();
				final LayoutInflater inflater = activity.getLayoutInflater();
				myView = inflater.inflate(resource_id, parent, false);

				assert myView != null;
				holder.app_text = (TextView) myView
						.findViewById(R.id.app_text);
				holder.app_icon = (ImageView) myView
						.findViewById(R.id.app_icon);
				holder.checkbox = (CheckBox) myView
						.findViewById(R.id.checkbox);
				holder.important_icon = (ImageView) myView
						.findViewById(R.id.important_icon);
				myView.setTag(holder);
			} else {
				holder = (MyHolder) myView.getTag();
				// A recycled row's checkbox still carries the listener of the row it last showed.
				// Clearing it before setChecked stops that listener from flipping and saving the
				// old item.
				holder.checkbox.setOnCheckedChangeListener(null);
			}

			final AppItem myitem = item_list.get(position);
			holder.app_text.setText(myitem.Label);
			if (myitem.Icon != null) {
				holder.app_icon.setImageDrawable(myitem.Icon);
			}

			if (myitem.Important) {
				holder.important_icon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space in the row whether or not it
				// is shown.
				holder.important_icon.setVisibility(View.INVISIBLE);
			}
			holder.checkbox.setChecked(myitem.Included);
			holder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								final CompoundButton buttonView,
								final boolean isChecked) {
							System.out.println("get Application list");
							// Changes the shared AppItem, stores the same object back at its
							// position, and rewrites the full saved list on every toggle.
							myitem.Included = isChecked;
							item_list.set(position, myitem);
							saveToPreference();
						}
					});

			return myView;
		}
	}

	// Request for a new interstitial ad.
	private void requestNewInterstitial() {
		// With no connection, no ad is requested for this view.
		if (NetworkConnection.hasConnection(getActivity())) {
			final AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
		}
	}
}
