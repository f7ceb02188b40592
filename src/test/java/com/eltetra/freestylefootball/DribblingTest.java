/*
 * Tests the Dribbling game by building its activity through Robolectric's lifecycle, then driving
 * it with touches sent to its GameView and with loop updates and draws called by hand. State is
 * read and set directly on the loop task, the ball sprite and the view. Frames land in an
 * off-screen bitmap whose pixel at (1, 1) shows which screen is up. Time comes from the shadow
 * system clock, so tests advance it to pass timed phases. Each test gets a fresh activity from
 * start and has its loop stopped in stopLoop.
 */
package com.eltetra.freestylefootball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.eltetra.dribblingmania.R;

import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

// Starts Dribbling as Android does and plays it through its touch listener and its loop's updates.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DribblingTest {

	/**
	 * Colours expected at pixel (1, 1) on the playing field and on the end screen.
	 */
	private static final int FIELD = Color.rgb(40, 150, 60);
	private static final int END_SCREEN = Color.rgb(120, 40, 160);

	private ActivityController<Dribbling> controller;
	private Dribbling activity;
	private GameView view;
	private GameLoopTask task;
	private Sprite ball;
	private Bitmap screen;
	private Canvas canvas;

	@Before
	public void start() {
		// setup runs the activity through create, start and resume, so the view has a size when
		// the bitmap is made below.
		this.controller = Robolectric.buildActivity(Dribbling.class).setup();
		this.activity = this.controller.get();
		// The GameView is taken as the first child of the activity's content frame.
		this.view = (GameView) ((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0);
		// gameTask is a private field of the activity, so it is read by reflection.
		this.task = ReflectionHelpers.getField(this.activity, "gameTask");
		this.ball = this.task.ball;
		this.screen = Bitmap.createBitmap(this.view.getWidth(), this.view.getHeight(), Bitmap.Config.ARGB_8888);
		this.canvas = new Canvas(this.screen);
	}

	@After
	public void stopLoop() {
		// AsyncTask runs one task at a time, so the next test's loop waits for this one.
		this.task.cancel(true);
	}

	// The loop's updates and the frames that each one draws, run here one by one.
	private void frames(int count) {
		for (int i = 0; i < count; i++) {
			// Calling onProgressUpdate directly runs one game update on the test thread, and the
			// draw then renders it into the bitmap.
			this.task.onProgressUpdate();
			this.view.draw(this.canvas);
		}
	}

	private void touch(int action, float x, float y) {
		// Each event takes the shadow clock's uptime, so advancing the clock between touches sets
		// the time between them.
		this.view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/**
	 * Horizontal velocity and spin are zeroed so only the placed position and the given vertical
	 * velocity affect the next update.
	 */
	private void placeBall(double x, double y, double velocityY) {
		this.ball.setPositionX(x);
		this.ball.setPositionY(y);
		this.ball.velocityX = 0;
		this.ball.velocityY = velocityY;
		this.ball.spin = 0;
	}

	// A new run of the game, its loop stopped before it starts.
	private GameLoopTask relaunch() {
		// A second activity built from scratch loads its best score as a new launch would; its
		// loop is cancelled so only its state is used.
		GameLoopTask next = ReflectionHelpers.getField(Robolectric.buildActivity(Dribbling.class).setup().get(), "gameTask");
		next.cancel(true);
		return next;
	}

	@Test
	public void startShowsTheGameAndTheBallFalls() throws Exception {
		assertTrue(this.view.isShown());
		placeBall(110, 150, 0);
		// The sleep gives the background loop time to post updates, and idling the main looper
		// delivers them.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(this.ball.velocityY > 0);
		assertTrue(this.ball.positionY > 150);
	}

	@Test
	public void splashCoversTheScreenForFiveSecondsThenFades() {
		// Before five seconds pass, the splash stays white however many frames are drawn.
		frames(30);
		assertEquals(Color.WHITE, this.screen.getPixel(1, 1));
		// 5001 ms puts the clock just past the five-second splash.
		ShadowSystemClock.advanceBy(Duration.ofMillis(5001));
		frames(13);
		// After 13 frames the fade is not done, and after 14 more the field shows, so the fade
		// takes between 14 and 27 frames.
		assertNotEquals(FIELD, this.screen.getPixel(1, 1));
		frames(14);
		assertEquals(FIELD, this.screen.getPixel(1, 1));
	}

	@Test
	public void swipeThroughTheBallKicksItOncePerEntry() {
		// Ball centre (142, 232); its hit box spans x 110 to 174 and y 232 to 296.
		placeBall(110, 200, 0);
		touch(MotionEvent.ACTION_DOWN, 142, 320);
		// Touch-down sets the foot 12 scaled units left of the finger.
		assertEquals((int) (142 - 12 * this.task.scaleX), this.task.footX);
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		// Moving up into the hit box 50 ms later kicks the ball up faster than 5 scaled units per
		// update.
		touch(MotionEvent.ACTION_MOVE, 142, 280);
		double kick = this.ball.velocityY;
		assertTrue(kick < -5 * this.task.scaleY);
		touch(MotionEvent.ACTION_MOVE, 142, 260);
		// A second move inside the box does not kick again, and footY still comes from y 280, the
		// kick point, not 260.
		assertEquals(kick, this.ball.velocityY, 0);
		assertEquals((int) (280 - 25 * this.task.scaleY), this.task.footY);
		assertEquals(1, shadowOf(this.task.soundPool).getResourcePlaybacks(R.raw.kick1).size());

		// y 310 is below the box's bottom at 296, so coming back to 280 counts as a new entry and
		// plays a second kick.
		touch(MotionEvent.ACTION_MOVE, 142, 310);
		touch(MotionEvent.ACTION_MOVE, 142, 280);
		assertEquals(2, shadowOf(this.task.soundPool).getResourcePlaybacks(R.raw.kick1).size());
		frames(5);
		assertTrue(this.ball.positionY < 200);
		touch(MotionEvent.ACTION_UP, 142, 280);
		// Lifting the finger clears the foot.
		assertEquals(0, this.task.footX);

		// A move in the same millisecond as touch-down still kicks the ball up.
		placeBall(110, 200, 0);
		touch(MotionEvent.ACTION_DOWN, 142, 280);
		touch(MotionEvent.ACTION_MOVE, 142, 280);
		frames(1);
		assertTrue(this.ball.positionY < 200);
	}

	@Test
	public void hittingTheTargetScoresAndLandingResetsTheScore() {
		// Kept left of every place that the target can jump to.
		placeBall(30, 150, 0);
		// Putting the target on the ball makes the next update count a hit.
		this.task.target.setPositionX(30);
		this.task.target.setPositionY(150);
		frames(1);
		assertEquals(1, this.task.score);
		assertEquals(1, shadowOf(this.task.soundPool).getResourcePlaybacks(R.raw.target).size());
		// After the hit the target lies right of the ball by more than its half width, so the next
		// update cannot hit it again.
		assertTrue(this.task.target.centerX - this.ball.centerX > this.task.target.halfWidth);
		frames(1);
		assertEquals(1, this.task.score);
		assertEquals(1, this.task.bestScore);

		// The floor sits at 220 scaled units; one unit above it and falling at 5 per update, the
		// ball lands on this update.
		placeBall(30, 220 * this.task.scaleY - 1, 5);
		frames(1);
		// Landing resets the score to 0, keeps the best score, sets the ball on the floor and
		// bounces it up at 3 per update.
		assertEquals(0, this.task.score);
		assertEquals(1, this.task.bestScore);
		assertEquals(-3, this.ball.velocityY, 1e-9);
		assertEquals(220 * this.task.scaleY, this.ball.positionY, 1e-9);
	}

	@Test
	public void backgroundScrollsInsteadOfTheBallLeavingTheScreen() {
		this.task.backgroundX = -2000;
		placeBall(0, 200, 0);
		frames(1);
		// The ball is held 0.3 of its width from the left edge, and the background moves right by
		// 19 instead, from -2000 to -1981.
		assertEquals(this.ball.width * 0.3, this.ball.positionX, 1e-9);
		assertEquals(-1981, this.task.backgroundX);

		// Scrolled to the ground, as an update that ran before the first layout may have moved it.
		int ground = this.view.getHeight() - this.view.groundY;
		// The ground offset is the view height minus groundY.
		this.task.scrollY = ground;
		placeBall(110, this.task.floorOffset - 41, 0);
		frames(1);
		// The ball, placed 41 units above floorOffset, is held at floorOffset while the view
		// scrolls by those 41 units.
		assertEquals(ground + 41, this.task.scrollY);
		assertEquals(this.task.floorOffset, this.ball.positionY, 1e-9);
		// The scroll then eases back, below ground + 41 within 10 frames and back at ground after
		// 60 more.
		frames(10);
		assertTrue(this.task.scrollY < ground + 41);
		frames(60);
		assertEquals(ground, this.task.scrollY);
	}

	@Test
	public void bestScoreIsKeptBetweenRuns() throws Exception {
		assertEquals(0, this.task.bestScore);
		this.task.bestScore = 42;
		// Pausing and stopping saves the best score, which the next launch reads back.
		this.controller.pause().stop();
		assertEquals(42, relaunch().bestScore);

		// An empty file, as an interrupted write leaves it, counts as no best score.
		this.activity.openFileOutput("scores2.txt", 0).close();
		assertEquals(0, relaunch().bestScore);
	}

	@Test
	public void rotationStopsTheOldLoopAndTheNewOneRuns() throws Exception {
		// recreate destroys the activity and builds a new one, as a rotation does, and the new
		// activity has its own gameTask.
		this.controller.recreate();
		this.task = ReflectionHelpers.getField(this.controller.get(), "gameTask");
		this.task.ball.setPositionY(150);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// The ball falls only if the new loop runs and its updates reach the main thread.
		assertTrue(this.task.ball.positionY > 150);
	}

	@Test
	public void endScreenRestartsOrOpensTheLinkOnceAfterAPause() {
		// Six seconds clear the splash and 30 frames finish its fade before play.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
		frames(30);
		// With the score at 1001, the landing on this update ends the game and the end screen is
		// drawn.
		this.task.score = 1001;
		placeBall(110, 220 * this.task.scaleY - 1, 5);
		frames(1);
		assertTrue(this.view.ended);
		assertEquals(END_SCREEN, this.screen.getPixel(1, 1));

		// The touch that ended the game does not act on the end screen.
		touch(MotionEvent.ACTION_DOWN, 160, this.view.getHeight() - 10);
		frames(1);
		touch(MotionEvent.ACTION_UP, 160, this.view.getHeight() - 10);
		assertTrue(this.view.ended);
		// Thirty frames pass so the end screen accepts touches.
		frames(30);

		touch(MotionEvent.ACTION_DOWN, 160, 50);
		frames(3);
		touch(MotionEvent.ACTION_UP, 160, 50);
		touch(MotionEvent.ACTION_DOWN, 160, 50);
		frames(3);
		touch(MotionEvent.ACTION_UP, 160, 50);
		// Two taps near the top start exactly one ACTION_VIEW intent; the second tap opens
		// nothing.
		assertEquals(Intent.ACTION_VIEW, shadowOf(this.activity).getNextStartedActivity().getAction());
		assertNull(shadowOf(this.activity).getNextStartedActivity());

		// A touch near the bottom restarts play and the field is drawn again.
		touch(MotionEvent.ACTION_DOWN, 160, this.view.getHeight() - 10);
		frames(1);
		assertFalse(this.view.ended);
		assertEquals(FIELD, this.screen.getPixel(1, 1));
	}

	@Test
	public void backKeyRecyclesSavesAndExits() throws Exception {
		this.task.bestScore = 7;
		// The security manager turns System.exit into an exception so its status can be checked
		// without ending the test JVM; the empty checkPermission lets every other check pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			SecurityException exit = assertThrows(SecurityException.class,
					() -> this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Removing the manager in finally keeps it from reaching later tests.
			System.setSecurityManager(null);
		}
		assertTrue(this.activity.isFinishing());
		// The back key recycled the view's background bitmap, read here by reflection.
		assertTrue(((Bitmap) ReflectionHelpers.getField(this.view, "backgroundBitmap")).isRecycled());
		this.task.cancel(true);
		// The best score of 7 was saved on the way out, and a new launch reads it back.
		assertEquals(7, relaunch().bestScore);
	}
}
