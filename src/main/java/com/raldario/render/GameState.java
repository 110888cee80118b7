/*
 * Holds the game's shared state as static fields: a fixed 1280x720 back buffer with its canvas,
 * paint and scale matrix, along with progress, battle flags, and sound and music players. Screens
 * draw into backCanvas in 1280x720 coordinates, and drawBackBuffer then scales the whole buffer
 * onto the real surface once per frame. init must run before any drawing or sound, because it
 * creates the buffer, paint, matrix, font and sound player; loadFont depends on textPaint already
 * existing. playSound and playMusic create their player on first use and print a message for an
 * index past the end of their id table.
 */
package com.raldario.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.raldario.qftxz.R;
import com.raldario.qin.Main;

import java.util.Random;

public class GameState {

	public static boolean updatesPaused = false;
	public static Main activity;
	/**
	 * Twelve x,y points in buffer coordinates that form a grid of 4 columns by 3 rows, spaced 200
	 * apart across and 180 apart down.
	 */
	public static int[][] buttonPositions = new int[][]{
		{80, 190}, 
		{280, 190}, 
		{480, 190}, 
		{680, 190}, 
		{80, 370}, 
		{280, 370}, 
		{480, 370}, 
		{680, 370}, 
		{80, 550}, 
		{280, 550}, 
		{480, 550}, 
		{680, 550}
	};
	public static boolean hintShown;
	public static boolean tutorialDone;
	public static int[] buildingLevels = new int[7];
	public static int[] buildingCounts = new int[7];
	public static int mode = 2;//模式
	public static boolean trialMode = false;
	public static boolean debugMode = false;
	public static boolean showHud = false;
	public static boolean showFps = false;
	public static boolean levelCleared = false;
	public static boolean paused = false;
	public static Random random = new Random();
	public static boolean skipMenuReset = false;
	public static boolean exitDialogShown = false;
	public static boolean returnToMenu = false;
	public static boolean restartDialogShown = false;
	public static boolean victory = false;
	public static boolean firstRun = true;
	public static int[] recruitKinds = new int[]{0, 6, 5, 1, 3};
	public static int[] stageScores = new int[5];
	public static int baseHealth = 300;
	public static int baseMaxHealth = 300;
	public static int baseBarWidth = 370;
	public static int enemyBaseHealth = 300;
	public static int enemyBaseMaxHealth = 300;
	public static int enemyBaseBarWidth = 370;
	public static Matrix scaleMatrix;
	public static Bitmap backBuffer;
	public static Canvas backCanvas;
	public static Paint textPaint;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int touchOffsetX = 0;
	public static int touchOffsetY = 0;
	public static float scrollX = 0;
	public static float scaleY = 0;
	public static float offsetX = 0;
	public static float offsetY = 0;

	//以下游戏属性设置
	public static int money = 800;
	/**
	 * The SOUND_* values are indices into soundIds and follow its order; for example, SOUND_FIRE =
	 * 3 selects the fourth entry.
	 */
	public static int SOUND_CLICK = 0;     //点击声
	public static int SOUND_SELECT = 1;
	public static int SOUND_FAIL = 2;
	public static int SOUND_FIRE = 3;
	public static int SOUND_HURT = 4;
	public static int SOUND_JIANYU = 5;
	public static int SOUND_JIANZHEN = 6;
	public static int SOUND_OK = 7;
	public static int SOUND_UP = 8;
	public static int people = 8;
	public static int cityLevel = 0;
	public static int unlockedLevels = 1;	//已解锁地图数
	public static int selectedLevel = 0;	//选取关卡
	public static int currentLevel = 1;		//当前关
	public static int rewardStars = 0;
	public static SoundPlayer soundPlayer = null;
	public static MusicPlayer musicPlayer = null;
	public static boolean musicEnabled = true;  //音乐开关
	public static boolean soundEnabled = true;  //音效开关
	public static boolean unitsFrozen = false;
	public static boolean defenseActive = false;
	public static boolean hasteActive = false;
	public static int score = 0;
	public static boolean volleyActive = false;
	public static Typeface typeface;            //字体设置

