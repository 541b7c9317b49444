/*
 * Login screen that reads an email and a password from its layout and hands them to the user
 * manager. A blank field stops the attempt with a toast before any request is made. A successful
 * login sets RESULT_OK and closes the screen; a failure keeps the screen open and shows the
 * server's message. This is the screen that BaseFragment.ensureLogin starts for a result.
 */
package com.telmezo.custom.login;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.EditText;

import com.telmezo.custom.BaseActivity;
import com.telmezo.custom.helpers.NotificationsHelper;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.lib.api.ApiError;
import com.telmezo.lib.api.resources.User;
import com.telmezo.lib.async.AsyncCallbackBase;
import com.telmezo.lib.managers.Managers;
import com.telmezo.lib.user.UserManager;
import com.telmezo.lib.util.StringUtil;

/**
 * Sign in with email and password; returns RESULT_OK once signed in
 */
public class LoginActivity extends BaseActivity {
	
	private EditText _emailField;
	private EditText _passwordField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		_emailField = (EditText) findViewById(R.id.login_email);
		_passwordField = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_button).setOnClickListener(v -> _login());
	}
	
	/**
	 * Keep the title
	 */
	@Override
	protected void onCreateActionBar(ActionBar actionBar, Bundle savedInstanceState) {
	}
	
	private void _login() {
		// Only the email is trimmed; the password is sent exactly as typed.
		String email = _emailField.getText().toString().trim();
		String password = _passwordField.getText().toString();
		
		if(StringUtil.isEmpty(email) || StringUtil.isEmpty(password)) {
			NotificationsHelper.showNotification(this, getString(R.string.login_empty));
			return;
		}
		
		Managers.getManager(UserManager.class).login(email, password, new AsyncCallbackBase<User, ApiError>() {
			@Override
			public void onSuccess(User user) {
				// On back the result stays RESULT_CANCELED, and the caller's onActivityResult runs
				// in either case.
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void onFailure(ApiError error) {
				NotificationsHelper.showNotification(LoginActivity.this, error.getMessage());
			}
		});
	}
}
