/*
 * Reads this build's settings from its resources on every call, through one instance that the
 * application sets at start and other code reaches statically. Nothing is cached, so each value
 * comes from the resources of the context given at construction.
 */
package com.telmezo.custom.config;

import android.content.Context;
import android.content.res.Resources;

import com.telmezo.custom.prod.app_43060.R;

/**
 * This build's settings, from its resources
 */
public class CustomAppConfig {
	
	/**
	 * Null until setCurrent runs; getCurrent returns null before that.
	 */
	private static CustomAppConfig _current;
	
	private final Resources _resources;
	
	public CustomAppConfig(Context context) {
		_resources = context.getResources();
	}
	
	public static CustomAppConfig getCurrent() {
		return _current;
	}
	
	public static void setCurrent(CustomAppConfig config) {
		_current = config;
	}
	
	public String getStoreAppName() {
		return _resources.getString(R.string.store_app_name);
	}
	
	public int getAppId() {
		// Used to build the app's API route during a sync.
		return _resources.getInteger(R.integer.app_id);
	}
	
	/**
	 * URL of the API, ending with a slash
	 */
	public String getApiUrl() {
		return _resources.getString(R.string.api_url);
	}
	
	public boolean isHockeyAppCrashEnabled() {
		return _resources.getBoolean(R.bool.hockeyapp_crash_enabled);
	}
	
	public boolean isHockeyAppUpdateEnabled() {
		return _resources.getBoolean(R.bool.hockeyapp_update_enabled);
	}
	
	public String getHockeyAppId() {
		return _resources.getString(R.string.hockeyapp_id);
	}
	
	public String getHockeyAppServerUrl() {
		return _resources.getString(R.string.hockeyapp_server_url);
	}
}
