/*
 * Moves a falling invader whose motion depends on edges in the camera image. Each update samples a
 * 3x3 Sobel gradient under the invader. Where the gradient is weak, the invader falls under
 * gravity with a sideways drift that a timer re-randomizes. Where it is strong, the invader
 * bounces back with halved vertical speed. Dropping below the invaders' bottom line or touching
 * the starship ends it.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class InvaderSnow extends Invader {
	private InvadersScreen screen;
	private float vx, vy;
	private float threshold;
	private float gravity;
	private float timeToSpinNow;
	private int boing;
	
	public InvaderSnow(AugmentedGame game, InvadersScreen screen, Starship ss,
			int x, int y, int mode, Texture txSnowInvader) {
		super(game, ss, mode, txSnowInvader);
		this.screen = screen;
		height = Constants.BASE_HEIGHT_INVADER_SNOW * game.screenScaleH;
		width = (float) tx.getWidth() / tx.getHeight() * height;
		this.x = x;
		this.y = y;
		if(ss.y > y ) vy = Constants.INVADER_VY_SNOW;
		else vy = 0;
		// The drift is uniform in [-INVADER_VX_SNOW, INVADER_VX_SNOW]; for example, a random value
		// of 0.25 gives V - 0.5V = 0.5V.
		vx = (float) (Constants.INVADER_VX_SNOW - 2*Math.random()*Constants.INVADER_VX_SNOW);
		threshold = 141;
		gravity = Constants.GRAVITY_Y*game.screenScaleW;
		timeToSpinNow = Constants.TIME_TO_SPIN_SNOW;
		boing = 2;
	}

	@Override
	void update_sobel(float delta) {
		// the image processor works with y pointing down
		int [] g = screen.imgProcessor.regionSobelGradient(x, game.h - y, 3, 3);

		if(Math.abs(g[0])+Math.abs(g[1]) <= threshold){
			vy += gravity*delta;

			timeToSpinNow -= delta;
			if(timeToSpinNow <= 0){
				timeToSpinNow = Constants.TIME_TO_SPIN_SNOW;
				vx = (float) (Constants.INVADER_VX_SNOW - 2*Math.random()*Constants.INVADER_VX_SNOW);
			}
			x += vx*delta;
			y += vy*delta;

			if(y < bottom_line_invaders) setCollision();
		}
		else {
			
			// boing is reset only here, so edge frames alternate: the first flips and halves vy
			// and moves, the next drops boing to 0 and leaves the invader in place.
			boing--;

			if(boing>0){
				vy = -vy*0.5f;
			
				x += vx*delta;
				y += vy*delta;
			}
			else{
				boing = 2;
			}
		}
		box.set(x + width*0.1f, y + height*0.1f, width*0.9f, height*0.9f);

		if(starship.box.overlaps(box)){
			starship.decShield();
			setCollision();
		}
		timeToMissil = 1;
	}

	@Override
	void setCollision() {
		collision = true;
		if(mode == MODE_SOBEL) destroyed = true;
	}

	@Override
	void setFaster() {
	}

	@Override
	void draw(SpriteBatch sb) {
		sb.draw(tx,x,y,width,height);
	}
}
