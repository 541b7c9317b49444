/*
 * Immutable event carrying the player's new loading state with the episode it concerns, both set
 * once by the constructor and only read afterwards.
 */
package com.telmezo.lib.events;

import com.telmezo.lib.api.resources.Episode;
import com.telmezo.lib.audio.player.LoadingState;

/**
 * Posted when the player's loading state changes
 */
public class PlayerLoadingChangeEvent {
	
	private final LoadingState _state;
	private final Episode _episode;
	
	public PlayerLoadingChangeEvent(LoadingState state, Episode episode) {
		_state = state;
		_episode = episode;
	}
	
	public LoadingState getState() {
		return _state;
	}
	
	public Episode getEpisode() {
		return _episode;
	}
}
