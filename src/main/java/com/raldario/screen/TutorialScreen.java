/*
 * Pages through three full-screen images, 206 to 208, one per tap. It then unloads them and
 * returns to screen 1.
 */
package com.raldario.screen;

import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;

public class TutorialScreen extends BaseScreen {

	int pageIndex = 0;//当前页面索引


	public TutorialScreen(GameView game) {
		super(game);
	}

	@Override
	public void onEnter() {
		// Skips the base onEnter; only the page resets, so each entry starts at the first image.
		pageIndex = 0;
	}

	@Override
	public void onPointerDown(short x, short y) {
		super.onPointerDown(x, y);

	}

	@Override
	public void draw() {
		super.draw();
		// 绘制新手教程页面
		switch (pageIndex) {
		case 0:
			BitmapCache.drawImageSized(206 + pageIndex, 0, 0, 1280, 720, null);
			BitmapCache.drawText("点击屏幕 下一页", -1, 640, 726, 3);
			break;
		case 1:
			BitmapCache.drawImageSized(206 + pageIndex, 0, 0, 1280, 720, null);
			BitmapCache.drawText("点击屏幕 下一页", -1, 640, 676, 3);
			break;
		case 2:
			BitmapCache.drawImageSized(206 + pageIndex, 0, 0, 1280, 720, null);
			BitmapCache.drawText("点击屏幕 返回主菜单", -1, 640, 726, 3);
			break;
		// Page 3 is never drawn. The first draw after the last tap unloads the pages, switches
		// screens and moves pageIndex to 4, which falls to default, so this case runs only once.
		case 3:
			// 卸载教程图片
			BitmapCache.unloadBitmap(206);
			BitmapCache.unloadBitmap(207);
			BitmapCache.unloadBitmap(208);
		
			// 返回主菜单
			game.setCurrentScreen((byte) 1);
			pageIndex++;
			break;
		default:
			break;
		}
	}

	@Override
	public void onPointerMove(short x, short y) {
		super.onPointerMove(x, y);
	}

	@Override
	public void onPointerUp(short x, short y) {
		super.onPointerUp(x, y);
		// 忽略y < 90的事件
		if (y >= 90 && pageIndex < 3) {
			pageIndex++;
			// 播放按下按钮的声音
			GameState.playSound(GameState.SOUND_CLICK);
		}
	}

}
