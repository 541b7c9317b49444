/*
 * Polls the API for an episode's events in a loop that runs while the episode has listeners. The
 * first addListener starts the loop, and each response is dispatched event by event before the
 * next request is scheduled 500 ms later. Removing the last listener ends the loop. The listener
 * list object marks its loop: any loop whose list is no longer the one mapped to its episode
 * stops.
 */
package com.telmezo.lib.realtime;

import android.os.Handler;
import android.os.Looper;

import com.telmezo.lib.api.ApiError;
import com.telmezo.lib.api.ApiManager;
import com.telmezo.lib.api.resources.EpisodeMessage;
import com.telmezo.lib.api.resources.User;
import com.telmezo.lib.async.AsyncCallbackBase;
import com.telmezo.lib.managers.Managers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads an episode's event feed while the episode has listeners, and hands each event to them on
 * the main thread; message events only where setCanReadMessages allows them
 */
public class EpisodeRealtimeManager {
	
	/**
	 * Wait after each response, success or failure, before the next request.
	 */
	private static final long _POLL_DELAY = 500;
	
	private final Map<Integer, List<EpisodeRealtimeListenerBase>> _listeners = new HashMap<Integer, List<EpisodeRealtimeListenerBase>>();
	/**
	 * Cleared when the episode's last listener goes, so permission must be set again after
	 * subscribing anew.
	 */
	private final Set<Integer> _canReadMessages = new HashSet<Integer>();
	private final Handler _handler = new Handler(Looper.getMainLooper());
	
	public void addListener(int episodeId, EpisodeRealtimeListenerBase listener) {
		List<EpisodeRealtimeListenerBase> listeners = _listeners.get(episodeId);
		
		if(listeners == null) {
			listeners = new ArrayList<EpisodeRealtimeListenerBase>();
			_listeners.put(episodeId, listeners);
			_poll(episodeId, listeners, -1);
		}
		
		listeners.add(listener);
	}
	
	public void removeListener(int episodeId, EpisodeRealtimeListenerBase listener) {
		List<EpisodeRealtimeListenerBase> listeners = _listeners.get(episodeId);
		
		// The entry is dropped only when the listener was present and was the last one; a later
		// addListener then builds a new list and loop, and the old loop sees a different list and
		// stops.
		if(listeners != null && listeners.remove(listener) && listeners.isEmpty()) {
			_listeners.remove(episodeId);
			_canReadMessages.remove(episodeId);
		}
	}
	
	public void setCanReadMessages(int episodeId, boolean canReadMessages) {
		if(canReadMessages) {
			_canReadMessages.add(episodeId);
		}
		else {
			_canReadMessages.remove(episodeId);
		}
	}
	
	/**
	 * Read the events after the given one (none but the last id when it is -1), while the same
	 * listeners stay registered
	 */
	private void _poll(final int episodeId, final List<EpisodeRealtimeListenerBase> listeners, final long since) {
		ApiManager api = Managers.getManager(ApiManager.class);
		api.request("GET", api.getRouteBuilder().buildEpisodeEventsRoute(episodeId, since), new AsyncCallbackBase<JSONObject, ApiError>() {
			@Override
			public void onSuccess(JSONObject json) {
				JSONArray events = json.optJSONArray("events");
				
				// Checked before each event, so if a callback removes the last listener, the rest
				// of the batch is dropped.
				for(int i = 0; i < events.length() && _listeners.get(episodeId) == listeners; i++) {
					_dispatch(episodeId, listeners, events.optJSONObject(i));
				}
				
				// The response's last id becomes the next since; without one the old value is
				// kept, so the next request starts from the same point.
				_next(episodeId, listeners, json.optLong("last", since));
			}
			
			@Override
			public void onFailure(ApiError error) {
				// Retries from the same point after the usual delay.
				_next(episodeId, listeners, since);
			}
		});
	}
	
	private void _next(final int episodeId, final List<EpisodeRealtimeListenerBase> listeners, final long since) {
		if(_listeners.get(episodeId) == listeners) {
			_handler.postDelayed(() -> _poll(episodeId, listeners, since), _POLL_DELAY);
		}
	}
	
	private void _dispatch(int episodeId, List<EpisodeRealtimeListenerBase> listeners, JSONObject event) {
		String type = event.optString("type");
		// Read once per event; when false, message events are dropped while ban events still go
		// out.
		boolean canReadMessages = _canReadMessages.contains(episodeId);
		
		// Iterating a copy lets a callback add or remove listeners without a
		// ConcurrentModificationException.
		for(EpisodeRealtimeListenerBase listener : new ArrayList<EpisodeRealtimeListenerBase>(listeners)) {
			if(type.equals("user_banned")) {
				listener.onUserBanned(new User(event.optJSONObject("user")));
			}
			else if(type.equals("user_unbanned")) {
				listener.onUserUnbanned(new User(event.optJSONObject("user")));
			}
			else if(canReadMessages && type.equals("message_created")) {
				listener.onMessageCreated(new EpisodeMessage(event.optJSONObject("message")));
			}
			else if(canReadMessages && type.equals("message_deleted")) {
				listener.onMessageDeleted(event.optLong("message_id"));
			}
		}
	}
}
