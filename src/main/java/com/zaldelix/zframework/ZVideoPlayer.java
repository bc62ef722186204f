package com.zaldelix.zframework;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the video screen for the engine.
 */
public class ZVideoPlayer
{
	private Activity activity;

	public ZVideoPlayer(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * moviePath names a raw resource with its extension, for example "intro.mp4".
	 */
	public void playVideo(String moviePath, boolean mute)
	{
		Intent intent = new Intent(activity, ZActivities.VIDEO_ACTIVITY);
		intent.putExtra("moviePath", moviePath);
		intent.putExtra("mute", mute);
		activity.startActivity(intent);
	}
}
