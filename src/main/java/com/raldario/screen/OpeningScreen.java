/*
 * Plays an intro animation as a chain of phases 0 to 10, with update advancing one step at most
 * every frameInterval (75) ms. draw calls update itself before painting, so the render loop drives
 * the timing. Phase 0 animates flames and five sprites, then shrinks the background. Later phases
 * slide, bounce or fade in pieces that stay drawn once their phase is reached, and the last one
 * switches to screen 1. onEnter sets GameState.skipMenuReset, so MainMenuScreen skips its base
 * cleanup on its next entry.
 */
package com.raldario.screen;

import android.graphics.Paint;

import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;

/**
 * 开场动画页面
 */
public class OpeningScreen extends BaseScreen {

	/**
	 * Current step of the intro. draw tests phase >= n for every piece except the phase 0 sprites,
	 * so pieces stay on screen once shown.
	 */
	int phase = 0;

	/**
	 * Step inside a multi-tick phase. Every phase that uses it sets it back to 0 before advancing.
	 */
	int subStep = 0;

	int bgSize = 350;

	int flameFrameA = 4;

	int flameFrameB = 2;

	int flameFrameC = 0;

	/**
	 * Frame offset per sprite: 0 while it flies up and left, then counting 1 up to 7 while it
	 * drifts. It is added to 161 to pick the image.
	 */
	int sprite1Steps = 0;

	int sprite1X = 0;

	int sprite1Y = 0;

	int sprite2Steps = 0;

	int sprite2X = 0;

	int sprite2Y = 0;

	int sprite3Steps = 0;

	int sprite3X = 0;

	int sprite3Y = 0;

	int sprite4Steps = 0;

	int sprite4X = 0;

	int sprite4Y = 0;

	int sprite5Steps = 0;

	int sprite5X = 0;

	int sprite5Y = 0;

	/**
	 * Divides each sprite's flight into steps. Integer division truncates (570 / 7 = 81), so a
	 * flight takes one tick more than seven.
	 */
	int speedDivisor = 7;

	int frame = 0;

	/**
	 * Stepped through in phase 1. The last entry, (-63, 482), is also where MainMenuScreen draws
	 * image 11.
	 */
	int[][] startPositions = { { -589, 230 }, { -263, 356 }, { -63, 482 } };

	int startIndex = 0;

	/**
	 * Stepped through in phase 2. The last entry, (734, 494), matches MainMenuScreen's second
	 * image 11 placement.
	 */
	int[][] endPositions = { { 1280, 281 }, { 1000, 385 }, { 734, 494 } };

	int endIndex = 0;

	int panelY = 700;

	int waitCounter = 0;

	int slideX = -700;

	int slideY = -900;

	int wipeWidth = 100;

	int wipeActive = 0;

	int bannerY = 66;

	int pulseOffset = 200;

	int offsetX = 700;

	int labelBaseX = 0;

	int labelFlag = 0;

	int labelY = 0;

	int fadeAlpha = 0;

	Paint fadePaint = new Paint();

	/**
	 * Music starts at construction rather than in onEnter. fadePaint begins fully transparent so
	 * that phase 9 fades in from nothing.
	 */
	public OpeningScreen(GameView game) {
		super(game);

		frameInterval = 75;
		fadePaint.setAlpha(0);

		GameState.playMusic(0);
	}

	@Override
	public void onEnter() {
		// The base call pauses the music first, so it resumes below only when returnToMenu is set.
		super.onEnter();

		// 继续播放背景音乐
		if (null != GameState.musicPlayer && GameState.returnToMenu) {
			GameState.musicPlayer.play();
		}
		//执行健震声音
		GameState.playSound(GameState.SOUND_JIANZHEN);
		GameState.skipMenuReset = true;
	}

	@Override
	public void onPointerDown(short x, short y) {
		super.onPointerDown(x, y);

	}

