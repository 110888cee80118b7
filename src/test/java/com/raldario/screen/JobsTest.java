/*
 * Plays each job end to end. Host starts Main on a chosen screen, and the test drives it with
 * logical taps, drags, back keys and frames. It then checks GameView.currentScreen, static
 * GameState fields, the saved preferences, toasts and back-buffer pixels. Waits are skipped by
 * zeroing a timer field such as lastTickMillis, lastFrameTime or lastEffectMillis before a frame,
 * so a timed step runs on that frame. Host.start makes billing fail; tests that need a purchase to
 * succeed call Billing.answer(1) first.
 */
package com.raldario.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.cmgame.billing.api.Billing;

import com.raldario.qin.BattleUnit;
import com.raldario.qin.Main;
import com.raldario.qin.PlayGame;
import com.raldario.qin.Tower;
import com.raldario.render.GameState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One test for each job in jobs.md, through the program's own joins.
 */
public class JobsTest extends Host {

	/**
	 * Opens the preferences file that saveData and loadData use, so tests can seed keys and read
	 * them back.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("date", Context.MODE_PRIVATE);
	}

	/** Starts a battle past its 20 intro frames, on a level without the tutorial. */
	static Main battleOnLevel(int currentLevel) throws InterruptedException {
		// currentLevel is set before switching to screen 4, so the battle starts with that level.
		// Level 2 and above skip the tutorial that level 1 runs.
		Main main = start(1);
		GameState.currentLevel = currentLevel;
		PlayGame.view.switchScreen((byte) 4);
		// no income during the test unless the test asks for it
		battle().incomeTicks = -100000;
		frames(21);
		return main;
	}

