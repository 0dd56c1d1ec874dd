/*
 * Checks how CameraControler picks a preview size for a 480 x 800 screen and sizes its frame
 * buffer. It also checks that start, stop and dispose drive the Android camera. A shadow class
 * adds a square size and a wide size to Robolectric's camera to test the aspect preference.
 */
package fja.geodiversion.augmented.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraControlerTest {

	/** Robolectric's camera, with a square size and a wide one besides its 320x240 and 640x480. */
	@Implements(Camera.class)
	public static class CameraWithMoreSizes extends ShadowCamera {
		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters parameters = super.getParameters();
			// The sizes are added only while the list holds just its two defaults, so later calls
			// don't add them again.
			if (parameters.getSupportedPreviewSizes().size() == 2) {
				shadowOf(parameters).addSupportedPreviewSize(640, 640);
				shadowOf(parameters).addSupportedPreviewSize(864, 480);
			}
			return parameters;
		}
	}

	@Test
	public void choosesThePreviewSizeNearestInAreaAndSizesTheBufferForNv21() {
		CameraControler camera = new CameraControler();
		camera.init(480, 800);
		assertEquals(640, camera.getW());
		assertEquals(480, camera.getH());
		// NV21 holds a full-size luma plane plus a half-size chroma plane: 640 x 480 x 3 / 2 =
		// 460,800 bytes.
		assertEquals(640 * 480 * 3 / 2, camera.getBuffer().length);

		camera.start();
		assertTrue(shadowOf(camera.camera).isPreviewing());
		// The buffer queued on the camera is the same array that getBuffer returns, so preview
		// frames land in it.
		assertEquals(camera.getBuffer(), shadowOf(camera.camera).getAddedCallbackBuffers().get(0));
		camera.stop();
		camera.dispose();
		assertTrue(shadowOf(camera.camera).isReleased());
	}

	@Test
	@Config(shadows = CameraWithMoreSizes.class)
	public void prefersTheSizeWithTheScreensAspectToACloserArea() {
		CameraControler camera = new CameraControler();
		camera.init(480, 800);
		assertEquals(864, camera.getW());
		assertEquals(480, camera.getH());
		assertEquals(864 * 480 * 3 / 2, camera.getBuffer().length);
	}
}
