/*
 * A chat message that the app either builds for the user before sending or reads from the API,
 * with a free-form metadata map for state kept in the app. EpisodeManager writes a Status under
 * the "status" key as its requests progress. update replaces every field from the server's JSON
 * once a send succeeds. A message built locally has id 0 and no status until a send starts.
 */
package com.telmezo.lib.api.resources;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A chat message of an episode, read from the API's JSON or written by the user, with metadata
 * that the app keeps beside it (such as its status)
 */
public class EpisodeMessage {
	
	/**
	 * Send and delete states of a message
	 */
	public enum Status {
		SENDING,
		SEND_SUCCESS,
		SEND_FAILURE,
		DELETING,
		DELETE_SUCCESS,
		DELETE_FAILURE
	}
	
	private long _messageId;
	private int _episodeId;
	private User _author;
	private String _text;
	private Date _createdAt;
	/**
	 * Keyed by name; getMetadata casts on read, so a key read with the wrong type throws
	 * ClassCastException.
	 */
	private final Map<String, Object> _metadata = new HashMap<String, Object>();
	
	public EpisodeMessage(JSONObject json) {
		update(json);
	}
	
	/**
	 * A new message of the user, not sent yet
	 */
	public EpisodeMessage(int episodeId, String text, User author) {
		_episodeId = episodeId;
		_text = text;
		_author = author;
		_createdAt = new Date();
	}
	
	/**
	 * Read the message from the API's JSON; a message read from the API is sent
	 */
	public void update(JSONObject json) {
		_messageId = json.optLong("id");
		_episodeId = json.optInt("episode_id");
		_author = new User(json.optJSONObject("author"));
		_text = json.optString("text");
		_createdAt = new Date(json.optLong("created_at"));
		// Marks the message as sent, overwriting any earlier status.
		setMetadata("status", Status.SEND_SUCCESS);
	}
	
	public long getMessageId() {
		return _messageId;
	}
	
	public int getEpisodeId() {
		return _episodeId;
	}
	
	public int getAuthorId() {
		return _author.getUserId();
	}
	
	public String getAuthorFullname() {
		return _author.getFullname();
	}
	
	public String getAuthorImageUrl() {
		return _author.getImageUrl();
	}
	
	public String getText() {
		return _text;
	}
	
	public Date getCreatedAt() {
		return _createdAt;
	}
	
	public void setMetadata(String key, Object value) {
		_metadata.put(key, value);
	}
	
	public <T> T getMetadata(String key, Class<T> type) {
		return type.cast(_metadata.get(key));
	}
	
	public <T> T getMetadata(String key, Class<T> type, T defaultValue) {
		T value = getMetadata(key, type);
		// A stored null and an absent key both give the default.
		return value != null ? value : defaultValue;
	}
}
