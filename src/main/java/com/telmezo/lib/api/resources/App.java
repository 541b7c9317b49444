/*
 * Reads the app's settings once from JSON. Absent keys give show id 0, a null help email and a
 * fixed default selection color, so the empty object used before syncing is valid.
 */
package com.telmezo.lib.api.resources;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * The app's settings, read from the API's JSON; an empty object gives the defaults
 */
public class App {
	
	private final int _showId;
	private final String _helpEmail;
	private final int _skinSelectionColor;
	
	public App(JSONObject json) {
		_showId = json.optInt("show_id");
		_helpEmail = json.optString("help_email", null);
		_skinSelectionColor = Color.parseColor(json.optString("skin_selection_color", "#808080"));
	}
	
	public int getShowId() {
		return _showId;
	}
	
	public String getHelpEmail() {
		return _helpEmail;
	}
	
	public int getSkinSelectionColor() {
		return _skinSelectionColor;
	}
}
