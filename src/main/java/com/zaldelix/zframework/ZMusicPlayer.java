package com.zaldelix.zframework;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Streams one music file through a MediaPlayer. The volume is shared by every music player.
 */
public class ZMusicPlayer implements MediaPlayer.OnCompletionListener
{
	private static float volume = 1.0f;

	private final MediaPlayer player = new MediaPlayer();
	private final AssetFileDescriptor fd;
	private boolean prepared = false;
	private int playsLeft = 1;

	public ZMusicPlayer(String path, AssetFileDescriptor fd) throws IOException
	{
		this.fd = fd;
		player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		player.setOnCompletionListener(this);
		player.setVolume(volume, volume);
	}

	public static float getVolume()
	{
		return volume;
	}

	public void setVolume(float volume)
	{
		ZMusicPlayer.volume = volume;
		player.setVolume(volume, volume);
	}

	/**
	 * The track is played count times; Integer.MAX_VALUE plays it without end.
	 */
	public void setLoopCount(int count)
	{
		playsLeft = count;
		player.setLooping(count == Integer.MAX_VALUE);
	}

	/**
	 * Prepares the player on the first call; later calls resume it.
	 */
	public void start() throws IOException
	{
		if (!prepared)
		{
			player.prepare();
			prepared = true;
		}
		player.start();
	}

	public void pause()
	{
		player.pause();
	}

	public void stop()
	{
		player.stop();
	}

	public void close()
	{
		player.release();
		try
		{
			fd.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		playsLeft--;
		if (playsLeft > 0)
		{
			mp.start();
		}
	}
}
