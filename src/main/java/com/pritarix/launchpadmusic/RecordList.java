/*
 * Lists the .mp3 files in the CreateYourOwnMusic folder on external storage and plays them through
 * the single MediaPlayer held in mp. onCreate scans the folder into two parallel lists, shows the
 * names and wires the buttons. Tapping a row sets pos and calls playSong, which replaces the
 * player and starts a Handler loop that refreshes the seek bar and remaining-time text every 100
 * ms. onCompletion picks the next index from the repeat and shuffle flags. Deleting a file
 * restarts the screen so the folder is scanned again, and leaving opens Main, after an
 * interstitial ad when one has loaded.
 */
package com.pritarix.launchpadmusic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class RecordList extends Activity implements  OnCompletionListener {
	
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";				
    private InterstitialAd interstitialAd;
	private TextView songName,duration;
	Context context;
	private LinearLayout myLayout;
	/**
	 * Both are in milliseconds, as MediaPlayer reports them, so seek bar progress and player
	 * position share one unit.
	 */
	private double timeElapsed = 0, finalTime = 0;
	/**
	 * Index of the current song, valid for both songNames and songPaths. Buttons, playSong and
	 * onCompletion all read and write it.
	 */
	private int pos = 0;
	private ArrayList<String> songNames,songPaths;
	private ListView songList;
	private ImageButton btnBack,btnPlayPause,next,prew,bRepeat,bShuffle;
    private SeekBar seekbar;
    private Handler durationHandler = new Handler();
    /**
     * The repeat and shuffle handlers turn the other flag off, so at most one is on after any
     * click.
     */
    private boolean isShuffle = false;
    private boolean isRepeat = false;
    private MediaPlayer mp = null;
    String name,path;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.recordlist);
		
		songNames = new ArrayList<String>();	
	    songPaths = new ArrayList<String>();
	    
	    interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AD_UNIT_ID);
		AdLoad();
	    
	    File sdCardRoot = Environment.getExternalStorageDirectory(); 

		File dir = new File(sdCardRoot+"/CreateYourOwnMusic/");
		
		// listFiles() returns null when the path is not a readable directory, so the loop only
		// runs on a real listing.
		if (dir.exists()&&dir.listFiles()!=null) {
		for(File f : dir.listFiles()) 
			{
			if(f.isFile()){
			name = f.getName();}
			else {
			// only plain files are listed
			continue;}
			path = f.getPath();
				// Names go into songNames and full paths into songPaths at the same time, so index i
				// refers to the same file in both lists and pos can index either.
				if (name.contains(".mp3")) {
			 songNames.add(name);
			 songPaths.add(path);
				}
			}
		}
		
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);	
		btnPlayPause = (ImageButton) findViewById(R.id.pauseplay);
		songName = (TextView) findViewById(R.id.songName);
		songList = (ListView) findViewById(R.id.listView1);
		next = (ImageButton) findViewById(R.id.next);
        prew = (ImageButton) findViewById(R.id.prew);
        bRepeat = (ImageButton) findViewById(R.id.btnRepeat);
        bShuffle = (ImageButton) findViewById(R.id.btnShuffle);
        seekbar=(SeekBar)findViewById(R.id.seekBar);
        myLayout=(LinearLayout)findViewById(R.id.mylayout);
       
        // Both controls stay disabled until playSong has a player to drive.
        seekbar.setEnabled(false);
        btnPlayPause.setEnabled(false);
        btnPlayPause.setImageResource(R.drawable.play);
        
        // Row position in the list equals the index in songNames and songPaths, which playSong and
        // deleteMusic depend on.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.mystl, R.id.textView51,songNames);
	    songList.setAdapter(adapter);
	    
        
        // A long press on a row opens the Delete menu built in onCreateContextMenu.
        registerForContextMenu(songList);
	    
		songList.setOnItemClickListener(new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			btnPlayPause.setEnabled(true);
			pos = position;
			playSong(pos);
		      
			 // Next and previous get listeners only after the first row tap, so before that they
			 // do nothing. Each later tap sets them again, replacing the earlier listeners.
			 next.setOnClickListener(new OnClickListener() {			         
		        	@Override
		            public void onClick(View v) {
		                // Wraps around: with 3 songs and pos 2, pos becomes 0.
		                if (pos < (songPaths.size() - 1)) {
		                    pos = pos + 1;
		                } else {
		                    pos = 0;
		                }
		                playSong(pos);
		            }
		        });
	        
		     prew.setOnClickListener(new OnClickListener() {			           
		          @Override
	                public void onClick(View v) {
	                    // Wraps the other way: with pos 0 and 3 songs, pos becomes 2.
	                    if (pos > 0) {
	                        pos = pos - 1;
	                    } else {
	                        pos = songPaths.size() - 1;
	                    }
	                    playSong(pos);
	                }
	            });
			
		}
	});
		
		btnBack.setOnClickListener(new OnClickListener() {		
			public void onClick(View arg0) {
				AdShow();
			}
		});	
		
		btnPlayPause.setOnClickListener(new OnClickListener() {		
			public void onClick(View arg0) {
				// Only reachable after playSong has enabled this button.
				if (mp.isPlaying() && mp != null) {
	                mp.pause();
	                btnPlayPause.setImageResource(R.drawable.play);
	            } else {
	                mp.start();
	                btnPlayPause.setImageResource(R.drawable.pause);
	            }	
			}
		});	
		
		bRepeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isRepeat) {
	                isRepeat = false;
	                Toast.makeText(getApplicationContext(), "Repeat is OFF",
	                        Toast.LENGTH_SHORT).show();
	                bRepeat.setImageResource(R.drawable.repeatbeyaz);
	            } else {
	                isRepeat = true;
	                Toast.makeText(getApplicationContext(), "Repeat is ON",
	                        Toast.LENGTH_SHORT).show();
	                // Turning repeat on also clears shuffle and resets its icon.
	                isShuffle = false;
	                bRepeat.setImageResource(R.drawable.repeatmavi);
	                bShuffle.setImageResource(R.drawable.shufflebeyaz);
	            }
			}
		});
		
		bShuffle.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				if (isShuffle) {
	                isShuffle = false;
	                Toast.makeText(getApplicationContext(), "Shuffle is OFF",
	                        Toast.LENGTH_SHORT).show();
	                bShuffle.setImageResource(R.drawable.shufflebeyaz);
	            } else {
	                isShuffle = true;
	                Toast.makeText(getApplicationContext(), "Shuffle is ON",
	                        Toast.LENGTH_SHORT).show();
	                // Turning shuffle on also clears repeat and resets its icon.
	                isRepeat = false;
	                bShuffle.setImageResource(R.drawable.shufflemavi);
	                bRepeat.setImageResource(R.drawable.repeatbeyaz);
	            }
			}
		});
		
		
    }
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
     super.onCreateContextMenu(menu, v, menuInfo);
     menu.setHeaderTitle("Confirm..."); 
     menu.add(0,v.getId(),0,"Delete"); 
     }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    			// info.position is the row that was long-pressed, so it indexes songNames
    			// directly.
    			AdapterView.AdapterContextMenuInfo info =(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    			// Only the item titled "Delete" is handled here. Returning false leaves any other
    			// item to the default handling.
    			if(item.getTitle().equals("Delete")){ 	
    			  deleteMusic(info.position);    		 
    			}else {
    			return false;
    			}
    			return true;
    }
    
    
    public void deleteMusic(int resourcePosition) {    	    	
		String musicName = songNames.get(resourcePosition);
		
		File sdCardRoot = Environment.getExternalStorageDirectory();
	    // The file is found again from folder plus name rather than taken from songPaths.
	    File temp = new File(sdCardRoot+"/CreateYourOwnMusic/"+musicName);
	    temp.exists();
		boolean deleted = temp.delete();
		// When delete() returns false, nothing changes and no message is shown.
		if (deleted) {                   
			if (mp!=null) {
				mp.stop();
			}
		  Toast.makeText(RecordList.this, "Successful deleted ", Toast.LENGTH_SHORT).show();
		  // Finishing and restarting with the same intent reruns onCreate, so the list is rebuilt
		  // from disk. The zero transitions make the reload look like it happens in place.
		  finish();
		  overridePendingTransition(0, 0);
		  startActivity(getIntent());
		  overridePendingTransition(0, 0);
        }
		
	}
	
	