	@Override
	public void draw() {
		super.draw();
		// update is driven from draw, so the animation only advances while frames are being drawn.
		update();
		// The second argument keeps bgSize at the 1280:720 ratio. For example, 350 gives 350 * 720
		// / 1280 = 196 in integer math.
		BitmapCache.drawImageScaled(1, bgSize, bgSize * 720 / 1280, bgSize,
				null);

		// frame reaches 23 on the tick that starts the background shrink, so the flames and
		// sprites vanish from then on.
		if (phase == 0 && frame <= 22) {
			BitmapCache.drawImage(flameFrameA + 2, 1019, 672, 0, 3);
			// Staggered: flame B appears one tick after A, and flame C one tick after B.
			if (frame >= 1) {
				BitmapCache.drawImage(flameFrameB + 2, 1216, 684, 0, 3);
			}
			if (frame >= 2) {
				BitmapCache.drawImage(flameFrameC + 2, 1118, 672, 0, 3);
			}
			BitmapCache.drawImage(sprite1Steps + 161, sprite1X + 1260, sprite1Y
					+ 615, 0, 20);

			BitmapCache.drawImage(sprite2Steps + 161, sprite2X + 1262, sprite2Y
					+ 468, 0, 20);
			BitmapCache.drawImage(sprite3Steps + 161, sprite3X + 984, sprite3Y
					+ 637, 0, 20);
			BitmapCache.drawImage(sprite4Steps + 161, sprite4X + 1198, sprite4Y
					+ 657, 0, 20);
			BitmapCache.drawImage(sprite5Steps + 161, sprite5X + 1098, sprite5Y
					+ 644, 0, 20);

		}

		if (phase >= 1) {
			BitmapCache.drawImage(11, startPositions[startIndex][0],
					startPositions[startIndex][1], 0, 20);
		}
		if (phase >= 2) {
			BitmapCache.drawImage(11, endPositions[endIndex][0],
					endPositions[endIndex][1], 4, 20);
		}
		if (phase >= 3) {
			BitmapCache.drawImage(13, 429, panelY + 205, 0, 20);
		}
		if (phase >= 4) {
			BitmapCache.drawImage(15, slideX + 0, 170, 0, 20);
		}
		if (phase >= 5) {
			BitmapCache.drawImage(14, 769, slideY + 198, 0, 20);
		}

		// Drawn before the phase 6 images, so those images layer on top of it once both are
		// showing.
		if (phase >= 7) {
			BitmapCache.drawImage(21, 501, bannerY + 28, 0, 20);
		}

		if (phase >= 6) {
			BitmapCache.drawImageScaled(24, 415, 145, 0, null);
			BitmapCache.drawImageScaled(26, 430, 90, pulseOffset, null);
		}

		if (phase >= 8) {
			BitmapCache.drawImage(94, 0, 258, 0, 20);
			// The first three labels sit at their base x minus offsetX and the last three at plus
			// offsetX, so they close in from both sides as offsetX falls from 700 to 0. labelY
			// pushes both groups inward by 35 and then 15 px while they settle. The two halves
			// always use opposite flag values.
			BitmapCache.drawImage(97 + labelBaseX, 136 - offsetX + labelY, 255,
					labelFlag == 0 ? 4 : 0, 20);
			BitmapCache.drawImage(97 + labelBaseX, 317 - offsetX + labelY, 255,
					labelFlag == 0 ? 4 : 0, 20);
			BitmapCache.drawImage(97 + labelBaseX, 507 - offsetX + labelY, 255,
					labelFlag == 0 ? 4 : 0, 20);
			BitmapCache.drawImage(97 + labelBaseX, 689 + offsetX - labelY, 255,
					labelFlag, 20);
			BitmapCache.drawImage(97 + labelBaseX, 847 + offsetX - labelY, 255,
					labelFlag, 20);

			BitmapCache.drawImage(97 + labelBaseX, 1003 + offsetX - labelY,
					255, labelFlag, 20);
		}

		// Same image ids and positions as MainMenuScreen's idle button sprites, faded in through
		// fadePaint's alpha.
		if (phase >= 9) {
			BitmapCache.drawImageScaled(95, 1003, 255, 0, fadePaint);
			BitmapCache.drawImageScaled(25, 847, 245, 0, fadePaint);
			BitmapCache.drawImageScaled(12, 689, 245, 0, fadePaint);
			BitmapCache.drawImageScaled(96, 500, 250, 0, fadePaint);
			BitmapCache.drawImageScaled(0, 317, 245, 0, fadePaint);
			BitmapCache.drawImageScaled(9, 140, 255, 0, fadePaint);
		}
	}

