/*
 * Turns touches into foot movement and kicks on the shared GameLoopTask. Down records the start
 * point and shows the foot. Move tracks finger velocity and kicks when the finger enters the
 * ball's lower area. Up clears the tracked values and hides the foot by zeroing its position. The
 * loop reads prevX and prevY directly to handle taps on the end screen.
 */
package com.eltetra.freestylefootball;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

//Listens for touches to move the foot and kick the ball
public final class BallTouchListener implements View.OnTouchListener {

	//Stores previous x and y
	public float prevX;
	public float prevY;
	private float upX;
	private float upY;
	private float currentX;
	private float currentY;
	private float startX;
	
	private float velocityX;
	private float velocityY;
	
	private long touchDownTime;
	private long moveTime;
	
	private GameLoopTask game;
	
	public BallTouchListener(GameLoopTask game){
		this.game = game;
		prevX = 0;
		prevY = 0;
		upX = 0;
		upY = 0;
		currentX = 0;
		currentY = 0;
		startX = 0;
		velocityX = 0;
		velocityY = 0;
	}
	
	@Override
	public final boolean onTouch(View screen, MotionEvent motion) {
		if(motion.getAction() == MotionEvent.ACTION_DOWN){
			this.game.canKick = true;
			this.game.touching = true;
			prevX = motion.getX();
			prevY = motion.getY();
			currentX = prevX;
			startX = currentX;
			// The foot is drawn up and left of the finger, scaled to the screen; e.g. with scaleX
			// 2 it sits 24 px to the left.
			this.game.footX = (int) (prevX - 12 * this.game.scaleX);
			this.game.footY = (int) (prevY - 25 * this.game.scaleY);
			
			touchDownTime = SystemClock.elapsedRealtime();
		}
		
		if(motion.getAction() == MotionEvent.ACTION_UP){
			upX = motion.getX();
			upY = motion.getY();
			
			prevX = 0;
			prevY = 0;
			currentX = 0;
			currentY = 0;
			startX = 0;
			velocityX = 0;
			velocityY = 0;
			
			this.game.footX = 0;
			this.game.footY = 0;
		}
		
		//Moving
		if(motion.getAction() == MotionEvent.ACTION_MOVE){
			currentX = motion.getX();
			currentY = motion.getY();
			this.game.footX = (int) (prevX - 12 * this.game.scaleX);
			this.game.footY = (int) (prevY - 25 * this.game.scaleY);
			
			moveTime = SystemClock.elapsedRealtime();
			// Divides by the time since touch-down, not since the last move. A move in the same
			// millisecond counts as 1 ms, so the velocity is never Infinity or NaN.
			velocityX = (currentX - prevX) / Math.max(1, moveTime - touchDownTime);
			velocityY = (currentY - prevY) / Math.max(1, moveTime - touchDownTime);
			
			//Kick.
			//-------------------------------------------
			//Enable kicking
			//Kick if we can kick
			if(!game.view.ended){
				// Hit area: one ball width around centerX, and from centerY down one ball height,
				// so the finger must come from below the middle of the ball.
				if(currentX > this.game.ball.centerX - this.game.ball.width / 2 && currentX < this.game.ball.centerX + this.game.ball.width / 2&&
					currentY > this.game.ball.centerY && currentY < this.game.ball.centerY + this.game.ball.height){
					if(this.game.canKick){
						// offsetFactor is the finger's distance from the ball's centre line. A
						// touch right of centre pushes the ball left and gives it negative spin.
						double offsetFactor = currentX - (this.game.ball.positionX + this.game.ball.width / 2);
						this.game.ball.velocityX = velocityX * this.game.ball.horizontalKick - offsetFactor * 0.1;
						this.game.ball.spin = - offsetFactor * 0.3;
						
						this.game.ball.velocityY = - 5.0 * this.game.scaleY + velocityY * this.game.ball.verticalKick;
						
						this.game.touching = false;
						this.game.soundPool.play(this.game.kickSoundId, 1, 1, 0, 0, 1.5f);
						// canKick stays false until a move lands outside the hit area, so one
						// swipe through the ball kicks only once.
						this.game.canKick = false;
					}
				}else{
					this.game.canKick = true;
				}
			}
			
			//Remember the last position
			prevX = currentX;
			prevY = currentY;
		}
		return true;
	}
}
