/*
 * Map screen for choosing a stage: 24 hit rectangles in stage order, grouped into six regions of
 * four, where every fourth is the region's special point. onEnter rebuilds the rectangles and
 * clears the press state. A press on a rectangle whose index is below GameState.currentLevel
 * records it; a release inside that same rectangle either sends handler message 5 to the activity
 * or switches to screen 9. draw shows each region's art depending on GameState.unlockedLevels,
 * then the stage icons, an animated marker over the current stage, and a sliding hint when the
 * current stage is 1.
 */
package com.raldario.screen;

import android.graphics.Paint;
import android.graphics.Rect;

import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;

//选择地图界面
public class LevelSelectScreen extends BaseScreen {
	Paint paint;
	Rect[] levelRects;
	/**
	 * Vertical offset of the stage-1 hint images; it starts at -200 and rises 50 per frame until
	 * it reaches 0.
	 */
	int offsetY = 0;
	/**
	 * -1 means nothing is pressed; while one index is held, any further press is ignored until
	 * release.
	 */
	int selectedLevel = -1;		//当前选取地图
	int animFrame = 0;
	int pulseFrame = 0;
	long lastFrameTime2 = 0;
	/**
	 * One flag per region, set to 1 while its special point is held; it is added to the image id
	 * to pick the pressed variant.
	 */
	int[] specialPointPressed;			//地点按下状态
	/**
	 * One 0/1 value per region, filled by updateStars and added to the region's base image id.
	 */
	int[] starTypes;			//地图图片状态

	public LevelSelectScreen(GameView game) {
		super(game);
	}

	@Override
	public void onEnter() {

		// Reset on every entry so the hint slides in again.
		offsetY = -200;
		//文字大小
		paint = new Paint();
		paint.setTypeface(GameState.typeface);
		paint.setTextSize(40f);

		// Index i is stage i+1 and lies in region i/4; indices 3, 7, 11, 15, 19 and 23 are the
		// special points.
		levelRects = new Rect[24];
		specialPointPressed = new int[6];
		starTypes = new int[6];
		for(int i=0;i<6;i++){
			starTypes[i]=0;
			specialPointPressed[i] = 0;
		}
		levelRects[0] = new Rect(705, 266, 765, 336);
		levelRects[1] = new Rect(783,244,843,314);
		levelRects[2] = new Rect(842,300,902,370);
		levelRects[3] = new Rect(705,407,795,507);
		levelRects[4] = new Rect(480,62,540,132);
		levelRects[5] = new Rect(500,183,560,253);
		levelRects[6] = new Rect(604,252,664,322);
		levelRects[7] = new Rect(687,138,777,238);
		levelRects[8] = new Rect(836,21,896,91);
		levelRects[9] = new Rect(921,236,981,306);
		levelRects[10] = new Rect(1027,177,1087,247);
		levelRects[11] = new Rect(975,18,1065,118);
		levelRects[12] = new Rect(523,398,583,468);
		levelRects[13] = new Rect(511,512,571,582);
		levelRects[14] = new Rect(230,596,290,666);
		levelRects[15] = new Rect(372,545,462,645);
		levelRects[16] = new Rect(597,588,657,658);
		levelRects[17] = new Rect(761,627,821,697);
		levelRects[18] = new Rect(841,497,901,567);
		levelRects[19] = new Rect(909,523,999,623);
		levelRects[20] = new Rect(960,382,1020,452);
		levelRects[21] = new Rect(1054,488,1114,558);
		levelRects[22] = new Rect(1185,508,1245,578);
		levelRects[23] = new Rect(1124,339,1214,439);
	}

	@Override
	public void onPointerDown(short x, short y) {
		super.onPointerDown(x, y);
		// Only indices below currentLevel qualify; for example, currentLevel 5 allows 0 to 4. Once
		// one matches, selectedLevel is no longer -1, so a later overlapping rectangle cannot
		// replace it.
		for (int i = 0; i < 24; ++i) {
			if (levelRects[i].contains(downX, downY) && selectedLevel == -1&&i<GameState.currentLevel) {
				if((i+1)%4==0){
					// A special point maps to its slot here. For example, i=7 gives
					// specialPointPressed[1].
					specialPointPressed[(i+1)/4-1]=1;			
				}
				selectedLevel = i;
				GameState.playSound(GameState.SOUND_CLICK);
			}
		}
	}