	/**
	 * The order must match the SOUND_* indices, because playSound passes the index straight to the
	 * player built from this array.
	 */
	public static int[] soundIds = new int[] { 
		R.raw.zhujian, 
		R.raw.dun, 
		R.raw.fail, 
		R.raw.fire, 
		R.raw.hurt, 
		R.raw.jianyu, 
		R.raw.jianzhen, 
		R.raw.ok, 
		R.raw.up 
		};
	/**
	 * playMusic takes an index into this table, not a resource id.
	 */
	public static int[] musicIds = new int[] { 
		R.raw.gamebg1, 
		R.raw.gamebg2, 
		R.raw.gamebg3, 
		R.raw.open 
		};

	public static Rect[] hitRects;

	/**
	 * textPaint must already exist, which is why init calls this only after creating the paint; if
	 * loading fails, the trace is printed and the earlier typeface is kept.
	 */
	public static void loadFont() {//加载字体
		try {
			typeface = Typeface.createFromAsset(activity.getAssets(),
					"fonts/fzkft.ttf");
			textPaint.setTypeface(typeface);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the upper bound is checked: an index of soundIds.length or more prints an error and
	 * plays nothing. When no player exists yet, one is built from the whole soundIds table before
	 * playing.
	 */
	public static void playSound(int num) {//播出音效
		if(soundPlayer!=null){
			if(num<soundIds.length)
				soundPlayer.play(num);
			else
				System.out.println("MediaPlay Id Error!");
		}else{
			if(num<soundIds.length){
				soundPlayer = new SoundPlayer(activity,soundIds);
				soundPlayer.play(num);
			}
			else
				System.out.println("MediaPlay Id Error!");
		}
	}

	/**
	 * Returns without drawing when the buffer is null (init not run yet) or the canvas is null
	 * (the surface lock failed).
	 */
	public static void drawBackBuffer(Canvas g) {//将缓冲图像缩放绘制到屏幕
		if (backBuffer == null||g==null)
			return;
		scaleMatrix.reset();
		// The reset stops scales from piling up across frames. For a 1920x1080 surface the factors
		// are 1920/1280 = 1.5 and 1080/720 = 1.5.
		scaleMatrix.postScale(screenWidth / 1280f, screenHeight / 720f);
		g.drawBitmap(backBuffer, scaleMatrix, textPaint);
	}

	public static void init(Main act) {//初始化缓冲画布、画笔和音效
		GameState.activity = act;
		// Every screen draws in this fixed 1280x720 space, and GameView maps touches into the same
		// space.
		GameState.backBuffer = Bitmap.createBitmap(1280, 720,
				Bitmap.Config.ARGB_8888);
		GameState.backCanvas = new Canvas(backBuffer);
		GameState.textPaint = new Paint();
		textPaint.setAntiAlias(true); 
		textPaint.setTextSize(100f);
		scaleMatrix = new Matrix();
		loadFont();
		soundPlayer = new SoundPlayer(activity,soundIds);
	}

	/**
	 * Data is saved before music stops and the process is killed, so progress is written while the
	 * app is still alive.
	 */
	public static void exitGame() {//退出游戏
		activity.saveData();
		try {
			if(GameState.musicPlayer!=null)
				GameState.musicPlayer.stop();
			android.os.Process.killProcess(android.os.Process.myPid());  
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An existing player is switched to the new track with setTrack instead of being rebuilt; with
	 * no player, one is created for that track. An index past musicIds prints an error and leaves
	 * playback unchanged.
	 */
	public static void playMusic(int num) {//背景音乐
		if(musicPlayer!=null){
			if(num<musicIds.length){
				musicPlayer.setTrack(activity, musicIds[num]);
				musicPlayer.play();
			}
			else
				System.out.println("MediaPlay Id Error!");
		}else{
			if(num<musicIds.length){
				musicPlayer = new MusicPlayer(activity,musicIds[num]);
				musicPlayer.play();
			}
			else
				System.out.println("MediaPlay Id Error!");
		}
	}
}
