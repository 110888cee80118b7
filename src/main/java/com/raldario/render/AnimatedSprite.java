/*
 * Draws a sprite made of one or two bitmaps onto GameState.backCanvas, inside bounds fixed at
 * construction. Each call to draw chooses what to draw from the reversing, frozen and playing
 * flags. While a run is animating, draw advances frameIndex once more than 100 ms have passed
 * since the last step, so with the default frameCount of 5 a run lasts a little over half a
 * second. setPlaying starts or stops a run, and setFrameCount also sets frozen, which switches
 * playback to a top-down reveal of the first bitmap.
 */
package com.raldario.render;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class AnimatedSprite
{
	public Bitmap[] frames = new Bitmap[2]; 
	int frameIndex = 0;
	int frameCount = 5;
	public boolean playing = false;
	public boolean frozen = false;
	public boolean reversing = true;
	long lastFrameTime = 0;
	int x;
	int y;
	Paint paint;
	Rect bounds;
	
	public AnimatedSprite(Bitmap image, int x, int y)
	{
		frames[0] = image;
		this.x = x;
		this.y = y;
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAlpha(153);
		paint.setAntiAlias(true);
		// The bounds take the first bitmap's size; a second bitmap is stretched to fit them, and
		// hitTest uses the same rectangle.
		bounds = new Rect(x, y, image.getWidth() + x, image.getHeight() + y);
		lastFrameTime = System.currentTimeMillis();
	}
	
	public AnimatedSprite(Bitmap image, Bitmap activeImage, int x, int y)
	{
		frames[0] = image;
		frames[1] = activeImage;
		this.x = x;
		this.y = y;
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAlpha(153);
		paint.setAntiAlias(true);
		frameIndex = 0;
		bounds = new Rect(x, y, frames[0].getWidth() + x, frames[0].getHeight() + y);
		lastFrameTime = System.currentTimeMillis();
	}
	
	public void draw()
	{
		// This branch is reached only after reversing is set to false, since it starts true; here
		// frameIndex stops at frameCount and playing is never cleared.
		if(reversing == false && frames[1] != null)
		{
			GameState.backCanvas.drawBitmap(frames[1], null, bounds, null);
			
			if(System.currentTimeMillis() - lastFrameTime > 100)
			{
				frameIndex++;
				lastFrameTime = System.currentTimeMillis();
			}
			if(frameIndex >= frameCount)
			{
				frameIndex = frameCount;
			}
			
		} else {
		
			if(frozen == false)
			{
			
				if(playing == false)
					GameState.backCanvas.drawBitmap(frames[0], null, bounds, null);
				else {
					if(System.currentTimeMillis() - lastFrameTime > 100)
					{
						frameIndex++;
						lastFrameTime = System.currentTimeMillis();
					}
					// Reaching frameCount ends the run by itself, so the next call falls back to
					// drawing frames[0].
					if(frameIndex >= frameCount)
					{
						frameIndex = 0;
						playing = false;
					}
					// With no second bitmap, the first one is drawn with paint, whose alpha is
					// 153, so it shows as partly transparent during the run.
					if(frames[1] != null)
						GameState.backCanvas.drawBitmap(frames[1], null, bounds, null);
					else
						GameState.backCanvas.drawBitmap(frames[0], null, bounds, paint);
				}
			} else {
				if(playing == false) {
					GameState.backCanvas.drawBitmap(frames[0], null, bounds, null);
				} else {
					if(frames[1] == null)
					{
						GameState.backCanvas.drawBitmap(frames[0], null, bounds, null);
					} else {
						GameState.backCanvas.drawBitmap(frames[1], null, bounds, null);
						
						if(System.currentTimeMillis() - lastFrameTime > 100)
						{
							frameIndex++;
							lastFrameTime = System.currentTimeMillis();
						}
						if(frameIndex >= frameCount)
						{
							frameIndex = 0;
							playing = false;
							GameState.backCanvas.drawBitmap(frames[0], null, bounds, null);
						}
						else {
							// reveal the top part of the first frame, growing with the frame index
							int clipHeight = (frames[0].getHeight() * frameIndex) / frameCount;
							
							// For example, a height of 100 with frameCount 5 and frameIndex 2
							// gives 40 rows; an index of 0 gives 0, which is raised to 1 because
							// Bitmap.createBitmap rejects a zero height.
							clipHeight = clipHeight >= 1 ? clipHeight : 1;
							
							Bitmap clipped = Bitmap.createBitmap(frames[0], 0, 0, frames[0].getWidth(), clipHeight);
							GameState.backCanvas.drawBitmap(clipped, bounds.left, bounds.top, null);
							// A new copy is made on every draw, so it is recycled right after
							// drawing to keep copies from piling up.
							clipped.recycle();
						}
					}
				}
			}
		}
	}
	
	public void setFrameCount(int count)
	{
		frameCount = count;
		// Setting a count also turns on frozen, so the reveal branch is used from then on.
		frozen = true;
	}
	
	public void setPlaying(boolean playing)
	{
		this.playing = playing;
		// Starting a run resets the index so the run begins from its first step; stopping leaves
		// the index where it was.
		if(playing) frameIndex = 0;
	}
	
	public boolean hitTest(int touchX, int touchY)
	{
		return bounds.contains(touchX, touchY);
	}
	
	public boolean getPlaying()
	{
		return playing;
	}
}
