/*
 * Runs a full-screen pad screen where 48 toggle buttons each start or pause one looping sample,
 * next to a microphone recorder and an interstitial ad shown before a recordings list. onCreate
 * builds one SoundPool per pad and loads one raw sample into each. It then wires each toggle to
 * play its pool's sample in an endless loop or to autoPause that pool, swapping the button
 * background as it does. The record toggle drives startRecording and stopRecording, which share
 * the mrec field. Every button that leaves the screen, and also back and onDestroy, first releases
 * all pools through stopAllSounds and ends any recording. Refresh and rate then start a fresh Main
 * with new pools, while AdShow, AdLoad and the ad's close listener share one InterstitialAd that
 * leads to RecordList.
 */
package com.pritarix.launchpadmusic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * All pad, recorder and ad state lives in instance fields, so a restarted Main starts from
 * scratch. The only value kept across launches is the first-run flag in shared preferences.
 */
public class Main extends Activity {

	/**
	 * There is one SoundPool per pad: eight categories of six pads, 48 pools in all. Because each
	 * pad owns its pool, autoPause on one pad's pool cannot pause any other pad. All pools are
	 * created in onCreate and released together by stopAllSounds, after which this instance cannot
	 * play them again.
	 */
	SoundPool spmybass1, spmybass2, spmybass3, spmybass4, spmybass5,
			spmybass6;
	SoundPool spmydrum1, spmydrum2, spmydrum3, spmydrum4, spmydrum5,
			spmydrum6;
	SoundPool spmylead1, spmylead2, spmylead3, spmylead4, spmylead5,
			spmylead6;
	SoundPool spmyloop1, spmyloop2, spmyloop3, spmyloop4, spmyloop5,
			spmyloop6;
	SoundPool spmymelodic1, spmymelodic2, spmymelodic3, spmymelodic4,
			spmymelodic5, spmymelodic6;
	SoundPool spmypercission1, spmypercission2, spmypercission3,
			spmypercission4, spmypercission5, spmypercission6;
	SoundPool spmysynth1, spmysynth2, spmysynth3, spmysynth4, spmysynth5,
			spmysynth6;
	SoundPool spmyvocal1, spmyvocal2, spmyvocal3, spmyvocal4, spmyvocal5,
			spmyvocal6;

	/**
	 * These are the sound IDs returned by load in onCreate, one per pool, and they hold -1 until
	 * onCreate assigns them. An ID only means something in the pool that loaded it, so mybass3
	 * must always be played through spmybass3.
	 */
	int mybass1 = -1;
	int mybass2 = -1;
	int mybass3 = -1;
	int mybass4 = -1;
	int mybass5 = -1;
	int mybass6 = -1;
	int mydrum1 = -1;
	int mydrum2 = -1;
	int mydrum3 = -1;
	int mydrum4 = -1;
	int mydrum5 = -1;
	int mydrum6 = -1;
	int mylead1 = -1;
	int mylead2 = -1;
	int mylead3 = -1;
	int mylead4 = -1;
	int mylead5 = -1;
	int mylead6 = -1;
	int myloop1 = -1;
	int myloop2 = -1;
	int myloop3 = -1;
	int myloop4 = -1;
	int myloop5 = -1;
	int myloop6 = -1;
	int mymelodic1 = -1;
	int mymelodic2 = -1;
	int mymelodic3 = -1;
	int mymelodic4 = -1;
	int mymelodic5 = -1;
	int mymelodic6 = -1;
	int mypercission1 = -1;
	int mypercission2 = -1;
	int mypercission3 = -1;
	int mypercission4 = -1;
	int mypercission5 = -1;
	int mypercission6 = -1;
	int mysynth1 = -1;
	int mysynth2 = -1;
	int mysynth3 = -1;
	int mysynth4 = -1;
	int mysynth5 = -1;
	int mysynth6 = -1;
	int myvocal1 = -1;
	int myvocal2 = -1;
	int myvocal3 = -1;
	int myvocal4 = -1;
	int myvocal5 = -1;
	int myvocal6 = -1;

