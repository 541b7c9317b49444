/*
 * Immutable event carrying the fetched app settings, set by the constructor and returned unchanged
 * by its getter.
 */
package com.telmezo.lib.events;

import com.telmezo.lib.api.resources.App;

/**
 * Posted when the app's settings have been fetched
 */
public class UserApplicationUpdateSuccessEvent {
	
	private final App _app;
	
	public UserApplicationUpdateSuccessEvent(App app) {
		_app = app;
	}
	
	public App getApp() {
		return _app;
	}
}
