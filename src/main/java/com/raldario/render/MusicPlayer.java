package com.raldario.render;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Wraps a single looping MediaPlayer. play starts it only when GameState.musicEnabled is set and
 * it is not already playing. stop releases the player, so play and pause do nothing until setTrack
 * creates a new one.
 */
public class MusicPlayer
{
	MediaPlayer player;
	public MusicPlayer(Context context, int resId)
	{
		player = MediaPlayer.create(context, resId);
		player.setLooping(true);
	}
	
	public void play()
	{
		if(GameState.musicEnabled == true)
		{
			try
			{
				if(player != null && player.isPlaying() == false)
					player.start();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setTrack(Context context, int resId)
	{
		stop();
		player = MediaPlayer.create(context, resId);
		player.setLooping(true);
	}
	
	public void stop()
	{
		try
		{
			if(player != null)
			{
				player.stop();
				player.release();
				// Clearing the field after release makes later calls to play, pause and stop skip
				// the released player.
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void pause()
	{
		try
		{
			if(player != null)
			{
				if(player.isPlaying())
					player.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