	/**
	 * The pads map to pools in order. The category is (n-1)/6 in the order bass, drum, lead, loop,
	 * melodic, percission, synth, vocal, and the slot is (n-1)%6+1. For example, tglbtn31 gives
	 * 30/6 = 5, which is percission, and slot 30%6+1 = 1, so it drives spmypercission1.
	 * tglbtnRecord is the separate recorder switch.
	 */
	ToggleButton tglbtn1, tglbtn2, tglbtn3, tglbtn4, tglbtn5, tglbtn6,
			tglbtn7, tglbtn8, tglbtn9, tglbtn10, tglbtn11, tglbtn12,
			tglbtn13, tglbtn14, tglbtn15, tglbtn16, tglbtn17, tglbtn18,
			tglbtn19, tglbtn20, tglbtn21, tglbtn22, tglbtn23, tglbtn24,
			tglbtn25, tglbtn26, tglbtn27, tglbtn28, tglbtn29, tglbtn30,
			tglbtn31, tglbtn32, tglbtn33, tglbtn34, tglbtn35, tglbtn36,
			tglbtn37, tglbtn38, tglbtn39, tglbtn40, tglbtn41, tglbtn42,
			tglbtn43, tglbtn44, tglbtn45, tglbtn46, tglbtn47, tglbtn48,
			tglbtnRecord;

	Button btnRefresh, btnWebSite, btnRateApp, btnRecordList,
			btnGamefoniApp;

	/**
	 * The active recorder. It is non-null only from startRecording until stopRecording or the
	 * failure branch in the record listener releases it and sets it back to null.
	 */
	private MediaRecorder mrec;

	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	/**
	 * This single interstitial is shared by AdShow, AdLoad and the listener AdLoad installs, so a
	 * show and the next load act on the same object.
	 */
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		// The first-run check runs before anything else is built, so on a first launch the store
		// page may open on top of this screen while it is still being set up.
		isFirstRunVisitNewApp();

		// The interstitial is created and its first request sent here, so an ad can be ready by
		// the time the record list button is tapped.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AD_UNIT_ID);
		AdLoad();

		// Each pool allows at most 2 simultaneous streams on the music stream with source quality
		// 0. Tapping a pad off and on again starts a new stream in the same pool, so one pad can
		// have at most two of its own streams alive at once.
		spmybass1 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmybass2 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmybass3 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmybass4 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmybass5 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmybass6 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		spmydrum1 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmydrum2 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmydrum3 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmydrum4 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmydrum5 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmydrum6 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		spmylead1 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmylead2 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmylead3 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmylead4 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmylead5 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmylead6 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		spmyloop1 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmyloop2 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmyloop3 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmyloop4 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmyloop5 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmyloop6 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		spmymelodic1 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmymelodic2 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmymelodic3 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmymelodic4 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmymelodic5 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmymelodic6 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		spmypercission1 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmypercission2 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmypercission3 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmypercission4 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmypercission5 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmypercission6 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		spmysynth1 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmysynth2 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmysynth3 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmysynth4 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmysynth5 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmysynth6 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		spmyvocal1 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmyvocal2 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmyvocal3 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmyvocal4 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmyvocal5 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		spmyvocal6 = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

		// load returns an ID at once while the sample is decoded in the background, and the
		// priority argument is 1. A pad tapped before its sample is ready may stay silent for that
		// tap.
		mybass1 = spmybass1.load(this, R.raw.mybass1, 1);
		mybass2 = spmybass2.load(this, R.raw.mybass2, 1);
		mybass3 = spmybass3.load(this, R.raw.mybass3, 1);
		mybass4 = spmybass4.load(this, R.raw.mybass4, 1);
		mybass5 = spmybass5.load(this, R.raw.mybass5, 1);
		mybass6 = spmybass6.load(this, R.raw.mybass6, 1);

		mydrum1 = spmydrum1.load(this, R.raw.mydrum1, 1);
		mydrum2 = spmydrum2.load(this, R.raw.mydrum2, 1);
		mydrum3 = spmydrum3.load(this, R.raw.mydrum3, 1);
		mydrum4 = spmydrum4.load(this, R.raw.mydrum4, 1);
		mydrum5 = spmydrum5.load(this, R.raw.mydrum5, 1);
		mydrum6 = spmydrum6.load(this, R.raw.mydrum6, 1);

		mylead1 = spmylead1.load(this, R.raw.mylead1, 1);
		mylead2 = spmylead2.load(this, R.raw.mylead2, 1);
		mylead3 = spmylead3.load(this, R.raw.mylead3, 1);
		mylead4 = spmylead4.load(this, R.raw.mylead4, 1);
		mylead5 = spmylead5.load(this, R.raw.mylead5, 1);
		mylead6 = spmylead6.load(this, R.raw.mylead6, 1);

