/*
 * Moves a projectile in sobel mode and resolves what it hits; in box2d mode update leaves it
 * unchanged. Each step advances it by its velocity and reflects it off the screen edges. It also
 * bounces, or ends, when ImageProcessor reports a strong image gradient under it. Edge and
 * gradient bounces are counted against max_collisions. Overlaps with invaders or missiles mark
 * both sides hit. Callers read getCollision and isDestroyed after update; collision is cleared at
 * the start of every update, so it only reports the latest frame.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;

public class Fire {
	private AugmentedGame game;
	private ImageProcessor ip;
	private int mode; //sobel:1 box2d:2
	private LevelInvaders level;
	private Hole hole;
	private boolean destroyed;
	private boolean collision;
	private Texture tx;
	public float height;
	public float width;
	private float threshold;
	public int x;
	public int y;	
	private ArrayList<Invader> li;
	private ArrayList<Missil> lm;
	private Rectangle box;
	private float vy;
	private float vx;
	private int border_collisions;
	private int max_collisions;
	private boolean umbrella;
	static final int MODE_SOBEL = 1;
	static final int MODE_BOX2D = 2;
	
	public Fire(AugmentedGame game, LevelInvaders level, Hole hole, ArrayList<Invader> li, ArrayList<Missil> lm, ImageProcessor ip, int m, Texture tx){
		this.game = game;
		this.ip = ip;
		this.mode = m;
		this.level = level;
		this.hole = hole;
		destroyed = false;
		collision = false;
		this.tx = tx;
		// Height is 20 units times the screen scale, and width keeps the texture's aspect ratio: a
		// 10x20 texture at scale 1.5 gives 30 high by 15 wide.
		height = 20 * game.screenScaleH;			
		width = ((float)tx.getWidth()/tx.getHeight())*height;
		// The gradient threshold grows with the fire's width and is fixed here, so setUmbrella's
		// later halving does not change it.
		threshold = width*Constants.FIRE_SOBEL_COLLISION;
		this.li = li;
		this.lm = lm;
		this.box= new Rectangle();
		vy = -Constants.FIRE_VY;
		vx = 0;
		border_collisions = 0;
		max_collisions = Constants.FIRE_MAX_COLLISIONS;
		umbrella = false;
	}
	
	public void setUmbrella(){
		umbrella = true;
		// Umbrella fires are half size and, per update_sobel, never drain the hole's energy.
		width /= 2F;	
		height /= 2F;
	}
	
	public void setPos(int x, int y){
		this.x = x;
		this.y = y;
	}
	
	public void setVel(float vx, float vy){
		this.vx = vx;
		this.vy = vy;
	}
	
	public void setMaxCollisions(int mc){
		max_collisions = mc;
	}
	
	public void update(float delta){		
		collision = false;
		switch(mode){
		case MODE_SOBEL:
			update_sobel(delta);
			break;
		case MODE_BOX2D:
			break;
		}
	}
	
	private void update_sobel(float delta){
		// Movement is truncated to whole pixels per frame: vx 40 with delta 0.016 gives 0.64,
		// which moves nothing.
		x += (int)(vx*delta); y += (int)(vy*delta);
		if(x > game.w - width){
			// Overshoot is mirrored back inside: with w 480, width 10 and x 475, x becomes
			// 470*2-475 = 465.
			x =  (int) ((game.w - width)*2 - x);
			vx = -vx;
			border_collisions++;
		} else if(x < 0){
			x = -x;
			vx = -vx;
			border_collisions++;
		}

		if(y > game.h - height){
			y = (int) ((game.h - height)*2 - y);		
			vy = -vy;
			border_collisions++;
		} else if(y < 0){
			y = -y;
			vy = -vy;
			border_collisions++;
		}

		box.set(x, y, width, height);
		// Running out of bounces destroys the fire with collision left false.
		if(border_collisions > max_collisions)
			destroyed = true;	
		else {
			// The second argument is the box's top edge measured from the screen top, because y
			// grows upward here.
			int[] gradient = ip.regionSobelGradient(x, game.h-(y+height), width, 3);			
			if(Math.abs(gradient[0]) + Math.abs(gradient[1]) > threshold){
				border_collisions++;
				// Gradient bounces use the same counter; reversing both components sends the fire
				// back along its path.
				if(border_collisions > max_collisions){
					collision = true;
					destroyed = true;
				} else {
					vx = -vx;
					vy = -vy;
				}
			} else {
				// The loops do not stop at the first overlap, so one fire can hit several invaders
				// and missiles in a frame, and each missile adds 5 points.
				for(int i = 0; i < li.size(); i++)
					if(box.overlaps(li.get(i).box)){
						collision = true;
						destroyed = true;
						li.get(i).setCollision();
					}
				for(int i = 0; i < lm.size(); i++)
					if(box.overlaps(lm.get(i).box)){
						collision = true;
						destroyed = true;
						lm.get(i).setCollision();
						level.points += 5;
					}
				// Energy is drained on every frame the fire overlaps the hole, not once per fire.
				if(!umbrella && !hole.destroyed && box.overlaps(hole.box)){
					hole.decEnergy();
				}
			}
		}
	}
	
	public void draw(SpriteBatch sb){
		sb.draw(tx, x, y, width, height);
	}
	
	/**
	 * Draws nothing with a polygon batch; only the SpriteBatch overload renders the texture.
	 */
	public void draw(PolygonSpriteBatch psb){
		return;
	}

	public boolean getCollision() {
		return collision;
	}
	
	public boolean isDestroyed(){
		return destroyed;
	}
	
	public int getMode(){
		return mode;
	}
}
