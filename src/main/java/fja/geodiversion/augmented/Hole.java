/*
 * A bouncing disc that is the current enemy source. update moves it, reflects it off the screen
 * edges, swings its angle and decays its damage flash, and it refreshes box and centerForShader,
 * which draw then sends to the shader. draw opens and closes the SpriteBatch itself and binds the
 * camera framebuffer texture beside the hole texture. setShaderInvaders only picks the invader
 * shader for a batch the caller manages. reborn resets the disc and moves on to the next enemy
 * type.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class Hole {

	/**
	 * Enemy-type codes held in invadersType; LAST_ENEMY (3) is the count, used as the modulus in
	 * reborn.
	 */
	final static public int INVADERS = 0;
	
	final static public int SHADOWS = 1;

	final static public int MORTAL_SNOW = 2;
	
	final static public int LAST_ENEMY = 3;

	private AugmentedGame game;

	private Texture tx;

	private InvadersScreen screen;
	
	/**
	 * update does nothing once destroyed is set; decEnergy sets it and reborn clears it.
	 */
	public boolean destroyed, explosion;

	/**
	 * Runs from 0 up past 1 and wraps to 0, going up 0.7 per second; sent as the "fase" uniform.
	 */
	public float faseInvaders;
	private float incFaseInvaders;
	
	/**
	 * Advances only while invadersType is SHADOWS and feeds the "map" uniform.
	 */
	public float colorHoleShadow;
	private float incColorHoleShadow;
	
	/**
	 * Thirty pixels as a fraction of screen width, e.g. 30/1200 = 0.025.
	 */
	public float distort_window;

	public boolean explode;
	
	public float angle;
	private float inc_ang;

	/**
	 * Radio del disco
	 */
	public float radius;

	private float diam;
	
	/**
	 * Posicion del centro del disco (coord absolutas)
	 */
	public float x, y;

	/**
	 * Velocidad del disco
	 */
	public float vx, vy;

	public Vector2 centerForShader;

	public int energy;
	
	/**
	 * Set to 0.25 per hit and falling 2 per second, so the flash lasts 0.125 s.
	 */
	public float damage;
	
	public boolean showDamage;

	public int invadersType;

	public Rectangle box;

	private boolean hole_appearing;

	/**
	 * Counts down from TIME_HOLE_APPEARS and clears hole_appearing at zero.
	 */
	private float timeAppearing;

	public Hole(AugmentedGame game, InvadersScreen screen, Texture tx){
		this.game=game;
		this.tx=tx;
		this.screen = screen;

		destroyed = false;
		explosion = false;

		faseInvaders = 0;
		incFaseInvaders = 0.7f;
		
		colorHoleShadow=0;
		incColorHoleShadow=0.7f;
		
		distort_window=30f/game.w;

		// el angulo oscila entre 2*PI y 4*PI
		angle = Constants._2PI;
		inc_ang = 3.1415927f;

		// Scaled to screen width; a scale of 1.5 gives radius 90.
		radius = Constants.BASE_HOLE_RADIUS * game.screenScaleW;
		diam=radius*2;
		
		// Starts centred horizontally and touching the top edge, cut to whole pixels.
		x = (int)(game.w/2f);
		y = (int)(game.h - radius);

		vx = Constants.HOLE_V_X * game.screenScaleW;

		vy = Constants.HOLE_V_Y * game.screenScaleH;

		centerForShader=new Vector2();
		
		energy = Constants.HOLE_ENERGY;
		
		damage=0;
		
		showDamage=false;
		
		invadersType=INVADERS;

		box = new Rectangle();
		
		hole_appearing=true;
		
		timeAppearing=Constants.TIME_HOLE_APPEARS;
		
	}

	public void update(float delta){
		
		if(!destroyed){

			if(hole_appearing){
				timeAppearing-=delta;
				if(timeAppearing<=0)
					hole_appearing=false;
			}
			
			// incremento en la fase de los invaders
			faseInvaders += incFaseInvaders * delta;
			if(faseInvaders>1)
				faseInvaders=0;
			
			if(invadersType==SHADOWS){
				colorHoleShadow += incColorHoleShadow * delta;
				if(colorHoleShadow>1)
					colorHoleShadow=0;
			}
			
			// The sign flips only after a bound is crossed, so angle can overshoot by up to
			// inc_ang*delta. At π rad/s a sweep from 2π to 4π takes about 2 s.
			angle += inc_ang*delta;
			if(angle>Constants._4_PI)
				inc_ang = -inc_ang;
			else if(angle<Constants._2PI)
				inc_ang = -inc_ang;

			x += vx * delta;
			y += vy * delta;

			// Overshoot is mirrored back inside: with w=800 and radius=60, x=745 becomes
			// 2*740-745=735 and vx reverses.
			if(x>game.w-radius) {x=2*(game.w-radius)-x;vx=-vx;}
			else if(x<radius) {x=2*radius-x;vx=-vx;}
			if(y>game.h-radius) {y=2*(game.h-radius)-y;vy=-vy;}
			else if(y<radius) {y=2*radius-y;vy=-vy;}

			damage-=2f*delta;
			if(damage<0){
				showDamage=false;
				damage=0;
			}
			
			box.set(x-radius , y-radius, this.diam, this.diam);

			// Centre in 0..1 screen fractions, the form the shader uniform takes.
			centerForShader.set(x/game.w,y/game.h);
		}
	}

	public void reborn(){
		destroyed = false;
		damage=0;
		explosion = false;
		energy = Constants.HOLE_ENERGY;
		x = (int)(game.w/2f);
		y = (int)(game.h - radius);
		
		// Cycles INVADERS → SHADOWS → MORTAL_SNOW → INVADERS. MORTAL_SNOW also takes txShadowHole.
		invadersType = (invadersType + 1)%LAST_ENEMY;
		
		if(invadersType == INVADERS)
			tx = screen.txHole;
		
		if(invadersType == SHADOWS)
			tx = screen.txShadowHole; 
		
		if(invadersType == MORTAL_SNOW)
			tx = screen.txShadowHole; 
	}
	
	/**
	 * destroyed is set only by the call that brings energy to exactly zero.
	 */
	public void decEnergy(){
		energy--;
		damage=0.25f;
		showDamage=true;
		if(energy==0){
			showDamage=false;
			destroyed = true;
		}
	}
	
	public void draw(SpriteBatch sb, Shaders shaders, FrameBuffer imgCamBuffer){
		
		switch(invadersType){
		
		case INVADERS:
		case MORTAL_SNOW:
			sb.begin();
			sb.setShader(shaders.holeShader);
			// The camera image goes on unit 1. Unit 0 is made active again before tx is bound so
			// the batch's own texture lands on unit 0.
			Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
			imgCamBuffer.getColorBufferTexture().bind();
			Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
			tx.bind();
			shaders.holeShader.setUniformi("u_texture", 0);
			shaders.holeShader.setUniformi("cam_texture", 1);
			shaders.holeShader.setUniformf("resolution", game.v2Resolution); 
			shaders.holeShader.setUniformf("center_hole", centerForShader);
			shaders.holeShader.setUniformf("ang",angle);
			shaders.holeShader.setUniformf("damage",damage);
			break;
		case SHADOWS:
			sb.begin();
			sb.setShader(shaders.holeShadowShader);
			Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
			imgCamBuffer.getColorBufferTexture().bind();
			Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
			tx.bind();
			shaders.holeShadowShader.setUniformi("u_texture", 0);
			shaders.holeShadowShader.setUniformi("cam_texture", 1);
			shaders.holeShadowShader.setUniformf("fase",faseInvaders);
			shaders.holeShadowShader.setUniformf("map",colorHoleShadow);
			shaders.holeShadowShader.setUniformf("resolution", game.v2Resolution); 
			shaders.holeShadowShader.setUniformf("distort_window", distort_window);
			
			if(damage>0){
				// A fresh hit (0.25) gives d2=1 and tint (2,0,0,1). The tint fades toward white as
				// damage decays.
				float d2 = damage*4;
				sb.setColor(1+d2,1-d2,1-d2,1);
			}
			

			
			break;
		}
	
		sb.draw(tx, x-radius,y-radius, diam, diam);
		sb.end();
	
		// Resets the tint so the damage colour does not carry over into later draws.
		sb.setColor(Color.WHITE);
	}

	/**
	 * Does not call begin or end. MORTAL_SNOW falls back to the batch's default shader by passing
	 * null.
	 */
	public void setShaderInvaders(SpriteBatch sb, Shaders shaders, FrameBuffer imgCamBuffer){
		switch(invadersType){
		case INVADERS:
		case SHADOWS:
			sb.setShader(shaders.invaderShader);
			Gdx.gl.glActiveTexture(GL20.GL_TEXTURE1);
			imgCamBuffer.getColorBufferTexture().bind();
			Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
			screen.txInvader.bind();
			shaders.invaderShader.setUniformi("u_texture", 0);
			shaders.invaderShader.setUniformi("cam_texture", 1);
			shaders.invaderShader.setUniformf("resolution", game.v2Resolution);
			shaders.invaderShader.setUniformf("fase",faseInvaders);
			break;
			
		case MORTAL_SNOW:
			sb.setShader(null);
			break;
		}
	}
}
