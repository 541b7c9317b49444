package com.telmezo.custom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telmezo.custom.config.CustomAppConfig;
import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.player.PlayerFragment;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.custom.show.ShowFragment;
import com.telmezo.lib.audio.player.LoadingState;
import com.telmezo.lib.audio.player.PlayerManager;
import com.telmezo.lib.events.PlayerLoadingChangeEvent;
import com.telmezo.lib.events.ShowUpdateSuccessEvent;
import com.telmezo.lib.managers.Managers;
import com.telmezo.lib.support.HockeyAppService;
import com.telmezo.lib.user.UserManager;

public class MainActivity extends MenuActivity {
	
	/**
	 * Action bar states
	 */
	public enum ActionBarState {
		NORMAL,
		REFRESH
	}
	
	/**
	 * Drawer layout
	 */
	private DrawerLayout _drawerLayout;
	
	/**
	 * Player fragment
	 */
	private PlayerFragment _playerFragment;
	
	/**
	 * If the player fragment is visible
	 */
	private boolean _playerVisible = false;
	
	/**
	 * Player manager
	 */
	private PlayerManager _playerManager;
	
	/**
	 * ActionBar objects
	 */
	private View               _actionBarNormal;
	private View               _actionBarRefresh;
	private ImageButton        _actionBarPlayerCloseButton;
	private ImageButton        _actionBarPlayerOpenButton;
	private TextView           _actionBarTitle;
	
	/**
	 * HockeyApp service
	 */
	private HockeyAppService _hockeyApp;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Get managers
		_playerManager = Managers.getManager(PlayerManager.class);
		
		// Initialize the HockeyApp service to check for crashes/updates
		CustomAppConfig appConfig = CustomAppConfig.getCurrent();
		
		_hockeyApp = new HockeyAppService(
			this,
			appConfig,
			appConfig.isHockeyAppCrashEnabled(),
			appConfig.isHockeyAppUpdateEnabled()
		);
		
		_hockeyApp.checkForUpdates();
		
		// Get drawer layout
		_drawerLayout = (DrawerLayout) findViewById(R.id.main_layout);
		_drawerLayout.setDrawerListener(new DrawerChangeListener());
		
