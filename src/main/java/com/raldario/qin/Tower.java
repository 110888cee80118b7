/*
 * Models a building on a map slot as a timed state machine: state 0 builds, 2 upgrades, 3
 * demolishes, 1 is idle and -1 is inactive. update both advances timing and draws. Every 100 ms it
 * adds a tick, and after frameLimit ticks it finishes the current action and adjusts shared
 * GameState counters such as buildingLevels, people and cityLevel. While not idle, it draws an
 * animated marker and a progress bar into GameState.backCanvas. setState starts a new action, and
 * isAffordable checks money, people and level limits.
 */
package com.raldario.qin;

import android.graphics.Rect;

import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;
import com.raldario.screen.BattleScene;

public class Tower {
	/**
	 * Added to type and level to pick the tower's image id.
	 */
	public final byte offset = 27;

	public int slotIndex = -1;
	public int state = -1;
	public int type = 0;
	public int level = 0;
	public Rect bounds;
	/**
	 * Number of 100 ms ticks an action takes, so 30 ticks last at least 3 s.
	 */
	public int frameLimit = 30;
	public int price = 100;
	public int requiredPeople = 1;

	int tick = 0;
	int frame = 0;
	public long lastTickMillis = 0;

	public long startMillis = 0;

	public Tower(int type, int level, int slotIndex) {
		this.type = type;
		this.level = level;
		this.slotIndex = slotIndex;
		// slotIndex must be a valid index into GameState.hitRects.
		bounds = GameState.hitRects[slotIndex];
		lastTickMillis = System.currentTimeMillis();
		startMillis = lastTickMillis;
		state = 0;
		frame = 0;
		tick = 0;
	}

	public void update() {
		if (state == -1)
			return;

		// Uses wall-clock time, so at most one tick happens per call, and a long stall still
		// yields only one tick.
		if (System.currentTimeMillis() - lastTickMillis > 100l) {
			lastTickMillis = System.currentTimeMillis();
			tick++;
			if (tick >= frameLimit) {
				tick = 0;

				if (state == 0) {
					state = 1;

					// For example, type 10 gives kind 2, which also adds 5 people, while type 1
					// gives -1 and is not counted.
					int kind = (type - 4) / 3;

					if (kind >= 0) {
						if (GameState.currentLevel == 1) {
							if (BattleScene.current.tutorialStep == 2)
								BattleScene.current.tutorialReady = true;
						}

						GameState.buildingLevels[kind]++;
						if (kind == 2)
							GameState.people += 5;
					}
				}

				else if (state == 2) {
					state = 1;
					level++;

					// A type 1 upgrade raises cityLevel, which caps other towers in isAffordable.
					// Other types index buildingLevels with kind, so kind must be a valid index.
					if (type == 1)
						GameState.cityLevel++;
					else {
						int kind = (type - 4) / 3;
						GameState.buildingLevels[kind]++;
						if (kind == 2)
							GameState.people += 5;
					}
				} else if (state == 3) {
					state = -1;

					// Types 16 and 10 remove only their own contribution of level+1 (for example,
					// level 1 subtracts 2). Other kinds reset both their level and count to 0.
					if (type == 16 || type == 10) {
						GameState.buildingLevels[(type - 4) / 3] -= level + 1;
					} else {
						int kind = (type - 4) / 3;
						GameState.buildingLevels[kind] = 0;
						GameState.buildingCounts[kind] = 0;
					}
				}
			}
		}

		// Type 0 draws nothing, though its state machine above still runs.
		if (type != 0) {
			BitmapCache
					.drawImageScaled(
							type + offset + level,
							(int) GameState.offsetX
									+ GameState.buttonPositions[slotIndex][0]
									- 48,
							GameState.buttonPositions[slotIndex][1] - 49, 48,
							null);

			if (state != 1) {

				BitmapCache.drawImage(99 + frame, (int) GameState.offsetX
						+ GameState.buttonPositions[slotIndex][0],
						GameState.buttonPositions[slotIndex][1], 0, 3);

				// Guards the progress-bar division below against a zero frameLimit.
				if (frameLimit == 0)
					frameLimit = 1;

				// progress bar scaled by the elapsed ticks
				BitmapCache.loadBitmap(87);
				// The bar width is 120*tick/frameLimit pixels; for example, tick 15 of 30 gives
				// 60.
				GameState.backCanvas
						.drawBitmap(
								BitmapCache.imageCache[87],
								null,
								new Rect(
										(int) GameState.offsetX
												+ GameState.buttonPositions[slotIndex][0]
												- 60,
										GameState.buttonPositions[slotIndex][1]
												- 50 - 10,
										(int) GameState.offsetX
												+ GameState.buttonPositions[slotIndex][0]
												- 60 + 120 * tick / frameLimit,
										GameState.buttonPositions[slotIndex][1]
												- 50 + 11), GameState.textPaint);
				BitmapCache.drawImage(
						86,
						(int) GameState.offsetX
								+ GameState.buttonPositions[slotIndex][0],
						GameState.buttonPositions[slotIndex][1] - 50, 0, 3);

				// frame cycles 0 to 7 over the eight marker images starting at id 99.
				if (frame++ == 7) {
					frame = 0;
				}
			}
		}
	}

	/**
	 * Restarts the timing and tick, so the progress bar starts empty, but keeps frame. Callers
	 * pass 0, 2 or 3 to begin an action.
	 */
	public void setState(int state) {
		this.state = state;
		lastTickMillis = System.currentTimeMillis();
		startMillis = lastTickMillis;
		tick = 0;
	}

	/**
	 * Only idle slots below level 2 qualify. Level must also stay under cityLevel, except for
	 * type 1.
	 */
	public boolean isAffordable() {
		// Neither price nor requiredPeople is deducted here; this only checks them.
		return state == 1 && GameState.money >= price
				&& GameState.people >= requiredPeople
				&& (level < GameState.cityLevel || type == 1) && level < 2;
	}
}
