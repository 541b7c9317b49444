/*
 * Checks parts outside the chat and player: HockeyApp registration, action bar state switching,
 * and the two ways a DraftFile is copied, through a Parcel and through Java serialization. The
 * draft tests build a draft, write it out, read it back and compare the copy's fields with what
 * was set.
 */
package com.telmezo.custom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import com.telmezo.custom.config.CustomAppConfig;
import com.telmezo.custom.prod.app_43060.R;
import com.telmezo.lib.drafts.DraftFile;
import com.telmezo.lib.support.HockeyAppService;

import net.hockeyapp.android.ExceptionHandler;
import net.hockeyapp.android.UpdateManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MiscTest extends AppHarness {
	
	@Test
	public void hockeyAppRegistersOnlyWhatIsEnabled() throws Exception {
		// App start already installs HockeyApp's crash handler. The test waits for it, then clears
		// it and the update registration so the checks below start from nothing.
		waitFor(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
		Thread.setDefaultUncaughtExceptionHandler(null);
		UpdateManager.unregister();
		
		// With both flags false, neither crash reporting nor update checks may register anything.
		HockeyAppService hockeyApp = new HockeyAppService(activity, CustomAppConfig.getCurrent(), false, false);
		hockeyApp.checkForCrashes();
		hockeyApp.checkForUpdates();
		Thread.sleep(300);
		// The sleep and the idled main looper give any background or posted registration time to
		// happen before asserting that none did.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Thread.getDefaultUncaughtExceptionHandler());
		// Update registration is detected through UpdateManager's private static updateTask field,
		// read by reflection.
		assertNull(ReflectionHelpers.getStaticField(UpdateManager.class, "updateTask"));
		
		hockeyApp = new HockeyAppService(activity, CustomAppConfig.getCurrent(), true, true);
		hockeyApp.checkForCrashes();
		hockeyApp.checkForUpdates();
		waitFor(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
		assertNotNull(ReflectionHelpers.getStaticField(UpdateManager.class, "updateTask"));
	}
	
	@Test
	public void actionBarStateSwitchesItsViews() {
		activity.setActionBarState(MainActivity.ActionBarState.REFRESH);
		assertEquals(View.GONE, activity.findViewById(R.id.actionbar_normal).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.actionbar_refresh).getVisibility());
		activity.setActionBarState(MainActivity.ActionBarState.NORMAL);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.actionbar_normal).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.actionbar_refresh).getVisibility());
	}
	
	@Test
	public void draftParcelKeepsEveryField() {
		// Tags are tried as null, empty and filled, and each must come back from the Parcel
		// unchanged.
		for(String[] tags : new String[][] {null, {}, {"talk", "live"}}) {
			DraftFile draft = new DraftFile(1007);
			draft.setTitle("Pilot");
			draft.setTags(tags);
			draft.setAudioFileExtension("ogg");
			draft.setStorageDir(new File("/drafts"));
			Parcel parcel = Parcel.obtain();
			draft.writeToParcel(parcel, 0);
			// Reading starts where writing stopped, so the parcel is rewound first.
			parcel.setDataPosition(0);
			
			DraftFile copy = DraftFile.CREATOR.createFromParcel(parcel);
			assertArrayEquals(tags, copy.getTags());
			assertEquals("Pilot " + draft.getCreatedAt(), copy.getTitle() + " " + copy.getCreatedAt());
			// The audio file joins the storage dir, draft_ plus the id, and the extension:
			// /drafts, 1007 and ogg give /drafts/draft_1007.ogg.
			assertEquals(new File("/drafts/draft_1007.ogg"), copy.getAudioFile());
		}
	}
	
	@Test
	public void draftSerializationDropsTheStorageDir() throws Exception {
		DraftFile draft = new DraftFile(1007);
		draft.setTitle("Pilot");
		draft.setStorageDir(new File("/drafts"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(draft);
		
		DraftFile copy = (DraftFile) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("Pilot", copy.getTitle());
		// The storage dir does not survive serialization, so the audio file is the bare relative
		// name. No extension was set, and it ends in mp3.
		assertNull(copy.getStorageDir());
		assertEquals(new File("draft_1007.mp3"), copy.getAudioFile());
		// Equality holds against a clone of the copy even though the copy lost its storage dir, so
		// equals does not depend on that field.
		assertEquals(draft, copy.clone());
	}
}
