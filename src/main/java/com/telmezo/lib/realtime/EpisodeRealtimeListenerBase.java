/*
 * Base for realtime subscribers with empty callbacks, so a subclass overrides only the events it
 * needs; EpisodeRealtimeManager calls them for each received event.
 */
package com.telmezo.lib.realtime;

import com.telmezo.lib.api.resources.EpisodeMessage;
import com.telmezo.lib.api.resources.User;

/**
 * Listener of an episode's realtime events; each does nothing unless overridden
 */
public abstract class EpisodeRealtimeListenerBase {
	
	public void onMessageCreated(EpisodeMessage message) {
	}
	
	public void onMessageDeleted(long messageId) {
	}
	
	public void onUserBanned(User user) {
	}
	
	public void onUserUnbanned(User user) {
	}
}
