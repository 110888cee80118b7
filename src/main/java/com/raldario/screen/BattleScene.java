/*
 * Runs one battle stage over 12 tower slots: onEnter resets GameState and this scene and builds
 * the rects and buttons, and each draw call renders one frame. The first 20 frames show the level
 * intro. After that a frame draws either the result overlay (pause, defeat or win) or the live
 * battle, where update spawns foes and pays income, units target overlapping enemies and dead
 * units are removed. Touch is two-phase: onPointerDown records what was pressed, and onPointerUp
 * acts only if the release lands on it, otherwise ending a horizontal drag of GameState.scrollX.
 * On level 1, tutorialStep limits which press is accepted.
 */
package com.raldario.screen;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.Log;

import com.raldario.qin.BattleUnit;
import com.raldario.qin.Tower;
import com.raldario.render.AnimatedSprite;
import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;
import com.raldario.render.ScrollingBackground;

import java.util.ArrayList;

public class BattleScene extends BaseScreen {
	/**
	 * Static handle to the most recently constructed scene; each constructor call overwrites it.
	 */
	public static BattleScene current;
	
	/**
	 * True while applyScrollStep is easing scrollX toward flingTarget; startDrag clears it so a
	 * new touch takes over at once.
	 */
	boolean flinging = false;
	/**
	 * scrollOrigin is the scrollX a drag started from, and scrollVelocity is the drag distance
	 * moveX - downX in px rather than a speed; during a drag scrollX is their sum, and releaseDrag
	 * folds the distance into scrollOrigin.
	 */
	int scrollOrigin = 30, scrollVelocity = 0;

	final int animSteps = 16;
	int flingFrame = 0;
	/**
	 * Time of the last startDrag or resetLevel; releaseDrag measures the press length from it.
	 */
	long dragStartMillis =0;
	/**
	 * flingTarget is the scrollX a fling ends at. flingDirection is 2 or -2 while flinging and 0
	 * after a plain release; 16 divided by its magnitude gives the fling's frame count.
	 */
	int flingTarget =0;
	int flingDirection =0;
	
	/**
	 * Rebuilt on every onEnter; draw, drawLevelIntro and the result overlay each draw it first so
	 * later images land on top.
	 */
	public static ScrollingBackground background;
	/**
	 * While true, draw shows the pause, defeat or win overlay instead of running the battle, and
	 * the pointer handlers only deal with that overlay's rects. Set on defeat, on victory, by
	 * button 8 and by a press on slot 8; resetLevel clears it.
	 */
	public static boolean resultShown = false;
	/**
	 * Counts draw calls since resetLevel. Below 20 the intro is drawn and presses are ignored;
	 * draw keeps incrementing it afterwards.
	 */
	int elapsedTicks=0;
	/**
	 * Slide position of the build panel: onPointerUp sets -300 when a slot is selected, and draw
	 * adds 120 per frame while it is nonzero, so the panel is drawn at -180, -60 and 60 before
	 * being snapped to 0.
	 */
	int slideOffset = 0;
	int spawnTimer = 0; long lastSpawnTick =0;
	/**
	 * -1 means none; selectedSlot, pendingKind and pressedSlot all use it.
	 */
	int selectedSlot = -1;
	/**
	 * One tower per slot, indexed like GameState.hitRects and buttonPositions; null means empty. A
	 * tower whose state reaches -1 is set to null on the next draw.
	 */
	Tower[] towers = new Tower[12];
	/**
	 * Indexed by building kind 0 to 6, not by screen position; onEnter places them on a
	 * four-over-three grid in the order 4, 2, 0, 6 then 5, 1, 3.
	 */
	Rect[] kindRects = new Rect[7];
	/**
	 * Pressing it sets hintOffset to -10 so image 171 shifts while held; releasing it while an
	 * empty slot is selected closes the build panel, except at level 1 tutorial step 1.
	 */
	Rect closeRect = new Rect(1000,70,1160,160);
	int hintOffset=0;
	/**
	 * Kind pressed inside the build panel; the tower is only built if the release lands in the
	 * same kindRects entry. While set, draw darkens that rect.
	 */
	int pendingKind = -1;
	/**
	 * Slot pressed on the field; its button is lowered 3 px in buttonPositions until the release
	 * raises it again.
	 */
	int pressedSlot = -1;
	/**
	 * 0 to 2 turn on defenseActive, hasteActive and volleyActive, 3 to 7 spawn allied units for
	 * money, and 8 opens the pause overlay. drawHud decides each frame which are enabled through
	 * the reversing flag.
	 */
	AnimatedSprite[] buttons = new AnimatedSprite[9];
	/**
	 * Button pressed in onPointerDown; onPointerUp acts on it and always clears it.
	 */
	int selectedButton=-1;
	/**
	 * deadAllies and deadFoes collect units whose state is -1 during the update loops so they can
	 * be removed with removeAll after iteration, which keeps list indexes stable inside the loops.
	 */
	public ArrayList<BattleUnit> allies= new ArrayList<BattleUnit>(),foes= new ArrayList<BattleUnit>(),deadAllies= new ArrayList<BattleUnit>(),deadFoes= new ArrayList<BattleUnit>();
	/**
	 * Gets five new Particles per frame while volleyActive, and is cleared when the volley ends.
	 */
	public ArrayList<Particle> arrows = new ArrayList<Particle>();
	/**
	 * Tick count from update, advanced at most once per 100 ms; spawn timing compares against it.
	 */
	public long waveCounter =0;
	/**
	 * Spawn interval and first eligible tick for foe types -1 to -5 (A to E); scaleSpawnsToLevel
	 * replaces these 100 defaults on each onEnter.
	 */
	public int spawnEveryA = 100;
	public int spawnEveryB = 100;
	public int spawnEveryC = 100;
	public int spawnEveryD = 100;
	public int spawnEveryE = 100;
	public int spawnStartA = 100;
	public int spawnStartB = 100;
	public int spawnStartC = 100;
	public int spawnStartD = 100;
	public int spawnStartE = 100;
	/**
	 * incomeTicks counts update ticks up to 19 between money payouts, and incomeCounter counts
	 * payouts up to the one that also adds people.
	 */
	public int incomeTicks = 0,incomeCounter=0;
    /**
     * Pause overlay buttons. onPointerDown gives the image at continueRect a -20 offset through
     * quitOffset and the image at quitRect through continueOffset, and draw reads them the same
     * way, so each pressed image shifts; onPointerUp resets all three.
     */
    Rect continueRect = new Rect(500, 300, 770, 360);
    Rect quitRect = new Rect(500, 400, 770, 460);
    Rect menuRect = new Rect(850, 210, 950, 280);
    int continueOffset =0, quitOffset =0, menuOffset =0;
    /**
     * Choices on the defeat screen; onPointerUp only accepts them once fadeAlpha has reached 255.
     */
    Rect leftChoiceRect = new Rect(358, 442, 582, 527);
	Rect rightChoiceRect = new Rect(700, 442, 924, 527);
	/**
	 * Choices on the victory screen, accepted only while introPhase is 6.
	 */
	Rect upgradeRect = new Rect(510, 490, 760, 550);
	Rect skipRect = new Rect(510, 600, 760, 660);

	Rect screenRect = new Rect(0, 0, 1280, 720);
	/**
	 * Black at alpha 153 after onEnter; shared by the overlays and the kind highlight, so drawing
	 * it twice darkens further.
	 */
	Paint fillPaint = new Paint();
	Paint fadePaint = new Paint();
	/**
	 * fadeAlpha drives fadePaint in drawFadeIn, and fadeFrame picks one of five images once the
	 * fade is complete.
	 */
	int fadeAlpha=0; int fadeFrame=0;
	/**
	 * Throttle time shared by drawStageEnd (50 ms) and drawFadeIn (100 ms); onEnter sets it to 0
	 * so the first call advances at once.
	 */
	long lastFrameMillis =0;
	/**
	 * flashAlpha and flashOffset animate image 146 in drawStageEnd; onEnter starts them at 99 and
	 * 50.
	 */
	Paint flashPaint= new Paint();
	int flashAlpha =0;
	int flashOffset =0;

	Paint bannerPaint = new Paint(); int bannerAlpha =0;
	int bannerOffsetY =0;
	Paint rewardPaint = new Paint(); int rewardAlpha =0;
	int rewardOffset =0;

	/**
	 * Step counter for the drawStageEnd animation: phases 1 to 5 bring images in, 6 waits for
	 * input, 7 and 8 slide images out and 9 performs pendingAction. introSubPhase counts the
	 * overshoot steps inside a phase.
	 */
	int introPhase =0; int introSubPhase =0;
	int leftSlide =0; int rightSlide =0;
	/**
	 * 0 is none, 1 goes to screen 9 with the next level selected, 2 recycles all bitmaps and goes
	 * to screen 2; set by onPointerUp and consumed in phase 9.
	 */
	int pendingAction =0;

	/**
	 * Count 100 ms periods while defenseActive, hasteActive and volleyActive are set;
	 * drawVolleyOverlay ends each effect at its limit and zeroes its counter.
	 */
	int effectTicks1=0,effectTicks2=0,effectTicks3=0;
	long lastEffectMillis =0; int effectCounter =0;
	
