/*
 * Shows one full-screen image; a release at y 90 or lower on the screen opens the main menu
 * (screen 1) with a click sound.
 */
package com.raldario.screen;

import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;

//开始界面
public class StartScreen extends BaseScreen {

	public StartScreen(GameView game) {
		super(game);
	}

	@Override
	public void onEnter() {
		
	}
	@Override
	public void onPointerDown(short x, short y) {
		super.onPointerDown(x, y);
	}
	@Override
	public void draw() {
		super.draw();
		BitmapCache.drawImageSized(210, 0, 0, 1280, 720, null);
	}
	@Override
	public void onPointerMove(short x, short y) {
		super.onPointerMove(x, y);
	}
	@Override
	public void onPointerUp(short x, short y) {
		super.onPointerUp(x, y);
		// Releases above y 90 are ignored, so a tap on the music or sound toggle (y below 75) does
		// not also leave this page.
		if(y>=90){
			// setCurrentScreen does not call the main menu's onEnter.
			this.game.setCurrentScreen((byte) 1);//MainMenuScreen
			GameState.playSound(GameState.SOUND_CLICK);
		}
	}
}
