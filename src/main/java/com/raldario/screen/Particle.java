/*
 * Draws one sprite and, each time more than 50 ms have passed, moves it down-right by its own
 * fixed step; update both draws and moves.
 */
package com.raldario.screen;

import com.raldario.render.BitmapCache;
import com.raldario.render.GameState;

//战斗场景中斜向移动的粒子
class Particle{
	final BattleScene scene;
	long spawnTime = 0;
	int x;
	int y;
	int speed;
	public Particle(BattleScene scene,int x,int y){		
			this.scene = scene;
			spawnTime = 0;
			this.x = x;
			this.y = y;
			// nextInt(200) gives 0 to 199, so each step is 50 to 249 pixels and is the same on
			// both axes.
			speed = GameState.random.nextInt(200)+50;
			spawnTime = System.currentTimeMillis();
	}
	
	void update(){
		BitmapCache.drawImage(179, x, y,0,3);
		if(System.currentTimeMillis() - spawnTime>50){
			spawnTime = System.currentTimeMillis();
			x+=speed;
			y+=speed;
		}
	}
}
