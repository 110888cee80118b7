/*
 * Lets the player pick one of five tiles, highlighting the chosen tile and showing its matching
 * detail image, then confirm or go back. Each release is tested in order: tiles, then back, then
 * confirm. Confirm sends the selected index to the activity's handler, guarded by
 * GameState.levelCleared so it fires only while that flag is false.
 */
package com.raldario.screen;

import android.graphics.Rect;

import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;

/**
 * Shop: picks one of five items to buy. Each tile rect is a 220 px square whose left and top match
 * the highlight positions used in draw.
 */
public class ShopScreen extends BaseScreen {

	/**
	 * Ranges from 0 to 4, matching item1Rect to item5Rect. draw adds it to 251 for the detail
	 * image, so 2 gives 253.
	 */
	int selectedIndex = 0;

	Rect item1Rect = new Rect(48, 121, 268, 341);

	Rect item2Rect = new Rect(288, 121, 508, 341);

	Rect item3Rect = new Rect(527, 121, 747, 341);

	Rect item4Rect = new Rect(766, 121, 986, 341);

	Rect item5Rect = new Rect(1006, 121, 1226, 341);

	Rect backRect = new Rect(30, 580, 281, 693);

	Rect confirmRect = new Rect(991, 582, 1244, 700);

	public ShopScreen(GameView game) {
		super(game);
	}

	@Override
	public void onEnter() {
		// Skips the base onEnter and only resets the selection, so each visit starts on the first
		// tile.
		selectedIndex = 0;
	}

	@Override
	public void onPointerDown(short x, short y) {
		super.onPointerDown(x, y);

	}

	@Override
	public void draw() {
		super.draw();
		BitmapCache.drawImageSized(195, 0, 0, 1280, 720, null);

		if (selectedIndex == 0) {
			BitmapCache.drawImage(256, 48, 121, 0, 20);

			BitmapCache.drawImage(251, 168, 420, 0, 20);
		}
		if (selectedIndex == 1) {
			BitmapCache.drawImage(256, 288, 121, 0, 20);

			BitmapCache.drawImage(252, 168, 420, 0, 20);
		}
		if (selectedIndex == 2) {
			BitmapCache.drawImage(256, 527, 121, 0, 20);

			BitmapCache.drawImage(253, 168, 420, 0, 20);

		}
		if (selectedIndex == 3) {
			BitmapCache.drawImage(256, 766, 121, 0, 20);

			BitmapCache.drawImage(254, 168, 420, 0, 20);

		}
		if (selectedIndex == 4) {
			BitmapCache.drawImage(256, 1006, 121, 0, 20);

			BitmapCache.drawImage(255, 168, 420, 0, 20);

		}
	}

	@Override
	public void onPointerMove(short x, short y) {
		super.onPointerMove(x, y);
	}

	@Override
	public void onPointerUp(short x, short y) {
		super.onPointerUp(x, y);

		// The tiles have 19 to 20 px gaps between them. A release in a gap matches no rect and
		// changes nothing.
		if (item1Rect.contains(x, y)) {
			selectedIndex = 0;
		} else if (item2Rect.contains(x, y)) {
			selectedIndex = 1;
		} else if (item3Rect.contains(x, y)) {
			selectedIndex = 2;
		} else if (item4Rect.contains(x, y)) {
			selectedIndex = 3;
		} else if (item5Rect.contains(x, y)) {
			selectedIndex = 4;
		} else if (backRect.contains(x, y)) {
			// Leaving unloads 251 to 256, which is every image this screen draws except the 195
			// background.
			game.setCurrentScreen((byte) 4);
			BattleScene.resultShown = false;
			BitmapCache.unloadBitmap(251);
			BitmapCache.unloadBitmap(252);
			BitmapCache.unloadBitmap(253);
			BitmapCache.unloadBitmap(254);
			BitmapCache.unloadBitmap(255);
			BitmapCache.unloadBitmap(256);
		} else if (confirmRect.contains(x, y) && !GameState.levelCleared) {
			// Set before the message is sent, so further confirms are ignored while it stays true.
			GameState.levelCleared = true;
			GameState.activity.handler.sendEmptyMessage(selectedIndex);
		}
	}

}
