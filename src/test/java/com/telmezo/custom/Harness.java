package com.telmezo.custom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;

import com.telmezo.custom.config.CustomAppConfig;
import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.custom.show.TrackItemView;
import com.telmezo.lib.api.resources.Episode;
import com.telmezo.lib.audio.player.LoadingState;
import com.telmezo.lib.audio.player.PlayerManager;
import com.telmezo.lib.managers.Managers;
import com.telmezo.stub.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/**
 * Starts the stub server and MainActivity as the app starts, waits for the sync, and drives them
 */
public class Harness {
	
	public final StubServer server;
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	private final String _apiUrl = CustomAppConfig.getCurrent().getApiUrl();
	
	public Harness() throws Exception {
		this(seed());
	}
	
	public Harness(JSONObject seed) throws Exception {
		server = new StubServer(URI.create(_apiUrl).getPort(), seed);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor(() -> rows().getChildCount() > 0);
		
		for(Episode episode : Managers.getManager(DataManager.class).getShow().getEpisodes()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.getStreamUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}
	
	public static JSONObject seed() throws Exception {
		return StubServer.readSeed("stubs/seed.json");
	}
	
	public void close() {
		controller.pause().stop().destroy();
		server.stop();
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
	}
	
	/**
	 * Run the main looper, with time passing, until the condition holds
	 */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		for(int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(5);
		}
		
		assertTrue("timed out", condition.getAsBoolean());
	}
	
	/**
	 * Let the drawer's animation end
	 */
	public void settleDrawer() {
		for(int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer().computeScroll();
		}
	}
	
	public DrawerLayout drawer() {
		return (DrawerLayout) activity.findViewById(R.id.main_layout);
	}
	
	public boolean playerOpen() {
		return drawer().isDrawerOpen(Gravity.RIGHT);
	}
	
	public ViewGroup rows() {
		return (ViewGroup) activity.findViewById(R.id.show_episodes);
	}
	
	public TrackItemView row(int index) {
		return (TrackItemView) rows().getChildAt(index);
	}
	
	/**
	 * Tap a row's play button and wait until the episode plays, with its drawer open
	 */
	public void play(int index) throws Exception {
		row(index).findViewById(R.id.track_play_button).performClick();
		waitFor(() -> Managers.getManager(PlayerManager.class).getLoadingState() == LoadingState.LOADED);
		settleDrawer();
	}
	
	/**
	 * A request to the stub server as a client other than the app; returns the response's text
	 */
	public String call(String method, String route, String token, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(_apiUrl + route).openConnection();
		connection.setRequestMethod(method);
		
		if(token != null) {
			connection.setRequestProperty("Authorization", "Bearer " + token);
		}
		
		if(body != null) {
			connection.setDoOutput(true);
			try(OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		
		int status = connection.getResponseCode();
		return new Scanner(status < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
	}
	
	/**
	 * Sign a client in at the stub server; returns its token
	 */
	public String token(String email, String password) throws Exception {
		return new JSONObject(call("POST", "login", null, "{\"email\": \"" + email + "\", \"password\": \"" + password + "\"}")).getString("token");
	}
}
