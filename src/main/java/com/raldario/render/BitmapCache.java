/*
 * Keeps decoded asset images in a static array that runs parallel to imageNames, and draws them on
 * GameState.backCanvas. Every draw helper first calls loadBitmap, which decodes "<name>.png" from
 * the assets once and reuses it until unloadBitmap or recycleAll frees it; GameState.activity must
 * therefore be set before the first draw. drawImage and drawImageWithPaint pass the whole image to
 * drawFrame, which shifts it by anchor bits and applies one of seven rotate or flip codes through
 * a reused Matrix. splitImage cuts one asset into equal tiles, and recycleAll frees the ten
 * per-unit Bitmap arrays together with the cache.
 */
package com.raldario.render;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

public class BitmapCache
{
	
	
	public static final String[] gameBgPaths = new String[]{"edit/gamebg1_5.png","edit/gamebg1_4.png","edit/gamebg1_3.png","edit/gamebg1_2.png","edit/gamebg1_1.png"};
	public static final int [][] gameBgRects ={{1,1,160,160},{21,22,40,40},{12,12,80,80},{10,6,80,80},{5,6,80,80}};
	public static final String[] emptyStrings = new String[]{};
	/**
	 * Each of these ten arrays is recycled and emptied by recycleAll.
	 */
	public static Bitmap[] infantryBitmaps = new Bitmap[9];
	public static Bitmap[] archerBitmaps = new Bitmap[11];
	public static Bitmap[] cavalryBitmaps = new Bitmap[14];
	public static Bitmap[] mageBitmaps = new Bitmap[15];
	public static Bitmap[] ladderBitmaps = new Bitmap[14];
	public static Bitmap[] enemyInfantryBitmaps = new Bitmap[10];
	public static Bitmap[] enemyArcherBitmaps = new Bitmap[12];
	public static Bitmap[] enemyCavalryBitmaps = new Bitmap[14];
	public static Bitmap[] enemyMageBitmaps = new Bitmap[15];
	public static Bitmap[] enemyLadderBitmaps = new Bitmap[14];
	// asset paths without the ".png" extension, indexed by image number
	public static final String imageNames[] =
	{
		"open/about",
		"open/bg",
		"open/e1",
		"open/e2",
		"open/e3",
		"open/e4",
		"open/e5",
		"open/e6",
		"open/e7",
		"open/exit",
		"open/guo",
		"open/hei",
		"open/help",
		"open/hero1",
		"open/hero2",
		"open/hero3",
		"open/herofire1",
		"open/herofire2",
		"open/herofire3",
		"open/herofire4",
		"open/liu",
		"open/logo1",
		"open/cha1",
		"open/cha2",
		"open/cha3",
		"open/options",
		"open/qolg",
		"game/ui_options",
		"game/ui_zc1",
		"game/ui_zc2",
		"game/ui_zc3",
		"game/ui_bb1",
		"game/ui_bb2",
		"game/ui_bb3",
		"game/ui_fs1",
		"game/ui_fs2",
		"game/ui_fs3",
		"game/ui_mf1",
		"game/ui_mf2",
		"game/ui_mf3",
		"game/ui_yt1",
		"game/ui_yt2",
		"game/ui_yt3",
		"game/ui_lc1",
		"game/ui_lc2",
		"game/ui_lc3",
		"game/ui_qb1",
		"game/ui_qb2",
		"game/ui_qb3",
		"game/ui_gong1",
		"game/ui_gong2",
		"game/ui_gong3",
		"game/ui_shop",
		"game/frame_jz",
		"map/bigmap",
		"map/d_chu1",
		"map/d_chu2",
		"map/d_han1",
		"map/d_han2",
		"map/d_qi1",
		"map/d_qi2",
		"map/d_wei1",
		"map/d_wei2",
		"map/d_yan1",
		"map/d_yan2",
		"map/d_zhao1",
		"map/d_zhao2",
		"map/g_chu1",
		"map/g_chu2",
		"map/g_han1",
		"map/g_han2",
		"map/g_qi1",
		"map/g_qi2",
		"map/g_wei1",
		"map/g_wei2",
		"map/g_yan1",
		"map/g_yan2",
		"map/g_zhao1",
		"map/g_zhao2",
		"map/lock",
		"map/sf",
		"game/ui_light",
		"game/f_delete",
		"game/f_delete2",
		"game/f_update",
		"game/f_update2",
		"game/p_frame",
		"game/p_progress",
		"game/music_play",
		"game/music_stop",
		"game/pool_play",
		"game/f_exit",
		"game/ui_fp",
		"open/qin",
		"open/shengzi",
		"open/start",
		"open/top",
		"open/zhujian1",
		"open/zhujian2",
		"utils/ct1",
		"utils/ct2",
		"utils/ct3",
		"utils/ct4",
		"utils/ct5",
		"utils/ct6",
		"utils/ct7",
		"utils/ct8",
		"game/bt1",
		"game/bt2",
		"game/bt3",
		"game/bt4",
		"game/bt5",
		"game/bt6",
		"game/ui_hp",
		"game/ui_mp",
		"game/ui_frame",
		"game/btn1",
		"game/btn2",
		"game/btn3",
		"game/btn4",
		"game/btn5",
		"game/btn6",
		"game/btn7",
		"game/btn8",
		"game/btn9",
		"game/btn10",
		"game/death",
		"map/fire1",
		"map/fire2",
		"map/fire3",
		"map/fire4",
		"map/fire5",
		"map/fire6",
		"map/fire7",
		"map/fire8",
		"map/fire9",
		"map/fire10",
		"map/fire11",
		"map/fire12",
		"map/fire13",
		"map/fire14",
		"map/fire15",
		"map/guanqia",
		"game/lose1",
		"game/lose2",
		"game/lose3",
		"game/win1",
		"game/win2",
		"game/win3",
		"game/win4",
		"game/win5",
		"game/win6",
		"game/lose4",
		"game/lose5",
		"game/lose6",
		"game/lose7",
		"game/lose8",
		"game/win7",
		"game/win8",
		"open/zhujian5",
		"open/zhujian15",
		"open/jz1",
		"open/jz2",
		"open/jz3",
		"open/jz4",
		"open/jz5",
		"open/jz6",
		"open/jz7",
		"open/jz8",
		"sprite/jian",
		"sprite/faqiu",
		"game/frameexit",
		"game/optionsexit",
		"game/backmenu",
		"game/continue",
		"game/dun1",
		"game/dun2",
		"game/pao1",
		"game/pao2",
		"game/jianyu",
		"game/gongji",
		"game/beigongji",
		"map/loadbg",
		"map/loadtile",
		"map/lockchu",
		"map/lockqi",
		"map/lockwei",
		"map/lockyan",
		"map/lockzhao",
		"map/t_han",
		"map/t_qi",
		"map/t_wei",
		"map/t_yan",
		"map/t_zhao",
		"map/t_chu",
		"map/shopbg",
		"map/shopf",
		"game/l0",
		"game/l2",
		"game/l3",
		"game/l10",
		"game/l11",
		"game/l12",
		"game/l13",
		"game/l14",
		"game/l15",
		"menu/help1",
		"menu/help2",
		"menu/help3",
		"menu/more",
		"menu/about",
		"sprite/djian",
		"sprite/dfaqiu",
		"edit/gamebg1",//213
		"edit/gamebg2",//214
		"utils/txt0",
		"utils/txt1",
		"utils/txt2",
		"utils/txt3",
		"utils/txt4",
		"utils/txtf",
		"utils/boss",
		"utils/down1",
		"utils/down2",
		"utils/down3",
		"utils/dea1",
		"utils/dea2",
		"utils/dea3",
		"utils/dea4",
		"utils/dea5",
		"utils/dea6",
		"utils/dea7",
		"utils/dea8",
		"utils/dea9",
		"utils/dea10",
		"utils/dea11",
		"utils/dea12",
		"utils/dea13",
		"utils/dea14",
		"utils/dea15",
		"utils/dea16",
		"utils/dea17",
		"utils/txt5",
		"game/exit",
		"game/resume",
		"map/guanqiapo",
		"map/g_po",
		"menu/test",
		"shuiyinh",
		"lw1",
		"lw2",
		"map/shopt1",
		"map/shopt2",
		"map/shopt3",
		"map/shopt4",
		"map/shopt5",
		"map/shopt6",
		"open/start1",
		"open/options1",
		"open/help1",
		"open/top1",
		"open/about1",
		"open/exit1",
		
	};
	
	
	
