package com.eltetra.freestylefootball;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;

import com.eltetra.dribblingmania.R;

import java.util.Random;

// Game loop: updates the ball and the target about every 15 ms
public final class GameLoopTask extends AsyncTask {

	private Context context;
	public GameView view;
	
	
	//Tapped
	public BallTouchListener touchListener;
	
	//Sound
	public SoundPool soundPool;
	public int kickSoundId;
	private int targetSoundId;
	
	//The ball is touched
	public boolean touching;
	//Can kick again value
	public boolean canKick;
	
	//Scrolling
	public int backgroundX;
	
	private boolean running;
	private boolean linkOpened;
	
	//The ball
	public Sprite ball;
	//The target
	public Sprite target;
	
	//Ground needs to be somewhere below the top of the screen
	public int floorOffset;
	public int scrollY;
	public double maxVelocityX;
	public double maxVelocityY;
	public double maxSpin;
	
	public float scaleX;
	public float scaleY;
	
	public long score;
	public long bestScore;
	
	//This is random
	private Random random;
	
	public int footX;
	public int footY;
	public GameLoopTask(Context context){
		this.context = context;
		this.backgroundX = - 200;
		this.running = true;
		this.linkOpened = false;
		touchListener = new BallTouchListener(this);
		
		//Load the soundpool
		this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		this.kickSoundId = this.soundPool.load(context, R.raw.kick1, 1);
		this.targetSoundId = this.soundPool.load(context, R.raw.target, 1);
		this.score = 0;
		this.bestScore = 0;
		
		//Init a random
		random = new Random();
	}
		
	private String runLoop() {
		try {
			while(true) {
				// Wakes about every 15 ms; all game state changes happen on the UI thread in
				// onProgressUpdate.
				Thread.sleep(15);
				publishProgress();
			}
		} catch (Exception e) {
			// Sleep throws when the task is interrupted, and that is the only way out of the loop.
			return "COMPLETE!";
		}
	}
	  
	@Override
	protected final Object doInBackground(Object... params) {
    	return runLoop();
	}

