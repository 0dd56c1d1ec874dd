/*
 * Runs the app for 600 frames and tracks the menu's faseInvaders phase. It must come within 0.1 of
 * both -1 and 1 without passing either by 0.02 or more, so it turns back at each bound.
 */
package fja.geodiversion.augmented;

import static org.junit.Assert.assertTrue;

import fja.geodiversion.augmented.android.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuScreenTest {

	@Test
	public void backgroundPhaseReboundsBetweenMinusOneAndOne() {
		Phone phone = new Phone().start();
		float least = 0, most = 0;
		for (int frame = 0; frame < 600; frame++) {
			phone.frame();
			least = Math.min(least, phone.game.mmenuScreen.faseInvaders);
			most = Math.max(most, phone.game.mmenuScreen.faseInvaders);
		}
		assertTrue(least < -0.9f && least > -1.02f);
		assertTrue(most > 0.9f && most < 1.02f);
	}
}
