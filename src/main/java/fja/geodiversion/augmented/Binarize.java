/*
 * Picks gray-level thresholds with Otsu's method and turns 8-bit images into two-valued byte
 * images. The single-level methods build a normalized histogram and try each split k in 1..254.
 * The multi-level path builds a histogram, then cumulative tables P, S and H, then searches two
 * thresholds that fill thresholds[1] and thresholds[2]. multiWeightBinImage then consumes those.
 * Both binarizers paint the most populated class 0 and the rest -1 (0xff).
 */
package fja.geodiversion.augmented;

public class Binarize {
	/* 1D Otswu SIngle Level */
	public static int otsu(byte[] img) {
		// 127 is kept when no split gives a finite positive variance. If every pixel is 100, each
		// split has an empty side, so 0/0 yields NaN and never compares greater.
		int b, k, threshold = 127;

		float sigma_b2, u1, u2, q1, q2, sigma_b2_max = 0.0f;
		float[] p = new float[256];

		// Bytes are signed in Java, so the mask maps (byte) -1 to bin 255.
		for (b = 0; b < img.length; b++)
			p[img[b] & 0xff] += 1.0f;

		for (k = 0; k < 256; k++)
			p[k] /= img.length;

		// Split k puts levels [0, k) in class 1 and [k, 255] in class 2.
		for (k = 1; k < 255; k++) {
			u1 = u2 = q1 = q2 = 0.0f;
			// Z1
			for (int k1 = 0; k1 < k; k1++)
				q1 += p[k1];
			// Z2
			for (int k2 = k; k2 < 256; k2++)
				q2 += p[k2];

			for (int k1 = 0; k1 < k; k1++) {
				u1 += k1 * p[k1] / q1;
			}

			for (int k2 = k; k2 < 256; k2++) {
				u2 += k2 * p[k2] / q2;
			}

			// This is the between-class variance without the global-mean term. That term is the
			// same for every k, so the best k does not change.
			sigma_b2 = q1 * u1 * u1 + q2 * u2 * u2;

			// The strict comparison keeps the lowest k on ties.
			if (sigma_b2 > sigma_b2_max) {
				threshold = k;
				sigma_b2_max = sigma_b2;
			}
		}
		return threshold;
	}

	/**
	 * Same search as otsu, but the threshold goes into thresholds[0], so the array needs a length
	 * of at least 1. The maximum variance is returned.
	 */
	public static float otsuOneLevelWithSigma(byte[] img, int[] thresholds) {
		int b, k, threshold = 127;

		float sigma_b2, u1, u2, q1, q2, sigma_b2_max = 0.0f;
		float[] p = new float[256];

		for (b = 0; b < img.length; b++)
			p[img[b] & 0xff] += 1.0f;

		for (k = 0; k < 256; k++)
			p[k] /= img.length;

		for (k = 1; k < 255; k++) {
			u1 = u2 = q1 = q2 = 0.0f;
			// Z1
			for (int k1 = 0; k1 < k; k1++)
				q1 += p[k1];
			// Z2
			for (int k2 = k; k2 < 256; k2++)
				q2 += p[k2];

			for (int k1 = 0; k1 < k; k1++) {
				u1 += k1 * p[k1] / q1;
			}

			for (int k2 = k; k2 < 256; k2++) {
				u2 += k2 * p[k2] / q2;
			}

			sigma_b2 = q1 * u1 * u1 + q2 * u2 * u2;

			if (sigma_b2 > sigma_b2_max) {
				threshold = k;
				sigma_b2_max = sigma_b2;
			}
		}

		thresholds[0] = threshold;
		return sigma_b2_max;
	}

	public static byte[] weightBinImage(byte[] buffer, int t) {
		byte bitOff = 0; // black

		byte[] binImg = new byte[buffer.length];
		byte bitOn = -1; // white

		// Count pixels on each side of the threshold.
		float weg1 = 0;
		float weg2 = 0;
		int b;
		for (b = 0; b < buffer.length; b++) {
			if ((buffer[b] & 0xff) >= t) {
				weg2 += 1;
			} else {
				weg1 += 1;
			}
		}

		// The more populous side becomes 0 and the other 0xff. With 70 pixels ≥ t and 30 below,
		// the ≥ t pixels become 0. On a tie, the ≥ t pixels stay -1.
		if (weg2 > weg1) {
			bitOn = 0;
			bitOff = (byte) 0xff;
		}

		for (b = 0; b < buffer.length; b++) {
			if ((buffer[b] & 0xff) >= t)
				binImg[b] = bitOn;
			else
				binImg[b] = bitOff;
		}

		return binImg;
	}

	/* Multi Level Otsu */
	private static void _buildHistogram(final float[] h, final byte[] pixels) {
		// Adds into h, so h must hold 256 zeroed floats. Dividing by the pixel count turns counts
		// into probabilities.
		int i;
		for (i = 0; i < pixels.length; i++) {
			h[pixels[i] & 0xff] += 1.0f;
		}

		for (i = 0; i < 256; i++) {
			h[i] /= pixels.length;
		}
	}

