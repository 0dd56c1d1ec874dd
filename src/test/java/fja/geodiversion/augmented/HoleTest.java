/*
 * Checks how Hole moves, takes damage and is reborn, on a 480 x 800 game with a 120-pixel texture.
 * It must bounce off the borders on both axes without leaving the screen. The last unit of energy
 * destroys it. reborn cycles through the three invader types.
 */
package fja.geodiversion.augmented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HoleTest {
	private final AugmentedGame game = Fixtures.game();
	private final InvadersScreen screen = new InvadersScreen(game, null);
	private final Hole hole = new Hole(game, screen, Fixtures.texture(120, 120));

	@Test
	public void bouncesInsideTheScreen() {
		boolean turnedX = false, turnedY = false;
		for (int step = 0; step < 500; step++) {
			// Velocities are compared before and after each step to see that the hole turned on
			// each axis at least once in 25 s of play (500 x 0.05 s).
			float vx = hole.vx, vy = hole.vy;
			hole.update(0.05f);
			turnedX |= vx != hole.vx;
			turnedY |= vy != hole.vy;
			assertTrue(hole.x >= hole.radius && hole.x <= game.w - hole.radius);
			assertTrue(hole.y >= hole.radius && hole.y <= game.h - hole.radius);
			// The collision box's left edge stays at the centre minus the radius.
			assertEquals(hole.x - hole.radius, hole.box.x, 0);
		}
		assertTrue(turnedX && turnedY);
	}

	@Test
	public void lastHitDestroysIt() {
		hole.energy = 2;
		hole.decEnergy();
		assertFalse(hole.destroyed);
		assertTrue(hole.showDamage);
		hole.decEnergy();
		assertTrue(hole.destroyed);
		assertFalse(hole.showDamage);
	}

	@Test
	public void rebornCyclesTheThreeTypesWithFullEnergyAtTheTop() {
		// Each reborn moves to the next type in this order and resets the hole to 2000 energy at
		// the top centre, whatever its state before.
		int[] types = { Hole.SHADOWS, Hole.MORTAL_SNOW, Hole.INVADERS };
		for (int type : types) {
			hole.destroyed = true;
			hole.energy = 0;
			hole.x = 10;
			hole.reborn();
			assertEquals(type, hole.invadersType);
			assertFalse(hole.destroyed);
			assertEquals(2000, hole.energy);
			assertEquals(game.w / 2, hole.x, 0);
			assertEquals(game.h - hole.radius, hole.y, 0);
		}
	}
}