	/**
	 * -1 means off. Any value from 0 is advanced once per update tick and drawn while 0 to 2, then
	 * set back to -1 after reaching 3, so starting from 0 the image shows for three ticks.
	 */
	public int leftMarkerTimer =-1,rightMarkerTimer =-1;
	/**
	 * Level 1 only: 0 select slot 2, 1 build kind 0, 2 press button 3, 3 release with offsetX
	 * below -1000, 4 press button 2. Step 5 unloads the tutorial images and moves to 6, which ends
	 * every tutorialStep<5 gate.
	 */
	public int tutorialStep=0;
	long lastBlinkMillis =0;
	/**
	 * Cycles 0, 1, 2 every 100 ms to pick image 222 to 224 in drawBanner.
	 */
	public int blinkFrame=0;
	/**
	 * Reset to -200 at each tutorial step; drawBanner adds 50 per frame, so the banner slides in
	 * over four frames and then stays at 0.
	 */
	public int bannerSlide = -200;
	/**
	 * Gates drawBanner; draw sets it when the current step's condition holds, and some step
	 * changes clear it.
	 */
	public boolean tutorialReady =false;
	/**
	 * Makes the boss wave in drawHud run once per stage; resetLevel clears it.
	 */
	boolean bossSpawned = false;
	
	/**
	 * Created in onEnter with stroke style and GameState.typeface, at size 40 for the top counters
	 * and 20 for the small labels.
	 */
	Paint bigWhitePaint,bigYellowPaint,smallWhitePaint,smallYellowPaint;
	
	public BattleScene(GameView game){
		super(game);
		// nextInt(3)+1 picks track 1, 2 or 3.
		GameState.playMusic(GameState.random.nextInt(3)+1);
		current=this;
	}
	
	@Override
	public void onEnter(){
		if(GameState.musicPlayer!=null){GameState.musicPlayer.stop();}
		GameState.victory=false;
        // resetLevel restores resources, health, units and scroll; scaleSpawnsToLevel then sets
        // spawn timing. Both read GameState.selectedLevel.
        resetLevel();
        scaleSpawnsToLevel();
		background=new ScrollingBackground(BitmapCache.gameBgPaths, "edit/gamebg1.xml", BitmapCache.gameBgRects);
		fillPaint.setColor(Color.BLACK); fillPaint.setAlpha(153);


		// Start values for the end-of-stage animations; the offsets begin away from rest and
		// drawStageEnd moves them to 0.
		fadeFrame=0; lastFrameMillis=0; fadeAlpha=0; fadePaint.setAlpha(fadeAlpha);
		flashAlpha=99; flashOffset=50;
		bannerAlpha=0; bannerOffsetY=-60;
		rewardAlpha=0; rewardOffset=50;

		introPhase=0; introSubPhase=0; pendingAction=0; leftSlide=-120; rightSlide=-120;
		// Slot i is row*4+col; each rect is 160x150 at x col*200+10 and y 140+row*180, so slot 5
		// (row 1, col 1) is (210, 320, 370, 470). The handlers subtract the view offset from x
		// before testing them.
		GameState.hitRects = new Rect[12];
		int slotIdx=0;
		for(int row = 0; row < 3; row++){
		    for(int col = 0; col < 4; col++){
		    	GameState.hitRects[slotIdx] = new Rect(col * 200 + 10, 140 + row * 180, col * 200 + 10 + 160, 290 + row * 180);
		        towers[slotIdx] = null;
		        slotIdx++;
		    }
		}
		// Slots 4 and 8 start occupied in state 1. Slot 4 never gets the second tower button, and
		// pressing slot 8 opens screen 6 instead of selecting it.
		towers[4]=new Tower(1,0,4);towers[4].state=1; towers[8]=new Tower(25,0,8);towers[8].state=1;
		bigWhitePaint=new Paint();bigWhitePaint.setTextSize(40);bigWhitePaint.setTypeface(GameState.typeface);
    	bigWhitePaint.setStyle(Style.STROKE);
    	bigYellowPaint=new Paint();bigYellowPaint.setTextSize(40);bigYellowPaint.setTypeface(GameState.typeface);
    	bigYellowPaint.setStyle(Style.STROKE);
    	smallWhitePaint =new Paint();smallWhitePaint.setTextSize(20);smallWhitePaint.setTypeface(GameState.typeface);
    	smallWhitePaint.setStyle(Style.STROKE);
    	smallWhitePaint.setColor(Color.WHITE); 
    	smallYellowPaint =new Paint();smallYellowPaint.setTextSize(20);smallYellowPaint.setTypeface(GameState.typeface);
    	smallYellowPaint.setStyle(Style.STROKE);smallYellowPaint.setColor(Color.YELLOW);
    	
    	kindRects[4] = new Rect(187, 167, 402, 372);  kindRects[2] = new Rect(415, 167, 630, 372);
		kindRects[0] = new Rect(645, 167, 860, 372);  kindRects[6] = new Rect(872, 167, 1087, 372);
		kindRects[5] = new Rect(187, 414, 402, 619);  kindRects[1] = new Rect(415, 414, 630, 619);
		kindRects[3] = new Rect(645, 414, 860, 619);
		
		// initButtons reads imageCache[107] to [125], so those bitmaps are loaded before it runs.
		for(int i=107; i <= 125; ++i){BitmapCache.loadBitmap(i);}
        initButtons();
	}
	
	@Override
    public void onPointerDown(short x, short y){
	   // Presses are ignored after the final victory and during the 20 intro frames.
	   super.onPointerDown(x, y); if(GameState.victory) return; if(elapsedTicks<20) return;
	   // In the overlay a press only offsets the pressed image; the action happens on release.
	   if(resultShown){
		   if(continueRect.contains(x, y)){quitOffset=-20;}
		   if(menuRect.contains(x, y)){menuOffset=-10;}
		   if(quitRect.contains(x, y)){continueOffset=-20;}
		   return;
	   }
	   // During the tutorial only the press expected for the current step is recorded, and the
	   // return below swallows every other press, including starting a drag.
	   if(GameState.currentLevel==1 && tutorialStep<5){
		   //教学
		   if(GameState.hitRects[2].contains(downX - (int)GameState.offsetX, downY) && tutorialStep==0){
			   pressedSlot = 2; GameState.buttonPositions[2][1] += 3;
		   }
		   if(selectedSlot==2 && towers[selectedSlot]==null){//选中空白位置
			   if(kindRects[0].contains(x, y) && tutorialStep==1){
		   		      pendingKind =0;
			   }
		   }
		   if(buttons[3].hitTest(x, y) && tutorialStep==2){
			   selectedButton =3;
		   }
		   if(buttons[2].hitTest(x, y) && tutorialStep==4){//技能按钮
			   selectedButton =2;
		   }
		   return;
	   }
	   // closeRect is tested before the buttons and slots, so a press there never selects anything
	   // else.
	   if(closeRect.contains(x, y)){hintOffset=-10; return;}
	   for(int i=0; i<buttons.length; i++){if(buttons[i].hitTest(x, y)){ selectedButton =i; return;}}
	   // While a slot is selected a press can only pick a kind rect, and only when the slot is
	   // empty; the return below keeps other slots and dragging out of reach until a release
	   // clears the selection.
	   if(selectedSlot!=-1){
		   if(towers[selectedSlot]==null){
			   for(int i=0; i<7; i++){
				   if(kindRects[i].contains(x, y)){
					   pendingKind =i; return;
				   }
			   } return;
		   }
		   //point toward the upgrade button
		   if(GameState.buttonPositions[selectedSlot][0] - 40 - 50 <= x - (int)GameState.offsetX && GameState.buttonPositions[selectedSlot][0] + 40 - 50 >= x - (int)GameState.offsetX
				   && GameState.buttonPositions[selectedSlot][1] - 80 <= y && GameState.buttonPositions[selectedSlot][1] >= y){
		   } else if(GameState.buttonPositions[selectedSlot][0] - 40 + 50 <= x - (int)GameState.offsetX && GameState.buttonPositions[selectedSlot][0] + 40 + 50 >= x - (int)GameState.offsetX
				   && GameState.buttonPositions[selectedSlot][1] - 80 <= y && GameState.buttonPositions[selectedSlot][1] >= y
				   ){
		   }
		   return;
	   }
	   for(int i=0; i<12; ++i){//toggle select tower slot
		   if(GameState.hitRects[i].contains(downX - (int)GameState.offsetX, downY)){
			   pressedSlot = i; GameState.buttonPositions[i][1] += 3;
			   // Slot 8 undoes the press offset at once, switches to screen 6 and sets
			   // resultShown, so the pause overlay is shown when this scene draws again.
			   if(pressedSlot==8){GameState.buttonPositions[8][1] -= 3; pressedSlot = -1; game.switchScreen((byte)6); resultShown = true;}
			   return;
		   }
	   }
	   // A drag only starts inside y 80 to 640.
	   if(y <= 640 && y >= 80){ startDrag(x, y);}
	}
	
