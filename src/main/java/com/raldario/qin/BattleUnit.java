/*
 * Models one battlefield unit that walks along x toward the opposing base, fights in place, dies,
 * and draws itself onto GameState.backCanvas. The team value does two jobs: its sign picks the
 * side and its value picks the sprite sheet and stats in loadSprites. Positive units move right
 * toward x 2200 and negative units move left toward x 920. update() is called per game frame: it
 * draws the current frame and health bar, advances animation on a millisecond timer, and through
 * move(), strikeTarget() and drawProjectile() changes position, target or base health, and its own
 * state. Targets arrive through setTarget and are cleared here once their health reaches zero or
 * below, while level, buff and freeze flags, scroll offset and base health are shared through
 * GameState.
 */
package com.raldario.qin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;
import com.raldario.screen.BattleScene;

/**
 * State codes used by update(): 0 walking, 1 attacking, 2 playing the death effect, -1 dead.
 */
public class BattleUnit {
    /**
     * World x coordinate; every drawing and hit rectangle adds GameState.offsetX to turn it into a
     * screen x.
     */
    public int posX;
    public int posY;
    public int state;
    /**
     * Can be pushed below zero by strikes; update() clamps it to 0 when it starts the death
     * effect.
     */
    int health;
    int maxHealth;
    int team;
    /**
     * Damage per hit on a unit; melee strikes on a base by types 5 and -5 deal three times this.
     */
    int attackPower;
    /**
     * Pixels moved per walk-frame advance, so walk speed is moveStep per frame delay, e.g. 10 px
     * per 100 ms.
     */
    int moveStep;
    /**
     * Wall-clock ms of the last frame advance, compared against the delay in update().
     */
    long lastFrameTime;
    /**
     * Extra reach in pixels toward the enemy; it stays 0 for types other than 2, -2, 4 and -4, so
     * those must walk right up to the stop line.
     */
    int range;
    int frameIndex;
    /**
     * Base milliseconds between animation frames.
     */
    int frameDelay;
    /**
     * Adds attackInterval * 20 ms to each attack frame's delay; at 0 the attack animates at walk
     * pace.
     */
    int attackInterval;
    BattleUnit target;
    Bitmap[] walkFrames;
    Bitmap[] attackFrames;
    int alpha;
    private Matrix matrix;
    Paint paint;
    Paint greenPaint;
    Paint redPaint;
    Paint grayPaint;
    int[] swayOffsets;
    boolean isArcher;
    boolean isMage;
    /**
     * Projectile progress for archers and mages: -1 means nothing in flight, 0 to 7 are flight
     * steps advanced once per update.
     */
    int attackFrame;
    /**
     * Flipped after each buff overlay is drawn, so the two images of an overlay alternate between
     * calls.
     */
    boolean stepToggle;
    
    /**
     * The defaults set first are overwritten by loadSprites(team) for the ten known types; for any
     * other team value they remain and the frame arrays stay null.
     */
    public BattleUnit(final int team, final int posX, final int posY) {
        this.team = 0;
        this.state = 0;
        this.health = 15;
        this.maxHealth = 15;
        this.attackPower = 5;
        this.attackInterval = 5;
        this.moveStep = 10;
        this.frameDelay = 100;
        this.range = 0;
        this.lastFrameTime = 0L;
        this.posX = 0;
        this.posY = 0;
        this.isArcher = false;
        this.isMage = false;
        this.attackFrame = -1;
        this.frameIndex = 0;
        this.alpha = 255;
        this.swayOffsets = new int[] { -5, -10, -15, -10, -5, 3, 8, 10 };
        this.matrix = new Matrix();
        this.team = team;
        this.posX = posX;
        this.posY = posY;
        // Must come after the default assignments above, since it replaces health, attack, speed
        // and range per type.
        this.loadSprites(team);
        this.frameIndex = 0;
        // Starting the timer now gives the first walk frame a full delay before it advances.
        this.lastFrameTime = System.currentTimeMillis();
        this.state = 0;
        (this.grayPaint = new Paint()).setColor(Color.GRAY);
        (this.greenPaint = new Paint()).setColor(Color.GREEN);
        (this.redPaint = new Paint()).setColor(Color.RED);
        this.paint = new Paint();
    }
    
