/*
 * Base for every screen: it keeps the owning view, records the latest down, move and up pointer
 * coordinates, and leaves draw and update as empty hooks for subclasses to fill.
 */
package com.raldario.screen;

import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;

public abstract class BaseScreen  {
	
	public GameView game = null;
	
	public short downX = 0;
	public short downY = 0;
	
	public short moveX = 0;
	public short moveY = 0;
	
	public short upX = 0;
	public short upY = 0;
	
	/**
	 * Set by onEnter. Subclasses such as OpeningScreen compare it with frameInterval milliseconds
	 * to pace update.
	 */
	public long lastFrameTime = 0;
	
	public int frameInterval = 0;

	public BaseScreen(GameView game) {
		this.game = game;
	}
	/**
	 * 进入当前页面时调用。
	 */
	public void onEnter() {
		
		if (GameState.musicPlayer != null) {
			GameState.musicPlayer.pause();// 暂停音乐播放
		}
		
		// 释放背景资源
		if (BattleScene.background != null) {
			BattleScene.background.release();
		}
		
		BitmapCache.recycleAll();
		
		
		// 初始化时间
        lastFrameTime = System.currentTimeMillis();
	}
	
	public void onPointerDown(short x, short y) {
		downX = x;
		downY = y;
	}
	
	public void draw() {
		
	}
	
	public void onPointerMove(short x, short y) {
		moveX = x;
		moveY = y;
	}
	
	public void onPointerUp(short x, short y) {
		upX = x;
		upY = y;
	}
	
	public void update() {
		
	}
	
	
	
	

}
