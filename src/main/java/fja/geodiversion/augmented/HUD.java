/*
 * Draws the in-game text overlay each frame with one SpriteBatch. It shows points and the record
 * at the top, lives at three quarters of the width, and the hole's remaining energy percentage
 * centred on the hole while showDamage is set. The firing statistics run along the bottom, and a
 * centred GAME OVER appears when requested. Label widths are measured once in the constructor, so
 * the bottom segments land at fixed x offsets.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class HUD {
	private AugmentedGame game;
	private LevelInvaders level;
	private Hole hole;
	private ShapeRenderer sr;
	private SpriteBatch sb;
	private BitmapFont font;
	private float width_max_freq_str;
	private float width_hits_s_str;
	private float width_fast_shoot_str;
	
	public HUD(AugmentedGame game, LevelInvaders level, Hole hole){
		this.game = game;
		this.level = level;
		this.hole = hole;
		sr = new ShapeRenderer();
		sb = new SpriteBatch();
		
		font = Resources.getGameFont(game);
		// Offsets are cumulative, and the stats field reserves the width of the sample text "0.00
		// hits/s".
		width_max_freq_str = font.getBounds("MAX FREQ: ").width;
		width_hits_s_str = width_max_freq_str + font.getBounds("0.00 hits/s").width;
		width_fast_shoot_str = width_hits_s_str + font.getBounds(" FAST SHOOT: ").width;
	}
	
	public void draw(boolean gameOver){
		
		sb.begin();
		String points = "POINTS: "+level.points;
		font.setColor(1, 1, 1, 1);
		BitmapFont.TextBounds tb = font.getBounds(points);
		font.draw(sb, points, 0, game.h - font.getCapHeight());
		font.setColor(0, 1, 0, 1);
		font.draw(sb, "  MAX:" + game.maxPoints, tb.width, game.h - font.getCapHeight());

		if(hole.showDamage){
			// Percentage of HOLE_ENERGY remaining; below 10 it is drawn yellow as a warning.
			int perc = Math.round((level.hole.energy*100)/Constants.HOLE_ENERGY);
			if(perc < 10)
				font.setColor(1, 1, 0, 1);
			else
				font.setColor(1, 1, 1, 1);
			String p = perc+"%";
			tb = font.getBounds(p);
			font.draw(sb, p, hole.x - tb.width/2f, hole.y + tb.height/2f);
		}

		font.setColor(0, 0, 1, 1);
		// The count shown is one more than level.lifes.
		font.draw(sb, "LIFES: "+(level.lifes+1), game.w*0.75f, game.h - font.getCapHeight());
		font.setColor(0, 0.8f, 0.2f, 1);
		font.draw(sb, "MAX FREQ: ", 0, 1.4f*font.getCapHeight());
		font.setColor(1, 0, 0, 1);
		font.draw(sb, level.max_fre_avg+" hits/s", width_max_freq_str, 1.4f*font.getCapHeight());
		font.setColor(0, 0.8f, 0.2f, 1);
		font.draw(sb, " FAST SHOOT: ", width_hits_s_str, 1.4f*font.getCapHeight());
		font.setColor(1, 0, 0, 1);
		font.draw(sb, level.min_interval_between_shoots+" millis", width_fast_shoot_str, 1.4f*font.getCapHeight());

		if(gameOver){
			// The font is scaled before measuring so the centring uses the enlarged width, then
			// reset to 1 so the next frame's text is normal size.
			font.setScale(2f);
			font.setColor(1, 0, 0, 1);
			BitmapFont.TextBounds gameOverBounds = font.getBounds("GAME OVER");
			font.draw(sb, "GAME OVER", (game.w - gameOverBounds.width)/2f, game.h_2);
			font.setScale(1f);
		}

		
		sb.end();
	}

	/**
	 * Releases the batch, shape renderer and font created or fetched in the constructor.
	 */
	public void dispose(){
		sr.dispose();
		sb.dispose();
		font.dispose();
	}

}