    /**
     * Draws a 60 x 6 px bar 50 px above posY: a gray background, then a fill of health * 60 /
     * maxHealth px, green for the positive side, red otherwise. With health 10 of 15 the fill is
     * 600 / 15 = 40 px; integer division rounds it down.
     */
    public void drawHealthBar() {
        GameState.backCanvas.drawRect(new Rect(this.posX + this.walkFrames[0].getWidth() - 30 + (int)GameState.offsetX, this.posY - 50, this.posX + this.walkFrames[0].getWidth() - 30 + (int)GameState.offsetX + 60, this.posY - 50 + 6), this.grayPaint);
        GameState.backCanvas.drawRect(new Rect(this.posX + this.walkFrames[0].getWidth() - 30 + (int)GameState.offsetX, this.posY - 50, this.posX + this.walkFrames[0].getWidth() - 30 + (int)GameState.offsetX + this.health * 60 / this.maxHealth, this.posY - 50 + 6), (this.team > 0) ? this.greenPaint : this.redPaint);
    }
    
    /**
     * Resetting frameIndex matters because the new state reads a different frame array: an
     * infantry unit at walk frame 5 would overrun its 3 attack frames. The timer reset gives the
     * first frame of the new state a full delay.
     */
    public void setState(final int state) {
        this.state = state;
        this.frameIndex = 0;
        this.lastFrameTime = System.currentTimeMillis();
        this.alpha = 255;
    }
    
    public void setTarget(final BattleUnit target) {
        this.target = target;
    }
    
    /**
     * Bottom of the drawn sprite, taken as twice the first walk frame's height below posY, raised
     * 10 px for types 1 and -1. For a 60 px frame at posY 300 that is 420, or 410 for type 1.
     */
    public int getFootY() {
        return (this.team == 1 || this.team == -1) ? (this.posY + this.walkFrames[0].getHeight() * 2 - 10) : (this.posY + this.walkFrames[0].getHeight() * 2);
    }
    
