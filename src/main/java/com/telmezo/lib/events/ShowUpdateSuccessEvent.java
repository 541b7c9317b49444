/*
 * Immutable event carrying the fetched show, set by the constructor and returned unchanged by its
 * getter.
 */
package com.telmezo.lib.events;

import com.telmezo.lib.api.resources.Show;

/**
 * Posted when the show has been fetched
 */
public class ShowUpdateSuccessEvent {
	
	private final Show _show;
	
	public ShowUpdateSuccessEvent(Show show) {
		_show = show;
	}
	
	public Show getShow() {
		return _show;
	}
}
