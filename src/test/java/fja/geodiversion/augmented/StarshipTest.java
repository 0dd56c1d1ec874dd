/*
 * Checks the starship's shield count, its destruction and its move towards the touch target, on a
 * 480 x 800 game with a 64 x 32 texture.
 */
package fja.geodiversion.augmented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StarshipTest {
	private final AugmentedGame game = Fixtures.game();
	private final Starship ship = new Starship(game, new InvadersScreen(game, null), 1, Fixtures.texture(64, 32));

	@Test
	public void hitWithoutShieldDestroysIt() {
		ship.decShield();
		assertTrue(ship.isDestroyed());
	}

	@Test
	public void shieldTakesTenHits() {
		ship.setShield();
		// Nine hits leave the shield up. The tenth removes it without harming the ship, and the
		// eleventh destroys the ship.
		for (int hit = 1; hit < 10; hit++) ship.decShield();
		assertTrue(ship.hasShield());
		ship.decShield();
		assertFalse(ship.hasShield());
		assertFalse(ship.isDestroyed());
		ship.decShield();
		assertTrue(ship.isDestroyed());
	}

	@Test
	public void movesTowardsTheTouchWithItsBox() {
		// With the target 100 px to the right, one 0.1 s step covers half the gap, 50 px. The box
		// stays offset from x by a tenth of the ship's width.
		ship.x_obj = ship.x + 100;
		float x = ship.x;
		ship.update(0.1f);
		assertEquals(x + 50, ship.x, 0.001);
		assertEquals(ship.x + 0.1f * ship.width, ship.box.x, 0.001);
	}
}
