/*
 * Robolectric base for app tests. Before each test it loads the seed, starts the stub server on
 * the API URL's port, brings MainActivity up and waits for the episode rows that the first sync
 * produces. After each test it tears both down. The helpers drive the UI and wait by advancing the
 * main looper, and call lets a test act on the server as another signed-in client.
 */
package com.telmezo.custom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmezo.custom.config.CustomAppConfig;
import com.telmezo.custom.data.DataManager;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.lib.api.ApiError;
import com.telmezo.lib.api.resources.Episode;
import com.telmezo.lib.api.resources.User;
import com.telmezo.lib.audio.player.LoadingState;
import com.telmezo.lib.audio.player.PlayerManager;
import com.telmezo.lib.async.AsyncCallbackBase;
import com.telmezo.lib.managers.Managers;
import com.telmezo.lib.user.UserManager;
import com.telmezo.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
 * Starts the stub server with stubs/seed.json and MainActivity as the app starts, waits for the
 * sync, and drives them
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	
	protected JSONObject seed;
	protected StubServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	private final String _apiUrl = CustomAppConfig.getCurrent().getApiUrl();
	
	@Before
	public void start() throws Exception {
		seed = StubServer.readSeed("stubs/seed.json");
		startServer();
		// setup drives the activity through creation to resumed and visible, so the app's start-up
		// sync begins here.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor(() -> rows().getChildCount() > 0);
		
		for(Episode episode : Managers.getManager(DataManager.class).getShow().getEpisodes()) {
			// Registers each episode's stream as 60 seconds long with no preparation delay, so the
			// shadow media player can prepare and play it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.getStreamUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
	}
	
	protected void startServer() throws Exception {
		server = new StubServer(URI.create(_apiUrl).getPort(), seed);
	}
	
	@After
	public void close() {
		controller.pause().stop().destroy();
		server.stop();
		// Clears EventBus's default instance, which would otherwise outlive the test and carry
		// this test's subscribers into the next.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
	}
	
	/**
	 * Run the main looper, with time passing, until the condition holds
	 */
	protected static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 1000 rounds of 16 ms looper time plus 5 ms real sleep, the sleep letting the
		// server and network threads answer: about 16 s of app time before the assertion fails
		// with "timed out".
		for(int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(5);
		}
		
		assertTrue("timed out", condition.getAsBoolean());
	}
	
	/**
	 * Let the drawer's animation end
	 */
	protected void settleDrawer() {
		for(int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// computeScroll steps the drawer's slide by hand over 100 frames of 16 ms, since
			// nothing is drawn under the test runner.
			drawer().computeScroll();
		}
	}
	
	protected DrawerLayout drawer() {
		return (DrawerLayout) activity.findViewById(R.id.main_layout);
	}
	
	protected boolean playerOpen() {
		return drawer().isDrawerOpen(Gravity.RIGHT);
	}
	
	protected ViewGroup rows() {
		return (ViewGroup) activity.findViewById(R.id.show_episodes);
	}
	
	/**
	 * Text of a view, or null when it is not visible
	 */
	protected static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}
	
	/**
	 * Tap a row's play button and wait until the episode plays, with the drawer open
	 */
	protected void play(int row) throws Exception {
		rows().getChildAt(row).findViewById(R.id.track_play_button).performClick();
		// Waits for LOADED, then lets the drawer that playback opens finish sliding.
		waitFor(() -> Managers.getManager(PlayerManager.class).getLoadingState() == LoadingState.LOADED);
		settleDrawer();
	}
	
	/**
	 * Sign the app's user in
	 */
	protected void signIn(String name) throws Exception {
		UserManager userManager = Managers.getManager(UserManager.class);
		// Signing out first lets the login replace any earlier user; the wait watches the user
		// object because the callback is empty.
		userManager.logout();
		userManager.login(name + "@example.com", name + "-pass", new AsyncCallbackBase<User, ApiError>() {});
		waitFor(userManager::isUserLogged);
	}
	
	/**
	 * A request to the stub server as another client, signed in as the named user; returns the
	 * response's text
	 */
	protected String call(String method, String route, String name, String body) throws Exception {
		// The route is appended to the API URL as given, for example login.
		HttpURLConnection connection = (HttpURLConnection) new URL(_apiUrl + route).openConnection();
		connection.setRequestMethod(method);
		
		if(name != null) {
			// A nested call with no name logs in first and takes the token from its JSON reply for
			// the bearer header.
			connection.setRequestProperty("Authorization", "Bearer " + new JSONObject(call("POST", "login", null, "{\"email\": \"" + name + "@example.com\", \"password\": \"" + name + "-pass\"}")).getString("token"));
		}
		
		if(body != null) {
			connection.setDoOutput(true);
			
			try(OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		
		int status = connection.getResponseCode();
		// Statuses from 400 up are read from the error stream; the start-of-input delimiter makes
		// next return the whole body at once.
		return new Scanner(status < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
