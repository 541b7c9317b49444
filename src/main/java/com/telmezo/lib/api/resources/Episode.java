/*
 * Immutable episode read once from the API's JSON; absent keys become 0, false or an empty string,
 * and absent statistics become zero counts.
 */
package com.telmezo.lib.api.resources;

import org.json.JSONObject;

import java.util.Date;

/**
 * An episode of a show, read from the API's JSON
 */
public class Episode {
	
	private final int _episodeId;
	private final int _userId;
	private final String _title;
	private final boolean _live;
	private final Date _publishedAt;
	private final long _length;
	private final String _streamUrl;
	private final EpisodeStatistics _statistics;
	
	public Episode(JSONObject json) {
		_episodeId = json.optInt("id");
		_userId = json.optInt("user_id");
		_title = json.optString("title");
		_live = json.optBoolean("live");
		// published_at is taken as milliseconds since the epoch, so an absent value gives the
		// epoch itself.
		_publishedAt = new Date(json.optLong("published_at"));
		_length = json.optLong("length");
		// PlayerManager.play passes this URL to the media player.
		_streamUrl = json.optString("stream_url");
		// optJSONObject returns null for an absent key, and EpisodeStatistics turns that into
		// zeros.
		_statistics = new EpisodeStatistics(json.optJSONObject("statistics"));
	}
	
	public int getEpisodeId() {
		return _episodeId;
	}
	
	/**
	 * The owner of the episode
	 */
	public int getUserId() {
		return _userId;
	}
	
	public String getTitle() {
		return _title;
	}
	
	public boolean isLive() {
		return _live;
	}
	
	public Date getPublishedAt() {
		return _publishedAt;
	}
	
	/**
	 * Length in milliseconds
	 */
	public long getLength() {
		return _length;
	}
	
	public String getStreamUrl() {
		return _streamUrl;
	}
	
	public EpisodeStatistics getStatistics() {
		return _statistics;
	}
}