	/**
	 * Per-frame order: 20 intro frames, then the result overlay if shown, then defeat once
	 * baseHealth reaches 0, the battle while enemyBaseHealth is above 0, and a win once that
	 * reaches 0.
	 */
	@Override
    public void draw(){
	// Level 1, step 4: the banner waits until people and money reach the amounts granted by the
	// tutorial wave in drawHud.
	if(GameState.currentLevel==1 && tutorialStep==4 && GameState.people>=10 && GameState.money>=800){tutorialReady=true;}
    // Post-increment: calls with elapsedTicks 0 to 19 before the increment draw the intro, and the
    // last three (18 to 20 after it) already set tutorialReady.
    if(elapsedTicks++ < 20){
    	if(elapsedTicks>=18){tutorialReady=true;}
    	drawLevelIntro(); return;
    }
    // In the overlay the battle is frozen: update, unit updates and targeting are skipped, but
    // towers still update and the HUD is drawn beneath the panels.
    if(resultShown){
    	background.draw();
    	BitmapCache.drawImage(92, 0, 0, 0, 20);
    	BitmapCache.drawTextWithPaint(""+ GameState.people, Color.YELLOW, 95, 60, bigYellowPaint);
    	BitmapCache.drawTextWithPaint(""+ GameState.money, Color.WHITE, 300, 60, bigWhitePaint);
		for(int i=0; i < 12; i++){
    		if(towers[i]!=null){
    		  if(towers[i].state==-1){towers[i]=null;}else{towers[i].update();}
    		}
    	}
    	drawHud();
    	// Defeat and victory use this branch too, since draw sets resultShown when either happens;
    	// they draw their own screens instead of the pause panel.
    	if(GameState.baseHealth<=0){drawFadeIn(); return;}
		if(GameState.enemyBaseHealth<=0){drawStageEnd(); return;}
		BitmapCache.drawImageScaled(91, 370, 188, 0, null);
        BitmapCache.drawImageScaled(174, continueRect.left, continueRect.top, 0+quitOffset, null);
        BitmapCache.drawImageScaled(173, quitRect.left, quitRect.top, 0+continueOffset, null);
        BitmapCache.drawImageScaled(172, menuRect.left, menuRect.top, 0+menuOffset, null);
    	return;
    }
    // baseHealth is clamped to 0 so the bar in drawHud ends empty rather than inverted.
    if(GameState.baseHealth<=0){GameState.baseHealth=0; resultShown =true; GameState.rewardStars=0; GameState.playSound(GameState.SOUND_FAIL);return;}
    if(GameState.enemyBaseHealth>0){
    	// drawVolleyOverlay holds updatesPaused true during the volley, which pauses spawning and
    	// income.
    	if(!GameState.updatesPaused){update();}
    	background.draw(); BitmapCache.drawImage(92, 0, 0, 0, 20);
    	BitmapCache.drawTextWithPaint(""+ GameState.people, Color.YELLOW, 95, 60, bigYellowPaint);
    	BitmapCache.drawTextWithPaint(""+ GameState.money, Color.WHITE, 300, 60, bigWhitePaint);
    	// Marks an empty selected slot with image 81 at its button position shifted by offsetX.
    	if(selectedSlot!=-1 && towers[selectedSlot]==null){//show selected slot when empty
    	   BitmapCache.drawImage(81, (int) GameState.offsetX + GameState.buttonPositions[selectedSlot][0], GameState.buttonPositions[selectedSlot][1]+50, 0, 3);
    	}
    	for(int i=0; i < 12; i++){
    		if(towers[i]!=null){
    		  if(towers[i].state==-1){towers[i]=null;}else{towers[i].update();}
    		}
    	}
    	if(leftMarkerTimer>=0 && leftMarkerTimer <=2){BitmapCache.drawImageSized(180, (int) GameState.offsetX + 2275 - 30, 0, 285, 638, null);}
    	if(rightMarkerTimer>=0 && rightMarkerTimer <=2){BitmapCache.drawImageSized(181, (int) GameState.offsetX + 786 - 30, 86, 316, 598, null);}
    	// Each live ally (state not -1 or 2) targets the first foe in list order whose rect
    	// intersects its attack rect and is switched to state 1. An exception ends only that
    	// ally's scan.
    	for(int i=0; i<allies.size(); i++){
    		try{
    		if(allies.get(i).state!=-1 && allies.get(i).state!=2){
    		  for(int j=0; j<foes.size(); ++j){
    		  if(foes.get(j).state!=-1 && foes.get(j).state!=2){
    			if(allies.get(i).getAttackRect().intersect(foes.get(j).getRect())){
    				allies.get(i).setTarget(foes.get(j));
    				if(allies.get(i).state!=1){allies.get(i).setState(1);}
    				break;
    		     }
    		   }
    		 }
    	    }
    		}catch(Exception e){}
    	}
    	// Mirror of the ally scan: each live foe targets the first overlapping live ally.
    	for(int i=0; i<foes.size(); i++){
    		 try{
    		  if(foes.get(i).state!=-1 && foes.get(i).state!=2){
    			for(int j=0; j<allies.size(); j++){
    				  if(allies.get(j).state!=-1 && allies.get(j).state!=2){
    					 if(foes.get(i).getAttackRect().intersect(allies.get(j).getRect())){
    				        foes.get(i).setTarget(allies.get(j));
    				        if(foes.get(i).state!=1){foes.get(i).setState(1);}
    				        break;
    		                }
    				   }
    			}
    		 }
    		 }catch(Exception e){}
    		}
    	// Units in state -1 are collected instead of updated and removed after the loop.
    	for(int i=0; i<allies.size(); i++){
    		 try{
    		if(allies.get(i).state!=-1){
   		       allies.get(i).update();
    	    }else{deadAllies.add(allies.get(i));} 
    		 }catch(Exception e){}
    	}
    	if(deadAllies.size()>0){allies.removeAll(deadAllies); deadAllies.clear();}
    	for(int i=0; i<foes.size(); i++){
    		 try{
    		if(foes.get(i).state!=-1){
   		       foes.get(i).update();
    	    }else{deadFoes.add(foes.get(i));} 
    		 }catch(Exception e){}
        }
    	if(deadFoes.size()>0){foes.removeAll(deadFoes); deadFoes.clear();}
    	// drawHud comes after the units, so its images are painted over them.
    	drawHud();
    	if(selectedSlot!=-1){
    	  if(towers[selectedSlot]!=null){//show upgrade buttons when tower exists
    	    drawSelectedTower();
          } else{
    		if(slideOffset!=0){slideOffset+=120;}
    	    BitmapCache.drawImageScaled(53, 0, 0, slideOffset, null);
    	    BitmapCache.drawImageScaled(171, 1060, 80, slideOffset/2+hintOffset, null);
    	    // On level 1 step 1 the banner appears only once the panel has finished sliding in.
    	    if(slideOffset>0){slideOffset=0; if(GameState.currentLevel==1 && tutorialStep==1){	tutorialReady=true; }}
    	  }
    	}
    	if(pendingKind!=-1){GameState.backCanvas.drawRect(kindRects[pendingKind], fillPaint);}
    	// Advances any fling by one frame per draw.
    	applyScrollStep();
    	// Exchange sort into ascending getFootY order, so the next frame's loops visit units
    	// higher on screen first. The remove/add pairs swap positions i and j: foot ys 300, 280,
    	// 320 become 280, 300, 320 at i=0, j=1. An exception skips only that pair.
    	for(int i=0; i<foes.size(); ++i){
    		for(int j=i+1; j<foes.size(); ++j){
    			try{
    		if(foes.get(i).getFootY()>foes.get(j).getFootY()){
    			BattleUnit first=foes.get(i); BattleUnit second=foes.get(j);
    			foes.remove(first); foes.add(i, second);
    			foes.remove(j); foes.add(j, first);
    		   }
    		   }catch(Exception e){}
    		}
    	}
        for(int i=0; i<allies.size(); ++i){
    		for(int j=i+1; j<allies.size(); ++j){
    			try{
        		if(allies.get(i).getFootY()>allies.get(j).getFootY()){
        			BattleUnit first=allies.get(i); BattleUnit second=allies.get(j);
        			allies.remove(first); allies.add(i, second);
        			allies.remove(j); allies.add(j, first);
        		   }
        		}catch(Exception e){}
    		}
    	}
        // drawVolleyOverlay runs while any of the three effects is active, and it alone clears
        // them.
        if(GameState.defenseActive || GameState.hasteActive || GameState.volleyActive){drawVolleyOverlay();}
    if(GameState.currentLevel==1 && tutorialReady) {drawBanner();}	
    // Step 5 is reached by pressing button 2 at step 4; this runs once because the step moves to 6
    // at the same time.
    if(GameState.currentLevel==1 && tutorialStep==5){
    	tutorialStep++;
    	BitmapCache.unloadBitmap(215);
 			  			BitmapCache.unloadBitmap(216);
 			  			BitmapCache.unloadBitmap(217);
 			  			BitmapCache.unloadBitmap(218);
 			  			BitmapCache.unloadBitmap(219);
 			  			BitmapCache.unloadBitmap(242);
 			  			BitmapCache.unloadBitmap(220);
 			  			BitmapCache.unloadBitmap(222);
 			  			BitmapCache.unloadBitmap(223);
 			  			BitmapCache.unloadBitmap(224);
    }
    }    
    else{
    	// Victory, entered once since resultShown routes later frames to the overlay. Progress
    	// advances only when selectedLevel is at least currentLevel-1: with selectedLevel 3 and
    	// currentLevel 4, currentLevel becomes 5, and if unlockedLevels was 1, (5-1)/4 = 1 raises
    	// it to 5/4+1 = 2.
    	GameState.playSound(GameState.SOUND_OK);
    	if(GameState.selectedLevel>=GameState.currentLevel-1){
    		GameState.currentLevel=GameState.selectedLevel+2;
        	if((GameState.currentLevel-1)/4>=GameState.unlockedLevels){GameState.unlockedLevels=GameState.currentLevel/4+1;}
    	}
    	// rewardStars 0 to 2 sets how many copies of image 149 drawStageEnd shows, one to three.
    	GameState.enemyBaseHealth=0; resultShown =true; GameState.rewardStars=GameState.random.nextInt(3);
    }
    }
	
