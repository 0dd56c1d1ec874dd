/*
 * Checks Otsu thresholding in Binarize on images built from runs of grey levels. otsu and
 * otsuOneLevelWithSigma must agree on the single threshold. weightBinImage blackens whichever side
 * holds more pixels. multiOtsuThreshold must place one cut in each gap between three levels.
 */
package fja.geodiversion.augmented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BinarizeTest {

	/**
	 * Arguments come in pairs of level then count: image(60, 300, 200, 100) gives 300 bytes of 60
	 * followed by 100 bytes of 200.
	 */
	private static byte[] image(int... levelsAndCounts) {
		int size = 0;
		for (int i = 1; i < levelsAndCounts.length; i += 2) size += levelsAndCounts[i];
		byte[] img = new byte[size];
		int at = 0;
		for (int i = 0; i < levelsAndCounts.length; i += 2)
			for (int n = 0; n < levelsAndCounts[i + 1]; n++) img[at++] = (byte) levelsAndCounts[i];
		return img;
	}

	@Test
	public void otsuSplitsTwoLevelsAndTheLargerSideTurnsBlack() {
		byte[] img = image(60, 300, 200, 100);
		int t = Binarize.otsu(img);
		assertTrue(t > 60 && t <= 200);
		int[] thresholds = new int[1];
		assertTrue(Binarize.otsuOneLevelWithSigma(img, thresholds) > 0);
		assertEquals(t, thresholds[0]);

		// With 300 dark pixels and 100 bright ones, the dark majority becomes 0 and the bright
		// minority -1 (byte 255). Swapping the counts swaps the outputs.
		byte[] bin = Binarize.weightBinImage(img, t);
		assertEquals(0, bin[0]);
		assertEquals(-1, bin[399]);
		bin = Binarize.weightBinImage(image(60, 100, 200, 300), t);
		assertEquals(-1, bin[0]);
		assertEquals(0, bin[399]);
	}

	@Test
	public void otsuWeighsWhitePixelsLikeAnyOthers() {
		// Splitting 20 from 100 and 255 parts the classes best; bin 255 counted raw moved it to 101.
		byte[] img = image(20, 100, 100, 100, 255, 10);
		assertEquals(21, Binarize.otsu(img));
		int[] thresholds = new int[1];
		Binarize.otsuOneLevelWithSigma(img, thresholds);
		assertEquals(21, thresholds[0]);
	}

	@Test
	public void multiOtsuFindsBothGapsOfThreeLevels() {
		// Index 0 is not checked; t[1] must lie in the 30-to-120 gap and t[2] in the 120-to-220
		// gap.
		int[] t = new int[3];
		Binarize.multiOtsuThreshold(image(30, 100, 120, 100, 220, 100), t);
		assertTrue(t[1] >= 30 && t[1] < 120);
		assertTrue(t[2] >= 120 && t[2] < 220);
	}
}
