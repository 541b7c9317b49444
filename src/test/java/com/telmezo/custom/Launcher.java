/*
 * A printout rather than a check, with no assertions. Each row line joins the listed track fields,
 * leaving out any for which text gives null, such as track_live on a recorded episode.
 */
package com.telmezo.custom;

import com.telmezo.custom.prod.app_43060.R;

import org.junit.Test;

/**
 * Starts the app against the stub server and prints the action bar title and each row's texts;
 * run with: mvn test -Dtest=Launcher
 */
public class Launcher extends AppHarness {
	
	@Test
	public void launch() {
		System.out.println("Title: " + text(activity.getWindow().getDecorView(), R.id.actionbar_main_title));
		
		for(int i = 0; i < rows().getChildCount(); i++) {
			StringBuilder row = new StringBuilder("Row:");
			
			for(int id : new int[] {R.id.track_title, R.id.track_live, R.id.track_date, R.id.track_duration, R.id.track_plays, R.id.track_likes}) {
				row.append(text(rows().getChildAt(i), id) != null ? " | " + text(rows().getChildAt(i), id) : "");
			}
			
			System.out.println(row);
		}
	}
}
