/*
 * Handles media player errors for an AdVideoView. It logs the codes, sets the view's current and
 * target states to -1, hides its media controller if present, and then passes the error to the
 * view's own error listener when one is set.
 */
package com.adsdk.sdk.video;

import android.media.MediaPlayer;

import com.adsdk.sdk.Logger;

final class VideoErrorListener implements
		MediaPlayer.OnErrorListener {

	private AdVideoView videoView;
	
	VideoErrorListener(AdVideoView videoView) {
		this.videoView = videoView;
	}
	
	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.log("Error: " + what + ","
				+ extra);
		this.videoView.currentState = -1;
		this.videoView.targetState = -1;
		if (this.videoView.mediaController != null) {
			this.videoView.mediaController.hide();
		}

		/* If an error handler has been supplied, use it and finish. */
		if (this.videoView.onErrorListener != null) {
			if (this.videoView.onErrorListener.onError(this.videoView.mediaPlayer, what, extra)) {
				return true;
			}
		}
		// Both paths return true, so the player counts the error as handled.
		return true;
	}
}
