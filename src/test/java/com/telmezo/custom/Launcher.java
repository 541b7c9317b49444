package com.telmezo.custom;

import android.view.View;
import android.widget.TextView;

import com.telmezo.custom.prod.app_43060.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app against the stub server and prints the action bar title and each row's texts;
 * run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	
	@Test
	public void start() throws Exception {
		Harness app = new Harness();
		System.out.println("Title: " + ((TextView) app.activity.findViewById(R.id.actionbar_main_title)).getText());
		
		for(int i = 0; i < app.rows().getChildCount(); i++) {
			StringBuilder row = new StringBuilder("Row:");
			
			for(int id : new int[] {R.id.track_title, R.id.track_live, R.id.track_date, R.id.track_duration, R.id.track_plays, R.id.track_likes}) {
				TextView text = (TextView) app.row(i).findViewById(id);
				row.append(text.getVisibility() == View.VISIBLE ? " | " + text.getText() : "");
			}
			
			System.out.println(row);
		}
		
		app.close();
	}
}
