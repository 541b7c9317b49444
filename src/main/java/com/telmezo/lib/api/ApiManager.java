/*
 * Sends JSON requests to the API on a pool of background threads and passes each outcome to the
 * caller's callback on the main thread. Routes from RouteBuilder are appended as they are to the
 * base URL fixed at construction. The access token is read once per request, so a token set later
 * affects only later requests. Every failure, HTTP or thrown, arrives through onFailure as an
 * ApiError.
 */
package com.telmezo.lib.api;

import com.telmezo.lib.async.AsyncCallbackBase;
import com.telmezo.lib.async.AsyncCallbackMainThread;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * HTTP calls to the API, with the user's access token; results reach the callback on the main thread
 */
public class ApiManager {
	
	private final String _baseUrl;
	private final RouteBuilder _routeBuilder;
	private final Executor _executor = Executors.newCachedThreadPool();
	/**
	 * Volatile, so a token set on one thread is seen by the next request made on another.
	 */
	private volatile String _accessToken;
	
	public ApiManager(String baseUrl) {
		_baseUrl = baseUrl;
		_routeBuilder = new RouteBuilder();
	}
	
	public RouteBuilder getRouteBuilder() {
		return _routeBuilder;
	}
	
	public String getAccessToken() {
		return _accessToken;
	}
	
	public void setAccessToken(String accessToken) {
		_accessToken = accessToken;
	}
	
	/**
	 * Send a request to a route; fields are the name and value pairs of a JSON body. The result is
	 * the response's JSON object or array, or null when it has no body.
	 */
	public <T> void request(final String method, final String route, AsyncCallbackBase<T, ApiError> callback, final String... fields) {
		final AsyncCallbackBase<T, ApiError> mainCallback = new AsyncCallbackMainThread<T, ApiError>(callback);
		final String accessToken = _accessToken;
		
		_executor.execute(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(_baseUrl + route).openConnection();
				connection.setRequestMethod(method);
				
				if(accessToken != null) {
					connection.setRequestProperty("Authorization", "Bearer " + accessToken);
				}
				
				if(fields.length > 0) {
					JSONObject body = new JSONObject();
					
					// Fields are name and value pairs: "text", "hi" gives the body {"text":"hi"}.
					// An odd count throws inside the try and reaches onFailure with status 0.
					for(int i = 0; i < fields.length; i += 2) {
						body.put(fields[i], fields[i + 1]);
					}
					
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json");
					connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
				}
				
				int status = connection.getResponseCode();
				// For statuses of 400 and up, HttpURLConnection puts the body in the error stream.
				InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
				// The \A delimiter makes next() return the whole stream as one token.
				String text = in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				
				if(status >= 400) {
					// A JSON error body gives its "error" field, or the full text when that field
					// is absent; any other body is used as the message unchanged.
					mainCallback.onFailure(new ApiError(status, text.startsWith("{") ? new JSONObject(text).optString("error", text) : text));
				}
				else {
					@SuppressWarnings("unchecked")
					T result = text.isEmpty() ? null : (T) new JSONTokener(text).nextValue();
					mainCallback.onSuccess(result);
				}
			}
			catch(Exception ex) {
				// Covers network errors, bad JSON and anything else thrown above, with the
				// exception's message.
				mainCallback.onFailure(new ApiError(0, ex.getMessage()));
			}
		});
	}
	
	/**
	 * Routes of the API, relative to its URL, and the web pages beside it
	 */
	public class RouteBuilder {
		
		public String buildAppRoute(int appId) {
			return "apps/" + appId;
		}
		
		public String buildShowRoute(int showId) {
			return "shows/" + showId;
		}
		
		public String buildLoginRoute() {
			return "login";
		}
		
		public String buildCurrentUserRoute() {
			return "me";
		}
		
		public String buildEpisodeMessagesRoute(int episodeId) {
			return "episodes/" + episodeId + "/messages";
		}
		
		public String buildEpisodeMessagesPageRoute(int episodeId, int page, int perPage) {
			return buildEpisodeMessagesRoute(episodeId) + "?page=" + page + "&per_page=" + perPage;
		}
		
		public String buildMessageRoute(long messageId) {
			return "messages/" + messageId;
		}
		
		public String buildEpisodeEventsRoute(int episodeId, long since) {
			return "episodes/" + episodeId + "/events?since=" + since;
		}
		
		public String buildAccountVerificationUrl() {
			return _baseUrl + "account/verify";
		}
		
		public String buildLoginDigestUrl() {
			return _baseUrl + "login/digest";
		}
	}
}
