/*
 * Holds the app's settings and its show, starting from objects built from empty JSON so that
 * readers never get null. syncData chains two API calls, the app first because its show id names
 * the show to fetch, then the show itself. Each success replaces a field and posts an event. Two
 * flags keep syncs from overlapping and skip repeats once a full sync has finished.
 */
package com.telmezo.custom.data;

import com.telmezo.custom.config.CustomAppConfig;
import com.telmezo.lib.api.ApiError;
import com.telmezo.lib.api.ApiManager;
import com.telmezo.lib.api.resources.App;
import com.telmezo.lib.api.resources.Show;
import com.telmezo.lib.async.AsyncCallbackBase;
import com.telmezo.lib.events.ShowUpdateSuccessEvent;
import com.telmezo.lib.events.UserApplicationUpdateSuccessEvent;
import com.telmezo.lib.managers.Managers;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * The app's settings and its show, fetched from the API; empty until the first sync
 */
public class DataManager {
	
	private App _app = new App(new JSONObject());
	private Show _show = new Show(new JSONObject());
	private boolean _synced;
	private boolean _syncing;
	
	public App getApp() {
		return _app;
	}
	
	public Show getShow() {
		return _show;
	}
	
	/**
	 * Fetch the app's settings, then its show; unless forced, only when not fetched yet
	 */
	public void syncData(boolean force) {
		// A sync already in flight wins even over force, so a forced call made then does nothing.
		if(_syncing || (_synced && !force)) {
			return;
		}
		
		_syncing = true;
		final ApiManager api = Managers.getManager(ApiManager.class);
		api.request("GET", api.getRouteBuilder().buildAppRoute(CustomAppConfig.getCurrent().getAppId()), new SyncCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				_app = new App(json);
				EventBus.getDefault().post(new UserApplicationUpdateSuccessEvent(_app));
				
				api.request("GET", api.getRouteBuilder().buildShowRoute(_app.getShowId()), new SyncCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						_show = new Show(json);
						// Only the show step marks the sync done, so a failed show fetch leaves
						// _synced false and the next call runs both steps again.
						_synced = true;
						_syncing = false;
						EventBus.getDefault().post(new ShowUpdateSuccessEvent(_show));
					}
				});
			}
		});
	}
	
	/**
	 * A failed step ends the sync
	 */
	private class SyncCallback extends AsyncCallbackBase<JSONObject, ApiError> {
		@Override
		public void onFailure(ApiError error) {
			_syncing = false;
		}
	}
}
