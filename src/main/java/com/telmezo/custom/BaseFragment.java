/*
 * Base for the app's fragments: a back key hook that declines by default, the view name used for
 * tracking, and a login gate. ensureLogin either answers at once or opens the login screen for a
 * result. In that case it keeps the caller's bundle in a field until onActivityResult reports the
 * outcome through the same hook.
 */
package com.telmezo.custom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telmezo.custom.login.LoginActivity;
import com.telmezo.lib.api.resources.User;
import com.telmezo.lib.managers.Managers;
import com.telmezo.lib.user.UserManager;

/**
 * Fragment with back key handling, a tracked view name and login on demand
 */
public abstract class BaseFragment extends Fragment {
	
	/**
	 * Bundle of the ensureLogin call that waits for the login screen
	 */
	private Bundle _ensureLoginBundle;
	
	/**
	 * Handle the back key; true when handled
	 */
	public boolean onBackPressed() {
		return false;
	}
	
	public abstract String getAnalyticsViewName();
	
	/**
	 * Make sure that the user is signed in, through the login screen when not, then call
	 * onEnsureLoginResult with the request id and bundle
	 */
	protected void ensureLogin(int requestId, Bundle bundle) {
		UserManager userManager = Managers.getManager(UserManager.class);
		
		if(userManager.isUserLogged()) {
			onEnsureLoginResult(requestId, bundle, true, userManager.getUser());
		}
		else {
			// Only one bundle is kept, so a second waiting call replaces the first.
			_ensureLoginBundle = bundle;
			startActivityForResult(new Intent(getActivity(), LoginActivity.class), requestId);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		UserManager userManager = Managers.getManager(UserManager.class);
		// The outcome comes from the user manager, not from resultCode, and the bundle is the one
		// kept by the last waiting ensureLogin.
		onEnsureLoginResult(requestCode, _ensureLoginBundle, userManager.isUserLogged(), userManager.getUser());
	}
	
	/**
	 * Outcome of ensureLogin
	 */
	protected void onEnsureLoginResult(int requestId, Bundle bundle, boolean isLoggedIn, User initialUser) {
	}
}
