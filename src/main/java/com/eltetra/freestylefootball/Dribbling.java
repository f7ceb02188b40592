package com.eltetra.freestylefootball;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Dribbling extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    this.gameTask = new GameLoopTask(this);
	    
	    
	    // Reads at most 30 chars; trim drops the unused buffer slots before parsing.
	    try {
		    char[] buffer = new char[30];
		    FileInputStream inScores = openFileInput("scores2.txt");
		    InputStreamReader readerScores = new InputStreamReader(inScores);
			readerScores.read(buffer);
			gameTask.bestScore = Long.parseLong(String.valueOf(buffer).trim());
			readerScores.close();
			inScores.close();
			 
		} catch (IOException | NumberFormatException e) {
			//On the first run there is no file to read,
			//and an interrupted write leaves it empty,
			//so the best score stays 0
		}
	    
	    //No title
	    
	    gameView = new GameView(this, gameTask);
	    // Must stay before setContentView, or requesting the window feature throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(gameView);
	    // The task needs the view before execute starts the loop that calls view.invalidate.
	    gameTask.view = gameView;
	    
	    
	    // Starts the loop only after the view, ball and target exist, since the first update reads
	    // them.
	    gameTask.execute();
}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// The bitmaps are recycled before the process is exited, so no later draw can use
	    	// them.
	    	gameView.recycleBitmaps();
			onStop();
			onDestroy();
			finish();
			System.exit(0);
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	
	@Override 
	public void onStart(){
		super.onStart();
		
	}
	
	
	//Called as the app goes to background
	@Override 
	 public void onStop() {
		super.onStop();
		try {
		      // Private mode overwrites, so the file only ever holds the latest best score.
		      FileOutputStream outScores = openFileOutput("scores2.txt", MODE_PRIVATE);
		      OutputStreamWriter writerScores = new OutputStreamWriter(outScores);
		      writerScores.write(String.valueOf(gameTask.bestScore));
			  writerScores.close();
			  outScores.close();
			  
		} catch (IOException e) {
			
		}
	    }
	
	//Called as the activity is destroyed, also on rotation:
	//stops the loop so the next one can run, and frees the sounds
	@Override
	public void onDestroy() {
		super.onDestroy();
		gameTask.cancel(true);
		gameTask.soundPool.release();
	}
	
	private GameView gameView;
	private GameLoopTask gameTask;
	
	
	
}
