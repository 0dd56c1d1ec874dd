/*
 * Checks invader behaviour that InvaderClassic and InvaderBall share, compared with InvaderSnow.
 * It covers a spawn period that ignores collisions, a firing period that shrinks with each wave
 * down to 2 s, and a missile timer aimed at the ship. Before any invader updates, the screen gets
 * an all-zero 640 x 480 portrait frame.
 */
package fja.geodiversion.augmented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;

public class InvadersTest {
	private final AugmentedGame game = Fixtures.game();
	private final InvadersScreen screen = new InvadersScreen(game, null);
	private final Starship ship = new Starship(game, screen, 1, Fixtures.texture(64, 32));

	{
		screen.imgProcessor = new ImageProcessor(game, 640, 480, true);
		screen.imgProcessor.setGrayImgCam(ByteBuffer.allocate(640 * 480));
	}

	private Invader[] classicAndBall() {
		return new Invader[] { new InvaderClassic(game, screen, ship, 240, 400, 1, Fixtures.texture(48, 32)),
				new InvaderBall(game, screen, ship, 240, 400, 1, Fixtures.texture(32, 32)) };
	}

	@Test
	public void noCollisionCountsWhileInvulnerable() {
		for (Invader invader : classicAndBall()) {
			// Right after creation a collision is ignored; after 1 s of updates the same call
			// destroys the invader.
			invader.setCollision();
			assertFalse(invader.getCollision() || invader.isDestroyed());
			invader.update(0.5f);
			invader.update(0.5f);
			invader.setCollision();
			assertTrue(invader.getCollision() && invader.isDestroyed());
		}
		Invader snow = new InvaderSnow(game, screen, ship, 240, 400, 1, Fixtures.texture(24, 24));
		snow.setCollision();
		assertTrue("snow is never invulnerable", snow.isDestroyed());
	}

	@Test
	public void fasterInvadersFireNoMoreOftenThanEveryTwoSeconds() {
		for (Invader invader : classicAndBall()) {
			// One setFaster leaves 2.9 s, and twenty more stop at the 2 s floor, while snow keeps
			// its 3 s period.
			invader.setFaster();
			assertEquals(2.9f, invader.timeToMissilObj, 0.0001);
			for (int wave = 0; wave < 20; wave++) invader.setFaster();
			assertEquals(2f, invader.timeToMissilObj, 0);
		}
		Invader snow = new InvaderSnow(game, screen, ship, 240, 400, 1, Fixtures.texture(24, 24));
		snow.setFaster();
		assertEquals(3f, snow.timeToMissilObj, 0);
	}

	@Test
	public void missilIsFiredWhenItsTimeComesTowardsTheShip() {
		Invader invader = new InvaderClassic(game, screen, ship, 100, 400, 1, Fixtures.texture(48, 32));
		// The first 0.4 s falls short of the 0.5 s timer. The next 0.2 s passes it and sets
		// newMissil for that update only, so the following update clears it again.
		invader.setTimeToMissilOneTime(0.5f);
		invader.update(0.4f);
		assertFalse(invader.newMissil);
		invader.update(0.2f);
		assertTrue(invader.newMissil);
		assertEquals("the ship is to the right", 1, invader.signumMissil);
		invader.update(0.2f);
		assertFalse(invader.newMissil);
	}
}
