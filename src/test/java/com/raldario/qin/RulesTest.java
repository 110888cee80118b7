/*
 * Builds Tower and BattleUnit objects directly on a started Main, drives their update, strike and
 * projectile steps by hand, and checks the GameState counters they change. Each test begins with
 * Host.start, which puts back the static flags that earlier tests changed. Tower steps are forced
 * by zeroing lastTickMillis, so no test waits in real time. The payment, load and exit tests go
 * through PayCallback, Main and taps instead.
 */
package com.raldario.qin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;

import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;
import com.raldario.screen.BattleScene;
import com.raldario.screen.Host;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules that towers, units, payments and saved data follow.
 */
public class RulesTest extends Host {

	/**
	 * Zeroing lastTickMillis before each update makes enough time look elapsed, so each update
	 * call counts as one tick.
	 */
	static void ticks(Tower tower, int n) {
		for (int i = 0; i < n; i++) {
			tower.lastTickMillis = 0;
			tower.update();
		}
	}

	@Test
	public void towerStatesStepAfterThirtyTicks() {
		start(4);
		Tower house = new Tower(10, 0, 0);
		int people = GameState.people;
		// 29 ticks leave state 0 and the 30th completes the build, so one step takes exactly 30
		// ticks. For this tower the finished build raises buildingLevels[2] to 1 and people by 5.
		ticks(house, 29);
		assertEquals(0, house.state);
		ticks(house, 1);
		assertEquals(1, house.state);
		assertEquals(1, GameState.buildingLevels[2]);
		assertEquals(people + 5, GameState.people);

		// State 2 upgrades: 30 ticks later level goes from 0 to 1 and buildingLevels[2] from 1 to
		// 2.
		house.setState(2);
		ticks(house, 30);
		assertEquals(1, house.level);
		assertEquals(2, GameState.buildingLevels[2]);

		// State 3 demolishes. With buildingLevels[2] forced to 5 it drops to 3 and the tower's
		// state becomes -1. Another 30 ticks on the removed tower change nothing.
		house.setState(3);
		GameState.buildingLevels[2] = 5;
		ticks(house, 30);
		assertEquals(-1, house.state);
		assertEquals(3, GameState.buildingLevels[2]);
		ticks(house, 30);
		assertEquals(3, GameState.buildingLevels[2]);

		// Building and then demolishing this tower brings buildingLevels[1] back to 0 and takes
		// the preset buildingCounts[1] from 1 to 0.
		Tower mages = new Tower(7, 0, 1);
		GameState.buildingCounts[1] = 1;
		ticks(mages, 30);
		mages.setState(3);
		ticks(mages, 30);
		assertEquals(0, GameState.buildingLevels[1]);
		assertEquals(0, GameState.buildingCounts[1]);

		// For this tower, finishing the state 2 step raises GameState.cityLevel to 1.
		Tower castle = new Tower(1, 0, 4);
		ticks(castle, 30);
		assertEquals(1, castle.state);
		castle.setState(2);
		ticks(castle, 30);
		assertEquals(1, GameState.cityLevel);
	}

	@Test
	public void upgradeIsAffordableOnlyWhenIdlePaidForAndBelowTheCastle() {
		start(4);
		Tower tower = new Tower(7, 0, 1);
		// This baseline passes: state 1, money 100, people 1, cityLevel 1. Each later block
		// changes one input and expects false.
		tower.state = 1;
		GameState.money = 100;
		GameState.people = 1;
		GameState.cityLevel = 1;
		assertTrue(tower.isAffordable());
		tower.state = 2;
		assertFalse(tower.isAffordable());
		tower.state = 1;
		// Money 99 fails and 100 passes, so 100 is the least that pays for this upgrade.
		GameState.money = 99;
		assertFalse(tower.isAffordable());
		GameState.money = 100;
		GameState.people = 0;
		assertFalse(tower.isAffordable());
		GameState.people = 1;
		// With cityLevel 0 the upgrade is refused, which is the "below the castle" rule.
		GameState.cityLevel = 0;
		assertFalse(tower.isAffordable());

		// The castle is affordable in state 1, but not once its level is set to 2 while cityLevel
		// is 1.
		Tower castle = new Tower(1, 1, 4);
		castle.state = 1;
		assertTrue(castle.isAffordable());
		castle.level = 2;
		assertFalse(castle.isAffordable());
	}

	@Test
	public void meleeTargetsInReachStrikesAndHitsTheBases() {
		start(4);
		// An ally at x 1000 reaches a foe at 1070 but not one at 1200. A type 2 unit at the same
		// spot does reach 1200.
		BattleUnit ally = new BattleUnit(1, 1000, 300);
		BattleUnit foe = new BattleUnit(-1, 1070, 300);
		assertTrue(ally.getAttackRect().intersect(foe.getRect()));
		assertFalse(ally.getAttackRect().intersect(new BattleUnit(-1, 1200, 300).getRect()));
		assertTrue(new BattleUnit(2, 1000, 300).getAttackRect().intersect(new BattleUnit(-1, 1200, 300).getRect()));

		// One ally strike leaves the foe at 12. The foe's strike leaves the ally at 15 while
		// defenseActive is set, and the next undefended strike cuts it to 12.
		ally.setTarget(foe);
		ally.strikeTarget();
		assertEquals(12, foe.health);
		GameState.defenseActive = true;
		foe.setTarget(ally);
		foe.strikeTarget();
		assertEquals(15, ally.health);
		GameState.defenseActive = false;
		foe.strikeTarget();
		assertEquals(12, ally.health);
		// A strike on a foe at 3 health clears the target. A unit in state 1 with no target falls
		// back to state 0 when it strikes.
		foe.health = 3;
		ally.strikeTarget();
		assertNull(ally.target);
		ally.setState(1);
		ally.strikeTarget();
		assertEquals(0, ally.state);

		// A striker with no target hits the opposite base: 3 from a melee unit at 2200 or 920, and
		// 18 more from the type 5 unit. Hitting the enemy base leaves leftMarkerTimer at 0.
		int enemyBase = GameState.enemyBaseHealth, ownBase = GameState.baseHealth;
		new BattleUnit(1, 2200, 300).strikeTarget();
		assertEquals(enemyBase - 3, GameState.enemyBaseHealth);
		assertEquals(0, BattleScene.current.leftMarkerTimer);
		BattleUnit ladder = new BattleUnit(5, 2200, 300);
		assertSame(BitmapCache.ladderBitmaps[8], ladder.walkFrames[8]);
		ladder.strikeTarget();
		assertEquals(enemyBase - 3 - 18, GameState.enemyBaseHealth);
		new BattleUnit(-1, 920, 300).strikeTarget();
		assertEquals(ownBase - 3, GameState.baseHealth);
	}