		myloop1 = spmyloop1.load(this, R.raw.myloop1, 1);
		myloop2 = spmyloop2.load(this, R.raw.myloop2, 1);
		myloop3 = spmyloop3.load(this, R.raw.myloop3, 1);
		myloop4 = spmyloop4.load(this, R.raw.myloop4, 1);
		myloop5 = spmyloop5.load(this, R.raw.myloop5, 1);
		myloop6 = spmyloop6.load(this, R.raw.myloop6, 1);

		mymelodic1 = spmymelodic1.load(this, R.raw.mymelodic1, 1);
		mymelodic2 = spmymelodic2.load(this, R.raw.mymelodic2, 1);
		mymelodic3 = spmymelodic3.load(this, R.raw.mymelodic3, 1);
		mymelodic4 = spmymelodic4.load(this, R.raw.mymelodic4, 1);
		mymelodic5 = spmymelodic5.load(this, R.raw.mymelodic5, 1);
		mymelodic6 = spmymelodic6.load(this, R.raw.mymelodic6, 1);

		mypercission1 = spmypercission1.load(this, R.raw.mypercission1, 1);
		mypercission2 = spmypercission2.load(this, R.raw.mypercission2, 1);
		mypercission3 = spmypercission3.load(this, R.raw.mypercission3, 1);
		mypercission4 = spmypercission4.load(this, R.raw.mypercission4, 1);
		mypercission5 = spmypercission5.load(this, R.raw.mypercission5, 1);
		mypercission6 = spmypercission6.load(this, R.raw.mypercission6, 1);

		mysynth1 = spmysynth1.load(this, R.raw.mysynth1, 1);
		mysynth2 = spmysynth2.load(this, R.raw.mysynth2, 1);
		mysynth3 = spmysynth3.load(this, R.raw.mysynth3, 1);
		mysynth4 = spmysynth4.load(this, R.raw.mysynth4, 1);
		mysynth5 = spmysynth5.load(this, R.raw.mysynth5, 1);
		mysynth6 = spmysynth6.load(this, R.raw.mysynth6, 1);

		myvocal1 = spmyvocal1.load(this, R.raw.myvocal1, 1);
		myvocal2 = spmyvocal2.load(this, R.raw.myvocal2, 1);
		myvocal3 = spmyvocal3.load(this, R.raw.myvocal3, 1);
		myvocal4 = spmyvocal4.load(this, R.raw.myvocal4, 1);
		myvocal5 = spmyvocal5.load(this, R.raw.myvocal5, 1);
		myvocal6 = spmyvocal6.load(this, R.raw.myvocal6, 1);

		// Each lookup must find a ToggleButton in R.layout.main. A missing ID leaves the field
		// null, and its setOnClickListener call below would then throw.
		tglbtn1 = (ToggleButton) findViewById(R.id.tglbtn1);
		tglbtn2 = (ToggleButton) findViewById(R.id.tglbtn2);
		tglbtn3 = (ToggleButton) findViewById(R.id.tglbtn3);
		tglbtn4 = (ToggleButton) findViewById(R.id.tglbtn4);
		tglbtn5 = (ToggleButton) findViewById(R.id.tglbtn5);
		tglbtn6 = (ToggleButton) findViewById(R.id.tglbtn6);
		tglbtn7 = (ToggleButton) findViewById(R.id.tglbtn7);
		tglbtn8 = (ToggleButton) findViewById(R.id.tglbtn8);
		tglbtn9 = (ToggleButton) findViewById(R.id.tglbtn9);
		tglbtn10 = (ToggleButton) findViewById(R.id.tglbtn10);
		tglbtn11 = (ToggleButton) findViewById(R.id.tglbtn11);
		tglbtn12 = (ToggleButton) findViewById(R.id.tglbtn12);

		tglbtn13 = (ToggleButton) findViewById(R.id.tglbtn13);
		tglbtn14 = (ToggleButton) findViewById(R.id.tglbtn14);
		tglbtn15 = (ToggleButton) findViewById(R.id.tglbtn15);
		tglbtn16 = (ToggleButton) findViewById(R.id.tglbtn16);
		tglbtn17 = (ToggleButton) findViewById(R.id.tglbtn17);
		tglbtn18 = (ToggleButton) findViewById(R.id.tglbtn18);
		tglbtn19 = (ToggleButton) findViewById(R.id.tglbtn19);
		tglbtn20 = (ToggleButton) findViewById(R.id.tglbtn20);
		tglbtn21 = (ToggleButton) findViewById(R.id.tglbtn21);
		tglbtn22 = (ToggleButton) findViewById(R.id.tglbtn22);
		tglbtn23 = (ToggleButton) findViewById(R.id.tglbtn23);
		tglbtn24 = (ToggleButton) findViewById(R.id.tglbtn24);

