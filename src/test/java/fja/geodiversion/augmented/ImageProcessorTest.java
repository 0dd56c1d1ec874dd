/*
 * Checks regionSobelGradient on a vertical step edge. In landscape the gradient lies wholly along
 * x; in portrait the same magnitude appears along y. A region that crosses the frame's border
 * gives zeros.
 */
package fja.geodiversion.augmented;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;

/** A 64 x 48 frame, dark left of column 32 and bright from it on. */
public class ImageProcessorTest {

	private ImageProcessor camera(float screenW, float screenH, boolean portrait) {
		AugmentedGame game = Fixtures.game();
		game.w = screenW;
		game.h = screenH;
		ImageProcessor ip = new ImageProcessor(game, 64, 48, portrait);
		ByteBuffer frame = ByteBuffer.allocate(64 * 48);
		// Columns 0 to 31 get level 20 and columns 32 to 63 level 220, so every row steps up
		// between columns 31 and 32.
		for (int i = 0; i < 64 * 48; i++) frame.put((byte) (i % 64 < 32 ? 20 : 220));
		ip.setGrayImgCam(frame);
		return ip;
	}

	@Test
	public void gradientOfAStepPointsAcrossIt() {
		// The 8 x 4 region starting at column 28 straddles the step at column 32.
		int[] landscape = camera(64, 48, false).regionSobelGradient(28, 20, 8, 4);
		assertTrue(landscape[0] > 1000);
		assertEquals(0, landscape[1]);

		// held upright, the frame's columns run down the screen: the step lies across it
		int[] portrait = camera(48, 64, true).regionSobelGradient(20, 28, 4, 8);
		// In portrait the region is given in screen terms, so its x and y, and its width and
		// height, are swapped.
		assertEquals(0, portrait[0]);
		assertEquals(landscape[0], portrait[1]);
	}

	@Test
	public void regionOffTheFrameGivesZeros() {
		ImageProcessor ip = camera(64, 48, false);
		assertArrayEquals(new int[2], ip.regionSobelGradient(-5, 20, 8, 4));
		assertArrayEquals(new int[2], ip.regionSobelGradient(60, 20, 8, 4));
		assertArrayEquals(new int[2], ip.regionSobelGradient(28, 46, 8, 4));
	}
}
