/*
 * A player ship that eases toward a target position (x_obj, y_obj) each frame and keeps a
 * collision rectangle, box, matched to its position. Hits go through decShield. This ends in
 * destroy() unless a shield, holding ten energy points, is up, and the shield's tint fades as
 * energy drops. reborn() recentres the ship at its starting height. box is refreshed only in
 * update, so it trails any direct change to x or y until the next update.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

public class Starship {

	/**
	 * x and y are the bottom-left corner. incx_shield and incy_shield offset the shield so it sits
	 * centred on the ship.
	 */
	public float x, y, width, height, vx, vy, incx_shield, incy_shield, width_shield, height_shield;
	public float x_obj, y_obj;
	public boolean mode_tri, mode_umbrella;
	public Rectangle box;
	private float bottom_line_invaders;
	private Texture tx;
	private AugmentedGame game;
	private InvadersScreen screen;
	private boolean destroyed, shield;
	private int mode, energy_shield;
	
	public Starship(AugmentedGame game, InvadersScreen screen, int mode, Texture tx)
	{
		this.game = game;	
		this.mode = mode;
		this.screen = screen;
		this.tx = tx;
		height = Constants.BASE_HEIGHT_STARSHIP*game.screenScaleH;
		// Width keeps the texture's aspect ratio. For example, a 64x32 texture at a height of 40
		// gives a width of 80.
		width = ((float) tx.getWidth()/tx.getHeight())*height;
		bottom_line_invaders = Constants.BASE_BOTTOM_LINE_INVADERS*game.screenScaleH;
		y = bottom_line_invaders + height;
		y_obj = y;
		x = game.w/2f;
		x_obj = x;
		vy = 0f;
		vx = 0f;
		box = new Rectangle();
		destroyed = false;
		mode_tri = false;
		shield = false;
		mode_umbrella = false;
	}
	
	public void reborn()
	{
		destroyed = false;
		y = bottom_line_invaders + height;
		y_obj = y;
		x = game.w/2f;
		x_obj = x;
		vy = 0f;
		vx = 0f;
	}
	
	public void destroy()
	{
		destroyed = true;
	}
	
	/**
	 * Also removes any shield, unlike the other mode setters.
	 */
	public void setModeNormal()
	{
		mode_tri = false;
		mode_umbrella = false;
		shield = false;
	}
	
	/**
	 * Leaves the shield as it is.
	 */
	public void setModeTri()
	{
		mode_tri = true;
		mode_umbrella = false;
	}
	
	public void setModeUmbrella()
	{
		mode_tri = false;
		mode_umbrella = true;
	}
	
	/**
	 * Calling this while a shield is up refills energy to 10. The shield uses its own base height
	 * but the ship texture's aspect ratio. A ship 80 wide with a 100-wide shield gives incx_shield
	 * -10, centring it.
	 */
	public void setShield()
	{
		shield = true;
		energy_shield = 10;
		height_shield = Constants.BASE_HEIGHT_STARSHIP_SHIELD*game.screenScaleH;
		width_shield = ((float) tx.getWidth()/tx.getHeight())*height_shield;
		incx_shield = (width - width_shield)/2;
		incy_shield = (height - height_shield)/2;
	}
	
	public boolean isDestroyed()
	{
		return this.destroyed;
	}
	
	public void update(float delta)
	{
		// Speed is proportional to the gap still left, so the ship slows as it nears the target.
		// It does not overshoot as long as the unit times delta stays below 1.
		vx = (x_obj - x)*Constants.STARSHIP_V_X_UNIT;
		vy = (y_obj - y)*Constants.STARSHIP_V_Y_UNIT;
		x += vx*delta;
		y += vy*delta;
		// The box is shifted 10% in from the left and bottom and sized to 90%, so it ends at the
		// right and top edges. While shielded, the shield's larger or smaller area is used
		// instead.
		if(shield)
			box.set(x + incx_shield + 0.1f*width_shield, y + incy_shield +0.1f*height_shield, 0.9f*width_shield, 0.9f*height_shield);
		else
			box.set(x+0.1f*width, y+0.1f*height, 0.9f*width, 0.9f*height);
	}
	
	public boolean hasShield()
	{
		return shield;
	}
	
	/**
	 * Each hit costs one energy point, so a fresh shield absorbs ten hits and drops on the tenth.
	 * Any later hit destroys the ship.
	 */
	public void decShield()
	{
		if(!shield)
			destroy();
		else
		{
			energy_shield--;
			if(energy_shield == 0) {
				shield = false;
			}
		}
	}
	
	public void draw(SpriteBatch sb)
	{
		sb.draw(tx, x, y, width, height);
		if(shield)
		{
			// Red stays at 1 while green and blue follow the remaining energy. Energy 10 draws
			// untinted, and 5 draws (1, 0.5, 0.5). The colour is reset to white afterwards so
			// later batch draws are not tinted.
			float fr = energy_shield/10f; 
			sb.setColor(1f, fr, fr, 1f);
			sb.draw(screen.txShield, x + incx_shield, y + incy_shield, width_shield, height_shield);
			sb.setColor(Color.WHITE);
		}
	}
	
}
