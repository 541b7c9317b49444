/*
 * Checks the first screen after start: the show's title in the custom action bar, the show in the
 * main frame, the player in a right drawer locked closed, and the three episode rows with their
 * fields.
 */
package com.telmezo.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.telmezo.custom.player.PlayerFragment;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.custom.show.ShowFragment;

import org.junit.Test;

public class StartTest extends AppHarness {
	
	@Test
	public void startShowsTheSyncedShowAndItsEpisodes() {
		assertEquals("Morning Talk", text(activity.getSupportActionBar().getCustomView(), R.id.actionbar_main_title));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ShowFragment);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_drawer) instanceof PlayerFragment);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(Gravity.RIGHT));
		assertEquals(3, rows().getChildCount());
		
		View row = rows().getChildAt(0);
		assertEquals("Opening night", text(row, R.id.track_title));
		// Plays, likes and duration are checked together as one joined string.
		assertEquals("120 14 30:05", text(row, R.id.track_plays) + " " + text(row, R.id.track_likes) + " " + text(row, R.id.track_duration));
		assertTrue(text(row, R.id.track_date).contains("2025"));
		// A recorded episode has no LIVE label, while the live one below shows LIVE and no date.
		assertNull(text(row, R.id.track_live));
		
		row = rows().getChildAt(1);
		assertEquals("Live from the studio LIVE 45", text(row, R.id.track_title) + " " + text(row, R.id.track_live) + " " + text(row, R.id.track_plays));
		assertNull(text(row, R.id.track_date));
	}
}
