/*
 * Menu screen with six buttons along the bottom and two yes/no dialogs driven by GameState flags.
 * A press on a button swaps that slot's image for a pressed one. The release restores every idle
 * image and answers an open dialog through yesRect and noRect. It then runs the pressed button's
 * action only if the release lands inside that same button. Actions call the activity's
 * openExitDialog, switch screens, open GameInterface.viewMoreGames, or start or restart play, each
 * followed by a click sound.
 */
package com.raldario.screen;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.cmgame.billing.api.GameInterface;
import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;

/**
 * 主菜单页面
 */
public class MainMenuScreen extends BaseScreen {

	/**
	 * Built in onEnter as six 180 px wide columns from x 135 to 1215 and y 340 to 720. Neighbours
	 * share an edge, and Rect.contains excludes the right edge, so x 315 hits button 1, not button
	 * 0.
	 */
	Rect[] buttonRects = new Rect[6];

	int[] buttonStates = new int[6];

	/**
	 * Index of the button under the last accepted press, or -1. It is set in onPointerDown, then
	 * consumed and cleared in onPointerUp.
	 */
	int pressedButton = -1;

	Paint paint = new Paint();

	int layoutMode = 2;

	long lastTapTime = 0;

	/**
	 * The exit dialog (exitDialogShown) and the restart dialog (restartDialogShown) share these
	 * Yes/No areas.
	 */
	Rect yesRect = new Rect(313, 345, 476, 488);

	Rect noRect = new Rect(806, 348, 957, 491);

	/**
	 * Image ids drawn for the six slots. These starting values are the idle images that
	 * onPointerUp restores, and onPointerDown swaps one slot to a pressed id.
	 */
	private int slotSprite5 = 95;

	private int slotSprite4 = 25;

	private int slotSprite3 = 12;

	private int slotSprite2 = 96;

	private int slotSprite1 = 0;

	private int slotSprite0 = 9;

	public MainMenuScreen(GameView game) {
		super(game);
		frameInterval = 100;

		paint.setColor(0xff000000);
	}

	@Override
	public void onEnter() {

		// After the opening screen sets skipMenuReset, the base onEnter is skipped once, so cached
		// bitmaps are not recycled on that entry.
		if (GameState.skipMenuReset) {
			GameState.skipMenuReset = false;
		} else {
			super.onEnter();
		}

		if (GameState.musicPlayer != null) {
			GameState.musicPlayer.play();// 继续播放音乐
		}
		for (int i = 0; i < 6; i++) {
			buttonRects[i] = new Rect(i * 180 + 135, 340, i * 180 + 315, 720);
			buttonStates[i] = 0;
		}
	}

	@Override
	public void onPointerDown(short x, short y) {
		super.onPointerDown(x, y);

		for (int i = 0; i < 6; i++) {
			// Presses are ignored while either dialog is up, so such a press selects no button.
			if (buttonRects[i].contains(x, y) && !GameState.exitDialogShown
					&& !GameState.restartDialogShown) {
				pressedButton = i;
				// 显示按下状态的按钮图片
				if (pressedButton == 0) {
					slotSprite0 = 262;
				} else if (pressedButton == 1) {
					slotSprite1 = 261;
				} else if (pressedButton == 2) {
					slotSprite2 = 260;
				} else if (pressedButton == 3) {
					slotSprite3 = 259;
				} else if (pressedButton == 4) {
					slotSprite4 = 258;
				} else if (pressedButton == 5) {
					slotSprite5 = 257;
				}
				break;
			}
		}

	}

	@Override
	public void draw() {
		super.draw();
		BitmapCache.drawImageInRect(1, new RectF(0, 0, 1280, 720));
		// The position works out to -589 + 526 = -63 and 469 + 13 = 482, the spot where
		// OpeningScreen leaves image 11 at the end of phase 1. The next line matches its phase 2
		// end spot of (734, 494).
		BitmapCache.drawImage(11, -589 + 526, 469 + 13, 0, 20);
		BitmapCache.drawImage(11, 734, 469 + 25, 4, 20);
		BitmapCache.drawImage(94, 0, 258, 0, 20);


		BitmapCache.drawImage(slotSprite5, 1003, 255, 0, 20);
		BitmapCache.drawImage(slotSprite4, 847, 245, 0, 20);
		BitmapCache.drawImage(slotSprite3, 689, 245, 0, 20);
		BitmapCache.drawImage(slotSprite2, 500, 250, 0, 20);
		BitmapCache.drawImage(slotSprite1, 317, 245, 0, 20);
		BitmapCache.drawImage(slotSprite0, 140, 255, 0, 20);

		// Dialog images are drawn last, so they sit over the buttons.
		if (GameState.exitDialogShown) {
			BitmapCache.drawImage(243, 640, 360, 0, 3);
		}

		if (GameState.restartDialogShown) {
			BitmapCache.drawImage(244, 640, 360, 0, 3);
		}

	}

