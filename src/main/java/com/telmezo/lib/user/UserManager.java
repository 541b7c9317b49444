/*
 * Holds the signed-in user and the API access token. The constructor restores the saved token into
 * ApiManager, and login and logout store or clear both through _setUser and post events. syncUser
 * fetches the user for a restored token. A token alone never makes isUserLogged true: the user
 * object appears only after login or a successful syncUser. ApiManager must be registered before
 * this class is built.
 */
package com.telmezo.lib.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmezo.lib.api.ApiError;
import com.telmezo.lib.api.ApiManager;
import com.telmezo.lib.api.resources.User;
import com.telmezo.lib.async.AsyncCallbackBase;
import com.telmezo.lib.events.UserSignInSuccessEvent;
import com.telmezo.lib.events.UserSignOutEvent;
import com.telmezo.lib.events.UserUpdateSuccessEvent;
import com.telmezo.lib.managers.Managers;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Signs the user in and out; the access token is kept in the shared preferences
 */
public class UserManager {
	
	private static final String _ACCESS_TOKEN = "access_token";
	
	private final SharedPreferences _preferences;
	private final ApiManager _api;
	private User _user;
	
	public UserManager(Context context) {
		_preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		_api = Managers.getManager(ApiManager.class);
		_api.setAccessToken(_preferences.getString(_ACCESS_TOKEN, null));
	}
	
	public boolean isUserLogged() {
		return _user != null;
	}
	
	public User getUser() {
		return _user;
	}
	
	/**
	 * Sign in with email and password
	 */
	public void login(String email, String password, final AsyncCallbackBase<User, ApiError> callback) {
		_api.request("POST", _api.getRouteBuilder().buildLoginRoute(), new AsyncCallbackBase<JSONObject, ApiError>() {
			@Override
			public void onSuccess(JSONObject json) {
				// Token and user are stored before the event and the callback, so both see the
				// signed-in state.
				_setUser(json.optString("token"), new User(json.optJSONObject("user")));
				EventBus.getDefault().post(new UserSignInSuccessEvent());
				callback.onSuccess(_user);
			}
			
			@Override
			public void onFailure(ApiError error) {
				callback.onFailure(error);
			}
		}, "email", email, "password", password);
	}
	
	/**
	 * Forget the token and the user
	 */
	public void logout() {
		_setUser(null, null);
		EventBus.getDefault().post(new UserSignOutEvent());
	}
	
	/**
	 * Read the signed-in user again; unless forced, only when not read yet
	 */
	public void syncUser(boolean force) {
		// There is nothing to read without a token; when a user is already held, only force sends
		// a request.
		if(_api.getAccessToken() == null || (_user != null && !force)) {
			return;
		}
		
		_api.request("GET", _api.getRouteBuilder().buildCurrentUserRoute(), new AsyncCallbackBase<JSONObject, ApiError>() {
			@Override
			public void onSuccess(JSONObject json) {
				_user = new User(json);
				EventBus.getDefault().post(new UserUpdateSuccessEvent());
			}
			
			@Override
			public void onFailure(ApiError error) {
				// Only an unauthorized reply signs the user out, since the stored token no longer
				// works; other failures leave the state as it is.
				if(error.isUnauthorized()) {
					logout();
				}
			}
		});
	}
	
	private void _setUser(String accessToken, User user) {
		_user = user;
		_api.setAccessToken(accessToken);
		// On logout a null token is stored, so the next construction restores null and starts
		// signed out.
		_preferences.edit().putString(_ACCESS_TOKEN, accessToken).apply();
	}
}
