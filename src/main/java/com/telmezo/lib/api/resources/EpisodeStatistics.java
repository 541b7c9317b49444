/*
 * Play and like counts of an episode; a null JSON object gives zero for both, so Episode can pass
 * an absent key straight in.
 */
package com.telmezo.lib.api.resources;

import org.json.JSONObject;

/**
 * Plays and likes of an episode, read from the API's JSON
 */
public class EpisodeStatistics {
	
	private final int _plays;
	private final int _likes;
	
	public EpisodeStatistics(JSONObject json) {
		_plays = json == null ? 0 : json.optInt("plays");
		_likes = json == null ? 0 : json.optInt("likes");
	}
	
	public int getPlays() {
		return _plays;
	}
	
	public int getLikes() {
		return _likes;
	}
}