		tglbtn25 = (ToggleButton) findViewById(R.id.tglbtn25);
		tglbtn26 = (ToggleButton) findViewById(R.id.tglbtn26);
		tglbtn27 = (ToggleButton) findViewById(R.id.tglbtn27);
		tglbtn28 = (ToggleButton) findViewById(R.id.tglbtn28);
		tglbtn29 = (ToggleButton) findViewById(R.id.tglbtn29);
		tglbtn30 = (ToggleButton) findViewById(R.id.tglbtn30);
		tglbtn31 = (ToggleButton) findViewById(R.id.tglbtn31);
		tglbtn32 = (ToggleButton) findViewById(R.id.tglbtn32);
		tglbtn33 = (ToggleButton) findViewById(R.id.tglbtn33);
		tglbtn34 = (ToggleButton) findViewById(R.id.tglbtn34);
		tglbtn35 = (ToggleButton) findViewById(R.id.tglbtn35);
		tglbtn36 = (ToggleButton) findViewById(R.id.tglbtn36);

		tglbtn37 = (ToggleButton) findViewById(R.id.tglbtn37);
		tglbtn38 = (ToggleButton) findViewById(R.id.tglbtn38);
		tglbtn39 = (ToggleButton) findViewById(R.id.tglbtn39);
		tglbtn40 = (ToggleButton) findViewById(R.id.tglbtn40);
		tglbtn41 = (ToggleButton) findViewById(R.id.tglbtn41);
		tglbtn42 = (ToggleButton) findViewById(R.id.tglbtn42);
		tglbtn43 = (ToggleButton) findViewById(R.id.tglbtn43);
		tglbtn44 = (ToggleButton) findViewById(R.id.tglbtn44);
		tglbtn45 = (ToggleButton) findViewById(R.id.tglbtn45);
		tglbtn46 = (ToggleButton) findViewById(R.id.tglbtn46);
		tglbtn47 = (ToggleButton) findViewById(R.id.tglbtn47);
		tglbtn48 = (ToggleButton) findViewById(R.id.tglbtn48);

