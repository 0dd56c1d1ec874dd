/*
 * Checks how LevelInvaders runs a game. Waves arrive every 3.5 s up to a cap. A destroyed hole
 * returns after 4 s as the next invader type, with the matching ship mode. The level keeps the
 * best firing frequency and the shortest shot interval. Each test builds a fresh screen, textures,
 * ship, hole and empty invader list, and the new level starts with two invaders.
 */
package fja.geodiversion.augmented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

public class LevelInvadersTest {
	private InvadersScreen screen;
	private Starship ship;
	private Hole hole;
	private ArrayList<Invader> invaders;
	private LevelInvaders level;

	@Before
	public void setUp() {
		AugmentedGame game = Fixtures.game();
		screen = new InvadersScreen(game, null);
		screen.txInvader = Fixtures.texture(48, 32);
		screen.txShadowInvader = Fixtures.texture(32, 32);
		screen.txSnowInvader = Fixtures.texture(24, 24);
		screen.txHole = screen.txShadowHole = Fixtures.texture(120, 120);
		ship = new Starship(game, screen, 1, Fixtures.texture(64, 32));
		hole = new Hole(game, screen, screen.txHole);
		invaders = new ArrayList<Invader>();
		level = new LevelInvaders(game, screen, ship, hole, invaders, 1);
	}

	/**
	 * Destroys the hole and checks that it is still gone at 3.9 s and back by 4.1 s. It then
	 * returns the class of the first invader added after that.
	 */
	private Class<?> comeBack() {
		hole.destroyed = true;
		level.update(3.9f);
		assertTrue("the hole waits 4 s", hole.destroyed);
		int before = invaders.size();
		level.update(0.2f);
		assertFalse(hole.destroyed);
		return invaders.get(before).getClass();
	}

	@Test
	public void destroyedHoleComesBackAsTheNextTypeWithItsShipModeAndWave() {
		assertEquals(2, invaders.size());

		// SHADOWS brings ball invaders, the triple shot and a shield. MORTAL_SNOW brings snow
		// invaders, the umbrella and a shield. Looping back to the classic invaders clears all
		// three.
		assertEquals(InvaderBall.class, comeBack());
		assertEquals(Hole.SHADOWS, hole.invadersType);
		assertTrue(ship.mode_tri && !ship.mode_umbrella && ship.hasShield());
		assertEquals(4, invaders.size());

		assertEquals(InvaderSnow.class, comeBack());
		assertTrue(!ship.mode_tri && ship.mode_umbrella && ship.hasShield());
		assertEquals(6, invaders.size());

		assertEquals(InvaderClassic.class, comeBack());
		assertTrue(!ship.mode_tri && !ship.mode_umbrella && !ship.hasShield());
		assertEquals("the second loop starts with 4 invaders", 10, invaders.size());
	}

	@Test
	public void wavesComeEveryThreeAndAHalfSecondsUntilTheCap() {
		// 3.4 s is just short of the 3.5 s wave period, and the extra 0.1 s that completes it
		// brings two more invaders.
		level.update(3.4f);
		assertEquals(2, invaders.size());
		level.update(0.1f);
		assertEquals(4, invaders.size());
		// Waves add pairs, 4, 6, ... 14, 16. At 16 the count is over 15, so no further wave
		// follows.
		for (int wave = 0; wave < 20; wave++) level.update(3.5f);
		assertEquals("no wave once more than 15 are out", 16, invaders.size());
	}

	@Test
	public void freqHitsKeepTheBestFrequencyInTwoDecimalsAndTheShortestInterval() {
		// 3.456 is kept as 3.46. Worse values leave both records alone, and better ones replace
		// them.
		level.setFreqHits(3.456f, 500);
		assertEquals(3.46f, level.max_fre_avg, 0);
		assertEquals(500, level.min_interval_between_shoots);
		level.setFreqHits(2f, 800);
		assertEquals(3.46f, level.max_fre_avg, 0);
		assertEquals(500, level.min_interval_between_shoots);
		level.setFreqHits(4f, 300);
		assertEquals(4f, level.max_fre_avg, 0);
		assertEquals(300, level.min_interval_between_shoots);
	}
}
