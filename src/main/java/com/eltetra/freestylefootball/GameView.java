/*
 * Draws the game each time GameLoopTask invalidates it, and sets up the shared world when
 * constructed. The constructor measures the display and writes scale factors, speed caps, floor
 * and scroll offsets into the task. It also creates the ball and target sprites that the task
 * moves, and loads and scales the bitmaps. onDraw reads the task's scroll, foot and score fields
 * and the sprites' positions, then paints the background, foot, ball, target, scores, hint, end
 * screen and splash. The ended and active flags are shared with the task's end-screen tap
 * handling.
 */
package com.eltetra.freestylefootball;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;

import com.eltetra.dribblingmania.R;

final class GameView extends View {

	private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private final Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint scoreShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private final Paint bestPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bestShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private final Paint splashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private final Paint ballMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ballShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private Sprite ball;
	private Sprite target;
	
	
	/**
	 * groundY is 1.3 screen heights, so the world is taller than the screen and scrolls
	 * vertically.
	 */
	public int groundY;
	
	private Bitmap tennisBallBitmap;
	public boolean ended;
	public boolean useDeveloperLink;
	
	public int worldWidth;
	
	private  int ballShadowAlpha; 
	private GameLoopTask gameTask;
	private Context context;
	private boolean started;
	private boolean firstFrame;
	
	//Contains info on
	//the screen size
	public Display display;
	
	//Splash screen
	private boolean showSplash;
	private int splashAlpha;
	/**
	 * active turns true after 30 end-screen frames. The loop acts on end-screen taps only while it
	 * is true.
	 */
	public boolean active;
	private RectF shadowRect;
	
	//stuff to slide both ways and fade in and out
	private boolean pulseUp;
	private int pulseAlpha;
	/**
	 * Counts drawn end-screen frames; the loop resets it to 0 when a new game starts.
	 */
	public int idleFrames;
	private Rect screenRect;
	private long splashStartTime;
	
	//All bitmaps
	private Bitmap ballBitmap;
	private Bitmap pingPongBallBitmap;
	private Bitmap ballMaskBitmap;
	private Bitmap footBitmap;
	private Bitmap scrollBitmap;
	private Bitmap backgroundBitmap;
	private Bitmap appStartBitmap;
	private Bitmap startBitmap;
	private Bitmap targetBitmap;
	
	//Scaling
	private float backgroundScaleX;
	private float backgroundScaleY;
	
	//Matrices
	private Matrix screenMatrix;
	private Matrix spriteMatrix;
	private Matrix maskMatrix;
	
