package com.telmezo.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.helpers.NotificationsHelper;
import com.telmezo.custom.login.LoginActivity;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.custom.support.CustomAppSupportManager;
import com.telmezo.lib.async.AsyncCallbackBase;
import com.telmezo.lib.async.AsyncCallbackMainThread;
import com.telmezo.lib.events.UserApplicationUpdateSuccessEvent;
import com.telmezo.lib.events.UserSignInSuccessEvent;
import com.telmezo.lib.events.UserSignOutEvent;
import com.telmezo.lib.managers.Managers;
import com.telmezo.lib.user.UserManager;

import de.greenrobot.event.EventBus;

public abstract class MenuActivity extends BaseActivity {

	/** 
	 * Dependencies
	 */
	private UserManager  _userManager;
	private DataManager  _dataManager;
	
	/**
	 * On create
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
		// Init super class
		super.onCreate(savedInstanceState);
		
		// Get managers
		_userManager = Managers.getManager(UserManager.class);
		_dataManager = Managers.getManager(DataManager.class);
	}
	
	/**
	 * On Start
	 */
	protected void onStart() {
		super.onStart();
		// Events are received only between onStart and onStop. Subclasses' onEventMainThread
		// handlers are registered through this same call.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Stop
	 */
	protected void onStop() {
		// This unregisters before super.onStop, so no event reaches the activity once it is
		// stopping.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Check for menu item "Login" visibility
		MenuItem itemLogin = menu.findItem(R.id.menu_login);
		itemLogin.setVisible(!_userManager.isUserLogged());
		
		// Check for menu item "Logout" visibility
		MenuItem itemLogout = menu.findItem(R.id.menu_logout);
		itemLogout.setVisible(_userManager.isUserLogged());
		
		// Check for refresh menu item
		MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
		// Refresh is shown only to the logged user who is the show's author. The author null check
		// comes before its id is read.
		itemRefresh.setVisible(_userManager.isUserLogged() && _dataManager.getShow().getAuthor() != null && _userManager.getUser().getUserId() == _dataManager.getShow().getAuthor().getUserId());
		
		// Check for menu item "Help" visibility
		MenuItem itemHelp = menu.findItem(R.id.menu_help);
		// Help needs a support email address, so it is hidden when the app has none.
		itemHelp.setVisible(_dataManager.getApp().getHelpEmail() != null);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		
		if(item.getItemId() == R.id.menu_login) {
			_onMenuItemLoginClick();
		}
		else if(item.getItemId() == R.id.menu_logout) {
			_onMenuItemLogoutClick();
		}
		else if(item.getItemId() == R.id.menu_help) {
			_onMenuItemHelpClick();
		}
		else if(item.getItemId() == R.id.menu_refresh) {
			_onMenuItemRefreshClick();
		}
		else {
			// Items not handled here fall back to the default handling.
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * Called when the menu login item is clicked
	 */
	protected void _onMenuItemLoginClick() {
		startActivity(new Intent(this, LoginActivity.class));
	}
	
	/**
	 * Called when the menu logout item is clicked
	 */
	protected void _onMenuItemLogoutClick() {
		Managers.getManager(UserManager.class).logout();
	}
	
	/**
	 * Called when the menu help item is clicked
	 */
	protected void _onMenuItemHelpClick() {
		CustomAppSupportManager manager = Managers.getManager(CustomAppSupportManager.class);
		
		// On success the user picks an email app from a chooser. On failure the message is shown
		// as a notification.
		manager.createSupportEmailIntent(new AsyncCallbackMainThread<Intent, String>(new AsyncCallbackBase<Intent, String>() {
			public void onSuccess(Intent intent) {
				startActivity(Intent.createChooser(intent, getString(R.string.support_title)));
			}
			
			public void onFailure(String message) {
				NotificationsHelper.showNotification(getApplicationContext(), message);
			}
		}));
	}
	
	/**
	 * Called when the menu refresh item is clicked
	 */
	protected void _onMenuItemRefreshClick() {
		Managers.getManager(DataManager.class).syncData(true);
	}
	
	/**
	 * User sign in event
	 */
	public void onEventMainThread(UserSignInSuccessEvent event) {
		// Login state changes affect the login, logout and refresh items, so the menu is
		// invalidated and onPrepareOptionsMenu runs again.
		supportInvalidateOptionsMenu();
	}
	
	/**
	 * User sign out event
	 */
	public void onEventMainThread(UserSignOutEvent event) {
		supportInvalidateOptionsMenu();
	}
	
	/** 
	 * User application update success event
	 */
	public void onEventMainThread(UserApplicationUpdateSuccessEvent event) {
		supportInvalidateOptionsMenu();
	}
}
