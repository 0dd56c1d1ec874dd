/*
 * An invader that traces a Lissajous path around x0 while its base height y_attack moves back and
 * forth between the bottom and upper invader lines. Invader.update calls update_sobel in
 * MODE_SOBEL mode, then handles missile timing. For its first second the invader shows a shield
 * and ignores collisions. setFaster speeds up its path, its vertical travel and its firing.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class InvaderClassic extends Invader{

	/**
	 * Added per update call, not scaled by delta, so path speed depends on frame rate.
	 */
	final static float INC_AN_LISSAJAUS = 0.03f; 

	/**
	 * Ordenada de ataque
	 */
	private float y_attack;

	/**
	 * a para funcion de lissajaus
	 */
	private float an_lissajaus;

	/**
	 * b para funcion de lissajaus
	 */
	private float rx_liss, ry_liss;

	/**
	 * desf para funcion de lissajaus
	 */
	private float desf;

	/**
	 * inc_an_lissajaus para funcion de lissajaus
	 */
	private float inc_an_lissajaus;

	private float vy;

	private float timeInvulnerable;

	private float width_shield, height_shield, incx_shield, incy_shield;

	private InvadersScreen screen;


	public InvaderClassic(AugmentedGame game, InvadersScreen screen, Starship starship, int x, int y, int mode, Texture tx){
		super(game, starship, mode, tx);
		this.screen = screen;
		height = Constants.BASE_HEIGHT_INVADER_CLASSIC * game.screenScaleH;
		width = (tx.getWidth()/(float)tx.getHeight()) * height;
		// Shifts the spawn x so the sprite is centred on it.
		x0 = (int)(x - width/2);
		y_attack = y - height/2;
		// Clamps the start just outside the band, e.g. below bottom becomes bottom-1. The first
		// update then snaps it to the line and reverses vy.
		if(y_attack<=bottom_line_invaders) y_attack = bottom_line_invaders-1;
		if(y_attack>=upper_line_invaders) y_attack = upper_line_invaders+1;

		an_lissajaus=0;
		ry_liss = Constants.RY_LISS*game.screenScaleW;
		// Horizontal amplitude between 60 and 60+0.5*RX_LISS, scaled to screen width.
		rx_liss = (float) (60 + (0.5*Math.random()*Constants.RX_LISS)) * game.screenScaleW;
		// Frequency ratio in [1,2) between x and y, which sets the shape of the figure.
		desf = (float)(1 + Math.random());
		inc_an_lissajaus = INC_AN_LISSAJAUS;

		vy= Constants.INVADER_VY;

		timeInvulnerable = 1;
		width_shield = 50*game.screenScaleW;
		height_shield = (tx.getHeight()/(float)tx.getWidth()) * width_shield;
		incx_shield = (width - width_shield)/2;
		incy_shield = (height - height_shield)/2;
	
	}

	@Override
	public void setCollision() {
		// Hits count only once timeInvulnerable has run out.
		if(!(timeInvulnerable>0)){
			collision=true;
			if(mode==Invader.MODE_SOBEL)
				destroyed=true; //modo sobel aniquila misil
		}
	}

	@Override
	public void setFaster() {
		// From 0.03 it reaches the 0.2 cap after 68 calls. Each call also adds 5 to |vy| keeping
		// its sign, and shortens the missile interval down to a floor of 2.
		inc_an_lissajaus+=0.0025f;
		if(inc_an_lissajaus>0.2f) inc_an_lissajaus=0.2f;
		vy+=5*Math.signum(vy);
		timeToMissilObj-=0.1f;
		if(timeToMissilObj<2) timeToMissilObj=2;
	}

	@Override
	protected void update_sobel(float delta) {
		timeInvulnerable-=delta;

		an_lissajaus+=inc_an_lissajaus;

		y_attack+=vy*delta;

		if(y_attack<=bottom_line_invaders) {
			vy=-vy;
			y_attack=bottom_line_invaders;
		}
		if(y_attack>=upper_line_invaders) {
			vy=-vy;
			y_attack=upper_line_invaders;
		}

		//behaviour let y = y_attack + ry_liss * (Math.cos(an_lissajaus) -1);
		// let x = x0 + rx_liss * Math.sin(desf*an_lissajaus);		
		//así comienza en 0 en cada proyección, es decir 0 y 0.

		float yl = (float)(ry_liss * (Math.cos(an_lissajaus) -1.0)); 
		// yl is never positive, so y stays between y_attack-2*ry_liss and y_attack. At
		// an_lissajaus=0 both offsets are 0.
		float xl = (float)(rx_liss * Math.sin(desf*an_lissajaus)); 
		
		y = y_attack + yl; 
		x = x0 + xl;

		// Collision box is offset 10% from the sprite origin and is 90% of its size.
		box.set(x + width*0.1f, y + height*0.1f, width*0.9f, height*0.9f);

		
	}

	@Override
	public void draw(SpriteBatch sb) {
		// The shield is drawn under the sprite, centred on it, while invulnerable.
		if(timeInvulnerable>0){
			sb.draw(screen.txShield, x+incx_shield, y+incy_shield, width_shield, height_shield);
		}
		sb.draw(tx, x, y, width, height);

	}

}