    /**
     * Eases scrollX toward flingTarget over 16/|flingDirection| frames, which is 8 frames for
     * direction ±2. When done, scrollOrigin takes the final position so the next drag starts from
     * it.
     */
    void applyScrollStep() {
		if(this.flinging) {
			if(this.flingDirection > 0) {
				GameState.scrollX = BitmapCache.interpolate((int)GameState.scrollX, this.flingTarget, 16 / this.flingDirection, this.flingFrame);
				this.flingFrame++;
				if(this.flingFrame >= 16 / this.flingDirection) {
					this.flingFrame = 0; this.flinging = false; this.scrollOrigin = (int)GameState.scrollX;
				}
			}
			else if(this.flingDirection < 0) {
				// -16 / flingDirection is positive here: 8 frames for -2.
				GameState.scrollX = BitmapCache.interpolate((int)GameState.scrollX, this.flingTarget, -16 / this.flingDirection, this.flingFrame);
				this.flingFrame++;
				if(this.flingFrame >= -16 / this.flingDirection) {
					this.flingFrame = 0; this.flinging = false; this.scrollOrigin = (int)GameState.scrollX;
				}
			}
		}
	}

	@Override
    public void onPointerMove(short x, short y){
	    super.onPointerMove(x, y);
	    // No dragging in the overlay, while a slot is selected, or on level 1 outside step 3 and
	    // steps from 5 on.
	    if(resultShown) {return;}
	    if(y <= 640 && y >= 80){
	    	if(selectedSlot==-1){
	    	if(GameState.currentLevel!=1 || tutorialStep==3 || tutorialStep>=5){updateDrag(x, y);}
	    	}
	    }
    }

	@Override
    public void onPointerUp(short x, short y){
	    super.onPointerUp(x, y);
	    // victory is set only for the final stage in drawStageEnd; any release then returns to
	    // screen 9 with returnToMenu set.
	    if(GameState.victory){ GameState.returnToMenu=true; GameState.victory=false; game.switchScreen((byte)9); return;}
	    // Step 3 finishes on a release with offsetX below -1000; this runs before the intro and
	    // overlay checks.
	    if(GameState.currentLevel==1 && GameState.offsetX<-1000 && tutorialStep==3){tutorialStep=4; bannerSlide=-200; return;}
	    if(elapsedTicks<20){return;}
	    hintOffset = 0;
	    if(resultShown) {
	    	// Defeat: the choices wait until drawFadeIn has brought fadeAlpha to 255. The left one
	    	// goes to screen 9, and the right one sets returnToMenu before doing the same.
	    	if(GameState.baseHealth<=0){
	    		if(fadeAlpha==255){
	    		  if(leftChoiceRect.contains(x, y)){game.switchScreen((byte)9);}
	    		  else if(rightChoiceRect.contains(x, y)){GameState.returnToMenu=true; game.switchScreen((byte)9);}
	    		}
	    	}
	    	else if(GameState.enemyBaseHealth<=0){
	    		// Victory: only phase 6 accepts input. The upgrade rect sends message 5 to the
	    		// activity handler when selectedLevel is at least 1 outside trialMode, and
	    		// otherwise starts the slide-out with pendingAction 1; the skip rect starts it
	    		// with pendingAction 2.
	    		if(introPhase==6){
	    			if(upgradeRect.contains(x, y)){
	    				if(GameState.selectedLevel>=1 && !GameState.trialMode){
	    				  GameState.activity.handler.sendEmptyMessage(5);
	    				}else{introPhase++; pendingAction=1;}
	    			}else if(skipRect.contains(x, y)){pendingAction=2; introPhase++;}
	    		}else{return;}
	    	}
	    	else{
	    	// Pause: continue and menu both close the overlay; quit returns to screen 9 with
	    	// returnToMenu.
	    	if(continueRect.contains(x, y) || menuRect.contains(x, y)){resultShown = false;}
	    	if(quitRect.contains(x, y)){GameState.returnToMenu=true; game.switchScreen((byte)9);}
	    	continueOffset=0; quitOffset=0; menuOffset=0;
	    }
	    	return;
	    }
	    // A slot is selected only if the release is still inside the pressed slot; the 3 px press
	    // offset is undone either way and the release ends here.
	    if(pressedSlot!=-1){
	    	if(GameState.hitRects[pressedSlot].contains(upX - (int)GameState.scrollX, upY)){
	    		if(tutorialStep==0 && GameState.currentLevel==1 && pressedSlot==2){tutorialStep=1; bannerSlide=-200; tutorialReady=false;}
	    		selectedSlot = pressedSlot; slideOffset=-300; GameState.playSound(GameState.SOUND_CLICK);
	    	}
	    	GameState.buttonPositions[pressedSlot][1] -= 3;
		    pressedSlot = -1;
		    return;
	    }
	    if(selectedSlot!=-1){
		  // With an empty slot selected the build panel is open, so only closeRect and the pressed
		  // kind count, and the release ends here.
		  if(towers[selectedSlot]==null){
		    if(closeRect.contains(x, y)){
		    	if(GameState.currentLevel==1 && tutorialStep==1){return;}
		    	pendingKind =-1; selectedSlot = -1; hintOffset = 0; GameState.playSound(GameState.SOUND_CLICK); return;
		    }
			if(pendingKind != -1 && kindRects[pendingKind].contains(x, y)){
			   // Kinds 2 and 4 may be built any number of times. Every other kind can be built
			   // only once, counted in buildingCounts.
			   if(GameState.buildingCounts[pendingKind]!=0 && pendingKind!=2 && pendingKind!=4){return;}
			   // Building costs 1 person and 100 money, and needs more than 100 money.
			   if(GameState.people>0 && GameState.money>100){
				   if(GameState.currentLevel==1 && tutorialStep==1){tutorialStep=2; bannerSlide=-200; tutorialReady=false;}
			       // Tower type is pendingKind*3 + 4, so kind 0 gives 4 and kind 6 gives 22.
			       towers[selectedSlot] = new Tower(pendingKind*3 + 4, 0, selectedSlot); 
			       GameState.buildingCounts[pendingKind]++;
			       GameState.people--; GameState.money-=100;
			       pendingKind = -1;
			       selectedSlot = -1; 
			       GameState.playSound(GameState.SOUND_CLICK); return;
			   }
			}
		    return;
		  }
		  // The upgrade box is 140 wide, centred on the slot's button x, and spans from 126 to 80
		  // px above its y. It costs the tower's price and 1 person.
		  if(selectedSlot!=8){
		  //point toward the upgrade button
          if(GameState.buttonPositions[selectedSlot][0] - 70 <= x - GameState.offsetX && GameState.buttonPositions[selectedSlot][0] + 70 >= x - GameState.offsetX
		     && GameState.buttonPositions[selectedSlot][1] - 80 - 46 <= y && GameState.buttonPositions[selectedSlot][1] - 80 >= y
		     && towers[selectedSlot]!=null && towers[selectedSlot].isAffordable()
		  ){
			     towers[selectedSlot].setState(2); 
			     GameState.money-=towers[selectedSlot].price;
			     GameState.people--;
			     selectedSlot = -1; 
			     GameState.playSound(GameState.SOUND_UP); return;
		   }
		   // Second box: 140 wide, centred 160 px right of the button x, spanning from 46 px above
		   // to 80 px below its y; it sets state 3 and is refused for slots 4 and 8.
		   if(GameState.buttonPositions[selectedSlot][0] - 70 + 160 <= x - GameState.offsetX && GameState.buttonPositions[selectedSlot][0] + 70 + 160 >= x - GameState.offsetX
		     && GameState.buttonPositions[selectedSlot][1] - 126 + 80 <= y && GameState.buttonPositions[selectedSlot][1] + 80 >= y
		     && selectedSlot!=4 && selectedSlot!=8
	       ){
		           towers[selectedSlot].setState(3);
		           selectedSlot = -1; 
		           GameState.playSound(GameState.SOUND_CLICK); return;
		   }
		   // Any other release deselects the tower; no return follows, so the button and drag
		   // handling below still see this release.
		   selectedSlot = -1;
		  }
	    }
	    // Acts only when drawHud enabled the button (reversing), it is not already playing, and
	    // the release is on the same button; setPlaying(true) blocks a repeat until getPlaying()
	    // is false again.
	    if(selectedButton!=-1){
	    	if(buttons[selectedButton].reversing && !buttons[selectedButton].getPlaying() && buttons[selectedButton].hitTest(x, y)){
	    	buttons[selectedButton].setPlaying(true);
	    	switch(selectedButton){
	    	case 0:{
	    		GameState.defenseActive=true;
	    		GameState.playSound(GameState.SOUND_SELECT);
	    		break;
	    	}
	    	case 1:{
	    		GameState.hasteActive=true;
	    		GameState.playSound(GameState.SOUND_CLICK);
	    		break;
	    	}
	    	case 2:{
	    		if(GameState.currentLevel==1 && tutorialStep==4){tutorialStep=5; bannerSlide=-200;}
	    		GameState.volleyActive=true;
	    		GameState.playSound(GameState.SOUND_JIANZHEN);
	    		break;
	    	}
	    	case 3:{
	    		if(GameState.currentLevel==1 && tutorialStep==2){tutorialStep=3; bannerSlide=-200;}
	    		// Costs 1 person and 100 money and spawns buildingLevels[0] units, stacked 20 px
	    		// apart from y 300. Buttons 4 to 7 follow the same pattern at 200 to 500 money.
	    		GameState.people--; GameState.money-=100;
	    		for(int i=0; i<GameState.buildingLevels[0]; ++i){
				        allies.add(new BattleUnit(1, 880, 300+i*20));
	    		}
	    		break;
	    	}
	    	case 4:{
	    		// Buttons 4 to 7 spawn unit types 2 to 5 at x 920 and read buildingLevels[6], [5],
	    		// [1] and [3] for the count.
	    		GameState.people--; GameState.money-=200;
	    		for(int i=0; i<GameState.buildingLevels[6]; ++i){
			        allies.add(new BattleUnit(2, 920, 300+i*20));
	    		}
	    		break;
	    	}
	    	case 5:{
	    		GameState.people--; GameState.money-=300;
	    		for(int i=0; i<GameState.buildingLevels[5]; ++i){
			        allies.add(new BattleUnit(3, 920, 300+i*20));
	    		}
	    		break;
	    	}
	    	case 6:{
	    		GameState.people--; GameState.money-=400;
	    		for(int i=0; i<GameState.buildingLevels[1]; ++i){
			        allies.add(new BattleUnit(4, 920, 300+i*20));
	    		}
	    		break;
	    	}
	    	case 7:{
	    		GameState.people--; GameState.money-=500;
	    		for(int i=0; i<GameState.buildingLevels[3]; ++i){
			        allies.add(new BattleUnit(5, 920, 300+i*20));
	    		}
	    		break;
	    	}
	    	case 8:{
	    		resultShown = true; GameState.playSound(GameState.SOUND_CLICK);
	    		break;
	       	}
			}
	      }
	      // Cleared whether or not the press became an action.
	      selectedButton = -1;
	      return;
	    }
	    if(selectedSlot!=-1){
		  selectedSlot = -1;
		  return;
	    }
        if(y <= 640 && y >= 80){
        	// Level 1 only ends drags at step 3 and from step 5 on.
        	if(GameState.currentLevel==1 && tutorialStep!=3 && tutorialStep<5){return;}
        	releaseDrag(x, y);}
    }
	