	@Override
	public void onPointerMove(short x, short y) {
		super.onPointerMove(x, y);

	}

	@Override
	public void onPointerUp(short x, short y) {
		super.onPointerUp(x, y);
		// Restoring every slot on any release clears the pressed look, even when the finger has
		// left the button.
		slotSprite5 = 95;
		slotSprite4 = 25;
		slotSprite3 = 12;
		slotSprite2 = 96;
		slotSprite1 = 0;
		slotSprite0 = 9;
		if (GameState.exitDialogShown) {
			if (yesRect.contains(x, y)) {
				// 退出游戏
				GameState.exitDialogShown = false;
				GameState.exitGame();
				//执行点击按键声音
				GameState.playSound(GameState.SOUND_CLICK);
			}
			if (noRect.contains(x, y)) {
				GameState.exitDialogShown = false;
				//执行点击按键声音
				GameState.playSound(GameState.SOUND_CLICK);
			}
		}

		if (GameState.restartDialogShown) {
			if (yesRect.contains(x, y)) {
				// 重新开始游戏
				GameState.currentLevel = 1;
				GameState.unlockedLevels = 1;

				GameState.activity.saveData();

				// 卸载不需要的资源
				BitmapCache.unloadBitmap(210);
				BitmapCache.unloadBitmap(209);

				game.switchScreen((byte) 2);
				GameState.restartDialogShown = false;
				//执行点击按键声音
				GameState.playSound(GameState.SOUND_CLICK);
			}
			if (noRect.contains(x, y)) {
				GameState.restartDialogShown = false;
				//执行点击按键声音
				GameState.playSound(GameState.SOUND_CLICK);
			}
		}

		if (pressedButton != -1) {
			// The action runs only when the release is inside the button that was pressed, so
			// dragging off the button cancels it.
			if (buttonRects[pressedButton].contains(x, y)) {
				switch (pressedButton) {

				case 0:
					GameState.activity.openExitDialog();
					//执行点击按键声音
					GameState.playSound(GameState.SOUND_CLICK);
					break;

				case 1:
					game.switchScreen((byte) 7);
					//执行点击按键声音
					GameState.playSound(GameState.SOUND_CLICK);

					break;

				case 2:// 更多游戏
					GameInterface.viewMoreGames(GameState.activity);// CMCC 更多游戏
					//执行点击按键声音
					GameState.playSound(GameState.SOUND_CLICK);
					break;

				case 3:
					game.switchScreen((byte) 5);

					//执行点击按键声音
					GameState.playSound(GameState.SOUND_CLICK);
					break;

				case 4:// 开始游戏
					BitmapCache.unloadBitmap(210);
					BitmapCache.unloadBitmap(209);

					game.switchScreen((byte) 2);
					//执行点击按键声音
					GameState.playSound(GameState.SOUND_CLICK);

					break;

				case 5:
					// Only the first run starts at once. Later runs ask through the restart
					// dialog, whose Yes resets progress to level 1.
					if (GameState.firstRun) {
						// firstRun is cleared and persisted through saveData before the switch, so
						// every later press of this button takes the dialog path.
						GameState.firstRun = false;

						GameState.activity.saveData();
						// 卸载不需要的资源
						BitmapCache.unloadBitmap(210);
						BitmapCache.unloadBitmap(209);

						game.switchScreen((byte) 2);
						//执行点击按键声音
						GameState.playSound(GameState.SOUND_CLICK);
					} else {
						GameState.restartDialogShown = true;
						//执行点击按键声音
						GameState.playSound(GameState.SOUND_CLICK);
					}
					break;

				default:
					break;
				}
			}
			// This is cleared whether or not an action ran, so the next release starts with no
			// pressed button.
			buttonStates[pressedButton] = 0;
			pressedButton = -1;
		}
	}
}
