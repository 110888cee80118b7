package com.raldario.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import cn.cmgame.billing.api.Billing;

import com.raldario.qin.BattleUnit;
import com.raldario.qin.PlayGame;
import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;

import org.junit.Test;

/**
 * The rules that the battle, the map, the stage end and drawing follow.
 */
public class ScreenRulesTest extends Host {

	static BattleScene battleOn(int selectedLevel) throws InterruptedException {
		start(1);
		GameState.currentLevel = 2;
		GameState.selectedLevel = selectedLevel;
		PlayGame.view.switchScreen((byte) 4);
		return battle();
	}

	static void tick(BattleScene battle, long waveCounter) {
		battle.waveCounter = waveCounter;
		battle.lastFrameTime = 0;
		battle.update();
	}

	/** Foot troops (type ±1) stand 10 px higher than the other types. */
	static int lastFoeFootOffset(BattleScene battle) {
		BattleUnit foe = battle.foes.get(battle.foes.size() - 1);
		return foe.getFootY() - foe.posY;
	}

	@Test
	public void enemiesSpawnOnLevelScaledTicksAtMostEveryHundredMillis() throws Exception {
		BattleScene battle = battleOn(4);
		assertEquals(96, battle.spawnEveryA);
		assertEquals(130, battle.spawnStartA);
		tick(battle, 95);
		assertEquals(0, battle.foes.size());
		tick(battle, 191);
		assertEquals(1, battle.foes.size());
		assertEquals(110, lastFoeFootOffset(battle));
		tick(battle, 3559);
		assertEquals(1, battle.foes.size());
		tick(battle, 3915);
		assertEquals(2, battle.foes.size());
		assertEquals(120, lastFoeFootOffset(battle));

		battle.waveCounter = 191;
		battle.lastFrameTime = System.currentTimeMillis();
		battle.update();
		assertEquals(191, battle.waveCounter);
	}

	@Test
	public void incomePaysEveryNineteenTicksAndPeopleEveryTenthPayout() throws Exception {
		BattleScene battle = battleOn(0);
		GameState.buildingLevels[4] = 1;
		GameState.buildingLevels[2] = 2;
		int money = GameState.money, people = GameState.people;
		battle.incomeTicks = 17;
		tick(battle, 0);
		assertEquals(money, GameState.money);
		battle.incomeCounter = 9;
		tick(battle, 0);
		assertEquals(money + 30, GameState.money);
		assertEquals(people + 3, GameState.people);
		assertEquals(0, battle.incomeCounter);
	}

	@Test
	public void buildingNeedsMoreThanHundredMoneyAndMostKindsOnce() throws Exception {
		BattleScene battle = battleOn(0);
		frames(21);
		GameState.money = 100;
		tap(290, 215);
		tap(520, 500);
		assertNull(battle.towers[1]);
		GameState.money = 800;
		tap(520, 500);
		assertEquals(7, battle.towers[1].type);
		tap(490, 215);
		tap(520, 500);
		assertNull(battle.towers[2]);
		tap(520, 300);
		assertEquals(10, battle.towers[2].type);
		tap(690, 215);
		tap(520, 300);
		assertEquals(10, battle.towers[3].type);
	}

	@Test
	public void levelSelectTakesOnlyReachedPointsAndLaterOnesWithTheFullGame() throws Exception {
		start(2);
		frames(1);
		tap(813, 279);
		assertEquals(2, GameView.currentScreen);

		GameState.currentLevel = 4;
		GameState.trialMode = true;
		tap(870, 335);
		assertEquals(9, GameView.currentScreen);
		assertEquals(2, GameState.selectedLevel);

		PlayGame.view.switchScreen((byte) 2);
		GameState.trialMode = false;
		Billing.answer(1);
		tap(870, 335);
		frames(1);
		assertTrue(GameState.trialMode);
		assertEquals(9, GameView.currentScreen);
		assertEquals(1, GameState.selectedLevel);
	}

	static void winAndTapNext(BattleScene battle) throws InterruptedException {
		frames(21);
		GameState.enemyBaseHealth = 0;
		framesUntil(() -> battle.introPhase == 6);
		tap(630, 520);
		framesUntil(() -> GameView.currentScreen != 4);
	}

	@Test
	public void nextStageIsFreeAfterTheFirstStageAndWithTheFullGame() throws Exception {
		BattleScene battle = battleOn(0);
		winAndTapNext(battle);
		assertEquals(9, GameView.currentScreen);
		assertEquals(1, GameState.selectedLevel);

		GameState.trialMode = true;
		PlayGame.view.switchScreen((byte) 4);
		winAndTapNext(battle);
		assertEquals(9, GameView.currentScreen);
		assertEquals(2, GameState.selectedLevel);
	}

	@Test
	public void drawImageAnchorsAndRotatesItsImage() {
		start(1);
		GameState.backCanvas.drawColor(Color.BLACK);
		int blue = 0x0277BD;
		BitmapCache.drawImage(107, 200, 200, 0, 20);
		assertEquals(blue, pixel(201, 201));
		assertEquals(0, pixel(199, 199));
		BitmapCache.drawImage(107, 640, 360, 0, 3);
		assertEquals(blue, pixel(591, 316));
		assertEquals(0, pixel(589, 314));
		BitmapCache.drawImage(107, 1000, 600, 0, 40);
		assertEquals(blue, pixel(999, 599));
		assertEquals(0, pixel(1001, 601));
		BitmapCache.drawImage(107, 300, 700, 0, 33);
		assertEquals(blue, pixel(251, 611));
		assertEquals(0, pixel(249, 609));
		BitmapCache.drawImage(107, 100, 400, 3, 20);
		assertEquals(blue, pixel(188, 498));
		assertEquals(0, pixel(192, 450));
	}

	@Test
	public void restartDialogNoKeepsProgressAndButtonsWaitForIt() throws Exception {
		start(1);
		GameState.firstRun = false;
		GameState.currentLevel = 6;
		tap(1100, 500);
		assertTrue(GameState.restartDialogShown);
		tap(400, 500);
		assertEquals(1, GameView.currentScreen);
		tap(880, 420);
		assertFalse(GameState.restartDialogShown);
		assertEquals(6, GameState.currentLevel);
		assertEquals(1, GameView.currentScreen);
	}
}