	@Test
	public void projectilesHitTheirTargetOrTheBase() {
		start(4);
		// Ranged damage lands on a later drawProjectile call. Two calls do nothing, the third
		// takes 2 health (15 to 13), and then attackFrame returns to -1.
		BattleUnit archer = new BattleUnit(2, 1000, 300);
		BattleUnit foe = new BattleUnit(-1, 1100, 300);
		archer.setTarget(foe);
		archer.strikeTarget();
		archer.drawProjectile();
		archer.drawProjectile();
		assertEquals(15, foe.health);
		archer.drawProjectile();
		assertEquals(13, foe.health);
		assertEquals(-1, archer.attackFrame);

		BattleUnit ally = new BattleUnit(1, 1000, 300);
		// The type -4 shot lands on the fifth call and takes 14 health, 15 to 1.
		BattleUnit mage = new BattleUnit(-4, 1300, 300);
		mage.setTarget(ally);
		mage.strikeTarget();
		for (int i = 0; i < 4; i++)
			mage.drawProjectile();
		assertEquals(15, ally.health);
		mage.drawProjectile();
		assertEquals(1, ally.health);

		// With no target and state 1, the shot from x 1900 hits the enemy base for 2 after eight
		// calls and sets the unit back to state 0.
		BattleUnit siege = new BattleUnit(2, 1900, 300);
		int enemyBase = GameState.enemyBaseHealth;
		siege.setState(1);
		siege.strikeTarget();
		for (int i = 0; i < 8; i++)
			siege.drawProjectile();
		assertEquals(enemyBase - 2, GameState.enemyBaseHealth);
		assertEquals(0, siege.state);
	}

	@Test
	public void deadUnitsPlaySeventeenDeathFramesThenAreGone() {
		start(4);
		// Starting from -4 health, 16 updates keep the unit in state 2 with health set to 0, and
		// the 17th update sets state -1.
		BattleUnit unit = new BattleUnit(-3, 1500, 300);
		unit.health = -4;
		for (int i = 0; i < 16; i++)
			unit.update();
		assertEquals(2, unit.state);
		assertEquals(0, unit.health);
		unit.update();
		assertEquals(-1, unit.state);
	}

	@Test
	public void paymentResultsGrantFailOrCancel() {
		Main main = start(1);
		// Result 1 in mode 1 adds 1000 money and clears levelCleared, which lets the shop confirm
		// again. Results 2 and 3 only toast failure or cancel and leave the money as it was.
		PayCallback callback = new PayCallback(main);
		GameState.mode = 1;
		int money = GameState.money;
		GameState.levelCleared = true;
		callback.onResult(1, "002", null);
		assertEquals(money + 1000, GameState.money);
		assertFalse(GameState.levelCleared);
		assertEquals("购买道具：[002] 成功！", toast());
		callback.onResult(2, "002", null);
		assertEquals("购买道具：[002] 失败！", toast());
		callback.onResult(3, "002", null);
		assertEquals("购买道具：[002] 取消！", toast());
		assertEquals(money + 1000, GameState.money);
	}

	@Test
	public void loadDataTurnsUnlocksOffAndKeepsProgressWithoutSavedKeys() {
		// With no saved keys, loadData turns debugMode and trialMode off but leaves currentLevel
		// and firstRun unchanged.
		Main main = start(1);
		GameState.debugMode = GameState.trialMode = true;
		GameState.currentLevel = 4;
		GameState.firstRun = false;
		main.loadData();
		assertFalse(GameState.debugMode || GameState.trialMode);
		assertEquals(4, GameState.currentLevel);
		assertFalse(GameState.firstRun);
	}

	@Test
	public void exitPathsSaveThenEndTheProcess() throws Exception {
		final int[] exits = {0};
		// Each System.exit attempt is counted and turned into a SecurityException so the test JVM
		// keeps running. The empty checkPermission lets every other check pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exits[0]++;
				throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			Main main = start(1);
			GameState.currentLevel = 5;
			// The menu's exit button and then the dialog's confirm at 390,420 save levelcount 5
			// before the one exit.
			tap(220, 500);
			tap(390, 420);
			assertEquals(1, exits[0]);
			assertEquals(5, RuntimeEnvironment.getApplication().getSharedPreferences("date", Context.MODE_PRIVATE)
					.getInt("levelcount", 0));

			// Confirming the back-key dialog leads to the exit on the next drawn frame, so the
			// SecurityException can come out of frames and is swallowed there.
			back();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			try {
				frames(1);
			} catch (SecurityException expected) {
			}
			assertEquals(2, exits[0]);
			assertTrue(main.isFinishing());
		} finally {
			// Exits behave normally again for the tests that run later in this JVM.
			System.setSecurityManager(null);
		}
	}
}
