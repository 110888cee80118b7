package com.raldario.render;

import android.graphics.RectF;

public class ScrollingBackground
{
	boolean enabled = true;

	public ScrollingBackground(String[] layers, String sky, int[][] scrolls)
	{
		
	}
	
	
	public void draw() {
		
		// Both 1280x720 halves, images 213 and 214, shift with scrollX and sit 30 pixels left. The
		// constructor arguments are ignored.
		GameState.offsetX = GameState.scrollX;
		BitmapCache.loadBitmap(213);
		BitmapCache.loadBitmap(214);
		GameState.backCanvas.drawBitmap (BitmapCache.imageCache[213] ,null, new RectF(0+GameState.offsetX-30,0,1280+GameState.offsetX-30,720),null);
		GameState.backCanvas.drawBitmap (BitmapCache.imageCache[214],null, new RectF(1280+GameState.offsetX-30,0,1280*2+GameState.offsetX-30,720),null);
	
	}
	public void release()
	{
	
				
	}

}