	/**
	 * Restores stage-start state in GameState and this scene: 8 people, 800 money, full health, no
	 * active effects, towers, building levels, counts, units or arrows, tutorial step 0, and
	 * scroll back to 0.
	 */
	public void resetLevel(){
		bossSpawned = false;
		tutorialStep=0; lastBlinkMillis=0; blinkFrame=0; bannerSlide = -200; tutorialReady=false;
		GameState.defenseActive = false; GameState.hasteActive=false; GameState.volleyActive = false; 
		GameState.people= 8; GameState.money= 800;
		// enemyBaseMaxHealth is (selectedLevel+1)*50, e.g. 200 at level 3. enemyBaseHealth starts
		// full, and baseHealth is refilled from baseMaxHealth.
		GameState.enemyBaseMaxHealth=(GameState.selectedLevel+1)*50; GameState.baseHealth = GameState.baseMaxHealth; GameState.enemyBaseHealth=GameState.enemyBaseMaxHealth;
		GameState.cityLevel = 0;
		leftMarkerTimer =-1; rightMarkerTimer =-1;
		elapsedTicks=0;
		// Clears every slot; onEnter then refills slots 4 and 8 after its grid loop.
		for(int i = 0; i < towers.length; ++i){towers[i]= null;}
		for(int i = 0; i < GameState.buildingLevels.length; ++i){
			GameState.buildingLevels[i] = 0;
			GameState.buildingCounts[i] = 0;
		}
		dragStartMillis =System.currentTimeMillis();
		resultShown = false;
		selectedSlot = -1; pressedSlot = -1; pendingKind = -1;
		incomeCounter =0;
		waveCounter=0;
		foes.clear(); allies.clear(); deadFoes.clear(); deadAllies.clear();
		// scrollX starts at 0 with scrollOrigin 30.
		GameState.scrollX =0; flinging = false; scrollVelocity = 0; scrollOrigin = 30;
		arrows.clear();
		effectTicks1=0; effectTicks2=0; effectTicks3=0;
		lastEffectMillis =0;
		effectCounter =0;
	}
	
	/**
	 * Each level shortens every interval by 1 tick and moves every start 5 ticks earlier.
	 * selectedLevel 10 gives type -1 every 90 ticks after tick 100 and type -5 every 350 ticks
	 * after tick 3550. Ticks are at least 100 ms apart, so at level 0 the first type -1 spawn, at
	 * tick 200, comes at least 20 s in.
	 */
	public void scaleSpawnsToLevel()
	{
		spawnEveryA = 100 - GameState.selectedLevel;
		spawnEveryB = 290 - GameState.selectedLevel;
		spawnEveryC = 250 - GameState.selectedLevel;
		spawnEveryD = 270 - GameState.selectedLevel;
		spawnEveryE = 360 - GameState.selectedLevel;
		spawnStartA = 150 - GameState.selectedLevel*5;
		spawnStartB = 850 - GameState.selectedLevel*5;
		spawnStartC = 1250 - GameState.selectedLevel*5;
		spawnStartD = 2050 - GameState.selectedLevel*5;
		spawnStartE = 3600 - GameState.selectedLevel*5;
	}
	
	/**
	 * scrollX is scrollOrigin plus the drag distance, clamped to [-1250, 30]. An origin of 30
	 * dragged 400 px left gives -370.
	 */
	void updateDrag(short x, short y){
        scrollVelocity = this.moveX - this.downX;
		GameState.scrollX = scrollVelocity + this.scrollOrigin;
		if(GameState.scrollX > 30) GameState.scrollX = 30;
		else if(GameState.scrollX < -1250) GameState.scrollX = -1250;
    }
	
	/**
	 * Records the time and current scrollX as the drag origin and cancels any fling so the finger
	 * takes over.
	 */
	void startDrag(short x, short y) {
		dragStartMillis = System.currentTimeMillis();
		scrollOrigin = (int)GameState.scrollX;
		flinging = false;
		scrollVelocity = 0;
	}
	
	/**
	 * A fling needs a press of 50 to 300 ms and at least 90 px of travel. It aims 256 px further
	 * in the drag direction, reached over 8 frames. The target is clamped to [-1220, 0]; scrollX
	 * itself is clamped to [-1250, 30].
	 */
	void releaseDrag(short upX, short upY) {
		if(System.currentTimeMillis() - dragStartMillis <= 300 && System.currentTimeMillis() - dragStartMillis >= 50
		&& Math.abs(scrollVelocity) >= 90) {
			if(this.scrollVelocity > 0) {
				flingTarget = (int)GameState.scrollX + 256; flingDirection = 2;
			} else {
				flingDirection = -2; flingTarget = (int)GameState.scrollX - 256;
			}
			flinging = true; flingFrame = 0;
		} else {
			flingDirection = 0;
		}
		this.upX = upX; this.upY = upY; 
		// Commits the drag: scrollOrigin absorbs the distance and scrollX equals the new origin,
		// which any fling then eases away from.
		this.scrollOrigin += this.scrollVelocity; this.scrollVelocity = 0; GameState.scrollX = this.scrollVelocity + this.scrollOrigin;
		if(flingTarget > 0) flingTarget = 0; else if(flingTarget < -1220) flingTarget = -1220;
		// scrollOrigin is clamped together with scrollX so the next drag starts from the same
		// edge.
		if(GameState.scrollX > 30){
			GameState.scrollX = 30; this.scrollOrigin = 30;
		}
		else if(GameState.scrollX < -1250){
           GameState.scrollX = -1250; this.scrollOrigin = (int)GameState.scrollX;
        }
	}
	
	/**
	 * Buttons 0 to 2 sit along y 0 at x 470, 670 and 870, and 3 to 7 along y 644 every 123 px from
	 * x 304. Each gets two images and a frame count: 450, 500 and 800 on top, 25 to 65 in steps of
	 * 10 below. Button 8 has one image, loaded here since onEnter's range stops at 107.
	 */
	public void initButtons(){
		buttons[0] = new AnimatedSprite(BitmapCache.imageCache[107], BitmapCache.imageCache[108], 470, 0);
		buttons[0].setFrameCount(450);
		buttons[1] = new AnimatedSprite(BitmapCache.imageCache[109], BitmapCache.imageCache[110], 670, 0);
		buttons[1].setFrameCount(500);
		buttons[2] = new AnimatedSprite(BitmapCache.imageCache[111], BitmapCache.imageCache[112], 870, 0);
		buttons[2].setFrameCount(800);
		buttons[3] = new AnimatedSprite(BitmapCache.imageCache[116], BitmapCache.imageCache[117], 304, 644);
		buttons[3].setFrameCount(25);
		buttons[4] = new AnimatedSprite(BitmapCache.imageCache[118], BitmapCache.imageCache[119], 427, 644);
		buttons[4].setFrameCount(35);
		buttons[5] = new AnimatedSprite(BitmapCache.imageCache[120], BitmapCache.imageCache[121], 550, 644);
		buttons[5].setFrameCount(45);
		buttons[6] = new AnimatedSprite(BitmapCache.imageCache[122], BitmapCache.imageCache[123], 673, 644);
		buttons[6].setFrameCount(55);
		buttons[7] = new AnimatedSprite(BitmapCache.imageCache[124], BitmapCache.imageCache[125], 796, 644);
		buttons[7].setFrameCount(65);
		BitmapCache.loadBitmap(27);
		buttons[8] = new AnimatedSprite(BitmapCache.imageCache[27], 1192, 632);
	}
	
