/*
 * Plays the video at the url extra full screen, with the platform MediaController providing
 * playback controls.
 */
package com.zenvinor.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 全屏播放视频
 */
public class VideoPlayActivity extends BaseActivity {
	private VideoView video_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both the no-title feature and the fullscreen flag are set before setContentView, which
		// requestWindowFeature requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_play);
		String url = getIntent().getStringExtra("url");
		video_view = (VideoView) findViewById(R.id.video_view);
		video_view.setMediaController(new MediaController(this));
		video_view.setVideoURI(Uri.parse(url));
		video_view.requestFocus();
		// start is called at once; VideoView begins playback when the stream is prepared.
		video_view.start();
	}
}