	/**
	 * A slot stays null until loadBitmap fills it, and goes back to null when unloadBitmap or
	 * recycleAll frees it.
	 */
	public static Bitmap[] imageCache = new Bitmap[imageNames.length];

	
	public static int interpolate(int aStart, int aEnd, int aStep, int  aStepCount)
    {
    	if(aStep > aStepCount)
    		return aStart + (aEnd - aStart)/(aStep - aStepCount);
    	else
    		return aEnd;
    }
	/**
	 * This shared rectangle is overwritten on every measurement, so read the result before
	 * measuring again.
	 */
	public static Rect textBounds = new Rect();
	
	public static int measureTextWidth(String text, Paint paint)
	{
		// getTextBounds gives the tight pixel box of the glyphs, so the width can differ from the
		// advance that Paint.measureText reports.
		paint.getTextBounds(text, 0, text.length(), textBounds);
		return textBounds.width();
		
	}

    private static Bitmap loadAssetBitmap(String path)
    {
    	// The path is used exactly as given, extension included, unlike loadBitmap, which appends
    	// ".png"; on an IOException the method returns null.
    	Bitmap bitmap = null;
    	
    	try {
    		InputStream stream = GameState.activity.getAssets().open(path);
    		bitmap = BitmapFactory.decodeStream(stream);
    		stream.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	
    	return bitmap;
    }
	 public static void recycleAll()
	    {
	    	// The unit arrays and the cache sit in separate try blocks, so a failure while freeing
	    	// units still lets the cache be cleared.
	    	try {
	    		for(int i=0; i<infantryBitmaps.length; i++)
	        	{
	        		// An entry that is already recycled fails this test and is left in its slot
	        		// rather than set to null.
	        		if(infantryBitmaps[i] != null && !infantryBitmaps[i].isRecycled())
	        		{
	        			infantryBitmaps[i].recycle();
	        			infantryBitmaps[i] = null;
	        		}
	        	}
	    		for(int i=0; i<archerBitmaps.length; i++)
	        	{
	        		if(archerBitmaps[i] != null && !archerBitmaps[i].isRecycled())
	        		{
	        			archerBitmaps[i].recycle();
	        			archerBitmaps[i] = null;
	        		}
	        	}
	    		for(int i=0; i<cavalryBitmaps.length; i++)
	        	{
	        		if(cavalryBitmaps[i] != null && !cavalryBitmaps[i].isRecycled())
	        		{
	        			cavalryBitmaps[i].recycle();
	        			cavalryBitmaps[i] = null;
	        		}
	        	}
	    		
	    		for(int i=0; i<mageBitmaps.length; i++)
	        	{
	        		if(mageBitmaps[i] != null && !mageBitmaps[i].isRecycled())
	        		{
	        			mageBitmaps[i].recycle();
	        			mageBitmaps[i] = null;
	        		}
	        	}
	    		for(int i=0; i<ladderBitmaps.length; i++)
	        	{
	        		if(ladderBitmaps[i] != null && !ladderBitmaps[i].isRecycled())
	        		{
	        			ladderBitmaps[i].recycle();
	        			ladderBitmaps[i] = null;
	        		}
	        	}
	    		for(int i=0; i<enemyInfantryBitmaps.length; i++)
	        	{
	        		if(enemyInfantryBitmaps[i] != null && !enemyInfantryBitmaps[i].isRecycled())
	        		{
	        			enemyInfantryBitmaps[i].recycle();
	        			enemyInfantryBitmaps[i] = null;
	        		}
	        	}
	    		for(int i=0; i<enemyArcherBitmaps.length; i++)
	        	{
	        		if(enemyArcherBitmaps[i] != null && !enemyArcherBitmaps[i].isRecycled())
	        		{
	        			enemyArcherBitmaps[i].recycle();
	        			enemyArcherBitmaps[i] = null;
	        		}
	        	}
	    		for(int i=0; i<enemyCavalryBitmaps.length; i++)
	        	{
	        		if(enemyCavalryBitmaps[i] != null && !enemyCavalryBitmaps[i].isRecycled())
	        		{
	        			enemyCavalryBitmaps[i].recycle();
	        			enemyCavalryBitmaps[i] = null;
	        		}
	        	}
	    		
	    		for(int i=0; i<enemyMageBitmaps.length; i++)
	        	{
	        		if(enemyMageBitmaps[i] != null && !enemyMageBitmaps[i].isRecycled())
	        		{
	        			enemyMageBitmaps[i].recycle();
	        			enemyMageBitmaps[i] = null;
	        		}
	        	}
	    		
	    		for(int i=0; i<enemyLadderBitmaps.length; i++)
	        	{
	        		if(enemyLadderBitmaps[i] != null && !enemyLadderBitmaps[i].isRecycled())
	        		{
	        			enemyLadderBitmaps[i].recycle();
	        			enemyLadderBitmaps[i] = null;
	        		}
	        	}
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
	    	
	    	try {
	    		for(int i=0; i<imageCache.length; i++)
	        	{
	        		if(imageCache[i] != null && !imageCache[i].isRecycled())
	        		{
	        			imageCache[i].recycle();
	        			imageCache[i] = null;
	        		}
	        	}
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
	    	
	    }
    
    public static void loadBitmap(int aNum)
    {

    	  // A loaded slot is reused, and a name spelled "null" is never loaded; if decoding
    	  // throws, the slot stays null and the next call tries again.
    	  if(imageCache[aNum] != null || imageNames[aNum].equals("null"))
    		  return;
    	
    	
    		try
        	{
    			AssetManager am = GameState.activity.getResources().getAssets();
    				InputStream is = am.open(imageNames[aNum] + ".png");
    				imageCache[aNum] = BitmapFactory.decodeStream(is);
    				is.close();
    			
    			
        	}catch(IOException e){
        		e.printStackTrace();
        	}
   
    	
    }
    
    
    
	public static void drawImage(int aNum, int aX, int aY, int aRotation, int aAnchor)
	{
		loadBitmap(aNum);
		// The source rectangle covers the whole image, so drawFrame only positions and rotates it.
		drawFrame(GameState.backCanvas, GameState.textPaint, aNum, 0, 0, imageCache[aNum].getWidth(), imageCache[aNum].getHeight(), aX, aY, aRotation, aAnchor);
		
	}
	public static void drawImageSized(int aNum, int aX, int aY,int aWidth, int aHeight, Paint paint){
		loadBitmap(aNum);
		// Stretches the image to exactly aWidth by aHeight, with its top-left corner at (aX, aY).
		GameState.backCanvas.drawBitmap (imageCache[aNum],null, new Rect(aX,aY,aX+aWidth,aHeight+aY), paint);
	}
	public static void drawImageScaled(int aNum, int aX, int aY,int aScaleX, Paint paint){
		loadBitmap(aNum);
		// For a 100x50 image with aScaleX 20: height = 20*50/100 = 10, so the target runs from
		// (aX-20, aY-10) to (aX+120, aY+60), a 140x70 box that keeps the 2:1 shape.
		int height = aScaleX * imageCache[aNum].getHeight()/imageCache[aNum].getWidth();
		GameState.backCanvas.drawBitmap (imageCache[aNum],null, new Rect(aX-aScaleX,aY-height,aX+aScaleX + imageCache[aNum].getWidth(), height + imageCache[aNum].getHeight()+aY), paint);
	}
	
	public static void drawImageInRect(int aNum, RectF aRect)
	{
		loadBitmap(aNum);
		GameState.backCanvas.drawBitmap (imageCache[aNum],null, aRect, null);
	}
	
	public static void drawBitmapScaled( Bitmap bitmap, int aX, int aY,int aScaleX, Paint paint){
		if(bitmap !=null){
			// This matches drawImageScaled but takes the bitmap directly; a null bitmap draws
			// nothing.
			int height = aScaleX * bitmap.getHeight()/bitmap.getWidth();
			GameState.backCanvas.drawBitmap (bitmap,null, new Rect(aX-aScaleX,aY-height,aX+aScaleX + bitmap.getWidth(), height + bitmap.getHeight()+aY), paint);
		}

	}
	
	/**
	 * drawFrame reuses these scratch objects on every call instead of allocating new ones per
	 * draw.
	 */
	private static Matrix scratchMatrix = new Matrix();
	private static Rect srcRect = new Rect();
	private static Rect dstRect = new Rect();
	// Anchor bits: 8 = right, 1 = horizontal center, 0x20 = bottom, 2 = vertical center.
	// Rotation 0 draws unchanged; 1..7 rotate and/or mirror the image.
	private static void drawFrame(Canvas aCanvas, Paint aPaint, int aNum, int aSx, int aSy, int aWidth,
			int aHeight, int aX, int aY, int aRotation, int aAnchor)
	{
		loadBitmap(aNum);
		
		if(aRotation == 0)
		{
			srcRect.left = aSx;
			srcRect.top = aSy;
			srcRect.right = aSx + aWidth;
			srcRect.bottom = aSy + aHeight;
			// Right (8) takes precedence over center (1), and bottom (0x20) over center (2). For
			// example, a 60x40 image with anchor 3 at (100, 100) is drawn from (70, 80); the >>1
			// halving rounds odd sizes down.
			if((aAnchor & 8) == 8)
    		{
    			aX -= aWidth;
    		}else if((aAnchor & 1) == 1)
    		{
    			aX -= aWidth >> 1;
    		}
    		if((aAnchor & 0x20) == 0x20)
    		{
    			aY -= aHeight;
    		}else if((aAnchor & 2) == 2)
    		{
    			aY -= aHeight >> 1;
    		}

            dstRect.left = aX;
            
			dstRect.top = aY;
			dstRect.right = aX + aWidth;
			
			dstRect.bottom = aY + aHeight;
			aCanvas.drawBitmap(imageCache[aNum], srcRect, dstRect, aPaint);
		} else {
			// reset clears the transform left by the previous call, because drawTransformed adds a
			// translation to this same matrix.
			scratchMatrix.reset();
			// In this path the anchor shifts use the unrotated width and height, and the whole
			// bitmap is drawn, so aSx and aSy have no effect.
			if((aAnchor & 8) == 8)
    		{
    			aX -= aWidth;
    		}else if((aAnchor & 1) == 1)
    		{
    			aX -= aWidth >> 1;
    		}
    		if((aAnchor & 0x20) == 0x20)
    		{
    			aY -= aHeight;
    		}else if((aAnchor & 2) == 2)
    		{
    			aY -= aHeight >> 1;
    		}
			// Scaling and rotating about the origin moves the image out of the positive quadrant;
			// each case's offset moves its top-left corner back to (aX, aY). For example, code 2
			// leaves the image at (-w..0, -h..0), so it is shifted by aX+w and aY+h. Codes outside
			// 1..7 draw nothing.
			switch(aRotation)
			{
				case 6: // mirrored, rotated 270
					// A y-scale of -1 flips the image top to bottom before any rotation.
					scratchMatrix.setScale(1, -1);
					scratchMatrix.postRotate(270);
					drawTransformed(aCanvas, aPaint, scratchMatrix, imageCache[aNum], aX + aHeight, aY + aWidth, aHeight, aWidth);
					break;
				case 4: // mirrored, rotated 180
					scratchMatrix.setScale(1, -1);
					scratchMatrix.postRotate(180);
					drawTransformed(aCanvas, aPaint, scratchMatrix, imageCache[aNum], aX + aWidth, aY, aWidth, aHeight);
					break;
				case 7: // mirrored, rotated 90
					scratchMatrix.setScale(1, -1);
					scratchMatrix.postRotate(90);
					drawTransformed(aCanvas, aPaint, scratchMatrix, imageCache[aNum], aX, aY, aHeight, aWidth);
				break;
				case 5: // mirrored
					scratchMatrix.setScale(1, -1);
					drawTransformed(aCanvas, aPaint, scratchMatrix, imageCache[aNum], aX, aY + aHeight, aWidth, aHeight);
					break;
				case 1: // rotated 270
					scratchMatrix.postRotate(270);
					drawTransformed(aCanvas, aPaint, scratchMatrix, imageCache[aNum], aX, aY + aWidth, aHeight, aWidth);
					break;
				case 2: // rotated 180
					scratchMatrix.postRotate(180);
					drawTransformed(aCanvas, aPaint, scratchMatrix, imageCache[aNum], aX + aWidth, aY + aHeight, aWidth, aHeight);
					break;
				case 3: // rotated 90
					scratchMatrix.postRotate(90);
					drawTransformed(aCanvas, aPaint, scratchMatrix, imageCache[aNum], aX + aHeight, aY, aHeight, aWidth);
					break;
			}
		}
	}
	private static void drawTransformed(Canvas aCanvas, Paint aPaint, Matrix aMatrix, Bitmap bitmap, int aX, int aY, int aWidth, int aHeight)
	{
		// The translation is posted after the scale and rotation, so it moves the already
		// transformed image; it also changes the matrix passed in.
		aMatrix.postTranslate(aX,  aY);
	
		aCanvas.drawBitmap(bitmap, aMatrix, aPaint);
	}
	public static void drawImageWithPaint(Paint aPaint, int aNum, int aX, int aY, int aRotation, int aAnchor)
	{
		loadBitmap(aNum);
		drawFrame(GameState.backCanvas, aPaint, aNum, 0, 0, imageCache[aNum].getWidth(), imageCache[aNum].getHeight(), aX, aY, aRotation, aAnchor);
		
	}
	
	public static void drawText(String aString, int aColor, int aX, int aY, int aAnchor)
	{
		if(aString != null)
		{
			if((aAnchor & 8) == 8)
    		{
				// Horizontal anchoring uses the measured text width, but vertical anchoring shifts
				// by fixed amounts whatever the text's height.
				aX -= measureTextWidth(aString, GameState.textPaint);
    		}else if((aAnchor & 1) == 1)
    		{
    			aX -= measureTextWidth(aString, GameState.textPaint) >> 1;
    		}
    		if((aAnchor & 0x20) == 0x20)
    		{
    			aY -= 100;	
    		}else if((aAnchor & 2) == 2)
    		{
    			aY -= 50;
    		}
			// The color stays set on the shared GameState.textPaint after this call, so later text
			// drawn with that paint inherits it.
			GameState.textPaint.setColor(aColor);
			GameState.backCanvas.drawText(aString, aX, aY, GameState.textPaint);
		}
	}
	
	public static void drawTextWithPaint(String aString, int aColor, int aX, int aY, Paint paint)
	{
		if(aString != null)
		{
			// No anchoring is applied here, and the color stays set on the caller's paint
			// afterwards.
			paint.setColor(aColor);
			GameState.backCanvas.drawText(aString, aX, aY, paint);
			
		}
	}
	
	 public static Bitmap[] splitImage(String path, int rows, int columns)
	    {
		 	Bitmap master = loadAssetBitmap(path);
	    	Bitmap[] result = new Bitmap[columns * rows];
	    	int count = 0;
	    	
	    	for(int y=0; y<rows; y++)
	    		for(int x=0; x<columns; x++)
	    		{
	    			// Tiles are filled row by row. For a 300x200 sheet with 2 rows and 3 columns,
	    			// result[4] is row 1, column 1, cut at (100, 100) with size 100x100; integer
	    			// division drops any leftover edge pixels.
	    			result[count++] = Bitmap.createBitmap(master, (master.getWidth() * x) / columns, (master.getHeight() * y) / rows, master.getWidth() / columns, master.getHeight() / rows);
	    		}
	    	
	    	// Once the tiles have been cut from it, the full sheet is freed, and System.gc is
	    	// asked to reclaim the memory.
	    	master.recycle();
	    	System.gc();
	    	
	    	return result;
	    }

	public static void unloadBitmap(int aNum)
	{
		// The next loadBitmap for this index decodes the asset again.
		if(imageCache[aNum] != null && !imageCache[aNum].isRecycled())
		{
			imageCache[aNum].recycle();
			imageCache[aNum] = null;
		}
	}
	
	
}
