/*
 * Hosts the game. onCreate opens the "date" preferences, makes the window full-screen and kept on,
 * records the screen size into GameState, starts the billing library, mirrors its music setting
 * into GameState, shows a GameView and loads saved progress. Purchases arrive through MainHandler,
 * which sets GameState.mode and calls purchase. The billing library then reports to PayCallback,
 * which calls grantPurchase on success. Both purchase and grantPurchase branch on the same mode
 * values 0 to 5, and the back key is routed by GameView.currentScreen.
 */
package com.raldario.qin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.raldario.render.GameState;
import com.raldario.screen.BattleScene;
import com.raldario.screen.GameView;

import dalvik.system.VMRuntime;

public class Main extends Activity {

	GameView gameView;
	public Handler handler = new MainHandler(this);
	public SharedPreferences prefs;
	SharedPreferences.Editor editor;
	final GameInterface.IPayCallback payCallback = new PayCallback(this);

	/**
	 * Runs from onCreate before setContentView, because requestWindowFeature is only accepted
	 * before content is set. GameState.init runs after the screen size has been stored in
	 * GameState.
	 */
	private void initWindow() {
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics DM = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(DM);

		GameState.screenWidth = DM.widthPixels;
		GameState.screenHeight = DM.heightPixels;

		GameState.init(this);
	}

	/**
	 * Picks a billing code from GameState.mode. Modes 2, 3 and 4 skip billing when their flag
	 * (debugMode, showHud, showFps) is already set; they show a toast and clear levelCleared
	 * instead. Modes outside 0 to 5 do nothing.
	 */
	public void purchase() {
		if (GameState.mode == 0) {
			GameInterface.doBilling(this, true, true, "001", null, payCallback);
		}
		if (GameState.mode == 1) {
			GameInterface.doBilling(this, true, true, "002", null, payCallback);
		}
		if (GameState.mode == 2) {
			if (GameState.debugMode == true) {
				Toast.makeText(this, "当前技能已激活", Toast.LENGTH_SHORT).show();
				GameState.levelCleared = false;
			} else {
				GameInterface.doBilling(this, true, true, "003", null,
						payCallback);
			}
		}
		if (GameState.mode == 3) {
			if (GameState.showHud == true) {
				Toast.makeText(this, "当前技能已激活", Toast.LENGTH_SHORT).show();
				GameState.levelCleared = false;
			} else {
				GameInterface.doBilling(this, true, true, "004", null,
						payCallback);
			}
		}
		if (GameState.mode == 4) {
			if (GameState.showFps == true) {
				Toast.makeText(this, "当前技能已激活", Toast.LENGTH_SHORT).show();
				GameState.levelCleared = false;
			} else {
				GameInterface.doBilling(this, true, true, "005", null,
						payCallback);
			}
		}

		if (GameState.mode == 5) {
			GameInterface.doBilling(this, true, false, "006", null, payCallback);
		}
	}

	/**
	 * Applies the item for GameState.mode after a successful payment; for example, mode 1 raises
	 * money from 250 to 1250. Modes 2 to 5 set flags and save through GameState.activity.saveData.
	 * People and money are not among the keys saveData writes.
	 */
	public void grantPurchase() {
		if (GameState.mode == 0) {
			GameState.people = GameState.people + 1000;
			Log.e("", "add people 1000!~");
		}
		if (GameState.mode == 1) {
			GameState.money = GameState.money + 1000;
			Log.e("", "add money 1000!~");
		}
		if (GameState.mode == 2) {
			GameState.debugMode = true;
			GameState.activity.saveData();
			Log.e("", "buy_sk1");
		}
		if (GameState.mode == 3) {
			GameState.showHud = true;
			GameState.activity.saveData();
			Log.e("", "buy_sk2");
		}
		if (GameState.mode == 4) {
			GameState.showFps = true;
			GameState.activity.saveData();
			Log.e("", "buy_sk3");
		}
		// Besides setting its flag, mode 5 resets selectedLevel to 1 and switches GameView to
		// screen 9 before saving.
		if (GameState.mode == 5) {
			GameState.trialMode = true;
			GameState.selectedLevel = 1;
			gameView.switchScreen((byte) 9);
			GameState.activity.saveData();
			Log.e("", "buy_isGame");
		}
	}

