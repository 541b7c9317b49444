/*
 * Gives every screen an action bar whose title is replaced by a custom view, set up through an
 * overridable hook right after creation. It also logs the name of the fragment that a subclass
 * reports as visible; with no override, no fragment is visible and nothing is logged.
 */
package com.telmezo.custom;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * Activity with a custom action bar and tracking of the visible fragment
 */
public abstract class BaseActivity extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateActionBar(getSupportActionBar(), savedInstanceState);
	}
	
	/**
	 * Set up the action bar to show a custom view in place of the title
	 */
	protected void onCreateActionBar(ActionBar actionBar, Bundle savedInstanceState) {
		// This call replaces all display options with this one flag, so the title and home flags
		// are cleared.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	/**
	 * The fragment that the user sees, if any
	 */
	protected BaseFragment _getCurrentlyVisibleFragment() {
		return null;
	}
	
	/**
	 * Track the view that the user sees (written to the log)
	 */
	protected void updateAnalyticsTracking() {
		BaseFragment fragment = _getCurrentlyVisibleFragment();
		
		if(fragment != null) {
			Log.i("Analytics", "View: " + fragment.getAnalyticsViewName());
		}
	}
}
