/*
 * Fills the back canvas with one colour and draws a text prompt at (640, 360). Any pointer
 * release, wherever it lands, moves to screen 4.
 */
package com.raldario.screen;

import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;

public class MapIntroScreen extends BaseScreen {


	public MapIntroScreen(GameView game) {
		super(game);
	}

	@Override
	public void onEnter() {
		super.onEnter();

	}

	@Override
	public void onPointerDown(short x, short y) {
		super.onPointerDown(x, y);

	}

	@Override
	public void draw() {
		super.draw();
		GameState.backCanvas.drawColor(0xff00ffff);
		BitmapCache.drawText("小地图！ 点击屏幕继续", 0xffff0000, 640, 360, 3);
	}

	@Override
	public void onPointerMove(short x, short y) {
		super.onPointerMove(x, y);
	}

	@Override
	public void onPointerUp(short x, short y) {
		super.onPointerUp(x, y);
		game.switchScreen((byte) 4);
	}

}