	/**
	 * Hands the exit prompt to the billing library; ExitCallback ends the process only on confirm.
	 */
	public void exitGame() {
		GameInterface.exit(this, new ExitCallback(this));
	}

	/**
	 * The menu's exit button opens the exit dialog that MainMenuScreen draws while
	 * exitDialogShown is set.
	 */
	public void openExitDialog() {
		GameState.exitDialogShown = true;
	}

	/**
	 * The key names differ from the GameState fields, so loadData must read the same keys. This
	 * uses the editor created in onCreate and must not run before it.
	 */
	public void saveData() {
		editor.putBoolean("buy_isGame", GameState.trialMode);
		editor.putBoolean("sk1", GameState.debugMode);
		editor.putBoolean("sk2", GameState.showHud);
		editor.putBoolean("sk3", GameState.showFps);
		editor.putInt("levelcount", GameState.currentLevel);
		editor.putInt("levelmax", GameState.unlockedLevels);
		editor.putBoolean("one", GameState.firstRun);
		// commit writes synchronously and returns only once the values are stored.
		editor.commit();
	}

	/**
	 * Boolean flags default to false when their key is absent. levelcount, levelmax and one fall
	 * back to the values already in GameState.
	 */
	public void loadData() {
		GameState.trialMode = prefs.getBoolean("buy_isGame", false);
		GameState.debugMode = prefs.getBoolean("sk1", false);
		GameState.showHud = prefs.getBoolean("sk2", false);
		GameState.showFps = prefs.getBoolean("sk3", false);
		GameState.currentLevel = prefs.getInt("levelcount",
				GameState.currentLevel);
		GameState.unlockedLevels = prefs.getInt("levelmax",
				GameState.unlockedLevels);
		GameState.firstRun = prefs.getBoolean("one", GameState.firstRun);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prefs and editor are created first, because saveData and loadData depend on them; mode 0
		// is MODE_PRIVATE.
		prefs = getSharedPreferences("date", 0);
		editor = prefs.edit();
		initWindow();

		GameInterface.initializeApp(this);

		// Music and sound both follow the billing library's single music setting: both are on or
		// both are off.
		if (GameInterface.isMusicEnabled()) {
			GameState.musicEnabled = true;
			GameState.soundEnabled = true;
		} else {
			GameState.musicEnabled = false;
			GameState.soundEnabled = false;
		}

		gameView = new GameView(this);

		setContentView(gameView);
		// GameView is constructed before the saved data is loaded into GameState.
		loadData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for the back key on every screen, even while paused, so the default back
		// handling never closes the activity; other keys return false.
		boolean usedEvent = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// the back key acts on the current screen unless the game is paused
			if (!GameState.paused) {
				// Screen 1 asks to exit, screens 2, 5, 7 and 8 return to screen 1, screen 4 sets
				// resultShown, and screen 6 goes back to 4 with resultShown cleared.
				switch (GameView.currentScreen) {
				case 1:
					exitGame();
					break;
				case 2:
				case 5:
				case 7:
				case 8:
					gameView.switchScreen((byte) 1);
					break;
				case 4:
					BattleScene.resultShown = true;
					break;
				case 6:
					gameView.setCurrentScreen((byte) 4);
					BattleScene.resultShown = false;
					break;
				default:
					break;
				}
			}
			break;

		default:
			usedEvent = false;
		}
		return usedEvent;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Setting paused stops onKeyDown from acting on back, and this class never clears it.
		GameState.paused = true;

		if (GameState.musicPlayer != null)
			GameState.musicPlayer.pause();
	}

}