	public void drawStageEnd(){
		// selectedLevel 23 ends the game: victory is set, the screen is dimmed twice and two text
		// lines are drawn, and onPointerUp leaves on the next release.
		if(GameState.selectedLevel==23){
			GameState.victory=true;
			GameState.backCanvas.drawRect(screenRect, fillPaint);
			GameState.backCanvas.drawRect(screenRect, fillPaint);
			BitmapCache.drawText("恭喜您完成统一六国大业！", Color.WHITE, 640, 340, 3);
			BitmapCache.drawText("点击屏幕返回主菜单！", Color.WHITE, 640, 490, 3);
			return;
		}
		 GameState.backCanvas.drawRect(screenRect, fillPaint);
		// The state machine advances at most once every 50 ms; the drawing below happens on every
		// call.
		if(System.currentTimeMillis()-lastFrameMillis>50){lastFrameMillis = System.currentTimeMillis();
		switch(introPhase){
		case 0: introPhase++; break;
		case 1: {
			// From onEnter's 99 and 50, alpha goes 159, 219, 255, 255 and the offset 20, 0, -20,
			// 0, a small overshoot before phase 2.
			flashAlpha+=60; if(flashAlpha>255){flashAlpha=255;}
			flashOffset-=30;
			if(flashOffset<=0 && introSubPhase==0){flashOffset=0; introSubPhase++;}
			else if(introSubPhase==1){flashOffset=-20; introSubPhase++;}
			else if(introSubPhase==2){introSubPhase=0; flashOffset=0; introPhase++;}
			flashPaint.setAlpha(flashAlpha);
			break;
		}
		case 2: {
			// From -120: -90, -60, -30, 0, then 30 is snapped to 0, then 20, then 0. Phase 3
			// repeats this with an overshoot of 10, and phase 5 does the same from 50 downward for
			// rewardOffset.
			leftSlide+=30;
			if(leftSlide>0 && introSubPhase==0){leftSlide=0; introSubPhase++;}
			else if(introSubPhase==1){introSubPhase++; leftSlide=20;}
			else if(introSubPhase==2){leftSlide=0; introPhase++; introSubPhase=0;}
			break;
		}
		case 3:{
			rightSlide+=30;
			if(rightSlide>0 && introSubPhase==0){rightSlide=0; introSubPhase++;}
			else if(introSubPhase==1){introSubPhase++; rightSlide=10;}
			else if(introSubPhase==2){introPhase++; rightSlide=0; introSubPhase=0;}
			break;
		}
		case 4:{
			// From -60: -40, -20, 0, then phase 5.
			bannerOffsetY+=20;
			if(bannerOffsetY>=0){bannerOffsetY=0; introPhase++;}
			break;
		}
		case 5:{
			rewardOffset-=20;
			if(rewardOffset<=0 && introSubPhase==0){rewardOffset=0; introSubPhase++;} 
			else if(introSubPhase==1){introSubPhase++; rewardOffset=-10;}
			else if(introSubPhase==2){ rewardOffset=0; introPhase++; introSubPhase=0;}
			break;
		}
		// Phases 7 and 8 lift images 151 and 150 a little and slide them out to -100 and -120; no
		// case handles 6, so the machine idles there until onPointerUp advances it.
		case 7:{
			if(introSubPhase==0){introSubPhase++; rightSlide=10;}
			else if(introSubPhase==1){rightSlide-=30; if(rightSlide<=-100){rightSlide=-100; introSubPhase++;}}
			else if(introSubPhase==2){introPhase++; introSubPhase=0;}
			break;
		}
		case 8:{
			if(introSubPhase==0){introSubPhase++; leftSlide=10;}
			else if(introSubPhase==1){leftSlide-=30; if(leftSlide<=-120){leftSlide=-120; introSubPhase++;}}
			else if(introSubPhase>=2){introPhase++; introSubPhase=0;}
			break;
		}
		// Carries out pendingAction and zeroes it; introPhase stays 9, so later calls change
		// nothing here.
		case 9: {
			if(pendingAction==1) {
				game.switchScreen((byte) 9);
				if(GameState.selectedLevel<23) {GameState.selectedLevel++;}
			} else if(pendingAction==2) {
				BitmapCache.recycleAll();
				game.switchScreen((byte) 2);
			}
			pendingAction=0; break;
		}
		case 10:{
			if(pendingAction==1){
				game.switchScreen((byte)9);
				if(GameState.selectedLevel<23){GameState.selectedLevel++;}
			}else if(pendingAction==2){
				BitmapCache.recycleAll(); game.switchScreen((byte)2);
			}
			pendingAction=0; break;
		}
		}}
		// Each image is drawn only within a phase window: 151 in phases 3 to 7, 150 in 2 to 8, the
		// two choice images only in 6, 146 from 1, the reward images from 5 and 147 from 4.
		if(introPhase>2 && introPhase < 8){BitmapCache.drawImage(151, 488, rightSlide + 556, 0, 20);}
		if(introPhase>1 && introPhase < 9){BitmapCache.drawImage(150, 489, leftSlide + 414, 0, 20);}
		if(introPhase>5 && introPhase < 7){BitmapCache.drawImage(157, 520, 500, 0, 20); BitmapCache.drawImage(158, 520, 616, 0, 20);}
		if(introPhase > 0){BitmapCache.drawImageScaled(146, 342, 3, flashOffset, flashPaint);}
		if(introPhase > 4)
		{
			// The first reward image is always drawn, a second for rewardStars 1 or more and a
			// third for 2.
			BitmapCache.drawImageScaled(149, 560, 306, rewardOffset, rewardPaint);
		    if(GameState.rewardStars>=1){BitmapCache.drawImageScaled(149, 617, 314, rewardOffset, rewardPaint);}
		    if(GameState.rewardStars==2){BitmapCache.drawImageScaled(149, 675, 306, rewardOffset, rewardPaint);}
		}
		if(introPhase > 3){BitmapCache.drawImageScaled(147, 554, 173, bannerOffsetY, bannerPaint);}
	}

	public void drawFadeIn(){
		// Every 100 ms alpha rises by 25: 0, 25 ... 250, then 275 is clamped to 255, eleven steps.
		// After that fadeFrame cycles 0 to 4 at the same rate, choosing images 152 to 156.
		if(System.currentTimeMillis()-lastFrameMillis>100){lastFrameMillis = System.currentTimeMillis();
		if(fadeAlpha < 255){fadeAlpha += 25;}
		if(fadeAlpha > 255){fadeAlpha = 255;}
		fadePaint.setAlpha(fadeAlpha);
		if(fadeAlpha == 255){if(fadeFrame++ >= 4){fadeFrame = 0;} }}
		GameState.backCanvas.drawRect(screenRect, fillPaint);
		
		BitmapCache.drawImageWithPaint(fadePaint, 143, 482, 95, 0, 20);
		BitmapCache.drawImageWithPaint(fadePaint, 144, 358, 442, 0, 20);
		BitmapCache.drawImageWithPaint(fadePaint, 145, 700, 442, 0, 20);
		BitmapCache.drawImageWithPaint(fadePaint, fadeFrame+152, 361, 160, 0, 20);
	}
	
	public void drawLevelIntro(){
	    	// Draws the same base as a battle frame, background, counters, towers and HUD, without
	    	// updating units.
	    	background.draw(); BitmapCache.drawImage(92, 0, 0, 0, 20);
	    	BitmapCache.drawTextWithPaint(""+ GameState.people, Color.YELLOW, 95, 60, bigYellowPaint);
	    	BitmapCache.drawTextWithPaint(""+ GameState.money, Color.WHITE, 300, 60, bigWhitePaint);
	    	for(int i = 0; i < 12; i++){
	    		if(towers[i]!=null){
	    		  if(towers[i].state==-1){towers[i]=null;}else{towers[i].update();}
	    		}
	    	}
	    	drawHud();
	    	// Title image by position within a group of four: 0 uses 197, 1 uses 200 +
	    	// selectedLevel/4 (level 5 gives 201), 2 uses 198, 3 uses 199. Its offset is
	    	// min(elapsedTicks, 10)*20 - 300, from -280 on the first frame to -100 from tick 10.
	    	if((GameState.selectedLevel%4)==0){
  			 BitmapCache.drawImageScaled(197, 320-50, 240, (elapsedTicks<=10?elapsedTicks:10)*20-300, null);
   			 }
  			 else if((GameState.selectedLevel%4)==1){
   			 BitmapCache.drawImageScaled(GameState.selectedLevel/4+199+1, 320-50, 240, (elapsedTicks<=10?elapsedTicks:10)*20-300, null);
   			 }
  			 else if((GameState.selectedLevel%4)==2){
   			 BitmapCache.drawImageScaled(198, 320-50, 240, (elapsedTicks<=10?elapsedTicks:10)*20-300, null);
   			 }
  			 else if((GameState.selectedLevel%4)==3){
   			 BitmapCache.drawImageScaled(199, 320-50, 240, (elapsedTicks<=10?elapsedTicks:10)*20-300, null);
   			 }
	
	}
	
