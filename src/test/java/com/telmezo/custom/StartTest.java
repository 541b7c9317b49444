package com.telmezo.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.telmezo.custom.player.PlayerFragment;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.custom.show.ShowFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	
	private Harness _app;
	
	@Before
	public void setUp() throws Exception {
		_app = new Harness();
	}
	
	@After
	public void tearDown() {
		_app.close();
	}
	
	private String _text(View view, int id) {
		TextView text = (TextView) view.findViewById(id);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}
	
	@Test
	public void startShowsTheSyncedShowAndItsEpisodes() {
		MainActivity activity = _app.activity;
		assertEquals("Morning Talk", _text(activity.getSupportActionBar().getCustomView(), R.id.actionbar_main_title));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ShowFragment);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_drawer) instanceof PlayerFragment);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, _app.drawer().getDrawerLockMode(Gravity.RIGHT));
		
		assertEquals(3, _app.rows().getChildCount());
		View row = _app.row(0);
		assertEquals("Opening night", _text(row, R.id.track_title));
		assertEquals("120", _text(row, R.id.track_plays));
		assertEquals("14", _text(row, R.id.track_likes));
		assertEquals("30:05", _text(row, R.id.track_duration));
		assertTrue(_text(row, R.id.track_date).contains("2025"));
		assertEquals(null, _text(row, R.id.track_live));
		
		row = _app.row(1);
		assertEquals("Live from the studio", _text(row, R.id.track_title));
		assertEquals("LIVE", _text(row, R.id.track_live));
		assertEquals(null, _text(row, R.id.track_date));
		assertFalse(_text(row, R.id.track_plays).isEmpty());
	}
}
