/*
 * A user read once from the API's JSON. Absent keys give id 0, an empty name, a null image URL and
 * an unverified user. Messages and shows build their authors with it.
 */
package com.telmezo.lib.api.resources;

import org.json.JSONObject;

/**
 * A user, read from the API's JSON
 */
public class User {
	
	private final int _userId;
	private final String _fullname;
	private final String _imageUrl;
	private final boolean _verified;
	
	public User(JSONObject json) {
		_userId = json.optInt("id");
		_fullname = json.optString("name");
		_imageUrl = json.optString("image_url", null);
		_verified = json.optBoolean("verified");
	}
	
	public int getUserId() {
		return _userId;
	}
	
	public String getFullname() {
		return _fullname;
	}
	
	public String getImageUrl() {
		return _imageUrl;
	}
	
	public boolean isVerified() {
		return _verified;
	}
}
