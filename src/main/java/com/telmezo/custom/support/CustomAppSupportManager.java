/*
 * Builds the intent for a support email from the app settings that the data manager holds, and
 * answers through the callback synchronously on the calling thread. Before the first sync there is
 * no help address, and then the callback gets a readable message instead.
 */
package com.telmezo.custom.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telmezo.custom.config.CustomAppConfig;
import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.lib.async.AsyncCallbackBase;
import com.telmezo.lib.managers.Managers;

/**
 * Support requests by email to the app's help address
 */
public class CustomAppSupportManager {
	
	private final Context _context;
	
	public CustomAppSupportManager(Context context) {
		_context = context;
	}
	
	/**
	 * An email intent to the help address, or the message that tells why there is none
	 */
	public void createSupportEmailIntent(AsyncCallbackBase<Intent, String> callback) {
		String helpEmail = Managers.getManager(DataManager.class).getApp().getHelpEmail();
		
		if(helpEmail == null) {
			callback.onFailure(_context.getString(R.string.support_no_email));
			return;
		}
		
		// SENDTO with a mailto URI limits the choice to email apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", helpEmail, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, CustomAppConfig.getCurrent().getStoreAppName());
		callback.onSuccess(intent);
	}
}
