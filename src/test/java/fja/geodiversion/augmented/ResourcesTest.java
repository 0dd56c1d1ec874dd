/*
 * Starts the app and loads each texture, the game font and the background music through Resources.
 * It then loads each named particle effect from data. It expects every texture to have a non-zero
 * size, the font a positive cap height, and each effect exactly one emitter that has a sprite.
 */
package fja.geodiversion.augmented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;

import fja.geodiversion.augmented.android.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every data file loads through the code that loads it, in the app on the phone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyDataFileLoads() {
		// The started app supplies the game that getGameFont needs.
		AugmentedGame game = new Phone().start().game;
		Texture[] textures = { Resources.getInvaderClassicTexture(), Resources.getStarshipTexture(),
				Resources.getInvaderShadowTexture(), Resources.getStarshipShieldTexture(), Resources.getInvaderSnowTexture(),
				Resources.getUpDownTexture(), Resources.getDownUpTexture(), Resources.getJustPlayTexture(),
				Resources.getFastFingersTexture(), Resources.getUploadTexture() };
		for (Texture texture : textures) assertTrue(texture.getWidth() > 0 && texture.getHeight() > 0);
		// textures[1] is the starship texture in the array above.
		assertTrue("the ship is wider than tall", textures[1].getWidth() > textures[1].getHeight());
		assertTrue(Resources.getGameFont(game).getCapHeight() > 0);
		assertNotNull(Resources.getMusicBackground());

		for (String name : new String[] { "dead_ectoshadow", "dead_starship", "invader_missil", "starship_fire", "died_hole", "died_invader_ball" }) {
			ParticleEffect effect = new ParticleEffect();
			// The second argument is the folder in which the images named by the effect file are
			// looked up.
			effect.load(Gdx.files.internal("data/" + name), Gdx.files.internal("data"));
			assertEquals(name, 1, effect.getEmitters().size);
			assertNotNull(effect.getEmitters().first().getSprite());
		}
	}
}
