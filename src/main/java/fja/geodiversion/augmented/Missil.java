/*
 * Moves a missile straight up or down at a fixed speed and, in sobel mode, decides each update
 * whether it ends: leaving the screen, finding strong image edges just ahead of it, or overlapping
 * the starship, which also costs the ship shield. In box2d mode update does nothing. Callers poll
 * isDestroyed and getCollision and can end it with setCollision or setCollisionDestroy.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

public class Missil {
	static final int MODE_SOBEL = 1;
	static final int MODE_BOX2D = 2;
	private boolean destroyed;
	private boolean collision;
	private AugmentedGame game;
	private Starship starship;
	private ImageProcessor ip;
	private int mode;
	private Texture tx;
	public float height;
	public float width;
	private float vy;
	public int x, y;
	private float threshold;
	public Rectangle box;
	
	public Missil(AugmentedGame game, Starship starship, ImageProcessor ip, int mode, Texture tx, int signum)	{
		this.game = game;
		this.starship = starship;
		this.ip = ip;
		this.mode = mode;
		destroyed = false;
		collision = false;
		this.tx = tx;
		height = Constants.BASE_HEIGHT_MISSIL * game.screenScaleH;
		// Width keeps the texture's aspect ratio; a 32×64 texture at height 40 gives width 20.
		width = (float)tx.getWidth() / tx.getHeight() * height;
		// signum sets the direction: positive moves up in screen y, negative moves down.
		vy = Constants.MISSIL_VY * signum;
		// The threshold grows with width, as the gradient is taken over a strip as wide as the
		// missile.
		threshold = width * Constants.MISSIL_SOBEL_COLLISION;
		box = new Rectangle();
	}
	
	public void setPos(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void update(float delta) {
		switch(mode) {
		case MODE_SOBEL: update_sobel(delta); break;
		case MODE_BOX2D: break;
		}
	}

	private void update_sobel(float delta) {
		// increase y pos always.
		// we do another treatment if the missil hits the starship
		y += vy * delta;
		box.set(x, y, width, height);
		if(y > game.h || y < 0) {
			destroyed = true;
		} else {
			int grad[];
			//gradient
			if(vy > 0) {
				// The image's y axis runs opposite to the screen's, hence game.h minus y; a rising
				// missile samples a 3-pixel strip just beyond its top edge, a falling one the
				// strip at its bottom.
				grad = ip.regionSobelGradient(x, game.h - (y + height + 3), width, 3);
			} else {
				grad = ip.regionSobelGradient(x, game.h - y, width, 3);
			}
			// The L1 norm of the two gradient components returned.
			float norm_grad = Math.abs(grad[0]) + Math.abs(grad[1]); 
			if(norm_grad > threshold) {
				collision = true;
				destroyed = true; //the missil desapear
			} else {
				//I give to the starship the chance of destroy the missil
				if((box.overlaps(starship.box))) {
					starship.decShield();
					collision = true;
					destroyed = true; //the missil desapear
				}
			}
		}
	}
	
	public void draw(SpriteBatch sb) {
		sb.draw(tx, x, y, width, height);
	}
	
	public void draw(PolygonSpriteBatch psb) {
	}
	
	public void setCollisionDestroy() {
		destroyed = true;
		collision = true;
	}
	
	/**
	 * In box2d mode this only flags the collision and leaves the missile alive.
	 */
	public void setCollision() {
		collision = true;
		if(mode == MODE_SOBEL) {
			destroyed = true;
		}
	}
	
	public boolean getCollision() {
		return collision;
	}
	
	public boolean isDestroyed() {
		return destroyed;
	}
	
	public int getMode() {
		return mode;
	}
}