    // Negative unit types are the enemy side; their stats scale with the selected level.
    public void loadSprites(final int n) {
        switch (n) {
            case 2: {
                // Only element 0 is checked; once split, the static array is replaced and shared
                // by every later unit of this type.
                if (BitmapCache.archerBitmaps[0] == null) {
                    BitmapCache.archerBitmaps = BitmapCache.splitImage("sprite/gongjian.png", 1, 11);
                }
                this.isArcher = true;
                this.range = 350;
                this.walkFrames = new Bitmap[6];
                this.attackFrames = new Bitmap[5];
                // Player sheets hold walk frames first and attack frames after; the 11 pieces fill
                // 6 walk and 5 attack slots exactly.
                for (int i = 0; i < BitmapCache.archerBitmaps.length; ++i) {
                    if (i < 6) {
                        this.walkFrames[i] = BitmapCache.archerBitmaps[i];
                    }
                    else {
                        this.attackFrames[i - 6] = BitmapCache.archerBitmaps[i];
                    }
                }
                this.health = 10;
                this.maxHealth = 10;
                this.attackPower = 2;
                this.attackInterval = 3;
                this.moveStep = 8;
                break;
            }
            case -2: {
                if (BitmapCache.enemyArcherBitmaps[0] == null) {
                    BitmapCache.enemyArcherBitmaps = BitmapCache.splitImage("sprite/dgongbing.png", 1, 11);
                }
                this.isArcher = true;
                this.range = 350;
                this.walkFrames = new Bitmap[6];
                this.attackFrames = new Bitmap[5];
                // Enemy sheets are the reverse, attack frames first and walk frames after, so the
                // index split differs from the player case.
                for (int i = 0; i < BitmapCache.enemyArcherBitmaps.length; ++i) {
                    if (i < 5) {
                        this.attackFrames[i] = BitmapCache.enemyArcherBitmaps[i];
                    }
                    else {
                        this.walkFrames[i - 5] = BitmapCache.enemyArcherBitmaps[i];
                    }
                }
                // With m = (selectedLevel + 1) / 4 + 1, levels 0 to 2 give m 1 and health 10, and
                // level 7 gives (8 / 4 + 1) = 3, so health 30.
                this.health = ((GameState.selectedLevel + 1) / 4 + 1) * 10;
                this.maxHealth = ((GameState.selectedLevel + 1) / 4 + 1) * 10;
                // (m / 2 + 1) * 2: it stays 2 while m is 1, and reaches 4 at m 2, first at
                // selectedLevel 3.
                this.attackPower = (((GameState.selectedLevel + 1) / 4 + 1) / 2 + 1) * 2;
                this.attackInterval = 3;
                this.moveStep = 8;
                break;
            }
            case 1: {
                if (BitmapCache.infantryBitmaps[0] == null) {
                    BitmapCache.infantryBitmaps = BitmapCache.splitImage("sprite/bubing.png", 1, 9);
                }
                this.walkFrames = new Bitmap[6];
                this.attackFrames = new Bitmap[3];
                for (int i = 0; i < BitmapCache.infantryBitmaps.length; ++i) {
                    if (i < 6) {
                        this.walkFrames[i] = BitmapCache.infantryBitmaps[i];
                    }
                    else {
                        this.attackFrames[i - 6] = BitmapCache.infantryBitmaps[i];
                    }
                }
                this.health = 15;
                this.maxHealth = 15;
                this.attackPower = 3;
                this.attackInterval = 8;
                this.moveStep = 10;
                break;
            }
            case -1: {
                if (BitmapCache.enemyInfantryBitmaps[0] == null) {
                    BitmapCache.enemyInfantryBitmaps = BitmapCache.splitImage("sprite/dbubing.png", 1, 9);
                }
                this.walkFrames = new Bitmap[6];
                this.attackFrames = new Bitmap[3];
                for (int i = 0; i < BitmapCache.enemyInfantryBitmaps.length; ++i) {
                    if (i < 3) {
                        this.attackFrames[i] = BitmapCache.enemyInfantryBitmaps[i];
                    }
                    else {
                        this.walkFrames[i - 3] = BitmapCache.enemyInfantryBitmaps[i];
                    }
                }
                this.health = ((GameState.selectedLevel + 1) / 4 + 1) * 15;
                this.maxHealth = ((GameState.selectedLevel + 1) / 4 + 1) * 15;
                // (m / 5 + 1) * 3 stays 3 until m reaches 5, first at selectedLevel 15.
                this.attackPower = (((GameState.selectedLevel + 1) / 4 + 1) / 5 + 1) * 3;
                this.attackInterval = 8;
                this.moveStep = 10;
                break;
            }
            case 3: {
                if (BitmapCache.cavalryBitmaps[0] == null) {
                    BitmapCache.cavalryBitmaps = BitmapCache.splitImage("sprite/qibing.png", 1, 14);
                }
                this.walkFrames = new Bitmap[8];
                this.attackFrames = new Bitmap[6];
                for (int i = 0; i < BitmapCache.cavalryBitmaps.length; ++i) {
                    if (i < 8) {
                        this.walkFrames[i] = BitmapCache.cavalryBitmaps[i];
                    }
                    else {
                        this.attackFrames[i - 8] = BitmapCache.cavalryBitmaps[i];
                    }
                }
                this.health = 25;
                this.maxHealth = 25;
                this.attackPower = 12;
                // Attack frames then use the bare 100 ms delay, the fastest attack of any type.
                this.attackInterval = 0;
                this.moveStep = 12;
                break;
            }
            case -3: {
                if (BitmapCache.enemyCavalryBitmaps[0] == null) {
                    BitmapCache.enemyCavalryBitmaps = BitmapCache.splitImage("sprite/dqibing.png", 1, 14);
                }
                this.walkFrames = new Bitmap[8];
                this.attackFrames = new Bitmap[6];
                for (int i = 0; i < BitmapCache.enemyCavalryBitmaps.length; ++i) {
                    if (i < 6) {
                        this.attackFrames[i] = BitmapCache.enemyCavalryBitmaps[i];
                    }
                    else {
                        this.walkFrames[i - 6] = BitmapCache.enemyCavalryBitmaps[i];
                    }
                }
                this.health = ((GameState.selectedLevel + 1) / 4 + 1) * 25;
                this.maxHealth = ((GameState.selectedLevel + 1) / 4 + 1) * 25;
                // (m / 3 + 1) * 12 doubles to 24 once m reaches 3, first at selectedLevel 7.
                this.attackPower = (((GameState.selectedLevel + 1) / 4 + 1) / 3 + 1) * 12;
                this.attackInterval = 0;
                this.moveStep = 12;
                break;
            }
            case 5: {
                if (BitmapCache.ladderBitmaps[0] == null) {
                    BitmapCache.ladderBitmaps = BitmapCache.splitImage("sprite/yunti.png", 1, 14);
                }
                this.walkFrames = new Bitmap[9];
                this.attackFrames = new Bitmap[5];
                for (int i = 0; i < BitmapCache.ladderBitmaps.length; ++i) {
                    if (i < 9) {
                        this.walkFrames[i] = BitmapCache.ladderBitmaps[i];
                    }
                    else {
                        this.attackFrames[i - 9] = BitmapCache.ladderBitmaps[i];
                    }
                }
                this.health = 25;
                this.maxHealth = 25;
                this.attackPower = 6;
                this.attackInterval = 3;
                this.moveStep = 10;
                break;
            }
            case 4: {
                // isMage routes strikes through the projectile path and the fire sound.
                this.isMage = true;
                this.range = 300;
                if (BitmapCache.mageBitmaps[0] == null) {
                    BitmapCache.mageBitmaps = BitmapCache.splitImage("sprite/fangshi.png", 1, 15);
                }
                this.walkFrames = new Bitmap[6];
                this.attackFrames = new Bitmap[9];
                for (int i = 0; i < BitmapCache.mageBitmaps.length; ++i) {
                    if (i < 6) {
                        this.walkFrames[i] = BitmapCache.mageBitmaps[i];
                    }
                    else {
                        this.attackFrames[i - 6] = BitmapCache.mageBitmaps[i];
                    }
                }
                this.health = 6;
                this.maxHealth = 6;
                this.attackPower = 14;
                this.attackInterval = 4;
                this.moveStep = 6;
                break;
            }
            case -4: {
                this.isMage = true;
                this.range = 300;
                if (BitmapCache.enemyMageBitmaps[0] == null) {
                    BitmapCache.enemyMageBitmaps = BitmapCache.splitImage("sprite/dfangshi.png", 1, 15);
                }
                this.walkFrames = new Bitmap[6];
                this.attackFrames = new Bitmap[9];
                for (int i = 0; i < BitmapCache.enemyMageBitmaps.length; ++i) {
                    if (i < 9) {
                        this.attackFrames[i] = BitmapCache.enemyMageBitmaps[i];
                    }
                    else {
                        this.walkFrames[i - 9] = BitmapCache.enemyMageBitmaps[i];
                    }
                }
                this.health = ((GameState.selectedLevel + 1) / 4 + 1) * 6;
                this.maxHealth = ((GameState.selectedLevel + 1) / 4 + 1) * 6;
                // At selectedLevel 3, m is 2, so attack becomes (2 / 2 + 1) * 14 = 28.
                this.attackPower = (((GameState.selectedLevel + 1) / 4 + 1) / 2 + 1) * 14;
                this.attackInterval = 4;
                this.moveStep = 6;
                break;
            }
            case -5: {
                if (BitmapCache.enemyLadderBitmaps[0] == null) {
                    BitmapCache.enemyLadderBitmaps = BitmapCache.splitImage("sprite/dyunti.png", 1, 14);
                }
                this.walkFrames = new Bitmap[9];
                this.attackFrames = new Bitmap[5];
                for (int i = 0; i < BitmapCache.enemyLadderBitmaps.length; ++i) {
                    if (i < 5) {
                        this.attackFrames[i] = BitmapCache.enemyLadderBitmaps[i];
                    }
                    else {
                        this.walkFrames[i - 5] = BitmapCache.enemyLadderBitmaps[i];
                    }
                }
                this.health = ((GameState.selectedLevel + 1) / 4 + 1) * 25;
                this.maxHealth = ((GameState.selectedLevel + 1) / 4 + 1) * 25;
                // (m + 1) * 6 rises by 6 with every step of m: level 0 gives 12, twice the
                // positive type's 6.
                this.attackPower = ((GameState.selectedLevel + 1) / 4 + 1 + 1) * 6;
                this.attackInterval = 3;
                this.moveStep = 10;
                break;
            }
        }
    }
    