	@Override
	public void draw() {
		super.draw();
		// Must run before the region images below, which read starTypes.
		updateStars();
		BitmapCache.drawImage(54, 0, 0, 0, 20);
		BitmapCache.drawImage(57+starTypes[3], 663, 206,0,20);
		// An unlocked region shows its art with the starTypes variant; a locked one shows
		// different art plus a label drawn under the icons.
		if (GameState.unlockedLevels >= 2)	{
			BitmapCache.drawImage(65+starTypes[0], 359, 0,0,20);
		}
		else {
			BitmapCache.drawImage(193, 550, 115,0,20);
			BitmapCache.drawImage(188, 359, 0,0,20);
		}
		if (GameState.unlockedLevels >= 3) {
			BitmapCache.drawImage(63+starTypes[1], 1280, 0,0,24);
		}
		else {
			BitmapCache.drawImage(192, 890, 115,0,20);
			BitmapCache.drawImage(187, 1280, 0,0,24);
		}
		if (GameState.unlockedLevels >= 4) {
			BitmapCache.drawImage(61+starTypes[2], 181, 720,0,36);
		}
		else {
			BitmapCache.drawImage(191, 420, 435,0,20);
			BitmapCache.drawImage(186, 181, 720,0,36);
		}
		if (GameState.unlockedLevels >= 5) {
			BitmapCache.drawImage(55+starTypes[4], 485, 720,0,36);
		}
		else {
			BitmapCache.drawImage(194, 720, 535,0,20);
			BitmapCache.drawImage(184, 485, 720,0,36);
		}
		if (GameState.unlockedLevels >= 6) {
			BitmapCache.drawImage(59+starTypes[5], 1280, 680,0,40);
		}
		else {
			BitmapCache.drawImage(190, 1028, 407,0,20);
			BitmapCache.drawImage(185, 1280, 680,0,40);
		}
		//各地点图标，每第四个为地图的特殊地点
		for (int i = 0; i < levelRects.length; i++) {
			// Ordinary points give 0; a special point gives its region number 1 to 6. For example,
			// i = 11 gives 12 % 4 = 0, so the selector is 12 / 4 = 3.
			switch((i+1)%4!=0?0:(i+1)/4) {
			case 0: //普通地点
				// Shown only when its region i/4 is below unlockedLevels; for example, i = 5 is in
				// region 1 and needs unlockedLevels of at least 2. Image 245 marks a stage already
				// passed (i+1 < currentLevel), and 142 marks the rest.
				if(i/4<GameState.unlockedLevels){
					if(i+1<GameState.currentLevel){
						BitmapCache.drawImage(245, levelRects[i].left,
								levelRects[i].top,0,20);
					}else{
						BitmapCache.drawImage(142, levelRects[i].left,
								levelRects[i].top,0,20);
					}
				}
				break;
			// The special point gets the pressable image, plus its press flag, only once
			// currentLevel passes 4k-1 for region k (3, 7, 11 and so on); before that a fixed
			// image is drawn.
			case 1:
				if (GameState.unlockedLevels >= 1) {
					if(GameState.currentLevel>3){
						BitmapCache.drawImage(69+specialPointPressed[(i+1)/4-1], levelRects[i].left,
								levelRects[i].top,0,20);
					}else{
						BitmapCache.drawImage(70, levelRects[i].left,
								levelRects[i].top,0,20);
					}
				}
				break;
			case 2:
				if (GameState.unlockedLevels >= 2) {
					if(GameState.currentLevel>7){
						BitmapCache.drawImage(77+specialPointPressed[(i+1)/4-1], levelRects[i].left,
								levelRects[i].top,0,20);
					}else{
						BitmapCache.drawImage(78, levelRects[i].left,
								levelRects[i].top,0,20);
					}
				}
				break;
			case 3:
				if (GameState.unlockedLevels >= 3) {
					if(GameState.currentLevel>11){
						BitmapCache.drawImage(75+specialPointPressed[(i+1)/4-1], levelRects[i].left,
								levelRects[i].top,0,20);
					}else{
						BitmapCache.drawImage(76, levelRects[i].left,
								levelRects[i].top,0,20);
					}
				}
				break;
			case 4:
				if (GameState.unlockedLevels >= 4) {
					if(GameState.currentLevel>15){
						BitmapCache.drawImage(73+specialPointPressed[(i+1)/4-1], levelRects[i].left,
								levelRects[i].top,0,20);
					}else{
						BitmapCache.drawImage(74, levelRects[i].left,
								levelRects[i].top,0,20);
					}
				}
				break;
			case 5:
				if (GameState.unlockedLevels >= 5) {
					if(GameState.currentLevel>19){
						BitmapCache.drawImage(67+specialPointPressed[(i+1)/4-1], levelRects[i].left,
								levelRects[i].top,0,20);
					}else{
						BitmapCache.drawImage(68, levelRects[i].left,
								levelRects[i].top,0,20);
					}
				}
				break;
			case 6:
				if (GameState.unlockedLevels >= 6) {
					if(GameState.currentLevel>23){
						BitmapCache.drawImage(71+specialPointPressed[(i+1)/4-1], levelRects[i].left,
								levelRects[i].top,0,20);
					}else{
						BitmapCache.drawImage(72, levelRects[i].left,
								levelRects[i].top,0,20);
					}	
				}
				break;
			}
		}
		// Skipped when the current stage is a special point (a multiple of 4). pulseFrame cycles
		// from 0 to 14: the post-increment compares the old value, so 14 is drawn and then it
		// wraps to 0.
		if(GameState.currentLevel%4!=0){
			BitmapCache.drawImage(127+pulseFrame, levelRects[GameState.currentLevel-1].left-10,
					levelRects[GameState.currentLevel-1].top-65,0,20);
			if(pulseFrame++ >= 14)
				pulseFrame = 0;
		}//当前关卡的动画标记
		// Labels of unlocked regions are drawn after the icons so they sit on top; locked-region
		// labels were drawn earlier, under the icons.
		if (GameState.unlockedLevels >= 1) {
			BitmapCache.drawImage(189, 720, 335,0,20);
		}
		if (GameState.unlockedLevels >= 2){
			BitmapCache.drawImage(193, 550, 115,0,20);
		}
		if (GameState.unlockedLevels >= 3){
			BitmapCache.drawImage(192, 890, 115,0,20);
		}
		if (GameState.unlockedLevels >= 4) {
			BitmapCache.drawImage(191, 420, 435,0,20);
		}
		if (GameState.unlockedLevels >= 5) {
			BitmapCache.drawImage(194, 720, 535,0,20);
		}
		if (GameState.unlockedLevels >= 6) {
			BitmapCache.drawImage(190, 1028, 407,0,20);
		}

		
		// animFrame steps through 0, 1, 2 every 100 ms, wrapping after 2 because of the
		// post-increment.
		if (GameState.currentLevel == 1) {
			BitmapCache.drawImageScaled(220, 410,274, offsetY,null);
			BitmapCache.drawImageScaled(215,440, 389, offsetY,null);
			BitmapCache.drawImageScaled(222+animFrame,680, 40,0,null);
			if (System.currentTimeMillis() - lastFrameTime2 > 100) {
				lastFrameTime2 = System.currentTimeMillis();
				if (animFrame++ >= 2)
					animFrame = 0;
			}
			// Starting from -200, offsetY goes -150, -100, -50, 0 over four frames and then stays
			// at 0.
			if (offsetY < 0)
				offsetY += 50;
			else
				offsetY = 0;
		}//第1关的提示动画
	}

