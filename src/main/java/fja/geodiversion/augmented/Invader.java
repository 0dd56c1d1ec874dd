package fja.geodiversion.augmented;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

/**
 * Base enemy: moves according to its mode, then counts down to fire missiles at the starship.
 */
public abstract class Invader {

	static final int MODE_SOBEL = 1;
	static final int MODE_BOX2D = 2;

	/**
	 * Un invader puede desaparecer (si componente de color se parece al azul)
	 * o bien ser destruido
	 */
	protected boolean destroyed;

	/**
	 * pixel de inicio en x
	 */
	public float x;
	public float x0;

	/**
	 * Pixel de inicio en y
	 */
	public float y;

	/**
	 * ancho del invader
	 */
	public float width;

	/**
	 * alto del invader en pixels
	 */
	public float height;

	protected boolean collision;

	protected AugmentedGame game;

	protected float bottom_line_invaders;

	protected float upper_line_invaders;

	protected float timeToMissilObj;

	protected float timeToMissil;

	protected Texture tx;

	protected Starship starship;

	protected int mode;

	public boolean newMissil;

	public int signumMissil;

	public Rectangle box;

	public Invader(AugmentedGame game, Starship starship, int mode, Texture tx){
		this.game = game;
		this.mode = mode;
		this.starship = starship;
		destroyed = false;
		collision = false;
		this.tx = tx;
		// Vertical band of 52 to 748 pixels, scaled to screen height.
		bottom_line_invaders = Constants.BASE_BOTTOM_LINE_INVADERS * game.screenScaleH;
		upper_line_invaders = Constants.BASE_UPPER_LINE_INVADERS * game.screenScaleH;

		timeToMissilObj = Constants.TIME_TO_MISSIL;
		// A random first delay in [0, timeToMissilObj) staggers the first shots.
		timeToMissil = (float)(Math.random() * timeToMissilObj);

		//inicializo box
		box = new Rectangle();
	}

	public void setTimeToMissil(float t){
		timeToMissilObj = t;
		timeToMissil = (float) (Math.random() * timeToMissilObj);
	}

	public void setTimeToMissilOneTime(float t){
		timeToMissil = t;
	}

	public void update(float delta){

		// Only MODE_SOBEL moves here; MODE_BOX2D does nothing in this switch.
		switch(mode){
		case MODE_SOBEL:
			update_sobel(delta);
			break;
		}

		// newMissil is true only for the update in which the timer expired, so callers must read
		// it before the next update.
		newMissil = false;

		if(!destroyed){
			//dispara Missil
			timeToMissil-=delta;
			if(timeToMissil<=0){
				timeToMissil=timeToMissilObj;
				newMissil=true;
				// Missile direction points toward the starship horizontally; equal x gives -1.
				if(starship.x>x)
					signumMissil = 1;
				else
					signumMissil = -1;
			}
		}
	}

	abstract void setCollision();
	abstract void setFaster();
	abstract void draw(SpriteBatch sb);
	abstract void update_sobel(float delta);

	public boolean getCollision(){
		return collision; //devuelve si ha tocado la nave
	}

	public boolean isDestroyed(){
		return destroyed;
	}

	public int getMode(){
		return mode;
	}
	
}
