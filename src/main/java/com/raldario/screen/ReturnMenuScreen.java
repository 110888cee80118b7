/*
 * Shows image 209 full screen with a prompt, and moves to screen 1 with a click sound on a release
 * whose y is at least 90.
 */
package com.raldario.screen;

import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;

public class ReturnMenuScreen  extends BaseScreen {

	public ReturnMenuScreen(GameView game) {
		super(game);
		
	}

	/**
	 * Leaves out the base onEnter, so music and cached bitmaps stay as they were on entry.
	 */
	@Override
	public void onEnter() {
		
	}

	@Override
	public void onPointerDown(short x, short y) {
		super.onPointerDown(x, y);
		
	}

	@Override
	public void draw() {
		BitmapCache.drawImageSized(209, 0, 0, 1280, 720, null);
		 BitmapCache.drawText("点击屏幕返回主菜单", -1, 640, 576, 3);
	
	}

	@Override
	public void onPointerMove(short x, short y) {
		super.onPointerMove(x, y);
	}

	@Override
	public void onPointerUp(short x, short y) {
		super.onPointerUp(x, y);
		 // 忽略y < 90的事件
        if (y < 90) {
            return;
        }

        game.setCurrentScreen((byte) 1);

        
		//执行点击屏幕返回主菜单按钮声音
        GameState.playSound(GameState.SOUND_CLICK);
	}
	

}
