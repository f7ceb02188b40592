/*
 * Logs each info or warning event from the player, then forwards it to the AdVideoView's info
 * listener when one is set, passing the view's player rather than the one given.
 */
package com.adsdk.sdk.video;

import android.media.MediaPlayer;

import com.adsdk.sdk.Logger;

final class VideoInfoListener implements
		MediaPlayer.OnInfoListener {

	private AdVideoView videoView;
	
	VideoInfoListener(AdVideoView videoView) {
		this.videoView = videoView;
	}

	
	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		Logger.log("Info/Warning: " + what + ","
				+ extra);

		if (this.videoView.onInfoListener != null) {
			if (this.videoView.onInfoListener.onInfo(this.videoView.mediaPlayer, what,
					extra)) {
				return true;
			}
		}
		return true;
	}

}
