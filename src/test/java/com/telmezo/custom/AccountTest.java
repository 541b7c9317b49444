/*
 * Tests of the options menu, the login screen and the help action, run against the stub server and
 * MainActivity that AppHarness starts. Each check rebuilds the menu from scratch, so every
 * assertion sees what the activity would prepare at that moment.
 */
package com.telmezo.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.widget.EditText;

import com.telmezo.custom.login.LoginActivity;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.lib.managers.Managers;
import com.telmezo.lib.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppHarness {
	
	/**
	 * The visible items of the options menu, as MainActivity prepares it
	 */
	private String _menu() {
		// Joins the titles of the visible items with spaces: a visible Login and Help give "Login
		// Help", and hidden items leave no trace.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		String items = "";
		
		for(int i = 0; i < menu.size(); i++) {
			items += menu.getItem(i).isVisible() ? menu.getItem(i).getTitle() + " " : "";
		}
		
		return items.trim();
	}
	
	private void _select(int id) {
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		// The selection is dispatched without onPrepareOptionsMenu, so hidden items can still be
		// chosen, which the last help selection below relies on.
		activity.onOptionsItemSelected(menu.findItem(id));
	}
	
	@Test
	public void menuShowsItemsByUserAndAppAndRuns() throws Exception {
		assertEquals("Login Help", _menu());
		signIn("ben");
		assertEquals("Logout Help", _menu());
		_select(R.id.menu_logout);
		assertEquals("Login Help", _menu());
		signIn("anna");
		// Menu contents depend on the signed-in user: only the second account also shows Refresh.
		assertEquals("Logout Refresh Help", _menu());
		
		// The seed object is the one the server was built with, so these edits change what the
		// next refresh returns.
		seed.getJSONObject("app").remove("help_email");
		seed.getJSONObject("show").put("title", "Evening Talk");
		_select(R.id.menu_refresh);
		waitFor(() -> "Evening Talk".equals(text(activity.getWindow().getDecorView(), R.id.actionbar_main_title)));
		// After the refresh the app has no help address, so Help is hidden.
		assertEquals("Logout Refresh", _menu());
		_select(R.id.menu_help);
		waitFor(() -> "This app has no help address".equals(ShadowToast.getTextOfLatestToast()));
	}
	
	@Test
	public void loginScreenSignsInOrTellsWhy() throws Exception {
		_select(R.id.menu_login);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		EditText email = (EditText) login.findViewById(R.id.login_email);
		EditText password = (EditText) login.findViewById(R.id.login_password);
		UserManager userManager = Managers.getManager(UserManager.class);
		
		email.setText("ben@example.com");
		login.findViewById(R.id.login_button).performClick();
		// With the password empty, the check fails before any request, so the toast is asserted
		// without waiting.
		assertEquals("Enter your email and password", ShadowToast.getTextOfLatestToast());
		
		password.setText("wrong");
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected login must leave the user signed out and the screen open.
		assertFalse(userManager.isUserLogged() || login.isFinishing());
		
		password.setText("ben-pass");
		login.findViewById(R.id.login_button).performClick();
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("Ben Listener", userManager.getUser().getFullname());
		assertEquals("Logout Help", _menu());
	}
	
	@Test
	public void helpOpensAnEmailChooser() throws Exception {
		_select(R.id.menu_help);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Contact support", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The mailto address inside the chooser's intent must match the seed's help email.
		assertEquals("help@studio43060.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
	}
}