    /**
     * Per-frame entry point. Dead units only finish an in-flight projectile, dying units only run
     * the death effect, and living ones draw, animate and move or attack.
     */
    public void update() {
        int speedFactor = 3;
        // Unit is dead
        if (this.state == -1) {
            this.drawProjectile(); // Still draw arrows flying
            return;
        }

        // Update Health and Check Death State
        if (this.health <= 0 && this.state != 2) {
            this.health = 0;
            setState(2); // Transition to Death state
        }

        // Unit is playing death animation
        if (this.state == 2) {
            playDeathEffect();
            return;
        }
        if (this.state == 0) {
            // Only positive-side units get the buff overlays drawn above them.
            if (this.team > 0) {
                if (GameState.defenseActive) {
                    if (this.stepToggle) {
                        BitmapCache.drawImage(175, this.posX - 16 + (int)GameState.offsetX + this.walkFrames[0].getWidth(), this.posY - 20, 0, 3);
                    }
                    else {
                        BitmapCache.drawImage(176, this.posX - 16 + (int)GameState.offsetX + this.walkFrames[0].getWidth(), this.posY - 20, 0, 3);
                    }
                    this.stepToggle = !this.stepToggle;
                }
                if (GameState.hasteActive) {
                    if (this.stepToggle) {
                        BitmapCache.drawImage(177, this.posX + 16 + (int)GameState.offsetX + this.walkFrames[0].getWidth(), this.posY - 20, 0, 3);
                    }
                    else {
                        BitmapCache.drawImage(178, this.posX + 16 + (int)GameState.offsetX + this.walkFrames[0].getWidth(), this.posY - 20, 0, 3);
                    }
                    this.stepToggle = !this.stepToggle;
                }
                BitmapCache.drawBitmapScaled(this.walkFrames[this.frameIndex], this.posX + (int)GameState.offsetX + this.walkFrames[0].getWidth() / 2, this.posY, this.walkFrames[0].getWidth() / 2, null);
            }
            else {
                BitmapCache.drawBitmapScaled(this.walkFrames[this.frameIndex], this.posX + (int)GameState.offsetX + this.walkFrames[0].getWidth() / 2, this.posY, this.walkFrames[0].getWidth() / 2, null);
            }
            // Drawn after the sprite so the bar sits on top.
            this.drawHealthBar();
            // While unitsFrozen is set, units are only drawn. Animation, movement and strikes do
            // not advance.
            if (!GameState.unitsFrozen) {
                // Walk delay is 100 ms, divided by 3 to 33 ms for positive units while hasteActive
                // is set.
                if (System.currentTimeMillis() - this.lastFrameTime >= this.frameDelay / ((!GameState.hasteActive || this.team <= 0) ? 1 : speedFactor)) {
                    this.lastFrameTime = System.currentTimeMillis();
                    // Post-increment keeps frameIndex in 0 to length - 1: at the last index it is
                    // bumped and then reset to 0.
                    if (this.frameIndex++ >= this.walkFrames.length - 1) {
                        this.frameIndex = 0;
                    }
                    // One move per frame advance; if move switches to attack, setState has already
                    // reset frameIndex before the attack frames are read.
                    this.move();
                }
            }
        }
        else if (this.state == 1) {
            if (this.team > 0) {
                if (GameState.defenseActive) {
                    if (this.stepToggle) {
                        BitmapCache.drawImage(175, this.posX - 16 + (int)GameState.offsetX + this.walkFrames[0].getWidth(), this.posY - 20, 0, 3);
                    }
                    else {
                        BitmapCache.drawImage(176, this.posX - 16 + (int)GameState.offsetX + this.walkFrames[0].getWidth(), this.posY - 20, 0, 3);
                    }
                    this.stepToggle = !this.stepToggle;
                }
                if (GameState.hasteActive) {
                    if (this.stepToggle) {
                        BitmapCache.drawImage(177, this.posX + 16 + (int)GameState.offsetX + this.walkFrames[0].getWidth(), this.posY - 20, 0, 3);
                    }
                    else {
                        BitmapCache.drawImage(178, this.posX + 16 + (int)GameState.offsetX + this.walkFrames[0].getWidth(), this.posY - 20, 0, 3);
                    }
                    this.stepToggle = !this.stepToggle;
                }
                // attackFrames is indexed with frameIndex, which the wrap below and setState keep
                // inside its length.
                BitmapCache.drawBitmapScaled(this.attackFrames[this.frameIndex], this.posX + (int)GameState.offsetX + this.walkFrames[0].getWidth() / 2, this.posY, this.walkFrames[0].getWidth() / 2, null);
            }
            else {
                BitmapCache.drawBitmapScaled(this.attackFrames[this.frameIndex], this.posX + (int)GameState.offsetX + this.walkFrames[0].getWidth() / 2, this.posY, this.walkFrames[0].getWidth() / 2, null);
            }
            this.drawHealthBar();
            if (!GameState.unitsFrozen) {
                // Infantry waits (100 + 8 * 20) = 260 ms per attack frame, or 260 / 3 = 86 ms with
                // haste, so its 3-frame cycle takes 780 ms.
                if (System.currentTimeMillis() - this.lastFrameTime >= (this.frameDelay + this.attackInterval * 20) / ((!GameState.hasteActive || this.team <= 0) ? 1 : speedFactor)) {
                    this.lastFrameTime = System.currentTimeMillis();
                    if (this.frameIndex++ >= this.attackFrames.length - 1) {
                        this.frameIndex = 0;
                        // Only the wrap from the last attack frame triggers a strike, so one
                        // strike lands per full attack cycle.
                        this.strikeTarget();
                    }
                }
            }
        }
        // Projectiles are drawn and advanced after the unit, in both walking and attacking states.
        this.drawProjectile();
    }
    
