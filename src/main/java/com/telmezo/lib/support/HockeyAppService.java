/*
 * Thin wrapper over the HockeyApp crash and update managers. Each call reads the server URL and
 * app id from the given config, and does nothing when its flag, fixed at construction, is off.
 */
package com.telmezo.lib.support;

import android.app.Activity;

import com.telmezo.custom.config.CustomAppConfig;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * Crash reports and update checks through HockeyApp, each when enabled
 */
public class HockeyAppService {
	
	private final Activity _activity;
	private final CustomAppConfig _config;
	private final boolean _crashEnabled;
	private final boolean _updateEnabled;
	
	public HockeyAppService(Activity activity, CustomAppConfig config, boolean crashEnabled, boolean updateEnabled) {
		_activity = activity;
		_config = config;
		_crashEnabled = crashEnabled;
		_updateEnabled = updateEnabled;
	}
	
	public void checkForCrashes() {
		if(_crashEnabled) {
			CrashManager.register(_activity, _config.getHockeyAppServerUrl(), _config.getHockeyAppId(), null);
		}
	}
	
	public void checkForUpdates() {
		if(_updateEnabled) {
			UpdateManager.register(_activity, _config.getHockeyAppServerUrl(), _config.getHockeyAppId(), null, true);
		}
	}
}