		// Find and init player fragment
		_playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.main_drawer);
		
		// The fragment manager restores the player fragment after the activity is recreated. A new
		// one is created and added only when none is found in the drawer, so two never exist at
		// once.
		if(_playerFragment == null) {
			_playerFragment = new PlayerFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.main_drawer, _playerFragment).commit();
		}
		
		// Show the show fragment if there's no active one
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
		
		// A fragment restored in the main frame is kept as it is. The show fragment is installed
		// only when the main frame is empty, as on a fresh start.
		if(currentFragment != null) {
			// A fragment is already active: just update the tracking data
			updateAnalyticsTracking();
		}
		else {
			_switchRootContent(new ShowFragment());
		}
	}
	
	@Override
	protected void onCreateActionBar(ActionBar actionBar, Bundle savedInstanceState) {
		super.onCreateActionBar(actionBar, savedInstanceState);
		
		// Set the custom actionbar view
		actionBar.setCustomView(R.layout.actionbar_main);
		
		// Get references to actionbar objects
		_actionBarNormal = actionBar.getCustomView().findViewById(R.id.actionbar_normal);
		_actionBarRefresh = actionBar.getCustomView().findViewById(R.id.actionbar_refresh);
		_actionBarPlayerCloseButton = (ImageButton)actionBar.getCustomView().findViewById(R.id.actionbar_button_player_close);
		_actionBarPlayerOpenButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.actionbar_button_player_open);
		_actionBarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_main_title);
		
		// Add listeners
		_actionBarPlayerCloseButton.setOnClickListener(new PlayerCloseButtonListener());
		_actionBarPlayerOpenButton.setOnClickListener(new PlayerOpenButtonListener());
		
		// Set title
		_actionBarTitle.setText(CustomAppConfig.getCurrent().getStoreAppName());
	}
	
	@Override
	protected BaseFragment _getCurrentlyVisibleFragment() {
		if(_playerVisible) {
			return _playerFragment;
		}
		else {
			return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_frame);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Sync data and user
		Managers.getManager(UserManager.class).syncUser(false);
		Managers.getManager(DataManager.class).syncData(false);
		
		// Sync controls
		onEventMainThread(new PlayerLoadingChangeEvent(_playerManager.getLoadingState(), _playerManager.getCurrentEpisode()));
		_updatePlayerLockState();
		
		// Post a deferred check of the drawer state
		_drawerLayout.post(new DeferredDrawerSyncState());
		
		// Check for HockeyApp crashes
		_hockeyApp.checkForCrashes();
	}
	
	@Override
	public void onBackPressed() {
		// Check if the player could handle back button pressed event
		if(_playerVisible && _playerFragment != null && _playerFragment.onBackPressed()) {
			return;
		}
		
		// If the player is visible, then we should close it instead of exiting from the application
		if(_playerVisible) {
			_closePlayer();
			return;
		}
		
		// Otherwise let the main fragment handle the event
		BaseFragment mainFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_frame);
		
		if(mainFragment != null && mainFragment.onBackPressed()) {
			return;
		}
		
		// Propagate the event to the super class, if none of previous handlers have handled
		// back button pressed event
		super.onBackPressed();
	}
	
	/**
	 * Set action bar state
	 */
	public void setActionBarState(ActionBarState state) {
		// The action bar views are assigned in onCreateActionBar, and until then this call does
		// nothing.
		if(_actionBarNormal == null || _actionBarRefresh == null) {
			return;
		}
		
		_actionBarNormal.setVisibility(state == ActionBarState.NORMAL ? View.VISIBLE : View.GONE);
		_actionBarRefresh.setVisibility(state == ActionBarState.REFRESH ? View.VISIBLE : View.GONE);
	}

	/**
	 * Open player
	 */
	protected void _openPlayer() {
		// The flag is set before the drawer animates, so the buttons and tracking change at once.
		// onDrawerOpened repeats the same updates when the drawer has opened.
		_playerVisible = true;
		_updatePlayerButton();
		_onPlayerVisibilityChange();
		_drawerLayout.openDrawer(Gravity.RIGHT);
	}
	
	/**
	 * Close player
	 */
	protected void _closePlayer() {
		_playerVisible = false;
		_updatePlayerButton();
		_onPlayerVisibilityChange();
		_drawerLayout.closeDrawer(Gravity.RIGHT);
	}
	
	/**
	 * Switch root content
	 */
	private void _switchRootContent(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// Pop all previous fragments
		fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentManager.beginTransaction().replace(R.id.main_frame, fragment).commit();
		// This runs the replace right away, so the tracking update below sees the new fragment in
		// the main frame.
		fragmentManager.executePendingTransactions();
		updateAnalyticsTracking();
	}
	
	/**
	 * Update the panel lock state, depending on the current loading state
	 */
	private void _updatePlayerLockState() {
		// The drawer can be swiped open only once something is loaded. With nothing loaded, it
		// stays locked closed.
		if(_playerManager.getLoadingState() != LoadingState.UNLOADED) {
			_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
		}
		else {
			_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		}
	}
	
	/**
	 * Update the player button
	 */
	private void _updatePlayerButton() {
		if(_playerVisible) {
			_actionBarPlayerOpenButton.setVisibility(View.GONE);
			_actionBarPlayerCloseButton.setVisibility(View.VISIBLE);
		}
		else {
			// With the player closed, the open button is hidden while nothing is loaded.
			_actionBarPlayerOpenButton.setVisibility(_playerManager.getLoadingState() == LoadingState.UNLOADED ? View.GONE : View.VISIBLE);
			_actionBarPlayerCloseButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called when the player is opened
	 */
	private void _onPlayerOpened() {
		_playerVisible = true;
		_updatePlayerButton();
		_onPlayerVisibilityChange();
	}
	
	/**
	 * Called when the player is closed
	 */
	private void _onPlayerClosed() {
		_playerVisible = false;
		_updatePlayerButton();
		_onPlayerVisibilityChange();
	}
	
	/**
	 * Called when the player visibility is changed
	 */
	protected void _onPlayerVisibilityChange() {
		// Notify player fragment that its visibility has been changed
		if(_playerFragment != null) {
			_playerFragment.setUserVisibleHint(_playerVisible);
		}
		
		// Update analytics tracking
		updateAnalyticsTracking();
	}
	
	/** 
	 * Player loading change event
	 */
	public void onEventMainThread(PlayerLoadingChangeEvent event) {
		_updatePlayerButton();
		_updatePlayerLockState();
		
		// Open player
		if(event.getState() == LoadingState.LOADING) {
			_openPlayer();
		}
	}
	
	/**
	 * Show update success
	 */
	public void onEventMainThread(ShowUpdateSuccessEvent event) {
		// This replaces the store app name set in onCreateActionBar with the show title.
		_actionBarTitle.setText(event.getShow().getTitle());
	}

	/**
	 * Player open button listener
	 */
	private class PlayerOpenButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			_openPlayer();
		}
	}
	
	/**
	 * Player close button listener
	 */
	private class PlayerCloseButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			_closePlayer();
		}
	}
	
	/**
	 * Drawer change listener
	 */
	private class DrawerChangeListener implements DrawerLayout.DrawerListener {
		@Override
		public void onDrawerStateChanged(int newState) {
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			_onPlayerOpened();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			_onPlayerClosed();
		}
	}
	
	/**
	 * Deferred drawer sync state
	 */
	private class DeferredDrawerSyncState implements Runnable {
		@Override
		public void run() {
			if(_drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				_onPlayerOpened();
			}
			else {
				_onPlayerClosed();
			}
		}
	}
}
