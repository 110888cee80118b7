package com.raldario.screen;

import android.view.MotionEvent;

import cn.cmgame.billing.api.Billing;

import com.raldario.qin.Main;
import com.raldario.qin.PlayGame;
import com.raldario.render.GameState;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: starts Main on a given screen, as the static currentScreen carries over to a new
 * view, after putting back the static game state that earlier tests in this JVM changed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public abstract class Host {

	public static Main start(int screen) {
		GameView.currentScreen = (byte) screen;
		GameState.paused = GameState.exitDialogShown = GameState.restartDialogShown = GameState.returnToMenu = false;
		GameState.victory = GameState.skipMenuReset = GameState.updatesPaused = GameState.levelCleared = false;
		GameState.firstRun = true;
		GameState.currentLevel = GameState.unlockedLevels = 1;
		GameState.selectedLevel = 0;
		Billing.answer(2);
		return PlayGame.start(null);
	}

	public static void frames(int n) throws InterruptedException {
		PlayGame.frames(n);
	}

	public static void tap(int x, int y) throws InterruptedException {
		PlayGame.tap(x, y);
	}

	public static void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
		PlayGame.touch(MotionEvent.ACTION_DOWN, x1, y1);
		PlayGame.touch(MotionEvent.ACTION_MOVE, x2, y2);
		frames(1);
		PlayGame.touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/**
	 * Draws frames until the condition holds, for at most ten seconds. The battle's result
	 * overlays take a step on every frame.
	 */
	public static void framesUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			battle().lastFrameMillis = 0;
			frames(1);
		}
	}

	public static void back() {
		PlayGame.back();
	}

	public static BaseScreen screen(int id) {
		return PlayGame.view.screens[id];
	}

	public static BattleScene battle() {
		return (BattleScene) screen(4);
	}

	public static int pixel(int x, int y) {
		return GameState.backBuffer.getPixel(x, y) & 0xffffff;
	}

	public static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