public void AdShow(){
	// When the ad is shown, leaving for Main waits for onAdClosed in AdLoad.
	if (interstitialAd.isLoaded()) {
		if (mp!=null) {
			mp.stop();
		}
		interstitialAd.show();
		}else{
			if (mp!=null) {
				mp.stop();
			}
			Intent i = new Intent(RecordList.this,Main.class);
			startActivity(i);
			finish();
		}
}


	public void AdLoad(){
		
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("").build();
		interstitialAd.loadAd(adRequest);
		// onAdFailedToLoad does nothing, so isLoaded() stays false and AdShow takes its direct
		// path to Main.
		interstitialAd.setAdListener(new AdListener(){
	           @Override
	    	    public void onAdFailedToLoad(int errorCode){  
	           }
	           @Override
		       public void onAdClosed(){		    	   
		    	 if (mp!=null) {
		    			mp.stop();
		    		}
		    	Intent i = new Intent(RecordList.this,Main.class);
		    	startActivity(i);
		    	finish(); 	   
	    	}
	       });
	}
	
	
	/**
	 * The pos parameter hides the field, so only the argument chooses the file here. The field is
	 * updated by the callers.
	 */
	public void playSong(int pos) {
    	seekbar.setEnabled(true);
    	btnPlayPause.setEnabled(true);
    	// The previous player's updates end, and it is stopped and released before a new one
    	// replaces mp.
    	durationHandler.removeCallbacks(updateSeekBarTime);
    	if (mp != null && mp.isPlaying()) {
            btnPlayPause.setImageResource(R.drawable.play);
            mp.stop();
        }
    	if (mp != null) {
    		mp.release();
    	}
    	
    	// songPaths holds plain file paths, which Uri.parse turns into a URI with no scheme.
    	mp = MediaPlayer.create(this,Uri.parse(songPaths.get(pos)));
    	// create() gives null for a file it cannot decode. With mp null, the seek bar and play
    	// button go back to disabled, as before any song.
    	if (mp == null) {
    		seekbar.setEnabled(false);
    		btnPlayPause.setEnabled(false);
    		Toast.makeText(getApplicationContext(), "Cannot play " + songNames.get(pos),
    				Toast.LENGTH_SHORT).show();
    		return;
    	}
        mp.start();
        // The listener is attached to each new player, because the previous one has been released.
        mp.setOnCompletionListener(this);
        songName.setText(songNames.get(pos));
        btnPlayPause.setImageResource(R.drawable.pause);	
        finalTime = mp.getDuration();
		// duration must be set here before the first tick of updateSeekBarTime, which writes to
		// it.
		duration=(TextView)findViewById(R.id.songDuration);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// Progress is in milliseconds, so a user drag passes straight to seekTo.
				if (mp.isPlaying() || mp != null) {
					if (fromUser){
						mp.seekTo(progress);
					}
				}else{
					if (mp == null) {
						seekbar.setProgress(0);
					}
				}	
			}
        });
		// For a 3-minute song the max is 180000, and progress 90000 puts the thumb halfway.
		seekbar.setMax((int) finalTime);
		seekbar.setClickable(false);
        timeElapsed = mp.getCurrentPosition();
        seekbar.setProgress((int) timeElapsed);
 	    // The first tick comes 100 ms after playback starts, and each tick schedules the next.
 	    durationHandler.postDelayed(updateSeekBarTime, 100);
   }
	
	    private Runnable updateSeekBarTime = new Runnable() {
	    @Override
	    @SuppressLint("NewApi")
	    	public void run() {
	            // Assumes mp and duration are set. The loop stops only through removeCallbacks in
	            // playSong and onDestroy.
	            timeElapsed = mp.getCurrentPosition();       
	            seekbar.setProgress((int) timeElapsed);
	            double timeRemaining = finalTime - timeElapsed;
	            // The text shows whole minutes, then leftover seconds. For 125000 ms remaining
	            // that is 2 minutes and 125 − 120 = 5 seconds, shown as "2, 5".
	            duration.setText(String.format("%d, %d", TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining), TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))));
	            durationHandler.postDelayed(this, 100);      
	                }
	    };
	    

	@Override
	public void onCompletion(MediaPlayer arg0) {
				
		 if (isRepeat) {	          
	            playSong(pos);           
	        } else if (isShuffle) {	           	          
	            Random rand = new Random();
	            // This reduces to nextInt(size), a value from 0 to size − 1. With 4 songs it picks
	            // 0, 1, 2 or 3, so the same song can repeat.
	            pos = rand.nextInt((songPaths.size() - 1 - 0) + 1) + 0;
	            playSong(pos);
	        } else {	          
	            if (pos < (songPaths.size() - 1)) {
	                // The song is played by argument before pos is advanced, so both end up on the
	                // same index.
	                playSong(pos + 1);	              
	                pos = pos + 1;
	            } else {	              
	                playSong(0);
	                pos = 0;
	            }
	        }
	}

	@Override
	public void onBackPressed() {
		// The default handling runs first, then the player is stopped and Main is opened.
		super.onBackPressed();
		if (mp!=null) {
			mp.stop();
		}
		Intent i = new Intent(RecordList.this,Main.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The seek bar updates end and the last player is released with the screen.
		durationHandler.removeCallbacks(updateSeekBarTime);
		if (mp != null) {
			mp.release();
		}
	}
}
