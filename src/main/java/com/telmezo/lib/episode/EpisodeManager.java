/*
 * Sends and deletes chat messages through the API, setting each message's "status" metadata and
 * posting an event at every step. SENDING or DELETING comes first, then success or failure once
 * the server answers on the main thread. Listeners get the same message object each time, so they
 * can match it by reference. A message whose send failed can be passed to sendMessage again.
 */
package com.telmezo.lib.episode;

import com.telmezo.lib.api.ApiError;
import com.telmezo.lib.api.ApiManager;
import com.telmezo.lib.api.resources.EpisodeMessage;
import com.telmezo.lib.api.resources.EpisodeMessage.Status;
import com.telmezo.lib.async.AsyncCallbackBase;
import com.telmezo.lib.events.EpisodeMessageDeleteStateChangeEvent;
import com.telmezo.lib.events.EpisodeMessageSendStateChangeEvent;
import com.telmezo.lib.events.EpisodeMessageSendStateChangeEvent.State;
import com.telmezo.lib.managers.Managers;
import com.telmezo.lib.user.UserManager;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Sends and deletes the user's chat messages, posting each state of the request
 */
public class EpisodeManager {
	
	/**
	 * Send a new message of the signed-in user to the episode's chat
	 */
	public void sendMessage(Integer episodeId, String text, boolean canModify) {
		// The author is whichever user the user manager holds at this moment.
		sendMessage(new EpisodeMessage(episodeId, text, Managers.getManager(UserManager.class).getUser()));
	}
	
	/**
	 * Send a message, or send a failed one again
	 */
	public void sendMessage(final EpisodeMessage message) {
		_setSendState(message, Status.SENDING, State.SENDING, null);
		
		ApiManager api = Managers.getManager(ApiManager.class);
		// The body is {"text": message text}; the reply is the stored message, which overwrites
		// the local fields, its id included.
		api.request("POST", api.getRouteBuilder().buildEpisodeMessagesRoute(message.getEpisodeId()), new AsyncCallbackBase<JSONObject, ApiError>() {
			@Override
			public void onSuccess(JSONObject json) {
				message.update(json);
				_setSendState(message, Status.SEND_SUCCESS, State.SUCCESS, null);
			}
			
			@Override
			public void onFailure(ApiError error) {
				_setSendState(message, Status.SEND_FAILURE, State.FAILURE, error);
			}
		}, "text", message.getText());
	}
	
	/**
	 * Delete a message
	 */
	public void deleteMessage(final EpisodeMessage message) {
		// Deletes reuse the send event's State values, with SENDING standing for a delete in
		// progress.
		_setDeleteState(message, Status.DELETING, State.SENDING);
		
		ApiManager api = Managers.getManager(ApiManager.class);
		// The reply body is ignored; only the outcome matters.
		api.request("DELETE", api.getRouteBuilder().buildMessageRoute(message.getMessageId()), new AsyncCallbackBase<Object, ApiError>() {
			@Override
			public void onSuccess(Object result) {
				_setDeleteState(message, Status.DELETE_SUCCESS, State.SUCCESS);
			}
			
			@Override
			public void onFailure(ApiError error) {
				_setDeleteState(message, Status.DELETE_FAILURE, State.FAILURE);
			}
		});
	}
	
	private void _setSendState(EpisodeMessage message, Status status, State state, ApiError error) {
		// The status is set before the event is posted, so listeners already read the new status
		// from the message.
		message.setMetadata("status", status);
		EventBus.getDefault().post(new EpisodeMessageSendStateChangeEvent(state, message, error));
	}
	
	private void _setDeleteState(EpisodeMessage message, Status status, State state) {
		message.setMetadata("status", status);
		EventBus.getDefault().post(new EpisodeMessageDeleteStateChangeEvent(state, message));
	}
}
