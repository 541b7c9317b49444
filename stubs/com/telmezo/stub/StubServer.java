/*
 * Stand-in for the app's backend (its REST API and realtime event feed), which cannot be had here:
 * a small HTTP server on this machine, in memory, seeded from a JSON file such as stubs/seed.json.
 * The tests and the launcher start it on the port of the app's api_url setting.
 */
package com.telmezo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

/**
 * Serves a JSON API over HTTP on the loopback address, from in-memory state that the constructor
 * fills from the seed and starts serving at once. handle is synchronized, so requests run one at a
 * time over the shared maps and lists. It reads the body, bearer token and query, then _route
 * picks a case from the method plus the first and third path segments after the slash, so "GET
 * /episodes/5/messages" becomes "GET episodes/messages". Sending, deleting, banning and unbanning
 * append events numbered by list position, which GET events returns after a given id. A Refusal
 * becomes its own status, and any other exception becomes 500, both as {"error": ...}.
 */
public class StubServer implements HttpHandler {
	
	private static final String[] _USER_FIELDS = {"id", "name", "email", "verified", "image_url"};
	
	private final HttpServer _server;
	private final JSONObject _app;
	private final JSONObject _show;
	private final Map<Integer, JSONObject> _users = new HashMap<Integer, JSONObject>();
	private final Map<String, Integer> _tokens = new HashMap<String, Integer>();
	/** Messages, oldest first */
	private final List<JSONObject> _messages = new ArrayList<JSONObject>();
	private final List<JSONObject> _events = new ArrayList<JSONObject>();
	/** "episodeId:userId" of each ban */
	private final Set<String> _bans = new HashSet<String>();
	private long _lastMessageId;
	
	public StubServer(int port, JSONObject seed) throws Exception {
		_app = seed.getJSONObject("app");
		_show = seed.getJSONObject("show");
		JSONArray users = seed.getJSONArray("users");
		
		for(int i = 0; i < users.length(); i++) {
			_users.put(users.getJSONObject(i).getInt("id"), users.getJSONObject(i));
		}
		
		JSONArray messages = seed.getJSONArray("messages");
		
		for(int i = 0; i < messages.length(); i++) {
			_messages.add(messages.getJSONObject(i));
			_lastMessageId = Math.max(_lastMessageId, messages.getJSONObject(i).getLong("id"));
		}
		
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext("/", this);
		_server.start();
	}
	
