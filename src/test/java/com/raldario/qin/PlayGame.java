package com.raldario.qin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.raldario.render.GameState;
import com.raldario.screen.GameView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the game under Robolectric, its host here, from the launcher activity. It is
 * left out of the plain test run; the README gives its command. Steps come from -Dtaps: "x,y" taps
 * in the 1280x720 logical screen and "back", separated by spaces. After each step the back buffer
 * goes to target/screens/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayGame {
	public static ActivityController<Main> controller;
	public static LogoActivity logo;
	public static Main main;
	public static GameView view;
	static Canvas screen;

	/** Starts LogoActivity from the launcher intent, lets its three seconds pass, then starts Main. */
	public static Main launch() throws InterruptedException {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.raldario.qftxz");
		logo = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
		Intent next;
		while ((next = shadowOf(logo).getNextStartedActivity()) == null) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return start(next);
	}

	public static Main start(Intent intent) {
		// Robolectric's MediaPlayer plays only data sources it has media info for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		main = controller.get();
		view = (GameView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		screen = new Canvas(Bitmap.createBitmap(view.getResources().getDisplayMetrics().widthPixels,
				view.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888));
		return main;
	}

	/** Draws n frames at the render thread's pace of about 15 ms a frame. */
	public static void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			view.draw(screen);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(15);
		}
	}

	public static void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action,
				x * GameState.screenWidth / 1280f, y * GameState.screenHeight / 720f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap in logical coordinates: press, a frame, release. */
	public static void tap(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public static void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void play() throws Exception {
		launch();
		File dir = new File("target/screens");
		dir.mkdirs();
		String steps = System.getProperty("taps", "").trim();
		String[] list = steps.isEmpty() ? new String[0] : steps.split("\\s+");
		CharSequence toast = null;
		for (int i = 0; i <= list.length; i++) {
			if (i > 0) {
				if (list[i - 1].equals("back")) {
					back();
				} else {
					String[] xy = list[i - 1].split(",");
					tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
				}
			}
			frames(60);
			try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", i)))) {
				GameState.backBuffer.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			String step = i == 0 ? "start" : list[i - 1];
			System.out.println(String.format("%02d %s: screen %d", i, step, GameView.currentScreen));
			if (ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast() != toast) {
				toast = ShadowToast.getTextOfLatestToast();
				System.out.println("   toast: " + toast);
			}
		}
	}
}
