/*
 * Checks that error and info events raised on the MediaPlayer made by setVideoURI reach the view's
 * states, its media controller and the listeners set on the view. Robolectric's ShadowMediaPlayer
 * lets each test fire those events directly, with no real media.
 */
package com.adsdk.sdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

// Drives the listeners that AdVideoView registers through the events of its own MediaPlayer.
@RunWith(RobolectricTestRunner.class)
public class AdVideoViewTest {

	private Context context;
	private AdVideoView view;

	@Before
	public void createView() {
		// Giving the shadow player media info for every source lets setDataSource inside
		// setVideoURI accept the ad URI instead of failing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		this.context = RuntimeEnvironment.getApplication();
		this.view = new AdVideoView(this.context);
	}

	@Test
	public void playerErrorPutsTheViewInTheErrorState() throws Exception {
		boolean[] hidden = new boolean[1];
		// The controller subclass records calls to hide(), so the test can see that an error hides
		// it.
		this.view.setMediaController(new MediaController(this.context) {
			@Override
			public void hide() {
				hidden[0] = true;
			}
		});
		int[] error = new int[2];
		this.view.setOnErrorListener((player, what, extra) -> {
			// The listener must get the view's own player, not some other MediaPlayer.
			assertSame(this.view.mediaPlayer, player);
			error[0] = what;
			error[1] = extra;
			return false;
		});
		this.view.setVideoURI(Uri.parse("https://ads.example/ad.mp4"));
		// setVideoURI made a new mediaPlayer, so the error is fired on the player that holds the
		// view's listeners.
		shadowOf(this.view.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
		// Both states become -1, the controller is hidden, and what and extra reach the listener
		// unchanged.
		assertEquals(-1, this.view.currentState);
		assertEquals(-1, this.view.targetState);
		assertTrue(hidden[0]);
		assertEquals(MediaPlayer.MEDIA_ERROR_UNKNOWN, error[0]);
		assertEquals(-1004, error[1]);

		// A second view with no controller and no error listener shows that an error still sets
		// the state without either.
		AdVideoView plain = new AdVideoView(this.context);
		plain.setVideoURI(Uri.parse("https://ads.example/ad.mp4"));
		shadowOf(plain.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(-1, plain.currentState);
	}

	@Test
	public void playerInfoReachesTheInfoListener() throws Exception {
		int[] info = new int[1];
		this.view.setOnInfoListener((player, what, extra) -> {
			info[0] = what;
			return false;
		});
		this.view.setVideoURI(Uri.parse("https://ads.example/ad.mp4"));
		shadowOf(this.view.mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertEquals(MediaPlayer.MEDIA_INFO_BUFFERING_START, info[0]);
	}
}
