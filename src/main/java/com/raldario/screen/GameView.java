/*
 * Runs the game on a SurfaceView: a separate thread draws frames, and touches go to one of ten
 * screens chosen by the static currentScreen index. surfaceCreated starts a loop that locks the
 * canvas, lets the current screen draw into the shared back buffer, adds the music and sound
 * speaker icons, scales the buffer onto the surface, and paces frames near 15 ms. Touch
 * coordinates are converted from surface pixels to the 1280x720 buffer space before reaching a
 * screen, and releases in the top-right corner toggle music or sound. While GameState.paused is
 * set, a pause message is drawn instead and the next release resumes play. surfaceDestroyed pauses
 * and waits for the thread to end.
 */
package com.raldario.screen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.raldario.qin.Main;
import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;

public class GameView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	/**
	 * Static, so the active screen index outlives any one GameView; it indexes screens.
	 */
	public static byte currentScreen = 0;        // 当前状态

	/**
	 * Volatile so the render loop sees the false value that surfaceDestroyed writes from another
	 * thread.
	 */
	volatile boolean running = true;             // 运行状态
	BaseScreen screens[];

	// 触摸坐标
	short touchX, touchY;
	short moveX, moveY;	
	short upX, upY;

	Thread gameThread;

	public GameView(Main main) {
		super(main);
		getHolder().addCallback(this);
		setFocusableInTouchMode(true);
		this.initScreens();
	}
	
	/**
	 * The array position of each screen is the id that switchScreen and setCurrentScreen use. The
	 * final switchScreen runs onEnter for whichever screen currentScreen already names.
	 */
	void initScreens() {//各界面实例化
		screens = new BaseScreen[10];
		screens[0] = new OpeningScreen(this);
		screens[1] = new MainMenuScreen(this);
		screens[2] = new LevelSelectScreen(this);
		screens[3] = new MapIntroScreen(this);
		screens[4] = new BattleScene(this);
		screens[5] = new TutorialScreen(this);
		screens[6] = new ShopScreen(this);
		screens[7] = new StartScreen(this);
		screens[8] = new ReturnMenuScreen(this);
		screens[9] = new SplashScreen(this);
		switchScreen(currentScreen);
	}
	
	/**
	 * Unlike setCurrentScreen, this calls the screen's onEnter, which resets that screen's state.
	 */
	public void switchScreen(byte id) {//切换界面
		currentScreen = id;
		screens[currentScreen].onEnter();
	}
	
	public void setCurrentScreen(byte id) {//设置当前界面
		currentScreen = id;
	}

	
	/**
	 * Music is resumed on every frame while enabled and not paused. An exception from a screen's
	 * draw is printed, so the icons and the blit to the surface still happen.
	 */
	@Override
	public void draw(Canvas g) {//画出当前界面
		if(GameState.musicPlayer!=null&&GameState.musicEnabled&&!GameState.paused){
			GameState.musicPlayer.play();
		}
		if (GameState.paused){
			GameState.backCanvas.drawColor(Color.BLACK);
			BitmapCache.drawText("暂停中。。。。", Color.WHITE, 640, 360, 3);
			GameState.drawBackBuffer(g);
		}
		else{
			try{
				screens[currentScreen].draw();		
			}catch(Exception e){
				e.printStackTrace();
			}
			//音乐和音效按钮
			if (GameState.musicEnabled)//画出开音乐的小喇叭
				BitmapCache.drawImage(88, 1280, 0,0,24);
			else//画出关音乐的小喇叭
				BitmapCache.drawImage(89, 1280, 0,0,24);		
			if (GameState.soundEnabled)//画出开音效的小喇叭
				BitmapCache.drawImage(90, 1190, 0,0,24);
			else//画出关音效的小喇叭
				BitmapCache.drawImage(89, 1190, 0,0,24);
			GameState.drawBackBuffer(g);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {//安卓触摸事件
		// The raw action is compared without masking, so only the plain down, move and up codes
		// are handled.
		int action = event.getAction();
		// While paused, only a release does anything: it clears the pause, plays a click and
		// resumes music.
		if (GameState.paused) {
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				GameState.paused = false;
				if(GameState.soundPlayer!=null)
					GameState.soundPlayer.play(GameState.SOUND_CLICK);
				if(GameState.musicPlayer!=null)
					GameState.musicPlayer.play();
				break;
			}
		} else {
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				// Maps surface pixels to buffer space; for example, with screenWidth 1920 a touch
				// at x = 960 becomes 960 * 1280 / 1920 = 640.
				moveX = (short) (event.getX() * 1280 / GameState.screenWidth);
				moveY = (short) (event.getY() * 720 / GameState.screenHeight);
				try{
					screens[currentScreen].onPointerMove(moveX, moveY);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_DOWN:
				touchX = (short) (event.getX() * 1280 / GameState.screenWidth);
				touchY = (short) (event.getY() * 720 / GameState.screenHeight);
				try{
					screens[currentScreen].onPointerDown(touchX, touchY);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_UP:
				upX = (short) (event.getX() * 1280 / GameState.screenWidth);
				upY = (short) (event.getY() * 720 / GameState.screenHeight);
				try{
					screens[currentScreen].onPointerUp(upX, upY);
				}catch(Exception e){
					e.printStackTrace();
				}
				// The current screen gets the release first, so it also sees taps on these
				// toggles. Music toggles for x 1206 to 1279 and y 1 to 74; sound toggles for x
				// 1116 to 1189 in the same band.
				if (upX > 1205 && upX < 1280 && upY > 0 && upY < 75) {//取消音乐
					if (GameState.musicEnabled) {
						GameState.musicEnabled = false;
						if(GameState.musicPlayer!=null){
							GameState.musicPlayer.pause();
						}
					}else {
						GameState.musicEnabled = true;
						if(GameState.musicPlayer!=null)
							GameState.musicPlayer.play();
					}
					GameState.playSound(GameState.SOUND_CLICK);
				}else if(upX > 1115 && upX < 1190 && upY > 0 && upY < 75){//取消音效
					if (GameState.soundEnabled) {
						GameState.soundEnabled = false;
					}else {
						GameState.soundEnabled = true;
					}
					GameState.playSound(GameState.SOUND_CLICK);						
				}	
				break;
			}
		}
		return true;
	}
	
	@Override
	public void run() {

		// Pacing example: a frame that takes 6 ms sleeps 9 ms, for about 15 ms in total; a frame
		// that takes 20 ms still sleeps 5 ms to yield.
		while (running) {
			long startTime = System.currentTimeMillis();
			Canvas g = null;
			try {
				g = this.getHolder().lockCanvas(null);
				draw(g);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The canvas is unlocked only if the lock succeeded; posting a null canvas is not
				// allowed.
				if (g != null)
					this.getHolder().unlockCanvasAndPost(g);
			}
			int timeGap = (int) (System.currentTimeMillis() - startTime);
			if (timeGap < 15) {
				try {
					Thread.sleep(15 - timeGap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	/**
	 * running is set again so that, after an earlier destroy stopped the loop, a recreated surface
	 * starts a new one.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		GameState.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Setting paused makes the next surface show the pause message until the user taps.
		GameState.paused = true;
		if(GameState.musicPlayer!=null)
			GameState.musicPlayer.pause();
		if (gameThread != null) {
			running = false;
			boolean retry = true;
			// The join is retried after an interruption, so this method returns only after the
			// render thread has left the loop and stopped using the surface.
			while (retry) {
				try {
					gameThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
