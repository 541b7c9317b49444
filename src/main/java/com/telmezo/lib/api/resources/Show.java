/*
 * A show read once from the API's JSON. An absent title or author stays null, and episodes are
 * kept in the JSON's order, or left empty when the key is absent. An empty object therefore gives
 * a show with no episodes.
 */
package com.telmezo.lib.api.resources;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A show with its author and episodes, read from the API's JSON
 */
public class Show {
	
	private final String _title;
	private final User _author;
	private final List<Episode> _episodes = new ArrayList<Episode>();
	
	public Show(JSONObject json) {
		_title = json.optString("title", null);
		_author = json.has("author") ? new User(json.optJSONObject("author")) : null;
		
		JSONArray episodes = json.optJSONArray("episodes");
		
		for(int i = 0; episodes != null && i < episodes.length(); i++) {
			_episodes.add(new Episode(episodes.optJSONObject(i)));
		}
	}
	
	public String getTitle() {
		return _title;
	}
	
	public User getAuthor() {
		return _author;
	}
	
	public List<Episode> getEpisodes() {
		return _episodes;
	}
}
