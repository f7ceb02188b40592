// Stand-in for the ad SDK's video view: it holds the state that VideoErrorListener and
// VideoInfoListener use and registers both on the MediaPlayer that it creates.
package com.adsdk.sdk.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.IOException;

public class AdVideoView extends SurfaceView {

	MediaPlayer mediaPlayer;
	int currentState;
	int targetState;
	MediaController mediaController;
	MediaPlayer.OnErrorListener onErrorListener;
	MediaPlayer.OnInfoListener onInfoListener;

	public AdVideoView(Context context) {
		super(context);
	}

	public void setVideoURI(Uri uri) throws IOException {
		this.mediaPlayer = new MediaPlayer();
		this.mediaPlayer.setOnErrorListener(new VideoErrorListener(this));
		this.mediaPlayer.setOnInfoListener(new VideoInfoListener(this));
		this.mediaPlayer.setDataSource(getContext(), uri);
		this.mediaPlayer.prepareAsync();
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		this.onErrorListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		this.onInfoListener = listener;
	}

	public void setMediaController(MediaController controller) {
		this.mediaController = controller;
	}
}
