package com.telmezo.custom;

import static com.telmezo.custom.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.telmezo.custom.chat.ChatFragment;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.custom.show.TrackPlayPauseButton;
import com.telmezo.lib.audio.player.PlaybackState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	
	private Harness _app;
	
	@Before
	public void setUp() throws Exception {
		_app = new Harness();
	}
	
	@After
	public void tearDown() {
		_app.close();
	}
	
	@Test
	public void rowPlaysThenStopsTheEpisode() throws Exception {
		TrackPlayPauseButton button = (TrackPlayPauseButton) _app.row(0).findViewById(R.id.track_play_button);
		button.performClick();
		assertEquals(PlaybackState.BUFFERING, button.getState());
		assertTrue(button.getDrawable() instanceof AnimationDrawable);
		
		waitFor(() -> button.getState() == PlaybackState.PLAYING);
		_app.settleDrawer();
		assertTrue(_app.playerOpen());
		assertEquals(R.drawable.track_icon_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals(0xFFE91E63, ((PorterDuffColorFilter) button.getColorFilter()).getColor());
		assertEquals(PlaybackState.STOPPED, ((TrackPlayPauseButton) _app.row(1).findViewById(R.id.track_play_button)).getState());
		
		button.performClick();
		assertEquals(PlaybackState.STOPPED, button.getState());
		assertEquals(R.drawable.track_icon_play, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, _app.drawer().getDrawerLockMode(Gravity.RIGHT));
	}
	
	@Test
	public void drawerShowsThePlayerAndOpensAndCloses() throws Exception {
		_app.play(0);
		MainActivity activity = _app.activity;
		assertEquals("Opening night", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
		assertEquals("Stop", ((TextView) activity.findViewById(R.id.player_button)).getText().toString());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_drawer).getChildFragmentManager().findFragmentById(R.id.player_chat) instanceof ChatFragment);
		
		activity.findViewById(R.id.actionbar_button_player_close).performClick();
		_app.settleDrawer();
		assertFalse(_app.playerOpen());
		
		activity.findViewById(R.id.actionbar_button_player_open).performClick();
		_app.settleDrawer();
		assertTrue(_app.playerOpen());
		
		activity.onBackPressed();
		_app.settleDrawer();
		assertFalse(_app.playerOpen());
		assertFalse(activity.isFinishing());
	}
}