    /**
     * Resolves one attack cycle. Ranged types launch a projectile, melee hits its target, and with
     * no target a unit in reach hits the opposing base. Otherwise the unit goes back to walking.
     */
    void strikeTarget() {
        // Ranged types only launch here; drawProjectile applies their damage when the projectile
        // reaches a target or, at its last step, the base.
        if (this.isArcher) {
            this.attackFrame = 0;
        }
        else if (this.isMage) {
            this.attackFrame = 0;
            GameState.playSound(GameState.SOUND_FIRE);
        }
        else if (this.target != null) {
            // Enemy melee damage is skipped while defenseActive is set. Player melee always lands.
            if (this.team > 0 || !GameState.defenseActive) {
                this.target.health -= this.attackPower;
            }
            // Clearing the target lets the next strike fall through to the base checks or back to
            // walking.
            if (this.target.health <= 0) {
                this.target = null;
            }
            GameState.playSound(GameState.SOUND_HURT);
        }
        else if (this.team > 0 && this.posX + this.range >= 2200) {
            // Type 5 deals triple damage to the base, e.g. 6 * 3 = 18 per strike.
            if (this.team == 5) {
                GameState.enemyBaseHealth -= this.attackPower * 3;
                // A timer at -1 is started at 0; one already running is left alone.
                if (BattleScene.current.leftMarkerTimer == -1) {
                    BattleScene.current.leftMarkerTimer = 0;
                }
            }
            else {
                GameState.enemyBaseHealth -= this.attackPower;
                if (BattleScene.current.leftMarkerTimer == -1) {
                    BattleScene.current.leftMarkerTimer = 0;
                }
            }
            GameState.playSound(GameState.SOUND_HURT);
        }
        else if (this.team < 0 && this.posX - this.range <= 920) {
            if (this.team == -5) {
                // Type -5 at level 0 has attackPower 12, so each base hit removes 36.
                GameState.baseHealth -= this.attackPower * 3;
                if (BattleScene.current.rightMarkerTimer == -1) {
                    BattleScene.current.rightMarkerTimer = 0;
                }
            }
            else {
                GameState.baseHealth -= this.attackPower;
                if (BattleScene.current.rightMarkerTimer == -1) {
                    BattleScene.current.rightMarkerTimer = 0;
                }
            }
            GameState.playSound(GameState.SOUND_HURT);
        }
        else {
            // Nothing in reach; move() switches back to attack at once if the unit is already at
            // its stop line.
            this.setState(0);
        }
    }
    
