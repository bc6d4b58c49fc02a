/*
 * Robolectric tests of RecordList, the screen that lists the .mp3 recordings in CreateYourOwnMusic
 * under external storage, opened through the intent Main's recordings button starts. record()
 * writes empty files and registers each with ShadowMediaPlayer as LENGTH ms of media. Because of
 * that, playing, the seek-bar updates and song completion all run on the main looper's clock,
 * which idle() moves forward. The helpers read RecordList's private fields mp, durationHandler and
 * updateSeekBarTime by reflection, and read rows, titles and button images from its views. Files
 * are always written before open(), since the tests only check the rows a newly created screen
 * shows.
 */
package com.pritarix.launchpadmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 9 to 17: the recordings screen, opened the way Main opens it. */
@RunWith(RobolectricTestRunner.class)
public class RecordListTest {

	/**
	 * 125000 ms is 2 minutes 5 seconds, a length the countdown and song-end tests do their sums
	 * with.
	 */
	static final int LENGTH = 125000;

	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "CreateYourOwnMusic");
	}

	/**
	 * Writes the recordings, each made known to the player with LENGTH ms of media (the device's
	 * decoder is not here), and a file and a folder that are not listed.
	 */
	static void record(String... names) throws Exception {
		// mkdirs also makes any missing storage folders above this one.
		folder().mkdirs();
		for (String name : names) {
			File file = new File(folder(), name);
			file.createNewFile();
			// ShadowMediaPlayer throws on a data source it has no info for, so a file written
			// without this call cannot be opened, as broken.mp3 in the tap test shows. The second
			// MediaInfo value is a preparation delay of 0 ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
					new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		}
		// Neither of these may be listed: notes.txt lacks the extension, and old.mp3 is a folder.
		new File(folder(), "notes.txt").createNewFile();
		new File(folder(), "old.mp3").mkdir();
	}

	static RecordList open() {
		// Each open launches a new Main first, so RecordList always gets whatever extras Main puts
		// on its intent.
		return reopen(fromMain());
	}

	static Intent fromMain() {
		// The first-run store page is drained first, so the next started activity is the one the
		// recordings button starts.
		Main main = MainTest.launchMainPastFirstRun();
		main.findViewById(R.id.btnrecordlist).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	static RecordList reopen(Intent intent) {
		return Robolectric.buildActivity(RecordList.class, intent).setup().get();
	}

	static List<String> listed(RecordList list) {
		ListView view = list.findViewById(R.id.listView1);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++) {
			// Rows are read in adapter order, which the tests never assume is sorted: they sort
			// the names or look them up by index.
			names.add((String) view.getItemAtPosition(i));
		}
		return names;
	}

	static void tap(RecordList list, int position) {
		ListView view = list.findViewById(R.id.listView1);
		// The position doubles as the row id. getChildAt counts only laid-out rows, which covers
		// the few files these tests write.
		view.performItemClick(view.getChildAt(position), position, position);
	}

	static MediaPlayer player(RecordList list) {
		// The field gets a new player when a new one is made, so callers keep the old reference
		// when they need to check that it was ended.
		return ReflectionHelpers.getField(list, "mp");
	}

	static String playing(RecordList list) {
		return ((TextView) list.findViewById(R.id.songName)).getText().toString();
	}

	static int image(RecordList list, int button) {
		return shadowOf(((ImageButton) list.findViewById(button)).getDrawable()).getCreatedFromResId();
	}

	static void idle(long millis) {
		// idleFor moves the paused main looper's clock forward and runs every task due by then,
		// such as the seek-bar updates and the completion callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void listShowsOnlyPlainMp3Files() throws Exception {
		// No files have been written yet, so the folder may not exist at all, and the list must
		// still come up empty.
		assertEquals(0, listed(open()).size());

		record("Record20260101_101010.mp3", "Record20260202_202020.mp3");
		List<String> names = listed(open());
		// Sorted because the listing order comes from the file system and is not fixed.
		names.sort(null);
		assertEquals(Arrays.asList("Record20260101_101010.mp3", "Record20260202_202020.mp3"), names);
	}

	@Test
	public void tapPlaysTheFileAndCountsDownTheRemainingTime() throws Exception {
		record("a.mp3");
		new File(folder(), "broken.mp3").createNewFile();
		RecordList list = open();
		// The controls stay disabled until a file has been opened.
		assertFalse(list.findViewById(R.id.pauseplay).isEnabled());

		// A file the player cannot open leaves the controls off.
		tap(list, listed(list).indexOf("broken.mp3"));
		assertEquals("Cannot play broken.mp3", ShadowToast.getTextOfLatestToast());
		assertFalse(list.findViewById(R.id.pauseplay).isEnabled());
		assertFalse(list.findViewById(R.id.seekBar).isEnabled());

		tap(list, listed(list).indexOf("a.mp3"));

		assertTrue(player(list).isPlaying());
		assertEquals("a.mp3", playing(list));
		assertTrue(list.findViewById(R.id.pauseplay).isEnabled());
		SeekBar seekBar = list.findViewById(R.id.seekBar);
		assertTrue(seekBar.isEnabled());
		// The seek bar's range is the file's length in milliseconds, as the player reports it.
		assertEquals(LENGTH, seekBar.getMax());
		idle(1000);
		// 125000 - 1000 = 124000 ms remain, which is 2 minutes and 4 seconds, shown as minutes, a
		// comma and seconds.
		assertEquals("2, 4", ((TextView) list.findViewById(R.id.songDuration)).getText().toString());
		assertEquals(1000, seekBar.getProgress());
	}

	@Test
	public void pausePlayPausesAndResumes() throws Exception {
		record("a.mp3");
		RecordList list = open();
		tap(list, 0);

		list.findViewById(R.id.pauseplay).performClick();
		assertFalse(player(list).isPlaying());
		// The button shows the play image while paused and the pause image while playing.
		assertEquals(R.drawable.play, image(list, R.id.pauseplay));

		list.findViewById(R.id.pauseplay).performClick();
		assertTrue(player(list).isPlaying());
		assertEquals(R.drawable.pause, image(list, R.id.pauseplay));
	}

	@Test
	public void nextAndPreviousStepAndWrapAtBothEnds() throws Exception {
		record("a.mp3", "b.mp3", "c.mp3");
		RecordList list = open();
		List<String> names = listed(list);
		tap(list, 0);
		MediaPlayer first = player(list);

		// Previous from the first row wraps to the last row, and the old player must be released,
		// which ShadowMediaPlayer reports as END.
		list.findViewById(R.id.prew).performClick();
		assertEquals(names.get(2), playing(list));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// Next from the last row wraps back to the first.
		list.findViewById(R.id.next).performClick();
		assertEquals(names.get(0), playing(list));
		list.findViewById(R.id.next).performClick();
		assertEquals(names.get(1), playing(list));
		list.findViewById(R.id.prew).performClick();
		assertEquals(names.get(0), playing(list));
	}

	@Test
	public void repeatAndShuffleToggleAndTurnEachOtherOff() throws Exception {
		RecordList list = open();

		list.findViewById(R.id.btnRepeat).performClick();
		assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.repeatmavi, image(list, R.id.btnRepeat));

		// Repeat and shuffle are never on together: switching one on turns the other off and puts
		// its plain image back.
		list.findViewById(R.id.btnShuffle).performClick();
		assertEquals("Shuffle is ON", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.shufflemavi, image(list, R.id.btnShuffle));
		assertEquals(R.drawable.repeatbeyaz, image(list, R.id.btnRepeat));

		list.findViewById(R.id.btnRepeat).performClick();
		assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.shufflebeyaz, image(list, R.id.btnShuffle));

		list.findViewById(R.id.btnRepeat).performClick();
		assertEquals("Repeat is OFF", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.repeatbeyaz, image(list, R.id.btnRepeat));

		// Shuffle goes on and then off, so this checks that a second click turns it off.
		list.findViewById(R.id.btnShuffle).performClick();
		list.findViewById(R.id.btnShuffle).performClick();
		assertEquals("Shuffle is OFF", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.shufflebeyaz, image(list, R.id.btnShuffle));
	}

	@Test
	public void songEndRepeatsShufflesOrPlaysTheNextWrapping() throws Exception {
		record("a.mp3", "b.mp3");
		RecordList list = open();
		List<String> names = listed(list);

		tap(list, 1);
		// Letting the second of two rows end moves to the first, wrapping. The extra 50 ms makes
		// sure the end has passed, and that margin carries into the later waits.
		idle(LENGTH + 50);
		assertEquals(names.get(0), playing(list));
		idle(LENGTH);
		assertEquals(names.get(1), playing(list));

		list.findViewById(R.id.btnRepeat).performClick();
		// With repeat on, the same file starts again on a new player rather than on the ended one.
		MediaPlayer ended = player(list);
		idle(LENGTH);
		assertEquals(names.get(1), playing(list));
		assertNotSame(ended, player(list));
		assertTrue(player(list).isPlaying());

		// Turning shuffle on turns repeat off, so the next song may be any listed file, the same
		// one included.
		list.findViewById(R.id.btnShuffle).performClick();
		idle(LENGTH);
		assertTrue(names.contains(playing(list)));
		assertTrue(player(list).isPlaying());
	}

	@Test
	public void draggingTheSeekBarSeeksThePlayer() throws Exception {
		record("a.mp3");
		RecordList list = open();
		tap(list, 0);
		SeekBar seekBar = list.findViewById(R.id.seekBar);

		// The listener is called directly with fromUser true, as a drag would call it; idle(10)
		// then runs anything the seek posts.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
		idle(10);

		// At least 60000 ms rather than exactly, since playback keeps moving after the seek.
		assertTrue(player(list).getCurrentPosition() >= 60000);
	}

	@Test
	public void deleteFromTheContextMenuRemovesTheFile() throws Exception {
		record("a.mp3", "b.mp3");
		RecordList list = open();
		String doomed = listed(list).get(1);
		ListView view = list.findViewById(R.id.listView1);

		// The test expects the long-press menu to appear as an alert dialog titled "Confirm...",
		// whose first item deletes.
		view.showContextMenuForChild(view.getChildAt(1));
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Confirm...", menu.getTitle().toString());
		menu.clickOnItem(0);

		assertFalse(new File(folder(), doomed).exists());
		assertEquals("Successful deleted ", ShadowToast.getTextOfLatestToast());
		// After deleting, RecordList finishes and starts itself again, and opening that intent
		// lists only the other file. listed(list) still reads the finished screen's rows, where
		// the kept file is at index 0.
		assertTrue(list.isFinishing());
		assertEquals(Arrays.asList(listed(list).get(0)),
				listed(reopen(shadowOf(list).getNextStartedActivity())));
	}

	@Test
	public void backButtonAndBackKeyStopPlaybackAndReturnToMain() throws Exception {
		record("a.mp3");
		// false presses the on-screen back button and true the back key; each round opens a fresh
		// Main and RecordList on the same file.
		for (boolean key : new boolean[] {false, true}) {
			ActivityController<RecordList> screen = Robolectric.buildActivity(RecordList.class, fromMain()).setup();
			RecordList list = screen.get();
			tap(list, 0);
			MediaPlayer player = player(list);

			if (key) {
				MainTest.pressBack(list);
			} else {
				list.findViewById(R.id.btnBack).performClick();
			}

			assertFalse(player.isPlaying());
			assertTrue(list.isFinishing());
			assertEquals(Main.class.getName(),
					shadowOf(list).getNextStartedActivity().getComponent().getClassName());

			// Closing the screen ends the seek bar updates and releases the player.
			screen.pause().stop().destroy();
			Handler updates = ReflectionHelpers.getField(list, "durationHandler");
			// hasCallbacks looks for this exact runnable object, read from RecordList's field,
			// among the handler's pending messages.
			assertFalse(updates.hasCallbacks(ReflectionHelpers.getField(list, "updateSeekBarTime")));
			// END is the shadow's state for a released player.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}
}
