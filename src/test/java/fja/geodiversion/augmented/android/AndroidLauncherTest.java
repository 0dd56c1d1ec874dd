/*
 * Starts the app and checks that the game's camera is also its request handler. confirm must show
 * the leave dialog and report Yes, No and the back key as yes, no, no. alert must show its three
 * texts, and showAds(false) must hide the banner.
 */
package fja.geodiversion.augmented.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fja.geodiversion.augmented.ConfirmInterface;
import fja.geodiversion.augmented.RequestHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

	@Test
	public void launcherJoinsTheGameToItsCameraAndAnswersItsRequests() {
		Phone phone = new Phone().start();
		Object platform = phone.game.invadersScreen.cam;
		assertTrue(platform instanceof CameraControler);
		RequestHandler requests = (RequestHandler) platform;

		final List<String> answers = new ArrayList<String>();
		ConfirmInterface answer = new ConfirmInterface() {
			@Override
			public void yes() {
				answers.add("yes");
			}

			@Override
			public void no() {
				answers.add("no");
			}
		};
		requests.confirm(answer);
		// confirm only posts work to the UI thread, so the dialog is inspected after
		// phone.settle().
		phone.settle();
		assertEquals("Back to the menu: Leave the game? <Yes> <No>", phone.describeDialog());
		phone.press("Yes");
		requests.confirm(answer);
		phone.settle();
		phone.press("No");
		requests.confirm(answer);
		phone.settle();
		// The back key cancels the dialog, which Answer reports as no.
		phone.back();
		assertEquals("[yes, no, no]", answers.toString());

		requests.alert("Title", "Some text", "Fine");
		phone.settle();
		assertEquals("Title: Some text <Fine>", phone.describeDialog());

		assertTrue(phone.bannerShows());
		requests.showAds(false);
		phone.settle();
		assertFalse(phone.bannerShows());
	}
}
