package fja.geodiversion.augmented.android;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's GPU: libGDX asks the device's EGL whether OpenGL ES 2.0 is there, and
 * this one answers yes. The drawing itself goes to {@link StandInGL}.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