	@Override
	public void onPointerMove(short x, short y) {
		super.onPointerMove(x, y);
	}

	/**
	 * With unlockedLevels n in 1 to 7, n-1 entries become 1, filled in the order 3, 0, 1, 2, 4, 5;
	 * for example, n = 3 sets entries 3 and 0. Any other value leaves the array unchanged.
	 */
	void updateStars(){//根据已解锁地图数更新地图图片状态
		switch(GameState.unlockedLevels){
		case 1:
			starTypes[3]=0;
			starTypes[0]=0;
			starTypes[1]=0;
			starTypes[2]=0;
			starTypes[4]=0;
			starTypes[5]=0;		
			break;
		case 2:
			starTypes[3]=1;
			starTypes[0]=0;
			starTypes[1]=0;
			starTypes[2]=0;
			starTypes[4]=0;
			starTypes[5]=0;			
			break;
		case 3:
			starTypes[3]=1;
			starTypes[0]=1;
			starTypes[1]=0;
			starTypes[2]=0;
			starTypes[4]=0;
			starTypes[5]=0;
			break;
		case 4:
			starTypes[3]=1;
			starTypes[0]=1;
			starTypes[1]=1;
			starTypes[2]=0;
			starTypes[4]=0;
			starTypes[5]=0;
			break;
		case 5:
			starTypes[3]=1;
			starTypes[0]=1;
			starTypes[1]=1;
			starTypes[2]=1;
			starTypes[4]=0;
			starTypes[5]=0;
			break;
		case 6:
			starTypes[3]=1;
			starTypes[0]=1;
			starTypes[1]=1;
			starTypes[2]=1;
			starTypes[4]=1;
			starTypes[5]=0;
			break;
		case 7:
			starTypes[3]=1;
			starTypes[0]=1;
			starTypes[1]=1;
			starTypes[2]=1;
			starTypes[4]=1;
			starTypes[5]=1;
			break;	
		}
	}
	
	@Override
	public void onPointerUp(short x, short y) {
		super.onPointerUp(x, y);
		// A release counts only inside the rectangle that was pressed; a release elsewhere
		// cancels. From index 2 onward, outside trial mode, the choice goes to the activity
		// through message 5; the first two stages, or any stage in trial mode, go straight to
		// screen 9.
		if (selectedLevel != -1) {
			if(levelRects[selectedLevel].contains(upX, upY)){		
				if (selectedLevel>=2&&!GameState.trialMode) {//交给主界面处理
					GameState.selectedLevel = selectedLevel;
					GameState.activity.handler.sendEmptyMessage(5);
				}else{//选择关卡
					this.game.switchScreen((byte) 9);//SplashScreen
					GameState.selectedLevel = selectedLevel;
				}
			}
			// The pressed flag is cleared whether or not the release landed inside, so the special
			// icon goes back to its normal image.
			if((selectedLevel+1)%4==0){
				specialPointPressed[(selectedLevel+1)/4-1]=0;
			}
			selectedLevel=-1;
		}
	}
}
