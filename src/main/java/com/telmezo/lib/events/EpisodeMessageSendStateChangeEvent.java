/*
 * Immutable event reporting one step of a message send or delete request: the state, the message
 * it concerns and an API error, all fixed by the constructor and only read back afterwards.
 */
package com.telmezo.lib.events;

import com.telmezo.lib.api.ApiError;
import com.telmezo.lib.api.resources.EpisodeMessage;

/**
 * Posted when a message is being sent, has been sent or has failed
 */
public class EpisodeMessageSendStateChangeEvent {
	
	/**
	 * States of a send or delete request
	 */
	public enum State {
		SENDING,
		SUCCESS,
		FAILURE
	}
	
	private final State _state;
	private final EpisodeMessage _message;
	private final ApiError _error;
	
	public EpisodeMessageSendStateChangeEvent(State state, EpisodeMessage message, ApiError error) {
		_state = state;
		_message = message;
		_error = error;
	}
	
	public State getState() {
		return _state;
	}
	
	public EpisodeMessage getMessage() {
		return _message;
	}
	
	public ApiError getError() {
		return _error;
	}
}