	public GameView(Context context, GameLoopTask task) {
		super(context);
		this.gameTask = task;
		// The touch listener comes from the task, so touches update the same task that the loop
		// reads.
		this.setOnTouchListener(this.gameTask.touchListener);
		this.context = context;
		//Init matrices
		screenMatrix = new Matrix();
		spriteMatrix = new Matrix();
		maskMatrix = new Matrix();
		//Display device has information on the screen,
		//like size, etc.
		display = ((Activity) context).getWindowManager().getDefaultDisplay(); 
		shadowRect = new RectF();
		
		//
		//Init paints
		//
		overlayPaint.setARGB(150, 0, 0, 0);
		overlayPaint.setAntiAlias(true);
		overlayPaint.setFilterBitmap(true);
		
		scorePaint.setARGB(255, 255, 255, 0);
		scoreShadowPaint.setARGB(255, 50, 50, 50);
		
		bestPaint.setARGB(255, 255, 50, 50);
		bestShadowPaint.setARGB(255, 50, 50, 50);
		splashPaint.setARGB(255, 255, 255, 255);
		
		ballMaskPaint.setARGB(160, 0, 0, 0);
		
		ballPaint.setAntiAlias(true);
		ballPaint.setFilterBitmap(true);
		
		targetPaint.setARGB(140, 0, 0, 0);
		
		// Scaled to the width like the rest of the game, e.g. 400 px gives 30.
		scorePaint.setTextSize(18 * (display.getWidth()/240F));
		scoreShadowPaint.setTextSize(18 * (display.getWidth()/240F));
		
		bestPaint.setTextSize(15 * (display.getWidth()/240F));
		bestShadowPaint.setTextSize(15 * (display.getWidth()/240F));
		
		//Rect for splash screen
		screenRect = new Rect(0, 0, display.getWidth(), display.getHeight());
		splashStartTime = SystemClock.elapsedRealtime();
		showSplash = true;
		
		this.ended = false;
		this.started = false;
		this.useDeveloperLink = false;
		this.firstFrame = true;
		
		this.splashAlpha = 255;
		this.idleFrames = 0;
		this.pulseUp = true;
		
		//8 times the screen width
		this.worldWidth = display.getWidth() * 8;
		
		groundY = (int) (display.getHeight() * 1.3);
		
		// E.g. a 480 px tall screen gives groundY 624, floorOffset 144 and a starting scrollY of
		// -144, which shows the bottom of the world.
		this.gameTask.floorOffset = groundY - display.getHeight();
		this.gameTask.scrollY = display.getHeight() - groundY;
		this.gameTask.backgroundX = - display.getWidth() * 2;
		
		// Game positions are given for a 240 by 320 layout and multiplied by these factors; e.g.
		// the ground at 220 becomes 440 on a 640 px tall screen.
		this.gameTask.scaleX = display.getWidth() / 240F;
		this.gameTask.scaleY = display.getHeight() / 320F;
		
		// The loop clamps the ball to these caps on every tick. Spin is capped at 4 degrees per
		// tick and is not scaled.
		this.gameTask.maxVelocityX = 7F * this.gameTask.scaleX;
		this.gameTask.maxVelocityY = 12F * this.gameTask.scaleY;
		this.gameTask.maxSpin = 4;
		
		this.ball = new Sprite();
		this.target = new Sprite();
		
		// The task and the view hold the same Sprite objects, so the loop's moves show up in the
		// next draw.
		this.gameTask.ball = this.ball;
		this.gameTask.target = this.target;
		
		if(scaledBallBitmap == null) {
			ballBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ball); 
		}
		if(tennisBallBitmap == null) {
			tennisBallBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.tennisball); 
		}
		if(pingPongBallBitmap == null) {
			pingPongBallBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pingpongball); 
		}
		if(ballMaskBitmap == null) {
			ballMaskBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ball_mask); 
		}
		if(footBitmap == null) {
			footBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.foot); 
		}
		if(scrollBitmap == null) {
			scrollBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.scroll); 
		}
		if(backgroundBitmap == null) {
			backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.sfondo); 
		}
		if(appStartBitmap == null) {
			appStartBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.appstart); 
		}
		if(startBitmap == null) {
			startBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.start); 
		}
		if(targetBitmap == null) {
			targetBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.target); 
		}
		
		
		// The foot is scaled as if drawn for a 480 px wide screen; e.g. on a 720 px screen, a 60
		// px foot becomes 90 px.
		footBitmap = Bitmap.createScaledBitmap(footBitmap, (int)(footBitmap.getWidth() / (480.0 / display.getWidth())), (int)(footBitmap.getHeight() / (480.0 / display.getWidth())), true);
		//Stretch the background over the whole world width
		backgroundScaleX = (float)worldWidth / backgroundBitmap.getWidth();
		//the ground needs to be 1.3 the screen height
		backgroundScaleY = (float)(display.getHeight() * 1.3) / backgroundBitmap.getHeight();
		
		
		
		//ball and target are a fifth of the screen width
		ball.width = display.getWidth() / 5;
		ball.height = display.getWidth() / 5;
		
		// BallTouchListener reads these kick multipliers. Finger velocity in px per ms, times 20,
		// becomes ball speed per tick before the loop's clamp.
		ball.horizontalKick = 20;
		ball.verticalKick = 20;
		
		target.width = display.getWidth() / 5;
		target.height = display.getWidth() / 5;
		
		// The target's hit box reaches a third of its size on each side of its centre. That is two
		// thirds of the bitmap overall, so the ball's centre must be well inside it.
		target.halfWidth = target.width / 3;
		target.halfHeight = target.height / 3;
		
		scaledBallBitmap = Bitmap.createScaledBitmap(ballBitmap, (int)ball.width, (int)ball.height, true);
		ballMaskBitmap = Bitmap.createScaledBitmap(ballMaskBitmap, (int)ball.width, (int)ball.width, true);
		scaledTargetBitmap = Bitmap.createScaledBitmap(targetBitmap, (int)target.width, (int)target.height, true);
		
		
		
		//Init both ball and target
		//in the desired positions
		ball.setPositionX(110);
		// Sizes are set before positions because setPositionX and setPositionY work out the centre
		// from width and height. These start values are raw pixels, not scaled.
		ball.setPositionY(220);
		
	
		target.setPositionX(display.getWidth() * 0.5);
		target.setPositionY(display.getHeight() * 0.3);
		
		// The target drifts diagonally by one scaled unit per tick. The loop bounces it at the
		// edges and flips its direction at random.
		target.velocityX = 1F * this.gameTask.scaleX;
		target.velocityY = 1F * this.gameTask.scaleY;
	}
	
	private Bitmap scaledBallBitmap;	
	private Bitmap scaledTargetBitmap;
	
	public final void recycleBitmaps(){
		scaledBallBitmap.recycle();
		
		ballMaskBitmap.recycle();
		
		backgroundBitmap.recycle();
		footBitmap.recycle();
		scrollBitmap.recycle();
		appStartBitmap.recycle();
		startBitmap.recycle();
		
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		
		final Sprite ball = this.ball;
		final Sprite target = this.target;
		
		//Background image
		screenMatrix.setScale(backgroundScaleX, backgroundScaleY);
		screenMatrix.postTranslate(this.gameTask.backgroundX, this.gameTask.scrollY);
		canvas.drawBitmap(backgroundBitmap, screenMatrix, null);
		
		//Draw next bitmap for backgound after the first one
		screenMatrix.setScale(backgroundScaleX, backgroundScaleY);
		screenMatrix.postTranslate(this.gameTask.backgroundX + worldWidth, this.gameTask.scrollY);
		canvas.drawBitmap(backgroundBitmap, screenMatrix, null);
		
		
		//Draw the foot
		if (!ended && this.gameTask.footX != 0
				&& this.gameTask.footY != 0) {
			canvas.drawBitmap(footBitmap, this.gameTask.footX, this.gameTask.footY, null);
		}
		
		overlayPaint.setARGB(pulseAlpha, 0, 0, 0);
		
		//ball shadow
		ballShadowAlpha = (int)(120 - (220 * this.gameTask.scaleY - ball.positionY) * 3);
		if(ballShadowAlpha < 0){
			ballShadowAlpha = 0;
		}
		
		ballShadowPaint.setARGB(ballShadowAlpha, 0, 0, 0);
		
		// The ball is rotated about its bitmap centre and then moved into place, so it spins in
		// place. The mask is only translated, so its shading does not turn with the ball.
		spriteMatrix.setRotate((int)ball.rotation, scaledBallBitmap.getWidth() / 2, scaledBallBitmap.getHeight() / 2);	
		spriteMatrix.postTranslate((float)ball.positionX, (float)ball.positionY);
		
	    maskMatrix.setTranslate((float)ball.positionX, (float)ball.positionY);
	    // The shadow oval stays on the ground line below the ball and moves only sideways with it.
	    shadowRect.set((float)ball.positionX, 
	    		(float)(220 * this.gameTask.scaleY + scaledBallBitmap.getWidth() * 0.7), 
	    		(float)ball.positionX + scaledBallBitmap.getWidth(), 
	    		(float)(220 * this.gameTask.scaleY + scaledBallBitmap.getWidth() * 1.1));
		canvas.drawOval(shadowRect, ballShadowPaint);
		canvas.drawBitmap(scaledBallBitmap, spriteMatrix, ballPaint);
		canvas.drawBitmap(ballMaskBitmap, maskMatrix, ballMaskPaint);
		
		//Draw the target
		spriteMatrix.setTranslate((float)target.positionX, (float)target.positionY);
		canvas.drawBitmap(scaledTargetBitmap, spriteMatrix, targetPaint);
			
			
		// While the ball is partly off either side, pulseAlpha rises and falls by 4 per frame
		// between about 70 and 230. Otherwise it fades back to 0, which hides the hint.
		if(ball.positionX > getWidth() - ball.width || ball.positionX < 0){
				
				if(pulseUp){
					pulseAlpha += 4;
				}else{
					pulseAlpha -= 4;
				}
				
				if(pulseAlpha > 230){
					pulseUp = false;
				}
				
				if(pulseAlpha < 70){
					pulseUp = true;
				}
		}else if(pulseAlpha > 0){
				pulseAlpha -= 4;
		}	
		
		//Draw the score
		canvas.drawText("Score : " + this.gameTask.score, 20 * this.gameTask.scaleX, 290 * this.gameTask.scaleY, scoreShadowPaint);
		canvas.drawText("Score : " + this.gameTask.score, 19 * this.gameTask.scaleX, 289 * this.gameTask.scaleY, scorePaint);
		canvas.drawText("Best : " + this.gameTask.bestScore, 20 * this.gameTask.scaleX, 305 * this.gameTask.scaleY, bestShadowPaint);
		canvas.drawText("Best : " + this.gameTask.bestScore, 19 * this.gameTask.scaleX, 304 * this.gameTask.scaleY, bestPaint);
		//Instructional overlay
		if(!ended){
			if(pulseAlpha > 0){
				// The hint bitmap is scaled to the screen width and anchored to the bottom edge.
				screenMatrix.setScale((float)display.getWidth() / scrollBitmap.getWidth(), (float)display.getWidth() / scrollBitmap.getWidth());
				//The bitmaps are painted from left to right,
				//And from top to bottom
				screenMatrix.postTranslate(0, display.getHeight() - (float)scrollBitmap.getHeight() * display.getWidth() / scrollBitmap.getWidth());
				
				//Paint it so that it fades on-and-off
				canvas.drawBitmap(scrollBitmap, screenMatrix, overlayPaint);
			}
		}
		
		//End screen, which takes taps only after a short pause,
		//so the touch that ended the game does not act on it
		if(ended){
			canvas.drawBitmap(startBitmap, null, screenRect, null);
			// Because of the pre-increment, active turns true on the 31st drawn end-screen frame.
			if(++idleFrames > 30){
				active = true;
			}
		}
		
		//Draw splash screen if we are using one
		if (showSplash) {

			this.firstFrame = false;
			
			// splashAlpha fades the white backdrop and the splash image together, by 10 per frame
			// once the wait is over, so the fade takes about 26 frames.
			overlayPaint.setARGB(splashAlpha, 0, 0, 0);
			splashPaint.setARGB(splashAlpha, 255, 255, 255);
			canvas.drawRect(screenRect, splashPaint);
			screenMatrix.setScale((float)display.getWidth() / appStartBitmap.getWidth(), (float)display.getWidth() / appStartBitmap.getWidth());
			//The bitmaps are painted from left to right,
			//And from top to bottom
			screenMatrix.postTranslate(0, (display.getHeight() - (float)appStartBitmap.getHeight() * display.getWidth() / appStartBitmap.getWidth())/2);
			
			//Paint it so that it fades out
			canvas.drawBitmap(appStartBitmap, screenMatrix, overlayPaint);
			
			//Start fading after 5 seconds
			if(SystemClock.elapsedRealtime() > splashStartTime + 5000){
				splashAlpha -= 10;
			}
			
			// Once fully faded, the splash is switched off and its bitmap recycled. showSplash is
			// set true only in the constructor, so the recycled bitmap is not drawn again.
			if (splashAlpha <= 0) {
				showSplash = false;
				appStartBitmap.recycle();
			}
		}
	}

	
}
