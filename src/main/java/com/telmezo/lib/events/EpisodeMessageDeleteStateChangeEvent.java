/*
 * Event posted on the bus by EpisodeManager at each step of a delete, carrying the step (as the
 * send event's State) and the message itself.
 */
package com.telmezo.lib.events;

import com.telmezo.lib.api.resources.EpisodeMessage;
import com.telmezo.lib.events.EpisodeMessageSendStateChangeEvent.State;

/**
 * Posted when a message is being deleted, has been deleted or could not be
 */
public class EpisodeMessageDeleteStateChangeEvent {
	
	private final State _state;
	private final EpisodeMessage _message;
	
	public EpisodeMessageDeleteStateChangeEvent(State state, EpisodeMessage message) {
		_state = state;
		_message = message;
	}
	
	public State getState() {
		return _state;
	}
	
	public EpisodeMessage getMessage() {
		return _message;
	}
}
