/*
 * Compares AugmentedGame.atan2 with Math.atan2 to within 0.01 rad at every 5 degrees on a circle
 * of radius 3, including both ends at ±180. It also expects 0 at the origin.
 */
package fja.geodiversion.augmented;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AugmentedGameTest {

	@Test
	public void atan2AgreesWithMathInAllQuadrants() {
		for (int degrees = -180; degrees <= 180; degrees += 5) {
			double a = Math.toRadians(degrees);
			float x = (float) (3 * Math.cos(a)), y = (float) (3 * Math.sin(a));
			assertEquals("at " + degrees, Math.atan2(y, x), AugmentedGame.atan2(y, x), 0.01);
		}
		assertEquals(0, AugmentedGame.atan2(0, 0), 0);
	}
}
