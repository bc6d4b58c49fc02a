/*
 * Robolectric tests that start the app the way the launcher does and check Main's pad screen. They
 * cover a full-screen window, 48 toggle pads that each loop their own sample in their own
 * SoundPool, the record toggle, the store page on first run, and the refresh, recordings, rate and
 * back ways out. The helpers reach Main's private fields by reflection ("sp" plus a sample name,
 * and "mrec"), so renaming those fields breaks these tests at run time, not at build time. Tests
 * that read started activities begin with launchMainPastFirstRun, because the first launch queues
 * the store intent ahead of anything the test triggers; RecordListTest reuses that helper and
 * pressBack.
 */
package com.pritarix.launchpadmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ToggleButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 to 8: the pad screen, started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Eight groups of six pads cover pads 1 to 48. The order sets which pad gets which group, and
	 * each entry must match Main's field names and raw resource names as they stand.
	 */
	static final String[] GROUPS = {"bass", "drum", "lead", "loop", "melodic", "percission",
			"synth", "vocal"};

	/** The launcher's start: the package manager's launch intent, built into its activity. */
	static Main launchMain() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
					.asSubclass(Activity.class);
			return (Main) Robolectric.buildActivity(launcher, launch).setup().get();
		} catch (ClassNotFoundException e) {
			// A missing launcher class becomes a test failure here, so callers need not declare a
			// checked exception.
			throw new AssertionError(e);
		}
	}

	/** Launches Main and drops what it started on its way up (the first run's store page). */
	static Main launchMainPastFirstRun() {
		Main main = launchMain();
		// getNextStartedActivity removes each intent it returns, so the empty loop drains the
		// queue and later reads see only what the test itself starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return main;
	}

	static String sample(int pad) {
		// Pads count from 1. Pad 1 gives group 0 / 6 = 0 and number 0 % 6 + 1 = 1, so "mybass1";
		// pad 7 gives "mydrum1"; pad 48 gives 47 / 6 = 7 and 47 % 6 + 1 = 6, so "myvocal6". A pad
		// above 48 indexes past GROUPS and throws.
		return "my" + GROUPS[(pad - 1) / 6] + ((pad - 1) % 6 + 1);
	}

	static SoundPool pool(Main main, int pad) {
		// Reads the field named "sp" plus the sample, such as "spmybass1". ReflectionHelpers
		// throws if Main has no such field, so every pad needs its own pool field.
		return ReflectionHelpers.getField(main, "sp" + sample(pad));
	}

	static int id(String name, String type) {
		Application app = RuntimeEnvironment.getApplication();
		// getIdentifier returns 0 for an unknown name, and findViewById(0) finds nothing, so a
		// misnamed view fails the caller's check rather than this helper.
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	/** Main's ways out: every pool released, the recording stopped, Main finishing. */
	static void assertLeftQuiet(Main main, MediaRecorder recorder) {
		// Checks all 48 pools, not only the ones played, since every exit is expected to release
		// them all.
		for (int pad = 1; pad <= 48; pad++) {
			// PlayerBase's state 0 is PLAYER_STATE_RELEASED, set by SoundPool.release().
			assertEquals(sample(pad), 0, (int) ReflectionHelpers.getField(pool(main, pad), "mState"));
		}
		// Released, not merely stopped: the shadow reports this state only after release() has run
		// on the recorder.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, state(recorder));
		assertTrue(main.isFinishing());
	}

	static MediaRecorder startRecording(Main main) {
		// The field read back may be null when recording could not start, as the blocked-folder
		// case in the recording test expects.
		main.findViewById(R.id.tglbtnRecord).performClick();
		return ReflectionHelpers.getField(main, "mrec");
	}

	/** The system back key, pressed and let go. */
	static void pressBack(Activity activity) {
		// Both events are sent because Activity's default key handling tracks the down event and
		// calls onBackPressed only on the matching up event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static int state(MediaRecorder recorder) {
		return shadowOf(recorder).getState();
	}

	@Test
	public void launchIntentStartsMainFullScreenWithPadsButtonsAndSamples() {
		Main main = launchMain();

		// FLAG_FULLSCREEN is one bit among the window flags, so it is masked out rather than
		// compared with the whole value.
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		for (int pad = 1; pad <= 48; pad++) {
			assertTrue(main.findViewById(id("tglbtn" + pad, "id")) instanceof ToggleButton);
			// Each sample's int field must hold a positive sound id; a field left at 0 fails here.
			assertTrue(sample(pad), (int) ReflectionHelpers.getField(main, sample(pad)) > 0);
		}
		for (String button : new String[] {"tglbtnRecord", "btnRefresh", "btnrecordlist", "btnRateApp"}) {
			assertNotNull(button, main.findViewById(id(button, "id")));
		}
	}

	@Test
	public void storePageOpensOnFirstLaunchOnly() {
		Main first = launchMain();
		// The first intent started during the first launch must be this store page for another
		// package.
		Intent store = shadowOf(first).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.musicapp", store.getDataString());

		Main second = launchMain();
		// The second launch in the same test starts nothing, so whatever marks the first run
		// outlives the first activity.
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void storeLinksFallBackToHttpsWhenNoAppTakesMarket() {
		Application app = RuntimeEnvironment.getApplication();
		// With activity checking on, startActivity throws ActivityNotFoundException for an intent
		// nothing resolves. Only the https pages registered below resolve, so the market links
		// fail and Main must retry with the web address.
		shadowOf(app).checkActivities(true);
		String web = "https://play.google.com/store/apps/details?id=";
		for (String page : new String[] {"com.example.musicapp", app.getPackageName()}) {
			// A made-up browser is registered for each exact https intent: first the startup page,
			// then this app's own page used by the rate button.
			ResolveInfo browser = new ResolveInfo();
			browser.activityInfo = new ActivityInfo();
			browser.activityInfo.packageName = "browser";
			browser.activityInfo.name = "Browser";
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_VIEW, Uri.parse(web + page)), browser);
		}

		Main main = launchMain();
		assertEquals(web + "com.example.musicapp", shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.btnRateApp).performClick();
		assertEquals(web + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void eachPadLoopsItsOwnSampleInItsOwnPoolAndPausesIt() {
		Main main = launchMainPastFirstRun();
		for (int pad = 1; pad <= 48; pad++) {
			ToggleButton button = main.findViewById(id("tglbtn" + pad, "id"));
			ShadowSoundPool pool = shadowOf(pool(main, pad));

			button.performClick();
			// Playbacks are looked up by the sample's raw resource id in that pad's own pool, so a
			// pad that plays from another pool or another sample finds none here.
			List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(id(sample(pad), "raw"));
			assertEquals(sample(pad), 1, played.size());
			// A loop count of -1 is SoundPool's value for looping until stopped.
			assertEquals(-1, played.get(0).loop);
			assertEquals(R.drawable.a2, shadowOf(button.getBackground()).getCreatedFromResId());

			button.performClick();
			assertFalse(button.isChecked());
			// Still one playback after unchecking, so the second click must not start the sample
			// again; the background goes back to a1.
			assertEquals(1, pool.getResourcePlaybacks(id(sample(pad), "raw")).size());
			assertEquals(R.drawable.a1, shadowOf(button.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void recordToggleRecordsTheMicrophoneToATimeStampedFile() throws Exception {
		Main main = launchMainPastFirstRun();
		// The times taken just before and after the click bracket the file's stamp. A stamp in
		// this format sorts as text in time order, so compareTo checks the range even across a
		// second boundary.
		String before = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		MediaRecorder recorder = startRecording(main);
		String after = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

		assertEquals("Voice Recording Started...", ShadowToast.getTextOfLatestToast());
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.MPEG_4, shadow.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadow.getAudioEncoder());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		File folder = new File(Environment.getExternalStorageDirectory(), "CreateYourOwnMusic");
		// Main has to create this folder itself; nothing in the test makes it.
		assertTrue(folder.isDirectory());
		File output = new File(shadow.getOutputPath());
		assertEquals(folder.getPath(), output.getParent());
		assertTrue(output.getName(), output.getName().matches("Record\\d{8}_\\d{6}\\.mp3"));
		// "Record" is 6 characters and the stamp is 15, so "Record20260101_101010.mp3" gives
		// "20260101_101010".
		String stamp = output.getName().substring(6, 21);
		assertTrue(stamp, before.compareTo(stamp) <= 0 && stamp.compareTo(after) <= 0);

		main.findViewById(R.id.tglbtnRecord).performClick();
		assertEquals("Voice Recording Stopped,\n Voice Recording Successful",
				ShadowToast.getTextOfLatestToast());
		// The second click on the toggle ends the recording and releases the recorder.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, state(recorder));

		// External storage under a plain file: the folder cannot be made, so nothing records.
		File blocked = new File(folder, "blocked");
		// A plain file named "blocked" now sits where a folder is needed, so
		// blocked/sdcard/CreateYourOwnMusic can never be made under the new storage root.
		blocked.createNewFile();
		ShadowEnvironment.setExternalStorageDirectory(new File(blocked, "sdcard").toPath());
		int toasts = ShadowToast.shownToastCount();
		recorder = startRecording(main);
		// No recorder is kept, the toggle goes back off, and no toast of any kind is shown.
		assertNull(recorder);
		assertFalse(((ToggleButton) main.findViewById(R.id.tglbtnRecord)).isChecked());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void refreshReleasesPoolsStopsRecordingAndRestartsMain() {
		Main main = launchMainPastFirstRun();
		MediaRecorder recorder = startRecording(main);

		main.findViewById(R.id.btnRefresh).performClick();

		assertLeftQuiet(main, recorder);
		// After releasing everything, refresh starts a new Main activity.
		assertEquals(Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recordingsButtonPassesTheInterstitialToRecordList() {
		Main main = launchMainPastFirstRun();
		MediaRecorder recorder = startRecording(main);

		main.findViewById(R.id.btnrecordlist).performClick();

		assertLeftQuiet(main, recorder);
		// With the stub InterstitialAd, show() on a loaded ad calls onAdClosed at once. Any
		// activity started from that callback is therefore already queued when the click returns.
		assertEquals(RecordList.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rateOpensThisAppsStorePage() {
		Main main = launchMainPastFirstRun();

		main.findViewById(R.id.btnRateApp).performClick();

		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rating opens this app's own package page, unlike the first-run page.
		assertEquals("market://details?id=com.pritarix.launchpadmusic", rate.getDataString());
		// Its pools are released, so a new Main waits under the store page.
		assertEquals(Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backReleasesPoolsStopsRecordingAndFinishes() {
		Main main = launchMainPastFirstRun();
		MediaRecorder recorder = startRecording(main);

		pressBack(main);

		// The back key must leave Main the same quiet way as the refresh and recordings buttons
		// do.
		assertLeftQuiet(main, recorder);
	}
}