	public void drawBanner(){
		// Each step draws image 220 and a step image sliding in with bannerSlide, plus blinking
		// image 222+blinkFrame. Steps 0 to 2 add offsetX to the blink x so it follows the field;
		// steps 3 and 4 use fixed screen positions.
		if(tutorialStep==0){
		BitmapCache.drawImageScaled(220, 400, 259, bannerSlide, null);
			BitmapCache.drawImageScaled(216, 441, 369, bannerSlide, null);
			BitmapCache.drawImage(blinkFrame+222, (int) GameState.offsetX + 449-30, 69, 0, 16);
			// blinkFrame++ >= 2 lets it reach 2, then resets it to 0.
			if(System.currentTimeMillis()-lastBlinkMillis>100){lastBlinkMillis=System.currentTimeMillis(); if(blinkFrame++ >= 2){blinkFrame = 0;}}
			if(bannerSlide<0){bannerSlide+=50;}else{bannerSlide=0;}
		}
		else if(tutorialStep==1){
		BitmapCache.drawImageScaled(220, 400, 414, bannerSlide, null);
		BitmapCache.drawImageScaled(217, 465, 521, bannerSlide, null);
		BitmapCache.drawImage(blinkFrame+222, (int) GameState.offsetX + 705-30, 15, 0, 16);
		if(System.currentTimeMillis()-lastBlinkMillis>100){lastBlinkMillis=System.currentTimeMillis(); if(blinkFrame++ >= 2){blinkFrame = 0;}}
		if(bannerSlide<0){bannerSlide+=50;}else{bannerSlide=0;}
		}
		else if(tutorialStep==2){
		BitmapCache.drawImageScaled(220, 400, 259, bannerSlide, null);
		BitmapCache.drawImageScaled(218, 492, 375, bannerSlide, null);
		BitmapCache.drawImage(blinkFrame+222, (int) GameState.offsetX + 319-30, 484, 0, 16);
		if(System.currentTimeMillis()-lastBlinkMillis>100){lastBlinkMillis=System.currentTimeMillis(); if(blinkFrame++ >= 2){blinkFrame = 0;}}
		if(bannerSlide<0){bannerSlide+=50;}else{bannerSlide=0;}
		}
		else if(tutorialStep==3){
		BitmapCache.drawImageScaled(220, 400, 259, bannerSlide, null);
		BitmapCache.drawImageScaled(242, 436, 373, bannerSlide, null);
		BitmapCache.drawImage(blinkFrame+222, 1118, 311, 1, 16);
		if(System.currentTimeMillis()-lastBlinkMillis>100){lastBlinkMillis=System.currentTimeMillis(); if(blinkFrame++ >= 2){blinkFrame = 0;}}
		if(bannerSlide<0){bannerSlide+=50;}else{bannerSlide=0;}
		}
		else if(tutorialStep==4){
		BitmapCache.drawImageScaled(220, 400, 259, bannerSlide, null);
		BitmapCache.drawImageScaled(219, 490, 370, bannerSlide, null);
		BitmapCache.drawImage(blinkFrame+222, 876, 93, 2, 16);
		if(System.currentTimeMillis()-lastBlinkMillis>100){lastBlinkMillis=System.currentTimeMillis(); if(blinkFrame++ >= 2){blinkFrame = 0;}}
		if(bannerSlide<0){bannerSlide+=50;}else{bannerSlide=0;}
		}
	}
	
	public void drawVolleyOverlay(){
	// The counters advance at most once per 100 ms, so defense and haste last at least 10 s (100
	// counts) and the volley at least 1 s (10 counts).
	if(System.currentTimeMillis()-lastEffectMillis>=100){
		lastEffectMillis =System.currentTimeMillis();
		if(GameState.defenseActive){effectTicks1++;}
		if(GameState.hasteActive){effectTicks2++;}
		if(GameState.volleyActive){effectTicks3++;}
	}
	if(GameState.defenseActive){
		BitmapCache.drawText("固若金汤", Color.WHITE, 640, 240, 3);
		if(effectTicks1>=100){effectTicks1=0; GameState.defenseActive=false;}
	}
	if(GameState.hasteActive){
		BitmapCache.drawText("疾阵！", Color.WHITE, 640, 340, 3);
		if(effectTicks2>=100){effectTicks2=0; GameState.hasteActive=false;}
	}
	if(GameState.volleyActive){
		GameState.backCanvas.drawRect(screenRect, fillPaint);
		BitmapCache.drawText("万箭齐发", Color.WHITE, 640, 440, 3);
		// Five arrows per frame at x i*200 minus 0 to 499 and y 0 to -299.
		for(int i=0; i<5; i++){arrows.add(new Particle(this, -GameState.random.nextInt(500)+i*200, -GameState.random.nextInt(300)));}
		for(Particle p : arrows){p.update();}
		// Holding updatesPaused keeps draw from calling update for the whole volley.
		GameState.updatesPaused=true;
		if(effectTicks3>=10){effectTicks3=0; arrows.clear(); GameState.volleyActive=false; GameState.updatesPaused=false;
		// When the volley ends every foe not in state -1 is set to state 2, which the targeting
		// scans skip.
		for(BattleUnit foe : foes){if(foe.state!=-1){foe.setState(2);}}
		}
	}
	}
	
	@Override
    public void update(){
    	// Calls less than 100 ms after the last accepted one do nothing, so every counter below is
    	// in ticks of at least 100 ms.
    	if(System.currentTimeMillis() - lastFrameTime < 100){return;}
    	if(leftMarkerTimer!=-1 && leftMarkerTimer++>=3){leftMarkerTimer=-1;}
    	if(rightMarkerTimer!=-1 && rightMarkerTimer++>=3){rightMarkerTimer=-1;}
    	lastFrameTime =System.currentTimeMillis();
    	waveCounter++;
    	// A type spawns on ticks past its start that are multiples of its interval, at x 2250 and
    	// a random y from 300 to 349.
    	if(waveCounter > spawnStartA && waveCounter % spawnEveryA == 0)
	    {
			foes.add(new BattleUnit(-1, 2250, 300+GameState.random.nextInt(50)));
		}
    	if(waveCounter > spawnStartB && waveCounter % spawnEveryB == 0)
	    {
    		foes.add(new BattleUnit(-2, 2250, 300+GameState.random.nextInt(50)));
    	}
    	if(waveCounter > spawnStartC && waveCounter % spawnEveryC == 0)
	    {
    		foes.add(new BattleUnit(-3, 2250, 300+GameState.random.nextInt(50)));
    	}
    	if(waveCounter > spawnStartD && waveCounter % spawnEveryD == 0)
	    {
    		foes.add(new BattleUnit(-4, 2250, 300+GameState.random.nextInt(50)));
    	}
    	if(waveCounter > spawnStartE && waveCounter % spawnEveryE == 0)
	    {
    		foes.add(new BattleUnit(-5, 2250, 300+GameState.random.nextInt(50)));
    	}
    	
    	// Every 19 ticks money gains (buildingLevels[4]+1)*15, e.g. 15. Every 10th such payout also
    	// adds buildingLevels[2]+1 people.
    	if(++incomeTicks >= 19){
    	 // incomeCounter++ >= 9 holds on the tenth payout after a reset, so people grow every 190
    	 // ticks.
    	 if(incomeCounter++ >= 9){incomeCounter = 0; GameState.people+=(GameState.buildingLevels[2]+1)*1;}
    	       GameState.money+=(GameState.buildingLevels[4]+1)*15; incomeTicks = 0;
		}
    }
	