   @Override
    protected final void onProgressUpdate(Object... msg) {
	   
	   super.onProgressUpdate();
	   final Sprite ball = this.ball;
	   final Sprite target = this.target;
	   
	   // Clamps velocity and spin each frame before moving the ball, which also bounds the kick
	   // velocities.
	   if(ball.velocityX > maxVelocityX){
		   ball.velocityX = maxVelocityX;
	   }
	   if(ball.velocityX < - maxVelocityX){
		   ball.velocityX = - maxVelocityX;
	   }
	   if(ball.velocityY > maxVelocityY){
		   ball.velocityY = maxVelocityY;
	   }
	   if(ball.velocityY < - maxVelocityY){
		   ball.velocityY = - maxVelocityY;
	   }
	   
	   if(ball.spin > maxSpin){   
		   ball.spin = maxSpin;
	   }
	   if(ball.spin < - maxSpin){
		   ball.spin = - maxSpin;
	   }
	   
	   ball.setPositionX(ball.positionX + ball.velocityX);
	   ball.setPositionY(ball.positionY + ball.velocityY);
	   
	   target.setPositionX(target.positionX + target.velocityX);
	   target.setPositionY(target.positionY + target.velocityY);
	
	   if(!view.ended){
		   //Scroll the background
		   if(backgroundX < - (view.worldWidth * 1.5)){
		    	backgroundX = backgroundX + view.worldWidth;
		    }
		    if(backgroundX > -(view.worldWidth * 0.5)){ 
		    	backgroundX = backgroundX - view.worldWidth;
		    }
	   }else{
		  //When display is tapped, check if this position was on one
		  //of the options
		   if(touchListener.prevX > 0 && touchListener.prevY > 0){
			   // A tap in the bottom 20% of the screen restarts the game.
			   if(touchListener.prevY > (int)(view.display.getHeight() - view.display.getHeight() * 0.2)){
				   if(view.active){
					   view.ended = false;
					   view.idleFrames = 0;
					   this.linkOpened = false;	   
				   }
			   }else if(!linkOpened && view.active && touchListener.prevY < view.display.getHeight() * 0.6){
				   
				   //Here, launch an intent to open the link
				   if(!view.useDeveloperLink){
					   context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.samplestudio.example/freestylefootball/adds/3/adds.php?cmd=redirect")));
				   }else{
					   context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio")));
				   }
				   this.linkOpened = true;
			   }
		   }
	   }
	   
	 //Keep the ball inside the screen and scroll the background instead
	   if(ball.positionX < ball.width * 0.3){
		   backgroundX = (int) (ball.width * 0.3 - ball.positionX) + backgroundX;
		   ball.setPositionX(ball.width * 0.3);
	   }
	   if(ball.positionX > view.getWidth() - 1.3 * ball.width){
		   backgroundX = (int) (view.getWidth() - 1.3 * ball.width - ball.positionX) + backgroundX;
		   ball.setPositionX(view.getWidth() - 1.3 * ball.width);
	   }
	   
	   if(target.positionX < target.width * 0.3 || target.positionX > view.getWidth() - 1.3 * target.width){
		   target.velocityX = 0 - target.velocityX;
	   }
	   
	   if(target.positionY < view.display.getHeight() * 0.03 || target.positionY > view.display.getHeight() * 0.62){
		   target.velocityY = 0 - target.velocityY;
	   }
	   
	   //Animate the target
	   switch(random.nextInt(50)){
	   	case 12:
	   		target.velocityY = 0 - target.velocityY;
	   		break;
	   	case 22:
	   		target.velocityX = 0 - target.velocityX;
	   		break;
	   }
	   
	   
	   //Ball's position must be between the proper range
	if((ball.positionX < -(view.worldWidth / 2))){
		ball.setPositionX(view.worldWidth / 2);
	}
	if(ball.positionX > view.worldWidth / 2){
		ball.setPositionX(-(view.worldWidth / 2));
	}
	//Scroll vertically when the ball leaves the top / bottom
	if(ball.positionY < floorOffset && scrollY <= 0){
		scrollY = (int) (scrollY + (floorOffset - ball.positionY));
		if(scrollY > 0){
			scrollY = 0;
		}else{
			ball.setPositionY(floorOffset);
		}
	}
	if(ball.positionY > floorOffset && scrollY > view.getHeight() - view.groundY){
		scrollY = (int) (scrollY - (ball.positionY - floorOffset));
		if(scrollY < view.getHeight() - view.groundY){
			scrollY = view.getHeight() - view.groundY;
		}else{
			ball.setPositionY(floorOffset);
		}
	}
	
	//Below the ground! (ground is at 220, to be precise)
	if(ball.positionY >= (220 * this.scaleY)){
		
		if(ball.velocityY > -1 && ball.velocityY < 1){
			ball.velocityY = 0;
		}else{
			ball.velocityY = 0 - ball.velocityY * 0.6;	
			//Keep the ball on the ground
			ball.setPositionY(220 * this.scaleY);
		}
		
		//Also resist the ball if it is moving in the x axis
		if(ball.velocityX > -1 && ball.velocityX < 1){
			ball.velocityX = 0;
			ball.spin = 0;
		}else{
			ball.velocityX = ball.velocityX * 0.6;	
			ball.spin = ball.velocityX;
		}
		
		//Game is done!
		if(score > 1000){
			view.ended = true;
			view.active = false;
		}
		//Snap the view back to the ground
		if(scrollY < view.display.getHeight() - view.groundY){
			scrollY = view.display.getHeight() - view.groundY;
		}
		
		//Reset the score
		score = 0;
	}else{
		//If we are still in the suspended area
		//Increment gravity
		ball.velocityY += 0.22 * scaleY;
		
		//Bitmap rotation
		ball.rotation += ball.spin;
		
		//Keep the best score
		if(score > bestScore){
			bestScore = score;
		}
	}
	
	//Makes rotation stay positive, no matter what
	if(ball.rotation > 360){
		ball.rotation = ball.rotation - 360;
	}if(ball.rotation < 0){
		ball.rotation = 360 + ball.rotation;
	}
	
	//Touching target!
	if(ball.centerX > target.centerX - target.halfWidth && ball.centerX < target.centerX + target.halfWidth &&
			ball.centerY > target.centerY - target.halfHeight && ball.centerY < target.centerY + target.halfHeight){
		//Place the target in a random area, at least 1.5 target widths from each side,
		//and within the top 35% of the screen
		target.setPositionX(this.random.nextInt((int)(view.display.getWidth() - target.width * 3)) + target.width * 1.5);
    	// The screen height must be at least 3 px, or nextInt(0) throws.
    	target.setPositionY(this.random.nextInt((int)(view.display.getHeight() * 0.35))); 
		
    	//Increment the score
		score++;
		
		//And play a catch sound
		this.soundPool.play(this.targetSoundId, 1, 1, 0, 0, 1.5f);
	}
	   view.invalidate();
   }

}
