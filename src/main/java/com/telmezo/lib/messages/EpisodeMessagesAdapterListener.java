/*
 * Callbacks through which the message list hands a row action on a message to the list's owner.
 */
package com.telmezo.lib.messages;

import com.telmezo.lib.api.resources.EpisodeMessage;

/**
 * Actions that the user takes on a message of the list
 */
public interface EpisodeMessagesAdapterListener {
	
	void onDeleteClick(EpisodeMessage message);
	
	void onBanClick(EpisodeMessage message);
	
	void onRetryClick(EpisodeMessage message);
}
