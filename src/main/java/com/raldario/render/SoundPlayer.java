package com.raldario.render;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Loads each resource into a SoundPool, keyed by its position in the array. play therefore takes
 * that position, not a resource id, and plays it once only while GameState.soundEnabled is set.
 */
public class SoundPlayer
{
	SoundPool soundPool;
	HashMap<Integer, Integer> soundIds;
	
	public SoundPlayer(Context context, int[] res)
	{
		soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 100);
		soundIds = new HashMap<Integer, Integer>();
		for(int i=0; i<res.length; i++)
			soundIds.put(i, soundPool.load(context, res[i], 1));
	}
	
	public void play(int resId)
	{
		if(GameState.soundEnabled)
		{
			try
			{
				// A position that was never loaded makes the get return null, and the unboxing
				// exception this causes is caught and printed.
				soundPool.play(soundIds.get(resId), 1.0f, 1.0f, 1, 0, 1.0f);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