	public static JSONObject readSeed(String path) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
	}
	
	public void stop() {
		_server.stop(0);
	}
	
	@Override
	public synchronized void handle(HttpExchange exchange) {
		int status = 200;
		Object response;
		
		try {
			Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
			JSONObject request = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			Integer userId = authorization == null ? null : _tokens.get(authorization.replace("Bearer ", ""));
			Map<String, String> query = new HashMap<String, String>();
			
			for(String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
				query.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
			}
			
			response = _route(exchange.getRequestMethod(), exchange.getRequestURI().getPath().split("/"), query, request, userId, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
		}
		catch(Refusal refusal) {
			status = refusal.status;
			response = _error(refusal.getMessage());
		}
		catch(Exception ex) {
			status = 500;
			response = _error(String.valueOf(ex));
		}
		
		try(OutputStream out = exchange.getResponseBody()) {
			byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, bytes.length);
			out.write(bytes);
		}
		catch(Exception ex) {
			// The client has gone
		}
	}
	
	private Object _route(String method, String[] path, Map<String, String> query, JSONObject request, Integer userId, String baseUrl) throws Exception {
		String route = method + " " + path[1] + (path.length > 3 ? "/" + path[3] : "");
		
		switch(route) {
			case "GET apps":
				if(!path[2].equals(_app.getString("id"))) {
					throw new Refusal(404, "No such app");
				}
				return _app;
			case "GET shows":
				return _show(path[2], baseUrl);
			case "POST login":
				return _login(request.optString("email"), request.optString("password"));
			case "GET me":
				return _user(_users.get(_auth(userId)));
			case "GET episodes/messages":
				return _messagesPage(_episode(path[2]).getInt("id"), Integer.parseInt(query.get("page")), Integer.parseInt(query.get("per_page")));
			case "POST episodes/messages":
				return _send(_episode(path[2]).getInt("id"), _auth(userId), request.optString("text"));
			case "DELETE messages":
				return _delete(Long.parseLong(path[2]), _auth(userId));
			case "GET episodes/events":
				return _events(_episode(path[2]).getInt("id"), Long.parseLong(query.get("since")));
			case "POST episodes/bans":
				return _ban(_episode(path[2]), _auth(userId), request.getInt("user_id"), true);
			case "DELETE episodes/bans":
				return _ban(_episode(path[2]), _auth(userId), Integer.parseInt(path[4]), false);
		}
		
		throw new Refusal(404, "Not found");
	}
	
	private JSONObject _show(String showId, String baseUrl) throws Exception {
		if(!showId.equals(_show.getString("id"))) {
			throw new Refusal(404, "No such show");
		}
		
		JSONObject show = new JSONObject(_show.toString());
		show.put("author", _user(_users.get(show.getInt("author_id"))));
		
		for(int i = 0; i < show.getJSONArray("episodes").length(); i++) {
			JSONObject episode = show.getJSONArray("episodes").getJSONObject(i);
			episode.put("stream_url", baseUrl + "streams/" + episode.getInt("id") + ".mp3");
		}
		
		return show;
	}
	
	private JSONObject _login(String email, String password) throws Exception {
		for(JSONObject user : _users.values()) {
			if(user.getString("email").equals(email) && user.getString("password").equals(password)) {
				String token = UUID.randomUUID().toString();
				_tokens.put(token, user.getInt("id"));
				return new JSONObject().put("token", token).put("user", _user(user));
			}
		}
		
		throw new Refusal(401, "Wrong email or password");
	}
	
	private JSONArray _messagesPage(int episodeId, int page, int perPage) throws Exception {
		JSONArray messages = new JSONArray();
		int skip = (page - 1) * perPage;
		
		for(int i = _messages.size() - 1; i >= 0 && messages.length() < perPage; i--) {
			if(_messages.get(i).getInt("episode_id") == episodeId && skip-- <= 0) {
				messages.put(_message(_messages.get(i)));
			}
		}
		
		return messages;
	}
	
	private JSONObject _send(int episodeId, int userId, String text) throws Exception {
		if(_bans.contains(episodeId + ":" + userId)) {
			throw new Refusal(401, "You are banned from this chat");
		}
		
		if(text.isEmpty()) {
			throw new Refusal(400, "No text");
		}
		
		JSONObject message = new JSONObject().put("id", ++_lastMessageId).put("episode_id", episodeId).put("author_id", userId)
			.put("text", text).put("created_at", System.currentTimeMillis());
		_messages.add(message);
		_addEvent(episodeId, "message_created", "message", _message(message));
		return _message(message);
	}
	
	private JSONObject _delete(long messageId, int userId) throws Exception {
		for(JSONObject message : _messages) {
			if(message.getLong("id") == messageId) {
				JSONObject episode = _episode(message.getString("episode_id"));
				
				if(message.getInt("author_id") != userId && episode.getInt("user_id") != userId) {
					throw new Refusal(403, "You cannot delete this message");
				}
				
				_messages.remove(message);
				_addEvent(episode.getInt("id"), "message_deleted", "message_id", messageId);
				return new JSONObject();
			}
		}
		
		throw new Refusal(404, "No such message");
	}
	
	/**
	 * Events of the episode after the given id; for -1, none but the last id
	 */
	private JSONObject _events(int episodeId, long since) throws Exception {
		JSONArray events = new JSONArray();
		
		for(JSONObject event : _events) {
			if(since >= 0 && event.getLong("id") > since && event.getInt("episode_id") == episodeId) {
				events.put(event);
			}
		}
		
		return new JSONObject().put("last", _events.size()).put("events", events);
	}
	
	/**
	 * Ban or unban a user in an episode's chat; for the episode's owner only
	 */
	private JSONObject _ban(JSONObject episode, int userId, int bannedUserId, boolean banned) throws Exception {
		if(episode.getInt("user_id") != userId) {
			throw new Refusal(403, "Only the episode's owner moderates its chat");
		}
		
		String ban = episode.getInt("id") + ":" + bannedUserId;
		
		if(banned ? _bans.add(ban) : _bans.remove(ban)) {
			_addEvent(episode.getInt("id"), banned ? "user_banned" : "user_unbanned", "user", _user(_users.get(bannedUserId)));
		}
		
		return new JSONObject();
	}
	
	private void _addEvent(int episodeId, String type, String key, Object value) throws Exception {
		_events.add(new JSONObject().put("id", _events.size() + 1).put("episode_id", episodeId).put("type", type).put(key, value));
	}
	
	private JSONObject _episode(String episodeId) throws Exception {
		JSONArray episodes = _show.getJSONArray("episodes");
		
		for(int i = 0; i < episodes.length(); i++) {
			if(episodes.getJSONObject(i).getString("id").equals(episodeId)) {
				return episodes.getJSONObject(i);
			}
		}
		
		throw new Refusal(404, "No such episode");
	}
	
	private JSONObject _message(JSONObject message) throws Exception {
		return new JSONObject(message, new String[] {"id", "episode_id", "text", "created_at"}).put("author", _user(_users.get(message.getInt("author_id"))));
	}
	
	private JSONObject _user(JSONObject user) throws Exception {
		return new JSONObject(user, _USER_FIELDS);
	}
	
	private static String _error(String message) {
		return "{\"error\": " + JSONObject.quote(message) + "}";
	}
	
	private int _auth(Integer userId) throws Refusal {
		if(userId == null) {
			throw new Refusal(401, "Sign in first");
		}
		
		return userId;
	}
	
	/**
	 * A request that the server refuses, with its HTTP status
	 */
	private static class Refusal extends Exception {
		final int status;
		
		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