	@Override
	public void onPointerMove(short x, short y) {
		super.onPointerMove(x, y);
	}

	@Override
	public void onPointerUp(short x, short y) {
		super.onPointerUp(x, y);

	}

	@Override
	public void update() {
		// Advances at most one step per frameInterval ms. Calls that arrive sooner do nothing.
		if (System.currentTimeMillis() - lastFrameTime >= this.frameInterval) {
			lastFrameTime = System.currentTimeMillis();

			switch (phase) {
			case 0:
				// Flight leg: 81 and 47 px per tick (570 / 7 and 330 / 7, truncated). After 7
				// ticks the sprite is at (-567, -329), short of both limits, so it starts drifting
				// and plays the sound on the 8th tick.
				if (sprite1Steps == 0) {
					sprite1X -= 570 / speedDivisor;
					sprite1Y -= 330 / speedDivisor;
					if (sprite1X <= -570 || sprite1Y <= -330) {
						sprite1Steps++;
						GameState.playSound(GameState.SOUND_JIANZHEN);
					}

				} else {
					sprite1X -= 47;
					sprite1Y += 10;

					// Clamped at 7, so the image stays within 161 to 168 while the drift goes on.
					if (++sprite1Steps > 7) {
						sprite1Steps = 7;
					}
				}

				// The other four sprites follow the same two-leg scheme with their own distances,
				// and they play no sound.
				if (sprite2Steps == 0) {
					sprite2X -= 638 / speedDivisor;
					sprite2Y -= 343 / speedDivisor;
					if (sprite2X <= -638 || sprite2Y <= -343) {
						sprite2Steps++;
					}
				} else {
					sprite2X -= 67;
					sprite2Y += 10;
					if (++sprite2Steps > 7) {
						sprite2Steps = 7;
					}
				}

				if (sprite3Steps == 0) {
					sprite3X -= 528 / speedDivisor;
					sprite3Y -= 342 / speedDivisor;
					if (sprite3X <= -528 || sprite3Y <= -342) {
						sprite3Steps++;
					}
				} else {
					sprite3X -= 48;
					sprite3Y += 6;
					if (++sprite3Steps > 7) {
						sprite3Steps = 7;
					}
				}

				if (sprite4Steps == 0) {
					sprite4X -= 641 / speedDivisor;
					sprite4Y -= 362 / speedDivisor;
					if (sprite4X <= -641 || sprite4Y <= -362) {
						sprite4Steps++;
					}
				} else {
					sprite4X -= 42;
					sprite4Y += 5;
					if (++sprite4Steps > 7) {
						sprite4Steps = 7;
					}
				}

				if (sprite5Steps == 0) {
					sprite5X -= 708 / speedDivisor;
					sprite5Y -= 434 / speedDivisor;
					if (sprite5X <= -708 || sprite5Y <= -434) {
						sprite5Steps++;
					}
				} else {
					sprite5X -= 42;
					sprite5Y += 5;
					if (++sprite5Steps > 7) {
						sprite5Steps = 7;
					}
				}

				// Tested before frame is incremented, so the flames advance on frames 0, 6, 12 and
				// 18. The post-increment test cycles each flame through 0 to 5, so a value of 5
				// becomes 0.
				if (frame % 6 == 0) {
					if (flameFrameA++ >= 5) {
						flameFrameA = 0;
					}
					if (flameFrameB++ >= 5) {
						flameFrameB = 0;
					}
					if (flameFrameC++ >= 5) {
						flameFrameC = 0;
					}
				}

				// After frame passes 22 the background shrinks by 40 per tick. From 350 it reaches
				// -10 on the ninth tick, is clamped to 0, and phase 1 begins.
				if (frame++ >= 22) {
					subStep = 0;
					bgSize -= 40;
					if (bgSize <= 0) {
						bgSize = 0;
						phase++;
					}
				}
				break;
			case 1:
				// Post-increment test: startIndex goes from 0 to 1 to 2. The third tick sees 2,
				// clamps it and advances, so the last position is held.
				if (startIndex++ >= 2) {
					startIndex = 2;
					phase++;
				}
				break;
			case 2:
				if (endIndex++ >= 2) {
					endIndex = 2;
					phase++;
				}
				break;
			case 3:
				switch (subStep) {
				case 0:
					// panelY goes from 700 to 400, 100, then -200, which is clamped to 0 on the
					// third tick with the fire sound. The next two ticks bounce it to 20 and back.
					panelY -= 300;
					if (panelY <= 0) {
						panelY = 0;
						subStep++;
						GameState.playSound(GameState.SOUND_FIRE);
					}
					break;
				case 1:
					panelY = 20;
					subStep++;
					break;
				case 2:
					panelY = 0;
					subStep++;
					break;
				case 3:
					// Holds the settled panel for five ticks (counter values 0 to 4) before phase
					// 4.
					if (waitCounter++ >= 4) {
						waitCounter = 4;
						subStep = 0;
						phase++;
					}
					break;
				}
				break;
			case 4:
				switch (subStep) {
				case 0:
					// slideX goes from -700 to -400, -100, then 200, clamped to 0, and bounces to
					// -15 and back. slideY in phase 5 needs only two steps, -450 then 0.
					slideX += 300;
					if (slideX >= 0) {
						slideX = 0;
						subStep++;
					}
					break;
				case 1:
					slideX = -15;
					subStep++;
					break;
				case 2:
					slideX = 0;
					subStep = 0;
					phase++;
					break;
				}
				break;
			case 5:
				switch (subStep) {
				case 0:
					slideY += 450;
					if (slideY >= 0) {
						slideY = 0;
						subStep++;
					}
					break;
				case 1:
					slideY = -15;
					subStep++;
					break;
				case 2:
					slideY = 0;
					subStep = 0;
					phase++;
					break;
				}
				break;
			case 6:
				switch (subStep) {
				case 0:
					// pulseOffset overshoots: 200 falls by 60 to -40 on the fourth tick, climbs by
					// 25 to -15 and then 10, and is then fixed at 0.
					pulseOffset -= 60;
					if (pulseOffset < 0) {
						subStep++;
					}
					break;
				case 1:
					pulseOffset += 25;
					if (pulseOffset > 0) {
						subStep++;
					}
					break;
				case 2:
					pulseOffset = 0;
					subStep = 0;
					phase++;
					break;
				}
				break;
			case 7:
				switch (subStep) {
				case 0:
					// bannerY starts at 66, falls by 15, and passes 0 at -9 on the fifth tick. It
					// is clamped, then bounces to -5 and back.
					bannerY -= 15;
					if (bannerY <= 0) {
						bannerY = 0;
						subStep++;
					}
					break;
				case 1:
					bannerY = -5;
					subStep++;
					break;
				case 2:
					bannerY = 0;
					subStep++;
					break;
				case 3:
					wipeActive = 1;
					wipeWidth -= 30;
					if (wipeWidth < 0) {
						subStep++;
					}
					break;
				case 4:
					wipeWidth += 25;
					if (wipeWidth > 0) {
						subStep++;
					}
					break;
				case 5:
					wipeWidth = 0;
					subStep = 0;
					phase++;
					break;
				}
				break;
			case 8:
				switch (subStep) {
				case 0:
					// While sliding, the labels use image 97 + 63. The first settle tick switches
					// to image 97 with labelFlag 4 and labelY 35, the next to 97 + 62 with labelY
					// 15, and the last restores all three values.
					labelBaseX = 63;
					offsetX -= 100;
					if (offsetX <= 0) {
						offsetX = 0;
						subStep++;
						labelBaseX = 0;
						labelFlag = 4;
						labelY = 35;
					}
					break;
				case 1:
					labelBaseX = 62;
					subStep++;
					labelY = 15;
					break;
				case 2:
					labelBaseX = 0;
					labelFlag = 0;
					labelY = 0;
					subStep = 0;
					phase++;
					break;
				}
				break;
			case 9:
				// Reaches 255 in three ticks (85, 170, 255) before phase 10.
				fadeAlpha += 85;
				if (fadeAlpha >= 255) {
					fadeAlpha = 255;
					phase++;
				}
				fadePaint.setAlpha(fadeAlpha);
				break;
			case 10:
				// phase moves to 11, which matches no case, so the switch to screen 1 happens only
				// once even if update keeps running.
				game.switchScreen((byte) 1);
				phase++;
				break;
			}
		}
	}
}