		// These lookups must come before the listener setup below, since every listener is
		// attached to these fields and refers to them.
		btnRateApp = (Button) findViewById(R.id.btnRateApp);
		btnRecordList = (Button) findViewById(R.id.btnrecordlist);
		tglbtnRecord = (ToggleButton) findViewById(R.id.tglbtnRecord);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);

		// Restarts the activity without transition animations
		btnRefresh.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Pools are released and any recording is stopped before finishing. The new
				// instance builds its own 48 pools and has its own mrec, so this instance's
				// resources would otherwise be left running.
				stopAllSounds();
				if (tglbtnRecord.isChecked()) {
					stopRecording();
				}
				finish();
				overridePendingTransition(0, 0);
				startActivity(getIntent());
				overridePendingTransition(0, 0);
			}
		});
		

		btnRecordList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Sounds and the recording end before the ad. AdShow finishes Main either at once
				// or when the ad is closed, and nothing else would stop them.
				stopAllSounds();
				if (tglbtnRecord.isChecked()) {
					stopRecording();
				}
				AdShow();
				// A new request is sent after AdShow so a later tap can find a loaded ad. This
				// call also installs a fresh close listener that opens RecordList.
				AdLoad();

			}
		});

		btnRateApp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				stopAllSounds();
				if (tglbtnRecord.isChecked()) {
					stopRecording();
				}
				// The pools are released, so a new Main with its own set is started under the
				// store page, as refresh does, and the user comes back to working pads.
				finish();
				startActivity(getIntent());
				// The market scheme opens the store app. When no activity handles it,
				// ActivityNotFoundException is caught and the same package is opened as a web page
				// instead.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id="
									+ getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://play.google.com/store/apps/details?id="
									+ getPackageName())));
				}
			}
		});

		tglbtnRecord.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// A ToggleButton flips its state before onClick runs, so checked here means the
				// user has just switched recording on.
				if (tglbtnRecord.isChecked()) {
					try {
						// The toast is shown after startRecording(), so it appears only when the
						// recording has started.
						startRecording();
						Toast.makeText(
								getApplicationContext(),
								"Voice Recording Started...",
								Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						// No recorder has been started: it is released, and the toggle goes back
						// off, so nothing is left to stop.
						e.printStackTrace();
						mrec.release();
						mrec = null;
						tglbtnRecord.setChecked(false);
					}
				} else {
					// This branch runs when the toggle has just been switched off. stopRecording
					// does nothing when mrec is null, but the toast below is shown either way.
					stopRecording();
					Toast.makeText(
							getApplicationContext(),
							"Voice Recording Stopped,\n Voice Recording Successful",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Every pad listener follows this pattern. When checked, it starts its sample looping and
		// shows drawable a2. When unchecked, it pauses its own pool and shows a1. Tapping a pad on
		// again calls play, which starts a new stream rather than resuming the paused one.
		tglbtn1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn1.isChecked()) {
					// The play arguments are: left and right volume both 1.0, stream priority 0,
					// loop count -1 (repeat until paused or released), and playback rate 1.0,
					// which is normal speed.
					spmybass1.play(mybass1, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn1.setBackgroundResource(R.drawable.a2);
				} else {
					// autoPause pauses every active stream in this pool. Since the pool belongs to
					// tglbtn1 alone, only this pad goes quiet.
					spmybass1.autoPause();
					tglbtn1.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn2.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (tglbtn2.isChecked()) {
					spmybass2.play(mybass2, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn2.setBackgroundResource(R.drawable.a2);
				} else {
					spmybass2.autoPause();
					tglbtn2.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (tglbtn3.isChecked()) {
					spmybass3.play(mybass3, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn3.setBackgroundResource(R.drawable.a2);
				} else {
					spmybass3.autoPause();
					tglbtn3.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn4.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (tglbtn4.isChecked()) {
					spmybass4.play(mybass4, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn4.setBackgroundResource(R.drawable.a2);
				} else {
					spmybass4.autoPause();
					tglbtn4.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn5.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (tglbtn5.isChecked()) {
					spmybass5.play(mybass5, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn5.setBackgroundResource(R.drawable.a2);
				} else {
					spmybass5.autoPause();
					tglbtn5.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn6.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (tglbtn6.isChecked()) {
					spmybass6.play(mybass6, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn6.setBackgroundResource(R.drawable.a2);
				} else {
					spmybass6.autoPause();
					tglbtn6.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		// Pads 7 to 12 drive the drum pools 1 to 6 in order. For example, tglbtn9 gives (9-1)%6+1
		// = 3, so it drives spmydrum3.
		tglbtn7.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn7.isChecked()) {
					spmydrum1.play(mydrum1, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn7.setBackgroundResource(R.drawable.a2);
				} else {
					spmydrum1.autoPause();
					tglbtn7.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn8.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn8.isChecked()) {
					spmydrum2.play(mydrum2, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn8.setBackgroundResource(R.drawable.a2);
				} else {
					spmydrum2.autoPause();
					tglbtn8.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn9.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn9.isChecked()) {
					spmydrum3.play(mydrum3, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn9.setBackgroundResource(R.drawable.a2);
				} else {
					spmydrum3.autoPause();
					tglbtn9.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn10.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn10.isChecked()) {
					spmydrum4.play(mydrum4, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn10.setBackgroundResource(R.drawable.a2);
				} else {
					spmydrum4.autoPause();
					tglbtn10.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn11.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn11.isChecked()) {
					spmydrum5.play(mydrum5, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn11.setBackgroundResource(R.drawable.a2);
				} else {
					spmydrum5.autoPause();
					tglbtn11.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn12.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn12.isChecked()) {
					spmydrum6.play(mydrum6, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn12.setBackgroundResource(R.drawable.a2);
				} else {
					spmydrum6.autoPause();
					tglbtn12.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		// Pads 13 to 18 drive the lead pools 1 to 6, with the same play and autoPause pattern as
		// the bass pads.
		tglbtn13.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn13.isChecked()) {
					spmylead1.play(mylead1, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn13.setBackgroundResource(R.drawable.a2);
				} else {
					spmylead1.autoPause();
					tglbtn13.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn14.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn14.isChecked()) {
					spmylead2.play(mylead2, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn14.setBackgroundResource(R.drawable.a2);
				} else {
					spmylead2.autoPause();
					tglbtn14.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn15.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn15.isChecked()) {
					spmylead3.play(mylead3, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn15.setBackgroundResource(R.drawable.a2);
				} else {
					spmylead3.autoPause();
					tglbtn15.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn16.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn16.isChecked()) {
					spmylead4.play(mylead4, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn16.setBackgroundResource(R.drawable.a2);
				} else {
					spmylead4.autoPause();
					tglbtn16.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn17.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn17.isChecked()) {
					spmylead5.play(mylead5, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn17.setBackgroundResource(R.drawable.a2);
				} else {
					spmylead5.autoPause();
					tglbtn17.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn18.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn18.isChecked()) {
					spmylead6.play(mylead6, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn18.setBackgroundResource(R.drawable.a2);
				} else {
					spmylead6.autoPause();
					tglbtn18.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		// Pads 19 to 24 drive the loop pools 1 to 6. Pad n uses slot n-18, so tglbtn22 plays
		// myloop4.
		tglbtn19.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn19.isChecked()) {
					spmyloop1.play(myloop1, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn19.setBackgroundResource(R.drawable.a2);
				} else {
					spmyloop1.autoPause();
					tglbtn19.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn20.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn20.isChecked()) {
					spmyloop2.play(myloop2, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn20.setBackgroundResource(R.drawable.a2);
				} else {
					spmyloop2.autoPause();
					tglbtn20.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn21.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn21.isChecked()) {
					spmyloop3.play(myloop3, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn21.setBackgroundResource(R.drawable.a2);
				} else {
					spmyloop3.autoPause();
					tglbtn21.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn22.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn22.isChecked()) {
					spmyloop4.play(myloop4, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn22.setBackgroundResource(R.drawable.a2);
				} else {
					spmyloop4.autoPause();
					tglbtn22.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn23.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn23.isChecked()) {
					spmyloop5.play(myloop5, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn23.setBackgroundResource(R.drawable.a2);
				} else {
					spmyloop5.autoPause();
					tglbtn23.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn24.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn24.isChecked()) {
					spmyloop6.play(myloop6, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn24.setBackgroundResource(R.drawable.a2);
				} else {
					spmyloop6.autoPause();
					tglbtn24.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		// Pads 25 to 30 drive the melodic pools 1 to 6. Pad n uses slot n-24.
		tglbtn25.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn25.isChecked()) {
					spmymelodic1.play(mymelodic1, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn25.setBackgroundResource(R.drawable.a2);
				} else {
					spmymelodic1.autoPause();
					tglbtn25.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn26.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn26.isChecked()) {
					spmymelodic2.play(mymelodic2, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn26.setBackgroundResource(R.drawable.a2);
				} else {
					spmymelodic2.autoPause();
					tglbtn26.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn27.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn27.isChecked()) {
					spmymelodic3.play(mymelodic3, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn27.setBackgroundResource(R.drawable.a2);
				} else {
					spmymelodic3.autoPause();
					tglbtn27.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn28.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn28.isChecked()) {
					spmymelodic4.play(mymelodic4, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn28.setBackgroundResource(R.drawable.a2);
				} else {
					spmymelodic4.autoPause();
					tglbtn28.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn29.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn29.isChecked()) {
					spmymelodic5.play(mymelodic5, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn29.setBackgroundResource(R.drawable.a2);
				} else {
					spmymelodic5.autoPause();
					tglbtn29.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn30.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn30.isChecked()) {
					spmymelodic6.play(mymelodic6, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn30.setBackgroundResource(R.drawable.a2);
				} else {
					spmymelodic6.autoPause();
					tglbtn30.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		// Pads 31 to 36 drive the percission pools 1 to 6. Pad n uses slot n-30, so tglbtn34 plays
		// mypercission4.
		tglbtn31.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn31.isChecked()) {
					spmypercission1
							.play(mypercission1, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn31.setBackgroundResource(R.drawable.a2);
				} else {
					spmypercission1.autoPause();
					tglbtn31.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn32.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn32.isChecked()) {
					spmypercission2
							.play(mypercission2, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn32.setBackgroundResource(R.drawable.a2);
				} else {
					spmypercission2.autoPause();
					tglbtn32.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn33.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn33.isChecked()) {
					spmypercission3
							.play(mypercission3, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn33.setBackgroundResource(R.drawable.a2);
				} else {
					spmypercission3.autoPause();
					tglbtn33.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn34.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn34.isChecked()) {
					spmypercission4
							.play(mypercission4, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn34.setBackgroundResource(R.drawable.a2);
				} else {
					spmypercission4.autoPause();
					tglbtn34.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn35.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn35.isChecked()) {
					spmypercission5
							.play(mypercission5, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn35.setBackgroundResource(R.drawable.a2);
				} else {
					spmypercission5.autoPause();
					tglbtn35.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn36.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn36.isChecked()) {
					spmypercission6
							.play(mypercission6, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn36.setBackgroundResource(R.drawable.a2);
				} else {
					spmypercission6.autoPause();
					tglbtn36.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		// Pads 37 to 42 drive the synth pools 1 to 6. Pad n uses slot n-36.
		tglbtn37.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn37.isChecked()) {
					spmysynth1.play(mysynth1, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn37.setBackgroundResource(R.drawable.a2);
				} else {
					spmysynth1.autoPause();
					tglbtn37.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn38.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn38.isChecked()) {
					spmysynth2.play(mysynth2, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn38.setBackgroundResource(R.drawable.a2);
				} else {
					spmysynth2.autoPause();
					tglbtn38.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn39.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn39.isChecked()) {
					spmysynth3.play(mysynth3, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn39.setBackgroundResource(R.drawable.a2);
				} else {
					spmysynth3.autoPause();
					tglbtn39.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn40.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn40.isChecked()) {
					spmysynth4.play(mysynth4, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn40.setBackgroundResource(R.drawable.a2);
				} else {
					spmysynth4.autoPause();
					tglbtn40.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn41.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn41.isChecked()) {
					spmysynth5.play(mysynth5, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn41.setBackgroundResource(R.drawable.a2);
				} else {
					spmysynth5.autoPause();
					tglbtn41.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn42.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn42.isChecked()) {
					spmysynth6.play(mysynth6, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn42.setBackgroundResource(R.drawable.a2);
				} else {
					spmysynth6.autoPause();
					tglbtn42.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		// Pads 43 to 48 drive the vocal pools 1 to 6, the last category. Pad n uses slot n-42, so
		// tglbtn48 plays myvocal6.
		tglbtn43.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn43.isChecked()) {
					spmyvocal1.play(myvocal1, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn43.setBackgroundResource(R.drawable.a2);
				} else {
					spmyvocal1.autoPause();
					tglbtn43.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn44.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn44.isChecked()) {
					spmyvocal2.play(myvocal2, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn44.setBackgroundResource(R.drawable.a2);
				} else {
					spmyvocal2.autoPause();
					tglbtn44.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn45.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn45.isChecked()) {
					spmyvocal3.play(myvocal3, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn45.setBackgroundResource(R.drawable.a2);
				} else {
					spmyvocal3.autoPause();
					tglbtn45.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn46.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn46.isChecked()) {
					spmyvocal4.play(myvocal4, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn46.setBackgroundResource(R.drawable.a2);
				} else {
					spmyvocal4.autoPause();
					tglbtn46.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn47.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn47.isChecked()) {
					spmyvocal5.play(myvocal5, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn47.setBackgroundResource(R.drawable.a2);
				} else {
					spmyvocal5.autoPause();
					tglbtn47.setBackgroundResource(R.drawable.a1);
				}
			}
		});

		tglbtn48.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (tglbtn48.isChecked()) {
					spmyvocal6.play(myvocal6, 1.0f, 1.0f, 0, -1, 1.0f);
					tglbtn48.setBackgroundResource(R.drawable.a2);
				} else {
					spmyvocal6.autoPause();
					tglbtn48.setBackgroundResource(R.drawable.a1);
				}
			}
		});
	}
	
	/**
	 * Leads to RecordList by one of two routes. If an ad has loaded, it is shown, and the close
	 * listener from AdLoad opens the list and finishes Main. Otherwise the list is opened
	 * directly. Either way Main ends, so callers must stop sounds and recording first.
	 */
	public void AdShow() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();

		} else {
			// With no loaded ad, the list opens straight away and Main finishes without waiting
			// for the request still in flight.
			Intent i = new Intent(Main.this, RecordList.class);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Builds a request that marks the emulator as a test device, starts the load, and installs the
	 * listener that reacts to the result. The listener is replaced on each call, so only the
	 * latest one runs.
	 */
	public void AdLoad() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("").build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			// A failed load only leaves isLoaded false. The next AdShow then takes the direct
			// route to RecordList.
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdClosed() {
				// Closing the ad is what moves the user on. Until it is closed, Main stays alive
				// behind the ad with its pools already released.
				Intent i = new Intent(Main.this, RecordList.class);
				startActivity(i);
				finish();
			}
		});
	}

	// Opens the store page of another app on the first launch only
	public void isFirstRunVisitNewApp() {
		// The flag defaults to true when the key has never been written, which is the case on the
		// first launch after install or after app data is cleared.
		Boolean isFirstRun = getSharedPreferences("PREFERENCE", MODE_PRIVATE)
				.getBoolean("isFirstRun", true);
		if (isFirstRun) {
			try {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ "com.example.musicapp")));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ "com.example.musicapp")));
			}
		}
		// The flag is written as false on every call, and commit saves it synchronously. Later
		// onCreate calls, including the refresh and rate restarts, therefore never open the store
		// page again.
		getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
				.putBoolean("isFirstRun", false).commit();
	}

	/**
	 * Creates a recorder, makes sure the output folder exists, then configures and starts a
	 * microphone recording into a new time-stamped file. The IOException it throws, from here or
	 * from prepare, is handled by the record toggle listener, which releases mrec.
	 */
	protected void startRecording() throws IOException {

		// mrec is assigned before the folder check, so it is non-null even when the method throws.
		// The caller's release in its catch block depends on that.
		mrec = new MediaRecorder();

		// The folder sits at the top of external storage. It is created only when missing, and
		// success stays true when it already exists.
		File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "CreateYourOwnMusic");
		boolean success = true;
		if (!folder.exists()) {
			success = folder.mkdirs();
		}
		// When the folder is missing and mkdirs() fails, nothing is configured or started, and the
		// caller is told by an IOException as for a failed prepare().
		if (success) {

			String filepath = Environment.getExternalStorageDirectory()
					.getPath();
			filepath = filepath + "/CreateYourOwnMusic";

			// The stamp is an eight-digit date and a six-digit time joined by an underscore, for a
			// name such as Record plus that stamp plus .mp3. Two recordings started in the same
			// second get the same path.
			String String_Date_Now = new SimpleDateFormat("yyyyMMdd_HHmmss",
					Locale.getDefault()).format(new Date());
			filepath = filepath + "/Record" + String_Date_Now + ".mp3";
			// MediaRecorder needs its settings in this order: source, then output format, then
			// encoder, then output file, all before prepare. The file holds AMR narrowband audio
			// in an MPEG-4 container, whatever its extension.
			mrec.setAudioSource(MediaRecorder.AudioSource.MIC);
			mrec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mrec.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mrec.setOutputFile(filepath);
			// prepare can throw IOException, which goes to the caller before start is ever
			// reached.
			mrec.prepare();
			mrec.start();
		} else {
			throw new IOException("Cannot create " + folder);
		}
	}

	/**
	 * Ends the current recording and frees the recorder, and does nothing when no recorder exists.
	 * The order matters: stop ends the file, reset returns the recorder to idle, and release frees
	 * it. Setting mrec to null afterwards is what lets later calls skip it.
	 */
	protected void stopRecording() {
		if (mrec != null) {
			mrec.stop();
			mrec.reset(); // set state to idle
			mrec.release();
			mrec = null;
		}

	}

	/**
	 * Releases all 48 pools, which stops their streams and frees the loaded samples. The pools
	 * cannot be played after this, so it is only called on paths that leave or restart Main.
	 */
	public void stopAllSounds() {
		spmybass1.release();
		spmybass2.release();
		spmybass3.release();
		spmybass4.release();
		spmybass5.release();
		spmybass6.release();
		spmydrum1.release();
		spmydrum2.release();
		spmydrum3.release();
		spmydrum4.release();
		spmydrum5.release();
		spmydrum6.release();
		spmylead1.release();
		spmylead2.release();
		spmylead3.release();
		spmylead4.release();
		spmylead5.release();
		spmylead6.release();
		spmyloop1.release();
		spmyloop2.release();
		spmyloop3.release();
		spmyloop4.release();
		spmyloop5.release();
		spmyloop6.release();
		spmymelodic1.release();
		spmymelodic2.release();
		spmymelodic3.release();
		spmymelodic4.release();
		spmymelodic5.release();
		spmymelodic6.release();
		spmypercission1.release();
		spmypercission2.release();
		spmypercission3.release();
		spmypercission4.release();
		spmypercission5.release();
		spmypercission6.release();
		spmysynth1.release();
		spmysynth2.release();
		spmysynth3.release();
		spmysynth4.release();
		spmysynth5.release();
		spmysynth6.release();
		spmyvocal1.release();
		spmyvocal2.release();
		spmyvocal3.release();
		spmyvocal4.release();
		spmyvocal5.release();
		spmyvocal6.release();

	}

	@Override
	public void onBackPressed() {
		// The default back handling already finishes the activity. The pools and the recorder are
		// then released here, because a finished Main could not reach them any more.
		super.onBackPressed();
		stopAllSounds();
		if (tglbtnRecord.isChecked()) {
			stopRecording();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Main destroyed without back or its buttons, as on rotation, frees its pools and any
		// recording too.
		stopAllSounds();
		// stopRecording is called without checking the toggle, because its null check makes it
		// safe to call when nothing is recording.
		stopRecording();
	}

}