	/**
	 * Fills P[i][j] with the sum of h[i..j], S[i][j] with the sum of k * h[k] over i..j, and H
	 * with S² / P. Level 0 enters no sum, since every range starts at index 1.
	 */
	private static void _buildLookupTables(final float[][] P, final float[][] S,
			final float[][] H, final float[] h) {
		int i;
		int j;
		// Initialize cumulative tables
		for (j = 0; j < 256; j++) {
			for (i = 0; i < 256; i++) {
				P[i][j] = 0.0f;
				S[i][j] = 0.0f;
				H[i][j] = 0.0f;
			}
		}

		// Diagonal entries
		for (i = 1; i < 256; i++) {
			P[i][i] = h[i];
			S[i][i] = i * h[i];
		}

		// First row of P
		for (i = 1; i < 255; i++) {
			// Running sums, so P[1][j] = h[1] + ... + h[j].
			P[1][i + 1] = P[1][i] + h[i + 1];
			S[1][i + 1] = S[1][i] + (i + 1) * h[i + 1];
		}

		// Using f(i, j) = f(1, j) - f(1, i-1) to calculate all entries
		// of PTable and STable
		for (i = 2; i < 256; i++) {
			for (j = i + 1; j < 256; j++) {
				// For example, P[3][5] = P[1][5] - P[1][2] = h[3] + h[4] + h[5].
				P[i][j] = P[1][j] - P[1][i - 1];
				S[i][j] = S[1][j] - S[1][i - 1];
			}
		}

		// Now the H table (upper triangular matrix)
		for (i = 1; i < 256; i++) {
			for (j = i + 1; j < 256; j++) {
				// An empty range stays 0 rather than dividing 0 by 0.
				if (P[i][j] != 0) {
					H[i][j] = S[i][j] * S[i][j] / P[i][j];
				} else {
					H[i][j] = 0.0f;
				}
			}
		}
	}

	/**
	 * Scores the three classes [1, i], [i+1, j] and [j+1, 255]. With mlevel 3, i runs 1..252 and j
	 * runs i+1..253. Only t[1] and t[2] are written, so t needs a length of at least 3, and t
	 * keeps its old values if no sum exceeds 0.
	 */
	private static float _findMaxSigma(int mlevel, float[][] H, int[] t) {
		int i, j;
		float maxSig = 0.0f;

		for (i = 1; i < 256 - mlevel; i++) { // t0(1, 255-mlevel)
			for (j = i + 1; j < 256 - mlevel + 1; j++) { // t1(2, 256-mlevel+1)
				float Sq = H[1][i] + H[i + 1][j] + H[j + 1][255];
				if (maxSig < Sq) {
					t[1] = i;
					t[2] = j;
					maxSig = Sq;
				}
			}
		}

		return maxSig;
	}

	/**
	 * Each call allocates three 256x256 float tables, about 768 KiB, and returns the best summed
	 * H.
	 */
	public static float multiOtsuThreshold(byte[] img, int[] thresholds) {
		// - Float array used to store the histogram
		float[] h = new float[256];
		_buildHistogram(h, img);

		// - Lookup tables
		float[][] P = new float[256][256];
		float[][] S = new float[256][256];
		float[][] H = new float[256][256];
		_buildLookupTables(P, S, H, h);

		// Compute and return max variance
		return _findMaxSigma(3, H, thresholds);
	}

	// For Multiotsu Segmentation
	public static byte[] multiWeightBinImage(byte[] buffer, int[] t) {
		// The classes are below t[1], from t[1] up to t[2], and the rest. Class 1 is 0 by default,
		// and classes 2 and 3 are -1.
		byte[] binImg = new byte[buffer.length];
		byte bitOn1 = 0, bitOn2 = -1, bitOn3 = -1;
		int byt;
		// Count pixels in each class.
		float weg1 = 0;
		float weg2 = 0;
		float weg3 = 0;
		int b;
		for (b = 0; b < buffer.length; b++) {
			byt = (buffer[b] & 0xff);
			if (byt < t[1])
				weg1 += 1;
			else if (byt < t[2] && byt >= t[1])
				weg2 += 1;
			else
				weg3 += 1;
		}

		// The largest class turns 0 and the others -1. Class 2 wins a tie it is part of, then
		// class 3, so counts of 40, 40 and 20 make class 2 black.
		int wmax = (int) Math.max(weg1, Math.max(weg2, weg3));

		if (wmax == weg2) {
			bitOn1 = -1;
			bitOn2 = 0;
		} else if (wmax == weg3) {
			bitOn1 = -1;
			bitOn3 = 0;
		}

		for (b = 0; b < buffer.length; b++) {
			byt = (buffer[b] & 0xff);
			if (byt < t[1])
				binImg[b] = bitOn1;
			else if (byt < t[2] && byt >= t[1])
				binImg[b] = bitOn2;
			else
				binImg[b] = bitOn3;
		}

		return binImg;
	}
}
