/*
 * Click listener that opens a page through an ACTION_VIEW intent, routed through the login digest
 * page when a token exists; instances come only from openUrlWithAuthentication.
 */
package com.telmezo.lib.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telmezo.lib.api.ApiManager;
import com.telmezo.lib.managers.Managers;

/**
 * Opens a web page in the browser; with authentication, a signed-in user goes through the login
 * digest page, which signs the user in and then redirects to the page
 */
public class OpenExternalLinksOnClick implements View.OnClickListener {
	
	private final String _url;
	private final String _loginDigestUrl;
	private final Activity _activity;
	
	private OpenExternalLinksOnClick(String url, String loginDigestUrl, Activity activity) {
		_url = url;
		_loginDigestUrl = loginDigestUrl;
		_activity = activity;
	}
	
	public static OpenExternalLinksOnClick openUrlWithAuthentication(String url, String loginDigestUrl, Activity activity) {
		return new OpenExternalLinksOnClick(url, loginDigestUrl, activity);
	}
	
	@Override
	public void onClick(View view) {
		// The token is read on every click, so signing in or out after the listener was built is
		// taken into account.
		String accessToken = Managers.getManager(ApiManager.class).getAccessToken();
		Uri uri = Uri.parse(_url);
		
		if(accessToken != null) {
			// The token and the real page go in the token and redirect query parameters, which
			// Uri.Builder encodes; without a token the page itself opens.
			uri = Uri.parse(_loginDigestUrl).buildUpon().appendQueryParameter("token", accessToken).appendQueryParameter("redirect", _url).build();
		}
		
		_activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
