/*
 * Shows two splash images for the first eleven draw calls. It then unloads them and switches once,
 * to screen 1 or screen 4 depending on GameState.returnToMenu.
 */
package com.raldario.screen;

import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;

public class SplashScreen extends BaseScreen {

	int frameCount = 0;

	public SplashScreen(GameView game) {
		super(game);
	}

	@Override
	public void onEnter() {
		super.onEnter();

		frameCount = 0;
	}

	@Override
	public void onPointerDown(short x, short y) {
		super.onPointerDown(x, y);

	}

	@Override
	public void draw() {
		super.draw();
		// -1 表示已切换页面
		if (frameCount == -1) {
			return;
		}
		// Counting is per draw call, not per elapsed time. Values 0 to 10 draw, so the switch
		// happens on the twelfth call.
		if (frameCount++ <= 10) {
			BitmapCache.drawImageSized(182, 0, 0, 1280, 720, null);
			BitmapCache.drawImage(183, 640, 720, 0, 33);
		} else {
			hideSprites();
			// returnToMenu is one-shot: it routes to screen 1 once and is then cleared.
			if (GameState.returnToMenu) {
				game.switchScreen((byte) 1);
				GameState.returnToMenu = false;
			} else {
				game.switchScreen((byte) 4);
			}
			// The -1 sentinel stops a second switch if draw runs again.
			frameCount = -1;
		}
	}

	@Override
	public void onPointerMove(short x, short y) {
		super.onPointerMove(x, y);

	}

	void hideSprites() {
		BitmapCache.unloadBitmap(182);
		BitmapCache.unloadBitmap(183);
	}

	@Override
	public void onPointerUp(short x, short y) {
		super.onPointerUp(x, y);

	}
}