    /**
     * Shows death images 225 to 241, one per update call with no timer, so the effect lasts 17
     * calls.
     */
    void playDeathEffect() {
        BitmapCache.drawImageScaled(225 + this.frameIndex, this.posX + (int)GameState.offsetX + 30, this.posY, 10, null);
        // At frameIndex 16 the last image has been drawn; the unit then becomes dead and update()
        // only finishes its projectile.
        if (this.frameIndex++ >= 16) {
            this.frameIndex = 0;
            this.setState(-1);
        }
    }
    
    /**
     * Draws and advances an archer or mage projectile, applying damage to the target or the base.
     */
    void drawProjectile() {
        if (this.isArcher && this.attackFrame != -1) {
            final int image = (this.team > 0) ? 169 : 211;
            // Positive units launch from twice the attack frame's width to the right of posX;
            // enemies launch from posX.
            final int start_x = (int)GameState.offsetX + this.posX + ((this.team > 0) ? this.attackFrames[0].getWidth() * 2 : 0);
            // Drawn offset is step * range / 10, negated for enemies: an archer (range 350) at
            // step 4 draws 140 px out.
            final int delta_x = this.attackFrame * ((this.team > 0) ? this.range : (-this.range)) / 10;
            BitmapCache.drawImage(image, start_x + delta_x, this.posY + this.attackFrames[0].getHeight() * 2 / 3 - 20, 0, 3);
        }
        if (this.isMage && this.attackFrame != -1) {
            final int image = (this.team > 0) ? 170 : 212;
            final int start_x = (int)GameState.offsetX + this.posX + ((this.team > 0) ? this.attackFrames[0].getWidth() * 2 : 0);
            final int delta_x = this.attackFrame * ((this.team > 0) ? this.range : (-this.range)) / 10;
            // Mage projectiles sit lower than arrows, at the full frame height instead of two
            // thirds.
            BitmapCache.drawImage(image, start_x + delta_x, this.posY + this.attackFrames[0].getHeight() * 2 / 2 - 20, 0, 3);
        }
        // Drawing continues while unitsFrozen is set, but hit tests and advancing only run when it
        // is clear.
        if (!GameState.unitsFrozen && (this.isMage || this.isArcher) && this.attackFrame != -1) {
            // A dead target is ignored, so the projectile flies on toward the base.
            if (this.target != null && this.target.state != -1) {
                if (this.team > 0) {
                    // The hit test reaches range * step / 5, twice the drawn offset: at step 4 an
                    // archer hits anything at or before posX + 280.
                    if (this.target.posX <= this.posX + this.range * this.attackFrame / 5) {
                        if (this.team > 0 || !GameState.defenseActive) {
                            this.target.health -= this.attackPower;
                        }
                        this.attackFrame = -1;
                        if (this.target.health <= 0) {
                            this.target = null;
                        }
                        return;
                    }
                }
                else if (this.target.posX + this.target.attackFrames[0].getWidth() * 2 >= this.posX - this.range * this.attackFrame / 5) {
                    if (this.team > 0 || !GameState.defenseActive) {
                        this.target.health -= this.attackPower;
                    }
                    // Ending the flight leaves the shooter in attack state, so it launches again
                    // at the next attack cycle wrap.
                    this.attackFrame = -1;
                    if (this.target.health <= 0) {
                        this.target = null;
                    }
                    return;
                }
            }
            // The projectile has not hit a unit yet: advance it, and at the last step it hits the base if in reach
            if (this.attackFrame++ == 7) {
                // Base hits from projectiles use the same reach lines as melee but never triple
                // the damage.
                if (this.team > 0 && this.posX + this.range >= 2200) {
                    GameState.enemyBaseHealth -= this.attackPower;
                    if (BattleScene.current.leftMarkerTimer == -1) {
                        BattleScene.current.leftMarkerTimer = 0;
                    }
                }
                if (this.team < 0 && this.posX - this.range <= 920) {
                    GameState.baseHealth -= this.attackPower;
                    if (BattleScene.current.rightMarkerTimer == -1) {
                        BattleScene.current.rightMarkerTimer = 0;
                    }
                }
                this.attackFrame = -1;
                // A living shooter returns to walking. move() puts it back into attack at once if
                // it is still in reach.
                if (this.state != -1) {
                    this.setState(0);
                }
            }
        }
    }
    
