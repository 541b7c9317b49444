/*
 * Tests playback from an episode row and the right-hand drawer that holds the player, starting
 * from the screen StartTest checks, with the drawer locked closed. Every action that moves the
 * drawer is followed by settleDrawer before playerOpen is asserted.
 */
package com.telmezo.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.telmezo.custom.chat.ChatFragment;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.custom.show.TrackPlayPauseButton;
import com.telmezo.lib.audio.player.PlaybackState;

import org.junit.Test;

public class PlayerTest extends AppHarness {
	
	@Test
	public void rowPlaysThenStopsTheEpisode() throws Exception {
		TrackPlayPauseButton button = (TrackPlayPauseButton) rows().getChildAt(0).findViewById(R.id.track_play_button);
		button.performClick();
		// The button turns BUFFERING with an animated drawable at the click, before the stream
		// answers.
		assertEquals(PlaybackState.BUFFERING, button.getState());
		assertTrue(button.getDrawable() instanceof AnimationDrawable);
		
		waitFor(() -> button.getState() == PlaybackState.PLAYING);
		settleDrawer();
		assertTrue(playerOpen());
		assertEquals(R.drawable.track_icon_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
		// The pause icon is tinted with the same skin colour ChatTest expects on the user's own
		// balloons.
		assertEquals(0xFFE91E63, ((PorterDuffColorFilter) button.getColorFilter()).getColor());
		// Only the clicked row plays; the next row's button stays STOPPED.
		assertEquals(PlaybackState.STOPPED, ((TrackPlayPauseButton) rows().getChildAt(1).findViewById(R.id.track_play_button)).getState());
		
		// A second click brings back the play icon and locks the drawer closed again.
		button.performClick();
		assertEquals(R.drawable.track_icon_play, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(Gravity.RIGHT));
	}
	
	@Test
	public void drawerShowsThePlayerAndOpensAndCloses() throws Exception {
		play(0);
		assertEquals("Opening night Stop", text(activity.findViewById(R.id.main_drawer), R.id.player_title) + " " + text(activity.findViewById(R.id.main_drawer), R.id.player_button));
		// The player shows the episode title and a Stop button, and hosts the ChatFragment in its
		// own child fragment manager.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_drawer).getChildFragmentManager().findFragmentById(R.id.player_chat) instanceof ChatFragment);
		
		activity.findViewById(R.id.actionbar_button_player_close).performClick();
		settleDrawer();
		assertFalse(playerOpen());
		
		activity.findViewById(R.id.actionbar_button_player_open).performClick();
		settleDrawer();
		assertTrue(playerOpen());
		
		// Back closes the open drawer instead of finishing the activity.
		activity.onBackPressed();
		settleDrawer();
		assertFalse(playerOpen());
		assertFalse(activity.isFinishing());
	}
}
