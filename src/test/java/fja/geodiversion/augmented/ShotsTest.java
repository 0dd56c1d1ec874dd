/*
 * Checks how Fire and Missil move and hit on a 480 x 800 screen, over a 640 x 480 portrait camera
 * frame that is either all dark or bright in its left half. Each fire gets a fresh level, so its
 * points start at zero. All fires share the test's invader list, missile list and hole. Fires
 * bounce off borders and strong edges up to a collision limit. Missiles stop on an edge, on the
 * ship's shield, or past the screen.
 */
package fja.geodiversion.augmented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/** Fire and Missil on a 640 x 480 camera frame; with an edge, the top half of the screen is bright. */
public class ShotsTest {
	private final AugmentedGame game = Fixtures.game();
	private final InvadersScreen screen = new InvadersScreen(game, null);
	private final Texture fireTx = Fixtures.texture(20, 20);
	private final Texture missilTx = Fixtures.texture(6, 20);
	private final Starship ship = new Starship(game, screen, 1, Fixtures.texture(64, 32));
	private final Hole hole = new Hole(game, screen, Fixtures.texture(120, 120));
	private final ArrayList<Invader> invaders = new ArrayList<Invader>();
	private final ArrayList<Missil> missils = new ArrayList<Missil>();
	private LevelInvaders level;

	private ImageProcessor camera(boolean edge) {
		ImageProcessor ip = new ImageProcessor(game, 640, 480, true);
		ByteBuffer frame = ByteBuffer.allocate(640 * 480);
		// Frame columns below 320 are bright; in portrait they give the edge that the fires meet
		// near y = 400.
		for (int i = 0; i < 640 * 480; i++) frame.put((byte) (edge && i % 640 < 320 ? 230 : 30));
		ip.setGrayImgCam(frame);
		return ip;
	}

	private Fire fire(boolean edge, int x, int y, float vx, float vy) {
		screen.txInvader = Fixtures.texture(48, 32);
		// A fresh level per fire keeps points from earlier shots out of each count.
		level = new LevelInvaders(game, screen, ship, hole, new ArrayList<Invader>(), 1);
		Fire f = new Fire(game, level, hole, invaders, missils, camera(edge), 1, fireTx);
		f.setPos(x, y);
		f.setVel(vx, vy);
		return f;
	}

	@Test
	public void fireBouncesOffTheBordersUntilItsLimit() {
		// Moving at 600 px/s from x = 455, one 0.1 s step would reach 515. The border at 460 (the
		// 480 width less the 20-pixel texture) mirrors it to 2 x 460 - 515 = 405.
		Fire f = fire(false, 455, 100, 600, 0);
		f.setMaxCollisions(1);
		f.update(0.1f);
		assertEquals("mirrored at 460", 405, f.x);
		assertFalse(f.isDestroyed());
		// With a limit of 1, the next border reached, the left one, exceeds it and destroys the
		// fire. getCollision stays false because no target was hit.
		for (int step = 0; step < 7; step++) f.update(0.1f);
		assertTrue(f.isDestroyed());
		assertFalse(f.getCollision());
	}

	@Test
	public void fireTurnsBackOnAStrongEdgeOrStopsPastItsLimit() {
		Fire f = fire(true, 200, 380, 0, 100);
		// After 0.01 s the fire is at 381. The 0.1 s step reverses it and moves it 10 px down, to
		// 371.
		f.update(0.01f);
		assertFalse(f.isDestroyed());
		f.update(0.1f);
		assertEquals("going down again", 371, f.y);

		f = fire(true, 200, 380, 0, 100);
		// With no collisions allowed, the first edge both destroys the fire and counts as a
		// collision.
		f.setMaxCollisions(0);
		f.update(0.01f);
		assertTrue(f.isDestroyed() && f.getCollision());
	}

	@Test
	public void fireHitsInvadersMissilsAndTheHole() {
		// Snow has no invulnerable start, so the invader is hit at once. It sits in the fire's
		// path with a missile overlapping it, and one 10 px step hits both and scores 5 points.
		InvaderSnow invader = new InvaderSnow(game, screen, ship, 0, 0, 1, fireTx);
		invader.box.set(200, 200, 20, 20);
		invaders.add(invader);
		Missil missil = new Missil(game, ship, camera(false), 1, missilTx, 1);
		missil.box.set(205, 205, 6, 20);
		missils.add(missil);
		Fire f = fire(false, 200, 190, 0, 100);
		f.update(0.1f);
		assertTrue(f.isDestroyed() && f.getCollision());
		assertTrue(invader.isDestroyed() && missil.isDestroyed());
		assertEquals(5, level.points);

		invaders.clear();
		missils.clear();
		// The hole's box covers x 0 to 120 and y 600 to 720. A fire standing inside it takes one
		// unit of energy (2000 to 1999) and survives.
		hole.box.set(0, 600, 120, 120);
		f = fire(false, 50, 600, 0, 0);
		f.update(0.1f);
		assertEquals(1999, hole.energy);
		assertFalse(f.isDestroyed());
		f.setUmbrella();
		f.update(0.1f);
		assertEquals("umbrella shots spare the hole", 1999, hole.energy);
	}

	@Test
	public void missilStopsOnAnEdgeOrOnTheShipOrOffTheScreen() {
		// At y = 405 the missile is on the bright edge, so it stops there as a collision.
		Missil m = new Missil(game, ship, camera(true), 1, missilTx, 1);
		m.setPos(200, 405);
		m.update(0.01f);
		assertTrue(m.isDestroyed() && m.getCollision());

		// With the shield on, the ship's box covers the missile at (200, 330). The missile is
		// destroyed as a collision, and the ship keeps both its shield and its life.
		ship.box.set(190, 300, 60, 60);
		ship.setShield();
		m = new Missil(game, ship, camera(false), 1, missilTx, 1);
		m.setPos(200, 330);
		m.update(0.01f);
		assertTrue(m.isDestroyed() && m.getCollision());
		assertTrue(ship.hasShield() && !ship.isDestroyed());

		m = new Missil(game, ship, camera(false), 1, missilTx, 1);
		// At y = 3 the missile leaves the screen, so it is destroyed with no collision.
		m.setPos(100, 3);
		m.update(0.01f);
		assertTrue(m.isDestroyed());
		assertFalse(m.getCollision());
	}
}
