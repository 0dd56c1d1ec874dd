/*
 * Builds the Android activity: a RelativeLayout holding the libGDX game view, with an ad banner
 * pinned to its bottom. A Platform object is handed to the game, and the game uses it both as its
 * camera controller and as its request handler. Each Platform request is posted to the UI thread,
 * where it shows a dialog or toggles the banner. The player's answer travels back through Answer,
 * which posts it to the render thread with Gdx.app.postRunnable. showAds reads adView, which
 * onCreate assigns only after the game has received its Platform.
 */
package fja.geodiversion.augmented.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import fja.geodiversion.augmented.AugmentedGame;
import fja.geodiversion.augmented.ConfirmInterface;
import fja.geodiversion.augmented.RequestHandler;

/**
 * Starts the game with the device camera, with the ad banner laid over the bottom of its view.
 */
public class AndroidLauncher extends AndroidApplication {
	/**
	 * Assigned once in onCreate and read on the UI thread by showAds.
	 */
	private View adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The game view is added first, so the banner added after it draws above it in the same
		// layout.
		RelativeLayout layout = new RelativeLayout(this);
		// The game is built with a single Platform instance, and initializeForView returns the
		// view that renders the game.
		layout.addView(initializeForView(new AugmentedGame(new Platform()), new AndroidApplicationConfiguration()));

		adView = new AdBanner(this);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With MATCH_PARENT and WRAP_CONTENT, the banner spans the full width at its own height,
		// flush with the layout's bottom edge.
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(adView, adParams);

		setContentView(layout);
	}

	/**
	 * The game takes one object as its camera and as its platform, so the camera controller
	 * answers the platform requests on the UI thread.
	 */
	private class Platform extends CameraControler implements RequestHandler {

		@Override
		public void confirm(final ConfirmInterface confirmInterface) {
			// Android views and dialogs may only be touched on the UI thread, so the dialog is
			// built inside runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// One Answer serves both buttons and the cancel listener, so every way of
					// closing the dialog reports exactly one of yes or no.
					Answer answer = new Answer(confirmInterface);
					new AlertDialog.Builder(AndroidLauncher.this)
							.setTitle("Back to the menu")
							.setMessage("Leave the game?")
							.setPositiveButton("Yes", answer)
							.setNegativeButton("No", answer)
							.setOnCancelListener(answer)
							.show();
				}
			});
		}

		@Override
		public void alert(final String title, final String text, final String button) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(AndroidLauncher.this)
							.setTitle(title)
							.setMessage(text)
							.setPositiveButton(button, null)
							.show();
				}
			});
		}

		@Override
		public void showAds(final boolean show) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// GONE rather than INVISIBLE, so the hidden banner takes no layout space.
					adView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		}
	}

	/**
	 * Hands the player's answer to the game's render thread: yes() disposes GL resources.
	 */
	private static class Answer implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		private final ConfirmInterface confirmInterface;

		Answer(ConfirmInterface confirmInterface) {
			this.confirmInterface = confirmInterface;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the Yes button counts as yes; the No button gives BUTTON_NEGATIVE and so no.
			answer(which == DialogInterface.BUTTON_POSITIVE);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Dismissing the dialog without a button, for example with the back key, counts as no.
			answer(false);
		}

		private void answer(final boolean yes) {
			// The listener runs on the UI thread, so the callback is moved onto the libGDX render
			// thread for its next frame.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (yes) confirmInterface.yes();
					else confirmInterface.no();
				}
			});
		}
	}
}