    /**
     * Positive units step right until posX + range reaches 2230 and enemies step left until posX -
     * range reaches 900, then attack. A positive archer with range 350 stops at posX 1880 or
     * beyond.
     */
    void move() {
        if (this.team > 0) {
            if (this.posX + this.range < 2230) {
                this.posX += this.moveStep;
            }
            else {
                this.setState(1);
            }
        }
        else if (this.posX - this.range > 900) {
            this.posX -= this.moveStep;
        }
        else {
            this.setState(1);
        }
    }
    
    /**
     * Screen-space box 80 px wide, from posX + 20 to posX + 100, and 120 px tall from posY.
     */
    public Rect getRect() {
        return new Rect(this.posX + 20 + (int)GameState.offsetX, this.posY, this.posX - 20 + (int)GameState.offsetX + 120, this.posY + 120);
    }
    
    /**
     * Same box stretched by range toward the enemy: a positive archer's box ends at posX + 450, an
     * enemy archer's starts at posX - 330.
     */
    public Rect getAttackRect() {
        if (this.team > 0) {
            return new Rect(this.posX + 20 + (int)GameState.offsetX, this.posY, this.posX + this.range - 20 + (int)GameState.offsetX + 120, this.posY + 120);
        }
        return new Rect(this.posX + 20 + (int)GameState.offsetX - this.range, this.posY, this.posX - 20 + (int)GameState.offsetX + 120, this.posY + 120);
    }
}