	/** Lets a tower's ~3 s of 100 ms ticks pass at once. */
	static void finish(Tower tower) throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			// Zeroing before each frame makes every frame a due tick, and 30 such ticks finish any
			// one tower step.
			tower.lastTickMillis = 0;
			frames(1);
		}
	}

	/**
	 * Checks the box from left to right-1 and from top to bottom-1, compares RGB only because
	 * pixel masks off alpha, and returns at the first match.
	 */
	static boolean anyPixel(int color, int left, int top, int right, int bottom) {
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++)
				if (pixel(x, y) == color)
					return true;
		return false;
	}

	@Test
	public void job01_launchShowsLogoThenOpensMainAndFinishes() throws Exception {
		// The splash waits about three seconds, so launch takes at least 3000 ms. The logo
		// activity finishes, and the intent it started names Main.
		long before = System.currentTimeMillis();
		Main main = PlayGame.launch();
		assertTrue(System.currentTimeMillis() - before >= 3000);
		assertTrue(((android.view.ViewGroup) PlayGame.logo.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
		assertTrue(PlayGame.logo.isFinishing());
		assertEquals(Main.class.getName(), main.getIntent().getComponent().getClassName());
	}

	@Test
	public void job02_mainSetsUpWindowBufferFontSoundAndLoadsSavedData() {
		// Saved levelcount 6 and levelmax 2 come back as currentLevel and unlockedLevels.
		prefs().edit().putBoolean("sk2", true).putInt("levelcount", 6).putInt("levelmax", 2).commit();
		// The typeface is cleared first, so the non-null check shows that Main sets it again.
		GameState.typeface = null;
		Main main = start(1);
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(1280, GameState.backBuffer.getWidth());
		assertEquals(720, GameState.backBuffer.getHeight());
		assertNotNull(GameState.typeface);
		assertSame(GameState.typeface, GameState.textPaint.getTypeface());
		assertNotNull(GameState.soundPlayer);
		assertTrue(GameState.musicEnabled && GameState.soundEnabled);
		assertTrue(GameState.showHud);
		assertEquals(6, GameState.currentLevel);
		assertEquals(2, GameState.unlockedLevels);
	}

	@Test
	public void job03_openingRunsItsPhasesThenShowsTheMenu() throws Exception {
		// Zeroing lastFrameTime moves the opening on every frame. The loop stops when it leaves
		// screen 0 or after 200 frames, and it should end at phase 11 on the menu.
		start(0);
		OpeningScreen opening = (OpeningScreen) screen(0);
		for (int i = 0; i < 200 && GameView.currentScreen == 0; i++) {
			opening.lastFrameTime = 0;
			frames(1);
		}
		assertEquals(11, opening.phase);
		assertEquals(1, GameView.currentScreen);
		frames(1);
		assertEquals(0x1565C0, pixel(1010, 600));
	}

	@Test
	public void job04_menuButtonsOpenTheirScreensAndDialogs() throws Exception {
		start(1);
		frames(1);
		// While pressed, the button at 1100,500 draws 0xFF8F00 at 1010,600. With currentLevel 1
		// the release goes straight to screen 2 and stores false under "one".
		PlayGame.touch(MotionEvent.ACTION_DOWN, 1100, 500);
		frames(1);
		assertEquals(0xFF8F00, pixel(1010, 600));
		PlayGame.touch(MotionEvent.ACTION_UP, 1100, 500);
		assertEquals(2, GameView.currentScreen);
		assertFalse(prefs().getBoolean("one", true));

		PlayGame.view.switchScreen((byte) 1);
		frames(1);
		assertEquals(0x1565C0, pixel(1010, 600));
		// 400,500 opens screen 7. A tap at 640,50 leaves it open, and one at 640,400 returns to
		// the menu.
		tap(400, 500);
		assertEquals(7, GameView.currentScreen);
		tap(640, 50);
		assertEquals(7, GameView.currentScreen);
		tap(640, 400);
		assertEquals(1, GameView.currentScreen);

		tap(760, 500);
		assertEquals(5, GameView.currentScreen);
		// Screen 5 needs three taps at 640,400, each followed by a frame, before it returns to the
		// menu.
		for (int i = 0; i < 3; i++) {
			tap(640, 400);
			frames(1);
		}
		assertEquals(1, GameView.currentScreen);

		tap(580, 500);
		assertTrue(toast().contains("更多游戏"));

		// The exit button shows its dialog, and 880,420 closes it without exiting (in RulesTest,
		// 390,420 is the confirm).
		tap(220, 500);
		assertTrue(GameState.exitDialogShown);
		tap(880, 420);
		assertFalse(GameState.exitDialogShown);

		tap(940, 500);
		assertEquals(2, GameView.currentScreen);

		PlayGame.view.switchScreen((byte) 1);
		// With currentLevel 7 the same button asks first. Confirming resets currentLevel and the
		// saved levelcount to 1 and opens screen 2.
		GameState.currentLevel = 7;
		tap(1100, 500);
		assertTrue(GameState.restartDialogShown);
		tap(390, 420);
		assertFalse(GameState.restartDialogShown);
		assertEquals(1, GameState.currentLevel);
		assertEquals(1, prefs().getInt("levelcount", 0));
		assertEquals(2, GameView.currentScreen);
	}

	@Test
	public void job05_topRightIconsToggleMusicAndSound() throws Exception {
		start(1);
		frames(1);
		// Pixels 1208,3 and 1118,3 sample the music and sound icons. Each draws 0x616161 while its
		// setting is off.
		assertEquals(0x2E7D32, pixel(1208, 3));
		tap(1240, 30);
		frames(1);
		assertFalse(GameState.musicEnabled);
		assertEquals(0x616161, pixel(1208, 3));
		tap(1240, 30);
		assertTrue(GameState.musicEnabled);

		assertEquals(0x1565C0, pixel(1118, 3));
		tap(1150, 30);
		frames(1);
		assertFalse(GameState.soundEnabled);
		assertEquals(0x616161, pixel(1118, 3));
		tap(1150, 30);
		assertTrue(GameState.soundEnabled);
	}

	@Test
	public void job06_pauseShowsItsNoticeAndTheNextTapResumes() throws Exception {
		start(1);
		// Pausing the activity sets paused. The next frame draws pixel 0 at 20,20 and 0xFFFFFF
		// inside the box, and any tap resumes.
		PlayGame.controller.pause();
		assertTrue(GameState.paused);
		frames(1);
		assertEquals(0, pixel(20, 20));
		assertTrue(anyPixel(0xFFFFFF, 300, 220, 980, 320));
		tap(400, 500);
		assertFalse(GameState.paused);
		assertEquals(1, GameView.currentScreen);

		// Losing the surface pauses the game as well.
		PlayGame.view.surfaceDestroyed(PlayGame.view.getHolder());
		assertTrue(GameState.paused);
	}

	@Test
	public void job07_backKeyActsOnTheCurrentScreen() throws Exception {
		start(1);
		// On the menu, back opens a dialog whose negative button only toasts the cancel.
		back();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		frames(1);
		assertEquals("取消退出", toast());

		// On screen 2, back returns to the menu. In a battle, back sets resultShown.
		PlayGame.view.switchScreen((byte) 2);
		back();
		assertEquals(1, GameView.currentScreen);

		PlayGame.view.switchScreen((byte) 4);
		frames(21);
		back();
		assertTrue(BattleScene.resultShown);

		// On the shop, back leaves to the battle and clears resultShown, as the shop's back button
		// does.
		PlayGame.view.setCurrentScreen((byte) 6);
		back();
		assertEquals(4, GameView.currentScreen);
		assertFalse(BattleScene.resultShown);

		// While paused, back changes neither the screen nor resultShown.
		GameState.paused = true;
		back();
		assertEquals(4, GameView.currentScreen);
		assertFalse(BattleScene.resultShown);
	}

	@Test
	public void job08_levelSelectPlaysOpenPointsAndBillsTheRest() throws Exception {
		start(2);
		// With currentLevel 3 the tile at 870,335 is billed as item 006, and it fails under Host's
		// answer. The tile at 735,300 sets selectedLevel 0 and opens screen 9.
		GameState.currentLevel = 3;
		frames(1);
		tap(870, 335);
		frames(1);
		assertEquals("购买道具：[006] 失败！", toast());
		assertEquals(2, GameView.currentScreen);

		tap(735, 300);
		assertEquals(9, GameView.currentScreen);
		assertEquals(0, GameState.selectedLevel);
	}

	@Test
	public void job09_loadingScreenLeadsToTheBattleOrTheMenu() throws Exception {
		start(1);
		PlayGame.view.switchScreen((byte) 9);
		// Screen 9 stays for 11 frames and switches on the 12th: to the battle, or to the menu
		// when returnToMenu is set, which it clears.
		frames(11);
		assertEquals(9, GameView.currentScreen);
		frames(1);
		assertEquals(4, GameView.currentScreen);

		GameState.returnToMenu = true;
		PlayGame.view.switchScreen((byte) 9);
		frames(12);
		assertEquals(1, GameView.currentScreen);
		assertFalse(GameState.returnToMenu);
	}

	@Test
	public void job10_tutorialGuidesTheFirstLevelStepByStep() throws Exception {
		start(4);
		BattleScene battle = battle();
		frames(21);
		// On level 1 the pause button at 1230,670 is ignored, and each tap must hit what the
		// current step asks for.
		tap(1230, 670);
		assertFalse(BattleScene.resultShown);
		tap(490, 215);
		assertEquals(1, battle.tutorialStep);
		frames(3);
		tap(1100, 120);
		assertEquals(2, battle.selectedSlot);
		tap(750, 270);
		assertEquals(2, battle.tutorialStep);

		// Finishing the build sets tutorialReady, and the tap at 360,680 then sends one ally.
		finish(battle.towers[2]);
		assertTrue(battle.tutorialReady);
		tap(360, 680);
		assertEquals(3, battle.tutorialStep);
		assertEquals(1, battle.allies.size());

		// The leftward drag moves to step 4 and spawns five foes. 920,45 starts the volley, and
		// the next frame moves to step 6.
		drag(1100, 400, 0, 400);
		assertEquals(4, battle.tutorialStep);
		assertEquals(5, battle.foes.size());
		frames(1);
		tap(920, 45);
		assertEquals(5, battle.tutorialStep);
		assertTrue(GameState.volleyActive);
		frames(1);
		assertEquals(6, battle.tutorialStep);
	}

	@Test
	public void job11_buildUpgradeAndDemolishTowers() throws Exception {
		battleOnLevel(2);
		BattleScene battle = battle();
		// 290,215 selects slot 1, and 520,500 builds a type 7 tower there for 1 person and 100
		// money.
		tap(290, 215);
		assertEquals(1, battle.selectedSlot);
		int people = GameState.people, money = GameState.money;
		tap(520, 500);
		Tower tower = battle.towers[1];
		assertEquals(7, tower.type);
		assertEquals(people - 1, GameState.people);
		assertEquals(money - 100, GameState.money);
		finish(tower);
		assertEquals(1, tower.state);
		assertEquals(1, GameState.buildingLevels[1]);

		// Upgrading at 280,90 is refused while cityLevel is 0: the state stays 1 and the selection
		// closes.
		tap(290, 215);
		tap(280, 90);
		assertEquals(1, tower.state);
		assertEquals(-1, battle.selectedSlot);

		// The slot 4 tower's upgrade raises cityLevel to 1, and after that the slot 1 upgrade goes
		// through.
		tap(90, 400);
		tap(80, 270);
		assertEquals(2, battle.towers[4].state);
		finish(battle.towers[4]);
		assertEquals(1, GameState.cityLevel);

		tap(290, 215);
		people = GameState.people;
		money = GameState.money;
		tap(280, 90);
		assertEquals(2, tower.state);
		assertEquals(people - 1, GameState.people);
		// The upgrade costs 1 person and tower.price in money.
		assertEquals(money - tower.price, GameState.money);
		finish(tower);
		assertEquals(1, tower.level);
		assertEquals(2, GameState.buildingLevels[1]);

		// 440,240 demolishes. After the 30 ticks and one more frame, the slot is null and
		// buildingLevels[1] is 0.
		tap(290, 215);
		tap(440, 240);
		assertEquals(3, tower.state);
		finish(tower);
		frames(1);
		assertEquals(null, battle.towers[1]);
		assertEquals(0, GameState.buildingLevels[1]);

		tap(290, 215);
		assertEquals(1, battle.selectedSlot);
		// With a slot selected, a tap at 1100,120 closes the selection.
		tap(1100, 120);
		assertEquals(-1, battle.selectedSlot);
	}

	@Test
	public void job12_troopsMarchFightAndHitTheBases() throws Exception {
		battleOnLevel(2);
		BattleScene battle = battle();
		tap(690, 215);
		tap(750, 270);
		finish(battle.towers[3]);
		int money = GameState.money;
		// A troop sent at 360,680 costs 100 money and needs the finished tower in slot 3.
		tap(360, 680);
		assertEquals(1, battle.allies.size());
		assertEquals(money - 100, GameState.money);

		// waveCounter 199 with lastFrameTime zeroed makes the next frame spawn one foe.
		battle.waveCounter = 199;
		battle.lastFrameTime = 0;
		frames(1);
		assertEquals(1, battle.foes.size());
		BattleUnit ally = battle.allies.get(0);
		BattleUnit foe = battle.foes.get(0);
		// Putting the foe 60 px ahead brings both units into reach, so each enters state 1 on the
		// next frame. The fight then runs until at least one of them is gone.
		foe.posX = ally.posX + 60;
		frames(1);
		assertEquals(1, ally.state);
		assertEquals(1, foe.state);
		framesUntil(() -> battle.foes.size() + battle.allies.size() < 2);
		assertTrue(battle.foes.size() + battle.allies.size() < 2);

		// An ally placed at x 2200 damages the enemy base within the ten seconds.
		BattleUnit raider = new BattleUnit(1, 2200, 300);
		battle.allies.add(raider);
		int enemyBase = GameState.enemyBaseHealth;
		framesUntil(() -> GameState.enemyBaseHealth < enemyBase);
		assertTrue(GameState.enemyBaseHealth < enemyBase);

		money = GameState.money;
		// incomeTicks 18 with lastFrameTime zeroed pays 15 money on the next frame. battleOnLevel
		// had held income back.
		battle.incomeTicks = 18;
		battle.lastFrameTime = 0;
		frames(1);
		assertEquals(money + 15, GameState.money);
	}

	@Test
	public void job13_boughtSkillsShieldHasteAndVolley() throws Exception {
		Main main = start(1);
		// With billing paid, messages 2 to 4 (shop indexes) buy the three skills before the battle
		// starts.
		Billing.answer(1);
		for (int mode = 2; mode <= 4; mode++)
			main.handler.sendEmptyMessage(mode);
		GameState.currentLevel = 2;
		PlayGame.view.switchScreen((byte) 4);
		frames(21);
		BattleScene battle = battle();

		tap(520, 45);
		assertTrue(GameState.defenseActive);
		// effectTicks1 99 with lastEffectMillis zeroed ends the shield on the next frame.
		battle.effectTicks1 = 99;
		battle.lastEffectMillis = 0;
		frames(1);
		assertFalse(GameState.defenseActive);

		tap(720, 45);
		assertTrue(GameState.hasteActive);

		// A foe at 2250 is hit by the volley. When effectTicks3 runs out the volley ends, and the
		// foe is in state 2, the death state.
		BattleUnit foe = new BattleUnit(-1, 2250, 300);
		battle.foes.add(foe);
		tap(920, 45);
		assertTrue(GameState.volleyActive);
		battle.effectTicks3 = 9;
		battle.lastEffectMillis = 0;
		frames(1);
		assertFalse(GameState.volleyActive);
		assertEquals(2, foe.state);
	}

	/** A swipe whose press lasts the given time: no frame is drawn before the release. */
	static void swipe(int x1, int x2, int millis) throws InterruptedException {
		PlayGame.touch(MotionEvent.ACTION_DOWN, x1, 400);
		// The sleep is the press time, and no frame runs between press and release.
		Thread.sleep(millis);
		PlayGame.touch(MotionEvent.ACTION_MOVE, x2, 400);
		PlayGame.touch(MotionEvent.ACTION_UP, x2, 400);
	}

	@Test
	public void job14_dragScrollsTheBattlefieldWithinItsBounds() throws Exception {
		battleOnLevel(2);
		// A quick 400 px drag to the left shows as offsetX -400 after one frame.
		swipe(1100, 700, 0);
		frames(1);
		assertEquals(-400, (int) GameState.offsetX);

		// A 1000 px drag from -400 would pass -1250, and scrollX stops there.
		swipe(1100, 100, 0);
		assertEquals(-1250, (int) GameState.scrollX);
		frames(1);

		// A 100 ms, 200 px drag to the right sets scrollX to -1050, and ten frames later it has
		// moved on by 256.
		swipe(300, 500, 100);
		assertEquals(-1050, (int) GameState.scrollX);
		frames(10);
		assertEquals(-1050 + 256, (int) GameState.scrollX);
	}

	@Test
	public void job15_pauseMenuContinuesOrQuits() throws Exception {
		battleOnLevel(2);
		// The pause button sets resultShown, and 600,330 continues. After back, 900,245 also
		// closes it. 600,430 quits through screen 9 to the menu.
		tap(1230, 670);
		assertTrue(BattleScene.resultShown);
		frames(1);
		assertEquals(0x2E7D32, pixel(510, 310));
		tap(600, 330);
		assertFalse(BattleScene.resultShown);

		back();
		tap(900, 245);
		assertFalse(BattleScene.resultShown);

		back();
		tap(600, 430);
		assertEquals(9, GameView.currentScreen);
		frames(12);
		assertEquals(1, GameView.currentScreen);
	}

	@Test
	public void job16_winAdvancesProgressAndShowsTheStageEnd() throws Exception {
		battleOnLevel(4);
		GameState.selectedLevel = 3;
		BattleScene battle = battle();
		// The win shows on the next frame: currentLevel goes from 4 to 5, and with selectedLevel 3
		// unlockedLevels becomes 2.
		GameState.enemyBaseHealth = 0;
		frames(1);
		assertEquals(5, GameState.currentLevel);
		assertEquals(2, GameState.unlockedLevels);
		assertTrue(BattleScene.resultShown);
		// At introPhase 6, the button at 630,520 is billed as 006 and fails here, so the phase
		// stays. 630,630 leaves for screen 2.
		framesUntil(() -> battle.introPhase == 6);
		assertEquals(0xFFD600, pixel(565, 311));
		tap(630, 520);
		frames(1);
		assertEquals("购买道具：[006] 失败！", toast());
		assertEquals(6, battle.introPhase);
		tap(630, 630);
		framesUntil(() -> GameView.currentScreen != 4);
		assertEquals(2, GameView.currentScreen);

		// With selectedLevel 23, a win sets victory, and 640,400 goes through screen 9 to the
		// menu.
		GameState.selectedLevel = 23;
		PlayGame.view.switchScreen((byte) 4);
		frames(21);
		GameState.enemyBaseHealth = 0;
		frames(2);
		assertTrue(GameState.victory);
		tap(640, 400);
		assertEquals(9, GameView.currentScreen);
		frames(12);
		assertEquals(1, GameView.currentScreen);
	}

	@Test
	public void job17_loseOffersRetryOrMenu() throws Exception {
		battleOnLevel(2);
		BattleScene battle = battle();
		GameState.selectedLevel = 5;
		// The loss screen answers once fadeAlpha reaches 255. 470,480 retries the same
		// selectedLevel through screen 9, and 810,480 leads to the menu.
		GameState.baseHealth = 0;
		framesUntil(() -> battle.fadeAlpha == 255);
		assertEquals(255, battle.fadeAlpha);
		tap(470, 480);
		assertEquals(9, GameView.currentScreen);
		frames(12);
		assertEquals(4, GameView.currentScreen);
		assertEquals(5, GameState.selectedLevel);

		frames(21);
		GameState.baseHealth = 0;
		framesUntil(() -> battle.fadeAlpha == 255);
		tap(810, 480);
		frames(12);
		assertEquals(1, GameView.currentScreen);
	}

	@Test
	public void job18_shopBillsTheChosenItemOnce() throws Exception {
		battleOnLevel(2);
		tap(90, 530);
		assertEquals(6, GameView.currentScreen);
		// 620,230 lies in item3Rect (527 to 747, 121 to 341), so selectedIndex is 2, billed as
		// 003.
		tap(620, 230);
		// The two confirm taps come without a frame between them. The first sets levelCleared,
		// which blocks the second, so only one toast shows. The failed answer then clears the
		// flag.
		for (int i = 0; i < 2; i++) {
			PlayGame.touch(MotionEvent.ACTION_DOWN, 1100, 640);
			PlayGame.touch(MotionEvent.ACTION_UP, 1100, 640);
		}
		frames(1);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("购买道具：[003] 失败！", toast());
		assertFalse(GameState.levelCleared);
		back();
		assertEquals(4, GameView.currentScreen);
	}

	@Test
	public void shopStillBillsAfterAnOwnedSkillIsConfirmed() throws Exception {
		battleOnLevel(2);
		Billing.answer(1);
		tap(90, 530);
		// 870,230 is item 4, index 3. Confirming it again only toasts that the skill is active,
		// yet item 1 at 150,230 still bills after that.
		tap(870, 230);
		tap(1100, 640);
		frames(1);
		assertEquals("购买道具：[004] 成功！", toast());
		tap(1100, 640);
		frames(1);
		assertEquals("当前技能已激活", toast());
		tap(150, 230);
		tap(1100, 640);
		frames(1);
		assertEquals("购买道具：[001] 成功！", toast());
	}

	@Test
	public void job19_billingAnswersGrantOrRefuse() throws Exception {
		Main main = start(1);
		int people = GameState.people, money = GameState.money;
		Billing.answer(1);
		// With billing paid, messages 0 and 1 together add 1000 people and 1000 money.
		main.handler.sendEmptyMessage(0);
		main.handler.sendEmptyMessage(1);
		frames(1);
		assertEquals(people + 1000, GameState.people);
		assertEquals(money + 1000, GameState.money);
		assertEquals("购买道具：[002] 成功！", toast());

		// Message 3 saves sk2, and sending it again only toasts that the skill is active.
		main.handler.sendEmptyMessage(3);
		frames(1);
		assertTrue(prefs().getBoolean("sk2", false));
		main.handler.sendEmptyMessage(3);
		frames(1);
		assertEquals("当前技能已激活", toast());

		// Message 5 sets trialMode and selectedLevel 1, saves buy_isGame and opens screen 9.
		main.handler.sendEmptyMessage(5);
		frames(1);
		assertTrue(GameState.trialMode);
		assertEquals(1, GameState.selectedLevel);
		assertEquals(9, GameView.currentScreen);
		assertTrue(prefs().getBoolean("buy_isGame", false));
	}

	@Test
	public void job20_saveAndLoadKeepFlagsAndProgress() throws Exception {
		Main main = start(1);
		GameState.debugMode = true;
		GameState.currentLevel = 9;
		GameState.unlockedLevels = 3;
		GameState.firstRun = false;
		// With saved keys present, loadData restores what saveData wrote, debugMode included, and
		// levelcount holds currentLevel.
		main.saveData();
		GameState.debugMode = false;
		GameState.currentLevel = 1;
		GameState.unlockedLevels = 1;
		GameState.firstRun = true;
		main.loadData();
		assertTrue(GameState.debugMode);
		assertEquals(9, GameState.currentLevel);
		assertEquals(3, GameState.unlockedLevels);
		assertFalse(GameState.firstRun);
		assertEquals(9, prefs().getInt("levelcount", 0));
	}
}