	public void drawHud(){
        // draw buttons
        for(int i = 0; i < buttons.length; ++i){
        	// reversing marks a button enabled; onPointerUp only acts on enabled buttons. Buttons
        	// 0 to 2 follow debugMode, showHud and showFps, and button 2 is also enabled at
        	// tutorial step 4.
        	if(i<3){
        		if(i==0 && GameState.debugMode){buttons[i].reversing=true;}
        		else if(i==1 && GameState.showHud){buttons[i].reversing=true;}
        		else if(i==2 && (GameState.showFps || tutorialStep==4)){buttons[i].reversing=true;}
        		else{buttons[i].reversing=false;}
        	}
        	else{ 
        		if(i>=3 && i!=8){
        		    // Buttons 3 to 7 are enabled when their unit count is above zero, a person is
        		    // left, and money covers (i-2)*100: 100 for button 3, 500 for button 7.
        		    if(GameState.buildingLevels[GameState.recruitKinds[i-3]]>0 && GameState.people>=1 && GameState.money>=(i-2)*100){
        		    buttons[i].reversing = true;}
        		    else{buttons[i].reversing = false;} 
        		}
        	}
          buttons[i].draw();
        }
        // Loaded on each call before imageCache[113] and [114] are read below.
        BitmapCache.loadBitmap(113);
        BitmapCache.loadBitmap(114);
	    // This bar shrinks from the left as baseHealth drops: width 400, baseMaxHealth 100 and
	    // baseHealth 50 put its left edge at 321. The next bar grows from x 690 with
	    // enemyBaseHealth.
	    GameState.backCanvas.drawBitmap(BitmapCache.imageCache[113], null, new Rect(GameState.baseBarWidth * (GameState.baseMaxHealth - GameState.baseHealth) / GameState.baseMaxHealth + 121, 627, GameState.baseBarWidth + 121, 639), GameState.textPaint);
	    // Multiplying before dividing keeps integer precision: enemyBaseBarWidth 400 with 100 of
	    // 200 health puts the right edge at 890.
	    GameState.backCanvas.drawBitmap(BitmapCache.imageCache[114], null, new Rect(690, 628, GameState.enemyBaseBarWidth * GameState.enemyBaseHealth / GameState.enemyBaseMaxHealth + 690, 640), GameState.textPaint);
	    
	    BitmapCache.drawImage(115, 105, 613, 0, 20);
	    
	   // Once enemyBaseHealth falls below 20% of its maximum (and always on level 1), the boss
	   // wave spawns, once per stage via bossSpawned.
	   if(GameState.enemyBaseHealth>=GameState.enemyBaseMaxHealth*0.2 && GameState.currentLevel!=1){
       // The marker sits at 20% of the enemy bar, x 690 + enemyBaseBarWidth*0.2.
       BitmapCache.drawImageScaled(221, (int)(690 + (GameState.enemyBaseBarWidth * (0.2))), 610, 0, null);}
       else if(!bossSpawned){//boss
	     // Level 1 waits for tutorial step 3 and a view past -900. It then grants 10 people and 800
	     // money and adds five type -1 foes.
	     if(GameState.currentLevel==1){
	      if(tutorialStep==3 && GameState.offsetX<-900){		
	    	  GameState.money+=800; GameState.people+=10;	    	 
	    	  bossSpawned=true;
	    	  foes.add(new BattleUnit(-1, 2250, 310));
	    	  foes.add(new BattleUnit(-1, 2250, 320));
	    	  foes.add(new BattleUnit(-1, 2250, 330));
	    	  foes.add(new BattleUnit(-1, 2250, 340));
	    	  foes.add(new BattleUnit(-1, 2250, 350));
	      }
	      else{
            Log.i("mess","isboos:"+bossSpawned+" teachid:"+tutorialStep+" count:"+GameState.currentLevel);
	      }
	     }
	     else {
	     	// Other levels add five foes of each qualifying type at y 310 to 350: type -1 when
	     	// unlockedLevels is at least 1, -2 from selectedLevel 5, -3 from 10, -4 from 15 and -5
	     	// from 20.
	     	bossSpawned = true;
	              if(GameState.unlockedLevels>=1){
	     	      foes.add(new BattleUnit(-1, 2250, 310));
	     	      foes.add(new BattleUnit(-1, 2250, 320));
			      foes.add(new BattleUnit(-1, 2250, 330));
			      foes.add(new BattleUnit(-1, 2250, 340));
			      foes.add(new BattleUnit(-1, 2250, 350));
	                }
		          if(GameState.selectedLevel-3>=2){
		         	 foes.add(new BattleUnit(-2, 2250, 310));
			         foes.add(new BattleUnit(-2, 2250, 320));
			         foes.add(new BattleUnit(-2, 2250, 330));
			         foes.add(new BattleUnit(-2, 2250, 340));
			         foes.add(new BattleUnit(-2, 2250, 350));
		                }
		           if(GameState.selectedLevel-7>=3){
		       			 foes.add(new BattleUnit(-3, 2250, 310));
		      			 foes.add(new BattleUnit(-3, 2250, 320));
		      			 foes.add(new BattleUnit(-3, 2250, 330));
		      			 foes.add(new BattleUnit(-3, 2250, 340));
		      			 foes.add(new BattleUnit(-3, 2250, 350));
			               }
		           if(GameState.selectedLevel-11>=4){
		       			 foes.add(new BattleUnit(-4, 2250, 310));
		      			 foes.add(new BattleUnit(-4, 2250, 320));
		      			 foes.add(new BattleUnit(-4, 2250, 330));
		      			 foes.add(new BattleUnit(-4, 2250, 340));
		      			 foes.add(new BattleUnit(-4, 2250, 350));
			               }
		            if(GameState.selectedLevel-15>=5){
		       			foes.add(new BattleUnit(-5, 2250, 310));
		      			foes.add(new BattleUnit(-5, 2250, 320));
		      			foes.add(new BattleUnit(-5, 2250, 330));
		      			foes.add(new BattleUnit(-5, 2250, 340));
		      			foes.add(new BattleUnit(-5, 2250, 350));
			               }
	               }
       }
	    
        // stage number
	    BitmapCache.drawTextWithPaint((GameState.selectedLevel/4+1)+"-"+((GameState.selectedLevel%4)+1), Color.WHITE, 575, 640, smallWhitePaint);
	    
	    // Fixed cost labels under buttons 3 to 7: 1 person and 100 to 500 money, the amounts
	    // onPointerUp deducts.
	    BitmapCache.drawTextWithPaint("1", Color.YELLOW, 390, 640+44, smallYellowPaint);
        BitmapCache.drawTextWithPaint("100", Color.WHITE, 390, 640+74, smallWhitePaint);
	    BitmapCache.drawTextWithPaint("1", Color.YELLOW, 510, 640+44, smallYellowPaint);
        BitmapCache.drawTextWithPaint("200", Color.WHITE, 510, 640+74, smallWhitePaint);
        BitmapCache.drawTextWithPaint("1", Color.YELLOW, 635, 640+44, smallYellowPaint);
        BitmapCache.drawTextWithPaint("300", Color.WHITE, 635, 640+74, smallWhitePaint);
        BitmapCache.drawTextWithPaint("1", Color.YELLOW, 757, 640+44, smallYellowPaint);
        BitmapCache.drawTextWithPaint("400", Color.WHITE, 757, 640+74, smallWhitePaint);
        BitmapCache.drawTextWithPaint("1", Color.YELLOW, 880, 640+44, smallYellowPaint);
        BitmapCache.drawTextWithPaint("500", Color.WHITE, 880, 640+74, smallWhitePaint);
        
        BitmapCache.drawTextWithPaint("0", Color.YELLOW, 570, 50, smallYellowPaint);
        BitmapCache.drawTextWithPaint("0", Color.WHITE, 590, 50+30, smallWhitePaint);
        BitmapCache.drawTextWithPaint("0", Color.YELLOW, 770, 50, smallYellowPaint);
        BitmapCache.drawTextWithPaint("0", Color.WHITE, 790, 50+30, smallWhitePaint);
        BitmapCache.drawTextWithPaint("0", Color.YELLOW, 970, 50, smallYellowPaint);
        BitmapCache.drawTextWithPaint("0", Color.WHITE, 990, 50+30, smallWhitePaint);
	   }
	
	public void drawSelectedTower(){
		// Draws nothing for slot 8. An affordable tower gets image 84 and an unaffordable one
		// below level 2 gets image 85, both with cost labels, and every slot but 4 gets image 82
		// offset 160 right and 80 down, where onPointerUp tests the second box.
		if(selectedSlot!=8){
		   if(towers[selectedSlot]!=null && towers[selectedSlot].isAffordable()){
	         BitmapCache.drawImage(84, GameState.buttonPositions[selectedSlot][0] + (int)GameState.offsetX, GameState.buttonPositions[selectedSlot][1] - 80, 0, 33);//lvl up
	         BitmapCache.drawTextWithPaint("1", Color.YELLOW, GameState.buttonPositions[selectedSlot][0] - 10 + (int)GameState.offsetX, GameState.buttonPositions[selectedSlot][1] - 80 - 48, smallYellowPaint);
	         BitmapCache.drawTextWithPaint("100", Color.WHITE, GameState.buttonPositions[selectedSlot][0] - 10 + (int)GameState.offsetX, GameState.buttonPositions[selectedSlot][1] - 100 , smallWhitePaint);
		   }
		   else if(towers[selectedSlot]!=null && towers[selectedSlot].level!=2){
		     BitmapCache.drawImage(85, GameState.buttonPositions[selectedSlot][0] + (int)GameState.offsetX, GameState.buttonPositions[selectedSlot][1] - 80, 0, 33);
		     BitmapCache.drawTextWithPaint("1", Color.YELLOW, GameState.buttonPositions[selectedSlot][0] - 10 + (int)GameState.offsetX, GameState.buttonPositions[selectedSlot][1] - 80 - 48, smallYellowPaint);
		     BitmapCache.drawTextWithPaint("100", Color.WHITE, GameState.buttonPositions[selectedSlot][0] - 10 + (int)GameState.offsetX, GameState.buttonPositions[selectedSlot][1] - 100, smallWhitePaint);
	       }
		   if(selectedSlot!=4){
		     BitmapCache.drawImage(82, GameState.buttonPositions[selectedSlot][0] + 160 + (int)GameState.offsetX, GameState.buttonPositions[selectedSlot][1] + 80, 0, 33);//sell
		   }
		}
    }
}
